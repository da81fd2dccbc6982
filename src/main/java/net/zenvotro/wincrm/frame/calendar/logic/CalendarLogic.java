package net.zenvotro.wincrm.frame.calendar.logic;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.zenvotro.component.protocol.datamodle.CalendarAlert;
import net.zenvotro.component.usermgr.UserInfoWithChilds;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

/**
 * The vaccination calendar of the member's first child: each dose of the schedule (string array
 * vaccine_schedule, "name|age in months") falls due that many months after the child's birthday
 * ("yyyy-MM-dd"). An alert's title is the dose and its date the due day.
 */
public class CalendarLogic {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static CalendarLogic sInstance;

    private final Context mContext;

    private CalendarLogic(Context context) {
        mContext = context;
    }

    public static synchronized CalendarLogic getInstance() {
        if (sInstance == null) {
            sInstance = new CalendarLogic(WinBase.getApplication());
        }
        return sInstance;
    }

    /**
     * Every dose of the schedule, in schedule order; empty without a child with a birthday.
     */
    public List<CalendarAlert> getAllCalendarAlerts() {
        List<CalendarAlert> alerts = new ArrayList<CalendarAlert>();
        UserInfoWithChilds user = WinUserManager.getUserManager(mContext).getUserChild();
        if (user == null || user.getChilds() == null || user.getChilds().isEmpty()) {
            return alerts;
        }
        String birthday = user.getChilds().get(0).getBirthday();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        Calendar born = Calendar.getInstance();
        try {
            born.setTime(format.parse(birthday == null ? "" : birthday));
        } catch (ParseException e) {
            WinLog.e(e);
            return alerts;
        }
        for (String dose : mContext.getResources().getStringArray(R.array.vaccine_schedule)) {
            String[] parts = dose.split("\\|");
            Calendar due = (Calendar) born.clone();
            due.add(Calendar.MONTH, Integer.parseInt(parts[1]));
            alerts.add(new CalendarAlert(parts[0], format.format(due.getTime())));
        }
        return alerts;
    }

    /**
     * The doses due that day ("yyyy-MM-dd").
     */
    public List<CalendarAlert> getCalendarAlerts(String date) {
        List<CalendarAlert> alerts = new ArrayList<CalendarAlert>();
        for (CalendarAlert alert : getAllCalendarAlerts()) {
            if (alert.getAlertDate().equals(date)) {
                alerts.add(alert);
            }
        }
        return alerts;
    }

    /**
     * The reminder text, with the placeholders ${name} (the child) and ${title} (the dose).
     *
     * @param advance true for the reminder given the day before the dose
     */
    public String getCalendarAlertDes(CalendarAlert alert, boolean advance) {
        return mContext.getString(advance ? R.string.vaccine_alert_tomorrow : R.string.vaccine_alert_today);
    }
}
