/*
 * News list screen that fills fields inherited from BaseNewsMsgActivity: title bar, list and
 * header view. Once the node's resources have downloaded, it asks NewsManager for page 1 of the
 * category. Each page reply is moved to the UI thread and handed to setNewsDatas together with
 * this screen's adapter. Reading history is marked through arrowMarkBrowseHistory.
 */
package net.zenvotro.wincrm.frame.newsmsg;

import android.os.Bundle;
import android.view.ViewGroup;

import java.util.List;

import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.xlistview.XListView4Chat;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.newsmsg.model.ArticleModel;

/**
 * The news list of a node (fc FC_4500): the articles of the type in the node's "category", 20 a
 * page, pulled to refresh and to load more; the articles read are kept in the history.
 */
public class FC_4500_NewsMsgActivity extends BaseNewsMsgActivity {

    /**
     * The adapter given to the list, and passed again to setNewsDatas with each page.
     */
    private NewsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_cont_fc_4500_layout);
        // These fields belong to the base class and are assigned here, right after setContentView.
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mListView = (XListView4Chat) findViewById(R.id.list);
        mTopView = (ViewGroup) mInflater.inflate(R.layout.wincrm_wgt_cmmn_cited_fv1000_layout, null);
        // The cited header is added before setAdapter is called.
        mListView.addHeaderView(mTopView);
        mAdapter = new NewsAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshEnable(true);
        // Pull to refresh is on; load more starts disabled.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(mXListViewListener);
        mListView.setOnItemClickListener(listItemClickListener);
    }

    @Override
    protected void onResourceDownloadSuccess() {
        super.onResourceDownloadSuccess();
        hideProgressDialog();
        // Loads page 1 with the progress dialog once the node's resource data is available.
        getNewsDatas(1, true);
    }

    @Override
    protected boolean arrowMarkBrowseHistory() {
        return true;
    }

    @Override
    protected void getNewsDatas(int page, boolean needProgress) {
        if (needProgress) {
            showProgressDialog();
        }
        // The article type is the node's category; the page size comes from mPageSize.
        mNewsMng.getNews(mResObj.getResData().getCategory(), page, mPageSize, new NewsManager.NewsListener() {
            @Override
            public void onNews(final int page, final List<ArticleModel> news) {
                // NewsManager calls back on the reply's thread, so the list and dialog are updated
                // on the UI thread. news is null when the request failed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        setNewsDatas(news, page, mAdapter);
                    }
                });
            }
        });
    }
}
