package net.zenvotro.component.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import net.zenvotro.component.widget.TouchImageView;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.UtilsBitmap;
import net.zenvotro.winbase.utils.UtilsScreen;

/**
 * 全屏查看一张本地图片(extra "bitmapPath"), 可缩放, 点击关闭
 */
public class ShowImagePage extends WinStatBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TouchImageView image = new TouchImageView(this, null);
        image.setBackgroundColor(Color.BLACK);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String path = getIntent().getStringExtra("bitmapPath");
        Bitmap bitmap = path == null ? null : UtilsBitmap.createBitmap(path, getSampleSize(path));
        if (bitmap != null) {
            image.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }
        setContentView(image);
    }

    /**
     * 图片宽或高超过屏幕两倍时按 2 的幂缩小解码
     */
    private int getSampleSize(String path) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, ops);
        int max = Math.max(UtilsScreen.getScreenWidth(this), UtilsScreen.getScreenHeight(this));
        int sample = 1;
        while (Math.max(ops.outWidth, ops.outHeight) / sample > max * 2) {
            sample *= 2;
        }
        return sample;
    }
}
