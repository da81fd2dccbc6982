/*
 * Base activity for a paged, pull-to-refresh list of articles. A subclass implements getNewsDatas
 * to fetch one page and reports the result back through setNewsDatas or resetNewsDatas, which fill
 * a NewsAdapter and track the current page; mXListViewListener starts those fetches from pull
 * gestures. Tapping an item opens the article either through the plain web content screen or, when
 * the downloaded resource carries a sap code, through a resource tree lookup first. Once the
 * resource download finishes, each child resource becomes a header view in mTopView, and those
 * views are destroyed with the activity. mListView and mTopView are not assigned here, so a
 * subclass sets them before data or resources arrive.
 */
package net.zenvotro.wincrm.frame.newsmsg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.wincordova.WinCordovaHelper;
import net.zenvotro.component.naviengine.LoadCallback;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.xlistview.XListView4Chat;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.article.DateHelper;
import net.zenvotro.wincrm.frame.article.ImgHelper;
import net.zenvotro.wincrm.frame.common.CitedFVHelper;
import net.zenvotro.wincrm.frame.newsmsg.model.ArticleModel;

import org.json.JSONException;

public abstract class BaseNewsMsgActivity extends ResourceDownloaderBaseActivity {

    /**
     * Shared news manager; in this class it is used only to record browse history when an item is
     * clicked.
     */
    protected NewsManager mNewsMng;
    /**
     * Number of items in a full page; a returned page shorter than this marks the end of the list.
     * Set to 20 in onCreate.
     */
    protected int mPageSize = 0;
    /**
     * Last page that actually delivered items, with 0 meaning nothing loaded yet. Load-more asks
     * for mPage + 1, and mPage only moves when a non-empty page arrives, so an empty load asks for
     * the same page again next time.
     */
    private int mPage = 0;

    protected ImageLoader mImageLoader;

    /**
     * Target decode size for list icons, a 100dp square converted to pixels.
     */
    private ImageSize mIconImageSize;

    /**
     * Header views built from child resources, kept so onDestroy can release each one.
     */
    private List<IFVView> mTopFvs;

    /**
     * Sap code of the downloaded resource; while it is empty, item clicks use the plain web
     * content jump.
     */
    private String mSapCode;

    /**
     * Icon bitmaps keyed by the file name taken from the image URL, filled by imageLoadingListener
     * and read by fillView.
     */
    private LruCache<String, Bitmap> mLrucache;

    protected XListView4Chat mListView;
    protected ViewGroup mTopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageSize = 20;
        mNewsMng = NewsManager.getNewsManager(this);

        // On a density of 2.0 this gives 200, so icons decode to about 200x200 pixels.
        int width = UtilsScreen.dip2px(this, 100);
        int height = width;
        mIconImageSize = new ImageSize(width, height);

        mImageLoader = ImageLoader.getInstance();

        // Capacity is counted in pixels because sizeOf returns width times height: 2,097,152
        // pixels, so about 23 icons of 300x300 (90,000 each) fit before the least recently used
        // ones are evicted.
        mLrucache = new LruCache<String, Bitmap>(1024 * 1024 * 2) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getWidth() * value.getHeight();
            }
        };
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //////************************************* Item点击监听器 ************************************//////
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    protected AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        // Opens the tapped article. The consumer-project branch hands the whole model to the
        // article details activity and skips history and click statistics. Every other project
        // needs a non-null model, packs its URL, title and the model into a bundle, picks the jump
        // by whether a sap code is known, then records history if the subclass asks for it and
        // logs the click event with the title.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 点击后就不显示信息中心的红点
            UtilsSharedPreference.setBooleanValue(BaseNewsMsgActivity.this, "read_article", true);

            // getItemAtPosition resolves through the list's own adapter, which accounts for header
            // rows and returns null for them instead of an article.
            ArticleModel articleModel = (ArticleModel) parent.getItemAtPosition(position);
            // 消费者项目特殊处理
            if (Project.isBayerConsumer()) {
                Class<?> webArticleDetailsActivity = WinCordovaHelper.getWebActionArticleDetailsActivity();
                if (null != webArticleDetailsActivity) {
                    Intent intent = new Intent(BaseNewsMsgActivity.this, webArticleDetailsActivity);
                    intent.putExtra("targettype", "0");
                    intent.putExtra("article", articleModel);
                    NaviEngine.doJumpForward(BaseNewsMsgActivity.this, intent);
                }
            } else {
                if (null != articleModel) {
                    Bundle bundle = new Bundle();
                    bundle.putString("contentdir",  articleModel.url);
                    bundle.putString("contenttitle",  articleModel.title);
                    bundle.putBoolean("islocal", false);
                    bundle.putSerializable("contentarticle", articleModel);
                    if (TextUtils.isEmpty(mSapCode)) {
                        jumpNormal(bundle);
                    } else {
                        jumpWithSapCode(bundle);
                    }

                    //Item点击后是否需要插入数据库查看历史
                    if (arrowMarkBrowseHistory()) {
                        mNewsMng.saveHistoryRecorderArticle(articleModel, UtilsDate.getCurrDate("yyyy-MM-dd HH:mm:ss"));
                    }

                    WinStatUtils.AddClickEvent(BaseNewsMsgActivity.this, "FC-4500-READ", articleModel.title);
                }
            }
        }
    };

    // 正常跳转
    private void jumpNormal(Bundle bundle) {
        // If WinCordovaHelper supplies no activity class, the click does nothing.
        Class<?> webContentActivity = WinCordovaHelper.getWebContentActivity();
        if (null != webContentActivity) {
            Intent intent = new Intent(BaseNewsMsgActivity.this, webContentActivity);
            intent.putExtras(bundle);
            NaviEngine.doJumpForward(this, intent);
        }
    }

    // 查询资源树特殊处理
    private void jumpWithSapCode(final Bundle bundle) {
        // The progress dialog stays up until the lookup calls back; both callbacks hide it before
        // navigating.
        showProgressDialog();
        NaviTreecodeJump naviJump = new NaviTreecodeJump(this, new LoadCallback() {
            @Override
            public void onLoadDone(ResourceObject resObj) {
                hideProgressDialog();

                // A lookup that finishes without a resource is handled like a failed one, falling
                // back to the plain web content jump so the article still opens.
                if (null == resObj) {
                    jumpNormal(bundle);
                } else {
                    // The found resource drives navigation, with the article bundle passed on to
                    // its action.
                    NaviEngine navi = new NaviEngine(null, resObj, BaseNewsMsgActivity.this);
                    navi.doAction(bundle);
                }
            }

            @Override
            public void onLoadFailed() {
                // 不在资源树内，
                hideProgressDialog();
                jumpNormal(bundle);
            }
        });

        // Starts the asynchronous lookup; the outcome arrives only through the callback above.
        naviJump.doJump(mSapCode);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //////*********************************** 下拉刷新、上拉加载 ***********************************//////
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    protected XListView4Chat.IXListViewListener mXListViewListener = new XListView4Chat.IXListViewListener() {

        // Requesting page 1 makes setNewsDatas replace the list instead of appending; no progress
        // dialog, since the list header already shows the refresh.
        @Override
        public void onRefresh() {
            // 下拉刷新首页数据
            getNewsDatas(1, false);
        }

        // Example: after pages 1 and 2 have loaded, mPage is 2 and this requests page 3.
        @Override
        public void onLoadMore() {
            // 上拉加载后面的数据
            getNewsDatas(mPage + 1, false);
        }

    };

    /**
     * Applies one fetched page. A null or empty result shows a toast and turns load-more off
     * without touching mPage or the adapter. Otherwise page 1 replaces the list and scrolls to the
     * top, while later pages append. With mPageSize 20, a page of 20 keeps load-more on, but a
     * page of 15 switches it off as the last page. The refresh and load-more indicators are
     * stopped in both cases.
     */
    protected void setNewsDatas(List<ArticleModel> datas, int page, NewsAdapter adapter) {

        if (datas == null || datas.isEmpty()) {
            WinToast.show(BaseNewsMsgActivity.this, R.string.no_news_can_load);
            mListView.setPullLoadEnable(false);
        } else {
            mPage = page;
            // 加载第一页的数据
            if (mPage == 1) {
                adapter.setDatas(datas);
                mListView.setSelection(0);
            } else {
                adapter.addDatas(datas);
            }

            if (datas.size() < mPageSize) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        }

        stopXListView();
    }

    /**
     * Works like setNewsDatas for page 1, but an empty result also clears the list and sets mPage
     * to 0, so the next load-more asks for page 1 again.
     */
    protected void resetNewsDatas(List<ArticleModel> datas, NewsAdapter adapter) {
        if (datas == null || datas.isEmpty()) {
            mPage = 0;
            adapter.setDatas(datas);
            mListView.setPullLoadEnable(false);
            WinToast.show(BaseNewsMsgActivity.this, R.string.no_news_can_load);
            stopXListView();
        } else {
            setNewsDatas(datas, 1, adapter);
        }
    }

    /**
     * Ends both the refresh and load-more spinners and stamps the current time as the last
     * refresh; setNewsDatas and resetNewsDatas call it on every result.
     */
    protected void stopXListView() {
        mListView.stopLoadMore();
        mListView.stopRefresh();
        mListView.setRefreshTime(UtilsDate.getyyyyMMddHHmm(System.currentTimeMillis()));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //////************************************ 子布局的适配器 *************************************//////
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    static class ViewHolder {

        public TextView mTitleView;
        public TextView mDesView;
        public TextView mTagView;
        public TextView mLikeView;
        public ImageView mIconView;

    }

    /**
     * Backs the list with a private list of ArticleModel; setDatas replaces it and addDatas
     * appends, each then notifying the list to redraw. Rows cache their child views in a
     * ViewHolder stored in the view's tag, so recycled rows skip the findViewById lookups.
     */
    class NewsAdapter extends BaseAdapter {

        private List<ArticleModel> mDatas = new ArrayList<ArticleModel>();

        public NewsAdapter() {
        }

        /**
         * A null batch is ignored entirely, with no redraw.
         */
        public void addDatas(List<ArticleModel> datas) {
            if (datas != null) {
                for (ArticleModel articleModel : datas) {
                    putData(articleModel);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * A null batch counts as empty: the list is still cleared and redrawn.
         */
        public void setDatas(List<ArticleModel> datas) {
            mDatas.clear();
            if (datas != null) {
                for (ArticleModel articleModel : datas) {
                    putData(articleModel);
                }
            }
            notifyDataSetChanged();
        }

        private void putData(ArticleModel model) {
            mDatas.add(model);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public ArticleModel getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A fresh row inflates the layout and fills a new holder; a recycled row reuses the
            // holder kept in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.wincrm_item_cont_fc4500_layout, null);
                holder = new ViewHolder();
                holder.mIconView = (ImageView) convertView.findViewById(R.id.item_cont_fc4500_icon);
                holder.mTagView = (TextView) convertView.findViewById(R.id.item_cont_fc4500_t1);
                holder.mTitleView = (TextView) convertView.findViewById(R.id.item_cont_fc4500_t2);
                holder.mDesView = (TextView) convertView.findViewById(R.id.item_cont_fc4500_t3);
                holder.mLikeView = (TextView) convertView.findViewById(R.id.item_cont_fc4500_likecount);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ArticleModel model = getItem(position);
            fillView(model, holder);

            return convertView;
        }

        /**
         * Rows without an image hide the icon and clear its tag, so a recycled view cannot match
         * an earlier image's tag. Otherwise the icon's tag becomes the file name from the image
         * URL, which is how imageLoadingListener finds this view later. On a cache miss an
         * asynchronous load starts and the icon gets a null bitmap meanwhile, which also wipes any
         * image left over from the row's previous use.
         */
        private void fillView(ArticleModel model, ViewHolder holder) {

            if (TextUtils.isEmpty(model.image_url)) {
                holder.mIconView.setVisibility(View.GONE);
                holder.mIconView.setTag("");
            } else {
                holder.mIconView.setVisibility(View.VISIBLE);

                String tag = FileHelper.getNameFromUri(model.image_url);
                holder.mIconView.setTag(tag);

                Bitmap bitmap = mLrucache.get(tag);
                if (bitmap == null) {
                    // loadImage is not bound to a view; the result reaches the icon only through
                    // imageLoadingListener's tag search.
                    mImageLoader.loadImage(model.image_url, mIconImageSize, imageLoadingListener);
                }

                holder.mIconView.setImageBitmap(bitmap);
            }

            holder.mDesView.setText(model.summary);
            holder.mLikeView.setText(model.like_count);
            holder.mTagView.setText(model.content_category);
            holder.mTitleView.setText(model.title);
        }

    }

    /**
     * Shared by all icon loads. Each callback derives the same file-name tag fillView used and
     * asks mListView for the view carrying it; if that row has scrolled away or been reused for
     * another image, no view is found and the result is dropped.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On failure the matching icon is cleared rather than left showing a previous picture.
            if (!TextUtils.isEmpty(imageUri)) {
                String tag = FileHelper.getNameFromUri(imageUri);
                View tmp = mListView.findViewWithTag(tag);
                if (tmp != null) {
                    ImageView iv = (ImageView) tmp;
                    iv.setImageBitmap(null);
                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            if (loadedImage != null && !TextUtils.isEmpty(imageUri)) {
                String tag = FileHelper.getNameFromUri(imageUri);
                View tmp = mListView.findViewWithTag(tag);
                if (tmp != null) {
                    ImageView iv = (ImageView) tmp;
                    iv.setImageBitmap(loadedImage);

                    // A bitmap is cached only when a matching view was found, so images for rows
                    // that have left the screen get loaded again later.
                    mLrucache.put(tag, loadedImage);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // A cancelled load clears the matching icon the same way as a failed one.
            if (!TextUtils.isEmpty(imageUri)) {
                String tag = FileHelper.getNameFromUri(imageUri);
                View tmp = mListView.findViewWithTag(tag);
                if (tmp != null) {
                    ImageView iv = (ImageView) tmp;
                    iv.setImageBitmap(null);
                }
            }
        }
    };

    /**
     * Item点击后是否需要插入数据库查看历史
     */
    protected abstract boolean arrowMarkBrowseHistory();

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //////**************************************** 抽象方法 ****************************************//////
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    protected abstract void getNewsDatas(int page, boolean needProgress);

    /**
     * Adapter with a richer row: title, publisher label, formatted time, body text, vote, favorite
     * and comment counts, and a small icon shown through ImgHelper. Data handling is inherited
     * unchanged; only getView differs.
     */
    class NewsAdapterForBayerArticle extends NewsAdapter {

        @Override
        public void addDatas(List<ArticleModel> datas) {
            super.addDatas(datas);
        }

        @Override
        public void setDatas(List<ArticleModel> datas) {
            super.setDatas(datas);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public ArticleModel getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.wincrm_item_base_newsmsg_activity_layout, parent, false);
                holder.img = (ImageView) convertView.findViewById(R.id.excitcamp_img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.remarkAdname = (TextView) convertView.findViewById(R.id.remarkadname);// 发布人
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.num_vote = (TextView) convertView.findViewById(R.id.num_vote);// 点赞
                holder.num_collection = (TextView) convertView.findViewById(R.id.num_collection);// 收藏
                holder.num_comment = (TextView) convertView.findViewById(R.id.num_comment);// 评论
                holder.del = (ImageView) convertView.findViewById(R.id.del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 默认不显示删除按钮
            holder.del.setVisibility(View.GONE);

            ArticleModel article = getItem(position);

            if (article != null) {
                holder.title.setText(article.getTitle());
                // Without a form label the publisher shows as --- followed by the user name in
                // parentheses; for user name u1 that reads ---(u1).
                holder.remarkAdname.setText(TextUtils.isEmpty(article.getFormLabel()) ? ("---" + "(" + article.getUsername() + ")") : article.getFormLabel());

                try {
                    // A time string DateHelper cannot parse is logged and shown as --- instead.
                    holder.time.setText(DateHelper.format(article.getTime()));
                } catch (ParseException e) {
                    WinLog.e(e);

                    holder.time.setText("---");
                }

                // Body text falls back to the summary when the content is empty, and each of the
                // three counts falls back to "0" when empty.
                holder.content.setText(TextUtils.isEmpty(article.getContent()) ? article.getSummury() : article.getContent());
                holder.num_vote.setText(TextUtils.isEmpty(article.getVote_count()) ? "0" : article.getVote_count());

                holder.num_collection.setText(TextUtils.isEmpty(article.getSc_count()) ? "0" : article.getSc_count());

                holder.num_comment.setText(TextUtils.isEmpty(article.getComment_count()) ? "0" : article.getComment_count());

                // 缩略图（小图）
                ImgHelper.displayImage(article.getSmall_icon(), holder.img);
            }

            return convertView;
        }

        /**
         * This holder shadows the outer ViewHolder inside this adapter, so the tag cast in getView
         * above refers to this type.
         */
        class ViewHolder {
            TextView title;
            ImageView img;
            TextView remarkAdname;
            TextView time;
            TextView content;
            TextView num_vote, num_collection, num_comment;// 点赞，收藏，评论
            ImageView del;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //////****************************** 请求资源树后由子类自己决定内容和事件 ***********************************//////
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onResourceDownloadSuccess() {
        // mResObj is provided by ResourceDownloaderBaseActivity once its download succeeds. The
        // sap code is stored first so later clicks pick the tree lookup. Each child code is then
        // resolved to a resource and turned into a cited view, appended in child order to mTopView
        // and kept in mTopFvs. A child missing from the database or with unreadable JSON is logged
        // and skipped while the rest still load.
        mSapCode = mResObj.getResData().getSapCode();

        if (mResObj.getChildCount() > 0) {
            mTopFvs = new ArrayList<>();

            ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            for (String childcode : mResObj.getAllChilds()) {
                try {
                    IFVView view = CitedFVHelper.getCitedFVView(this, ResourceObject.get(childcode), mResObj);

                    if (view != null) {
                        mTopFvs.add(view);

                        // Passing the current child count as the index appends after any views
                        // already in the header.
                        mTopView.addView(view.getLayoutView(), mTopView.getChildCount(), fillParams);
                    }
                } catch (TreeCodeRecord.NotExistInDBException e) {
                    WinLog.e(e);
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mTopFvs stays null when the resource had no children; otherwise each header view gets
        // its own onDestroy call.
        if (mTopFvs != null) {
            for (IFVView fv : mTopFvs) {
                fv.onDestroy();
            }
        }
    }

    /**
     * Overrides the base hook with no work, since this list is updated through setNewsDatas and
     * resetNewsDatas.
     */
    @Override
    public void updateCurrentView() {

    }
}
