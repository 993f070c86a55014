/*
 * Holds the tab pager, starts LockService and runs the picture flow for its pages. A page calls
 * pickImageFromCamera or pickImageFromGallery with a target file name. onActivityResult sends the
 * photo or the picked image to uCrop, then routes uCrop's result back to the page that asked.
 * cameraFile, cropFileName and cropPage carry that state across the calls, so they must be set
 * before any result arrives.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.pelvinex.applock.walllockscreen.fragments.MainPagerAdapter;
import com.pelvinex.applock.walllockscreen.service.LockService;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Main window: the screen-lock and app-lock settings pages under tabs. It also takes or picks the
 * pictures those pages ask for, crops them into the app's files, and hands the crop result to the
 * page that asked.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request codes for the two sources; they only need to differ from each other and from
     * UCrop.REQUEST_CROP, which onActivityResult checks first.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_GALLERY = 102;

    private ViewPager pager;
    private MainPagerAdapter pagerAdapter;
    private File cameraFile;
    private String cropFileName;
    /**
     * The pager position at the time of the pick, so the crop result reaches the asking page even
     * if the user switched tabs meanwhile.
     */
    private int cropPage;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        // LockService calls startForeground in onCreate, which API 26+ requires of a service
        // started with startForegroundService.
        Intent service = new Intent(this, LockService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
        LockScreenUtils.requestPermissions(this);
    }

    /**
     * The camera writes into a file of this app through the FileProvider; the photo is then cropped
     * into fileName. Without camera permission only the permissions are asked.
     */
    public void pickImageFromCamera(String fileName) {
        if (!LockScreenUtils.hasCameraAndStoragePermission(this)) {
            LockScreenUtils.requestPermissions(this);
            return;
        }
        cropFileName = fileName;
        cropPage = pager.getCurrentItem();
        // The photo lands in internal storage under a camera_ prefix, so it never overwrites the
        // crop target of the same name.
        cameraFile = new File(getFilesDir(), "camera_" + fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                "com.pelvinex.applock.walllockscreen.fileprovider", cameraFile));
        // Grants the camera app write access to the content URI, so it can store into this app's
        // private file.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void pickImageFromGallery(String fileName) {
        cropFileName = fileName;
        cropPage = pager.getCurrentItem();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void cropImage(Uri source) {
        // The crop is written into the files directory under the name the page chose, for example
        // myscreenlock_cropped_bg.jpg from SettingsFragment.
        UCrop.of(source, Uri.fromFile(new File(getFilesDir(), cropFileName))).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before resultCode, so a canceled or failed crop also reaches the page, which
        // decides what to do with it.
        if (requestCode == UCrop.REQUEST_CROP) {
            // The pager hands back the fragment it already shows on that page; the transaction
            // instantiateItem opens is closed by finishUpdate.
            Fragment page = (Fragment) pagerAdapter.instantiateItem(pager, cropPage);
            pagerAdapter.finishUpdate(pager);
            page.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {
            cropImage(Uri.fromFile(cameraFile));
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_GALLERY) {
            // The gallery's choice arrives as the returned intent's data URI, while the camera
            // case reads cameraFile, the file the camera was told to write.
            cropImage(data.getData());
        }
    }
}
