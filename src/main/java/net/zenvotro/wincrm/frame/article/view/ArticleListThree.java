/*
 * Shows a single-column, pull-to-refresh list of articles of one type under a title bar, fetched
 * page by page through the host ArticleListActivity. The constructor builds the views and asks for
 * the first page. The drag list's pull_down and upglide ask for page one or the next page, and
 * mSlipState records whether the reply should replace or extend the list. Replies reach
 * onProtocolResult, which moves to the UI thread and passes parsed results to updateCurrentView.
 * Tapping a row opens a detail screen for a result, and a returned vote flag raises that article's
 * vote count in place.
 */
package net.zenvotro.wincrm.frame.article.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.libadapter.winjsbridge.WinJSBridgeHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.Article;
import net.zenvotro.component.protocol.datamodle.M187Result;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.WinCRMApp;
import net.zenvotro.wincrm.frame.article.ImgHelper;
import net.zenvotro.wincrm.frame.article.ui.ArticleListActivity;

public class ArticleListThree extends LinearLayout implements DragListView.DragListViewListener,
        AdapterView.OnItemClickListener, DataInteractive {

    private LayoutInflater mInflater;
    private DragListView mDLv;
    private MyAdapter mAdapter;
    private ArrayList<Article> mDatas;

    /**
     * True while the pending request is a refresh, so updateCurrentView clears the held articles
     * before adding the reply; false for a load-more that appends.
     */
    private boolean mSlipState = false;
    private static final boolean REFRESH = true;
    private static final boolean LOADMORE = false;
    /**
     * Total article count reported by the server; more pages are requested only while it exceeds
     * the number of articles held.
     */
    private int mTotalNum = 0;
    /**
     * Page number sent with the next request, starting at one.
     */
    private int mNowPageNum = 1;
    private TitleBarView mTitleBar;

    private Context mContext;

    /**
     * Request code for the detail screen; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQCODE = 136215;


    private LinearLayout mContainer;

    private String mArticleTitle;

    private String mArticleType;

    private int mScreenWidth;

    /**
     * Takes the title shown in the title bar and the article type sent with every request. The
     * view lays itself out vertically and at once requests page 1 as a load-more, which appends
     * onto the empty list.
     */
    public ArticleListThree(Context context,String articleTitle,String articleType) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);

        mContainer = this;
        mContainer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mContainer.setOrientation(VERTICAL);
        mContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        mArticleTitle = articleTitle;
        mArticleType = articleType;

        // init must run before the request, because the reply path writes into mDatas and
        // mAdapter, which init creates.
        init();
        ReqFormSer(LOADMORE);


        ((ArticleListActivity) mContext).setPageId("FC_Article_1002");

    }

    private void init() {

        // The screen width is cached so getView can size row images to a third of it.
        mScreenWidth = UtilsScreen.getScreenWidth(WinCRMApp.getApplication());

        mTitleBar = new TitleBarView(mContext);
        mTitleBar.setTitle(mArticleTitle);
        mTitleBar.setBackListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NaviEngine.doJumpBack((ArticleListActivity) mContext);
            }
        });
        mContainer.addView(mTitleBar);

        mDLv = new DragListView(mContext);
        mDLv.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        mDLv.setSelector(R.color.transparent);
        mDLv.setVerticalScrollBarEnabled(false);
        mDLv.setDivider(new ColorDrawable(Color.parseColor("#EDEDED")));
        mDLv.setVerticalScrollBarEnabled(false);
        mDLv.setDividerHeight(3);
        // Registers this view for the drag list's pull_down and upglide callbacks.
        mDLv.setDListViewListener(this);
        mContainer.addView(mDLv);
        mDatas = new ArrayList<Article>();
        mAdapter = new MyAdapter();
        mDLv.setAdapter(mAdapter);

        mDLv.setOnItemClickListener(this);

    }








    /**
     * Applies a reply on the UI thread. When isSer404 is true (a failed or empty reply), it only
     * shows the failure toast, leaves the list and the page number unchanged, and never reads
     * result, which is then null.
     */
    public void updateCurrentView(boolean isSer404, M187Result result) {
        if (isSer404) {
            WinToast.show(mContext,
                    R.string.mmbr_loreal_ba_oper_alert_fail);
        } else {
            // The count arrives as text, and Integer.valueOf throws NumberFormatException on
            // non-numeric text.
            mTotalNum = Integer.valueOf(result.getCount());
            if (mSlipState) {
                mDatas.clear();
            }
            addItems(result.getArticles());
            // Assumes pages of 20, counted after this batch is added. With 40 articles held, the
            // next page is 40 / 20 + 1 = 3.
            if (mTotalNum > mDatas.size()) {
                mNowPageNum = mDatas.size() / 20 + 1;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void upglide() {
        if (mTotalNum > mDatas.size()) {
            ReqFormSer(LOADMORE);
        }
    }

    @Override
    public void pull_down() {
        mNowPageNum = 1;
        ReqFormSer(REFRESH);
    }

    /**
     * Stores the refresh or load-more flag before sending, because updateCurrentView reads
     * mSlipState later to decide whether to clear. The host activity makes the request with the
     * type and the current page.
     */
    private void ReqFormSer(boolean flag) {
        mSlipState = flag;
        ((ArticleListActivity) mContext).reqForSer(mArticleType,
                mNowPageNum);
    }

    /**
     * Appends only articles not already held, tested with contains and so with Article's equals.
     * Overlapping pages therefore add no duplicate rows, and first-arrival order is kept.
     */
    private void addItems(List<Article> datas) {
        int length = datas.size();
        for (int i = 0; i < length; i++) {
            if (!mDatas.contains(datas.get(i))) {
                mDatas.add(datas.get(i));
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The detail screen class comes from the JS bridge helper; when that returns null, a tap
        // does nothing.
        Class<?> cls = WinJSBridgeHelper.getWebJsBridgeArticleDetailsActivity();
        if(cls!=null){

            Intent intent = new Intent (mContext, cls);
            intent.putExtra("targettype", "0");
            // The tapped position is reduced by one before indexing mDatas, so position 1 opens
            // the first held article.
            intent.putExtra("article", mDatas.get(position - 1));
            // Started for a result under REQCODE, so onActivityResult can apply a vote made on the
            // detail screen.
            NaviEngine.doJumpForwardWithResult((Activity) mContext, intent,
                    REQCODE);
        }

    }

    /**
     * Reads mDatas directly, so each change to that list must be followed by notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Article getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; its child views are cached
            // in a ViewHolder tag and reused for later positions.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater
                        .inflate(
                                R.layout.wincrm_item_mmbr_gsk_health_gas_station_layout,
                                null);
                holder.img = (ImageView) convertView.findViewById(R.id.hgs_img);
                // Outside the retailer project, the image is made a third of the screen width and
                // centred, for example 360 px on a 1080 px screen.
                if(!Project.isWinretailsaler()){
                    LayoutParams params = new LayoutParams(mScreenWidth/3, LayoutParams.WRAP_CONTENT);
                    params.gravity=Gravity.CENTER;
                    holder.img.setLayoutParams(params);
                    holder.img.invalidate();
                }
                holder.title = (TextView) convertView.findViewById(R.id.hgs_title);
                holder.desc = (TextView) convertView.findViewById(R.id.hgs_desc);
                holder.voteNum = (TextView) convertView
                        .findViewById(R.id.hgs_vote_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Article article = mDatas.get(position);
            if (article != null) {
                // Empty fields fall back: "---" for the title, the summary when the content is
                // empty, and "0" for the vote count.
                holder.title.setText(TextUtils.isEmpty(article.getTitle()) ? "---" : article.getTitle());
                holder.desc.setText(TextUtils.isEmpty(article.getContent()) ? article.getSummury() : article.getContent());
                holder.voteNum.setText(TextUtils.isEmpty(article.getVote_count()) ? "0" : article.getVote_count());
                ImgHelper.displayImage(article.getSmall_icon(), holder.img);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView desc;
            TextView title;
            TextView voteNum;
        }
    }


    @Override
    public void onProtocolResult(int type, Response response, final String message) {

        // Replies with a non-zero error show the failure toast. Parsing and list changes
        // run on the UI thread.
        if (response.mError == 0) {
            // A final copy lets the posted Runnable read the response.
            final Response r = response;
            UtilsThread.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    M187Result result = new M187Result(r.mContent);
                    // A successful reply with a null or empty article list is handled like a
                    // failure: toast shown, list kept.
                    if(result.getArticles()!=null&&result.getArticles().size()>0){
                        updateCurrentView(false, result);
                    }else{
                        updateCurrentView(true, null);
                    }

                }
            });
        } else {
            UtilsThread.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateCurrentView(true, null);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (REQCODE == requestCode) {
            ArticleListActivity mContext = (ArticleListActivity)this.mContext;
            if (Activity.RESULT_OK == resultCode) {

                String oper_Id = intent.getStringExtra("id");
                boolean oper_add_vote = intent.getBooleanExtra("voteflag", false);

                if(oper_add_vote){
                    if(oper_Id!=null){
                        int length = mDatas.size();
                        for(int i=0;i<length;i++){
                            Article article = mDatas.get(i);
                            if(oper_Id.equalsIgnoreCase(article.getId())){
                                String vote_count = article.getVote_count();
                                int temporary = Integer.parseInt(vote_count)+1;
                                vote_count = String.valueOf(temporary);
                                article.setVote_count(vote_count);
                                break;
                            }
                        }
                        // The list is redrawn even when no article id matched.
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

}
