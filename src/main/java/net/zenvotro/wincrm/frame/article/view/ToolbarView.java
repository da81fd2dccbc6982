/*
 * Shows the comment, vote and share buttons for an article or user-generated item, and keeps their
 * counts and the vote icon in step with server replies and broadcasts. A caller first passes an
 * Article or UgcGoods to initComponentForArticle or initComponentForUgc, which store the id and
 * target type that every later request and click reuses. A vote click sends protocol 426, and a
 * successful share sends protocol 425; both replies arrive in onProtocolResult and are applied on
 * the UI handler. A comment broadcast raises the shown comment count, so registerReceiver and
 * unregisterReceiver must be called as a pair.
 */
package net.zenvotro.wincrm.frame.article.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.libadapter.winshare.WinShareSDKHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.Article;
import net.zenvotro.component.protocol.datamodle.CommModel;
import net.zenvotro.component.protocol.datamodle.UgcGoods;
import net.zenvotro.component.protocol.datamodle.Vote;
import net.zenvotro.component.protocol.p4xx.WinProtocol425;
import net.zenvotro.component.protocol.p4xx.WinProtocol426;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.libadapter.winsharesdk.ShareParam;
import net.zenvotro.winbase.libadapter.winsharesdk.ShareResultListenerType;
import net.zenvotro.winbase.libadapter.winsharesdk.WinShareResultListener;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.article.LoginHelper;
import net.zenvotro.wincrm.frame.article.ui.ShowInfosListActivity;

public class ToolbarView extends GoddessBaseView implements View.OnClickListener, WinProtocolBase.onResultCallback, WinShareResultListener {

    /**
     * Cast to Activity for login checks and navigation, so the view must be created with an
     * Activity context or those calls throw ClassCastException.
     */
    private Context mCt;
    private View mRootView;

    private WinProtocol425 mWp425;
    private WinProtocol426 mWp426;

    private ImageView mVoteIcon;
    private TextView mCommentTv;
    private TextView mVoteTv;
    private View mComment;
    private View mShare;
    private View mCollection;
    /**
     * Set only by initComponent; until then, clicks send null id and type.
     */
    private String mArticleOrUgcId;
    private String mTargettype;
    /**
     * True only after a successful 426 reply seen by this view; isOwVote instead comes from the
     * model or setVoteState, and either flag blocks another vote request.
     */
    private boolean isVote = false;
    private boolean isOwVote = false;
    private Article mArticle;
    private UgcGoods mUgcGoods;
    /**
     * Parsed from the model's comment count, then raised by one for each comment broadcast.
     */
    private int mCommentCount;
    private ArticleCommentBroadcastReceiver mArticleCommentBroadcastReceiver;

    public ToolbarView(Context context) {
        super(context);
        init(context);
    }

    public ToolbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ToolbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        mCt = context;
        // Inflated with attachToRoot false and then added by hand, so the layout params come from
        // this view without attaching the layout twice.
        mRootView = LayoutInflater.from(mCt).inflate(R.layout.wincrm_wgt_article_toolbar_layout, this, false);
        addView(mRootView);
        mCommentTv = (TextView) mRootView.findViewById(R.id.article_comment_desc);
        mVoteTv = (TextView) mRootView.findViewById(R.id.article_collection_desc);
        mVoteIcon = (ImageView) mRootView.findViewById(R.id.article_vote_icon);
        mComment = mRootView.findViewById(R.id.article_comment);
        // One project flavour hides the comment button entirely.
        if (Project.isGskedp()) {
            mComment.setVisibility(View.GONE);
        }
        mCollection = mRootView.findViewById(R.id.article_collection);
        mShare = mRootView.findViewById(R.id.article_share);
        mComment.setOnClickListener(this);
        mCollection.setOnClickListener(this);
        mShare.setOnClickListener(this);
        // Both protocol objects are created once and reused for every request; their replies all
        // come back through onProtocolResult.
        mWp425 = new WinProtocol425(mCt);
        mWp425.setCallback(this);
        mWp426 = new WinProtocol426(mCt);
        mWp426.setCallback(this);
    }

    /**
     * Each call makes a new receiver and overwrites the field, so only the latest one can be
     * unregistered; call this once for each unregisterReceiver call.
     */
    public void registerReceiver() {
        mArticleCommentBroadcastReceiver = new ArticleCommentBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_article_comment");
        mCt.registerReceiver(mArticleCommentBroadcastReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        // The null check and reset let this be called more than once, since Android throws
        // IllegalArgumentException when a receiver that is not registered is unregistered.
        if (null != mArticleCommentBroadcastReceiver) {
            mCt.unregisterReceiver(mArticleCommentBroadcastReceiver);
            mArticleCommentBroadcastReceiver = null;
        }
    }

    /**
     * 分享成功后发请求
     */
    private void req425FormSer(String platform) {
        // Nothing is sent unless the login check passes.
        if (LoginHelper.LoginDetect((Activity) mCt)) {
            // Some project flavours identify the user by a BA id, the rest by the ordinary user
            // id.
            if (Project.isLoreadBA() || Project.isMaybellineba()) {
                mWp425.setUserid(WinUserManager.getUserManager(mCt).getBaUserInfo().getBaid());
            } else {
                mWp425.setUserid(WinUserManager.getUserManager(mCt).getUserInfo().getId());
            }
            mWp425.setTargetid(mArticleOrUgcId);
            mWp425.setTargettype(mTargettype);

            // The platform name reported by the share callback, or "error" when it was null.
            mWp425.setShare_src(platform);
            mWp425.sendRequest(true);
            // The dialog is shown only for 425 requests; onProtocolResult hides it.
            showProgressDialog();
        }
    }

    private void req426FormSer() {
        if (LoginHelper.LoginDetect((Activity) mCt)) {
            if (Project.isLoreadBA() || Project.isMaybellineba()) {
                mWp426.setUserid(WinUserManager.getUserManager(mCt).getBaUserInfo().getBaid());
            } else {
                mWp426.setUserid(WinUserManager.getUserManager(mCt).getUserInfo().getId());
            }
            mWp426.setTargetid(mArticleOrUgcId);
            mWp426.setTargettype(mTargettype);
            // Vote requests always use vote type "1".
            mWp426.setVotetype("1");
            mWp426.sendRequest(true);
        }
    }

    public void initComponentForArticle(Article article) {
        this.mArticle = article;
        // Target type "0" makes setCommentOrVote read the model as an Article.
        initComponent(article.getId(), "0", String.format(mCt.getString(R.string.loreal_goddess_people_praise_ad_browse), article.getVote_count(), article.getBrowse_count()),
                article.getVoter_header_list(), article.isVoted());
        // Must run after initComponent, because it branches on the mTargettype set there.
        setCommentOrVote(this.mArticle);
    }

    public void initComponentForUgc(UgcGoods ugcgoods) {
        this.mUgcGoods = ugcgoods;
        initComponent(mUgcGoods.getId(), "1", String.format(mCt.getString(R.string.loreal_goddess_people_praise_ad_browse), mUgcGoods.getVote_count(), mUgcGoods.getBrowse_count()),
                mUgcGoods.getVote_list(), mUgcGoods.isVoted());
        setCommentOrVote(mUgcGoods);
    }

    /**
     * 初始化此组件，传入用于与后台请求数据的参数
     *
     * @param id            id
     * @param targettype 0:活动绑定菜品文章，1：ugc。
     */
    private void initComponent(String id, String targettype, String desc,
                               List<Vote> prauiseurls, boolean isowvote) {
        mArticleOrUgcId = id;
        mTargettype = targettype;
        isOwVote = isowvote;
        setVoteState(isOwVote);
    }

    /**
     * 设置投票状态
     */
    public void setVoteState(boolean state) {
        this.isOwVote = state;
        if (!isOwVote) {
            mVoteIcon.setImageResource(R.drawable.wincrm_ic_ams_vote_heart_nor);
        } else {
            mVoteIcon.setImageResource(R.drawable.wincrm_ic_ams_vote_heart_prs);
        }
    }

    public void setCommentOrVote(CommModel cmodle) {
        // The model is cast by mTargettype, so a model that does not match the stored type throws
        // ClassCastException, and any other type leaves the labels unchanged. Integer.parseInt
        // throws on a null or non-numeric comment count; a count of "5" shows the comment label
        // followed by "(5)".
        if ("0".equalsIgnoreCase(mTargettype)) {
            mCommentTv.setText(mCt.getString(R.string.comment) + "(" + ((Article) cmodle).getComment_count() + ")");
            mCommentCount = Integer.parseInt(((Article) cmodle).getComment_count());
            mVoteTv.setText(mCt.getString(R.string.vote) + "(" + ((Article) cmodle).getVote_count() + ")");
        } else if ("1".equalsIgnoreCase(mTargettype)) {
            mCommentTv.setText(mCt.getString(R.string.comment) + "(" + ((UgcGoods) cmodle).getComment_count() + ")");
            mCommentCount = Integer.parseInt(((UgcGoods) cmodle).getComment_count());
            mVoteTv.setText(mCt.getString(R.string.vote) + "(" + ((UgcGoods) cmodle).getVote_count() + ")");
        }

    }

    /**
     * Reports only a vote made through this view, not the isOwVote state.
     */
    public boolean isVote() {
        return isVote;
    }

    @Override
    public void onClick(View v) {
        // The intent and bundle are built for every click but used only by the comment branch.
        Intent intent = new Intent(mCt, ShowInfosListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", mArticleOrUgcId);
        bundle.putString("targettype", mTargettype);
        int viewId = v.getId();
        if (viewId == R.id.article_comment) {
            WinStatUtils.AddClickEvent(mCt, "FC_COMMENT_EVENT", mArticleOrUgcId);
            bundle.putString("votetype", "0");
            intent.putExtras(bundle);
            NaviEngine.doJumpForward((Activity) mCt, intent);
        } else if (viewId == R.id.article_collection) {
            WinStatUtils.AddClickEvent(mCt, "FC_VOTE_EVENT", mArticleOrUgcId);
            // A vote made earlier (isOwVote) or through this view (isVote) shows a toast instead
            // of sending another request.
            if (isVote || isOwVote) {
                WinToast.show(mCt, mCt.getString(R.string.voted));
            } else {
                req426FormSer();
            }
        } else if (viewId == R.id.article_share) {
            WinStatUtils.AddClickEvent(mCt, "FC_SHARE_EVENT", mArticleOrUgcId);
            if (LoginHelper.LoginNormalDetect((Activity) mCt)) {
                ShareParam sp = new ShareParam();
                // Share fields are chosen by target type; when the matching model has not been
                // set, the method returns without sharing.
                if ("0".equalsIgnoreCase(mTargettype) && null != mArticle) {
                    if (Project.isGskedp()) {
                        sp.setShareText(mArticle.getShareContent());
                        // This project flavour shares only its share content, with an empty image
                        // URL.
                        sp.setImageUrl("");
                    } else {
                        sp.setShareText(mArticle.getTitle() + mArticle.getShare_link());
                        sp.setUrl(mArticle.getShare_link());
                        sp.setImageUrl(mArticle.getSmall_icon());
                        sp.setTitle(mArticle.getTitle());
                    }
                } else if ("1".equalsIgnoreCase(mTargettype) && null != mUgcGoods){
                    sp.setShareText(mUgcGoods.getTitle() + mUgcGoods.getShare_link());
                    sp.setUrl(mUgcGoods.getShare_link());
                    sp.setTitle(mUgcGoods.getTitle());
                    sp.setImageUrl(mUgcGoods.getSmall_icon());
                } else {
                    return;
                }
                // Passing this as the listener routes the share outcome to onResults.
                WinShareSDKHelper.startShare(mCt,sp,this);
            }
        }

    }

    @Override
    public void onProtocolResult(int protocol, final Response response, String message) {
        // Runs for every protocol, including 426, which never showed a dialog.
        hideProgressDialogOnUi();
        switch (protocol) {
            case 425:
                // Toasts and view updates are posted to the UI handler, so they run on the main
                // thread whatever thread delivered the callback.
                UtilsThread.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.mError == 0) {
                            WinToast.show(mCt,
                                    R.string.mmbr_loreal_ba_oper_alert_sucess);
                        } else {
                            WinToast.show(mCt, ErrorInfoConstants.getErrMsg(response.mError));
                        }
                    }
                });
                break;
            case 426:
                UtilsThread.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.mError == 0) {
                            // The shown count is the model's stored count plus one, for example
                            // "7" becomes "(8)". The model itself is not updated, and the isVote
                            // check stops later successes from adding one again.
                            if (!isVote) {
                                if ("0".equalsIgnoreCase(mTargettype)) {
                                    int votecount = Integer.valueOf(mArticle.getVote_count());
                                    mVoteTv.setText(mCt.getString(R.string.vote) + "(" + (votecount +1 ) + ")");
                                } else if ("1".equalsIgnoreCase(mTargettype)) {
                                    mVoteTv.setText(mCt.getString(R.string.vote) + "(" + (Integer.parseInt(mUgcGoods.getVote_count()) + 1) + ")");
                                }
                                mVoteIcon.setImageResource(R.drawable.wincrm_ic_ams_vote_heart_prs);
                            }
                            isVote = true;
                        } else {
                            // A failed vote clears isVote, so the user may try again unless
                            // isOwVote is set.
                            isVote = false;
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onResults(String platform, ShareResultListenerType type) {
        if (ShareResultListenerType.SHARE_SUCCESS == type) {
            // Only a successful share reports to the server; other result types are ignored.
            req425FormSer(null == platform ? "error" : platform);
        }
    }

    private class ArticleCommentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_article_comment".equals(action)) {
                // Counts up from the locally held value instead of reading the model again, so
                // each broadcast adds exactly one.
                mCommentCount ++;
                mCommentTv.setText(mCt.getString(R.string.comment) + "(" + mCommentCount + ")");
            }
        }
    }
}
