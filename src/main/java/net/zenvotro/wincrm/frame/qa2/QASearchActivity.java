/*
 * Search screen over the questions stored in QaDb. search() merges the user's questions with the
 * hot list, removes repeated item ids and keeps those whose title or content contains the text.
 * The list is filled through a SimpleBaseAdapter. It searches once on open, using the "text"
 * extra, and again on each button press. A tapped result is copied into TempData, and the answer
 * page opens to read it.
 */
package net.zenvotro.wincrm.frame.qa2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.Item379;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.xlistview.XListView4Chat;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.TempData;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.UtilsObject;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.preorder.SimpleBaseAdapter;

/**
 * Finds the questions kept in QaDb (the user's and the hot list) whose title or text holds the
 * extra "text"; tapping one opens its answer.
 */
public class QASearchActivity extends WinStatBaseActivity {

    /**
     * Holds the search text. It starts from the "text" extra and is read again on every search.
     */
    private EditText mSearchText;

    /**
     * Each row shows only the question title, and convertView is reused when it is given.
     */
    private SimpleBaseAdapter<Item379> mAdapter = new SimpleBaseAdapter<Item379>() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with no parent, so root layout params in the row layout are not
                // applied.
                convertView = getLayoutInflater().inflate(R.layout.wincrm_item_qa2_relate_list_layout, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.qa_relate_title);
            title.setText(getItem(position).title);
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wincrm_acvt_qa2_question_list_layout);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.qa_search_title));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(QASearchActivity.this);
            }
        });

        // Refresh and load more are both off, because the results come from local data only.
        XListView4Chat listView = (XListView4Chat) findViewById(R.id.questionList);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the list's own adapter. Rows whose item is not an Item379
                // do nothing when tapped.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof Item379) {
                    // The answer page reads the question from TempData under "qa.answer.show", and
                    // it gets a copy made by UtilsObject.deepCopy.
                    TempData.put("qa.answer.show", UtilsObject.deepCopy((Item379) item));
                    Intent i = new Intent(QASearchActivity.this, FCC110ViewAnswerActivity.class);
                    NaviEngine.doJumpForward(QASearchActivity.this, i);
                }
            }
        });

        mSearchText = (EditText) findViewById(R.id.qa_search_text);
        // A missing extra leaves the field empty, and an empty field lists every stored question.
        mSearchText.setText(getIntent().getStringExtra("text"));
        findViewById(R.id.qa_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // The first search runs as soon as the screen opens.
        search();
    }

    private void search() {
        // Trimmed; an empty string matches every question.
        String s = mSearchText.getText().toString().trim();
        // The user's questions come first and the hot list is appended after them.
        List<Item379> all = QaDb.Mine.selectAll();
        all.addAll(QaDb.Hot.selectAll());
        List<String> ids = new ArrayList<String>();
        List<Item379> found = new ArrayList<Item379>();
        for (Item379 item : all) {
            // The first copy of an id wins, and matching is case-sensitive. For example, with Mine
            // [A] and Hot [A, B] and an empty text, found is [A from Mine, B].
            if (!ids.contains(item.itemId) && (TextUtils.isEmpty(s) || contains(item.title, s) || contains(item.content, s))) {
                ids.add(item.itemId);
                found.add(item);
            }
        }
        mAdapter.setItems(found);
        // The toast is shown only when nothing matched; the list is still replaced with the empty
        // result.
        if (found.isEmpty()) {
            WinToast.show(this, R.string.qa_search_none);
        }
    }

    private static boolean contains(String text, String s) {
        // A null title or content never matches.
        return text != null && text.contains(s);
    }
}
