/*
 * Shows and hides lock views based on knock_lock_pref. activateScreenLock and refreshScreenLock
 * choose a view by the int current_screen_lock, while applyAppLock and dismissAppLock choose one
 * by the string current_app_lock_name. The class is a process-wide singleton that keeps the
 * context from its first getInstance call. Each lock view is fetched through its own static
 * accessor on every use rather than held here.
 */
package com.pelvinex.applock.walllockscreen.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvinex.applock.walllockscreen.knocklock.PatternLockView;
import com.pelvinex.applock.walllockscreen.knocklock.TimeLockView;
import com.pelvinex.applock.walllockscreen.knocklock.FakeTemplateManager;
import com.pelvinex.applock.walllockscreen.knocklock.KnockLockView;

public class ScreenLockManager {
    private static ScreenLockManager instance;

    private static Context appContext;
    private SharedPreferences preferences;

    private ScreenLockManager(Context context){
        appContext = context;
        preferences = appContext.getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);
    }

    /**
     * Once the instance exists, later contexts are ignored.
     */
    public static ScreenLockManager getInstance(Context context){
         if (instance == null){
            instance = new ScreenLockManager(context);
         }
         return instance;
    }

    /**
     * Nothing happens unless is_screenlock_activated is true. A missing current_screen_lock
     * defaults to 0, the knock lock.
     */
    public void activateScreenLock() {
        boolean isScreenLockActivated = preferences.getBoolean("is_screenlock_activated", false);

        if (isScreenLockActivated){
            int currentLockType = preferences.getInt("current_screen_lock", 0);
            switch (currentLockType) {
                case 0:
                    KnockLockView.getScreenLockInstance(appContext).showLock();
                    break;
                case 1:
                    PatternLockView.getInstance(appContext).activate();
                    break;
                case 2:

                    break;
                case 3:
                    TimeLockView.getScreenLock(appContext).activateScreenLock();
                    break;
            }
        }
    }
    /**
     * The lock name is compared ignoring case, so "PatternLock" and "patternlock" both match, and
     * an empty or unknown name shows nothing. The fake template check is separate, so it runs for
     * appName even when app lock is off.
     */
    public void applyAppLock(String appName){
        boolean isAppLockActivated = preferences.getBoolean("is_app_lock_activated", false);
        boolean isFakeTemplateEnable =preferences.getBoolean("is_fake_template_enable",false);
        if (isAppLockActivated){
            String currentLock = preferences.getString("current_app_lock_name","");
            if(currentLock.equalsIgnoreCase("patternlock")){
                PatternLockView.getAppLockInstance(appContext).show();
            }else if(currentLock.equalsIgnoreCase("knocklock")){
                KnockLockView.getAppLockInstance(appContext).showFullScreen();
            }else if(currentLock.equalsIgnoreCase("timelock")){
                TimeLockView.getAppLock(appContext).activateAppLock();
            }else if(currentLock.equalsIgnoreCase("shutterlock")){

            }
        }
        if (isFakeTemplateEnable){
            FakeTemplateManager.getInstance(appContext).show(appName);
        }
    }

    /**
     * Unlike activateScreenLock, this does not read is_screenlock_activated. It hides and resets
     * the view for the stored type, again defaulting to 0.
     */
    public void refreshScreenLock(){
        int currentLockType = preferences.getInt("current_screen_lock", 0);
        switch (currentLockType) {
            case 0:
                KnockLockView.getScreenLockInstance(appContext).unlock();
                KnockLockView.getScreenLockInstance(appContext).resetState();
                break;
            case 1:
                PatternLockView.getInstance(appContext).hide();
                PatternLockView.getInstance(appContext).reset();
                break;
            case 2:

                break;
            case 3:
                TimeLockView.getScreenLock(appContext).dismissLock();

                TimeLockView.getScreenLock(appContext).resetInput();
                break;
        }
    }

    /**
     * Uses the same case-insensitive name matching as applyAppLock but only hides the lock. It
     * does not touch the fake template.
     */
    public void dismissAppLock() {
        boolean isAppLockActivated = preferences.getBoolean("is_app_lock_activated", false);

        if (isAppLockActivated){
            String currentLock = preferences.getString("current_app_lock_name","");
            if(currentLock.equalsIgnoreCase("patternlock")){
                PatternLockView.getAppLockInstance(appContext).dismiss();
            }else if(currentLock.equalsIgnoreCase("knocklock")){
                KnockLockView.getAppLockInstance(appContext).hideLock();

            }else if(currentLock.equalsIgnoreCase("timelock")){
                TimeLockView.getAppLock(appContext).deactivateLock();

            }else if(currentLock.equalsIgnoreCase("shutterlock")){

            }
        }
    }
}
