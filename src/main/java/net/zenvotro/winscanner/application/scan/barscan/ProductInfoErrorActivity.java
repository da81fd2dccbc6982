/*
 * Shows why a product lookup failed: the "msg" extra becomes the message text and the "code" extra
 * is passed to setPageTc, under the fixed page id FC_X002_ERROR. Both the title bar's back button
 * and the back_btn button leave through NaviEngine.doJumpBack.
 */
package net.zenvotro.winscanner.application.scan.barscan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winscanner.R;

public class ProductInfoErrorActivity extends WinStatBaseActivity {

    private TitleBarView mTitleBarView;
    private TextView mMsgTxt;
    private Button mQueryAgainBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setPageId("FC_X002_ERROR");
        setContentView(R.layout.winscanner_acvt_prod_fcx002_notfound_layout);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mMsgTxt = (TextView) findViewById(R.id.message_txt);
        mQueryAgainBtn = (Button) findViewById(R.id.back_btn);
        mTitleBarView.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(ProductInfoErrorActivity.this);
            }
        });
        mQueryAgainBtn.setOnClickListener(mClickListener);
        mTitleBarView.setTitle(getString(R.string.winscanner_result));
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("msg");
            // An empty or missing message keeps whatever text the layout gives message_txt.
            if (!TextUtils.isEmpty(title)) { 
                mMsgTxt.setText(title);
            }
            String pageTc = intent.getStringExtra("code");
            // setPageTc is only called when a barcode was passed along.
            if (!TextUtils.isEmpty(pageTc)) {
            	setPageTc(pageTc);
            }
        }
    }
    
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.back_btn) {
                NaviEngine.doJumpBack(ProductInfoErrorActivity.this);
            }
        }
    };

}
