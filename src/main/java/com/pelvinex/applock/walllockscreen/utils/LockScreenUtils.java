/*
 * Static helpers for the lock screen and app lock screens, used without an instance. Most are
 * standalone wrappers around Android services, permissions and resources. loadTheme is the one
 * with real logic: it reads the "knock_lock_pref" preferences, picks a theme source from a stored
 * number, and paints an ImageView from it. The other helpers map raw values to drawable ids: theme
 * ids to and from positions, GSM signal strength to a bar count and then to an icon, and battery
 * percentage to an icon. The signal helpers are meant to be chained, with the result of
 * toSignalBars passed to getSignalIcon.
 */
package com.pelvinex.applock.walllockscreen.utils;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvinex.applock.walllockscreen.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no fields, so each call depends only on its arguments, the Context and the stored
 * preferences.
 */
public class LockScreenUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Returns true only when both storage write and camera are granted. It checks just two of the
     * five permissions that requestPermissions asks for.
     */
    public static boolean hasCameraAndStoragePermission(Context context) {
        return (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Asks only for the permissions not yet granted, so an empty list means no dialog at all. The
     * answer comes back to the activity's onRequestPermissionsResult under request code 1.
     */
    public static void requestPermissions(Activity context) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS};

        List<String> permissionsToAsk = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context, permission);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionsToAsk.add(permission);
            }
        }

        if (!permissionsToAsk.isEmpty()) {

            ActivityCompat.requestPermissions(context, permissionsToAsk
                            .toArray(new String[permissionsToAsk.size()])
                    , 1);
        }
    }

    public static int getStatusBarHeight(Context context) {

        int result = 0;

        // Looks up the platform's own dimension by name. getIdentifier returns 0 when the name is
        // not found, which leaves the result at 0.
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public static void vibrate(Context context, int duration) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService can return null, and the null check turns vibrate into a no-op in that
        // case; duration is in milliseconds.
        if (vibrator != null) {
            vibrator.vibrate(duration);
        }
    }

    public static void goToHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required when the context is not an Activity, such as a service; without it
        // startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void loadTheme(Context context, ImageView imageView, boolean isApplock) {

        SharedPreferences preferences = context.getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);

        int selectedTheme;
        // App lock and screen lock keep separate keys in one preferences file. Source 3 (preset)
        // is used when nothing is stored. The stored number selects the switch branch below; any
        // value outside 0 to 3 matches no case and leaves the ImageView unchanged.
        if (isApplock)
            selectedTheme = preferences.getInt("applock_theme_select_from", 3);
        else
            selectedTheme = preferences.getInt("screenlock_theme_select_from", 3);


        Log.e("selected theme ", selectedTheme + "");
        switch (selectedTheme) {
            case 0://theme from wallpaper
                Drawable wallpaperDrawable = WallpaperManager.getInstance(context).getDrawable();
                imageView.setImageDrawable(wallpaperDrawable);
                break;
            case 1://theme from image file
                String imagePath;
                if (isApplock)
                    imagePath = preferences.getString("applock_theme_path", "");
                else
                    imagePath = preferences.getString("screenlock_theme_path", "");

                Log.e("url", imagePath);
                // The signature is a fresh timestamp on every call, so Glide's disk cache key
                // never matches an earlier load. Together with skipMemoryCache, this means a file
                // replaced under the same path shows its new content.
                GlideRequests.with(imageView)
                        .load(new File(imagePath))
                        .skipMemoryCache(true)
                        .setSignature(new com.bumptech.glide.signature.ObjectKey(Long.toString(System.currentTimeMillis())))
                        .into(imageView);
                break;
            case 2://theme from uri
                String uri;
                if (isApplock) {
                    uri = preferences.getString("applock_theme_path", "");
                } else {
                    uri = preferences.getString("screenlock_theme_path", "");
                }

                // Reads the same path key as case 1, but parses it as a Uri. Unlike the file and
                // preset cases, it sets no signature, so a disk-cached copy may be reused.
                GlideRequests.with(imageView)
                        .load(Uri.parse(uri))
                        .skipMemoryCache(true)
                        .into(imageView);
                break;
            case 3://theme from preset
                int themeId;
                if (isApplock)
                    themeId = preferences.getInt("applock_theme_id", R.drawable.bg3);
                else
                    themeId = preferences.getInt("screenlock_theme_id", R.drawable.bg3);

                // When the current screen lock type is anything other than 0 or 2, the transparent
                // preset is swapped for bg3. For example, current_screen_lock = 1 with bg_trans
                // stored loads bg3, while the value 2 keeps bg_trans.
                int currentScreenLock = preferences.getInt("current_screen_lock", 0);

                if (currentScreenLock != 0 && currentScreenLock != 2) {
                    if (themeId == R.drawable.bg_trans) {
                        themeId = R.drawable.bg3;
                    }
                }

                // The id is boxed to Integer so Glide treats it as a resource id, and the
                // timestamp signature forces a fresh decode as in case 1.
                GlideRequests.with(imageView)
                        .load(Integer.valueOf(themeId))
                        .setSignature(new com.bumptech.glide.signature.ObjectKey(Long.toString(System.currentTimeMillis())))
                        .skipMemoryCache(true)
                        .into(imageView);
                break;

        }

    }

    public static String formatCurrentTime(String format) {
        Date today = Calendar.getInstance().getTime();

        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. An
        // invalid pattern throws IllegalArgumentException. For example, "HH:mm" at 9:05 gives
        // "09:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());

        return dateFormat.format(today);
    }

    /**
     * Positions are zero-based: bg1 gives 0, bg3 gives 2 and bg_trans gives 13. Unknown ids also
     * give 0, so they cannot be told apart from bg1.
     */
    public static int themeIdToIndex(int themeId) {
        int index;

        switch (themeId) {
            case R.drawable.bg1:
                index = 0;
                break;
            case R.drawable.bg2:
                index = 1;
                break;
            case R.drawable.bg3:
                index = 2;
                break;
            case R.drawable.bg4:
                index = 3;
                break;
            case R.drawable.bg5:
                index = 4;
                break;
            case R.drawable.bg6:
                index = 5;
                break;
            case R.drawable.bg7:
                index = 6;
                break;
            case R.drawable.bg8:
                index = 7;
                break;
            case R.drawable.bg9:
                index = 8;
                break;
            case R.drawable.bg10:
                index = 9;
                break;
            case R.drawable.bg11:
                index = 10;
                break;
            case R.drawable.bg12:
                index = 11;
                break;
            case R.drawable.bg13:
                index = 12;
                break;
            case R.drawable.bg_trans:
                index = 13;
                break;
            default:
                index = 0;
                break;
        }

        return index;
    }

    /**
     * Indexes are one-based: 1 gives bg1 and 14 gives bg_trans. Index 0 and any other value
     * outside 1 to 14 give 0, which is not a valid drawable id.
     */
    public static int themeIndexToId(int index) {
        int id;

        switch (index) {
            case 1:
                id = R.drawable.bg1;
                break;
            case 2:
                id = R.drawable.bg2;
                break;
            case 3:
                id = R.drawable.bg3;
                break;
            case 4:
                id = R.drawable.bg4;
                break;
            case 5:
                id = R.drawable.bg5;
                break;
            case 6:
                id = R.drawable.bg6;
                break;
            case 7:
                id = R.drawable.bg7;
                break;
            case 8:
                id = R.drawable.bg8;
                break;
            case 9:
                id = R.drawable.bg9;
                break;
            case 10:
                id = R.drawable.bg10;
                break;
            case 11:
                id = R.drawable.bg11;
                break;
            case 12:
                id = R.drawable.bg12;
                break;
            case 13:
                id = R.drawable.bg13;
                break;
            case 14:
                id = R.drawable.bg_trans;
                break;
            default:
                id = 0;
                break;
        }

        return id;
    }

    /**
     * Takes the GSM signal strength (0 to 31, with 99 meaning unknown) and buckets it into 0 to 4
     * bars. Examples: 2 or 99 give 0, 4 gives 1, 10 gives 3 and 20 gives 4. Negative input also
     * lands in 0.
     */
    public static int toSignalBars(int gsmSignalStrength) {

        if (gsmSignalStrength <= 2 || gsmSignalStrength == 99)
            return 0;
        else if (gsmSignalStrength >= 12)
            return 4;
        else if (gsmSignalStrength >= 8)
            return 3;
        else if (gsmSignalStrength >= 5)
            return 2;
        else return 1;

    }

    /**
     * Expects the 0 to 4 output of toSignalBars. Any other number falls back to the poor icon
     * rather than the none icon.
     */
    public static int getSignalIcon(int signal) {

        switch (signal) {
            case 0:
                return R.drawable.signal_none;
            case 1:
                return R.drawable.signal_poor;
            case 2:
                return R.drawable.signal_moderate;
            case 3:
                return R.drawable.signal_good;
            case 4:
                return R.drawable.signal_great;
            default:
                return R.drawable.signal_poor;
        }
    }

    public static int getBatteryIcon(int level) {
        int image;

        // Steps are ten points wide and centred on the multiples of ten, so 84 shows the 80% icon
        // and 85 the 90% icon. 95 and above show full, and anything under 5, negatives included,
        // shows empty.
        if (level >= 95)
            image = R.drawable.battery_full;
        else if (level >= 85)
            image = R.drawable.battery_90p;
        else if (level >= 75)
            image = R.drawable.battery_80p;
        else if (level >= 65)
            image = R.drawable.battery_70p;
        else if (level >= 55)
            image = R.drawable.battery_60p;
        else if (level >= 45)
            image = R.drawable.battery_50p;
        else if (level >= 35)
            image = R.drawable.battery_40p;
        else if (level >= 25)
            image = R.drawable.battery_30p;
        else if (level >= 15)
            image = R.drawable.battery_20p;
        else if (level >= 5)
            image = R.drawable.battery_10p;
        else
            image = R.drawable.battery_empty;


        return image;
    }


}
