/*
 * Shows one question-and-answer entry. The entry arrives through TempData under "qa.answer.show"
 * and is drawn at once from its own fields. A 379 protocol request then fetches the full answer
 * and the related questions, and QaDb is used when the server reply is not successful. Related
 * questions fill a list below a header view, and tapping one stores that entry under the same key
 * and opens another instance of this screen. The title-bar button goes through
 * QAConst.toNewQuestion with a callback that sends a 428 vote request, whose result code reaches
 * ResultHandler.
 */
package net.zenvotro.wincrm.frame.qa2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviExecuteCallback;
import net.zenvotro.component.protocol.datamodle.Item379;
import net.zenvotro.component.protocol.datamodle.Result379ViewAnswer;
import net.zenvotro.component.protocol.p4xx.WinProtocol428;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.TempData;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsObject;
import net.zenvotro.winbase.utils.UtilsStringBuilder;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.preorder.SimpleBaseAdapter;

public class FCC110ViewAnswerActivity extends WinStatBaseActivity {

    private ListView listView;

    private ResultHandler mHandler;

    private RelateAdapter adapter;

    private Item379 item;

    /**
     * Starts as an empty result so resultAnswer is never null before a reply arrives;
     * requestAnswer's callback replaces it whole, either with the server result or with the QaDb
     * copy.
     */
    private Result379ViewAnswer resultAnswer = new Result379ViewAnswer();

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // parent.getAdapter() is the ListView's header-wrapping adapter, so getItem(position)
            // already skips the header row; the entry is stored under the same key onCreate reads,
            // which is how the next instance of this activity receives it.
            TempData.put("qa.answer.show", UtilsObject.deepCopy((Item379) parent.getAdapter().getItem(position)));
            Intent i = new Intent(FCC110ViewAnswerActivity.this, FCC110ViewAnswerActivity.class);
            NaviEngine.doJumpForward(FCC110ViewAnswerActivity.this, i);
        }
    };

    /**
     * Handed to QAConst.toNewQuestion from the title-bar button; whenever that code invokes
     * execute, a vote for the current entry is sent.
     */
    NaviExecuteCallback mexcuteListener = new NaviExecuteCallback() {
        @Override
        public void execute(ResourceObject resObj) {
            sendVoteRequest();
        }
    };

    /**
     * Vote reply handler: only non-negative error codes are forwarded, as the message's what
     * value, to mHandler so the dialog or toast is built on the handler's thread; negative codes
     * are dropped here.
     */
    WinProtocolBase.onResultCallback callback_428 = new WinProtocolBase.onResultCallback() {

        @Override
        public void onProtocolResult(final int type, final Response response, String localData) {
            if (response.mError >= 0) {
                mHandler.sendEmptyMessage(response.mError);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any request is sent, so callback_428 always has a handler to post to.
        mHandler = new ResultHandler(this);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        item = (Item379)TempData.get("qa.answer.show");

        // A missing entry or an empty itemId aborts creation, since both the answer request and
        // the vote request are keyed on itemId.
        if (item == null || TextUtils.isEmpty(item.itemId)) {
            throw new IllegalArgumentException("item id can not be empty.");
        }
        setPageInfo("FC_C110",null,null,item.title);
        this.setContentView(R.layout.wincrm_acvt_qa2_answer_layout);
        this.listView = (ListView)this.findViewById(R.id.qa_list_relates);
        View v;

        // The header layout depends on the project flavor; showData and showAnswer look up their
        // qa_* views inside whichever header is inflated here.
        if(Project.isLoreadBA())
        {
            v= this.getLayoutInflater().inflate(R.layout.wincrm_wgt_qa2_answer_header_for_lorealba_faq_layout, null);
        }else
        {
            v= this.getLayoutInflater().inflate(R.layout.wincrm_wgt_qa2_answer_header_layout, null);
        }
        // Added before setAdapter, the order older ListView versions require for header views;
        // isSelectable false keeps the header out of item clicks.
        this.listView.addHeaderView(v, null, false);

        adapter = new RelateAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
        initTitleBar();
        // The entry's own fields are drawn first so the page is filled before requestAnswer's
        // reply replaces them.
        showData();
        requestAnswer();
    }

    private void initTitleBar() {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);

        // Two project flavors use a fixed title string; all others take the title from QAConst.
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            titleBar.setTitle(getString(R.string.qa_title));
        } else {
            titleBar.setTitle(QAConst.getTitleCenter(this));
        }

        titleBar.setBackTitle("");

        // The vote switch is a string property compared with "1", so a missing value or any other
        // value leaves voting off.
        boolean enable_vote =  "1".equals(WinProperty.getInstance().getParameter("ENABLE_QA2_VOTE"));
        String rightBtnTitle = QAConst.getTitleRightbtn(this);

        if(!TextUtils.isEmpty(rightBtnTitle)){
            // With voting on, the right button shows a heart icon instead of the configured text;
            // either way it is made visible only when QAConst supplies a non-empty title.
            if(enable_vote && rightBtnTitle.length() > 0) {
                titleBar.setRightBtnVisiable(View.VISIBLE);
                titleBar.getRightButton().setBackgroundResource(R.drawable.wincrm_ic_ams_vote_heart_nor);
            } else {
                titleBar.setRightBtnVisiable(View.VISIBLE);
            	titleBar.setRightBtnTitle(rightBtnTitle);
            }
        }

        // The listener is attached even when the button stays hidden; a tap goes through
        // QAConst.toNewQuestion, which receives mexcuteListener as the route back to
        // sendVoteRequest.
        titleBar.setRightBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QAConst.toNewQuestion(FCC110ViewAnswerActivity.this, mexcuteListener);
            }
        });

        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FCC110ViewAnswerActivity.this);
            }
        });
    }

    private void sendVoteRequest() {

        // The user id is optional here: without stored user info, uid stays null and is passed to
        // the 428 protocol as is.
        WinUserManager userManager = new WinUserManager(getApplicationContext());
        WinUserInfo usr = userManager.getUserInfo();
        String uid = null;
        if (usr != null) {
            uid = usr.getId();
        }

        WinProtocol428 protocol = new WinProtocol428(getApplicationContext(), item.itemId, "379", uid);
        protocol.setCallback(callback_428);
        protocol.sendRequest(true);
    }

    /**
     * Looks the view up on every call; an id absent from the current layout makes findViewById
     * return null and this call throws.
     */
    protected void setViewVisibility(int id, int visible) {
        this.findViewById(id).setVisibility(visible);
    }

    /**
     * Null created and answer values are replaced with empty strings in the shared item itself, so
     * later reads of those fields see text, not null.
     */
    private void showData() {
        if (item.created == null) {
            item.created = "";
        }
        if (item.answer == null) {
            item.answer = "";
        }
        this.setText(R.id.qa_title, item.title);
        setText(R.id.qa_content, item.content);

        // The flavor branch either shows the item id or hides the content view when there is no
        // content; for example, content "" gives GONE.
        if(Project.isLoreadBA())
        {
            setText(R.id.qa_id, item.itemId);
        }
        else
        {
            setViewVisibility(R.id.qa_content, TextUtils.isEmpty(item.content) ? View.GONE : View.VISIBLE);
        }


        // With voting on, the related-questions label, its separator line and the question title
        // are hidden.
        boolean enable_vote =  "1".equals(WinProperty.getInstance().getParameter("ENABLE_QA2_VOTE"));
        if(enable_vote) {
            this.setViewVisibility(R.id.qa_related_questions_label, View.GONE);
            this.setViewVisibility(R.id.line_qa_sperate, View.GONE);
            this.setViewVisibility(R.id.qa_title, View.GONE);
        }

        this.setText(R.id.qa_answer_text, item.answer);
        // The answer time is blanked because the entry passed in carries none; showAnswer fills it
        // from the first server answer.
        this.setText(R.id.qa_answer_time, "");
        this.setText(R.id.qa_create_time, item.created);
    }

    private void showAnswer() {
        // Nothing is redrawn unless resultAnswer came from a successful server reply or QaDb
        // lookup, so a failed load leaves showData's content in place.
        if (!resultAnswer.success) {
            return;
        }
        // Title and content come from item, which requestAnswer has just overwritten from a
        // successful server result; a QaDb fallback leaves item's earlier values.
        this.setText(R.id.qa_title, item.title);
        this.setText(R.id.qa_content, item.content);

        if(!Project.isLoreadBA())
        {
            setViewVisibility(R.id.qa_content, TextUtils.isEmpty(item.content) ? View.GONE : View.VISIBLE);
        }

        this.setText(R.id.qa_create_time, resultAnswer.created);

        // Only the first answer is shown; when UtilsCollections.isEmpty reports the list empty,
        // the no-answer text appears and the answer time stays as showData set it.
        if (!UtilsCollections.isEmpty(resultAnswer.answers)) {
            String answerString = "";
            if(resultAnswer.answers.size() > 0) {
                answerString = resultAnswer.answers.get(0).answer;
            }
            if(Project.isLoreadBA()) {
                this.setText(R.id.qa_answer_text, answerString);
            } else {
                // The icon span covers only index 0. For answer "OK" the text is "  \nOK": the
                // first space becomes the suggestion icon, the second keeps a gap, and "\n" starts
                // the answer on the next line.
                SpannableString ss = new SpannableString("  \n"+ answerString);  //需要有空格
                ImageSpan imageSpan= new ImageSpan(this, R.drawable.wincrm_ic_qa_sugestion);
                ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                TextView v = (TextView) findViewById(R.id.qa_answer_text);
                v.setText(ss);
            }
            setText(R.id.qa_answer_time, resultAnswer.answers.get(0).answerCreated);
        }
        else {
            this.setText(R.id.qa_answer_text, getString(R.string.qa_no_answer));
        }

        // Related questions replace the list contents; tapping one opens this screen again for
        // that entry.
        adapter.setItems(resultAnswer.relates);
    }

    private void requestAnswer() {
        // The protocol is built with the current user's id, configured by viewAnswer for this
        // itemId, and only then given its callback and sent.
        final WinProtocol379 p = new WinProtocol379(WinUserManager.getUserInfo(this).getId());
        p.viewAnswer(item.itemId);
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response response, String localData) {
                // Error -1 is the no-network case and 0 a parsed reply; any other code is mapped
                // to a message by ErrorInfoConstants, which is shown only when non-empty.
                switch(response.mError){
                    case -1:
                        WinToast.show(FCC110ViewAnswerActivity.this, R.string.load_acvt_no_nw);
                        break;
                    case 0:
                        final Result379ViewAnswer r = p.getAnswer();
                        // The result is read in the callback but applied inside ForeTask.onFore,
                        // where the views and the shared fields are changed.
                        new ForeTask() {
                            @Override
                            public void onFore() {

                                if(r.success){
                                    // A successful server answer becomes resultAnswer, and its
                                    // title and content are copied into item before showAnswer,
                                    // which reads them from item.
                                    FCC110ViewAnswerActivity.this.resultAnswer = r;
                                    item.title = resultAnswer.title;
                                    item.content = resultAnswer.content;
                                    showAnswer();
                                }
                                else{
                                    // On an unsuccessful reply, the locally stored answer for this
                                    // itemId is tried; if that also lacks success, a failure toast
                                    // is shown with localData appended when present.
                                    FCC110ViewAnswerActivity.this.resultAnswer = QaDb.Answer.getAnswer(item.itemId);
                                    if(resultAnswer.success){
                                        showAnswer();
                                    }
                                    else {
                                        UtilsStringBuilder sb = new UtilsStringBuilder(128);
                                        sb.append(getString(R.string.qa_get_answer_fail));
                                        if(!TextUtils.isEmpty(localData)){
                                            sb.append(localData);
                                        }
                                        WinToast.show(FCC110ViewAnswerActivity.this, sb.toString());
                                    }

                                }
							}
                        }.start();

                        break;
                    default:
                        String msg =  ErrorInfoConstants.getErrMsg(response.mError);
                        if(!TextUtils.isEmpty(msg)){
                            WinToast.show(FCC110ViewAnswerActivity.this, msg);
                        }
                        break;
                }
            }
        });
        p.sendRequest(true);
    }

    /**
     * Shows a non-cancelable warning dialog whose single button only dismisses it; ResultHandler
     * uses it for the vote-success message.
     */
    private static void createDialog(Context context, String error_msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.warm_warning));
        builder.setMessage(error_msg);
        builder.setNegativeButton(context.getString(R.string.ok), null);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Binds each related entry's title into a recycled or freshly inflated row; its items come
     * from adapter.setItems in showAnswer.
     */
    private class RelateAdapter extends SimpleBaseAdapter<Item379> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.wincrm_item_qa2_relate_list_layout, null);
            }

            Item379 item = getItem(position);
            TextView title = (TextView)convertView.findViewById(R.id.qa_relate_title);
            title.setText(item.title);
            return convertView;
        }
    }

    /**
     * Receives vote result codes from callback_428: 0 gives the vote-success dialog, and any other
     * code a toast of ErrorInfoConstants' message for it. Created in onCreate without a Looper
     * argument, it handles messages on that thread's looper.
     */
    private static class ResultHandler extends Handler {

        private Activity mActivity;

        public ResultHandler(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    createDialog(mActivity, mActivity.getString(R.string.qa_vote_success));
                    break;
                default:
                    WinToast.show(mActivity.getApplicationContext(), ErrorInfoConstants.getErrMsg(msg.what));
                    break;
            }
        }
    }
}
