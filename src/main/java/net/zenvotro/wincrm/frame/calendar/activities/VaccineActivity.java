/*
 * Lists the doses CalendarLogic computes for the member's child, one row per dose with its name
 * and due date. The list and today's date are read once in onCreate, so which rows count as past
 * is fixed at the day the screen opened. When CalendarLogic returns nothing, such as with no child
 * or an unparsable birthday, the empty view shows.
 */
package net.zenvotro.wincrm.frame.calendar.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.zenvotro.component.common.BaseWinstatActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.CalendarAlert;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.calendar.logic.CalendarLogic;

/**
 * The child's vaccination calendar: every dose with its due day; doses already past are greyed.
 */
public class VaccineActivity extends BaseWinstatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_vaccine_layout);
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.vaccine_title));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(VaccineActivity.this);
            }
        });
        // Read once; the list is not refreshed while the screen stays open.
        final List<CalendarAlert> alerts = CalendarLogic.getInstance().getAllCalendarAlerts();
        // Same pattern as the alert dates, which the text comparison below needs.
        final String today = UtilsDate.getCurrDate("yyyy-MM-dd");
        ListView list = (ListView) findViewById(R.id.vaccine_list);
        list.setEmptyView(findViewById(R.id.vaccine_empty));
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return alerts.size();
            }

            @Override
            public CalendarAlert getItem(int position) {
                return alerts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so both texts and both enabled states are set on every bind.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.wincrm_item_vaccine_layout, parent, false);
                }
                CalendarAlert alert = getItem(position);
                TextView name = (TextView) convertView.findViewById(R.id.vaccine_name);
                TextView date = (TextView) convertView.findViewById(R.id.vaccine_date);
                name.setText(alert.getTitle());
                date.setText(alert.getAlertDate());
                // dates in yyyy-MM-dd compare as text
                boolean past = alert.getAlertDate().compareTo(today) < 0;
                // Example: a dose due "2020-03-05" with today "2020-04-01" is past and disabled; a
                // dose due today is not past. setEnabled(false) lets the row layout draw the text
                // in its disabled style.
                name.setEnabled(!past);
                date.setEnabled(!past);
                return convertView;
            }
        });
    }
}
