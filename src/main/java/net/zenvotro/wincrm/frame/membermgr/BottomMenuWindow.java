/*
 * A popup menu of three stacked buttons for choosing a photo from the gallery, taking a photo or
 * cancelling. The constructor builds all the views in code and sizes the window for the current
 * build. A click dismisses the popup and reports a position code to the registered
 * checkMenuListener.
 */
package net.zenvotro.wincrm.frame.membermgr;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import net.zenvotro.component.Project;
import net.zenvotro.wincrm.R;

/**
 * 功能描述：从相册选择图片还是拍照功能中的dialog窗口
 */
public class BottomMenuWindow extends PopupWindow implements View.OnClickListener {

	private LinearLayout layout_2;

	private Button view_btn1, view_btn2, view_btn3;

	private checkMenuListener listener;

	public BottomMenuWindow(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The inflated root serves as the container; orientation and padding are set in code on
		// top of whatever the layout file sets.
		layout_2 = (LinearLayout) inflater.inflate(
				R.layout.wincrm_wgt_bottommenuwindow_layout, null);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		layout_2.setPadding(20, 20, 20, 20);
		LinearLayout.LayoutParams LP_TXT = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view_btn1 = new Button(context);
		view_btn1.setText(context.getString(R.string.ams_photo_from_gallery));
		// In the Nestle baby build the first two labels are swapped, so position 0 then means
		// taking a photo and 1 means the gallery.
		if(Project.isNestleBaby()){
		    view_btn1.setText(context.getString(R.string.take_photo));
		}
		view_btn1.setTextSize(20);
		view_btn1.setPadding(20, 0, 20, 0);
		view_btn1.setGravity(Gravity.CENTER);
		view_btn1.setOnClickListener(this);
		// A copy is taken here, so this button keeps zero margins even after LP_TXT is changed
		// below.
		layout_2.addView(view_btn1, new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) LP_TXT));

		view_btn2 = new Button(context);
		view_btn2.setText(context.getString(R.string.take_photo));
		if(Project.isNestleBaby()){
		    view_btn2.setText(context.getString(R.string.ams_photo_from_gallery));
		}
		view_btn2.setTextSize(20);
		view_btn2.setPadding(20, 0, 20, 0);
		view_btn2.setGravity(Gravity.CENTER);
		view_btn2.setOnClickListener(this);
		// LP_TXT's margins are changed between addView calls, so earlier buttons get copies of it.
		LP_TXT.setMargins(0, 10, 0, 0);
		layout_2.addView(view_btn2, new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) LP_TXT));

		view_btn3 = new Button(context);
		view_btn3.setText(context.getString(R.string.cancel));
		view_btn3.setTextSize(20);
		view_btn3.setPadding(20, 0, 20, 0);
		view_btn3.setGravity(Gravity.CENTER);
		view_btn3.setOnClickListener(this);
		// The cancel button gets a larger top gap (30) than the second button (10) and uses LP_TXT
		// itself, since it is the last one added.
		LP_TXT.setMargins(0, 30, 0, 0);
		layout_2.addView(view_btn3, LP_TXT);

		if(Project.isBayerConsumer() || Project.isNestleBaby()){
		    DisplayMetrics displayMetrics = new DisplayMetrics();
		    // The cast holds only when the popup is built from an Activity; other builds never
		    // reach it.
		    Activity activity = (Activity)context;
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			this.setContentView(layout_2);
			// Leaves 20 px free on each side, matching the layout padding; a 1080 px wide screen
			// gives a 1040 px window.
			this.setWidth(displayMetrics.widthPixels-40);
			this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
	        this.setBackgroundDrawable(activity.getResources().getDrawable(R.xml.component_bottom_menu_window));
			this.setOutsideTouchable(true);
		}else{
			this.setContentView(layout_2);
			this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	public checkMenuListener getListener() {
		return listener;
	}

	public void setListener(checkMenuListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, clicks are ignored and the popup stays open.
		if (listener != null) {
			this.dismiss();
			if (v == view_btn1) {
				listener.checkPosition(0);
			} else if (v == view_btn2) {
				listener.checkPosition(1);
			} else if (v == view_btn3) {
				// Cancel reports 3, not 2, so callers must test for 3.
				listener.checkPosition(3);
			}
		}
	}

	public LinearLayout getLayout() {
		return layout_2;
	}

	public Button getView_btn1() {
		return view_btn1;
	}

	public Button getView_btn2() {
		return view_btn2;
	}

	public Button getView_btn3() {
		return view_btn3;
	}

	public interface checkMenuListener {
		public void checkPosition(int position);
	}
}
