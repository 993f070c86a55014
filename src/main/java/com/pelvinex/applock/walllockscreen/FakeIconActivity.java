/*
 * Lets the user choose which launcher entry represents the app. The list shows the alias names
 * with the enabled one checked. A tap enables that entry's component and disables all the others
 * through PackageManager without killing the app, then records that an icon is visible.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

/**
 * Picks the launcher entry the app shows under: SplashScreenActivity ("Default") or one of the
 * activity-alias components packageName + "." + name, each with its own label and icon. Exactly
 * one of them is enabled.
 */
public class FakeIconActivity extends AppCompatActivity {

    /**
     * The same names as HideAppIcon.aliases; "Default" stands for SplashScreenActivity.
     */
    String[] aliases = {"Default", "Alarm", "Calc", "Calendar", "Calls", "Clock", "Music", "Notepad", "Ringtones", "Weather"};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_icon);
        final ListView iconList = findViewById(R.id.fake_icon_list);
        iconList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, aliases));
        iconList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        iconList.setItemChecked(getEnabledAlias(), true);
        iconList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                enableAlias(position);
                LockScreenUtils.showToast(FakeIconActivity.this, getString(R.string.fake_icon_changed, aliases[position]));
            }
        });
    }

    private ComponentName getComponent(String alias) {
        if ("Default".equals(alias)) {
            alias = "SplashScreenActivity";
        }
        // The component name is the package name, a dot and the alias. For package p, Calc maps to
        // p.Calc and Default maps to p.SplashScreenActivity.
        return new ComponentName(getPackageName(), getPackageName() + "." + alias);
    }

    /**
     * The first alias set to enabled. The aliases are declared disabled, so with none enabled it
     * is the default entry.
     */
    private int getEnabledAlias() {
        // Starts at 1 because index 0 is the default entry, returned when no alias reports
        // ENABLED. An alias left in its manifest state reports DEFAULT rather than ENABLED, so it
        // is not counted.
        for (int i = 1; i < aliases.length; i++) {
            if (getPackageManager().getComponentEnabledSetting(getComponent(aliases[i]))
                    == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return i;
            }
        }
        return 0;
    }

    private void enableAlias(int index) {
        for (int i = 0; i < aliases.length; i++) {
            // Every entry gets an explicit state, not just the old and new choice, so an alias
            // enabled some other way is also turned off.
            getPackageManager().setComponentEnabledSetting(getComponent(aliases[i]),
                    i == index ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
        // An icon shows again, so HideAppIcon's next tap hides it rather than showing the default.
        getSharedPreferences("knock_lock_pref", MODE_PRIVATE).edit().putBoolean("is_app_icon_hidden", false).apply();
    }
}
