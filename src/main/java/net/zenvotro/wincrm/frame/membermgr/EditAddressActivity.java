/*
 * Screen for editing a delivery address, delivery code and partner outlet. Values arrive in the
 * launching intent's extras, and tapping the address field opens a province and city picker.
 * Submitting validates the address and code, sends a partial user record through WinUserManager
 * and shows a progress dialog. UpdateUserinfoListener then either copies the saved fields into the
 * cached user info and closes the screen, or shows a failure message.
 */
package net.zenvotro.wincrm.frame.membermgr;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.UserAddress;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinAddressPickerDialog;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.areadbwrapper.AreaDBWrapper;
import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaProvince;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winbase.winif.OnCitySelectListener;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

public class EditAddressActivity extends WinStatBaseActivity implements OnCitySelectListener
{

	private Activity mContext;
	private EditText mName;
	private EditText mMobile;
	private EditText mAddress;
	private EditText mCode;
	private EditText mPoi;
	private WinUserManager mUserMgr;
	private WinUserInfo mUinfo;
	private UpdateUserinfoListener mUpdateUserInfoListener;
	private WinCrmProgressDialog mProgressDialog;
    private AreaDBWrapper mAreaDBWrapper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wincrm_acvt_mmbr_address_edit_layout);	
        // Null selects the default area database; only the L'Oréal build uses its own province and
        // city file.
        String citydbpath = null;		
        if (Project.isLoreal())
        {
            citydbpath = "/afiles/province_city_loreal.txt"; 
        }
        mAreaDBWrapper = AreaDBWrapper.getInstance(citydbpath);
		initView();	
		initData();
	}

	private void initData()
	{
	    // Expects the launching intent to carry extras; a missing key leaves its field empty.
	    Bundle b = getIntent().getExtras();
	    String name = b.getString("name");
	    String mobile = b.getString("mobile");
	    String address = b.getString("address");
	    String code = b.getString("code");
	    String poi = b.getString("poi");
	    
	    mName.setText(name);
	    mMobile.setText(mobile);
	    mAddress.setText(address);
	    mCode.setText(code);
	    mPoi.setText(poi);
	    
	}

	private void initView()
	{
		mContext = this;
		mName = (EditText)findViewById(R.id.nameET);
		mMobile = (EditText)findViewById(R.id.mobileET);
		mAddress = (EditText)findViewById(R.id.addressET);
		mAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AreaProvince province = null;
                AreaCity city = null;
                
                    // The field holds "Province City", the form onCitySelected writes, so it is
                    // split at the first space. "Guangdong Shenzhen" gives province "Guangdong"
                    // and city "Shenzhen".
                    String adrs =  mAddress.getText().toString();
                    if(TextUtils.isEmpty(adrs)){
                        adrs = getString(R.string.calender_baby_address);
                    }
      
                    // The placeholder text or an empty field opens the picker with no
                    // preselection.
                    if(adrs.equals(getString(R.string.calender_baby_address))){
                        province = null;
                        city = null; 
                    }else{                
                        try {
                            String pName = adrs.substring(0, adrs.indexOf(" "));
                            province = mAreaDBWrapper.getProvinceByName(pName);
                            String cName = adrs.substring(adrs.indexOf(" ") +1, adrs.length());         
                            city = mAreaDBWrapper.getCityByName(cName);
                        } catch (Exception e) {
                            WinLog.e(e);
                        }
                    }
    
                WinAddressPickerDialog dialog = new WinAddressPickerDialog(EditAddressActivity.this, province, city);
                dialog.setCitySelectListener(EditAddressActivity.this); 
                dialog.show();
            }
        });
		mCode = (EditText)findViewById(R.id.codeET);
		mPoi = (EditText)findViewById(R.id.poiET);
		
		TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
		titlebarview.setTitle(getString(R.string.member_commit_address));
		titlebarview.setRightBackground(R.drawable.wincrm_icon_member_number);
		titlebarview.setRightBtnTitle(getString(R.string.submit));
		titlebarview.setRightBtnVisiable(View.VISIBLE);
		titlebarview.setRightBtnListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Only the name is trimmed; the address, code and outlet are sent as typed.
				String name =  mName.getText().toString().trim();
				
				String address = mAddress.getText().toString();
				// An address that still equals the placeholder string counts as empty; it gets the
				// same message as a missing code.
				if (TextUtils.isEmpty(address)||address.equals(getString(R.string.member_info_detail_address))) {
					WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
					wdp.msgTxt = getString(R.string.contract_improve_address_notnull);
					WinDialogHelper.showConfirmDialog(EditAddressActivity.this, wdp);
					return;
				}
				String code = mCode.getText().toString();
				if (TextUtils.isEmpty(code)||code.equals(getString(R.string.member_info_address_title))) {
					WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
					wdp.msgTxt = getString(R.string.contract_improve_address_notnull);
					WinDialogHelper.showConfirmDialog(EditAddressActivity.this, wdp);
					return;
				}
				
				
				String poi = mPoi.getText().toString();
				
				// A fresh object carries only the fields being changed plus the current user's id,
				// so the update is partial.
				mUinfo = new WinUserInfo();
				List<UserAddress> addrs = new ArrayList<UserAddress> ();
				UserAddress useraddr = new UserAddress();
				//地址
				useraddr.setAddress1(address);
				useraddr.setDefault(true);	
				addrs.add(useraddr);
				
				// Here the last-name field carries the contact name, the card number the delivery
				// code and the first name the outlet.
				mUinfo.setLastName(name);
				mUinfo.setId(mUserMgr.getUserInfo().getId());
				mUinfo.setAddresses(addrs);
				//派送码 
				mUinfo.setCardNo(code);
				//合作网点
				mUinfo.setFirstName(poi);
				mUserMgr.updateUserInfo(WinUserInfo.toJSON(mUinfo),null, "", mUpdateUserInfoListener);
				// The dialog is shown after the request is issued; the listener hides it when the
				// result comes back.
				showProgressDialog();
			}
		});
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The back button leaves through NaviEngine and discards any edits.
				NaviEngine.doJumpBack(mContext);
			}
		};
		titlebarview.setBackListener(listener);
		// Assigned after the click listeners exist but before any click can reach them, so the
		// submit handler always sees these fields set.
		mUserMgr = WinUserManager.getUserManager(mContext);
		mUpdateUserInfoListener = new UpdateUserinfoListener();
	}

	private void showProgressDialog()
	{
		if (mProgressDialog == null)
		{
			mProgressDialog = new WinCrmProgressDialog(mContext, 0, R.string.start_activity_waiting);
		}	
	
		if (!mProgressDialog.isShowing())
		{
			mProgressDialog.show();
		}
	}
	
	private void hideProgressDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
		    mProgressDialog.dismiss();
		    // Clearing the field makes the next submit create a new dialog.
		    mProgressDialog = null;
		}
	}
	
	/**
	 * 
	 * 更新用户信息
	 */
	private class UpdateUserinfoListener implements IRequestListener
	{

		@Override
		public void onUserRequestResult(Response response, String url, Object userData)
		{
			hideProgressDialog();
			// 0 and 412000 both count as success. The listed failure codes show a message on the
			// UI thread through UtilsTask.fore, and any other code just closes the dialog and
			// keeps the screen open.
			switch (response.mError)
			{
				case 0:
				case 412000:
				{	
				    WinUserInfo userInfo = mUserMgr.getUserInfo();
					// Updates the shared cached user info in place, so other screens read the
					// saved values without reloading.
					if (mUinfo.getNickName() != null) userInfo.setNickName(mUinfo.getNickName());
					if (mUinfo.getMobileNum() != null) userInfo.setMobileNum(mUinfo.getMobileNum());
					userInfo.setCardNo(mUinfo.getCardNo());
					userInfo.setFirstName(mUinfo.getFirstName());
					userInfo.setAddresses(mUinfo.getAddresses());
					hideProgressDialog();
					finish();
					break;
				}
				case 900:
				case 412001:
				case 412002:
				case 412003:
				case 412900:
				{
				    UtilsTask.fore(new Runnable() {
						
						@Override
						public void run()
						{
							WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
							wdp.msgTxt = getString(R.string.contract_improve_submit_fail);
							WinDialogHelper.showConfirmDialog(EditAddressActivity.this, wdp);
						}
					});				    
					break;
				}
				default:
				{
					break;
				}
			}
		}
		
	}

    @Override
    public void onCitySelected(AreaProvince areaProvince, AreaCity areaCity) {
            // Writes "Province City" with a single space, the format the address click handler
            // parses back.
            mAddress.setText(areaProvince.getName() + " " + areaCity.getName());
    }
	

}
