/*
 * Lists the broadcast actions that several clock apps send when an alarm starts and when it ends.
 * registerAlarmReceiver in LockService adds every one of them to a single IntentFilter for
 * AlarmReceiver. The 30 entries form 15 pairs, each an ALARM_ALERT action followed by the matching
 * ALARM_DONE one. Adding another clock app means adding both of its actions together.
 */
package com.pelvinex.applock.walllockscreen.utils;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers on the
 * array change nothing.
 */
public interface AlarmIntents {
    // Alarm clock actions
    public static final String[] alarmActions = {
            "com.htc.android.worldclock.ALARM_ALERT",
            "com.htc.android.worldclock.ALARM_DONE",
            "com.android.deskclock.ALARM_ALERT",
            "com.android.deskclock.ALARM_DONE",
            "com.android.deskclock.DeskClock.ALARM_ALERT",
            "com.android.deskclock.DeskClock.ALARM_DONE",
            "com.android.alarmclock.ALARM_ALERT",
            "com.android.alarmclock.ALARM_DONE",
            "com.android.alarmclock.AlarmClock.ALARM_ALERT",
            "com.android.alarmclock.AlarmClock.ALARM_DONE",
            "com.mobitobi.android.gentlealarmtrial.ALARM_ALERT",
            "com.mobitobi.android.gentlealarmtrial.ALARM_DONE",
            "com.mobitobi.android.gentlealarm.ALARM_ALERT",
            "com.mobitobi.android.gentlealarm.ALARM_DONE",
            "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT",
            "com.samsung.sec.android.clockpackage.alarm.ALARM_DONE",
            "com.sec.android.app.clockpackage.ClockPackage.ALARM_ALERT",
            "com.sec.android.app.clockpackage.ClockPackage.ALARM_DONE",
            "com.sec.android.app.clockpackage.alarm.AlarmAlert.ALARM_ALERT",
            "com.sec.android.app.clockpackage.alarm.AlarmAlert.ALARM_DONE",
            "com.motorola.blur.alarmclock.AlarmClock.ALARM_ALERT",
            "com.motorola.blur.alarmclock.AlarmClock.ALARM_DONE",
            "com.motorola.blur.alarmclock.DigitalClock.ALARM_ALERT",
            "com.motorola.blur.alarmclock.DigitalClock.ALARM_DONE",
            "com.motorola.blur.alarmclock.ALARM_ALERT",
            "com.motorola.blur.alarmclock.ALARM_DONE",
            "com.sonyericsson.alarm.ALARM_ALERT",
            "com.sonyericsson.alarm.ALARM_DONE",
            "com.vp.alarmClockPlusDock.ALARM_ALERT",
            "com.vp.alarmClockPlusDock.ALARM_DONE"
    };
}
