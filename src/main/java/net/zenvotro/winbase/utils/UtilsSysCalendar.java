/*
 * Writes to the Android calendar provider through the ContentResolver. addEvent inserts an event
 * into the first calendar that the Calendars query returns, and addRemind attaches a reminder to
 * an event id, normally one returned by addEvent. Both return the new row id parsed from the
 * inserted URI and 0 on any failure, so callers must check for 0 before using the id. Provider
 * exceptions, such as those from a missing calendar permission, are logged and turned into 0.
 */
package net.zenvotro.winbase.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import net.zenvotro.winbase.winlog.WinLog;

import java.util.TimeZone;

/**
 * 向系统日历添加事件和提醒. 失败时返回0.
 */
public class UtilsSysCalendar {
    private static final String TAG = UtilsSysCalendar.class.getSimpleName();

    /** 提醒方式 */
    public enum Method {
        /**
         * Carries the provider's reminder method constant, which addRemind writes to
         * Reminders.METHOD.
         */
        ALERT(CalendarContract.Reminders.METHOD_ALERT);

        private final int mValue;

        Method(int value) {
            mValue = value;
        }
    }

    /**
     * 在第一个系统日历中添加事件
     * @return 事件id, 没有日历或失败时返回0
     */
    public static long addEvent(Context context, String title, String description, long startTime, long endTime) {
        try {
            ContentResolver cr = context.getContentResolver();
            long calendarId = getCalendarId(cr);
            // getCalendarId returns 0 when it finds no calendar row or gets a null cursor; no
            // event is inserted in that case.
            if (calendarId == 0) {
                WinLog.t(TAG, "no calendar");
                return 0;
            }
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put(CalendarContract.Events.DTSTART, startTime);
            values.put(CalendarContract.Events.DTEND, endTime);
            // The provider needs a time zone on every event; the device default is used here, with
            // DTSTART and DTEND given as epoch milliseconds.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            return uri == null ? 0 : ContentUris.parseId(uri);
        } catch (Exception e) {
            WinLog.e(e);
            return 0;
        }
    }

    /**
     * 为事件添加提醒, 在开始前minutes分钟提醒
     * @return 提醒id, 失败时返回0
     */
    public static long addRemind(Context context, long eventId, int minutes, Method method) {
        try {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, eventId);
            // MINUTES counts back from the event start, so 15 fires a quarter hour before DTSTART.
            values.put(CalendarContract.Reminders.MINUTES, minutes);
            values.put(CalendarContract.Reminders.METHOD, method.mValue);
            Uri uri = context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
            return uri == null ? 0 : ContentUris.parseId(uri);
        } catch (Exception e) {
            WinLog.e(e);
            return 0;
        }
    }

    private static long getCalendarId(ContentResolver cr) {
        Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI,
                new String[] { CalendarContract.Calendars._ID }, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            // Only the first row is used, and finally closes the cursor even when reading it
            // throws.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
