/*
 * Loads the comments of one target page by page and lets the user add one. onCreate reads the
 * target from the intent, builds the list and asks for page 1; reaching the last row while fewer
 * comments are held than the server's count asks for the next page. The mLoading flag keeps a
 * single 191 request in flight. Its reply is parsed on the callback thread and applied on the UI
 * thread, where page 1 replaces the list and later pages append. A sent comment clears the box and
 * reloads from page 1.
 */
package net.zenvotro.wincrm.frame.article.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.BaseWinstatActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.Comment;
import net.zenvotro.component.protocol.p1xx.WinProtocol191;
import net.zenvotro.component.protocol.p4xx.WinProtocol426;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.article.LoginHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comments of an article or UGC item (extras "id", "targettype", "votetype" as 191 takes them),
 * page by page through 191 ({"count", "list":[{name, header, time, content}]}), and a box that
 * adds one through 426 with votetype "0". A new comment is broadcast as "action_article_comment".
 */
public class ShowInfosListActivity extends BaseWinstatActivity {

    /**
     * Passed unchanged with the vote type to every 191 request; 426 takes only the id and the
     * target type.
     */
    private String mTargetId;
    private String mTargetType;
    private String mVoteType;
    /**
     * Comments in the order their pages arrived; the adapter reads this list directly, so it only
     * changes on the UI thread, each time followed by notifyDataSetChanged.
     */
    private final List<Comment> mInfos = new ArrayList<Comment>();
    /**
     * The server's "count"; paging stops once mInfos holds that many. It is 0 until the first
     * reply, so scrolling asks for nothing before then.
     */
    private int mTotal;
    /**
     * Last page applied; the next request asks for mPage + 1.
     */
    private int mPage;
    /**
     * Set when a request goes out and cleared on the UI thread when its reply arrives, error or
     * not.
     */
    private boolean mLoading;
    private InfosAdapter mAdapter;
    private TextView mEmptyView;
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_article_infos_layout);
        mTargetId = getIntent().getStringExtra("id");
        mTargetType = getIntent().getStringExtra("targettype");
        mVoteType = getIntent().getStringExtra("votetype");

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.comment));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(ShowInfosListActivity.this);
            }
        });
        mEmptyView = (TextView) findViewById(R.id.infos_empty);
        mInput = (EditText) findViewById(R.id.infos_input);
        ListView list = (ListView) findViewById(R.id.infos_list);
        mAdapter = new InfosAdapter();
        list.setAdapter(mAdapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Example: 20 comments held of a count of 45, rows 12 to 19 shown (12 + 8 >= 20),
                // so page mPage + 1 is asked. onScroll fires many times at the end, but mLoading
                // drops the repeats; total > 0 keeps an empty list from paging.
                if (total > 0 && first + visible >= total && mInfos.size() < mTotal) {
                    loadPage(mPage + 1);
                }
            }
        });
        ((Button) findViewById(R.id.infos_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        loadPage(1);
    }

    private void loadPage(final int page) {
        // A call while a request is pending is dropped, not queued.
        if (mLoading) {
            return;
        }
        mLoading = true;
        WinProtocol191 p = new WinProtocol191(this, String.valueOf(page),
                String.valueOf(WinProtocol191.DEFAULTPAGESIZE), mTargetType, mTargetId, mVoteType);
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, final Response response, String msg) {
                // Built on the callback thread apart from mInfos, so mInfos is only touched from
                // the posted runnable.
                final List<Comment> infos = new ArrayList<Comment>();
                int total = 0;
                if (response.mError == 0) {
                    try {
                        JSONObject obj = new JSONObject(response.mContent);
                        total = obj.optInt("count");
                        JSONArray list = obj.optJSONArray("list");
                        // A missing "list" gives no rows; an entry that fails to parse stops the
                        // loop, keeping the entries already added and the count already read.
                        for (int i = 0; list != null && i < list.length(); i++) {
                            infos.add(new Comment(list.getJSONObject(i).toString()));
                        }
                    } catch (Exception e) {
                        WinLog.e(e);
                    }
                }
                final int count = total;
                UtilsThread.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the error check, so a failed page does not block later
                        // loads.
                        mLoading = false;
                        // On error the list, mTotal and mPage stay as they were.
                        if (response.mError != 0) {
                            WinToast.show(ShowInfosListActivity.this, ErrorInfoConstants.getErrMsg(response.mError));
                            return;
                        }
                        // Page 1 replaces the list; this also serves the reload after a comment is
                        // sent.
                        if (page == 1) {
                            mInfos.clear();
                        }
                        mInfos.addAll(infos);
                        mTotal = count;
                        mPage = page;
                        mAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(mInfos.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
        p.sendRequest(true);
    }

    private void sendComment() {
        // Trimmed, so blank input sends nothing.
        final String comment = mInput.getText().toString().trim();
        // The text check comes first, so the login screen opens only when there is something to
        // send; LoginDetect opens it itself and returns false.
        if (TextUtils.isEmpty(comment) || !LoginHelper.LoginDetect(this)) {
            return;
        }
        WinUserManager manager = WinUserManager.getUserManager(this);
        // Picks the same profile as LoginHelper.LoginDetect, which has just confirmed that profile
        // is stored; the two choices must stay in step.
        String userId = (Project.isLoreadBA() || Project.isMaybellineba()) ? manager.getBaUserInfo().getBaid()
                : manager.getUserInfo().getId();
        WinProtocol426 p = new WinProtocol426(this, userId, mTargetId, mTargetType, Comment.COMMENT, comment);
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, final Response response, String msg) {
                // Called on the callback thread; the dismissal itself is left to that method.
                hideProgressDialogOnUi();
                UtilsThread.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.mError == 0) {
                            mInput.setText("");
                            sendBroadcast(new Intent("action_article_comment"));
                            WinToast.show(ShowInfosListActivity.this, R.string.mmbr_loreal_ba_oper_alert_sucess);
                            // Reloads from page 1 so the new comment and the new count appear.
                            loadPage(1);
                        } else {
                            WinToast.show(ShowInfosListActivity.this, ErrorInfoConstants.getErrMsg(response.mError));
                        }
                    }
                });
            }
        });
        showProgressDialog();
        p.sendRequest(true);
    }

    /**
     * Reads mInfos live, holding no copy of its own.
     */
    private class InfosAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Comment getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.wincrm_item_article_info_layout, parent, false);
            }
            Comment info = getItem(position);
            ((TextView) convertView.findViewById(R.id.info_name)).setText(info.getName());
            ((TextView) convertView.findViewById(R.id.info_time)).setText(info.time);
            ((TextView) convertView.findViewById(R.id.info_content)).setText(info.content);
            return convertView;
        }
    }
}
