package net.zenvotro.component.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.zenvotro.component.R;
import net.zenvotro.component.widget.TitleBarBtnView;

/**
 * 标题栏上的购物车按钮: 按钮右上角显示购物车中的商品数(为 0 时不显示)
 */
public class ShopCartIconView extends FrameLayout {

    private TitleBarBtnView mBtnView;
    private TextView mCount;

    public ShopCartIconView(Context context) {
        super(context);
        mBtnView = new TitleBarBtnView(context);
        addView(mBtnView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mCount = new TextView(context);
        mCount.setBackgroundResource(R.drawable.component_tab_dot);
        mCount.setTextColor(getResources().getColor(R.color.component_badge_text));
        mCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.component_badge_text_size));
        mCount.setGravity(Gravity.CENTER);
        int size = getResources().getDimensionPixelSize(R.dimen.component_badge_size);
        mCount.setMinWidth(size);
        addView(mCount, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size, Gravity.TOP | Gravity.RIGHT));
        updateCount();
    }

    public TitleBarBtnView getBtnView() {
        return mBtnView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateCount();
    }

    private void updateCount() {
        int count = MallLocalizeUtil.getShopCartCount();
        mCount.setText(String.valueOf(count));
        mCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
