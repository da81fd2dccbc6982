package net.zenvotro.component.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import net.zenvotro.component.R;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

/**
 * 节点的 FC 在本应用中没有对应页面时打开: 提示功能暂未开放, 点击返回
 */
public class FCNotFoundActivity extends WinStatBaseActivity {

    public static final String TAG = FCNotFoundActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.fc_not_found);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(text);
    }
}
