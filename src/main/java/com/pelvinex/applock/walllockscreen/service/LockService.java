/*
 * Runs as a foreground service that watches which app is in front, locks apps listed in
 * LockedAppStore and dismisses the lock once the user leaves them. onStartCommand sets the static
 * appContext, registers the screen, phone-state and alarm receivers, and starts a 50 ms watcher.
 * The watcher finds the foreground package on a Timer thread and posts the lock step to a Handler.
 * lastLockedPackage and lockPending are shared by the watcher, the posted lock step and the
 * per-lock check timers. A floating tap-to-sleep widget can also be shown. Scrolling on it moves
 * it, and a double tap locks the device when device admin is active.
 */
package com.pelvinex.applock.walllockscreen.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.manager.LockedAppStore;
import com.pelvinex.applock.walllockscreen.manager.ScreenLockManager;
import com.pelvinex.applock.walllockscreen.customviews.FloatingWidget;
import com.pelvinex.applock.walllockscreen.knocklock.FakeTemplateManager;
import com.pelvinex.applock.walllockscreen.receiver.AlarmReceiver;
import com.pelvinex.applock.walllockscreen.receiver.DeviceAdmin;
import com.pelvinex.applock.walllockscreen.receiver.PhoneStateReceiver;
import com.pelvinex.applock.walllockscreen.receiver.ScreenOnReceiver;
import com.pelvinex.applock.walllockscreen.utils.AlarmIntents;

import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class LockService extends Service {

    public static boolean alarmRinging = false;

    /**
     * Static so that the static showOverlay listener can pass touches to it; it is built in
     * onCreate, so the overlay's touches reach it only after the service has been created.
     */
    private static GestureDetector gestureDetector;

    public static boolean callActive = false;

    /**
     * Assigned this service in onStartCommand; showOverlay and hideOverlay do nothing while it is
     * null, and the dismiss step of scheduleLockCheck reads it.
     */
    private static Context appContext;

    /**
     * True from the moment a lock step runs until a check timer sees another app in front; each
     * check timer cancels itself once it reads false here.
     */
    private boolean lockPending;

    /**
     * Package most recently locked, or empty; the watcher skips a locked app equal to this, so the
     * lock shows once per visit rather than on every 50 ms tick.
     */
    private String lastLockedPackage = "";

    private ComponentName adminComponent;

    private DevicePolicyManager devicePolicyManager;

    /**
     * Refreshed on each start command and read by the scroll handler.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Registered on the first start command and unregistered in onDestroy.
     */
    private ScreenOnReceiver screenReceiver;
    private PhoneStateReceiver phoneStateReceiver;
    private AlarmReceiver alarmReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        startForegroundCompat();

        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, DeviceAdmin.class);

        // The listener is an inner instance, so its handlers reach this service's admin fields and
        // display metrics.
        gestureDetector = new GestureDetector(appContext, new GestureListener());
    }

    /**
     * Scroll drags the floating widget, a double tap locks the device, and fling returns false so
     * it is not consumed.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            FloatingWidget floatingWidget = FloatingWidget.getInstance(appContext);
            // Subtracts half the screen size from the raw touch point: on a 1080 by 1920 screen, a
            // touch at (700, 1200) gives (160, 240), the touch's offset from screen centre.
            floatingWidget.updatePosition((int) e2.getRawX() - displayMetrics.widthPixels / 2, (int) e2.getRawY() - displayMetrics.heightPixels / 2);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // lockNow throws SecurityException unless this admin component is active, so the check
            // comes first.
            if (devicePolicyManager.isAdminActive(adminComponent)) {
                devicePolicyManager.lockNow();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    }

    /**
     * From Android O on, the notification needs a channel, so one is created first; below O the
     * channel id stays as initialised. Below Lollipop a bare Notification is passed instead of the
     * built one.
     */
    private void startForegroundCompat() {
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = ensureNotificationChannel();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        startForeground(101, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                builder.setOngoing(true).setSmallIcon(R.mipmap.ic_launcher).setPriority(NotificationCompat.PRIORITY_LOW).setContentTitle("service").build() : new Notification());
    }

    /**
     * Re-creating a channel with an existing id does not add a second one, so running this on each
     * onCreate keeps a single channel. IMPORTANCE_NONE keeps its notifications from showing, and
     * VISIBILITY_SECRET hides them on the lock screen.
     */
    private String ensureNotificationChannel() {
        NotificationChannel channel = new NotificationChannel("bg_service", "Background Service", NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        return "bg_service";
    }

    protected String currentPackage;

    private Timer foregroundTimer;

    /**
     * Attaches a touch listener that feeds every event to the gesture detector and swaps the
     * image: the focus image while the finger moves, the plain one on any other action such as
     * down or up. Returning true consumes each touch, so the widget receives the whole gesture.
     */
    public static void showOverlay() {
        if (appContext != null) {
            FloatingWidget floatingWidget = FloatingWidget.getInstance(appContext);
            ImageView imageView = floatingWidget.getView();
            if (imageView != null) {
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        if (event.getAction() != MotionEvent.ACTION_MOVE) {
                            imageView.setImageResource(R.drawable.tap2sleep);

                        } else {
                            imageView.setImageResource(R.drawable.tap2sleep_focus);
                        }
                        return true;
                    }
                });
            }
            floatingWidget.show();
        }
    }

    /**
     * Resolves the home launchers once, before scheduling, so each tick only compares package
     * names. The null check on foregroundTimer stops a repeated start command from starting a
     * second poller. The Handler is made here, on the thread calling onStartCommand, so posted
     * lock steps run there and not on the Timer thread.
     */
    private void startHomeWatcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);

        final Handler handler = new Handler();
        if (foregroundTimer == null) {
            foregroundTimer = new Timer();
            // Polls the foreground app every 50 ms and locks it if it is in the locked list
            foregroundTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    currentPackage = getForegroundPackage();


                    List<String> lockedApps = LockedAppStore.getInstance(LockService.this).getLockedApps();
                    if (lockedApps != null && lockedApps.contains(currentPackage)) {
                        // Skips an app already locked on this visit, and this app itself.
                        if (!lastLockedPackage.equals(currentPackage) && !currentPackage.equals(getPackageName())) {
                            // The posted lock names the app of this tick, whatever later ticks find.
                            final String lockedPackage = currentPackage;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    PackageManager packageManager = getPackageManager();
                                    // If the package cannot be resolved, the lock is still applied
                                    // with appName as initialised.
                                    String appName = "";
                                    try {
                                        ApplicationInfo appInfo = packageManager.getApplicationInfo(lockedPackage, 0);
                                        appName = appInfo.loadLabel(packageManager).toString();
                                    } catch (PackageManager.NameNotFoundException e) {
                                    }
                                    ScreenLockManager.getInstance(LockService.this).applyAppLock(appName);
                                    Log.e("activate lock", lockedPackage + "    " + lastLockedPackage);
                                    // Set before scheduleLockCheck, whose first run starts at once
                                    // and would cancel itself if it read false.
                                    lockPending = true;
                                    scheduleLockCheck();
                                }
                            });
                            // Set on the timer thread right after posting, not inside the posted
                            // step, so the next tick already skips this package even if the post
                            // has not run yet.
                            lastLockedPackage = currentPackage;
                        }
                    }
                    // Returning to a home launcher allows the last locked app to be locked again
                    for (int i = 0; i < resolveInfos.size(); i++) {
                        ResolveInfo resolveInfo = resolveInfos.get(i);
                        if (currentPackage.equals(resolveInfo.activityInfo.applicationInfo.packageName)) {
                            lastLockedPackage = "";
                        }
                    }
                }
            }, new Date(), 50);
        }
    }

    /**
     * Starts a separate 50 ms timer for each lock shown; the timer cancels itself after
     * dismissing, or once another check has dismissed the lock.
     */
    private void scheduleLockCheck() {
        final Timer lockTimer = new Timer();
        // Dismisses the lock screen once another app than the locked one comes to the foreground
        lockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (lockPending) {
                    String nowPackage = getForegroundPackage();
                    // Leaving counts only when the front package differs from the locked one and
                    // is not the system package named android.
                    if (!nowPackage.equals(lastLockedPackage) && !nowPackage.equalsIgnoreCase("android")) {
                        // Dismissing the lock is posted to the main looper, while the flags are
                        // reset on this timer thread at once.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                FakeTemplateManager.getInstance(appContext).dismiss();
                            }
                        });

                        lockPending = false;
                        lastLockedPackage = "";
                        lockTimer.cancel();
                    }

                } else {
                    lockTimer.cancel();
                }
            }
        }, new Date(), 50);
    }

    /**
     * From Lollipop on, queries daily usage stats for the last 1,000,000 ms (about 16.7 minutes)
     * and picks the package with the latest last-used time. The TreeMap keeps the greatest time as
     * its last key, and among equal times the later entry replaces the earlier one. With no stats,
     * for example without usage access, the empty initial value is returned. Older versions read
     * the top activity of the first running task.
     */
    private String getForegroundPackage() {
        String currentApp = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            ActivityManager am = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo topTask = tasks.get(0);
            currentApp = topTask.topActivity.getPackageName();
        }
        return currentApp;
    }


    public static void hideOverlay() {
        if (appContext != null) {
            FloatingWidget floatingWidget = FloatingWidget.getInstance(appContext);
            floatingWidget.hide();
        }
    }

    /**
     * Runs on each start command: the receivers and the watcher are each created only once, while
     * appContext and displayMetrics are reassigned each time. A null intent, as a sticky restart
     * delivers, counts as not a boot start. START_STICKY asks the system to recreate the service
     * after its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = this;
        displayMetrics = getResources().getDisplayMetrics();

        registerScreenReceiver();
        registerPhoneStateReceiver();
        registerAlarmReceiver();
        startHomeWatcher();
        boolean isBootCompleted = false;
        if (intent != null) {
            isBootCompleted = intent.getBooleanExtra("is_boot_completed", false);
        }
        if (isBootCompleted) {
            lockIfPasswordSet();
        }
        SharedPreferences pref = getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);
        if (pref.getBoolean("is_tar2off_enable", false)) {
            showOverlay();
        }
        applyPreferences(pref);
        return START_STICKY;
    }

    /**
     * Needs a saved password; the activated flag defaults to true, so a missing key still locks.
     */
    private void lockIfPasswordSet() {
        SharedPreferences preferences = getSharedPreferences("knock_lock_pref", MODE_PRIVATE);
        if (preferences.getBoolean("is_password_save", false) && preferences.getBoolean("is_screenlock_activated", true)) {
            ScreenLockManager.getInstance(this).activateScreenLock();
        }
    }

    private void applyPreferences(SharedPreferences pref) {
    }

    /**
     * One receiver listens for every action in AlarmIntents.alarmActions; the filter is built on
     * each call but registered only while no receiver exists.
     */
    private void registerAlarmReceiver() {
        IntentFilter iF = new IntentFilter();
        for (String action : AlarmIntents.alarmActions)
            iF.addAction(action);
        if (alarmReceiver == null) {
            alarmReceiver = new AlarmReceiver();
            registerReceiver(alarmReceiver, iF);
        }
    }

    private void registerPhoneStateReceiver() {
        IntentFilter iF = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        iF.setPriority(999);
        if (phoneStateReceiver == null) {
            phoneStateReceiver = new PhoneStateReceiver();
            registerReceiver(phoneStateReceiver, iF);
        }
    }


    /**
     * One filter carries both screen-off and screen-on actions.
     */
    private void registerScreenReceiver() {
        IntentFilter iF = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        iF.setPriority(999);
        iF.addAction(Intent.ACTION_SCREEN_ON);
        if (screenReceiver == null) {
            screenReceiver = new ScreenOnReceiver();
            registerReceiver(screenReceiver, iF);
        }
    }


    /**
     * Cancels only the watcher timer; check timers live in no field and stop only through their
     * own run. The three receivers are unregistered under the one screenReceiver check because
     * onStartCommand registers all three together. stopForeground(true) also removes the
     * notification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (foregroundTimer != null) {
            foregroundTimer.cancel();
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            unregisterReceiver(phoneStateReceiver);
            unregisterReceiver(alarmReceiver);
        }
        stopForeground(true);
        ScreenLockManager.getInstance(this).refreshScreenLock();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
