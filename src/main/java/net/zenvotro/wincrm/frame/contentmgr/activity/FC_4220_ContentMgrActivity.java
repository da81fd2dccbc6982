/*
 * Sets up a single-column list page with a drawer, a header holding mFvView's layout and an
 * empty-state label. Each change to the file list reaches the UI thread through datasChanged.
 * There the adapter is created or refreshed, any running icon-parsing task is cancelled and
 * replaced, and the empty label is updated. Icon updates only refresh the existing adapter, so
 * they depend on datasChanged having created it first.
 */
package net.zenvotro.wincrm.frame.contentmgr.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.contentmgr.icontext.FC4220ItemView;
import net.zenvotro.wincrm.frame.contentmgr.icontext.IconTextBrand;

/**
 * Classname:FC_4220_ContentMgrActivity<br></br >
 * Description: 4220 模板页<br></br >
 */
public class FC_4220_ContentMgrActivity extends ContentMgrBaseActivity{

	private ListView mListView;
	private TextView mEmptyView;
	private FC4220Adapter mAdapter;
	private ParseIconTask mParseIconTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.wincrm_acvt_cont_fc_4210_has_draw_layout);
		
		initViews();
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Project.isHerborist()) {
            NaviEngine.doJumpBack(FC_4220_ContentMgrActivity.this);
        }
    }

	@Override
	protected void datasChanged() {
		// Posts to the UI handler because callers may be on another thread, and list views must be
		// changed on the UI thread.
		UtilsThread.getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mAdapter == null)
				{
					mAdapter = new FC4220Adapter();
					mListView.setAdapter(mAdapter);
				}
				else
				{
					mAdapter.notifyDataSetChanged();
				}

				// Cancels the previous task with interruption, so only one icon-parsing task runs
				// against the current list.
				if(mParseIconTask != null)
				{
					mParseIconTask.cancel(true);
				}
				
				mParseIconTask = new ParseIconTask();
				mParseIconTask.execute();
				
				showEmptyView();
			}
		});
	}
	
	private void initViews()
	{
		ViewGroup headView = (ViewGroup) mInflater.inflate(R.layout.wincrm_wgt_cmmn_cited_fv1000_layout, null);
		// The mFvView layout sits inside a header view, so it scrolls together with the list rows.
		headView.addView(mFvView.getLayoutView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mListView = (ListView) findViewById(R.id.list);
		// All projects except one use a custom divider.
		if(!Project.isStudentunion())
		{
			mListView.setDivider(getResources().getDrawable(R.drawable.wincrm_line_cont_fc4280_child));
		}
		mListView.setOnItemClickListener(onListItemClick);
		mListView.setOnItemLongClickListener(onListItemLongClickListener);
		mListView.setOnScrollListener(mPauseOnScrollListener);
		mListView.addHeaderView(headView);
		mEmptyView = (TextView) findViewById(R.id.empty);
		if (Project.isHersheysXP()) {
			mEmptyView.setText(R.string.start_activity_waiting);
		}
		final Button downloadBtnButton = (Button) findViewById(R.id.fs_dld_center);
		downloadBtnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
	}

	@Override
	protected Context getContext() {
		return this;
	}
	
	@Override
	protected boolean needListAllFiles() {
		return false;
	}
	
	@Override
	protected int getIconWidth() {
		return getScreenWidth();
	}
	
	/**
	 * Relies on mAdapter already existing, which happens once datasChanged has run at least once.
	 */
	@Override
	protected void notifyIconChanged() {
		UtilsThread.getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
				showEmptyView();
			}
		});
	}
	
	/**
	 * 如果列表没有内容，则显示空白区域
	 */
	private void showEmptyView()
	{
		// The label is shown whenever mFileList is empty, and that includes the time right after a
		// filter change clears the list.
		if(mFileList.size() == 0)
		{
			mEmptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected AbsListView getContentView() {
		return mListView;
	}
	
	private class FC4220Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mFileList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			FC4220ItemView view;
			if(convertView != null)
			{
				view = (FC4220ItemView) convertView;
			}
			else
			{
				// The row layout's root must be an FC4220ItemView, because both new and recycled
				// views are cast to it.
				view = (FC4220ItemView) mInflater.inflate(R.layout.wincrm_item_cont_4220_layout, parent, false);
			}
			
			IconTextBrand item = mFileList.get(position);
			
			view.bindView(item);
			
			return view;
		}
	}
}
