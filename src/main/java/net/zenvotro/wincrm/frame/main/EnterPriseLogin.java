/*
 * Handles the enterprise login screen. A click checks that both fields are filled, then shows a
 * progress dialog and asks WinUserManager to log in: through loadUser133 in MeCity builds,
 * otherwise through loginEnterprise with the login type taken from the intent. The user manager
 * reports back to LoginStateListener, which posts LOGIN_FINISHED to the static handler. The
 * handler hides the dialog, then either opens the main tab or shows the returned message. The
 * handler is recreated in each onCreate, and the listener always posts to the current one.
 */
package net.zenvotro.wincrm.frame.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

public class EnterPriseLogin extends WinStatBaseActivity
{
    /**
     * The intent extra key whose value is one of the LOGIN_TYPE constants below; that value is
     * passed on to loginEnterprise.
     */
    public static final String LOGINTYPE = "logintype";
    
	public static final int LOGIN_TYPE_ANONYMOUS = 1;
	public static final int LOGIN_TYPE_IEMI = 2;
	public static final int LOGIN_TYPE_NORAML = 0;
	public static final int LOGIN_TYPE_BIND_DEVICE = 3;
    public static final int LOGIN_TYPE_ALWAYS = 4;
	
	private EditText mUsernameEtx;
    private EditText mPasswordEtx;
    private Button mLoginBtn;
    
    private TitleBarView mTitleBarView;

    private Context mContext;
    private WinUserManager mUserMgr;
    
	private int mLoginType;
	private ProgressDialog mProgressDialog;
	
	private static final int LOGIN_FINISHED = 10;
	/**
	 * The handler is static so the static listener can reach it without holding an activity. Each
	 * onCreate replaces it.
	 */
	private static Handler sLoadingHandler;
	private LoginStateListener mLoginListener;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	    // requestWindowFeature has to come before setContentView to take effect.
	    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wincrm_acvt_cmmn_login_layout);
        mContext = this;
        Intent intent = this.getIntent();
        if (intent != null)
        {
            // A missing extra gives -1. If the intent itself is null, mLoginType keeps its default
            // of 0, which equals LOGIN_TYPE_NORAML.
            mLoginType = intent.getIntExtra(LOGINTYPE, -1);
        }
        mLoginListener = new LoginStateListener();
        mUserMgr = WinUserManager.getUserManager(mContext);
        
        sLoadingHandler = new LoadingHandler(this);
        this.initView();
    }
	   
	/**
	 * The activity is held only through a WeakReference, so a pending message does not keep a
	 * destroyed activity alive. If the activity has been collected, the message is dropped.
	 */
	private static class LoadingHandler extends Handler 
    {
        private final WeakReference<EnterPriseLogin> mRefAcvt;
        
        public LoadingHandler(EnterPriseLogin acvt) 
        {
            mRefAcvt = new WeakReference<EnterPriseLogin>(acvt);        
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            EnterPriseLogin acvt = mRefAcvt.get();
            
            if (acvt != null)
            {
                switch (msg.what) 
                {

                case LOGIN_FINISHED:
                    acvt.hideProgressDialog();
                    // arg1 carries response.mError, and 0 means the login succeeded.
                    if (msg.arg1 == 0)
                    {
                        acvt.launchMain();
                    }
                    else
                    {
                        // dialog error msg
                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                        // On failure the dialog shows the msg string that the user manager passed
                        // to the listener.
                        wdp.msgTxt = (String) msg.obj;
                        WinDialogHelper.showMessageDialog(acvt, wdp);
                        
                    }
                    break;
                default:
                    break;
                }

            }
        }
    }
	
	private static class LoginStateListener implements IRequestListener
	{
		@Override
		public void onUserRequestResult(Response response, String msg, Object obj) 
		{
			// Posting to the handler created in onCreate moves the result onto the main thread,
			// whatever thread the user manager calls back on.
			Message message = sLoadingHandler.obtainMessage(LOGIN_FINISHED);
            message.arg1 = response.mError;
            message.obj = msg;
            sLoadingHandler.sendMessage(message);
		}
	}
	
	public void initView()
    {
	    mLoginBtn = (Button)this.findViewById(R.id.login);
        mLoginBtn.setOnClickListener(mLoginClickListener);
        
        mUsernameEtx = (EditText)this.findViewById(R.id.input_name);
        mPasswordEtx = (EditText)this.findViewById(R.id.input_password);

        initTitleBar();
    }
	
	public void initTitleBar()
    {
	    mTitleBarView = (TitleBarView)this.findViewById(R.id.title_bar);
		OnClickListener listener = new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				NaviEngine.doJumpBack(EnterPriseLogin.this);
			}				
		};
		
		mTitleBarView.setBackListener(listener);
		mTitleBarView.setTitle(this.getString(R.string.login_label));
		
		if (Project.isMeCity())
		{
		    // MeCity builds show the back button with an empty caption.
		    mTitleBarView.setBackTitle("");
		}
    }

	OnClickListener mLoginClickListener = new OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
            String username = mUsernameEtx.getText().toString();
            String password = mPasswordEtx.getText().toString();

            // If either field is empty, a dialog is shown and no request is sent.
            if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
            {
                WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                wdp.msgTxt = EnterPriseLogin.this.getString(R.string.login_invalid_userinfo);
                
                WinDialogHelper.showMessageDialog(mContext, wdp);

                return;
            }
            else
            {
            	EnterPriseLogin.this.showProgressDialog();
            	
            	if (Project.isMeCity())
            	{
            	    // MeCity builds log in through loadUser133 with the fixed argument "60" and
            	    // ignore mLoginType.
            	    mUserMgr.loadUser133(username, password, "60", mLoginListener);
            	}
            	else
            	{
                    mUserMgr.loginEnterprise(username, password, mLoginListener, mLoginType);
            	}
            }
        }
    };
    
    protected void showProgressDialog()
    {
    	// The dialog is indeterminate and can be cancelled by the user. A cancelled login still
    	// reaches the handler, which then finds nothing to hide.
    	mProgressDialog  = ProgressDialog.show(mContext, null, this.getResources().getString(R.string.login_pd_message), true, true);
	}
    
    protected void hideProgressDialog()
    {
    	// The checks cover the case where no dialog was ever shown and the case where the user
    	// already cancelled it.
    	if (mProgressDialog != null && mProgressDialog.isShowing())
    	{
    		mProgressDialog.dismiss(); 
    	}
    }
    
    public void launchMain()
    {
        WinLog.t();
        Intent intent = ResourceObjBase.getMainTabIntent(this.getApplicationContext());
        // The login screen is finished while moving forward, so back from the main tab does not
        // return to it.
        NaviEngine.doJumpForwardFinish(this,intent);

    }
    
}
