/*
 * Tab-based main screen: initContentView builds a TabManager over the layout's tab widget and
 * registers for local logout broadcasts, and onLoadJobComplete rebuilds every tab from
 * mTabBarResObjList, picks the starting page, then runs any page request that actionShowPage
 * queued before loading finished. The current tab is kept in mCurrentTabInfo through the
 * showCurrentPage listener callback, and the TabSpecInterface in mIfViewList whose tag id matches
 * that tab's tag receives the restart, resume, pause, result, key and state callbacks forwarded
 * here. Subclasses must supply setContentView with a layout holding R.id.tabwidget and
 * R.id.realtabcontent, because initContentView looks both up right after calling it.
 */
package net.zenvotro.component.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.List;

import net.zenvotro.component.Const;
import net.zenvotro.component.R;
import net.zenvotro.component.common.tabmanager.TabBarInfo;
import net.zenvotro.component.common.tabmanager.TabChangeListener;
import net.zenvotro.component.common.tabmanager.TabManager;
import net.zenvotro.component.common.tabmanager.TabWidget;
import net.zenvotro.component.common.tabspec.FCNormalViewController;
import net.zenvotro.component.common.tabspec.TabSpecInterface;
import net.zenvotro.component.pushmessagemanager.PushMsgClickTraceManager;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.libadapter.winconfig.WinLibInitHelper;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsInputMethod;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;

/**
 * 默认基于tab的activity
 * @see MainCoreBaseActivity
 */
public abstract class BaseTabActivity extends MainCoreBaseActivity implements TabChangeListener {

    public static final String TAG = BaseTabActivity.class.getSimpleName();
    private TabManager mTabManager;
    private TabBarInfo mCurrentTabInfo;
	private TabWidget mWinTabBarHost;

	/**
	 * Handles two local broadcasts. On MSG_LOGOUT it lets WinLibInitHelper handle the logout, and
	 * only when that returns false and the current tab's args carry dk "1" does it switch back to
	 * page 0. On MSG_LOGOUT_AND_FINISH_MAINTAB it closes this activity.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent 
					&& TextUtils.equals(intent.getAction(), "MSG_LOGOUT")) {
				WinLog.t();
				boolean result = WinLibInitHelper.handleLogout(mActivity);
				if (!result) {
					if (mCurrentTabInfo != null) {
						Bundle data = mCurrentTabInfo.getArgs();
						if (data != null) {
							if ("1".equals(data.getString("dk"))) {
								mTabManager.showCurrentPage(0);
							}
						}
					}
				}
				WinLog.t();
			}

			if (null != intent 
					&& TextUtils.equals(intent.getAction(), "MSG_LOGOUT_AND_FINISH_MAINTAB")) {
				finish();
			}
		}
	};
    
    /**
     * Delegates to the TabManager, so it only works once initContentView has created it.
     */
    @Override
    public int getCurrentPageIdx() {
        return mTabManager.getCurrentPageIdx();
    }
    
    /**
     * Must set the layout before initContentView looks up R.id.tabwidget; the layout also needs a
     * container with id R.id.realtabcontent for the tab pages.
     */
    protected abstract void setContentView();
    
    /**
     * 子类实现相应操作
     */
    @Override
    protected void initContentView() {
    	WinLog.t();
        setContentView();
        
        mWinTabBarHost = (TabWidget) findViewById(R.id.tabwidget);
        // TabManager receives the widget and the content container id, and the same instance is
        // then handed to the static TabManager.setTabManager.
        mTabManager = new TabManager(this, mWinTabBarHost, R.id.realtabcontent);
        TabManager.setTabManager(mTabManager);

		IntentFilter irf = new IntentFilter();
		irf.addAction("MSG_LOGOUT");
		irf.addAction("MSG_LOGOUT_AND_FINISH_MAINTAB");
		// Registered with the local broadcast manager, so only broadcasts sent inside this process
		// arrive; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, irf);
    	WinLog.t();
	}
    
    @Override
    protected void onRestart() {
    	WinLog.t();
    	WinLog.t("onRestart");
		super.onRestart();
		// Forwards onRestart only to the view whose tag id equals the current tab's tag, stopping
		// at the first match; the other tab views get nothing.
		if (mIfViewList != null) {
			for (TabSpecInterface ifview : mIfViewList) {
				String tagid = ifview.getTagId();
				if (tagid != null && mCurrentTabInfo.getTag() != null 
						&& tagid.equals(mCurrentTabInfo.getTag())) {
					ifview.onRestart();
					break;
				}
			}
		}
		WinLog.t();
	}
    
    @Override
	protected void onResume() {
    	WinLog.t();
		super.onResume();

		WinLog.t("onResume");
		
		// The same tag match as in onRestart picks the single view that is resumed.
		if (mIfViewList != null) {
		  	for(TabSpecInterface ifview:mIfViewList) {
		  		String tagid = ifview.getTagId();
	            if (tagid != null && mCurrentTabInfo.getTag() != null 
	            		&& tagid.equals(mCurrentTabInfo.getTag())) {
	            	ifview.onResume();
	                break;
	            }
		  	}
		}
		
		WinLog.t();
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
    	WinLog.t();
    	super.onNewIntent(intent);

    	WinLog.t("onResume");
    	
    	// Three separate requests may arrive in one intent and are applied in order: an fccode
    	// inside the bundledata bundle, an fccode passed with all extras when a chat key is
    	// present, and finally a page index. A later one can replace the page chosen by an earlier
    	// one.
    	if (intent != null) {
        	if (intent.getExtras() != null) {
        		if (intent.getExtras().containsKey("bundledata")) {
            		Bundle data = intent.getExtras().getBundle("bundledata");
            		if (data != null) {
            			String fccode = data.getString("fccode");
                		if (fccode != null && mTabManager != null) {
                			mTabManager.showPageByFC(fccode);
                		}
            		}
            	}
        	}

    		Bundle bundle = intent.getExtras();
    		if (bundle != null) {
    			if (bundle.containsKey("chat")) {
        			
    				final String fccode = bundle.getString("fccode");
        	    	if (fccode != null && mTabManager != null) {
        	    		mTabManager.showPageByFC(fccode,bundle);
        	    	}
        	    	
    			}
    		}
        	
            // pageIndex defaults to -1 and the show-page action extra to 0.
            final int index = intent.getIntExtra("pageIndex", -1);
            int actionshowpage = intent.getIntExtra("cyridex.net.zenvotro.action.ACTION_SHOW_PAGE", 0);
            
            int jumpindex = index;
            // A pageIndex of 0 or less falls back to mDefaultIndex, or, while that is still 0, to
            // the show-page action value, which also becomes the new default. Example: pageIndex
            // absent (-1), mDefaultIndex 0 and action 2 give jumpindex 2 and mDefaultIndex 2, so a
            // later intent without pageIndex jumps to page 2 again.
            if (index <= 0) {
	         	if (mDefaultIndex != 0) {
	         		jumpindex = mDefaultIndex;
	         	} else {
	         		mDefaultIndex = actionshowpage;
	         		jumpindex = actionshowpage; 
	         	}
            }
            
            // Indexes outside the current tab list are dropped instead of being passed to the
            // TabManager.
            if (jumpindex >= 0 && mTabManager != null && jumpindex < mTabManager.getTabs().size()) {
            	mTabManager.showCurrentPage(jumpindex);
            }

            WinLog.t();
    	}
    }
    
    @Override
    public void onPause() {
    	WinLog.t();
		super.onPause();

		WinLog.t("onPause");
		
		if (mIfViewList != null) {
			for (TabSpecInterface ifview:mIfViewList) {
				String tagid = ifview.getTagId();
				if (tagid != null && mCurrentTabInfo.getTag() != null 
						&& tagid.equals(mCurrentTabInfo.getTag())) {
					ifview.onPause();
					break;
				}
			}
		}
		WinLog.t();
	}
     
	@Override
	protected void onDestroy() {
		WinLog.t();
		super.onDestroy();
		
		// Every tab view is destroyed here, not only the current one.
		if (mIfViewList != null) {
			for (TabSpecInterface ifview:mIfViewList) {
				ifview.onDestroy();
			}
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        WinLog.t();
	}
	
	@Override
	public void notifyDataChange(List<TabSpecInterface> mIFviews) {
		//触发tabspec发生变化时的重新排版行为
		
		mIfViewList = mIFviews;
		
		// Re-ranking after the list is replaced keeps the tab bar layout in step with the new set
		// of tab views.
		mWinTabBarHost.rankTabs();
	}

	@Override
	public void showCurrentPage(TabBarInfo mTabInfo) {
		// Only records the tab; the lifecycle, key and result forwarding in this class find the
		// current view through this value.
		mCurrentTabInfo = mTabInfo;
	}

	@SuppressLint("NewApi")
	private int getDefaultPageIndex() {
		WinLog.t();
		
		int index = mDefaultIndex;
		if (index == 0) {
		    
		    int idx = 0;
		    if (mIfViewList != null) {
			    for (TabSpecInterface ifview : mIfViewList) {
			    	Bundle data = ifview.getBundleArgs();
			    	if (data == null)
			    		continue;
			    	
				    String sindex = data.getString("dk");
				    if ("1".equals(sindex)) {
				    	break;
				    }
				    idx += 1;
			    }
			    
				if (mIfViewList.size() == idx) {
					idx = 0;
				}
		    }
		    index = idx;
		}
		
		WinLog.t();
		return index;
	}
	
	@Override
	protected void checkIndicators() {
		WinLog.t();
		
		String codes = WinBaseShared.getShared(this.getApplicationContext(), "key_news_treecode");
		if (codes != null) {
			// The key_news_treecode preference holds tree codes separated by "|"; each non-empty
			// part gets a tab indicator, so "a||b" marks a and b.
			String[] codesString = codes.split("\\|");
			if (codesString.length > 0) {
				for (String code : codesString) {
					if (TextUtils.isEmpty(code)) {
						continue;
					}
					
					mTabManager.notifyTabIcon(code);
				}
			}
		}
		
		// The tab indicators are set before the parent's own check runs.
		super.checkIndicators();
		WinLog.t();
	}
    
    @Override
	protected void onLoadJobComplete(int resultcode) {
		WinLog.t();
    	
		// Tabs, views, the tag offset, the child tab bars and the selection are all cleared first,
		// so a repeated load rebuilds the bar instead of adding to it.
		mTabManager.getTabs().clear();
		mTabManager.getIfvViews().clear();
		mWinTabBarHost.setTabTagPix(0);
		mWinTabBarHost.getChildTabBar().clear();
		mWinTabBarHost.initSelectedTab(-1);
		
		for (int i = 0; i < mTabBarResObjList.size(); i++) {
			WinLog.t();
			
			try {
				WinLog.t();
				ResourceObject onResObj = ResourceObject.get(mTabBarResObjList.get(i));
				// The resource with FC code FC_0000 becomes the landing tab, built with its
				// resource-data name and no icons; its bundle carries no dk key, unlike the other
				// tabs.
				if (onResObj.getFCCode().equals("FC_0000")) {
					WinLog.t();
					Bundle bundleHome = new Bundle();
					bundleHome.putString("fccode", onResObj.getFCCode());
					bundleHome.putString("fvcode", onResObj .getFVCode());
					bundleHome.putString("treecode", onResObj.getTreeCode());
					bundleHome.putString("ignore", onResObj.getResData().getIgnore());
					// When the wincrm_debug_flag preference is "1", cache is forced to "1"
					// whatever the resource says.
					String cache = "1".equals(WinBaseShared.getShared(this,"wincrm_debug_flag")) ? "1" : onResObj.getCache();
					bundleHome.putString("cache", cache);
					bundleHome.putInt("action", onResObj.getAction().getType().ordinal());
					mTabManager.addLandingTab(mWinTabBarHost.newTabSpec
							(onResObj.getResData().getName(), null, null), 
								onResObj.getFCCode(), bundleHome);
					WinLog.t();
				} else {
					WinLog.t();
					// Downloaded icons get the screen density so BitmapDrawable draws them at
					// their pixel size for this screen; a missing normal or pressed icon is
					// replaced by the bundled more icon for that state.
					Bitmap normalBitmap = getLoadedBitmap(onResObj, ResourceImageHelper.ResourceImageType.action_normal);
					Bitmap pressedBitmap = getLoadedBitmap(onResObj, ResourceImageHelper.ResourceImageType.action_pressed);
					int mDensity = UtilsScreen.getScreenDpi(this);
					
					Drawable normalDrawable;
					if (normalBitmap != null) {
						normalBitmap.setDensity(mDensity);
						normalDrawable = new BitmapDrawable(getResources(), normalBitmap);
					} else {
						normalDrawable = getResources().getDrawable(R.drawable.component_ic_tab_more_nor);
					}
					
					Drawable pressDrawable;
					if (pressedBitmap != null) {
						pressedBitmap.setDensity(mDensity);
						pressDrawable = new BitmapDrawable(getResources(), pressedBitmap);
					} else {
						pressDrawable = getResources().getDrawable(R.drawable.component_ic_tab_mor_prs);
					}

					Bundle bundleMore = new Bundle();
					bundleMore.putString("fccode", onResObj.getFCCode());
					bundleMore.putString("fvcode", onResObj.getFVCode());
					bundleMore.putString("treecode", onResObj.getTreeCode());
					bundleMore.putString("ignore", onResObj.getResData().getIgnore());
					bundleMore.putString("dk", onResObj.getResData().getDefault());
					bundleMore.putString("cache", "1".equals(WinBaseShared.getShared(this,"wincrm_debug_flag")) ? "1" 
								: onResObj.getCache());
					bundleMore.putInt("action", onResObj.getAction().getType().ordinal());
					// Normal tabs take their label from the action name, while the landing tab
					// uses the resource-data name.
					String name = onResObj.getAction().getName();
					
					mTabManager.addTab(mWinTabBarHost.newTabSpec(name, normalDrawable, pressDrawable), 
										onResObj.getFCCode(), bundleMore);
					WinLog.t();
				}
			} catch (TreeCodeRecord.NotExistInDBException e) {
				WinLog.e(e);
			} catch (JSONException e) {
				WinLog.e(e);
			}
		}
		WinLog.t();

		mWinTabBarHost.rankTabs();
		
		mTabManager.setDataChangeListener(this);

		//判断是否存在Home导航页，若存在则默认为主页
		if (mTabManager.hasHomePage()) {
			mTabManager.showHomePage();
		} else {
			// Without a landing tab, the dk-marked index is used, and when that comes out as 0 the
			// saved page_index preference decides instead.
			int index = getDefaultPageIndex();
			if (index == 0) {
				index = UtilsSharedPreference.getIntValue(mActivity, "page_index");
			}
			mTabManager.showCurrentPage(index);
		}
		WinLog.t();
		
		// Hide TabBar if there is only one tab.
		boolean sigleTab = false;
		// The count includes the landing tab, so two tabs with one of them the home page still
		// leaves a single normal tab and the bar is hidden.
		switch (mTabManager.getTabs().size()) {
			case 1:
				sigleTab = true;
				break;
			case 2:
				if (mTabManager.hasHomePage()) {
					sigleTab = true;
				}
				break;
			default:
				break;
		}
		
		if (sigleTab) {
		    mTabManager.hideTabBar();
		}
		WinLog.t();
		// From here on actionShowPage switches pages directly; a request stored earlier runs now,
		// after the start page has been shown.
		mInitFinished = true;
		if (mRunnableWaitingInitFinished != null) {
		    mRunnableWaitingInitFinished.run();
		}
	}

	@Override
	public void updateCurrentView() {
		//不需要去做什么
	}
	
	public TabManager getTabManager() {
		return mTabManager;
	}

	@Override
	protected void onResourceDownloadSuccess() {
		//不做任何其它事情
	}
	
	@Override
	public void onBackPressed() {
		// The current tab's table may consume back first. Otherwise, when a landing tab exists,
		// any other tab returns to it, and only the landing tab itself or a bar without one lets
		// the activity handle back.
		if (mCurrentTabInfo != null && mCurrentTabInfo.getTable() != null) {
			boolean enable = mCurrentTabInfo.getTable().onBackPressed();
			if (enable)
				return;
		}
		
		if (mTabManager.hasHomePage()) {
			
			String fc = mCurrentTabInfo.getArgs().getString("fccode");
			if (!"FC_0000".equals(fc)) {
				mTabManager.showHomePage();
				return;
			}
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
        // After a successful login result the widget reopens the last clicked page, and the
        // current view still receives the result afterwards.
        if (resultCode == Activity.RESULT_OK && requestCode == Const.LOGIN_REQUEST_CODE) {
        	mWinTabBarHost.showLastClickedPage();
        }
		
		if (mIfViewList != null) {
			for (TabSpecInterface ifview:mIfViewList) {
				
			    String tagid = ifview.getTagId();
	            if (tagid != null && mCurrentTabInfo.getTag() != null 
	            		&& tagid.equals(mCurrentTabInfo.getTag())) {
	            	ifview.onActivityResult(requestCode, resultCode, data);
	                break;
	            }
			}
		}
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (null != mIfViewList) {
			for (TabSpecInterface ifview : mIfViewList) {
				// Only an FCNormalViewController keeps instance state, and only the one on the
				// current tab is restored.
				if (!(ifview instanceof FCNormalViewController))
					continue;
				
				String tagid = ifview.getTagId();
				if (tagid != null && mCurrentTabInfo.getTag() != null 
						&& tagid.equals(mCurrentTabInfo.getTag())) {
					FCNormalViewController fcView = (FCNormalViewController)ifview;
					fcView.onRestoreInstanceState(savedInstanceState);
					break;
				}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != mIfViewList) {
			for (TabSpecInterface ifview : mIfViewList) {
				// Saving mirrors the restore above, so the same single view writes into outState.
				if (!(ifview instanceof FCNormalViewController))
					continue;
				
				String tagid = ifview.getTagId();
				if (tagid != null && mCurrentTabInfo.getTag() != null 
						&& tagid.equals(mCurrentTabInfo.getTag())) {
					FCNormalViewController fcView = (FCNormalViewController)ifview;
					fcView.onSaveInstanceState(outState);
					break;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	WinLog.t();
		// An FCNormalViewController on the current tab handles every key itself and its return
		// value is used; any other view, or none, falls back to the activity's handling.
		TabSpecInterface mCurrentIfview = null;
		if (mIfViewList != null) {
			for (TabSpecInterface ifview : mIfViewList) {
				String tagid = ifview.getTagId();
				if (tagid != null && mCurrentTabInfo.getTag() != null 
						&& tagid.equals(mCurrentTabInfo.getTag())) {
					mCurrentIfview = ifview;
					break;
				}
			}
		}
		
		boolean result;
		if (mCurrentIfview != null && mCurrentIfview instanceof FCNormalViewController) {
			FCNormalViewController fcView = (FCNormalViewController)mCurrentIfview;
			result = fcView.onKeyDown(this, keyCode, event);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	@Override
	protected void notifyTabIcon(final String code) {
		mTabManager.notifyTabIcon(code);
	}
	
	@Override
	protected void notifyTabIcon4PushMsg(final String treecode, boolean checkIndex) {
		WinLog.t();
		
		// With checkIndex, a push for the tab already on screen is recorded as clicked instead of
		// marking the tab, and a push for any other tab marks it; nothing happens when mResObj is
		// null. Without checkIndex the tab is marked directly.
		if (checkIndex) {
			WinLog.t();
			
			if (mResObj != null) {
				if (mResObj.getChildIndex(treecode) == mTabManager.getCurrentPageIdx()) {
					WinLog.t();
					PushMsgClickTraceManager.treeCodeClicked(treecode);
				} else {
					WinLog.t();
					mTabManager.notifyTabIcon(treecode);
				}
			}
			
		} else {
			mTabManager.notifyTabIcon(treecode);
		}
	}
	
	@Override
	protected void clearTabIcon(final String code) {
		mTabManager.clearTabIcon(code);
	}

	@Override
	protected void actionShowHome() {
		// With no landing tab, going home means leaving this activity.
		if (mTabManager.hasHomePage()) {
			mTabManager.showHomePage();
		} else {
			finish();
		}
	}

	/**
	 * Set to true at the end of onLoadJobComplete; until then actionShowPage keeps only its latest
	 * request in mRunnableWaitingInitFinished and overwrites any earlier one.
	 */
	private boolean mInitFinished = false;
	private Runnable mRunnableWaitingInitFinished;

    @Override
    protected void actionShowPage(Intent intent) {
        // The index comes from the show-page action extra with default 0; whether run now or
        // deferred, nothing happens when that page is already current.
        final int index = intent.getIntExtra("cyridex.net.zenvotro.action.ACTION_SHOW_PAGE", 0);
       
        if (!this.mInitFinished) {
            this.mRunnableWaitingInitFinished = new Runnable() {
                @Override
                public void run() {
                    if (index != mTabManager.getCurrentPageIdx()) {
                        mTabManager.showCurrentPage(index);
                    }
                }
            };
        } else {
            if (index != mTabManager.getCurrentPageIdx()) {
                this.mTabManager.showCurrentPage(index);
            }
        }
    }
    
    /**
     * 隐藏输入法并切换左侧抽屉
     */
    @Override
    protected void actionShowLeftTab() {
    	UtilsInputMethod.hideInputMethod(this);
    	toggleLeftDrawer();
    }
    
    /**
     * Empty here; a subclass with a drawer overrides it to make actionShowLeftTab open or close
     * that drawer.
     */
    public void toggleLeftDrawer() {
    	
    }
}
