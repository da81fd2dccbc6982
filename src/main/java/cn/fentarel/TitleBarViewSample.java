/*
 * Builds a title bar in code: a black, full-width, content-height RelativeLayout with a
 * left-aligned "back" label and a centred title label. The back label's click handler hands each
 * click to whatever listener setBackListener stored last, so a listener can be set or replaced
 * after construction. ZXingTestActivity passes this class by its full name in its scan extras.
 */
package cn.fentarel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBarViewSample extends RelativeLayout{
    
    TextView back;
    TextView center;
    View.OnClickListener mlistener;

    public TitleBarViewSample(Context context) {
        super(context);
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        back = new TextView(context);
        LayoutParams backlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backlp.addRule(ALIGN_PARENT_LEFT);
        back.setLayoutParams(backlp);
        back.setText("back");
        // Reads mlistener when the click happens rather than capturing it here, and ignores clicks
        // while it is still null.
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(null != mlistener){
                    mlistener.onClick(v);
                }
            }
        });
        addView(back);
        
        center = new TextView(context);
        LayoutParams centerlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerlp.addRule(CENTER_IN_PARENT);
        center.setLayoutParams(centerlp);
        center.setText("titlebar");
        addView(center);
        
        this.setBackgroundColor(Color.BLACK);
        // Full parent width and content height; a parent that adds this view with its own params
        // replaces these.
        this.setLayoutParams(lp);
    }

    public void setTitle(String title) {
        center.setText(title);
    }

    public void setTitleVisibility(int visibility) {
        center.setVisibility(visibility);
    }

    public void setBackListener(View.OnClickListener listner) {
        mlistener = listner;
    }

    public void setBackBtnVisiable(int visiable) {
        back.setVisibility(visiable);
    }
}
