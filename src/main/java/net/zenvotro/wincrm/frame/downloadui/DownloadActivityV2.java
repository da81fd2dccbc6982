/*
 * Lists every download row stored by DownloadDBOperator, using the DownloadManager's live request
 * for a row's URL when the manager has one, and binds each to a row with its name, state,
 * percentage and a start, pause or retry button. It listens to manager events only between
 * onResume and onPause, and funnels each event onto the main thread as a single reload. A reload
 * that finds any waiting, connecting or downloading request schedules the next one a second later,
 * so polling stops by itself once nothing runs. A button click goes straight to the manager, whose
 * event then triggers the reload.
 */
package net.zenvotro.wincrm.frame.downloadui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadEventListener;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.wincrm.R;

/**
 * The download centre: every stored download, newest first, with its state and progress, and a
 * button that starts, pauses or retries it. The list follows the DownloadManager events, and is
 * read again every second while a download runs, for its progress.
 */
public class DownloadActivityV2 extends WinStatBaseActivity implements DownloadEventListener
{
    /**
     * Delay in ms between reloads while at least one download is running.
     */
    private static final long REFRESH_INTERVAL = 1000;

    private DownloadManager mDownloadManager;
    private DownloadDBOperator mDBOperator;
    /**
     * Rebuilt from scratch by every loadDownloads; the adapter reads it directly, so it is only
     * touched on the main thread.
     */
    private List<DownloadRequest> mRequests = new ArrayList<DownloadRequest>();
    private DownloadAdapter mAdapter;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mRefresh = new Runnable()
    {
        @Override
        public void run()
        {
            loadDownloads();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must come before any content is set, so it precedes setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_download_layout);
        setPageId("FC_download");

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.download_title));
        titleBar.setBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NaviEngine.doJumpBack(DownloadActivityV2.this);
            }
        });

        mDownloadManager = DownloadManager.getDownLoadManager(this);
        mDBOperator = DownloadDBOperator.getDownloadDBOperator(this);
        mAdapter = new DownloadAdapter();
        ListView listView = (ListView) findViewById(R.id.download_list);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mDownloadManager.addDownloadEventListener(this);
        // Reloading on resume picks up changes made while the page was hidden, since no events
        // were received then.
        loadDownloads();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mDownloadManager.removeDownloadEventListener(this);
        // Dropping the pending reload stops the one-second polling while the page is not visible.
        mHandler.removeCallbacks(mRefresh);
    }

    /**
     * Called on the download thread.
     */
    @Override
    public void onReceiveDownloadEvent(DownloadRequest request, int eventType, int result)
    {
        // Removing before posting collapses a burst of events into one reload instead of queuing
        // one per event; the post also moves the work from the download thread to the main thread.
        mHandler.removeCallbacks(mRefresh);
        mHandler.post(mRefresh);
    }

    /**
     * The live request of a row when this process runs it, otherwise the one its row describes.
     */
    private void loadDownloads()
    {
        // Cancels any pending reload so that at most one stays scheduled, whether this call came
        // from the timer, an event or onResume.
        mHandler.removeCallbacks(mRefresh);
        mRequests.clear();
        boolean running = false;
        Cursor c = mDBOperator.getDownloadByTags(null, true, null, null, "desc");
        while (c.moveToNext())
        {
            // A request the manager holds in memory has current progress and state; the row's
            // stored copy is used only when the manager has none for that URL.
            DownloadRequest r = mDownloadManager.getDownloadRequestByUrl(c.getString(c.getColumnIndex("res_url")));
            if (r == null)
            {
                r = mDBOperator.mappingToRequest(c);
            }
            mRequests.add(r);
            running |= isRunning(r);
        }
        c.close();
        mAdapter.notifyDataSetChanged();
        if (running)
        {
            mHandler.postDelayed(mRefresh, REFRESH_INTERVAL);
        }
    }

    private static boolean isRunning(DownloadRequest r)
    {
        int state = r.getState();
        return state == DownloadRequest.STATE_WAITING || state == DownloadRequest.STATE_CONNECTING
                || state == DownloadRequest.STATE_DOWNLOADING;
    }

    private int getStateText(int state)
    {
        switch (state)
        {
            case DownloadRequest.STATE_WAITING:
                return R.string.download_state_waiting;
            case DownloadRequest.STATE_CONNECTING:
                return R.string.download_state_connecting;
            case DownloadRequest.STATE_DOWNLOADING:
                return R.string.download_state_downloading;
            case DownloadRequest.STATE_PAUSED:
                return R.string.download_state_paused;
            case DownloadRequest.STATE_FAILED:
                return R.string.download_state_failed;
            case DownloadRequest.STATE_COMPLETED:
                return R.string.download_state_completed;
            default:
                return R.string.download_state_new;
        }
    }

    private class DownloadAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mRequests.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mRequests.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return mRequests.get(position).getModel().mDbId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.wincrm_item_download_layout, parent, false);
            }
            final DownloadRequest r = mRequests.get(position);
            String name = r.getModel().mInfo;
            if (TextUtils.isEmpty(name))
            {
                // Without an info name, the row shows the file name of the stored path.
                name = new File(r.getStoredFilePath()).getName();
            }
            ((TextView) convertView.findViewById(R.id.download_name)).setText(name);
            int state = r.getState();
            // Completed bytes as a whole percentage of the total; for example, 250 of 1000 bytes
            // gives 25. An unknown or zero total shows 0 instead of dividing by zero.
            int percent = r.getSizeTotal() > 0 ? (int) (r.getByteCompleted() * 100 / r.getSizeTotal()) : 0;
            ((TextView) convertView.findViewById(R.id.download_state)).setText(
                    getString(R.string.download_state_format, getString(getStateText(state)), percent));
            ((ProgressBar) convertView.findViewById(R.id.download_progress)).setProgress(percent);

            Button btn = (Button) convertView.findViewById(R.id.download_btn);
            // A finished download has no action, so its button is hidden.
            btn.setVisibility(state == DownloadRequest.STATE_COMPLETED ? View.GONE : View.VISIBLE);
            // running is captured when the row is bound, so a click acts on the state shown; the
            // next reload rebinds the row with the new label.
            final boolean running = isRunning(r);
            btn.setText(running ? R.string.download_pause
                    : state == DownloadRequest.STATE_FAILED ? R.string.download_retry : R.string.download_start);
            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (running)
                    {
                        mDownloadManager.stopDownloadRequest(r);
                    }
                    else
                    {
                        mDownloadManager.startDownloadRequest(r, true);
                    }
                }
            });
            return convertView;
        }
    }
}
