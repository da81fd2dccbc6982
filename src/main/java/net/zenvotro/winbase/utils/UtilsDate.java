/*
 * Formats and parses dates with SimpleDateFormat in Locale.US, creating a new formatter on each
 * call, and reads the current month and day from Calendar. Depending on the method, a failed parse
 * is logged and returned as null, as -1 or as the unchanged input.
 */
package net.zenvotro.winbase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 日期工具. 格式: getyyyyMMdd "yyyyMMdd", getyyyyMMddHHmmss(long) "yyyyMMddHHmmss",
 * getyyyyMMddHHmmss_f2 / getNow "yyyy-MM-dd HH:mm:ss", getyyyyMMddHHmm "yyyy-MM-dd HH:mm";
 * 解析 yyyyMMddHHmmss 时忽略分隔符, 两种写法都可以.
 */
public class UtilsDate {

    private static final String YMDHMS = "yyyyMMddHHmmss";
    private static final String YMDHMS_F = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrDate(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    public static String getNow() {
        return getCurrDate(YMDHMS_F);
    }

    public static Date getNowDate() {
        return new Date();
    }

    /** @return 当前月份 1-12 */
    public static int getToMonth() {
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** @return 当月第几天 */
    public static int getToday() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static String getyyyyMMdd(long time) {
        return format(time, "yyyyMMdd");
    }

    public static String getyyyyMMddHHmm(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    public static String getyyyyMMddHHmmss(long time) {
        return format(time, YMDHMS);
    }

    public static String getyyyyMMddHHmmss_f2(long time) {
        return format(time, YMDHMS_F);
    }

    /** @return 解析失败时为 null */
    public static Date getyyyyMMddHHmmss(String date) {
        if (date == null) {
            return null;
        }
        // Removing every non-digit turns yyyy-MM-dd HH:mm:ss text into the 14-digit yyyyMMddHHmmss
        // form before parsing.
        return stringtoDate(date.replaceAll("\\D", ""), YMDHMS);
    }

    /** @return 毫秒数, 解析失败时为 -1 */
    public static long getLongFromyyyyMMddHHmmss(String date) {
        Date d = getyyyyMMddHHmmss(date);
        return d == null ? -1 : d.getTime();
    }

    /** "yyyyMMdd" 转为显示用的 "yyyy-MM-dd"; 解析失败时原样返回 */
    public static String getDateStringFromyyyyMMdd(String date) {
        Date d = stringtoDate(date, "yyyyMMdd");
        // Input that does not parse is returned as is.
        return d == null ? date : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    /** @return 解析失败时为 null */
    public static Date stringtoDate(String date, String format) {
        try {
            // Only ParseException is caught here; it is logged and the method returns null.
            return new SimpleDateFormat(format, Locale.US).parse(date);
        } catch (ParseException e) {
            WinLog.e(e);
        }
        return null;
    }

    /** @return date 减去当前时间的毫秒数; 正数表示 date 尚未到来 */
    public static long calcDifference(Date date) {
        // A date one minute ahead gives about 60000, and a past date gives a negative number.
        return date.getTime() - System.currentTimeMillis();
    }

    private static String format(long time, String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date(time));
    }
}
