/*
 * Base for member-center header views: it refreshes the profile when a local "USER_INFO_CHANGED"
 * broadcast arrives, loads the user's head picture asynchronously and shows or hides a progress
 * dialog. The constructor registers both the receiver and the image callback, so a subclass must
 * call onDestory when it is done to unregister. Subclasses supply the layout, the refresh logic
 * and the handling of a loaded bitmap, and call getShowName and loadHeadImg from their
 * updateProfile.
 */
package net.zenvotro.wincrm.frame.membermgr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import net.zenvotro.component.Project;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

public abstract class BaseMemberCenterHead
{	
	protected Activity mContext;
	private WinCrmProgressDialog mProgressDialog;
	
	private ResourceImageLoader mHeadImgLoader;
	/**
	 * Hears only in-process broadcasts sent through LocalBroadcastManager, because that is where
	 * the constructor registers it; any other action is ignored.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null 
            	&& TextUtils.equals(intent.getAction(), "USER_INFO_CHANGED")) {
            	updateProfile();
            }
        }
    };

	private ResourceImageLoader.ImageLoaderCallback mHeadImageCallBack = new ResourceImageLoader.ImageLoaderCallback() {
		@Override
		public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage)
		{			
			// A failed or empty load is dropped, so the subclass keeps whatever image it already
			// shows.
			if (loadedImage != null)
			{
				loadedHeadImg(loadedImage);
			}
		}
		
		@Override
		public void onLoadJobComplete(int resultcode) {}
	
	};
	
	public BaseMemberCenterHead(Activity activity) {		
		mContext = activity;
		mHeadImgLoader = new ResourceImageLoader(mContext);
		mHeadImgLoader.setImageLoaderCallback(mHeadImageCallBack);
        IntentFilter ifr = new IntentFilter();
        ifr.addAction("USER_INFO_CHANGED");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, ifr);
	}
	
	public abstract View getLayout();
	
	public abstract void updateProfile();
	
	protected abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * In the student-union build the mobile number is shown; otherwise first and last names are
	 * joined with a space, and the nickname is used when neither exists. For example, "Ann" and
	 * "Lee" give "Ann Lee", and an empty first name with "Lee" gives "Lee". The result is never
	 * null: a missing value becomes "".
	 */
	protected String getShowName(WinUserInfo userInfo) {
		String name = null;
		if (Project.isStudentunion())
		{
			name = userInfo.getMobileNum();
			if (name == null)
			{
				name = "";
			}
		}
		else
		{
			String firstName = userInfo.getFirstName();
			String lastName = userInfo.getLastName();
			if (!(TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)))
			{
				if (!TextUtils.isEmpty(firstName))
				{
					name = firstName;
				}
				if (!TextUtils.isEmpty(lastName))
				{
					if (name != null)
					{
						name += " " + lastName;
					}
					else
					{
						name = lastName;
					}					   
				}				
			}
			//如果用户的自定义名字不存在的话
			//则用户的昵称
			if (TextUtils.isEmpty(name))
			{
				name = userInfo.getNickName();
			}
			if (name == null)
			{
				name = "";
			}
		}
		return name;
	}
	protected void loadHeadImg(WinUserInfo userInfo)
	{	
		if (userInfo !=null)
		{
			String path = userInfo.getHeadPic();
			if (path != null && !path.equals(""))
			{
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(path);
				// Null size and options leave the choice of decoding settings to the loader; the
				// result arrives through mHeadImageCallBack.
				mHeadImgLoader.loadImageByUrl(urls, (ImageSize) null, (DisplayImageOptions) null);
			}
		}			
	}
	
	protected abstract void loadedHeadImg(Bitmap loadedImage);
	
	protected int getDefaultHeadImgId()
	{
		return R.drawable.component_img_mmbr_avatar_user;
	}
	
	/**
	 * Must be called to balance the receiver registration done in the constructor.
	 */
	protected void onDestory()
	{
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
	}
	
	protected void showProgressDialog(int resid)
	{
		if (mProgressDialog == null)
		{
			// Climbs to the topmost parent activity so the dialog is attached to the outermost
			// window.
			Activity activity = mContext;
			while (activity.getParent() != null)
			{
				activity = activity.getParent();				
			}
			// resid only takes effect here; while a dialog instance exists, later calls reuse its
			// original message.
			mProgressDialog = new WinCrmProgressDialog(activity, 0, resid);
		}	
	
		if (null != mProgressDialog && !mProgressDialog.isShowing())
		{
			try
			{
				// A failure to show is logged instead of thrown.
				mProgressDialog.show();
			}
			catch (Exception e)
			{
				WinLog.e(e);
			}
		}
	
	}
	
	protected void hideProgressDialog()
	{
		// Skipped while the activity is finishing. Clearing the field makes the next
		// showProgressDialog build a fresh dialog with its own message.
		if (mContext != null && !mContext.isFinishing() && mProgressDialog != null &&
			mProgressDialog.isShowing())
		{
		    mProgressDialog.dismiss();
		    mProgressDialog = null;
		}
	}
	
}
