/*
 * Shows a list of questions, either the user's own or the popular ones as chosen by the subclass
 * through isMine(), with pull-to-refresh, live title filtering and navigation to an answer screen
 * or a search screen. onCreate picks a layout from the ENABLE_QA2_VOTE property and a project
 * flag, wires up the list, and fills it at once from QaDb. A network request runs after the
 * resource download succeeds or on pull-to-refresh. On success the list is rebuilt from QaDb
 * again, not from the response object. The downloaded resource object is kept in TempData under a
 * tree-code key and copied to a shared key before each navigation.
 */
package net.zenvotro.wincrm.frame.qa2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.Item379;
import net.zenvotro.component.protocol.datamodle.Result379;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.xlistview.XListView4Chat;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.TempData;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.utils.UtilsObject;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.preorder.SimpleBaseAdapter;

public abstract class QuestionListActivity extends ResourceDownloaderBaseActivity {

    protected XListView4Chat listView;

    protected QuestionAdapter adapter = new QuestionAdapter();

    private EditText edSearch;

    private ResourceDownloaderBaseActivity mContext;

    /**
     * Set once in onCreate from the launching intent and only exposed to subclasses through
     * isEmbed().
     */
    private boolean embed = false;

    protected boolean isEmbed() {
        return embed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When voting is on (the property equals exactly "1"), the layout without a search box is
        // used and initSearch is skipped. edSearch then stays null, and neither local filtering
        // nor the search screen is reachable.
        boolean enable_vote = "1".equals(WinProperty.getInstance().getParameter("ENABLE_QA2_VOTE"));

        if (!enable_vote) {
            if (Project.isLoreadBA()) {
                setContentView(R.layout.wincrm_acvt_qa2_question_list_for_lorealba_faq_layout);
                setPageId("FC_BA_FAQDetail");
            } else {
                setContentView(R.layout.wincrm_acvt_qa2_question_list_layout);
            }
        } else {
            setContentView(R.layout.wincrm_acvt_qa2_question_list_without_search_layout);
        }

        mContext = this;

        // The launching intent must carry a "bundledata" bundle extra; the embed flag inside it
        // defaults to false when absent.
        embed = getIntent().getBundleExtra("bundledata").getBoolean("embed", false);

        WinLog.t("embed ? ", "" + embed);

        listView = (XListView4Chat)findViewById(R.id.questionList);
        // Only pull-down refresh is active and it reaches requestData through mXListViewListener;
        // the load-more callback is empty because loading more is disabled here.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(mXListViewListener);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(itemClickListener);

        if (!enable_vote) {
            initSearch();
        }

        // Fills the list from the local database before any network request, so cached questions
        // appear immediately.
        showData();
    }

    /**
     * True selects the Mine table and the mine request and shows the answered or unanswered status
     * on each row; false selects the Hot table and hides that status.
     */
    protected abstract boolean isMine();

    private XListView4Chat.IXListViewListener mXListViewListener = new XListView4Chat.IXListViewListener() {

        @Override
        public void onRefresh() {
            requestData();
        }

        @Override
        public void onLoadMore() {
        }
    };

    /**
     * Reads the whole table on every call, and filtering then works on this fresh list.
     */
    private List<Item379> getItemsFromDb() {
        return isMine()?QaDb.Mine.selectAll():QaDb.Hot.selectAll();
    }

    private void showData() {
        filter(null);
    }

    /**
     * Keeps, in their original order and in a new list, the items whose title contains s as a
     * case-sensitive substring; for example "pay" matches "How to pay" but not "Payment".
     */
    private List<Item379> filter(List<Item379> items, String s) {
        List<Item379> filterItems = new ArrayList<Item379>();
        for (Item379 item : items) {
            if (item.title.contains(s)) {
                filterItems.add(item);
            }
        }
        return filterItems;
    }

    /**
     * Null becomes empty and the text is trimmed, so "  pay " filters by "pay" and an empty or
     * blank string shows every row.
     */
    private void filter(String s) {
        if (s == null) {
            s = "";
        }
        s = s.trim();
        List<Item379> items = getItemsFromDb();

        if (!TextUtils.isEmpty(s)) {
            items = filter(items, s);
        }
        adapter.setItems(items);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks do nothing while getResourceObj() returns null.
            if (getResourceObj() != null) {
                // Copies the resource object stored under this tree's key in
                // onResourceDownloadSuccess to the plain "qa_resourceobj" key before the next
                // screen opens.
                if (TempData.get(mResObj.getTreeCode() + "qa_resourceobj") != null) {
                    TempData.putUnique("qa_resourceobj", TempData.get(mResObj.getTreeCode() + "qa_resourceobj"));
                }
                // A deep copy of the clicked row is handed over under "qa.answer.show", so the
                // next screen gets its own object, separate from the adapter's list.
                TempData.put("qa.answer.show", UtilsObject.deepCopy((Item379) parent.getAdapter().getItem(position)));
                Activity parentActvity = mContext;
                // When mDectorView is set, the jump starts from the parent activity instead of
                // this one; doSearch applies the same rule.
                if (mContext.mDectorView) {
                    parentActvity = mContext.getParent();
                }
                Intent i = new Intent(parentActvity, FCC110ViewAnswerActivity.class);
                NaviEngine.doJumpForward(parentActvity, i);
            }
        }
    };

    /**
     * There are two search paths: the button opens the search screen with the current text, while
     * every edit filters the local list in place through filter(String).
     */
    private void initSearch() {
        TextView v = (TextView)findViewById(R.id.qa_search_btn);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        edSearch = (EditText)findViewById(R.id.qa_search_text);
        edSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
    }

    private void doSearch() {
        // Reads the text back from the view by its id rather than through edSearch; the trimmed
        // text goes to the search screen as the "text" extra.
        TextView st = (TextView)findViewById(R.id.qa_search_text);
        String text = st.getText().toString().trim();
        Activity parentActvity = mContext;
        if (mContext.mDectorView) {
            parentActvity = mContext.getParent();
        }
        // Unlike the click handler, this checks mResObj for null itself before reading its tree
        // code.
        if((mResObj != null) && (TempData.get(mResObj.getTreeCode() + "qa_resourceobj") != null)){
            TempData.putUnique("qa_resourceobj", TempData.get(mResObj.getTreeCode() + "qa_resourceobj"));
        }

        Intent i = new Intent(parentActvity, QASearchActivity.class);
        i.putExtra("text", text);
        NaviEngine.doJumpForward(parentActvity, i);
    }

    @Override
    protected void onResume () {
        super.onResume();
    }

    private void requestData() {
        // The dialog shown here is hidden in the request callback whatever the outcome.
        showProgressDialog();
        if (isMine()) {
            requestMine();
        } else {
            requestHot();
        }
    }

    private void request379(final WinProtocol379 p){
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int requestId, Response response, String errmsg) {
                // Runs on the UI thread for every response, so the dialog and the refresh header
                // are cleared even when the request fails.
                new ForeTask() {

                    @Override
                    public void onFore() {
                        hideProgressDialog();
                        listView.stopRefresh();
                    }
                }.start();
                // -1 shows the no-network toast. 0 rebuilds the list only when the result reports
                // success. Any other code shows its message from ErrorInfoConstants if one exists.
                // A result with success false produces no message at all.
                switch (response.mError) {
                    case -1:
                        WinToast.show(QuestionListActivity.this, R.string.load_acvt_no_nw);
                        break;
                    case 0:
                        Result379 result = p.getResult();
                        if (result.success) {
                            new ForeTask() {

                                @Override
                                public void onFore() {
                                    hideProgressDialog();
                                    listView.stopRefresh();
                                    listView.setRefreshTime(UtilsDate.getyyyyMMddHHmm(
                                            System.currentTimeMillis()));
                                    showData();
                                }
                            }.start();
                        }
                        break;
                    default:
                        String msg = ErrorInfoConstants.getErrMsg(response.mError);
                        if (!TextUtils.isEmpty(msg)) {
                            WinToast.show(QuestionListActivity.this, msg);
                        }
                        break;
                }
            }
        });
        p.sendRequest(true);
    }

    private void requestMine() {
        // Both requests are built the same way from the logged-in user's id. They differ only in
        // mineQuestion versus hotQuestion before the shared request379 call.
        WinProtocol379 p = new WinProtocol379(WinUserManager.getUserInfo(this).getId());
        p.mineQuestion();
        request379(p);
    }

    private void requestHot() {
        WinProtocol379 p = new WinProtocol379(WinUserManager.getUserInfo(this).getId());
        p.hotQuestion();
        request379(p);
    }

    /**
     * Rows are inflated from one of two layouts depending on the project flag, and recycled views
     * are reused without inflating again.
     */
    protected class QuestionAdapter  extends SimpleBaseAdapter<Item379>{

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                if (Project.isLoreadBA()) {
                    convertView = LayoutInflater.from(QuestionListActivity.this)
                            .inflate(R.layout.wincrm_item_qa2_list_for_lorealba_faq_layout, null);
                } else {
                    convertView = LayoutInflater.from(QuestionListActivity.this)
                            .inflate(R.layout.wincrm_item_qa2_list_layout, null);
                }
            }
            Item379 item = adapter.getItem(position);
            TextView tv = (TextView)convertView.findViewById(R.id.qa_title);

            if (Project.isLoreadBA()) {
                TextView tv_id = (TextView)convertView.findViewById(R.id.qa_id);
                // The id column exists only in the alternate layout; an empty or null itemId shows
                // "Q--".
                tv_id.setText(!TextUtils.isEmpty(item.itemId) ? item.itemId : "Q--");
            }

            // A non-empty like value is appended in parentheses, so title "Refund" with like "3"
            // becomes "Refund (3)".
            if (item.like != null && item.like.length() > 0) {
                tv.setText(item.title   + " (" + item.like + ")");
            } else {
                tv.setText(item.title);
            }

            // Status is shown only in the mine list, colored and worded by hasAnswer(). In the hot
            // list the view is hidden, so a recycled row shows no status left over from before.
            if (isMine()) {
                TextView status = (TextView)convertView.findViewById(R.id.qa_status);
                if (item.hasAnswer()) {
                    status.setTextColor(QAConst.answeredColor);
                    status.setText(R.string.qa_have_answer);
                } else {
                    status.setTextColor(QAConst.noanswerColor);
                    status.setText(R.string.qa_not_answer);
                }
                convertView.findViewById(R.id.qa_status).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.qa_status).setVisibility(View.GONE);
            }
            // Rows alternate by position: 0, 2, 4 are white and 1, 3, 5 use QAConst.evenColor.
            // Both branches set a color, so a recycled view never keeps its previous one.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(Color.WHITE);
            } else {
                convertView.setBackgroundColor(QAConst.evenColor);
            }

            return convertView;
        }

    }

    @Override
    public void updateCurrentView() {
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Drops the per-tree resource object stored in onResourceDownloadSuccess.
        TempData.remove(mResObj.getTreeCode()+ "qa_resourceobj");
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // Stored under a key prefixed with the tree code so that the click handler and doSearch
        // can find it later.
        TempData.put(mResObj.getTreeCode() + "qa_resourceobj", getResourceObj());
        hideProgressDialog();
        requestData();//call this after download success
    }
}
