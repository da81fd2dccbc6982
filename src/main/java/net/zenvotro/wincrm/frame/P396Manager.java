/*
 * Keeps the province and city list used for area selection and tracks a default city and the
 * user's located city. It loads the list from a local cache, then requests it from the network
 * (protocol 396), and caches a non-empty reply for the next start. A local location broadcast
 * supplies the located city name, and afterLoc compares it with the saved default. The default
 * city is restored from shared storage or the user's profile and reported to listeners through
 * onCityChanged. A single shared instance lives until destory(), which also unregisters the
 * broadcast receiver.
 */
package net.zenvotro.wincrm.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.libadapter.baidulocation.BaiduMapHelper;
import net.zenvotro.component.usermgr.UserMgrUtils;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaProvince;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocol396;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.utils.UtilsSharedPreference;

public class P396Manager {

    /**
     * Created lazily by getInstance and set back to null by destory, so the next getInstance
     * builds a fresh instance that registers its receiver again.
     */
    private static P396Manager sInstance;
    private Context mContext;
    /**
     * Set just before the network request and cleared in its callback; while it is true,
     * setDefaultCity, getProvinces, getCities and requestFromNet return early.
     */
    private boolean isRequesting;
    /**
     * Filled once, from the cache or the first successful reply; later replies are only saved to
     * the cache, not merged in.
     */
    private List<AreaProvince> mProvinces;
    private List<P396MngListener> mListeners;
    private AreaCity mDftCity;
    /**
     * City name from the location helper; it stays null until a location broadcast arrives and the
     * helper has a result.
     */
    private String mLocation;
    /**
     * Lets afterLoc run again when the list loads after the location has already arrived, so the
     * comparison happens whichever comes first.
     */
    private boolean isLocated;
    private static final String KEY_LOCAL_CITIES = "key_local_cities_396";

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the local "LOCATION_UPDATED" action is handled; any other intent is ignored.
            if (intent == null || !TextUtils.equals(intent.getAction(), "LOCATION_UPDATED")) {
                return;
            }

            isLocated = true;
            // isLocated is set even without a result, so afterLoc may report a null location to
            // listeners.
            if (BaiduMapHelper.isGetted()) {
                mLocation = BaiduMapHelper.getCity();
            }

            afterLoc();
        }
    };

    /**
     * Registration here must be matched by destory(), which is the only place the receiver is
     * unregistered.
     */
    private P396Manager() {
        mContext = WinBase.getApplication();
        isRequesting = false;
        mProvinces = new ArrayList<AreaProvince>();
        mListeners = new ArrayList<P396Manager.P396MngListener>();
        isLocated = false;

        IntentFilter ifr = new IntentFilter();
        ifr.addAction("LOCATION_UPDATED");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, ifr);
    }

    private synchronized static void setP396Manager(P396Manager pt) {
        sInstance = pt;
    }

    public synchronized static P396Manager getInstance() {
        if (sInstance == null) {
            sInstance = new P396Manager();
        }
        return sInstance;
    }

    public interface P396MngListener {
        /**
         * called when localtion loaded
         * @param city
         */
        public void onDiffCity(final AreaCity city, boolean isInProvider);

        /**
         * called when cities' info loaded
         * @param provinces
         */
        public void onLoadedCities(final List<AreaProvince> provinces);

        public void onCityChanged(AreaCity city);
    }

    /**
     * Both empty counts as the same city, and one empty as different. If a trimmed name contains 市
     * anywhere, its last character is dropped, so "AB市" and "AB" match.
     */
    public static boolean isSameCiy(String location, String def) {
        boolean isSame = false;
        if (TextUtils.isEmpty(location) && TextUtils.isEmpty(def)) {
            isSame = true;
        } else if (!TextUtils.isEmpty(location) && !TextUtils.isEmpty(def)) {
            String tmpLoc = location.trim();
            if (tmpLoc.indexOf("市") != -1) {
                tmpLoc = tmpLoc.substring(0, tmpLoc.length() - 1);
            }
            String tmpDef = def.trim();
            if (tmpDef.indexOf("市") != -1) {
                tmpDef = tmpDef.substring(0, tmpDef.length() - 1);
            }
            if (tmpDef.equals(tmpLoc)) {
                isSame = true;
            }
        }
        return isSame;
    }

    public void addListener(P396MngListener l) {
        mListeners.add(l);
    }

    public void removeListener(P396MngListener l) {
        mListeners.remove(l);
    }

    public AreaCity getDefaultCity() {
        return mDftCity;
    }

    public void setDefaultCity(AreaCity city) {
        setDefaultCity(city, false);
    }

    /**
     * Returns null until the list is loaded. The lookup order is the located name, then the user's
     * stored city name, then the current default city.
     */
    public AreaCity getLoctedCity(WinUserInfo user) {
        AreaCity city = null;
        if (mProvinces == null || mProvinces.isEmpty()) {
            return city;
        }

        if (mLocation == null) {
            if (user != null) {
                city = getCityByName(user.getCity());
            }
            if (city == null) {
                city = getDefaultCity();
            }
        } else {
            city = getCityByName(mLocation);
            if (city == null && user != null) {
                city = getCityByName(user.getCity());
            }
            if (city == null) {
                city = getDefaultCity();
            }
        }
        return city;
    }

    /**
     * set default city of aiyingshi, which will be used as default param of API.
     * city code is recommended. name will be ignored!
     * @param city
     */
    public void setDefaultCity(AreaCity city, boolean fromUser) {

        // Changes are refused while a request is running and before any list is loaded, and the
        // city is matched by code only.
        if (isRequesting) {
            return;
        }

        if (mProvinces.isEmpty() || city == null || TextUtils.isEmpty(city.getCode())) {
            return;
        }

        // The break leaves only the inner loop, so every province is still scanned. If no code
        // matches, mDftCity keeps its previous value, which is then stored and announced again.
        for (AreaProvince item : mProvinces) {
            for (AreaCity c : item.getCities()) {
                if (c.getCode().equals(city.getCode())) {
                    mDftCity = c;
                    break;
                }
            }
        }

        if (mDftCity != null) {
            WinBaseShared.setShared(mContext, "key_location_code", mDftCity.getCode());
            // When the change did not come from the user, this project also writes the city into
            // the stored user profile.
            if (!fromUser && Project.isAiyingshi()) {
                WinUserManager manager = WinUserManager.getUserManager(mContext);
                WinUserInfo u = manager.getUserInfo();
                if (u != null) {
                    u.setCity(mDftCity.getName());
                    u.setCityId(mDftCity.getCode());
                    UserMgrUtils.storeUserInfoDirect(mContext, WinUserInfo.toJSON(u).toString());
                }
            }
            for (P396MngListener l : mListeners) {
                l.onCityChanged(mDftCity);
            }
        }
    }

    public String getDftCityCode() {
        return mDftCity == null ? null : mDftCity.getCode();
    }

    /**
     * Returns null while a request is running, and also when the list is empty, in which case a
     * request is started.
     */
    public List<AreaProvince> getProvinces() {

        List<AreaProvince> list = null;

        if (isRequesting) {
            return list;
        }

        if (mProvinces == null || mProvinces.isEmpty()) {
            requestFromNet();
        } else {
            list = mProvinces;
        }

        return list;
    }

    /**
     * Returns null while a request is running. If the list is empty it returns an empty list and
     * starts a request; otherwise it flattens the cities of every province in order.
     */
    public List<AreaCity> getCities() {

        List<AreaCity> cities = null;

        if (isRequesting) {
            return cities;
        }

        cities = new ArrayList<AreaCity>();
        if (mProvinces == null || mProvinces.isEmpty()) {
            requestFromNet();
        } else {
            for (AreaProvince p : mProvinces) {
                cities.addAll(p.getCities());
            }
        }

        return cities;
    }

    public void requestFromNet() {

        if (isRequesting) {
            return;
        }

        // The cached list lets callers work before the network answers; the default city and the
        // location comparison are set up from it right away.
        if (mProvinces.isEmpty()) {
            initAreaFromLocal();
        }

        if (!mProvinces.isEmpty()) {
            initDftCity();
            if (isLocated) {
                afterLoc();
            }
        }

        isRequesting = true;

        final WinProtocol396 p396 = new WinProtocol396(mContext, false);
        p396.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int action, Response response, String hint) {

                // An mError of -1 shows a no-network toast. Other non-zero codes show their mapped
                // message, if one exists.
                if (response.mError == -1) {
                    int resid = UtilsResource.getStringResIdByName("load_acvt_no_nw");
                    WinToast.show(mContext, resid);
                } else if (response.mError != 0) {
                    String msg = ErrorInfoConstants.getErrMsg(response.mError);
                    if (!TextUtils.isEmpty(msg)) {
                        WinToast.show(mContext, msg);
                    }
                } else {
                    // Only a non-empty parsed result is written to the cache, so an empty reply
                    // cannot overwrite a good cached list.
                    if (p396.getResult() != null && !p396.getResult().isEmpty()) {
                        saveArea2Local(response.mContent);
                    }
                    // Only fills the list when no cache was loaded; otherwise the new data is used
                    // on the next start.
                    if (mProvinces.isEmpty()) {
                        initAreaFrom396(p396);

                        new ForeTask() {
                            @Override
                            public void onFore() {
                                initDftCity();
                                if (isLocated) {
                                    afterLoc();
                                }
                            }
                        }.start();
                    }
                }
                // Cleared on every outcome, including errors, so a later call can retry.
                isRequesting = false;
            }
        });
        p396.sendRequest(true);
    }

    /**
     * Tries the code saved in shared storage, then the user's city id. For this project, with no
     * match it falls back to the city named 上海 or 上海市 when one is in the list.
     */
    public void initDftCity() {
        String code = WinBaseShared.getShared(mContext, "key_location_code");
        mDftCity = getCity(code);

        if (mDftCity == null) {
            WinUserInfo user = WinUserManager.getUserManager(mContext).getUserInfo();
            if (user != null) {
                code = user.getCityId();
            }

            mDftCity = getCity(code);
        }

        if (mDftCity != null) {
            for (P396MngListener l : mListeners) {
                l.onCityChanged(mDftCity);
            }
        } else {
            if (Project.isAiyingshi()) {
                for (AreaProvince item : mProvinces) {
                    for (AreaCity c : item.getCities()) {
                        if ("上海".equals(c.getName()) || "上海市".equals(c.getName())) {
                            mDftCity = c;
                            for (P396MngListener l : mListeners) {
                                l.onCityChanged(mDftCity);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches names with isSameCiy, so a trailing 市 is ignored. A null or empty name gives null.
     */
    private AreaCity getCityByName(String name) {

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        AreaCity city = null;
        for (AreaProvince item : mProvinces) {
            for (AreaCity c : item.getCities()) {
                if (isSameCiy(name, c.getName())) {
                    city = c;
                    break;
                }
            }
        }

        return city;
    }

    private AreaCity getCity(String code) {

        if (TextUtils.isEmpty(code)) {
            return null;
        }

        AreaCity city = null;
        for (AreaProvince item : mProvinces) {
            for (AreaCity c : item.getCities()) {
                if (code.equals(c.getCode())) {
                    city = c;
                    break;
                }
            }
        }

        return city;
    }

    /**
     * A null location sends onDiffCity(null, false). Otherwise listeners hear of the located city
     * only when no default code is saved or its city name differs from the location.
     */
    private void afterLoc() {

        if (mProvinces == null || mProvinces.isEmpty()) {
            return;
        }

        if (mLocation == null) {
            for (P396MngListener listener : mListeners) {
                listener.onDiffCity(null, false);
            }
        } else {
            String code = WinBaseShared.getShared(mContext, "key_location_code");
            AreaCity city = getCity(code);
            AreaCity locCity = getCityByName(mLocation);
            boolean isIn = true;
            // A location missing from the list is still reported, as a city with a null code and
            // isIn false.
            if (locCity == null) {
                locCity = new AreaCity(null, mLocation);
                isIn = false;
            }

            if (city == null) {
                for (P396MngListener l : mListeners) {
                    l.onDiffCity(locCity, isIn);
                }
            } else {
                if (!isSameCiy(mLocation, city.getName())) {
                    for (P396MngListener l : mListeners) {
                        l.onDiffCity(locCity, isIn);
                    }
                }
            }
        }
    }

    /**
     * Clears the state and unregisters the receiver; the instance should not be used afterwards.
     */
    public void destory() {
        P396Manager.setP396Manager(null);
        mProvinces.clear();
        mListeners.clear();
        mDftCity = null;
        mLocation = null;
        isLocated = false;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

    /**
     * Either string being a prefix of the other counts as the same, so "AB" and "ABC" match. Both
     * empty also counts as the same.
     */
    public boolean isSameProvince(String locat, String def) {

        boolean isSame = false;
        if (TextUtils.isEmpty(locat) && TextUtils.isEmpty(def)) {
            isSame = true;
        } else if (!TextUtils.isEmpty(locat) && !TextUtils.isEmpty(def)) {
            if (locat.startsWith(def) || def.startsWith(locat)) {
                isSame = true;
            }
        }
        return isSame;
    }

    private void initAreaFromLocal() {
        String area = UtilsSharedPreference.getStringValue(mContext, KEY_LOCAL_CITIES);
        if (!TextUtils.isEmpty(area)) {
            // Builds a successful response around the cached text so that it is parsed by the
            // protocol's own onResult, the same path a network reply takes.
            final Response resp = new Response(null);
            resp.mError = 0;
            resp.mContent = area;
            WinProtocol396 p = new WinProtocol396(mContext, false);
            p.onResult(0, resp, null);
            initAreaFrom396(p);
        }
    }

    private void initAreaFrom396(WinProtocol396 p) {
        if (p.getResult() != null) {
            mProvinces.addAll(p.getResult());
            for (AreaProvince item : mProvinces) {
                // A municipality with no cities gets one city built from its own code and name, so
                // lookups by city code or name still find it.
                if (item.getCities().isEmpty() && item.isMunicipalities()) {
                    item.addCity(new AreaCity(item.getCode(), item.getName(), null));
                }
            }
        }
    }

    public void saveArea2Local(String area) {
        UtilsSharedPreference.setStringValue(mContext, KEY_LOCAL_CITIES, area);
    }
}
