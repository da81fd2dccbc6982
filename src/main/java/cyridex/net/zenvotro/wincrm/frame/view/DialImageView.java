/*
 * Sizes an image dial from the screen width and maps a finished tap to a sector index that it
 * passes to a listener. onTouchEvent shifts the touch point to axes centred at (mRadius, mRadius),
 * and getAngle turns that point into degrees. The angle is then matched against sectors that start
 * at mInitialAngle and step by mIntervalAngle. The listener must be set before a tap lands in a
 * sector.
 */
package cyridex.net.zenvotro.wincrm.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import cyridex.net.zenvotro.wincrm.util.Utils;

public class DialImageView extends ImageView {

    private Context mContext;
    private OnClickInDialImageView mOnClickInDialImageView;
    private double mRadius; // 搖錢樹的半徑
    private double mInitialAngle; // 起始角度
    private double mIntervalAngle; // 兩個數字之間的間隔

    public DialImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The integer division happens before the value widens to double. A 1080-wide screen gives
        // 720, which is half the 1440 side set in onMeasure, so the centre is (720, 720).
        mRadius = Utils.getScreenWidth(getContext()) * 2 / 3;
        mInitialAngle = 15.29;
        mIntervalAngle = 36;
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //初始化寬與高,設定為螢幕寬的4/3

        int width = Utils.getScreenWidth(getContext()) * 4 / 3;
        int height = Utils.getScreenWidth(getContext()) * 4 / 3;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final float touchX = event.getX();             //获得所按下的坐标
        final float touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                // 座標軸變化，由左上角變為圓盤中心，左、下方為負值，右、上方為正值
                double result = getAngle(touchX - mRadius, mRadius - touchY);
                // Bounds are strict, so sector edges, angles between 123.29 and 339.29, and the
                // 200 from getAngle fire nothing. For example, a touch at (820, 620) gives offsets
                // (100, 100), an angle of 45 and index 2.
                if (mInitialAngle < result && result < mInitialAngle + mIntervalAngle) {
                    mOnClickInDialImageView.onClick(2);
                } else if (mInitialAngle + mIntervalAngle < result && result < mInitialAngle + mIntervalAngle * 2) {
                    mOnClickInDialImageView.onClick(1);
                } else if (mInitialAngle + mIntervalAngle * 2 < result && result < mInitialAngle + mIntervalAngle * 3) {
                    mOnClickInDialImageView.onClick(0);
                } else if (result < mInitialAngle || result > mInitialAngle + mIntervalAngle * 9) {
                    mOnClickInDialImageView.onClick(3);
                }
                break;
        }

        // Returning true, including for ACTION_DOWN, keeps the gesture's later events coming, so
        // ACTION_UP arrives here.
        return true;
    }

    // 座標軸變化，由左上角變為圓盤中心，左、下方為負值，右、上方為正值
    private double getAngle(double distanceX, double distanceY) {
        // 離中心過近或超出半徑的視為一種特殊狀況
        double result = 200;
        // Points under 50 pixels from the centre or beyond mRadius get 200, which matches no
        // sector.
        if (Math.sqrt(distanceX * distanceX + distanceY * distanceY) < 50 || Math.sqrt(distanceX * distanceX + distanceY * distanceY) > mRadius) {
            return result;
        }

        // asin of |y|/distance gives 0 to 90 degrees, and each branch shifts that into its
        // quadrant so results run 0 to 360 counter-clockwise from the positive x axis. For
        // example, offsets (-100, 100) give 180 - 45 = 135.
        if (distanceX < 0 && distanceY >= 0) {
            double d = (float) (distanceY / Math.sqrt(distanceX * distanceX + distanceY * distanceY));
            // 原本在第二象限，這邊的坐標轉換使其變回第一象限
            result = 180 - Math.toDegrees(Math.asin(d));
        } else if (distanceX >= 0 && distanceY >= 0) {
            // 第一象限
            double d = (float) (distanceY / Math.sqrt(distanceX * distanceX + distanceY * distanceY));
            result = Math.toDegrees(Math.asin(d));
        } else if (distanceX >= 0 && distanceY < 0) {
            // 第四象限
            double d = (float) (Math.abs(distanceY) / Math.sqrt(distanceX * distanceX + distanceY * distanceY));
            result = 360 - Math.toDegrees(Math.asin(d));
        } else if (distanceX < 0 && distanceY < 0) {
            // 第三象限
            double d = (float) (Math.abs(distanceY) / Math.sqrt(distanceX * distanceX + distanceY * distanceY));
            result = 180 + Math.toDegrees(Math.asin(d));
        }

        return result;
    }

    public interface OnClickInDialImageView {
        void onClick(int index);
    }

    public void setOnClickInDialImageView(OnClickInDialImageView onClickInDialImageView) {
        this.mOnClickInDialImageView = onClickInDialImageView;
    }
}
