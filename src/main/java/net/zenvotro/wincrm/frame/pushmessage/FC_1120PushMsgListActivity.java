/*
 * Shows the user's push messages as a paged, pull-to-refresh list and opens a target screen when a
 * message is tapped. Once resources are downloaded, page 1 is requested. queryDatas then takes one
 * of three paths: the local message database when offline with nothing shown, a request through
 * the user box manager when the box proxy is configured, or a WinProtocol370 request. Successful
 * replies go through receiveMsgFromSer, which saves the items, swaps the adapter's list and turns
 * load-more on or off from the page totals. The isResponse flag is shared by all paths, and each
 * path sets it back once its request has ended.
 */
package net.zenvotro.wincrm.frame.pushmessage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.wincordova.WinCordovaHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.protocol.datamodle.BainfoModel;
import net.zenvotro.component.protocol.datamodle.DataCache;
import net.zenvotro.component.protocol.datamodle.Item370PushMsg;
import net.zenvotro.component.protocol.datamodle.Result370PushMsg;
import net.zenvotro.component.protocol.p3xx.WinProtocol370;
import net.zenvotro.component.pushmessagemanager.PushMsgClickTraceManager;
import net.zenvotro.component.pushmessagemanager.db.PushMsgDBOperation;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.usermgr.UserBoxManager;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.widget.xlistview.XListView4Chat;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.box.protocol.BoxProtocolBase;
import net.zenvotro.winbase.config.WinBaseAppConfig;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONObject;

/**
 * @Description:推送消息（请求报文370）
 */
public class FC_1120PushMsgListActivity extends ResourceDownloaderBaseActivity implements
        AdapterView.OnItemClickListener, XListView4Chat.IXListViewListener
{
    /**
     * SharedPreference相关
     */
    private final static String KEY_TOTAL_COUNT = "pushmsg_371_total_count";
    /**
     * Both keys hold the totals taken from the last page-1 reply, which are read back in
     * onResourceDownloadSuccess. This means the page limit and the count sent with the request are
     * known before the first new reply arrives.
     */
    private final static String KEY_TOTAL_PAGE = "pushmsg_371_total_page";

    /**
     * 显示消息的listview，继承自自定义的可上下拉的listview
     */
    private XListView4Chat mListView;

    /**
     * 显示view
     */
    private LinearLayout mNoMsg;
    private TextView mNoMessage;
    
    /**
     * Starts false, so a pull-to-refresh made before the first reply, local load or error is
     * ignored.
     */
    private boolean isResponse;

    /**
     * 显示消息的适配器
     */
    private MessageAdapter mAdapter;

    /**
     * 加载某一页的消息
     */
    private WinProtocol370 mProtocol;

    /**
     * listview显示消息的数组
     */
    private List<Item370PushMsg> mDatas;

    /**
     * 本地数据库操作
     */
    private PushMsgDBOperation mMsgDB;

    /**
     * 当前页
     */
    private int mCurPage = 0;

    /**
     * 总个数
     */
    private int mTotalCount = 0;

    /**
     * 总的页数
     */
    private int mTotalPage = 0;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_pm_fc1130_layout);
        
        mListView = (XListView4Chat)findViewById(R.id.acvt_fc1130_msgs_listview);
        mNoMsg = (LinearLayout)findViewById(R.id.noMsgLL);
        
        mNoMessage = (TextView) findViewById(R.id.no_message);

        // set background to black, txtcolor and listview's divider to white for project: maybellineba
        if(Project.isMaybellineba()) {
        	// Only this project flag restyles the screen here: black background, white empty-text
        	// and a one-pixel white divider.
        	findViewById(R.id.rootView).setBackgroundColor(getResources().getColor(R.color.black));
        	mNoMessage.setTextColor(getResources().getColor(R.color.white));            
        	mListView.setDivider(getResources().getDrawable(R.color.white));
            mListView.setDividerHeight(1);
        }
        
        mListView.setXListViewListener(this);
        // Load-more starts off and is switched on only in receiveMsgFromSer, when the reply shows
        // more pages than the current one.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setOnItemClickListener(this);
        
        // get db
        mMsgDB = PushMsgDBOperation.getInstance();
        // At first the adapter and the activity hold the same list object, so clearing and
        // refilling mDatas in queryFromLocal changes what the adapter shows.
        mDatas = new ArrayList<Item370PushMsg>();
        mAdapter = new MessageAdapter(mDatas);
        mListView.setAdapter(mAdapter);

        // 记录进入消息列表的时间
        DataCache.getInstance().setAccessMsgBoxTime(UtilsDate.getLongFromyyyyMMddHHmmss(UtilsDate.getNow()));

        PushMsgClickTraceManager.msgListActivityOpened();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * net.zenvotro.component.widget.xlistview.XListView4Chat.IXListViewListener#
     * onLoadMore()
     */
    @Override
    public void onLoadMore()
    {
        // Asks for the page after the last one received. Example: mCurPage 2 and mTotalPage 2 give
        // page 3, which queryDatas rejects because 2 > 0 and 2 < 3.
        queryDatas(mCurPage + 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * net.zenvotro.component.widget.xlistview.XListView4Chat.IXListViewListener#
     * onRefresh()
     */
    @Override
    public void onRefresh()
    {
    	if(isResponse){
    		isResponse = false;
    		// The flag is cleared before querying, so further pulls are ignored until a result,
    		// the local list or a request error sets it back.
    		mListView.setRefreshTime(UtilsDate.getNow());
            queryDatas(1);
    	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android
     * .widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 超出数据范围的项不要理会
        if (position - 1 >= mDatas.size())
        {
            // List positions are one ahead of mDatas indices, so a position whose index would be
            // past the last message is ignored.
            return;
        }

        // ListView reports an id of -1 for header and footer views, so such rows open nothing.
        if (id < 0)
        {
            // 点击的是listview上的其他view
            return;
        }

        // 跳转到相应的页面
        Item370PushMsg msg = mDatas.get(position - 1);
        // A message is marked read only once, in memory and in the database, and then the adapter
        // is refreshed so the row's status icon changes.
        if (msg != null && msg.isReaded() == 0) {
            msg.setReaded(1);
            mMsgDB.updateMsgUnread(msg);
            mAdapter.update(mDatas);
        }

        if (msg != null)
        {
            // 如果是树形码，并且不是当前树形码，则进行跳转
            String treecode = msg.getTreedCode();
            String pagetype = msg.getPagetype();
            // Page type "0" with a tree code opens the web content screen, with the tree code as
            // its content directory. If the helper gives no activity class, the tap does nothing.
            if(!TextUtils.isEmpty(pagetype) && "0".equals(pagetype) && !TextUtils.isEmpty(treecode)){
                Class<?> cls = WinCordovaHelper.getWebContentActivity();
                if(null != cls){
                    Intent intent = new Intent(this, cls);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("islocal", false);
                    bundle.putString("contenttitle", getString(R.string.lookup_msg));
                    bundle.putString("contentdir", treecode);
                    bundle.putInt("back_finish", 1);
                    bundle.putBoolean("force_close_closedBt", true);
                    intent.putExtras(bundle);
                    NaviEngine.doJumpForward(this, intent);
                }
            }
            else if(!TextUtils.isEmpty(pagetype) && pagetype.equals("3")){
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                if(Project.isWinretaildealer()){
                    intent.setClassName(this, getPackageName() + ".frame.activity.RetailDealerOrderInfoActivity");
                }else if(Project.isWinretailsaler()){
                    intent.setClassName(this, getPackageName() + ".frame.winretailsaler.activity.RetailDealerOrderInfoActivity");
                }else if(Project.isWinretailsr()){
                    intent.setClassName(this, getPackageName() + ".frame.activity.RetailLsrOrderInfoActivity");
                }
                bundle.putString("key_orderno", treecode);
                intent.putExtras(bundle);
                NaviEngine.doJumpForward(this, intent);
            }
            else if (!TextUtils.isEmpty(treecode) && !treecode.equals(mTreeCode))
            {
                new NaviTreecodeJump(this).doJump(treecode);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.zenvotro.component.common.ResourceDownloaderBaseActivity#
     * updateCurrentView()
     */
    @Override
    public void updateCurrentView()
    {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * net.zenvotro.component.common.ResourceDownloaderBaseActivity#onResourceDownloadSuccess
     * ()
     */
    @Override
    protected void onResourceDownloadSuccess()
    {
        hideProgressDialog();

        // Restores the totals saved from an earlier page-1 reply. Both are 0 if none were saved,
        // and 0 means no page limit in queryDatas.
        mTotalCount = UtilsSharedPreference.getIntValue(this, KEY_TOTAL_COUNT);
        mTotalPage = UtilsSharedPreference.getIntValue(this, KEY_TOTAL_PAGE);

        queryDatas(1);
    }

    /**
     * 直接查询本地数据
     */
    private void queryFromLocal()
    {
    	// For these three project flags the list is not filled from the database. Only the
    	// spinners are stopped and load-more is turned off.
    	if (!Project.isRfdsPatient() && !Project.isRfdsMedical() && !Project.isColarfds()) {
    	    // The local store is shown in one go as page 1, which is why load-more is turned off
    	    // below.
    	    mCurPage = 1;
	        mDatas.clear();
	        mDatas.addAll(mMsgDB.getPushMsgs());
	        
	        checkIfHavinMessage();
	        mAdapter.update(mDatas);
    	}
        listViewStop();
        mListView.setPullLoadEnable(false);
    }
    
    /**
     * Shows the empty-state panel when there are no messages and hides it otherwise.
     */
    private void checkIfHavinMessage() {
    	if (mDatas != null && mDatas.size() > 0) {
    		mNoMsg.setVisibility(View.GONE);
    	}else {
    		mNoMsg.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Ends both the header refresh spinner and the footer load-more spinner. Every path that ends
     * a query calls this.
     */
    private void listViewStop() {
        mListView.stopLoadMore();
        mListView.stopRefresh();
    }

    /**
     * 查询页面的数据
     * 
     * @param curpage
     */
    private void queryDatas(final int curpage)
    {
        // Both values come from the user's mobile number. In one project build the number sent is
        // replaced by the telephone from the BA info model.
        String usrName = null;
        String mobilenum = "";
        
        WinUserInfo usr = mUserMgr.getUserInfo();
        if (usr != null)
        {
            usrName = usr.getMobileNum();
            mobilenum = usr.getMobileNum();
        }
        BainfoModel bainfoModel = mUserMgr.getBaInfoModel(mActivity);
        if (null != bainfoModel && Project.isLoreadCS()) {
        	mobilenum = bainfoModel.getTelephone();
        }
        // 如果当前页超过总页数，则不要去网络或本地获取了，直接返回
        if (mTotalPage > 0 && mTotalPage < curpage) {
            listViewStop();
            return;
        }

        // The local database is used only when offline, asking for page 1 and showing nothing yet.
        // Offline with messages already listed, the call still takes a request path below.
        if (!UtilsNetwork.isNetworkConnected(this) && curpage == 1 && mDatas.isEmpty()) {
            isResponse = true;
            queryFromLocal();
        }
        else if (WinBaseAppConfig.isBoxPrxoy())
        {
            // The box reply is JSON whose "info" string is parsed into Result370PushMsg. The
            // result is handed to the UI thread, because both success and failure touch views.
            UserBoxManager.getUserBoxManager(this).sendMsg11370(usrName, null, mTotalCount, curpage,
                    new BoxProtocolBase.IResultListener() {
                        @Override
                        public void onResult(int type, int error, String result) {
                            try {
                                JSONObject jobj = new JSONObject(result);
                                final Result370PushMsg items = new Result370PushMsg(jobj.optString("info"));
                                UtilsThread.getUIHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        receiveMsgFromSer(items, curpage);
                                    }
                                });
                            } catch (Exception e) {
                                // A failed parse leaves the list unchanged. It only re-arms
                                // refresh and stops the spinners, on the UI thread.
                                WinLog.e(e);
                                UtilsThread.getUIHandler().post(new Runnable() {

									@Override
									public void run() {
										isResponse = true;
										listViewStop();
									}
								});
                            }
                        }
                    });
        } else {
            // A non-null mProtocol means a request is still pending, so a second one is not
            // started. The spinners are just stopped.
            if (mProtocol != null) {
            	listViewStop();
                return;
            }
        
            mProtocol = new WinProtocol370(this, usrName, null, curpage, mTotalCount, mobilenum);
            // The request is filtered by the org code stored in the shared values under
            // "key_org_code".
            mProtocol.setFilter(WinBaseShared.getShared(WinBase.getApplication(), "key_org_code"));
            mProtocol.setCallback(new WinProtocolBase.onResultCallback()
            {
                @Override
                public void onProtocolResult(int type, Response response, String message)
                {
                    // An error of -1 is a network failure and 0 is success. Other codes show their
                    // mapped message if one exists. Each failing branch re-arms refresh itself,
                    // because receiveMsgFromSer is reached only on success.
                    switch (response.mError)
                    {
                        // 网络错误
                        case -1:
                            WinToast.show(mActivity, R.string.load_acvt_no_nw);
                            isResponse = true;
                            listViewStop();
                            break;

                        // 成功
                        case 0:
                            // 更新本地数据库
                            Result370PushMsg result = mProtocol.getResult();
                            receiveMsgFromSer(result, curpage);
                            break;

                        default:
                            String msg = ErrorInfoConstants.getErrMsg(response.mError);
                            if (!TextUtils.isEmpty(msg))
                            {
                                WinToast.show(mActivity, msg);
                            }
                            isResponse = true;
                            listViewStop();
                            break;
                    }

                    // Cleared only after the switch, since the success branch still reads
                    // mProtocol.getResult(). This runs on every outcome, so the next queryDatas
                    // can send a request again.
                    mProtocol = null;
                }
            });

    		mProtocol.sendRequest(false);
        }
    }

    private void receiveMsgFromSer(Result370PushMsg result, final int curpage) {
    	// Set first so that pull-to-refresh works again on both the null and the non-null result
    	// branch.
    	isResponse = true;
    	
        if (result != null) {
            // 更新
            mCurPage = result.getCurPage();

            // The totals are taken and saved only from page-1 replies. Later pages keep the totals
            // learned with page 1.
            if (mCurPage == 1) {
                mTotalCount = result.getTotalCount();
                mTotalPage = result.getTotalPage();

                UtilsSharedPreference.setIntValue(
                        FC_1120PushMsgListActivity.this,
                        KEY_TOTAL_COUNT, mTotalCount);

                UtilsSharedPreference.setIntValue(
                        FC_1120PushMsgListActivity.this,
                        KEY_TOTAL_PAGE, mTotalPage);
            }

            // The list shown becomes whatever savePushMsgs returns for this page's items. From
            // here on, mDatas is that returned list.
            mDatas = mMsgDB.savePushMsgs(result.getItems());
            // runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
            // view updates are safe from either caller.
            runOnUiThread(new Runnable()
             {
                 @Override
                 public void run() {
                     mAdapter.update(mDatas);
                     checkIfHavinMessage();

                     // 停止滚动条
                     listViewStop();

                     // Example: mTotalPage 3 with mCurPage 1 turns load-more on. Once page 3
                     // arrives, 3 > 3 fails and it is turned off.
                     if (mTotalPage > mCurPage) {
                         mListView.setPullLoadEnable(true);
                     } else {
                         mListView.setPullLoadEnable(false);
                     }
                 }
             }
         );
        } else {
        	// A null result on page 1 falls back to the local database. On a later page it only
        	// stops the spinners, so the rows already listed stay.
        	runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
		            if (curpage == 1) {
		            	queryFromLocal();
		            } else {
		            	listViewStop();
		            }
				}
			});
        }
    }

    /**
     * 为减少系统创建对象而创建的holder
     * 
     */
    static class ViewHolder
    {
        /**
         * Caches one row's views in the row's tag, so getView skips findViewById when a row is
         * recycled.
         */
        public TextView mMsgTv;

        public TextView mTimeTv;

        public ImageView mMoreIv;

        public ImageView msgStatusIV;
        
        public TextView mSubTypeTv;
    }

    /**
     * 显示消息的适配器
     * 
     */
    class MessageAdapter extends BaseAdapter
    {

        /**
         * 需要显示的数据
         */
        List<Item370PushMsg> mDatas;

        /**
         * 
         * @param datas 需要显示的数据
         */
        public MessageAdapter(List<Item370PushMsg> datas) {
            // Keeps a reference to the caller's list, not a copy. Later changes come through
            // update.
            mDatas = datas;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount()
        {
            // A null list counts as empty.
            return mDatas == null ? 0 : mDatas.size();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position)
        {
            return mDatas.get(position);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position)
        {
            // The row position serves as the id. It is non-negative for every message row, which
            // onItemClick relies on to tell these rows from header and footer rows.
            return position;
        }

        /**
         * 数据更新
         * 
         * @param datas 要显示的数据
         */
        public void update(List<Item370PushMsg> datas) {
            // Replaces the list reference and redraws. Callers pass the activity's current mDatas.
            mDatas = datas;
            notifyDataSetChanged();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null)
            {
                // Rows are inflated without a parent and reused through the holder kept in the
                // tag.
                convertView = mInflater.inflate(R.layout.wincrm_item_pm_fc1130_layout, null);
                holder = new ViewHolder();
                holder.mMsgTv = (TextView)convertView
                        .findViewById(R.id.item_fc_1130_msg_content);
                holder.mTimeTv = (TextView)convertView.findViewById(R.id.item_fc_1130_msg_time);
                holder.mMoreIv = (ImageView)convertView.findViewById(R.id.moreIV);
                holder.msgStatusIV = (ImageView)convertView.findViewById(R.id.msgStatusIV);
                holder.mSubTypeTv = (TextView)convertView.findViewById(R.id.item_fc_1130_msg_subtype);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            Item370PushMsg msg = mDatas.get(position);
            // LoreadCS项目特殊处理
            if (Project.isLoreadCS())
            {
            	// In this project build, a subtype other than 1, 2 or 3 keeps the system-notify
            	// icon and title set here.
            	int notifytype  = R.drawable.wincrm_ic_messagebox_systemnotify ;
            	int notifytypeTitle = R.string.msg_systemnotify;
                // 1-系统通知；2-素材通知；3-活动通知

                switch(msg.getMsgSubType()){
                case 1:
                    notifytype = R.drawable.wincrm_ic_messagebox_systemnotify;
                    notifytypeTitle =  R.string.msg_systemnotify;
                    break;
                case 2:
                    notifytype = R.drawable.wincrm_ic_messagebox_materialnotify;
                    notifytypeTitle = R.string.msg_materialnotify;
                    break;
                case 3:
                    notifytype = R.drawable.wincrm_ic_messagebox_activitynotify;
                    notifytypeTitle = R.string.msg_activitynotify;
                    break;
                default:
                    break;
                }
                holder.msgStatusIV.setBackgroundResource(notifytype);
                holder.mSubTypeTv.setText(notifytypeTitle);
            }
            else
            {
            	// Outside that build, the read or unread icon is set for every project except two
            	// flags. For those two the icon is left as the layout or a recycled row had it.
            	if(!Project.isPfizerVaccinChangSha() && !Project.isPfizerVaccin()) {
	                if (msg.isReaded() == 0) {
	                    holder.msgStatusIV.setBackgroundResource(R.drawable.wincrm_img_msg_unread);
	                } else {
	                    holder.msgStatusIV.setBackgroundResource(R.drawable.wincrm_img_msg_read);
	                }
            	}
            }
            
            holder.mMsgTv.setText(msg.getMessage());
            holder.mTimeTv.setText(msg.getAlertTime());
                        
            // 项目gskedp特殊处理
            if (Project.isGskedp()) {
                // One project flag colours the message text by position. See setTextColor.
                setTextColor(position, holder.mMsgTv);
            }
            
            // project: maybellineba set msg textcolor to white and time textcolor to chat_background
            if (Project.isMaybellineba()) {
            	// Set on every bind, so recycled rows keep this project's colours.
            	holder.mMsgTv.setTextColor(getResources().getColor(R.color.white));
            	holder.mTimeTv.setTextColor(getResources().getColor(R.color.chat_background));
            }
            
            // The more arrow is shown only when the message has a tree code other than the root
            // tree code.
            if (!TextUtils.isEmpty(msg.getTreedCode())
                    && !msg.getTreedCode().equals(ResourceObjBase.getRootTreeCode()))
            {
                holder.mMoreIv.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.mMoreIv.setVisibility(View.GONE);
            }

            return convertView;
        }

        private void setTextColor(int position, TextView tv) {
            // Cycles through four colours by position. Example: position 6 gives 6 % 4 = 2, which
            // is the third colour.
            switch(position%4) {
            case 0:
                tv.setTextColor(getResources().getColor(R.color.acvt_feedback_1_txt_color));
                break;
            case 1:
                tv.setTextColor(getResources().getColor(R.color.acvt_feedback_2_txt_color));
                break;
            case 2:
                tv.setTextColor(getResources().getColor(R.color.acvt_feedback_3_txt_color));
                break;
            case 3:
                tv.setTextColor(getResources().getColor(R.color.acvt_feedback_4_txt_color));
                break;
            }
        }

    }

}
