/*
 * Shows a resource object's children as a vertical list whose rows are built from the object's
 * parameter list: a "T" element adds a text view and an "I" element adds a resizable image view,
 * and both open the child through NaviEngine when clicked. When the base class reports a finished
 * download, onResourceDownloadSuccess creates or refreshes FV1000ListAdapter, collects the
 * children that lead to FC_1120 content with initFC1120, and picks the image load type. Loaded
 * images then come back through onLoadImageComplete into the adapter's per-position row cache. A
 * local broadcast receiver and onResume keep red-dot markers on those rows in step with
 * PushMsgClickTraceManager. Under one project check it also fills the main tab activity's left
 * drawer and slides the content panel along with it, and request/result codes tie row clicks to
 * onActivityResult.
 */
package net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.common.ResourceBaseAdapter;
import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.pushmessagemanager.PushMsgClickTraceManager;
import net.zenvotro.component.resmgr.db.TreeCodeFavoriteRecord;
import net.zenvotro.component.resmgr.db.TreeCodeRecord.NotExistInDBException;
import net.zenvotro.component.resmgr.image.ResourceImageHelper.ResourceImageType;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceObjAction;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.resmgr.object.ResourceObjData;
import net.zenvotro.component.resmgr.object.ResourceObjParameter;
import net.zenvotro.component.resmgr.object.ResourceObjParameter.ParaElement;
import net.zenvotro.component.resmgr.object.ResourceObjTitle;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.component.widget.ResizeableImageView.ResizeableImageViewTouched;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.utils.UtilsFile;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.downloadui.DownloadActivityV2;

import org.json.JSONException;

public class FV_1000_ListView extends ResourceDownloaderBaseFVViewv {
    public static final String TAG = FV_1000_ListView.class.getSimpleName();
    private static final int TXTPADDING = 20;
    private static final int TXT_SIZE = 20;
    private static final int SMALL_TOP_PADDING_VALUE = 30;
    private static final int BIG_TOP_PADDING_VALUE = 120;
    /**
     * Cart pair: a row click under the cart project checks starts the child with request code 5,
     * and a result of 6 coming back increments mCount. A click on an FC_3400 child sets result 6
     * on this activity before jumping back.
     */
    private static final int NOODLE_CART_REQUEST_CODE = 5;
    private static final int NOODLE_CART_RESULT_CODE = 6;
    /**
     * Article pair: request code 7 is used for FC_PROMOTION_ARTICLE children, and a result of 8
     * coming back finishes this activity.
     */
    private static final int PROMOTION_ARTICLE_REQUEST_CODE = 7;
    private static final int PROMOTION_ARTICLE_RESULT_CODE = 8;
    
    private ListView mListView;
    private ListView mMenuList;
    private Context mContext;
    private DrawerLayout mDrawerLayout;
    private Activity mMainTabActivity;
    /**
     * Static, so one value is shared by every instance. setDrawMenu stores the drawer header's
     * text view here, and handleLeftActions reads it back to set the header text.
     */
    private static View mHeaderView;
    private View mContentPanelView;
    /**
     * Last horizontal pixel offset that onDrawerSlide applied to the content panel, so each slide
     * event scrolls only by the difference from the previous one.
     */
    private int mContentScrollIndex = 0;
    /**
     * Static cart counter shared across instances and kept while the process lives.
     * onActivityResult increments it and resetCartTitleBar shows it on the right title button.
     */
    private static int mCount = 0;
    private boolean qusetion;
    private ResourceImageLoader mActionImageLoader;
    private TextView mMenuHeader;
    private MenuAdapter mMenuAdapter;
    private View totalView;
	private FV1000ListAdapter mListViewAdapter;
	private TextView mDesc;
	private Activity mParent;
	private String treeCode;
	private static final int ZERO_INDEX_VALUE = 0;
	private static final int OFFSET_INDEX_VALUE = 2;	

	private static final int ZERO_PADDING_VALUE = 0;

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		
		super.onCreate(activity, savedInstanceState);
		WinLog.t();
		mContext = activity.getApplicationContext();
		mParent = activity.getParent();
		mMainTabActivity= MainTabActivity.getMainTabActivity();
		
		// Passing a throwaway LinearLayout as parent with attach set to false resolves the root's
		// layout params without attaching it; getLayoutView hands this view to the host.
		totalView = mInflater.inflate(
				R.layout.component_acvt_cmmn_fv_1000_list_layout,
				new LinearLayout(mContext), false);
		mListView = (ListView) totalView.findViewById(R.id.list);
		// Starts with no divider; onResourceDownloadSuccess adds a 1px divider when the first
		// parameter element is of type "T".
		mListView.setDivider(null);
		mTitleBarView = (TitleBarView) totalView.findViewById(R.id.title_bar);
		mTitleBarView.setBackBtnVisiable(View.GONE);
        mDesc = (TextView) totalView.findViewById(R.id.desc);
        /**
         * support for scroll linkage
         */
        if (!TextUtils.isEmpty(mLinkageKey)) {
            ScrollLinkageHelper.getInstance().setListViewListener(mLinkageKey, mListView);
        }
        // initDrawMenuView must run before setDrawMenu, because setDrawMenu reads mMenuList and
        // mDrawerLayout, which initDrawMenuView looks up.
        if (Project.isStarbucksTour()) {
            initDrawMenuView();
            setDrawMenu();
        }

        WinLog.t();
        // Listens on the local broadcast manager for the two push-message actions; onDestroy
        // unregisters the same receiver from the same manager.
        IntentFilter ifr = new IntentFilter();
        ifr.addAction("NEW_MSG_COMMING");
        ifr.addAction("MSG_ACTIVITY_OPENED");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, ifr);
        
	}

    @Override
	public void onDestroy() {
    	// Drops the adapter's cached rows and touched-view reference before the base teardown,
    	// then releases the drawer image loader if one was created.
    	if(mListViewAdapter != null){
    		mListViewAdapter.clear();
    	}
        super.onDestroy();
        WinLog.t();
        if (mActionImageLoader != null) {
            mActionImageLoader.release();
        }
        WinLog.t();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
    }

    /**
     * Ignores every broadcast until a download has produced both mResObj and the adapter.
     * NEW_MSG_COMMING re-evaluates each red dot from the tracker, and MSG_ACTIVITY_OPENED hides
     * all of them.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(mResObj == null || mListViewAdapter == null){
				
				return;
			}
			
			if(null != intent && TextUtils.equals(intent.getAction(), "NEW_MSG_COMMING")){
				mListViewAdapter.onNewPushMsgIncome();
			} else if(null != intent && TextUtils.equals(intent.getAction(), "MSG_ACTIVITY_OPENED")){
				mListViewAdapter.onPushMsgListViewed();
			}
		}
	};

	@Override
	protected AdapterView<?> getLongPrsAdapterView() {
		return mListView;
	}

	@Override
	public void onHide() {
		
		super.onHide();
		
	}

	@Override
	public void onResume() {
	    super.onResume();
	    WinLog.t();
	    // On return to the screen the adapter re-reads red-dot state and refreshes the image views
	    // of the visible rows.
	    if(mListViewAdapter != null){
			mListViewAdapter.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View getLayoutView() {
		
		return totalView;
	}

	@Override
	protected void handleLeftActions(ResourceObjTitle title) {

	    WinLog.t();
		super.handleLeftActions(title);
		// Left action 5 under the project check turns the title back button into a drawer opener.
		// The loader is created once and reused; its callback refreshes the menu adapter on each
		// image so MenuAdapter.getView can pick up the bitmap from getLoadedImage.
		if (title.getLeftAction() == 5
		        && Project.isStarbucksTour()) {
		    if (mActionImageLoader == null) {
		        mActionImageLoader = new ResourceImageLoader(mActivity);
		        mActionImageLoader.setImageLoaderCallback(new ResourceImageLoader.ImageLoaderCallback() {

		            /*** {@inheritDoc} */
		            @Override
		            public void onLoadJobComplete(int resultcode) {
		                WinLog.t();
		            }

		            /*** {@inheritDoc} */
		            @Override
		            public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
		                WinLog.t();
		                if (mMenuAdapter != null) {
		                    mMenuAdapter.notifyDataSetChanged();
		                }
		                WinLog.t();
		            }
		        });
		    }
		    // Requests action images for every child of the first left object; getLeftObjs must
		    // hold at least one element, otherwise get(0) throws.
		    mActionImageLoader.loadAllChildsActionImage(title.getLeftObjs().get(0), null, null);

		    // Reads the header text view that setDrawMenu stored in the static field; it stays
		    // null if no header was stored, and then the name is not set.
		    mMenuHeader = (TextView)getHeaderView();
		    if (mMenuHeader != null) {
		        mMenuHeader.setText(title.getLeftObjs().get(0).getResData().getName());
	        }

		    // The listener records a click stat with the left title (an empty string when mResObj
		    // has no title) and opens the drawer from the start edge.
		    mTitleBarView.setBackListener(new OnClickListener() {

		        /*** {@inheritDoc} */
		        @Override
		        public void onClick(View v) {
		            WinLog.t();
		            String desp = "";
		            if (mResObj.getTitle() != null) {
		                desp = mResObj.getTitle().getLeftTitle();
		            }
		            WinStatUtils.AddClickEvent(mMainTabActivity, "FC_LEFT_DRAW", desp);
		            mDrawerLayout.openDrawer(Gravity.START);
		            WinLog.t();
		        }
		    });
		    // A fresh menu adapter replaces any previous one on each call; its items are the tree
		    // codes of the first left object's children.
		    mMenuAdapter = new MenuAdapter();
		    mMenuList.setAdapter(mMenuAdapter);
		    mMenuAdapter.setDatas(title.getLeftObjs().get(0).getAllChilds());
		}
		WinLog.t();
	}

	@Override
	public void updateCurrentView() {
	}

	@Override
	protected void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
		WinLog.t();
		super.onLoadImageComplete(resultcode, imageUri, loadedImage);

	    // The adapter matches the loaded image to cached rows by file name, on the main thread.
	    mListViewAdapter.loadImageComplete(resultcode, imageUri, loadedImage);
	    WinLog.t();
	}

	@Override
	protected void onResourceDownloadSuccess() {
		WinLog.t();
		if (mResObj == null) {
			return;
		}
		
		ResourceObjData res = mResObj.getResData();
		String serial = null;
		if(res != null){
			serial = res.getSerial();
		}
		// With no children and serial "def" or "filter", the description text replaces the list.
		// Example: serial "filter" and zero children shows mDesc and hides the list; serial null
		// with zero children shows the empty list, since TextUtils.equals treats null as unequal.
		if (mResObj.getChildCount() == ZERO_INDEX_VALUE
				&& (TextUtils.equals(serial, "def")
				|| TextUtils.equals(serial, "filter"))) {
			mDesc.setText(mResObj.getResData().getDesc());
			mDesc.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			
		} else {
			mDesc.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		
		// The adapter is built once; later successes reuse it and only swap the data source. The
		// scroll listener forwards state changes only, so that a drag can undo a touched image's
		// click effect.
		if (mListViewAdapter == null) {
			
			mListViewAdapter = new FV1000ListAdapter(mResObj,
					getResourceImageLoader(), mLoadImageType);
			mListView.setAdapter(mListViewAdapter);
            mListView.setOnScrollListener(new OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (mListViewAdapter != null) {
                        mListViewAdapter.onScrollStateChanged(view, scrollState);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {

                }
            });
		}

		mListViewAdapter.setDataSource(mResObj);
		// A divider appears only when the first parameter element is text; its colour depends on a
		// project check, and its height is always 1px.
		if (mResObj.getParam() != null) {
		    ArrayList<ParaElement> parameters = mResObj.getParam().mParameters;
                    if (parameters != null && parameters.size() > ZERO_INDEX_VALUE) {
			ParaElement firstElement = parameters.get(ZERO_INDEX_VALUE);
			if("T".equals(firstElement.getType())){
			    if (Project.isMaybellineba()) {
			        mListView.setDivider(mContext.getResources().getDrawable(R.color.white));
			        mListView.setDividerHeight(1);
			    } else {
			        mListView.setDivider(mContext.getResources().getDrawable(R.color.black));
			        mListView.setDividerHeight(1);
			    }
			}
                    }
            	}
		// Order matters: initFC1120 fills the red-dot list before rows are rebuilt, setImageType
		// sets type and width before images load, and clear() empties the row cache so that
		// notifyDataSetChanged makes getView rebuild each row from the new data.
		mListViewAdapter.initFC1120();
        setLoadImageType(mListViewAdapter.setImageType());
        super.hideProgressDialog();
        mListViewAdapter.clear();
		mListViewAdapter.notifyDataSetChanged();
	
	}

	@Override
	protected void initTitleBar(ResourceObjTitle title) {
	    WinLog.t();
		super.initTitleBar(title);
		WinLog.t();
		if(mTitleBarView != null){
		    // Only for FC_7000 does a long press on the title bar open the download activity.
		    if ("FC_7000".equals(mFcCode)) {
                mTitleBarView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent intent = new Intent(mActivity, DownloadActivityV2.class);
                        NaviEngine.doJumpForward(mActivity, intent);
                        return true;
                    }
                });
            }
		    // Runs on every title init so the cart button reflects the current static mCount.
		    resetCartTitleBar();
            if(Project.isCitroen() || Project.isBayerConsumer() || Project.isLurenjia()){
                mTitleBarView.setRightBackground(R.color.transparent);
            }
		}
		WinLog.t();

	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WinLog.t();
        if (Project.isNoodle() || Project.isOlayDemo() || Project.isHomeDemo()) {
            // The cart child answered with result 6 (see the FC_3400 branch in the row clicks), so
            // one more item is counted.
            if (requestCode == NOODLE_CART_REQUEST_CODE
                    && resultCode == NOODLE_CART_RESULT_CODE) {
                        mCount = mCount + 1;
            }
        } else if (Project.isLoreadBA()){
            if (requestCode == PROMOTION_ARTICLE_REQUEST_CODE
                    && resultCode == PROMOTION_ARTICLE_RESULT_CODE) {
                mActivity.finish();
            }
        }
        WinLog.t();
    }

	@Override
	protected void onExecuteAction(ResourceObject obj) {
	    WinLog.t();
		// A collect action under this project check stores this object's tree code in the
		// favorites table. An existing entry shows the repeat toast; otherwise the add result
		// picks the success toast (plus a stat with the centre title) or the failure toast. Every
		// other action goes to the base class when obj is non-null.
		if (Project.isCitroen() && obj != null && obj.getAction().getExecuteType() == ResourceObjAction.ActionExecuteType.collect) {
			if (mResObj != null) {
				
				String treeCode = mResObj.getTreeCode();
				TreeCodeFavoriteRecord tcfr = new TreeCodeFavoriteRecord();

				boolean collected = tcfr.isExist(treeCode);
				if (collected) {
					WinToast.show(mActivity.getApplicationContext(), R.string.mmbr_collect_repeat);
				} else {
					boolean result = tcfr.addToTable(treeCode);
					if (result) {
						WinToast.show(mActivity.getApplicationContext(), R.string.mmbr_collect_succ);
						WinStatUtils.AddClickEvent(mActivity.getApplicationContext(), TAG, mResObj.getTitle().getCenterTitle());
					} else {
						WinToast.show(mActivity.getApplicationContext(), R.string.mmbr_collect_fail);
					}
				}
			}
		} else {
		    if(obj != null) {
		        super.onExecuteAction(obj);
		    }
		}
	    WinLog.t();
	}

    private void initDrawMenuView() {
        WinLog.t();
        // The drawer and content panel belong to the main tab activity, not to this view's own
        // layout.
        mContentPanelView = mMainTabActivity.findViewById(R.id.content_frame);
        mDrawerLayout = (DrawerLayout) mMainTabActivity.findViewById(R.id.drawer_layout);
        mDrawerLayout.setBackgroundResource(R.drawable.component_bg_tab_drawer);
        mMenuList = (ListView) mDrawerLayout.findViewById(R.id.left_drawer);
        mMenuList.setOnItemClickListener(new OnItemClickListener() {

            /*** {@inheritDoc} */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WinLog.t();
                // Position 0 is the header view added by setDrawMenu and is skipped. Other
                // positions map through getItemAtPosition to a child tree code, and a failed
                // lookup ends the click without closing the drawer.
                if (position != 0) {
                    mMenuList.setItemChecked(position, true);
                    ResourceObject resourceObject;
                    try {
                        resourceObject = ResourceObject.get((String) parent.getItemAtPosition(position));
                    } catch (NotExistInDBException e) {
                        WinLog.e(e);
                        return;
                    } catch (JSONException e) {
                        WinLog.e(e);
                        return;
                    }
                    String fc = resourceObject.getFCCode();
                    // For FC_A300 the child's SAP code serves as the city code: only a non-null
                    // code that differs from the stored one is saved, then the main tab switches
                    // to tab 0 and reloads. The drawer closes either way.
                    if ("FC_A300".equals(fc)) {
                        String src_name = resourceObject.getResData().getSapCode();
                        if (src_name != null
                                && !src_name.equals(UtilsSharedPreference.getCityCode())) {
                            UtilsSharedPreference.setCityCode(src_name);
                            ((MainTabActivity) mMainTabActivity).getTabManager().showCurrentPage(ZERO_INDEX_VALUE);
                            ((MainTabActivity) mMainTabActivity).loadResourceObject();
                        }
                    } else {
                        NaviEngine engine = new NaviEngine(null, resourceObject, mMainTabActivity);
                        engine.doAction();
                    }
                    mDrawerLayout.closeDrawer(mMenuList);
                    WinStatUtils.AddClickEvent(mMainTabActivity, "FC_LEFT_DRAW_CHOICE", resourceObject.getResData().getName());
                    WinLog.t();
                }
            }

        });

        mDrawerLayout.setDrawerListener(new DrawerListener() {

            /*** {@inheritDoc} */
            @Override
            public void onDrawerStateChanged(int newState) {
                WinLog.t();
            }

            /*** {@inheritDoc} */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                WinLog.t();
                // Turns the 0..1 slide fraction into pixels of the menu width, truncated to whole
                // percent. Example: width 300 and offset 0.505 give (int)50.5=50, so index 150; if
                // the last index was 90, delta is 60 and scrollBy(-60, 0) moves the content 60px
                // further right, tracking the drawer.
                int x = mMenuList.getWidth();
                int index = ((int) (slideOffset * 100)) * x / 100;
                int delta = index - mContentScrollIndex;
                mContentPanelView.scrollBy(-delta, 0);
                mContentScrollIndex = index;
                WinLog.t();
            }

            /*** {@inheritDoc} */
            @Override
            public void onDrawerOpened(View drawerView) {
                WinLog.t();
            }

            /*** {@inheritDoc} */
            @Override
            public void onDrawerClosed(View drawerView) {

            }

        });
    }


    /**
     * Cached parts of one list row: its root view, the last text view and image view added, and
     * the rewritten image URI used to match finished loads.
     */
    private static final class VH {
	    View v;
	    TextView tv;
	    ResizeableImageView iv;
	    String uri;
	}

	/**
	 * Builds each position's row once, keeps it in mCachedListItemMap until clear(), and serves
	 * later getView calls from that cache. It also remembers the last touched image view through
	 * the ResizeableImageViewTouched callbacks.
	 */
	class FV1000ListAdapter extends ResourceBaseAdapter implements ResizeableImageViewTouched{
	    /**
	     * A weak reference, so a touched image view that has left the layout is not held alive by
	     * the adapter.
	     */
	    private WeakReference<ResizeableImageView> mTouchedView;
	    /**
	     * Tree codes of children that have an FC_1120 descendant; only these rows carry a red dot.
	     */
	    private ArrayList<String> mChildTreecodeList_ContainedFC1120 = new ArrayList<String>();
	    private SparseArray<VH> mCachedListItemMap = new SparseArray<VH>();

	    public FV1000ListAdapter(ResourceObject resobj,
	            ResourceImageLoader imageloader,
	            ResourceImageType loadtype) {
			super(resobj, imageloader, loadtype);
			WinLog.t();
			mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	    
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    WinLog.t(position+"");
            // convertView is not used. A cached row is returned after its image view toggles
            // visibility; otherwise createView builds it, and a null result becomes a bare
            // placeholder View.
            VH h = mCachedListItemMap.get(position);
            View v = null;
            if(h == null || h.v == null) {
                WinLog.t(position+"");
                v = createView(mInflater, position, FV_1000_ListView.this, parent);
                if (v == null) {
                    v = new View(mContext);
                }
            }else{
                if (h.iv != null) {
                    h.iv.changeVisibility();
                }
                v = h.v;
            }
            return v;
		}

        /**
         * Returns null when the resource has no parameter list, or as soon as an element lacks
         * type or data. Elements are laid out left to right in one container, so "T" then "I"
         * gives text followed by an image.
         */
        public View  createView(LayoutInflater inflater, int position, ResourceDownloaderBaseFVViewv view, ViewGroup parent) {
            WinLog.t();
            ArrayList<ResourceObjParameter.ParaElement> parameters = null;
            ResourceObjParameter resObjParam = null;
            if (mResObj != null) {
                resObjParam = mResObj.getParam();
            }
            if (resObjParam != null) {
                parameters = resObjParam.mParameters;
            }
            WinLog.t();
            if(parameters != null) {
                 WinLog.t();
                 VH h = new VH();
                 h.v = inflater.inflate(R.layout.component_item_cmmn_1000_layout, parent, false);
                 WinLog.t();
                 LinearLayout container = (LinearLayout) h.v.findViewById(R.id.container);
                 WinLog.t();
                 // The row is cached before its content is added, under its list position.
                 mCachedListItemMap.put(position, h);
                 boolean contentloaded = false;
                 ParaElement elem = null;
                 String type = null;
                 String data = null;
                 for (int i = 0; i < parameters.size(); i++) {
                    WinLog.t();
                    elem = parameters.get(i);
                    type = elem.getType();
                    data = elem.getData();
                    if (type == null || data == null) {
                        return null;
                    }
                    if(type.equals("T")){
                        WinLog.t();
                        container.setGravity(Gravity.START);
                        LinearLayout.LayoutParams LP_TXT = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                        TextView tv = new TextView(mContext);
                        // The "data" key chooses which child field is shown: resname, resdesc or
                        // guide (see getDataValue).
                        tv.setText(getDataValue(data, position));
                        String color = elem.getColor();
                        if (color != null) {
                            // The colour string goes to Color.parseColor, which throws
                            // IllegalArgumentException for text it cannot parse; with no colour
                            // the text is black.
                            tv.setTextColor(Color.parseColor(color));
                        } else {
                            tv.setTextColor(mContext.getResources().getColor(R.color.black));
                        }
                        tv.setTextSize(TXT_SIZE);
                        tv.setPadding(TXTPADDING, TXTPADDING, TXTPADDING, TXTPADDING);
                        tv.setGravity(Gravity.CENTER_VERTICAL);
                        container.addView(tv, LP_TXT);
                        contentloaded = true;
                        
                        h.tv = tv;
                        WinLog.t();
                        tv.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                WinLog.t();
                                // The child tree code is read from mResObj when the click happens,
                                // not when the row was built.
                                final String tc = mResObj.getChild(position); 
                                try {
                                    ResourceObject ro = ResourceObject.get(tc);
                                    final NaviEngine navieng = new NaviEngine(mResObj, ro, mActivity);
                                    // The click is recorded and the row's red dot hidden before
                                    // any navigation happens.
                                    mListViewAdapter.onItemClick4PushMsg(position);
                                    // Logic for module NoodleShopingCart
                                    if (Project.isNoodle() || Project.isOlayDemo() || Project.isHomeDemo()) {
                                        if ("FC_3400".equals(ro.getFCCode())) {
                                            mActivity.setResult(NOODLE_CART_RESULT_CODE);
                                            NaviEngine.doJumpBack(mActivity);
                                            if (Project.isHomeDemo()) {
                                                WinStatUtils.AddClickEvent(mActivity, mResObj.getFCCode());
                                                navieng.doAction();
                                            }
                                        } else {
                                            navieng.doActionForResult(NOODLE_CART_REQUEST_CODE);
                                        }
                                    } else if (Project.isEjoy365s()
                                            && "FC_X009"
                                                    .equals(ro.getFCCode())) {
                                        NaviEngine.doJumpBack(mActivity);
                                        navieng.doAction();
                                    } else if (Project.isLoreadBA() && "FC_PROMOTION_ARTICLE".equals(ro.getFCCode())) {
                                        navieng.doActionForResult(PROMOTION_ARTICLE_REQUEST_CODE);
                                    } else {
                                        navieng.doAction();
                                    }
                                } catch (NotExistInDBException e) {
                                    WinLog.e(e);
                                } catch (JSONException e) {
                                    WinLog.e(e);
                                }
                                WinLog.t();
                            }
                        });
                    }
                    if(type.equals("I")){
                        WinLog.t();
                        LinearLayout.LayoutParams LP_IMG = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        ResizeableImageView iv = new ResizeableImageView(mContext);
        				// Touched and loading effects are enabled only in debug builds, and the
        				// touched callback only when the child has an FC code.
        				if(UtilsConfigProperties.isDebug()){
        					iv.enableViewTouchedEffect(hasFC(position)? this: null);
        					iv.enableLoadingEffect();
        					
        				}
        				
        				iv.enableCheckClickValid();
        				WinLog.t();
                        // The image view is tagged with the child's tree code.
                        iv.setTag(mResObj.getChild(position));
                        WinLog.t();
                        // The base view supplies the child image URI, DealUrlForAbout may rewrite
                        // it, and the result is kept in h.uri for loadImageComplete to match. The
                        // drawable stays empty until the bitmap arrives.
                        h.uri = FV_1000_ListView.this.DealUrlForAbout(view.loadChildImage(position));
                        h.iv = iv;
                        h.iv.setImageDrawable(null);
                        
                        container.addView(iv, LP_IMG);
                        WinLog.t();
                        WinLog.t("" + position);
                        iv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
        						// Clicks the image view does not report as valid are ignored
        						// entirely.
        						if(((ResizeableImageView) v).isClickValid()){
                                    ((ResizeableImageView)v).resumeFromClickEffect();
                                    WinLog.t();
                                    final String tc = mResObj.getChild(position);
                                    try {
                                        ResourceObject ro = ResourceObject.get(tc);
                                        final NaviEngine navieng = new NaviEngine(mResObj, ro, mActivity);
                                        mListViewAdapter.onItemClick4PushMsg(position);
                                        // Logic for module NoodleShopingCart
                                        if (Project.isNoodle() || Project.isOlayDemo() || Project.isHomeDemo()) {
                                            if ("FC_3400".equals(ro.getFCCode())) {
                                                mActivity.setResult(NOODLE_CART_RESULT_CODE);
                                                NaviEngine.doJumpBack(mActivity);
                                                if (Project.isHomeDemo()) {
                                                    WinStatUtils.AddClickEvent(mActivity, mResObj.getFCCode());
                                                    navieng.doAction();
                                                }
                                            } else {
                                                navieng.doActionForResult(NOODLE_CART_REQUEST_CODE);
                                            }
                                        } else if (Project.isEjoy365s()
                                                && "FC_X009"
                                                        .equals(ro.getFCCode())) {
                                            NaviEngine.doJumpBack(mActivity);
                                            navieng.doAction();
                                        } else if (Project.isLoreadBA() && "FC_PROMOTION_ARTICLE".equals(ro.getFCCode())) {
                                            navieng.doActionForResult(PROMOTION_ARTICLE_REQUEST_CODE);
                                        } else if ((Project.isRfdszytiga() && position <=5 && mContext.getString(R.string.more_title).equals(mResObj.getResData().getName()))
                                                || (position ==0 && mContext.getString(R.string.forth_title).equals(mResObj.getResData().getName()))
                                                || (position==6) && mContext.getString(R.string.second_title).equals(mResObj.getResData().getName())) {
                                            String name = ResourceObject.get(mResObj.getChild(position)).getResData().getName();
                                            // Under a parent named forth_title the dialog uses the
                                            // qianliexian string instead of the child's name.
                                            if (mContext.getString(R.string.forth_title).equals(mResObj.getResData().getName())){
                                                name = mContext.getString(R.string.qianliexian);
                                            }
                                            showDialog(navieng,name);
                                        } else {
                                            navieng.doAction();
                                        }
                                    } catch (NotExistInDBException e) {
                                        WinLog.e(e);
                                    } catch (JSONException e) {
                                        WinLog.e(e);
                                    }
                                    WinLog.t();
                                }
                            }
                        });
                    }
                 }
                 // A row with content whose child is in the FC_1120 list gets its red dot set from
                 // the tracker when it is built; other rows keep the layout's default.
                 if(contentloaded && mResObj != null && mResObj.getChild(position) != null){
    					WinLog.t();
    					String treecode = mResObj.getChild(position);
    					if (mChildTreecodeList_ContainedFC1120.contains(treecode)) {
    						boolean b = PushMsgClickTraceManager.isShowRedDot(treecode);//is red dot should be shown?
    						WinLog.t(treecode, position + "", b == true ? "show" : "hide");
    						View dot = h.v.findViewById(R.id.news_icon);
    						if(dot != null){
	    						dot.setVisibility(b == true ? View.VISIBLE : View.GONE);
	    						
    						}
    					}
                        WinLog.t();
                 }
                 return h.v;
            }
            return null;
        }
        
        /**
         * The message interleaves the name three times among the four notice strings. Navigation
         * runs only from the OK callback, so dismissing the dialog does nothing.
         */
        private void showDialog(final NaviEngine naviEngine,String name) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mParent);
            dialog.setTitle(mContext.getString(R.string.alert_title));
            String first = mContext.getString(R.string.notice_first);
            String second = mContext.getString(R.string.notice_second);
            String third  = mContext.getString(R.string.notice_third);
            String fourth = mContext.getString(R.string.notice_fourth);
            WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
            wdp.titleTxt = mContext.getString(R.string.alert_title);
            wdp.msgTxt = first + name + second + name + third + name + fourth;
            wdp.okBtnTxt = mContext.getString(R.string.confirm);
            wdp.onOK = new Runnable() {
                @Override
                public void run() {
                    naviEngine.doAction();
                }
            };
            WinDialogHelper.showConfirmDialog(mParent, wdp);
        }

        /**
         * True only when the child loads and has a non-empty FC code; lookup failures are logged
         * and give false.
         */
        private boolean hasFC(int position){
        	WinLog.t();
        	final String tc = mResObj.getChild(position);
        	ResourceObject child;
			try {
				child = ResourceObject.get(tc);
				String fc = child.getFCCode();
	        	if(!TextUtils.isEmpty(fc)){
	        		return true;
	        	}
			} catch (NotExistInDBException e) {
				WinLog.e(e);
			} catch (JSONException e) {
				WinLog.e(e);
			}
        	WinLog.t();
        	return false;
        }

        /**
         * Maps the data key to a child field: "resname" gives the name, "resdesc" the description,
         * "guide" the guide. Any other key, or a failed lookup, returns null.
         */
        private String getDataValue(String data, int position) {
                WinLog.t();
                ResourceObject child = null;
                String value = null;
                final String tc = mResObj.getChild(position);
                try {
                    child = ResourceObject.get(tc);
                    if (data.equals("resname")) {
                        value = child.getResData().getName();

                    } else if (data.equals("resdesc")) {
                        value = child.getResData().getDesc();

                    } else if (data.equals("guide")) {
	                    value = child.getResData().getGuide();
	
	                }
	            } catch (NotExistInDBException e) {
	                WinLog.e(e);
	            } catch (JSONException e) {
	                WinLog.e(e);
	            }
                WinLog.t();
                return value;
        }

		/**
		 * Empties the row cache so the next getView rebuilds rows, and drops the touched-view
		 * reference.
		 */
		public void clear() {
			mCachedListItemMap.clear();
			if(mTouchedView != null){
				mTouchedView.clear();
			}
		}

        /**
         * Red dots are refreshed for every cached row; images are refreshed only for rows between
         * the first and last visible positions inclusive.
         */
        public void onResume() {
            for(String treecode : mChildTreecodeList_ContainedFC1120){
                setPushMsgRedDot(treecode, PushMsgClickTraceManager.isShowRedDot(treecode));
            }
            final int b = mListView.getFirstVisiblePosition();
            final int e = mListView.getLastVisiblePosition();
            VH h = null;
            for (int i = b; i <= e; i++) {
            	h = mCachedListItemMap.get(i);
            	if(h != null && h.iv != null){
            		h.iv.changeVisibility();
            	}
            }
        }

        /**
         * Runs on the main thread. Rows are matched on file name alone, so two URIs in different
         * folders with the same file name count as the same image. The first match with a
         * non-empty name and a bitmap takes the image and ends the scan; a match without a bitmap
         * has its drawable cleared, and the scan goes on.
         */
        public void loadImageComplete(int resultcode, final String imageUri, final Bitmap loadedImage) {
        	UtilsThread.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					int position;
					VH h = null;
					for(int i = 0; i < mCachedListItemMap.size(); i++){
					    position = mCachedListItemMap.keyAt(i);
					    WinLog.t(""+position);
						h = mCachedListItemMap.valueAt(i);
						String suri = UtilsFile.getFileName(h.uri);
						WinLog.t(suri);
	                    String duri = UtilsFile.getFileName(imageUri);
	                    WinLog.t(duri);
	                    
						if(TextUtils.equals(suri, duri)){
						    WinLog.t(""+position);
							if(!(TextUtils.isEmpty(suri) || loadedImage == null)){
						        WinLog.t(""+position);
								// Debug builds set the bitmap only on even positions, yet the scan
								// still stops. Example: position 3 matches, no image is set, and
								// the method returns.
								if (UtilsConfigProperties.isDebug()) {
									if(position % 2 == 0){
										h.iv.setImageBitmap(loadedImage);
									}
								} else {
									h.iv.setImageBitmap(loadedImage);
								}
							    WinLog.t(""+position);
								if(mResObj != null && mResObj.getChild(position) != null){
		                            WinLog.t();
									String treecode = mResObj.getChild(position);
									if (mChildTreecodeList_ContainedFC1120.contains(treecode)) {
										boolean b = PushMsgClickTraceManager.isShowRedDot(treecode);//is red dot should be shown?
										WinLog.t(treecode, position + "", b == true ? "show" : "hide");
										View dot = h.v.findViewById(R.id.news_icon);
										if(dot != null){ 
											dot.setVisibility(b == true ? View.VISIBLE : View.GONE);
				    					}
									}
								    WinLog.t();
								}
								return;
							}
						    h.iv.setImageDrawable(null);
						}
					}
				}
			});
        }

        /**
         * Rebuilds the list from scratch on each download success and registers each matching
         * child with the tracker. Children whose lookup fails are skipped.
         */
        public void initFC1120() {
            mChildTreecodeList_ContainedFC1120.clear();
            ResourceObject ro = null;
            for(int i = 0, size = mResObj.getChildCount(); i < size; i++){
                final String tc = mResObj.getChild(i);
                try {
                    ro = ResourceObject.get(tc);
                    if (ro != null)
                        if(ro.isOffspringContains_FC_1120()){
                            PushMsgClickTraceManager.addtreeCode(ro.getTreeCode());
                            mChildTreecodeList_ContainedFC1120.add(ro.getTreeCode());
                    }
                } catch (NotExistInDBException e) {
                    WinLog.e(e);
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }

        /**
         * Hides the red dot of every FC_1120 child without changing the tracker.
         */
        private void onPushMsgListViewed() {
            WinLog.t();
            for(String treecode : mChildTreecodeList_ContainedFC1120){
                setPushMsgRedDot(treecode, false);
            }
            WinLog.t();

        }

        /**
         * The loop variable is an index into the sparse array, so keyAt turns it into the list
         * position before the tree code comparison. Only the first matching row changes, and the
         * log prints the index, not the position.
         */
        private void setPushMsgRedDot(String treecode, boolean b) {
            WinLog.t();
            for(int position = 0, size = mCachedListItemMap.size(); position < size; position++ ){
                VH h = mCachedListItemMap.valueAt(position);
                final View v = h.v;
                if(v == null || mResObj == null){
                    continue;
                }
                if(TextUtils.equals(mResObj.getChild(mCachedListItemMap.keyAt(position)), treecode)){
                    View dot = v.findViewById(R.id.news_icon);
                    WinLog.t(treecode, position + "", b == true ? "show" : "hide");
                    if(dot != null){
                        dot.setVisibility(b == true ? View.VISIBLE : View.GONE);
                    }
                    break;
                }
            }
            WinLog.t();

        }

        /**
         * Only the ancestors of the first tree code in the list are registered with the tracker;
         * every listed row's dot is then recomputed.
         */
        private void onNewPushMsgIncome(){
            WinLog.t();
            // get ancestor tree code of the first tree code in the list (mChildTreecodeList_ContainedFC1120)
            if(mChildTreecodeList_ContainedFC1120.size() > 0){
                String tr = mChildTreecodeList_ContainedFC1120.get(0);
                ArrayList<String> ancentors = getAncestors(tr);
                for(String tc : ancentors){
                    PushMsgClickTraceManager.addtreeCode(tc);
                }
            }
            
            // if new push msg come ,reset all red dot shown or not, such that user really realize new msg come,.
            for(String treecode : mChildTreecodeList_ContainedFC1120){
                setPushMsgRedDot(treecode, PushMsgClickTraceManager.isShowRedDot(treecode));
            }
            WinLog.t();
        }

        /**
         * Walks parent links up to the root, which is excluded. Example: A's parent B, whose
         * parent is the root, gives [B]. A failed lookup stops the walk, keeping the codes
         * gathered up to that point.
         */
        private ArrayList<String> getAncestors(String treecode){
            WinLog.t(treecode);
            ArrayList<String> ret = new ArrayList<String>();
            try {
                ResourceObject ro = ResourceObject.get(treecode);
                if(!TextUtils.equals(ro.getParentTreeCode(), ResourceObjBase.getRootTreeCode())){
                    ret.add(ro.getParentTreeCode());
                    ret.addAll(getAncestors(ro.getParentTreeCode()));
                }
            } catch (JSONException e) {
                WinLog.e(e);
            } catch (NotExistInDBException e) {
                WinLog.e(e);
            }
            WinLog.t(treecode);
            return ret;
        }

        /**
         * Records the click with the tracker and hides that row's dot; a null child code leaves
         * both untouched.
         */
        public void onItemClick4PushMsg(final int position) {
            WinLog.t();
            if(mResObj != null && mResObj.getChild(position) != null){
                PushMsgClickTraceManager.treeCodeClicked(mResObj.getChild(position));
                setPushMsgRedDot(mResObj.getChild(position), false);
            }
            WinLog.t();
        }

        /**
         * For notype the current load type and image width stay as they are; any other type is
         * stored and the outer view's image width is recalculated.
         */
        public ResourceImageType setImageType() {
            ResourceImageType type = parseLoadImageType();
            if (type != ResourceImageType.notype) {
                setLoadImageType(type);
                FV_1000_ListView.this.setImageWidth(getLoadImageWidth());
            }
            return type;
        }

        /**
         * Splits the screen width evenly over the parameter elements by integer division. Example:
         * 1080px and 3 elements give 360; no elements give the full width.
         */
        private int getLoadImageWidth() {
            WinLog.t();
            ArrayList<ResourceObjParameter.ParaElement> parameters = null;
            ResourceObjParameter resObjParam = mResObj.getParam();
            if (resObjParam != null) {
                parameters = resObjParam.mParameters;
            }
            int width = 0;
            WinLog.t();
            if(parameters != null && parameters.size() != 0){
                WinLog.t();
                width = mScreenWidth / parameters.size(); 
            }else{
                width = mScreenWidth;
            }
            return width;
        }

        /**
         * A missing or empty list gives res. Otherwise the first "I" element with data resurl or
         * ressuburl decides; if none matches, the result is notype.
         */
        public ResourceImageType parseLoadImageType() {
        	WinLog.t();
            ArrayList<ResourceObjParameter.ParaElement> parameters = null;
	            	ResourceObjParameter resObjParam = mResObj.getParam();
	            	if (resObjParam != null) {
	            	    parameters = resObjParam.mParameters;
	            	}
	                WinLog.t();
	                if(parameters == null || parameters.size() == 0){
	                    WinLog.t();
	                    return ResourceImageType.res;
	                }
	                ParaElement elem = null;
	                String type = null;
	                String data = null;
	                for (int i = 0; i < parameters.size(); i++) {
	                    elem = parameters.get(i);
	                    type = elem.getType();
	                    data = elem.getData();
	                    if(type.equals("I")){
	                        if (data.equals("resurl")) {
	                            return ResourceImageType.res;
	                        } else if (data.equals("ressuburl")) {
	                            return ResourceImageType.ressub;
	                        }
	                    }
	                }
	                WinLog.t();
	                return ResourceImageType.notype;
        }

    	/**
    	 * Only a touch-driven scroll undoes the click effect on the saved image view; fling and
    	 * idle states do nothing.
    	 */
    	public void onScrollStateChanged(AbsListView view, int scrollState){
    		switch (scrollState) {
    		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    			
    			if(mTouchedView != null){
					ResizeableImageView v = mTouchedView.get();
					if(v != null){
						
						v.resumeFromClickEffect();
					}
    			} 
				break;
    		}
    	}

    	/**
    	 * Replaces the previous weak reference; synchronized along with getSavedTouchedView so
    	 * reads and writes of mTouchedView do not interleave.
    	 */
    	@Override
    	public synchronized void saveTouchedView(ResizeableImageView v) {
    		
    		if(mTouchedView != null){
    			mTouchedView.clear();
    		}
    			
    		mTouchedView = new WeakReference<ResizeableImageView>(v);
    	}

    	@Override
    	public synchronized ResizeableImageView getSavedTouchedView() {
    		
    		return mTouchedView == null? null: mTouchedView.get();
    	}
    	
		/**
		 * Only swaps the object reference; cached rows stay until clear() is called, as
		 * onResourceDownloadSuccess does.
		 */
		@Override
	    public void setDataSource(ResourceObject resobj) { 
			mResObj = resobj;
	    } 
	}

	public static void setHeaderView(final View view) {
	    mHeaderView = view;
	}

	public static View getHeaderView() {
	     return mHeaderView;
	}

    /**
     * Runs only while no header text view is known. The header row is inflated and added just
     * once, checked by header count, and under two project checks the drawer opens right away.
     */
    private void setDrawMenu() {
        WinLog.t();
        if (mMenuHeader == null) {
            if (mMenuList.getHeaderViewsCount() == ZERO_INDEX_VALUE) {
                View v = mInflater.inflate(
                                R.layout.wincrm_item_tab_draw_layout,
                                new LinearLayout(mContext), false);
                v.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                mMenuHeader = (TextView) v.findViewById(R.id.draw_menu_txt);
                setHeaderView(mMenuHeader);
                mMenuList.addHeaderView(v);
            }

            if(Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        }
        WinLog.t();
    }

    /**
     * Applies only to FC_3410. The cart icon is set for the home demo or while the count is 0, the
     * count text is always shown, and the button is enabled only when the count is above 0.
     */
    private void resetCartTitleBar () {
        WinLog.t();
        if (mResObj != null) {
            ResourceObjTitle title = mResObj.getTitle();
            if (mTitleBarView != null && title != null && "FC_3410".equals(mFcCode)) {
                if (Project.isHomeDemo()) {
                    rigthTitleView(title);
                } else if (mCount == 0 ) {
                    rigthTitleView(title);
                }
                mTitleBarView.setRightBtnTitle(String.valueOf(mCount));
                if (mCount > 0) {
                    mTitleBarView.setRightBtnEnabled(true);
                } else {
                    mTitleBarView.setRightBtnEnabled(false);
                }
            }
        }
        WinLog.t();
    }

    private void rigthTitleView(ResourceObjTitle title) {
        WinLog.t();
        Drawable disable = mActivity.getResources().getDrawable(R.drawable.component_btn_shoppingart_nor);
        Drawable pressed = mActivity.getResources().getDrawable(R.drawable.component_btn_shoppingart_prs);
        mTitleBarView.setRightBtnResource(title.getRightTitle(), disable, pressed);
        mTitleBarView.setRightBtntGravity(Gravity.TOP | Gravity.END);
        WinLog.t();
    }

    /**
     * Lists drawer entries by child tree code, showing each one's name and its action image from
     * mActionImageLoader.
     */
    class MenuAdapter extends BaseAdapter{
        private List<String> mItems;
        public MenuAdapter(){
            WinLog.t();
            mItems = new ArrayList<String>();
        }

        public void setDatas(List<String> items){
            WinLog.t();
            mItems.clear();
            if(items != null){
                mItems.addAll(items);
            }
            notifyDataSetChanged();
            WinLog.t();
        }

        /*** {@inheritDoc} */
        @Override
        public int getCount() {
            return mItems.size();
        }

        /*** {@inheritDoc} */
        @Override
        public String getItem(int position) {
            return mItems.get(position);
        }

        /*** {@inheritDoc} */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /*** {@inheritDoc} */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WinLog.t();
            View view;
            if (convertView == null) {
                view = mInflater
                        .inflate(R.layout.wincrm_item_tab_draw_layout, parent, false);
            } else {
                view = convertView;
            }
            
            TextView txt = (TextView) view.findViewById(R.id.draw_menu_txt);
            ImageView imgview = (ImageView) view.findViewById(R.id.draw_menu_icon);
            imgview.setVisibility(View.VISIBLE);
    		try {
    			final ResourceObject ro =  ResourceObject.get(getItem(position));
    			mTitle = ro.getResData().getName();
    			txt.setText(mTitle);
    			// A backslash in the name starts a line break and the character after it is
    			// dropped too. Example: the text Ab\nCd (a literal backslash then n) is shown as
    			// "Ab" and "Cd" on two lines.
    			int index = mTitle.indexOf('\\');
    			if (index >= 0) {
    				StringBuilder sb = new StringBuilder();
    				sb.append(mTitle.substring(0,index)).append("\n").append(mTitle.substring(index + 2, mTitle.length()));
    				txt.setText(sb.toString());
    			}
    			View item = view.findViewById(R.id.item);
    			// The last entry gets 120px of top padding and every other entry gets 30px.
    			if (position == getCount() - 1) {
    				item.setPadding(ZERO_PADDING_VALUE, BIG_TOP_PADDING_VALUE, ZERO_PADDING_VALUE, ZERO_PADDING_VALUE);
				} else {
					item.setPadding(ZERO_PADDING_VALUE, SMALL_TOP_PADDING_VALUE, ZERO_PADDING_VALUE, ZERO_PADDING_VALUE);
				}
    			Bitmap bm = null;
    			// Takes the bitmap from the loader's cache; with no loader or no cached image it
    			// is null, and the icon is cleared.
    			if (mActionImageLoader != null) {
    			    bm = mActionImageLoader.getLoadedImage(ro.getAction().getNormalUrl());
    			}
    			imgview.setImageBitmap(bm);
    		} catch (NotExistInDBException e) {
    		    WinLog.e(e);
    		} catch (JSONException e) {
    		    WinLog.e(e);
    		}
            return view;
        }
    }
    
    /**
     * Rewrites the URL only when this object's tree code is the group string plus "_guanyuwomen"
     * and both the stored org code and the URL are non-empty. An org code of 9 or more characters
     * is cut to its first 6; a shorter one loses any '$'.
     */
    private String DealUrlForAbout(String url) {
    	try {
    		String filter_org;
	    	if ((WinBase.getGroupString()+"_guanyuwomen").equals(mResObj.getTreeCode())) {
	    		filter_org = WinBaseShared.getShared(WinBase.getApplication(), "key_org_code");
	    		if (!TextUtils.isEmpty(filter_org) && !TextUtils.isEmpty(url)) {
	    			if (filter_org.length() >= 9) {
	    				filter_org = filter_org.substring(0, 6);
					} else {
						if (filter_org.contains("$")) {
							filter_org = filter_org.replace("$", "");
						}
					}
	    			// Keeps the URL's folder and replaces the file name. Example: ".../img/x.png",
	    			// org "AB$12", group G and first-child description D give
	    			// ".../img/AB12_G_D.png". Any exception leaves the URL as it was passed in.
	    			url= url.substring(0, url.lastIndexOf("/")+1) + filter_org + "_" + WinBase.getGroupString()
	    					+ "_" + ResourceObject.get(mResObj.getChild(0)).getResData().getDesc() + ".png";
				}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return url;
	}
}
