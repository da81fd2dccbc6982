/*
 * Keeps the latest location fix in process-wide static fields, saves them to a private
 * SharedPreferences file and rebuilds an android.location.Location from that file. Callers fill
 * the fields through the setters, saveLocation writes them under the LOCATION_* keys, and
 * getLocation reads them back into a Location whose extras bundle carries the address parts.
 * isValidLocation then screens the result. The remaining methods reach the map SDK, the location
 * service and the POI screens by class name through reflection, log any failure with WinLog, and
 * return null or false instead of throwing.
 */
package net.zenvotro.component.libadapter.baidulocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

public class BaiduMapHelper extends WinUnProguard{

    /**
     * getLocation uses this value as the default stored type and picks the network provider when
     * the stored type equals it; any other stored value gives the GPS provider.
     */
    final public static int TypeNetWorkLocation = 161;
    
    public static final String COORD_TYPE_GCJ = "gcj02";
    public static final String COORD_TYPE_BD09 = "bd09";
    public static final String COORD_TYPE_BD09L = "bd09l";
    
    private static final String TAG = BaiduMapHelper.class.getSimpleName();
    
    /**
     * The location fields are static, so the whole process shares one current fix; the setters
     * overwrite them and saveLocation reads them.
     */
    private static String address;
    
    /**
     * Only its own getter and setter read or write this flag in this class.
     */
    private static boolean getted = false;
    
    private static double longitude;
    
    private static double latitude;

    private static String city;
    
    private static String province; 
    
    private static String street; 
    
    private static String district; 
    
    private static String coortype;
    
    private static float radius; 
    
    private static int loctype; 
    
    /**
     * Each LOCATION_* key names an entry in the bd_location preference file and also the matching
     * key in the extras bundle that getLocation builds.
     */
    public static final String LOCATION_SHARED = "bd_location";
    public static final String LOCATION_LON = "bd_lon";
    public static final String LOCATION_LAT = "bd_lat";
    public static final String LOCATION_TYPE = "bd_type";
    public static final String LOCATION_STREET = "bd_street";
    public static final String LOCATION_DISTRICT = "bd_district";
    public static final String LOCATION_CITY = "bd_city";
    public static final String LOCATION_PROVINCE = "bd_province";
    public static final String LOCATION_RADIUS = "bd_raduis";
    public static final String LOCATION_COORTYPE = "bd_coortype";
    

    /**
     * Callback interface that PoiSearcherIF.init receives for reporting how a search ended.
     */
    public interface GetPoiSearchResult{
        public void onGetPoiSuccess();
        public void onGetPoiAmbiguousKeyword();
        public void onGetPoiError();
        public void onGetPoiDetailResult();
    }
    
    /**
     * Contract for the searcher that getPoiSearcherInstance loads by name; init takes the search
     * key, the centre coordinates and the callback, and the getters expose the chosen result.
     */
    public interface PoiSearcherIF{
        public void init(int[] pageNum, double longitude, double latitude, 
                String searchKey, GetPoiSearchResult callback);
        public double getLongitude();
        public double getLatitude();
        public String getName();
        public String getAddress();
        public List<String> getSuggestCityList();
        public void startSearch();
        public void destroy();
    }
    
    public static final String BD_LOCATION = "baidu.location";
    public static final String RESOUT_DATA = "resout_data";
    public static final String KEY_DATA = "key_data";
    public static final String KEY_BRAND = "key_brand";
    public static final String SELECTED_CITY_KEY = "expandablecitiesactivity.selected.city";
    public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_OK = "permission check ok";
    public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";
    public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "network error";
    public static final String SDK_BROADTCAST_INTENT_EXTRA_INFO_KEY_ERROR_CODE = "error_code";
    
  
    public static String getAddress() {
        return address;
    }

    public static void setAddress(String address) {
        BaiduMapHelper.address = address;
    }

    public static boolean isGetted() {
        return getted;
    }
    
    public static void setGetted(boolean getted) {
        BaiduMapHelper.getted = getted;
    }
    
    public static double getLongitude() {
        return longitude;
    }
    
    public static void setLongitude(double longitude) {
        BaiduMapHelper.longitude = longitude;
    }
    
    public static double getLatitude() {
        return latitude;
    }
    
    public static void setLatitude(double latitude) {
        BaiduMapHelper.latitude = latitude;
    }
    
    public static String getCity() {
        return city;
    }
    
    public static void setCity(String city) {
        BaiduMapHelper.city = city;
    }
    
    public static String getProvince() {
        return province;
    }
    
    public static void setProvince(String province) {
        BaiduMapHelper.province = province;
    }

    /**
     * Does nothing when getBdLocationService returns null; otherwise it calls that class's static
     * init(Context) with the application context, and logs any reflection failure instead of
     * throwing it.
     */
    public static void initBdLocationService(){
        
        Class<?> serviceClass = BaiduMapHelper.getBdLocationService();        
        try {
            if (serviceClass != null) {
                Method start = serviceClass.getMethod("init",
                        Context.class);
                // The null receiver works only because init is static; an instance method would
                // throw here.
                start.invoke(null,
                        WinBase.getApplication());
            }
        } catch (NoSuchMethodException e) {
            WinLog.e(e);
        } catch (InvocationTargetException e) {
            WinLog.e(e);
        } catch (IllegalAccessException e) {
            WinLog.e(e);
        }  
    }
    
    public static String getStreet() {
        return street;
    }

    public static void setStreet(String street) {
        BaiduMapHelper.street = street;
    }

    public static String getDistrict() {
        return district;
    }

    public static void setDistrict(String district) {
        BaiduMapHelper.district = district;
    }

    public static String getCoortype() {
        return coortype;
    }

    public static void setCoortype(String coortype) {
        BaiduMapHelper.coortype = coortype;
    }

    public static float getRadius() {
        return radius;
    }

    public static void setRadius(float radius) {
        BaiduMapHelper.radius = radius;
    }

    public static int getLoctype() {
        return loctype;
    }

    public static void setLoctype(int loctype) {
        BaiduMapHelper.loctype = loctype;
    }
    
    /**
     * Coordinates are stored as strings via String.valueOf so that getLocation can parse them back
     * with Double.valueOf without losing precision. Each field goes through its own editor and a
     * synchronous commit, so the fields written before a failure stay in the file.
     */
    public static void saveLocation(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCATION_SHARED, Context.MODE_PRIVATE);
        
        sp.edit().putString(LOCATION_LON, String.valueOf(BaiduMapHelper.getLongitude())).commit();
        sp.edit().putString(LOCATION_LAT, String.valueOf(BaiduMapHelper.getLatitude())).commit();
        sp.edit().putInt(LOCATION_TYPE, BaiduMapHelper.getLoctype()).commit();
        
        sp.edit().putString(LOCATION_STREET, BaiduMapHelper.getStreet()).commit();
        sp.edit().putString(LOCATION_DISTRICT, BaiduMapHelper.getDistrict()).commit();
        sp.edit().putString(LOCATION_CITY, BaiduMapHelper.getCity()).commit();
        sp.edit().putString(LOCATION_PROVINCE, BaiduMapHelper.getProvince()).commit();
        sp.edit().putFloat(LOCATION_RADIUS, BaiduMapHelper.getRadius()).commit();
        sp.edit().putString(LOCATION_COORTYPE, BaiduMapHelper.getCoortype()).commit();
        
    }
    
    /**
     * Builds a fresh Location on each call from the saved preferences, not from the static fields,
     * so it reflects only what the last saveLocation wrote.
     */
    public static Location getLocation(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCATION_SHARED, Context.MODE_PRIVATE);
        Location location;
        
        // With an empty file the type defaults to 161, giving a network-provider Location at
        // longitude 0.0 and latitude 0.0 with radius 300 in the extras, which isValidLocation then
        // rejects because the latitude is 0.
        int loctype = sp.getInt(LOCATION_TYPE, TypeNetWorkLocation);
        if (loctype == TypeNetWorkLocation) {
            location = new Location(LocationManager.NETWORK_PROVIDER);
        } else {
            location = new Location(LocationManager.GPS_PROVIDER);
        }
        
        location.setLongitude(Double.valueOf(sp.getString(LOCATION_LON, "0.0")));
        location.setLatitude(Double.valueOf(sp.getString(LOCATION_LAT, "0.0")));
        Bundle bundle = new Bundle();
        bundle.putString(LOCATION_STREET, sp.getString(LOCATION_STREET, null));
        bundle.putString(LOCATION_DISTRICT, sp.getString(LOCATION_DISTRICT, null));
        bundle.putString(LOCATION_CITY, sp.getString(LOCATION_CITY, null));
        bundle.putString(LOCATION_PROVINCE, sp.getString(LOCATION_PROVINCE, null));
        bundle.putFloat(LOCATION_RADIUS, sp.getFloat(LOCATION_RADIUS, 300f));
        bundle.putString(LOCATION_COORTYPE, sp.getString(LOCATION_COORTYPE, null));
        location.setExtras(bundle);

        return location;        
    }
    
    /**
     * Only the latitude is checked. It is rejected when it is exactly 0 or equal to
     * Double.MIN_VALUE, the smallest positive double, so a fix at latitude 31.2 and longitude 0
     * still passes, and a null location returns false.
     */
    public static boolean isValidLocation(Location location) {
        if (location != null 
                && location.getLatitude() != Double.MIN_VALUE
                && location.getLatitude() != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * The activity getters below share one pattern: Class.forName by full name, returning null
     * with the exception logged when the class can't be loaded.
     */
    public static Class<?> getStartMapActivity() {
        Class<?> checkClass = null;
        try {
            checkClass = Class.forName("net.zenvotro.component.poi.StartMapActivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        }
        
        return checkClass;
    }
    
    public static Class<?> getLocationMapActivity() {
        Class<?> checkClass = null;
        try {
            checkClass = Class.forName("net.zenvotro.component.poi.LocationMapActivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        }
        
        return checkClass;
    }
    
    /**
     * Besides ClassNotFoundException, this lookup also catches SecurityException, and
     * initBdLocationService depends on it returning null rather than throwing.
     */
    public static Class<?> getBdLocationService() {
        Class<?> checkClass = null;
        try {
            checkClass = Class.forName("net.zenvotro.component.location.BdLocationService");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        } catch (SecurityException e) {
            WinLog.e(e);
        }
        
        return checkClass;
    }
    
    public static Class<?> getRetailSalerDealerPickerActivity() {
        Class<?> checkClass = null;
        try {
            checkClass = Class.forName("net.zenvotro.component.poi.RetailSalerDealerPickerActivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        }
        
        return checkClass;
    }
    
    public static Class<?> getHxSDKBaiduMapActivity() {
        Class<?> checkClass = null;
        try {
            checkClass = Class.forName("net.zenvotro.component.poi.HxSDKBaiduMapActivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        }
        
        return checkClass;
    }
    
    /**
     * Returns true only when SDKInitializer.initialize(Context) ran without throwing; an exception
     * thrown inside initialize arrives wrapped in InvocationTargetException and gives false.
     */
    public static boolean initSDK() {
        try {
            Class<?> sdkClass = Class.forName("com.baidu.mapapi.SDKInitializer");
            Method baiduInit = sdkClass.getMethod("initialize", Context.class);
            baiduInit.invoke(null, WinBase.getApplication());
            return true;
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        } catch (IllegalAccessException e) {
            WinLog.e(e);
        } catch (NoSuchMethodException e) {
            WinLog.e(e);
        } catch (InvocationTargetException e) {
            WinLog.e(e);
        }
        
        return false;
    }
    
    /**
     * newInstance needs a public no-argument constructor. The loaded class must also implement
     * PoiSearcherIF, because the cast to PoiSearcherIF is not inside the caught cases. Returns
     * null when loading or construction fails.
     */
    public static PoiSearcherIF getPoiSearcherInstance() {
        try {
            Class<?> searcherClass = Class.forName("net.zenvotro.component.poi.PoiSearcher");
            return (PoiSearcherIF)searcherClass.newInstance();
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        } catch (InstantiationException e) {
            WinLog.e(e);
        } catch (IllegalAccessException e) {
            WinLog.e(e);
        }
        return null;
    }
    
    

    
}
