/*
 * Lets the user post a new question. Title and detail are read from two text fields, both must be
 * non-empty after trimming, and the 442 protocol sends them with the current user id and, for one
 * project flavor, a default city. While the request runs, a progress dialog is up and the submit
 * button is disabled. The reply is applied in a ForeTask that toasts the outcome, goes back on
 * success and re-enables the button. Separately, the downloaded resource object supplies field
 * hints and a bottom image whose tap runs the first child's navigation action.
 */
package net.zenvotro.wincrm.frame.qa2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.Result442;
import net.zenvotro.component.protocol.p4xx.WinProtocol442;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.object.ResourceObjParameter;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.P396Manager;

import org.json.JSONException;

public class FCC300QANewActivity  extends ResourceDownloaderBaseActivity 
{
    private EditText mQstTitleV;
    private EditText mQstContV;
    private Button mSubmitButton;
    private ImageView mBtmImg;
    
    @Override
    protected void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wincrm_acvt_qa2_new_question_layout);
        
        mQstTitleV = (EditText)findViewById(R.id.inputTitle);
        mQstContV = (EditText)findViewById(R.id.inputDetail);
        
        mSubmitButton = (Button)findViewById(R.id.buttonSubmit);
        
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
                
            @Override
            public void onClick(View v) {
                
                submit();
            }
        });
        
        mBtmImg = (ImageView)findViewById(R.id.acvt_qa2_new_qst_btm_img);
    }
    
    private void submit(){
        
        String title = mQstTitleV.getText().toString().trim();
        String detail = mQstContV.getText().toString().trim();
        
        // Both fields are trimmed first, so whitespace-only input counts as empty and only brings
        // up the fill-in toast.
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(detail)){
            WinToast.show(this, R.string.qa_input_full);
            
        }else{
            showProgressDialog(this, getString(R.string.qa_subminting));
            // Disabled until the reply is handled, so repeated taps cannot send the question twice
            // while the request is pending.
            mSubmitButton.setEnabled(false);
            // The click statistic records the question title as its detail.
            WinStatUtils.AddClickEvent(this, "FC_C300_SUBMIT", title);
            
            AreaCity city = null;
            
            // City stays null unless the project flavor check passes, in which case P396Manager's
            // default city is sent.
            if(Project.isAiyingshi()) city = P396Manager.getInstance().getDefaultCity();
            
            final WinProtocol442 p = new WinProtocol442(title, detail, city, WinUserManager.getUserInfo(this).getId());
         
            p.setCallback(new WinProtocolBase.onResultCallback() {
                
                @Override
                public void onProtocolResult(int type, Response response, String localData) {

                    // The result is read without looking at response.mError; its success flag
                    // alone decides the outcome.
                    final Result442 result = p.getResult();
                    new ForeTask() {
                        
                        @Override
                        public void onFore() {
                            // Runs for both outcomes, so the dialog is closed and, further down,
                            // the button re-enabled whether or not the post succeeded.
                            hideProgressDialog();
                            
                            if(result.success){
                                WinToast.show(FCC300QANewActivity.this, R.string.qa_submit_succ);
                                NaviEngine.doJumpBack(FCC300QANewActivity.this);
                            }else{
                                WinToast.show(FCC300QANewActivity.this, R.string.qa_submit_fail);
                            }
                            mSubmitButton.setEnabled(true);
                        }
                    }.start();

                }
            });
            p.sendRequest(true);
        }
    
    }

    @Override
    public void updateCurrentView()
    {
        // Only the first child of the resource object is used, and only when one exists.
        if(null != mResObj && 0 < mResObj.getChildCount()) 
        {
            try
            {
                final ResourceObject ro = ResourceObject.get(mResObj.getChild(0));

                Bitmap bitmap = getLoadedBitmap(ro, getLoadImageType());
                

                // When no bitmap is loaded yet, the image and its click listener are left unset;
                // they are set on a call where getLoadedBitmap returns one.
                if(null != bitmap) 
                {
                    mBtmImg.setImageBitmap(bitmap);

                    mBtmImg.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The tap builds a NaviEngine from the parent resource and the child,
                            // so the child's configured action decides the destination.
                            NaviEngine navi = new NaviEngine(mResObj, ro, FCC300QANewActivity.this);
                            navi.doAction();
                        }
                    });
                }
            }
            catch (TreeCodeRecord.NotExistInDBException e)
            {
                // Lookup or parse failures are only logged, leaving the bottom image empty.
                WinLog.e(e);
            }
            catch (JSONException e)
            {
                WinLog.e(e);
            }
        }
    }

    @Override
    protected void onResourceDownloadSuccess()
    {
        hideProgressDialog();
        
        if(null != mResObj)
        {
            // The resource's short and long descriptions replace the hints of the title and detail
            // fields, each only when non-empty.
            if (!TextUtils.isEmpty(mResObj.getResData().getDesc())) {
                mQstTitleV.setHint(mResObj.getResData().getDesc());
            }
            if (!TextUtils.isEmpty(mResObj.getResData().getLongDesc())) {
                mQstContV.setHint(mResObj.getResData().getLongDesc());
            }

            if(0 < mResObj.getChildCount()) 
            {
                ResourceObjParameter rp = mResObj.getParam();

                // Image loading needs the resource parameters: width is set to the screen width
                // and the load type is taken from them, the same type updateCurrentView passes to
                // getLoadedBitmap.
                if (null != rp)
                {
                    setImageWidth(mScreenWidth);
                    setLoadImageType(rp.getLoadImageType());
                    loadAllChildsImage();
                }
            }
        }
    }    
    
}
