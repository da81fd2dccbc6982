/*
 * A one-button message dialog. The constructor inflates the given layout, or the default one when
 * 0, looks up its views, sets the window to 75% of the screen width and turns off cancelling by an
 * outside touch. A show listener then hides an empty title and aligns the message text. The button
 * runs the optional Runnable and then dismisses. setView replaces the contents of the main layout.
 */
package net.zenvotro.component.widget.WinDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zenvotro.component.widget.R;
import net.zenvotro.winbase.utils.UtilsScreen;

public class WinMessageDialogNormal extends WinDialog implements View.OnClickListener{

	
	
	protected LinearLayout mMainLayout;
	private Button mOneBtn;
	private Runnable mOkRunnable;
	
	private TextView mTitleView;
	private TextView mMsgView;
	private ImageView mMsgViewIV;
	private ImageView mTitleLeftIcon;
	
	
	public WinMessageDialogNormal(Context context, int layoutid) {
		
		super(context, R.style.win_dialog_style);
		setContentView(layoutid == 0 ? R.layout.component_dlg_cmmn_messagedialog_normal_layout : layoutid);
		
		mMainLayout = (LinearLayout)findViewById(R.id.win_dialog_main);
		mOneBtn = (Button)findViewById(R.id.win_dialog_one_btn);
		mOneBtn.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// With a 1080-wide screen this is 810; the int cast truncates any fraction.
		lp.width = (int)(UtilsScreen.getScreenWidth(context)*0.75);
		getWindow().setAttributes(lp);
		
		
		mTitleView = (TextView)findViewById(R.id.dlg_cmmn_alert_title);
		mTitleLeftIcon = (ImageView)findViewById(R.id.dlg_cmmn_alert_title_left_icon);
		
		mMsgView = (TextView)findViewById(R.id.dlg_cmmn_alert_msg);
		
		mMsgViewIV = (ImageView)findViewById(R.id.dlg_cmmn_alert_image);
		
		// Decided at show time, so setTitle and setMsg calls made before show() are taken into
		// account.
		setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				
				if (TextUtils.isEmpty(mTitleView.getText().toString())) {
			
				    mTitleView.setVisibility(View.GONE);
				}
				else { 
					
					mTitleView.setVisibility(View.VISIBLE);
				}
				
				// Only exactly one line is centred; any other count, 0 included, gets left
				// alignment.
				if (mMsgView.getLineCount() == 1) {
					mMsgView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				}
				else {
					mMsgView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				}
			}
		});
		
	}

	
	public void setTitle(String title) {
		
		// null becomes "", which the show listener treats as empty and hides the title.
		mTitleView.setText(title == null ? "" : title);
	};
	
	
	public ImageView getmTitleLeftIcon() {
		return mTitleLeftIcon;
	}
	


	@Override
	public void setTitle(int resid) {
		mTitleView.setText(resid);
	}



	public void setMsg(String msg) {
		
		mMsgView.setText(msg == null ? "" : msg);
	}	
	
    public void setMsg(int resid) {
		
		mMsgView.setText(resid);
	}	
    

 public void setMsgImage(int resid) {
		
    	 // Sets the background rather than the image source and makes the view visible; if this is
    	 // never called, the view keeps its layout visibility.
    	 mMsgViewIV.setBackgroundResource(resid);
    	 mMsgViewIV.setVisibility(View.VISIBLE);
	}

     
	public void setView(View view) {
		
		// Every existing child of win_dialog_main is removed, so any views set up earlier that sat
		// inside it no longer show.
		mMainLayout.removeAllViews();
		mMainLayout.addView(view, 0);
	}
	
	public Button getOneBtn() {
		
		return this.mOneBtn;
	}
	
	public void setOneBtnText(int resid) {
		
		mOneBtn.setText(resid);
	}
	
	public void setOneBtnText(String text) {
		
		mOneBtn.setText(text);
	}


	public void setBtnOnClickListener(Runnable listener) {
		 
		mOkRunnable = listener;
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		// The Runnable is optional, but the dialog dismisses on every click of the button either
		// way.
		if (id == R.id.win_dialog_one_btn) {
			if(mOkRunnable != null) {
			    mOkRunnable.run();
			}
			dismiss();
		}
	}

}
