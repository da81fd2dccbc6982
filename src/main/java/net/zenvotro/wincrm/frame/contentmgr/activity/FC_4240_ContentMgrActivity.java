/*
 * Shows a content folder as a grid of icon tiles. The base activity calls setContentAdapter, which
 * reads the column count and jump value from the resource data and sizes the tiles from the screen
 * width. On each data change, icon parsing restarts, the empty label is toggled, and mFileList is
 * copied into mFillItems on the UI thread, which GrideAdapter renders. In the Ams and Vguide
 * builds, vote counts are first loaded from the download database. Then, once per tree code, they
 * are fetched from the server for each item, saved, and redrawn. A button opens the download
 * screen.
 */
package net.zenvotro.wincrm.frame.contentmgr.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.widget.WinHeaderGridView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.property.StoreBool;
import net.zenvotro.winbase.protocol.WinProtocol387;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.utils.UtilsStringBuilder;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.WinCRMApp;
import net.zenvotro.wincrm.frame.contentmgr.icontext.FC4240ItemView;
import net.zenvotro.wincrm.frame.contentmgr.icontext.IconTextBrand;
import net.zenvotro.wincrm.frame.downloadui.DownloadActivityV2;

public class FC_4240_ContentMgrActivity extends ContentMgrBaseActivity {

	private static final String TAG = FC_4240_ContentMgrActivity.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance. It is set in setContentAdapter and read by
	 * getIconWidth and by each tile bind.
	 */
	private static int mImageWidth = 0;

	/**
	 * Static, so a column count parsed from one spec carries over to later screens whose spec is
	 * empty or unparsable.
	 */
	private static int mColumnNum = 3;

	private WinHeaderGridView mGridView;

	protected ContentMgrCore.ParseIconTask mParseIconTask = null;

	protected GrideAdapter mFileAdapter;

	protected TextView mEmptyView;

	/**
	 * Copy of mFileList that the adapter reads, sometimes padded with placeholders. It is nulled
	 * in onDestroy, so posted refreshes check it first.
	 */
	protected List<IconTextBrand> mFillItems;

	private String mJump;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.wincrm_acvt_cont_fc_4240_gride_layout);

		this.mFillItems = new ArrayList<IconTextBrand>();
		this.mFileAdapter = new GrideAdapter();

		initViews();
	}

	@Override
	protected void setContentAdapter(boolean refreshOnce) {

		this.mJump = this.mResObj.getResData().getJump();

		String spec = this.mResObj.getResData().getSpec();

		if (!TextUtils.isEmpty(spec)) {
			try {
				// If parsing fails, the column count set earlier (3 by default) is kept.
				mColumnNum = Integer.parseInt(spec);
			} catch (Exception e) {
				WinLog.e(e);
			}
		}

		this.mGridView.setNumColumns(mColumnNum);
		// The ×10 factors cancel, giving (width − 25) / columns with integer division. For
		// example, a width of 1080 with 3 columns gives 10550 / 30 = 351.
		mImageWidth = ((getScreenWidth() - 25) * 10)/ (mColumnNum * 10);
		// The column count and tile width are set before the base setup runs.
		super.setContentAdapter(refreshOnce);
	}

	private void initViews() {
		this.mGridView = (WinHeaderGridView)this.findViewById(R.id.gv_images);
		this.mGridView.setOnItemClickListener(this.onListItemClick);
		if (Project.isStudentunion()) {
			this.mHeadCount = 2;
		}
		this.mGridView.setLongClickable(true);
		this.mGridView.setOnItemLongClickListener(this.onListItemLongClickListener);

		this.mGridView.setOnScrollListener(this.mPauseOnScrollListener);
		// add banner panel.
		if (Project.isStudentunion()) {
			this.mGridView.addHeaderView(this.mFvView.getLayoutView());
		}
		this.mGridView.setAdapter(this.mFileAdapter);
		this.mFileAdapter.notifyDataSetChanged();

		Button downloadBtnButton = (Button)findViewById(R.id.fs_dld_center);
		downloadBtnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDownloadActivity();
			}
		});

		this.mEmptyView = (TextView)findViewById(R.id.empty);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is emptied and the adapter notified before the reference is dropped, so the
		// grid never reads a null list. Runnables posted afterwards see null and do nothing.
		this.mFillItems.clear();
		this.mFileAdapter.notifyDataSetChanged();
		this.mFillItems = null;
	}

	private void startDownloadActivity() {
        Intent intent = new Intent(this.mContext, DownloadActivityV2.class);
        NaviEngine.doJumpForward(this, intent);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void datasChanged() {
		// Stored counts are applied before topPic so that the copy made in resetFillList already
		// holds them. Server counts follow afterwards.
		if (Project.isAms() || Project.isVguide()) {
			refreshVoteCount();
		}
		topPic();
		if (Project.isAms() || Project.isVguide()) {
			updateAllVotes();
		}
	}

	protected void topPic() {

		// Cancelling the previous task leaves only the latest parse running.
		if (this.mParseIconTask != null) {
			this.mParseIconTask.cancel(true);
		}

		this.mParseIconTask = new ContentMgrCore.ParseIconTask();
		this.mParseIconTask.execute();
		// The check uses mFileList, so placeholder padding does not hide the empty label.
		if (this.mFileList.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}

		this.resetFillList();
	}

	protected void resetFillList() {
		// Posted to the UI handler because this is also called from protocol callbacks. The list
		// the adapter reads is changed only on the UI thread.
		UtilsThread.getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				if (mFileAdapter != null && mFillItems != null) {
					mFillItems.clear();
					mFillItems.addAll(mFileList);
					if (Project.isAmsAwards() || Project.isAudiA3()) {
						// pad the grid with placeholder items
						while (mFillItems.size() < 6) {
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
									R.drawable.wincrm_bg_cont_loadingpic);
							Drawable drawable = new BitmapDrawable(getResources(), bitmap);
							IconTextBrand icon = new IconTextBrand(null, drawable);
							icon.setDownloaded(true);
							mFillItems.add(icon);
						}
					}
					mFileAdapter.notifyDataSetChanged();

				}

			}
		});
	}

	private void updateAllVotes() {
		// The key includes the tree code, so each folder fetches once. The flag is set before any
		// request is sent, so items whose requests fail are not fetched again under this key.
		StoreBool allVotesFlag = new StoreBool(WinCRMApp.SP_FILE, "ams.votes.all" + mTreeCode, false);
		if (allVotesFlag.get()) {
			return;
		} else {
			allVotesFlag.set(true);
		}

		for (int i = 0; i < this.mFileList.size(); i++) {

			IconTextBrand item = this.mFileList.get(i);

			updateFavCount(item);
		}
	}

	private void refreshVoteCount() {
		if (UtilsCollections.isEmpty(this.mFileList)) {
			return;
		}

		UtilsStringBuilder sbWhere = new UtilsStringBuilder(256);
		// For row ids 5 and 7 this builds "download_id IN (5,7," and then trims it to "download_id
		// IN (5,7) AND type=?".
		sbWhere.append("download_id", " IN (");

		for (IconTextBrand f : this.mFileList) {
			sbWhere.append(f.getRowId() + ",");
		}

		// The early return guarantees at least one id, so there is always one trailing comma to
		// drop.
		sbWhere.setLength(sbWhere.length() - 1);
		sbWhere.append(")");
		sbWhere.append(" AND ", "type" , "=?");
		String[] args = { "like"};
		Cursor cursor = this.mDownloadDBOperator.getDownloadVotes(null, sbWhere.toString(), args, null, null, "num");
		Map<Long, Integer> votesMap = new HashMap<Long, Integer>();
		// A null cursor leaves the map empty, so no counts change.
		while (cursor != null && cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndex("download_id"));
			int voteNum = cursor.getInt(cursor.getColumnIndex("num"));
			votesMap.put(id, voteNum);
		}

		UtilsClose.close(cursor);

		// Each count goes to the first item with that row id. Items with no database row keep
		// their current count.
		for (Map.Entry<Long, Integer> e : votesMap.entrySet()) {
			for (IconTextBrand item : this.mFileList) {
				if (item.getRowId() == e.getKey()) {
					item.setVoteCount(e.getValue());
					break;
				}
			}
		}
	}

	@Override
	protected boolean needListAllFiles() {
		return false;
	}

	@Override
	protected int getIconWidth() {
		return mImageWidth;
	}

	@Override
	protected void notifyIconChanged() {
		this.resetFillList();
	}

	private void updateFavCount(final IconTextBrand adapterItem) {

		// Items without a server item id are skipped, so no request is sent for them.
		String id = adapterItem.getRequest().getModel().mItemId;

		if (TextUtils.isEmpty(id)) {
			return;
		}

		final WinProtocol387 p = new WinProtocol387(this, id, "1");
    	p.setCallback(new WinProtocolBase.onResultCallback() {
    		@Override
            public void onProtocolResult(final int what, final Response response, final String message) {
    			// The database is written only when a count was actually applied.
    			boolean updateDb = false;
    			// -1: no network, 38701: no votes exist for this item
    			if (response.mError == -1) {
                    int resid = UtilsResource.getStringResIdByName("load_acvt_no_nw");
                    if (resid != 0) {
                    	WinToast.show(mContext, resid);
                    }
            	} else if (response.mError == 0) {
            		// Only the first "like" entry is used. If there is none, nothing is stored.
            		for (VoteItem item : p.getVoteItems()) {
            			if (TextUtils.equals("like", item.getType())) {
            				adapterItem.setVoteCount(item.getNum());
            				updateDb = true;
            				break;
            			}
            		}
				} else if (response.mError == 38701) {
					// Code 38701 means the item has no votes, so its count is set to 0 and the
					// response is still saved.
					adapterItem.setVoteCount(0);
					updateDb = true;
				} else {
            		String msg = ErrorInfoConstants.getErrMsg(response.mError);
            		if (!TextUtils.isEmpty(msg)) {
            			WinToast.show(mContext, msg);
            		}
            	}

    			if (updateDb) {
    				mDownloadDBOperator.addDownloadVotes(p.getmContentId(), adapterItem.getRequest().getModel().mDbId, p.getVoteItems(), 0);
    			}

    			// The grid is redrawn after every outcome, including errors.
    			resetFillList();
            }
    	});

		p.sendRequest(true);
	}

	@Override
	protected AbsListView getContentView() {
		return this.mGridView;
	}

	private class GrideAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFillItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mFillItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across refills.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FC4240ItemView result;

			// A recycled view is reused by casting it, so the item layout's root must be an
			// FC4240ItemView.
			if (convertView != null) {
				result = (FC4240ItemView)convertView;
			} else {
				result = (FC4240ItemView)mInflater.inflate(R.layout.wincrm_item_cont_4240_layout, null);
			}
			IconTextBrand item = mFillItems.get(position);

			// The shared tile width and jump value are passed on every bind, so tiles follow the
			// latest values from setContentAdapter.
			result.bindView(item, mImageWidth, mJump);

			return result;
		}
	}
}
