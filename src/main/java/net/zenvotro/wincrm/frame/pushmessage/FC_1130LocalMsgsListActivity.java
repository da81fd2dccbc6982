/*
 * Lists today's calendar alerts for the logged-in user's first child. When resources finish
 * downloading, the first child's name is taken from the user's child info. If there is a name, an
 * AsyncTask loads the alerts for the current date and fills in their descriptions in the
 * background. It then refills mMsgs on the UI thread and notifies the adapter. Each row swaps the
 * ${name} and ${title} placeholders in the description for the child's name and the alert title.
 */
package net.zenvotro.wincrm.frame.pushmessage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.protocol.datamodle.CalendarAlert;
import net.zenvotro.component.usermgr.UserInfoWithChilds;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.calendar.logic.CalendarLogic;

/**
 * @Description 离线提醒
 */
public class FC_1130LocalMsgsListActivity extends ResourceDownloaderBaseActivity {

    private ListView mListView;

    private MessageAdapter mAdapter;

    private List<CalendarAlert> mMsgs;

    /**
     * Stays null when the user has no child info or an empty child list, and then no alerts are
     * loaded and the list stays empty.
     */
    private String mChildName;

    private CalendarLogic mCalendarLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wincrm_acvt_pm_fc1130_layout);

        mMsgs = new ArrayList<CalendarAlert>();
        mListView = (ListView)findViewById(R.id.acvt_fc1130_msgs_listview);
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);

        mCalendarLogic = CalendarLogic.getInstance();
    }

    @Override
    public void updateCurrentView() {
    }

    @Override
    protected void onResourceDownloadSuccess()
    {
        hideProgressDialog();

        UserInfoWithChilds uwc = mUserMgr.getUserChild();
        if (uwc != null) {
            List<UserInfoWithChilds.Child> childs = uwc.getChilds();
            if (childs != null && !childs.isEmpty()) {
                // Only the first child in the list is used, both for loading and for the ${name}
                // text in each row.
                mChildName = childs.get(0).getName();
            }
        }

        queryDatas();
    }

    private void queryDatas() {

        // The query runs only with a child name, which also keeps getView's ${name} replacement
        // from receiving null.
        if (mChildName != null) {
            new AsyncTask<Void, Void, List<CalendarAlert>>() {

                @Override
                protected List<CalendarAlert> doInBackground(Void... params)
                {
                    // The alerts are read on the background thread. The adapter's list is
                    // refilled and the adapter told in onPostExecute, on the UI thread.
                    synchronized (mMsgs)
                    {
                        // Alerts are asked for by the current date formatted as yyyy-MM-dd.
                        List<CalendarAlert> alerts = mCalendarLogic.getCalendarAlerts(UtilsDate.getCurrDate("yyyy-MM-dd"));
                        for (CalendarAlert alert : alerts)
                        {
                            // Each alert's description is computed and stored on it before it
                            // reaches the UI, so getView only has to replace the placeholders.
                            alert.setAlertDes(mCalendarLogic.getCalendarAlertDes(alert, false));
                        }

                        return alerts;
                    }
                }

                @Override
                protected void onPostExecute(List<CalendarAlert> alerts)
                {
                    // The old rows are replaced, not added to, so running the query again does not
                    // duplicate alerts.
                    mMsgs.clear();
                    mMsgs.addAll(alerts);
                    mAdapter.notifyDataSetChanged();
                }
            }.execute();
        }
    }

    static class ViewHolder
    {
        public TextView mMsgTv;

        public TextView mTimeTv;
    }

    /**
     * 显示消息的适配器
     */
    class MessageAdapter extends BaseAdapter {

        public MessageAdapter() {
        }

        @Override
        public int getCount()
        {
            return mMsgs == null ? 0 : mMsgs.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mMsgs.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.wincrm_item_pm_fc1130_layout, null);
                holder = new ViewHolder();
                holder.mMsgTv = (TextView) convertView
                        .findViewById(R.id.item_fc_1130_msg_content);
                holder.mTimeTv = (TextView) convertView
                        .findViewById(R.id.item_fc_1130_msg_time);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            CalendarAlert msg = mMsgs.get(position);
            String des = msg.getAlertDes();
            // Example: a description of "${name}: ${title}" for child Bo and title Exam is shown
            // as "Bo: Exam".
            des = des.replace("${name}", mChildName);
            des = des.replace("${title}", msg.getTitle());

            holder.mMsgTv.setText(des);
            // The time column shows the alert's date as the alert gives it.
            holder.mTimeTv.setText(msg.getAlertDate());

            return convertView;
        }
    }
}
