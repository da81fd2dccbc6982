/*
 * Runs a content page whose left drawer lists menu entries taken from the page title's left
 * objects, and rebuilds the content for whichever entry is picked. On the first call to
 * handleLeftActions, the entries are stored in mMenuItems and the drawer menu is built. Picking an
 * entry sets mSelection, and the content adapter is then rebuilt. The core class's order, filter
 * and title callbacks read mSelection, so they use the picked entry and fall back to the page
 * resource when there is none. While the drawer slides, the content panel scrolls sideways by the
 * same distance, and a long click on the title opens a debug dialog.
 */
package net.zenvotro.wincrm.frame.contentmgr.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObjTitle;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ContentMgrBaseActivity extends ContentMgrCore {

	private static final String TAG = ContentMgrBaseActivity.class.getSimpleName();
	
	/**
	 * Index into mMenuItems, not into the ListView. The list has a header view at row 0, so list
	 * row n maps to entry n - 1.
	 */
	protected int mSelection = 0;		// 默认选中第一页
	
	// 左侧列表项
	protected ArrayList<ResourceObject> mMenuItems = null;

	/**
	 * Makes handleLeftActions run its setup only once. Later calls are ignored, so the menu
	 * entries are loaded a single time.
	 */
	private boolean mFirstEnter = true;
	
	// 左侧抽屉
	protected DrawerLayout mDrawerLayout;
	
	// headerView
	protected Button mMenuHeader;
	
	// 内容滑动部分
	private View mContentPanelView;
	
	// 左侧列表
	protected ListView mMenuList;
	
	// 内容偏移量
	private int mContentScrollIndex = 0;
	
	// 左侧抽屉菜单的adapter
	private BaseAdapter mMenuAdapter = new BaseAdapter(){

		@Override
		public int getCount() {
			// A null list counts as empty, so the adapter can be set before any entries have
			// arrived.
			return mMenuItems == null ? 0 : mMenuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mMenuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			if(convertView != null)
			{
				view = convertView;
			}
			else
			{
				view = mInflater.inflate(R.layout.wincrm_item_cont_draw_menu_layout, null);
			}
			
			TextView txt = (TextView) view.findViewById(R.id.draw_menu_txt);
			ImageView imgview = (ImageView) view.findViewById(R.id.draw_menu_icon);
			
			// The project flag decides how the selected row is shown. One style changes the text
			// colour, shows the icon and records the entry name in mTitle. The other style only
			// paints the row background.
			if(position == mSelection)
			{
				if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
					txt.setTextColor(getResources().getColor(
							R.color.fc_4200_leftdraw_select_txtcolor));
					mTitle = mMenuItems.get(position).getResData().getName();
					imgview.setVisibility(View.VISIBLE);
					setMenuListSelection(position);
				} else {
					view.setBackgroundColor(getResources().getColor(R.color.left_draw_selected_color));
				}
			}
			else
			{
				if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
					txt.setTextColor(getResources().getColor(
							R.color.fc_4200_leftdraw_unselect_txtcolor));
					imgview.setVisibility(View.INVISIBLE);
				} else {
					// Clears the selected background that a recycled convertView may still carry
					// from another row.
					view.setBackgroundColor(0);
				}
			}

			txt.setText(mMenuItems.get(position).getResData().getName());
			
			return view;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so the title bar is always bound to the view that getContentView
		// currently returns.
		mTitleBarView.setQuickScrollView(getContentView());
		mTitleBarView.setTitleLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDebugDialog(ContentMgrBaseActivity.this);
                return true;
            }
        });
	}
	
	/**
	 * Builds a text summary from build properties, optional string resources and the current user
	 * name. It shows that summary in a confirm dialog whose left button switches the shared debug
	 * flag.
	 */
	public static void showDebugDialog(final Activity mActivity) {
	    StringBuilder sb = new StringBuilder();
        sb.append("svn rev: " + WinProperty.getInstance().getParameter("SVN_ID") + "\n");
        sb.append("navi url: " + WinProperty.getInstance().getParameter("NAVI_ADDRESS") + "\n");
        int resid_platform_name = UtilsResource.getStringResIdByName("platform_name");
        int resid_group_name = UtilsResource.getStringResIdByName("group_name");
        int resid_src_name = UtilsResource.getStringResIdByName("src_name");
        // A zero resource id means the lookup by name found nothing, so that line is left out of
        // the summary.
        if (resid_platform_name != 0) {
            sb.append("platform: " + mActivity.getString(resid_platform_name) + "\n");
        }
        if (resid_group_name != 0) {
            sb.append("group: " + mActivity.getString(resid_group_name) + "\n");
        }
        if (resid_src_name != 0) {
            sb.append("src: " + mActivity.getString(resid_src_name) + "\n");
        }
        sb.append("user: " + AccountHelper.getInstance(mActivity).getUserName() + "\n");
        String debug = WinBaseShared.getShared(mActivity, "wincrm_debug_flag");
        String leftBtnTxt = null;
        if ("1".equals(debug)) {
            leftBtnTxt = mActivity.getString(R.string.close_debug_mode);
        } else {
            leftBtnTxt = mActivity.getString(R.string.open_debug_mode);
        }
        WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
        wdp.msgTxt = sb.toString();
        wdp.cancelBtnTxt = leftBtnTxt;
        // Reads the flag again when the button is pressed, rather than reusing the value shown
        // when the dialog opened. A value of "1" becomes "0", and any other value, including null,
        // becomes "1".
        wdp.onCancel = new Runnable() {
            @Override
            public void run() {
                String dbg = WinBaseShared.getShared(mActivity, "wincrm_debug_flag");
                if ("1".equals(dbg)) {
                    dbg = "0";
                } else {
                    dbg = "1";
                    // Files are copied only when debug mode is being turned on.
                    UtilsApplication.copyFiles(mActivity);
                }
                WinBaseShared.setShared(mActivity, "wincrm_debug_flag", dbg);
            }
        };
        WinDialogHelper.showConfirmDialog(mActivity, wdp);  
	}
	
	@Override
	protected void init(int layoutId) {
		super.init(layoutId);

		initDrawMenuView();
	}
	
	@Override
	protected void handleLeftActions(ResourceObjTitle title) {
		
		if(mFirstEnter)
		{
			super.handleLeftActions(title);
			
			mMenuItems = title.getLeftObjs();
			
			// The content adapter is built only when at least one menu entry exists. The drawer
			// menu itself is always set up.
			if(mMenuItems != null && mMenuItems.size() > 0)
			{
				setContentAdapter(true);
			}
			
			setDrawMenu();
			
			mFirstEnter = false;
		}
	}
	
	@Override
	protected void onResourceDownloadSuccess() {

		super.onResourceDownloadSuccess();
		
		if(mDrawerLayout != null)
		{
			// 只有左侧动作为 2 时才允许拉出抽屉，其他时候均锁定关闭
			if(mResObj.getTitle().getLeftAction() != 2)
			{
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			else
			{
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		}
	}
	/**
	 * 初始化侧边拉出菜单
	 */
	private void initDrawMenuView()
	{
		mContentPanelView = findViewById(R.id.content_frame);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		// The title bar's back button opens the drawer instead of going back. It logs the left
		// title as the click detail, or an empty string when the resource has no title.
		mTitleBarView.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String desp = "";
				if(ContentMgrBaseActivity.this.mResObj.getTitle() != null) {
					desp = ContentMgrBaseActivity.this.mResObj.getTitle().getLeftTitle();
				}
				WinStatUtils.AddClickEvent(mContext, "FC_LEFT_DRAW", desp);
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		
		mMenuList = (ListView) findViewById(R.id.left_drawer);
		
		// 选项点击事件 
		mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Subtracts one because the header view takes list row 0. For example, tapping
                // list row 3 selects mMenuItems index 2.
                mSelection = position - 1;
                mMenuList.setItemChecked(position, true);
                // The drawer is closed after a pick unless only the first project flag is set, in
                // which case it stays open.
                if (!Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
					mDrawerLayout.closeDrawer(mMenuList);
				}
                setContentAdapter(true);
                WinStatUtils.AddClickEvent(mContext, "FC_LEFT_DRAW_CHOICE", mMenuItems
                        .get(mSelection).getResData().getName());
            }
        });
		
		// 监听抽屉滑动，同步偏移内容区域
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				int x = mMenuList.getWidth();
				// Turns the slide fraction into pixels of drawer width and scrolls only by the
				// change since the last call. For example, at width 300, offset 0.5 gives index
				// 150; starting from 0, delta is 150 and scrollBy(-150, 0) moves the content
				// right. mContentScrollIndex is then stored as 150.
				int index = (int) (slideOffset * 100) * x / 100;
				int delta = index - mContentScrollIndex;
				mContentPanelView.scrollBy(-delta, 0);
				mContentScrollIndex = index;
			}

			@Override
			public void onDrawerOpened(View drawerView) {}

			@Override
			public void onDrawerClosed(View drawerView) {}
		});
	}
	
	/**
	 * 设置侧边栏信息
	 */
	private void setDrawMenu()
	{
		// The header is added only once, because setDrawMenu could otherwise add a second header
		// to the same ListView.
		if (mMenuHeader == null) {
            View header = mInflater.inflate(R.layout.wincrm_wgt_cont_draw_left_layout, null);
            mMenuHeader = (Button) header.findViewById(R.id.draw_left);
            mMenuHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header button leaves this page through the navigation engine instead of
                    // changing the selection.
                    NaviEngine.doJumpBack(ContentMgrBaseActivity.this, 1);
                }
            });
            if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            	mMenuHeader.setText(R.string.back);
            	
			} else if (Project.isLoreal()) {
				mMenuHeader.setText("");
			}
            // addHeaderView runs before setAdapter below, which is the order older ListView
            // versions need.
            mMenuList.addHeaderView(header);
            if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		}
		
		mMenuList.setAdapter(mMenuAdapter);
		setMenuListSelection();
	}

	protected abstract AbsListView getContentView();
	
	/**
	 * 设置选中状态
	 */
	public void setMenuListSelection() {
	}
	
	public void setMenuListSelection(int position) {
	}
	
	@Override
	protected String getDefaultOrder() {
		// Uses the picked entry's SAP code when mSelection is inside mMenuItems. Otherwise it uses
		// the page resource's own code.
		return (mMenuItems != null && mMenuItems.size() > mSelection) ? mMenuItems.get(mSelection).getResData().getSapCode() : mResObj.getResData().getSapCode();
	}
	
	@Override
	protected String getVoteOrder() {
		return (mMenuItems != null && mMenuItems.size() > mSelection) ? mMenuItems.get(mSelection).getResData().getOrder() : mResObj.getResData().getOrder();
	}

	@Override
	protected void refineFilter() {
		// Without menu entries, or with mSelection out of range, the current filter and file list
		// stay as they are.
		if (mMenuItems != null && mMenuItems.size() > mSelection) {
			String filters = mMenuItems.get(mSelection).getResData().getFilter();
			// Holds the mFileList lock so that clearing the list and replacing the filter happen
			// as one step.
			synchronized (mFileList) {
				if (filters != null) {
					try {
						// The list is cleared and datasChanged is called before parsing. If the
						// JSON is malformed, the exception is logged and the list stays empty.
						mFileList.clear();
						datasChanged();
						mFilter.clear();
						// The filter JSON is an array of strings, and repeated entries are kept
						// once. For example, ["a","b","a"] leaves mFilter as [a, b].
						JSONArray jsArray = new JSONArray(filters);
						for (int i = 0; i < jsArray.length(); i++) {
							String filter = jsArray.getString(i);
							if (!mFilter.contains(filter)) {
								mFilter.add(filter);
							}
						}
					} catch (JSONException e) {
						WinLog.e(e);
					}
				}
			}
		}
	}

	@Override
	protected void refineTitle() {
		// The title bar shows the picked entry's name; without a valid selection, the title is
		// left unchanged.
		if (mMenuItems != null && mMenuItems.size() > mSelection) {
			String title = mMenuItems.get(mSelection).getResData().getName();
			mTitleBarView.setTitle(title);
		}
	}
}
