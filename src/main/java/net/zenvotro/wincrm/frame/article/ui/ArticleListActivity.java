package net.zenvotro.wincrm.frame.article.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.protocol.p1xx.WinProtocol187;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.wincrm.frame.article.view.ArticleListThree;
import net.zenvotro.wincrm.frame.article.view.ArticleListTwo;
import net.zenvotro.wincrm.frame.article.view.DataInteractive;

/**
 * Article list of a node (fc FC_ARTICLE_LIST): the node's sapcode is the article type sent with
 * 187, its spec "2" picks the two-column waterfall (types 2-5), anything else the titled list with
 * pull-to-refresh. The list view asks for its pages through reqForSer and gets the replies back.
 */
public class ArticleListActivity extends ResourceDownloaderBaseActivity {

    private FrameLayout mContainer;
    private DataInteractive mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new FrameLayout(this);
        setContentView(mContainer);
    }

    @Override
    protected void onResourceDownloadSuccess() {
        hideProgressDialog();
        if (mListView != null) {
            return;
        }
        String title = mResObj.getResData().getName();
        String type = mResObj.getResData().getSapCode();
        View view;
        if ("2".equals(mResObj.getResData().getSpec())) {
            view = new ArticleListTwo(this, title, type);
        } else {
            view = new ArticleListThree(this, title, type);
        }
        mListView = (DataInteractive) view;
        mContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Asks for one page (20 articles) of the type; the reply goes to the list view.
     */
    public void reqForSer(String articleType, int page) {
        WinUserInfo user = mUserMgr.getUserInfo();
        WinProtocol187 p = new WinProtocol187(this, articleType, String.valueOf(page),
                String.valueOf(WinProtocol187.DEFAULTPAGESIZE), user == null ? "" : user.getId());
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response response, String msg) {
                if (mListView != null) {
                    mListView.onProtocolResult(type, response, msg);
                }
            }
        });
        p.sendRequest(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mListView != null) {
            mListView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void updateCurrentView() {
    }
}
