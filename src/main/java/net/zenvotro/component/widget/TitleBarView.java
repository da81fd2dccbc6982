package net.zenvotro.component.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The screen title bar: a back button and a close button at the left, the title (text or image)
 * in the middle, the right buttons at the right and a line along the bottom. The bar is
 * R.dimen.widget_titlebar_height high unless its layout gives an exact height.
 */
public class TitleBarView extends RelativeLayout {

    private TitleBarBtnView mBackBtn;
    private TextView mCloseBtn;
    private TextView mTitleView;
    private ImageView mTitleImg;
    private RightButtons mRightButtons;
    private TitleBarBtnView mRightBtn;
    private View mBottomLine;
    private AbsListView mQuickScrollView;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundResource(R.color.widget_titlebar_bg);
        }

        LinearLayout left = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(left, lp);
        mBackBtn = new TitleBarBtnView(context);
        mBackBtn.setText(R.string.widget_titlebar_back);
        left.addView(mBackBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mCloseBtn = new TitleBarBtnView(context);
        mCloseBtn.setText(R.string.widget_titlebar_close);
        mCloseBtn.setVisibility(GONE);
        left.addView(mCloseBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        int side = 2 * getResources().getDimensionPixelSize(R.dimen.widget_titlebar_btn_min);
        mTitleView = new TextView(context);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setTextColor(getResources().getColor(R.color.widget_titlebar_text));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.widget_titlebar_title_text));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        lp.leftMargin = side;
        lp.rightMargin = side;
        addView(mTitleView, lp);
        // A tap on the title brings the list given to setQuickScrollView back to its top.
        mTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQuickScrollView != null) {
                    mQuickScrollView.setSelection(0);
                }
            }
        });

        mTitleImg = new ImageView(context);
        mTitleImg.setAdjustViewBounds(true);
        mTitleImg.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(mTitleImg, lp);

        mRightButtons = new RightButtons(context);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightButtons, lp);
        mRightBtn = new TitleBarBtnView(context);
        mRightBtn.setVisibility(GONE);
        mRightButtons.addView(mRightBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        mBottomLine = new View(context);
        mBottomLine.setBackgroundResource(R.color.widget_titlebar_line);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.widget_titlebar_line));
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mBottomLine, lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getResources().getDimensionPixelSize(R.dimen.widget_titlebar_height), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The right side of the bar: the default right button first, then the added ones.
     */
    public class RightButtons extends LinearLayout {

        RightButtons(Context context) {
            super(context);
        }

        /** The default right button, the one the setRightBtn* methods change. */
        public TitleBarBtnView getDefaultView() {
            return mRightBtn;
        }
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public String getCenterTitle() {
        return mTitleView.getText().toString();
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    /** Shows the image in place of the title text; null shows the text again. */
    public void setTitleImg(Bitmap bitmap) {
        mTitleImg.setImageBitmap(bitmap);
        mTitleImg.setVisibility(bitmap == null ? GONE : VISIBLE);
        mTitleView.setVisibility(bitmap == null ? VISIBLE : INVISIBLE);
    }

    public void setTitleLongClickListener(OnLongClickListener listener) {
        mTitleView.setOnLongClickListener(listener);
    }

    /** A tap on the title scrolls this list back to its first row. */
    public void setQuickScrollView(AbsListView view) {
        mQuickScrollView = view;
    }

    /** The background colour of the bar; 0 makes it transparent. */
    public void setBackground(int color) {
        setBackgroundColor(color);
    }

    /** The view that carries the bar's background. */
    public View getContainer() {
        return this;
    }

    public void hideBottomLine() {
        mBottomLine.setVisibility(GONE);
    }

    public TitleBarBtnView getBackButton() {
        return mBackBtn;
    }

    public void setBackListener(OnClickListener listener) {
        mBackBtn.setOnClickListener(listener);
    }

    public void setBackBtnVisiable(int visibility) {
        mBackBtn.setVisibility(visibility);
    }

    public void setBackTitle(String title) {
        mBackBtn.setText(title);
    }

    public void setBackBackgroud(int resId) {
        mBackBtn.setBackgroundResource(resId);
    }

    public void setBackBtnResourceBitmap(String name, Bitmap normal, Bitmap pressed) {
        mBackBtn.setBackgroundBitmap(name, normal, pressed);
    }

    public TextView getCloseBtn() {
        return mCloseBtn;
    }

    public void setCloseVisibility(int visibility) {
        mCloseBtn.setVisibility(visibility);
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        mCloseBtn.setOnClickListener(listener);
    }

    public RightButtons getRightButton() {
        return mRightButtons;
    }

    public void setRightBtnVisiable(int visibility) {
        mRightBtn.setVisibility(visibility);
    }

    public void setRightBtnListener(OnClickListener listener) {
        mRightBtn.setOnClickListener(listener);
    }

    public void setRightBtnTitle(String title) {
        mRightBtn.setText(title);
    }

    public void setRightBtnEnabled(boolean enabled) {
        mRightBtn.setEnabled(enabled);
    }

    public void setRightBtntGravity(int gravity) {
        mRightBtn.setGravity(gravity);
    }

    public void setRightBackground(int resId) {
        mRightBtn.setBackgroundResource(resId);
    }

    public void setRightBackground(Drawable drawable) {
        mRightBtn.setBackgroundDrawable(drawable);
    }

    /** Gives the default right button the label and a normal/pressed background. */
    public void setRightBtnResource(String title, Drawable normal, Drawable pressed) {
        mRightBtn.setBackgroundDrawable(pressedDrawable(normal, pressed));
        mRightBtn.setText(title);
    }

    /**
     * Adds a right button after the others. Without images it keeps the default button
     * background.
     */
    public TitleBarBtnView addRightBtn(String title, Drawable normal, Drawable pressed) {
        TitleBarBtnView btn = new TitleBarBtnView(getContext());
        btn.setText(title);
        if (normal != null) {
            btn.setBackgroundDrawable(pressedDrawable(normal, pressed));
        }
        mRightButtons.addView(btn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return btn;
    }

    /** Adds a view of the caller's own as a right button; a tap on it calls listener. */
    public void addRightBtn(View view, OnClickListener listener) {
        view.setOnClickListener(listener);
        mRightButtons.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private static Drawable pressedDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, pressed);
        d.addState(new int[0], normal);
        return d;
    }
}
