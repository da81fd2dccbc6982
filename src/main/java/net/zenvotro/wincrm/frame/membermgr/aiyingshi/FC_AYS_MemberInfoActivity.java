/*
 * Shows the logged-in member's profile and lets the user change the nickname, city and expected
 * birth date, add children, change the password or log out. onCreate registers three listeners,
 * builds the views and fills them: a global receiver for child changes, local broadcasts for
 * logout and user-info changes, and a P396Manager city listener. onDestroy removes all three. Name
 * and pre-birth edits come back through onActivityResult and just trigger fillDatas. A city choice
 * is written into mUserInfo, stored and sent to the server, and its reply reaches onEndUpd, which
 * refills the page on success.
 */
package net.zenvotro.wincrm.frame.membermgr.aiyingshi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.common.BaseWinstatActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.UserInfoWithChilds;
import net.zenvotro.component.usermgr.UserMgrUtils;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaProvince;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.P396Manager;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2160_ModifyPassword;

public class FC_AYS_MemberInfoActivity extends BaseWinstatActivity implements
        View.OnClickListener, P396Manager.P396MngListener
{
    /**
     * Both request codes reuse string resource ids, which are distinct from each other, so
     * onActivityResult can tell a city result from an edit result.
     */
    private final static int EDIT_INFO_REQUEST_CODE = R.string.edit;
    private final static int CITY_REQUEST_CODE = R.string.city_selector_ok;

    private TextView mNameView;
    private TextView mPhoneView;
    private TextView mCityView;
    private TextView mEmailView;
    private TextView mPreBirthView;
    private LinearLayout mChildsLayout;

    /**
     * Gets one row object appended per child each time addChildItem runs.
     */
    private List<FC_AYS_ChildItem> mChildItems;

    private P396Manager mP396Mng;
    private WinUserManager mUserMng;

    /**
     * Snapshot read by fillDatas; onActivityResult edits this same object before storing and
     * uploading it.
     */
    private WinUserInfo mUserInfo;

    private ChildChangedReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wincrm_acvt_mmbr_fc_ays_memberinfo_layout);

        mUserMng = WinUserManager.getUserManager(this);

        mChildItems = new ArrayList<FC_AYS_ChildItem>();
        mReceiver = new ChildChangedReceiver();
        // Registered on the context rather than locally, and unregistered in onDestroy; each
        // matching broadcast rebuilds the child rows.
        registerReceiver(mReceiver, new IntentFilter("net.zenvotro.wincrm.action_child_info_changed"));

        IntentFilter ifr = new IntentFilter();
        ifr.addAction("MSG_LOGOUT");
        ifr.addAction("USER_INFO_CHANGED");
        // doLogout sends MSG_LOGOUT through this same local manager, so this screen also receives
        // its own logout and closes itself.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBRReceiver, ifr);

        // 监听城市相关列表
        mP396Mng = P396Manager.getInstance();
        // Keeps the city text in step with city changes made elsewhere; the listener is removed in
        // onDestroy.
        mP396Mng.addListener(this);

        initViews();

        // Must run after initViews, because fillDatas writes straight into the view fields that
        // initViews looks up.
        fillDatas(true);

        setPageInfo("FC_PERSONAL_INFO", null, null, getString(R.string.personal_information));
    }

    private BroadcastReceiver mBRReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is null-checked before its action is compared; any action other than
            // these two is ignored.
            if (intent != null && TextUtils.equals(intent.getAction(), "MSG_LOGOUT"))
            {
                NaviEngine.doJumpBack(mActivity);
            }
            else if (intent != null && TextUtils.equals(intent.getAction(), "USER_INFO_CHANGED"))
            {
                fillDatas(false);
            }
        }
    };

    private IRequestListener mUpdListener = new IRequestListener() {

        @Override
        public void onUserRequestResult(Response response, String userName,
                Object userData) {
            // The error code is copied into a final local so the ForeTask body can pass it on to
            // onEndUpd.
            final int errorCode = response.mError;

            new ForeTask() {

                @Override
                public void onFore() {
                    onEndUpd(errorCode);
                }
            }.start();
        }
    };

    private void initViews()
    {
        initTitleBar();

        mNameView = (TextView)findViewById(R.id.ays_memberinfo_name_view);
        mNameView.setOnClickListener(this);

        mPhoneView = (TextView)findViewById(R.id.ays_memberinfo_phone_view);
        mEmailView = (TextView)findViewById(R.id.ays_memberinfo_email_view);

        mCityView = (TextView)findViewById(R.id.ays_memberinfo_city_view);
        mCityView.setOnClickListener(this);
        mPreBirthView = (TextView)findViewById(R.id.ays_memberinfo_prebirth_view);
        mPreBirthView.setOnClickListener(this);
        mChildsLayout = (LinearLayout)findViewById(R.id.ays_memberinfo_childs_layout);

        findViewById(R.id.ays_memberinfo_changpwd_view).setOnClickListener(this);
        findViewById(R.id.ays_memberinfo_childs_add_view).setOnClickListener(this);
        findViewById(R.id.ays_memberinfo_logout).setOnClickListener(this);
    }



    private void initTitleBar() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setTitle(getString(R.string.personal_information));
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FC_AYS_MemberInfoActivity.this);
            }
        });
    }

    /**
     * With no user info it sends the user to login and leaves the views untouched; otherwise every
     * null text field is shown as an empty string.
     */
    private void fillDatas(boolean isInited)
    {
        mUserInfo = mUserMng.getUserInfo();
        if( mUserInfo == null )
        {
            NaviEngine.doJumpToLogin(this, -1);
        }
        else
        {
            mNameView.setText(mUserInfo.getNickName() == null ? "":mUserInfo.getNickName());

            mPhoneView.setText(mUserInfo.getMobileNum() == null ? "":mUserInfo.getMobileNum());
            mEmailView.setText(mUserInfo.getEmail() == null ? "":mUserInfo.getEmail());
            AreaCity c = null;
            // A city is built from the stored id and name only when the name is non-empty.
            // Otherwise the manager's default city is shown, for example when the user has not
            // picked a city yet.
            if(!TextUtils.isEmpty(mUserInfo.getCity())) {
                c = new AreaCity(mUserInfo.getCityId(), mUserInfo.getCity());
            }
            if( c == null )
            {
                c = mP396Mng.getDefaultCity();
            }

            // No province is passed, so only the city name is shown, or an empty string if the
            // default city is also null.
            mCityView.setText(getShowCityText(null, c));

            if (!TextUtils.isEmpty(mUserInfo.getPreBirth())) {
                mPreBirthView.setText(mUserInfo.getPreBirth());
            } else {
                mPreBirthView.setText("");
            }

            initChilds();
        }
    }

    /**
     * With a municipality province, the city name is used if there is one, else the province name.
     * Otherwise the province name comes first, then a space and the city name: province "P" with
     * city "C" gives "P C", and "P" alone gives "P " with a trailing space. With no province the
     * result is the city name, or "" when both are null.
     */
    private String getShowCityText(AreaProvince p,  AreaCity c )
    {
        String cityText = "";
        if( p != null )
        {
            if( p.isMunicipalities() )
            {
                if( c != null )
                {
                    cityText = c.getName();
                }
                else
                {
                    cityText = p.getName();
                }
            }
            else
            {
                cityText = p.getName() + " ";
                if( c != null )
                {
                    cityText += c.getName();
                }
            }
        }
        else if( c != null )
        {
            cityText = c.getName();
        }
        return cityText;
    }

    private void initChilds()
    {
        // When the manager has no child data, an empty holder built from the user's id and
        // password stands in, so the code below runs the same way.
        UserInfoWithChilds mUserChilds = mUserMng.getUserChild();
        if( mUserChilds == null )
        {
            mUserChilds = new UserInfoWithChilds(mUserInfo.getId(), mUserInfo.getPassword());
        }
        // Old rows are cleared first because this method runs again on every child-changed
        // broadcast; without this, rows would be duplicated.
        mChildsLayout.removeAllViews();

        if( mUserChilds.getChilds() != null && !mUserChilds.getChilds().isEmpty() )
        {
            for(UserInfoWithChilds.Child child : mUserChilds.getChilds() )
            {
                addChildItem(child);
            }
        }
    }

    private void addChildItem(UserInfoWithChilds.Child child)
    {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        FC_AYS_ChildItem item = new FC_AYS_ChildItem(this, child);
        mChildItems.add(item);
        // Each row is appended, so children keep their stored order.
        mChildsLayout.addView(item.getView(), lp);
    }

    /**
     * Each branch logs a click statistic before navigating. City, nickname and pre-birth open with
     * a request code so their results return here. Password and add-child do not, since child
     * changes arrive through ChildChangedReceiver instead.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ays_memberinfo_changpwd_view) {

            WinStatUtils.AddClickEvent(this, "FC_PERSONAL_INFO_CHANGE_PASSWORD", getString(R.string.fc_personal_info_change_password));

            Intent intent = new Intent(this, FC_2160_ModifyPassword.class);
            intent.putExtra("isFrom393", false);
            NaviEngine.doJumpForward(this, intent);

        } else if (viewId == R.id.ays_memberinfo_childs_add_view) {

            WinStatUtils.AddClickEvent(this, "FC_PERSONAL_INFO_ADD_BABY", getString(R.string.fc_personal_info_add_baby));

            Intent intent = new Intent(this, FC_AYS_AddChildActivity.class);
            NaviEngine.doJumpForward(this, intent);

        } else if (viewId == R.id.ays_memberinfo_logout) {

            doLogout();

        } else if (viewId == R.id.ays_memberinfo_city_view) {

            WinStatUtils.AddClickEvent(this, "FC_PERSONAL_INFO_CHANGE_CITY", getString(R.string.fc_personal_info_change_city));

            Intent intent = new Intent(this, FC_AYS_ChangeCityActivity.class);
            NaviEngine.doJumpForwardWithResult(this, intent, CITY_REQUEST_CODE);

        } else if (viewId == R.id.ays_memberinfo_name_view) {

            WinStatUtils.AddClickEvent(this, "FC_PERSONAL_INFO_CHANGE_NICK_NAME", getString(R.string.fc_personal_info_change_nick_name));

            Intent intent = new Intent(this, FC_AYS_EditInfoActivity.class);
            NaviEngine.doJumpForwardWithResult(this, intent, EDIT_INFO_REQUEST_CODE);

        } else if (viewId == R.id.ays_memberinfo_prebirth_view) {

            WinStatUtils.AddClickEvent(this, "FC_PERSONAL_INFO_CHANGE_PRE_BIRTH", getString(R.string.fc_personal_info_change_pre_birth));

            Intent intent = new Intent(this, FC_AYS_SetBabyInfoActivity.class);
            intent.putExtra("isRegiste", false);
            intent.putExtra("title", getString(R.string.mmbr_ays_edit_pre_birth));
            // The birthday extra is added only when a pre-birth date is stored, so the next screen
            // starts blank otherwise.
            if (!TextUtils.isEmpty(mUserInfo.getPreBirth())) {
                intent.putExtra("birthday", mUserInfo.getPreBirth());
            }
            intent.putExtra("iseditPre", true);
            // Shares EDIT_INFO_REQUEST_CODE with the nickname edit, so both results end in the
            // same fillDatas refresh.
            NaviEngine.doJumpForwardWithResult(this, intent, EDIT_INFO_REQUEST_CODE);

        }
    }

    private void doLogout()
    {
        WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
        wdp.msgTxt = getString(R.string.logout_confirm);
        // Runs only if the user confirms. It checks the login state again so a second confirmation
        // does nothing. MSG_LOGOUT is sent only after logout has been called.
        wdp.onOK = new Runnable()
        {
            @Override
            public void run() {
                if( WinUserManager.getUserManager(FC_AYS_MemberInfoActivity.this).isLogin() )
                {
                    WinUserManager.getUserManager(FC_AYS_MemberInfoActivity.this).logout(FC_AYS_MemberInfoActivity.this);
                    LocalBroadcastManager.getInstance(mActivity)
                                    .sendBroadcast(new Intent("MSG_LOGOUT"));
                }
            }
        };
        WinDialogHelper.showConfirmDialog(this, wdp);
    }

    @Override
    public void onCityChanged(AreaCity city) {
        // Passes no province, matching how fillDatas shows the city.
        mCityView.setText(getShowCityText(null, city));
    }

    @Override
    public void onLoadedCities(List<AreaProvince> provinces) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancel, leave the page as it is.
        if( resultCode == RESULT_OK )
        {
            if( requestCode == CITY_REQUEST_CODE )
            {
                if( data != null )
                {
                    AreaCity city = (AreaCity) data.getSerializableExtra("expandablecitiesactivity.selected.city");
                    // The city is written only if it differs from the stored one. A null selection
                    // always counts as the same, so nothing is changed.
                    if( !isSameCity(city) )
                    {
                        mCityView.setText(getShowCityText(null, city));
                        // The province is cleared because the chosen city carries no province.
                        mUserInfo.setProvinceId("");
                        mUserInfo.setProvince("");
                        if( city != null )
                        {
                            mUserInfo.setCityId(city.getCode());
                            mUserInfo.setCity(city.getName());
                            mP396Mng.setDefaultCity(city, true);
                            // Stored locally before the server update, so the saved copy already
                            // holds the new city while the request is still pending.
                            UserMgrUtils.storeUserInfoDirect(this, WinUserInfo.toJSON(mUserInfo).toString());
                        }
                        mUserMng.updateUserInfo(WinUserInfo.toJSON(mUserInfo), null, null, mUpdListener);
                    }
                }
            }
            else if (requestCode == EDIT_INFO_REQUEST_CODE) {
                fillDatas(false);
            }
        }
    }

    /**
     * When the user has no stored city name, the two count as the same only if the selection is
     * null. When a name is stored, a null selection or an equal code counts as the same. For
     * example, stored code "A" and chosen code "A" match without looking at names. Different codes
     * are settled by P396Manager.isSameCiy comparing the two names.
     */
    private boolean isSameCity( AreaCity city )
    {
        boolean same = true;
        AreaCity uCity = null;
        if(mUserInfo.getCity() != null )
        {
            uCity = new AreaCity(mUserInfo.getCityId(), mUserInfo.getCity());
        }
        if( uCity == null )
        {
            same = city == null;
        }
        else
        {
            if( city != null )
            {
                if( !city.getCode().equals(uCity.getCode()) )
                {
                    same = P396Manager.isSameCiy(uCity.getName(), city.getName());
                }
            }
        }
        return same;
    }

    @Override
    protected void onDestroy() {
        // Undoes every registration made in onCreate, so none of the three listeners can call back
        // into this destroyed activity.
        super.onDestroy();
        unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBRReceiver);
        mP396Mng.removeListener(this);
    }

    class ChildChangedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Filters on the action again, although the receiver is registered only for this
            // action.
            String action = intent.getAction();
            if("net.zenvotro.wincrm.action_child_info_changed".equals(action))
            {
                initChilds();
            }
        }
    }

    /**
     * Required by the listener interface and left empty here.
     */
    @Override
    public void onDiffCity(AreaCity city, boolean isIn) {
    }

    private void onEndUpd(int errorCode)
    {
        // On failure the page is not refilled, so the city text keeps the value set in
        // onActivityResult.
        hideProgressDialog();

        if( errorCode == 0 )
        {
            fillDatas(false);
        }
    }
}
