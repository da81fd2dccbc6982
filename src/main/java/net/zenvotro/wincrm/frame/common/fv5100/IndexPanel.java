/*
 * Draws a gauge on a SurfaceView. A dial bitmap is scaled to the screen width, a round bitmap is
 * centred on the dial's bottom edge, two labels with their index strings sit on the round, and a
 * needle bitmap is rotated about the bottom centre. Every dimension comes from the bitmaps' pixel
 * sizes multiplied by one scale factor, computed once at construction. At construction route is
 * still 0, so the animation starts only when a caller invokes runIndex after setRoute and the
 * index setters. Drawing happens on surface creation and on a Timer thread, and the timer is
 * cancelled when the surface is destroyed or onDestory is called.
 */
package net.zenvotro.wincrm.frame.common.fv5100;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

import net.zenvotro.wincrm.R;

public class IndexPanel extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    private Canvas mCanvas;
    private Paint mPaint;

    private Context mContext;
    private Timer timer;
    private Bitmap bitmap;
    private Bitmap round;
    private Bitmap line;


    private float screen_width;

    private float panel_width;
    private float panel_height;
    private float round_width;
    private float round_height;
    private float line_width;
    private float line_height;

    private float mScale;

    private float reality_panel_width;
    private float reality_panel_height;
    private float reality_round_width;
    private float reality_round_height;
    private float reality_line_width;
    private float reality_line_height;


    private String thin_index;
    private String healty_index;

    /**
     * The current needle angle. It is never reset, so a later runIndex continues from the previous
     * angle. If the new route is not larger, the needle is drawn at route at once and the timer
     * stops.
     */
    private int temp = 0;


    private int route;

    public int getRoute() {
        return route;
    }

    public void setRoute(int route) {
        this.route = route;
    }

    public String getThin_index() {
        return thin_index;
    }

    public void setThin_index(String thin_index) {
        this.thin_index = thin_index;
    }

    public String getHealty_index() {
        return healty_index;
    }

    public void setHealty_index(String healty_index) {
        this.healty_index = healty_index;
    }

    PaintFlagsDrawFilter pfd;


    public IndexPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPannel(context);
    }

    private void initPannel(Context context) {
        this.mContext = context;
        // Requires the context to be an Activity, because the cast takes the default display width
        // from its window manager.
        WindowManager wm = ((Activity) mContext).getWindowManager();
        screen_width = wm.getDefaultDisplay().getWidth();
        mHolder = getHolder();
        mHolder.addCallback(this);
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wincrm_ic_fashion_healthy_pan);
        line = BitmapFactory.decodeResource(getResources(), R.drawable.wincrm_ic_fashion_healthy_line);
        round = BitmapFactory.decodeResource(getResources(), R.drawable.wincrm_ic_fashion_healthy_round);

        getParamFromIcon();
        if (route != 0)
            runIndex();
    }

    public void runIndex() {
        if (bitmap == null && round == null) {
            setBackgroundColor(Color.WHITE);
        } else if (route != 0) {
            // Cancelling the previous timer keeps only one animation drawing at a time.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // 每10毫秒将指针转动2度，直到到达目标角度
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (temp < route) {
                        draw(temp = temp + 2);
                    } else {
                        draw(route);
                        timer.cancel();
                    }


                }
            }, 1000, 10);
        }
    }

    private void getParamFromIcon() {
        if (bitmap != null && round != null) {
            panel_width = bitmap.getWidth();
            panel_height = bitmap.getHeight();
            round_width = round.getWidth();
            round_height = round.getHeight();
            line_width = line.getWidth();
            line_height = line.getHeight();

            // One factor maps the dial to the full screen width and scales the other bitmaps by
            // the same amount. For example, a 1080 screen and a 540 dial give a scale of 2, so a
            // 100-pixel round is drawn 200 pixels wide.
            mScale = screen_width / panel_width;

            reality_panel_width = panel_width * mScale;
            reality_panel_height = panel_height * mScale;
            reality_round_width = round_width * mScale;
            reality_round_height = round_height * mScale;
            reality_line_width = line_width * mScale;
            reality_line_height = line_height * mScale;
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        draw(0);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (timer != null) {
            timer.cancel();
        }
    }


    private void draw(int rotate) {
        if (bitmap == null && round == null) {
        } else {
            // lockCanvas returns null when the surface is not available, for example before
            // creation or after destruction. The frame is then skipped.
            mCanvas = mHolder.lockCanvas();
            if (mCanvas == null) {
                return;
            }
            PaintFlagsDrawFilter mSetfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
            mCanvas.setDrawFilter(mSetfil);
            // Each frame repaints the whole surface white first, because a locked canvas may still
            // hold earlier content.
            mCanvas.drawColor(Color.WHITE);
            drawIndexPanel();
            drawGreenRound();
            drawTextOnGreenRound();
            drawIndex(rotate);
            mHolder.unlockCanvasAndPost(mCanvas);
        }
    }

    private void drawIndexPanel() {
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The destination width is the screen width, which equals the scaled dial width, so the
        // dial keeps its aspect ratio.
        Rect des = new Rect(0, 0, switToInt(screen_width), switToInt(reality_panel_height));
        mCanvas.drawBitmap(bitmap, src, des, mPaint);
    }

    private void drawTextOnGreenRound() {
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(screen_width / 20);
        mPaint.setColor(Color.BLACK);
        // Labels start one fifth of the round's width left of centre, at 70% of the dial height.
        // Each value is drawn in double-size text one tenth of the screen width below its label,
        // and moved left by one thirty-fifth of the screen width per character. On a 1080 screen,
        // the four rows sit 0, 108, 216 and 324 pixels below relY.
        int temX = switToInt(screen_width / 2 - reality_round_width / 5);
        int relY = switToInt(reality_panel_height * 7 / 10);
        mCanvas.drawText(mContext.getString(R.string.thin_index), temX, relY, mPaint);
        mCanvas.drawText(mContext.getString(R.string.healthy_index), temX, relY + screen_width / 10 + screen_width / 10, mPaint);

        mPaint.setTextSize(screen_width / 10);
        if (!TextUtils.isEmpty(thin_index))
            mCanvas.drawText(thin_index, screen_width / 2 - screen_width / 35 * thin_index.length(), relY + screen_width / 10, mPaint);
        if (!TextUtils.isEmpty(healty_index))
            mCanvas.drawText(healty_index, screen_width / 2 - screen_width / 35 * healty_index.length(), relY + screen_width / 5 + screen_width / 10, mPaint);
    }

    private void drawGreenRound() {
        mCanvas.save();
        // Centres the round horizontally and places its vertical centre on the dial's bottom edge.
        mCanvas.translate(switToInt(screen_width / 2 - reality_round_width / 2), switToInt(panel_height * mScale - reality_round_height / 2));
        Rect src = new Rect(0, 0, switToInt(round_width), switToInt(round_height));
        Rect des = new Rect(0, 0, switToInt(reality_round_width), switToInt(reality_round_height));
        mCanvas.drawBitmap(round, src, des, mPaint);
        mCanvas.restore();
    }

    private void drawIndex(int rotate) {
        mCanvas.save();
        // The pivot is the dial's bottom centre. The needle is drawn offset from there, and the
        // whole canvas is turned by rotate degrees, which is clockwise on an Android canvas.
        mCanvas.rotate(rotate, screen_width / 2, reality_panel_height);
        mCanvas.translate(reality_panel_width / 8, reality_panel_height - 5);
        Rect src = new Rect(0, 0, switToInt(line_width), switToInt(line_height));
        Rect des = new Rect(0, 0, switToInt(reality_line_width), switToInt(reality_line_height));
        mCanvas.drawBitmap(line, src, des, mPaint);
        mCanvas.restore();

    }

    /**
     * Truncates toward zero, so 12.9 becomes 12.
     */
    private int switToInt(float value) {
        return (int) value;
    }

    public void onDestory() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
