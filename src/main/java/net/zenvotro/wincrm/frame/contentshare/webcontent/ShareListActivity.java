/*
 * Shows the content name passed in the extras above a list built from the content_share_ways
 * string array. A tap on any entry first records an FC_SHARE_EVENT click for the content id, then
 * shares the same text. Position 0 goes to WinShareSDKHelper, and every other position opens the
 * system chooser with a plain-text ACTION_SEND.
 */
package net.zenvotro.wincrm.frame.contentshare.webcontent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.component.common.BaseWinstatActivity;
import net.zenvotro.component.libadapter.winshare.WinShareSDKHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.wincrm.R;

/**
 * Ways to share a content (extras "contentid", "sharetype", "contenttype", "sharecontent" - the
 * name shown and shared): through the share module, or any app of the system share sheet.
 */
public class ShareListActivity extends BaseWinstatActivity {

    private String mContentId;
    private String mShareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_share_list_layout);
        // getStringExtra gives null for a missing extra. Both values are read once here and then
        // reused by the header and by every tap.
        mContentId = getIntent().getStringExtra("contentid");
        mShareContent = getIntent().getStringExtra("sharecontent");
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.share_title));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(ShareListActivity.this);
            }
        });
        ((TextView) findViewById(R.id.share_content)).setText(mShareContent);
        ListView list = (ListView) findViewById(R.id.share_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.content_share_ways)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is counted before the share starts, whichever way is picked.
                WinStatUtils.AddClickEvent(ShareListActivity.this, "FC_SHARE_EVENT", mContentId);
                // Behaviour is tied to the order of R.array.content_share_ways. Index 0 must stay
                // the share-module entry, since every other index falls to the system chooser
                // however many entries the array has.
                if (position == 0) {
                    WinShareSDKHelper.startShare(ShareListActivity.this, mShareContent);
                } else {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, mShareContent);
                    // createChooser makes the system show its app picker, titled with the same
                    // share_title string as the title bar.
                    startActivity(Intent.createChooser(send, getString(R.string.share_title)));
                }
            }
        });
    }
}
