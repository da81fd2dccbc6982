/*
 * Shows articles of one type in a multi-column list inflated from a layout, with the title and
 * page id chosen from the numeric type. The constructor asks the host ArticleListActivity for page
 * one. Scrolling to the last loaded item requests the next page while the server total exceeds the
 * items loaded, and mCurrentResNum keeps each page number from being sent twice in a row.
 * onProtocolResult parses replies, appends new articles on the UI thread and computes the next
 * page. Tapping an item opens the detail screen for a result, and returned vote or browse flags
 * update that article in place.
 */
package net.zenvotro.wincrm.frame.article.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.winjsbridge.WinJSBridgeHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.Article;
import net.zenvotro.component.protocol.datamodle.M187Result;
import net.zenvotro.component.protocol.datamodle.Vote;
import net.zenvotro.component.protocol.p1xx.WinProtocol187;
import net.zenvotro.component.widget.MultiColumnListView;
import net.zenvotro.component.widget.ScaleImageView;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.plalistview.PLA_AbsListView;
import net.zenvotro.component.widget.plalistview.PLA_AdapterView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.article.ImgHelper;
import net.zenvotro.wincrm.frame.article.ui.ArticleListActivity;

public class ArticleListTwo extends FrameLayout implements PLA_AdapterView.OnItemClickListener,
        PLA_AbsListView.OnScrollListener, DataInteractive {


    private MultiColumnListView mLv;
    private Context mContext;



    /**
     * Articles in display order; Adapter reads this list directly.
     */
    private List<Article> mInfos;
    private WinProtocol187 mWp187;
    private Adapter mAdapter;


    /**
     * Page to request next, starting at one.
     */
    private int mNowNum = 1;
    /**
     * Last page number sent; -1 means none, so a failed page can be sent again.
     */
    private int mCurrentResNum = -1;

    /**
     * Server-reported total; it stays zero until the first successful reply, and while it is zero
     * onScroll requests nothing.
     */
    private int mTotalNum = 0;

    private String mArticleTitle;

    private String mArticleType;




    private TitleBarView mTitleBar;


    /**
     * Inflates the layout into this frame first, because init looks up the list and the title bar
     * in it before reqForSer sends the page-one request.
     */
    public ArticleListTwo(Context context,String articleTitle,String articleType) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.wincrm_acvt_mmbr_loreal_goddess_master_list_detail_layout, this);
        mArticleTitle = articleTitle;
        mArticleType = articleType;
        init();
        reqForSer();
    }

    private void init() {

        mLv = (MultiColumnListView) findViewById(R.id.master_details_lv);
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mInfos = new ArrayList<Article>();
        mAdapter = new Adapter();
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(this);
        mLv.setOnScrollListener(this);

        initTitleBar();
    }

    /**
     * Appends only articles not already in mInfos, compared by Article's equals, so overlapping
     * pages add no duplicates.
     */
    private void addItem(List<Article> datas) {
        int length = datas.size();
        for (int i = 0; i < length; i++) {
            if (!mInfos.contains(datas.get(i))) {
                mInfos.add(datas.get(i));
            }
        }
    }

    /**
     * Types 2 to 5 each set a title string and a page id on the host activity; other numeric types
     * leave the title unset, and a non-numeric type makes Integer.valueOf throw
     * NumberFormatException.
     */
    private void initTitleBar() {

        switch (Integer.valueOf(mArticleType)) {
            case 2:
                mTitleBar.setTitle(mContext.getString(R.string.loreal_goddess_masterring_menu_item_theme_charm));
                ((ResourceDownloaderBaseActivity) mContext).setPageId("FC_Beauty_Class");
                break;
            case 3:
                mTitleBar.setTitle(mContext.getString(R.string.loreal_goddess_masterring_menu_item_theme_beauty));
                ((ResourceDownloaderBaseActivity) mContext).setPageId("FC_Adol_Guide");
                break;
            case 4:
                mTitleBar.setTitle(mContext.getString(R.string.loreal_goddess_masterring_menu_item_theme_fashion));
                ((ResourceDownloaderBaseActivity) mContext).setPageId("FC_Share_Fasion");
                break;
            case 5:
                mTitleBar.setTitle(mContext.getString(R.string.loreal_goddess_masterring_menu_item_theme_spicy));
                ((ResourceDownloaderBaseActivity) mContext).setPageId("FC_Trend_Log");
                break;
            default:
                break;
        }

        mTitleBar.setBackListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack((Activity) mContext);
            }
        });
    }

    /**
     * Sends a request only when the current page differs from the last one sent, so repeated
     * onScroll calls at the list end send one request per page. For example, after page 2 is sent,
     * mCurrentResNum is 2 and further scrolls do nothing until a reply moves mNowNum to 3.
     */
    private void reqForSer() {

        if (mCurrentResNum != mNowNum) {
            ((ArticleListActivity) mContext).reqForSer(mArticleType,
                    mNowNum);
            mCurrentResNum = mNowNum;
        }

    }

    @Override
    public void onProtocolResult(int type, Response response, final String message) {

        if (response.mError == 0) {
            // Parsing and the total update run on the calling thread; only list changes are posted
            // to the UI thread.
            final M187Result result = new M187Result(response.mContent);

            mTotalNum = Integer.valueOf(result.getCount());

            UtilsThread.getUIHandler().post(new Runnable(){

                @Override
                public void run() {
                    // A reply that carries no article list adds nothing.
                    if (result.getArticles() != null) {
                        addItem(result.getArticles());
                    }
                    mAdapter.notifyDataSetChanged();

                    // With 45 of 60 loaded, the next page is 45 / 20 + 1 = 3; once all are loaded,
                    // mNowNum stays, and reqForSer sends nothing new.
                    if (mTotalNum > mInfos.size()) {
                        mNowNum = mInfos.size() / 20 + 1;
                    }


                }
            });


        } else {

            UtilsThread.getUIHandler().post(new Runnable(){

                @Override
                public void run() {

                    // Resetting to -1 lets the next scroll at the end send the failed page again.
                    mCurrentResNum = -1;
                    WinToast.show(mContext, R.string.mmbr_loreal_ba_oper_alert_fail);

                }
            });
        }

    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Article getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered, with its child views cached
            // in a ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(mContext)
                        .inflate(
                                R.layout.wincrm_item_mmbr_goddess_master_detail_layout,
                                null);
                ViewHolder holder = new ViewHolder();
                holder.img = (ScaleImageView) convertView.findViewById(R.id.img);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                holder.time = (TextView) convertView.findViewById(R.id.time);

                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            Article article = mInfos.get(position);
            if (article != null) {
                holder.desc.setText(article.getTitle());
                // A time of ten or more characters is cut to its first ten; a shorter one makes
                // substring throw, which is logged, and the whole string is shown instead.
                if (!TextUtils.isEmpty(article.getTime())) {
                    try {

                        holder.time.setText(article.getTime().substring(0, 10));

                    } catch (Exception e) {
                        WinLog.e(e);
                        holder.time.setText(article.getTime());
                    }
                } else {
                    holder.time.setText("---");
                }
                ImgHelper.displayImage(article.getSmall_icon(), holder.img);
            }

            return convertView;
        }

        class ViewHolder {
            ScaleImageView img;
            TextView desc;
            TextView time;
        }
    }


    /**
     * Request code for the detail screen; onActivityResult acts only on results that carry it.
     */
    private static final int REQUESTCODE = 8214;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        ArticleListActivity mContext = (ArticleListActivity)this.mContext;
        // Only a RESULT_OK result for REQUESTCODE reaches refreshDataAfterParise.
        if (Activity.RESULT_OK == resultCode && requestCode == REQUESTCODE) {
            String operArticleId = data.getStringExtra("id");
            boolean oper_add_vote = data.getBooleanExtra("voteflag", false);
            boolean oper_add_browse = data.getBooleanExtra("browseflag", false);
            refreshDataAfterParise(operArticleId, oper_add_vote, oper_add_browse);
        }
    }

    /**
     * Each article whose id matches, ignoring case, is updated; the loop does not stop at the
     * first match. A vote puts a new Vote built from three nulls and true in the first slot of the
     * voter header list, copies that list into a new one and raises the vote count by one. A
     * browse raises the browse count by one, for example "7" becomes "8".
     */
    private void refreshDataAfterParise(String articleId, boolean isvote,
                                        boolean isbrowse) {
        if (isvote || isbrowse) {

            Article operArticle = null;
            int location = 0;
            int length = mInfos.size();
            for (int i = 0; i < length; i++) {
                Article item = mInfos.get(i);
                if (item.getId().equalsIgnoreCase(articleId)) {
                    if (isvote) {

                        List<Vote> temporaryVote = new ArrayList<Vote>();
                        item.getVoter_header_list().set(0, new Vote(null, null, null, true));
                        temporaryVote.addAll(item.getVoter_header_list());

                        item.setVoter_header_list(temporaryVote);

                        int temporaryVote_count = Integer.valueOf(item.getVote_count())+1;

                        item.setVote_count(String.valueOf(temporaryVote_count));

                    }
                    if (isbrowse) {
                        int temporaryBrowse_count = Integer.valueOf(item.getBrowse_count())+1;
                        item.setBrowse_count(String.valueOf(temporaryBrowse_count));
                    }
                    operArticle = item;
                    location = i;
                }
            }
            if (operArticle != null) {

                mInfos.set(location, operArticle);
            }
        }
    }


    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        Class<?> cls = WinJSBridgeHelper.getWebJsBridgeArticleDetailsActivity();
        if(cls!=null){

            Intent intent = new Intent (mContext, cls);
            intent.putExtra("targettype", "0");
            // The tapped position indexes mInfos directly.
            intent.putExtra("article", mInfos.get(position));
            NaviEngine.doJumpForwardWithResult((Activity) mContext, intent,
                    REQUESTCODE);
        }

    }


    @Override
    public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastInScreen equals totalItemCount when the last loaded item is on screen. For example,
        // 16 + 4 = 20 of 20 loaded with a total of 60 calls reqForSer.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (mTotalNum != 0 && lastInScreen == totalItemCount) {
            if (mTotalNum > totalItemCount) {
                reqForSer();
            }
        }
    }



    @SuppressLint("NewApi")
    public void clearMemory(){
        Bitmap resImg_loading = ((BitmapDrawable)getResources().getDrawable(ImgHelper.IMG_DRAWABLE_LOADING_RESID)).getBitmap();
        Bitmap resImg_fail = ((BitmapDrawable)getResources().getDrawable(ImgHelper.IMG_DRAWABLE_FAIL_DEFAULT_RESID)).getBitmap();

        int count = mLv.getChildCount();
        for(int i=0;i<count;i++){
            ImageView img = (ImageView)mLv.getChildAt(i).findViewById(R.id.img);
            if(img!=null){
                Drawable drawable = img.getDrawable();
                if(drawable!=null&&drawable instanceof BitmapDrawable){
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if(bitmap!=null&&!bitmap.isRecycled()&&!bitmap.sameAs(resImg_loading)&&!bitmap.sameAs(resImg_fail)){
                        bitmap.recycle();
                    }
                }
            }
        }
    }

}
