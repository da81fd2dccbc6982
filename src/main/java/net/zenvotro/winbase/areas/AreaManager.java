/*
 * Loads province, city and county tables from several sources into per-source maps and answers
 * lookups on them through one process-wide instance. setAreaFiles starts one background thread.
 * While holding mObj, that thread gives each named source fresh maps and fills them through
 * initAreas. initAreas chooses, by substring, a JSON asset (parsed by jsonParse), a tab-separated
 * classpath or disk file, or a network request through WinProtocol396; the thread then issues one
 * more request, whose result is stored under WINRETAIL_AREA. Listeners learn of new data through
 * local GET_CITY_CODE broadcasts. The getters lock the same mObj, so during a load they wait until
 * the loading loop ends; list getters return deepClone copies, while single lookups return the
 * stored objects.
 */
package net.zenvotro.winbase.areas;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocol396;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaManager {

    public final static String AREA_FILE = "/afiles/province_city.txt";
    public final static String LOREAL_AREA_FILE = "/afiles/province_city_loreal.txt";
    public final static String WINRETAIL_AREA_FILE = "/afiles/province_city_dms.txt";

    /**
     * Groups the three tab-separated classpath tables; any such path can be passed to setAreaFiles
     * and becomes that source's key.
     */
    public static final String[] AREA_FILE_ARRAY = new String[]{AREA_FILE, LOREAL_AREA_FILE, WINRETAIL_AREA_FILE};

    /**
     * Markers in the tab-separated format: a two-field line starting with start is read but
     * changes nothing, and a one-field end line stops reading the file.
     */
    private final static String START_TXT = "start";
    private final static String END_TXT = "end";
    /**
     * Source key for the JSON asset and for the data fetched after the load loop; jsonParse stores
     * its result under this key whatever file name it was reached from.
     */
    public final static String WINRETAIL_AREA = "assets://hxd_cities.txt";
    /**
     * A source name containing this substring is fetched over the network instead of being read,
     * and it gets no GET_CITY_CODE broadcast when the loop finishes.
     */
    public final static String WINRETAIL_ONLINE = "online";

    private static final String TAG = AreaManager.class.getSimpleName();
    private static AreaManager sAreaManager = null;
    /**
     * Moves from NOTINIT to INITING to INITED; only a NOTINIT manager accepts setAreaFiles, and an
     * exception while reading a file sets NOTINIT again until the loading thread sets INITED after
     * its loop.
     */
    private InitState mInitState = InitState.NOTINIT;
    /**
     * Lock held by the loading thread for its whole loop and by every getter, so reads never see
     * half-built tables from that loop.
     */
    private final Object mObj = new Object();
    private Context mContext;
    /**
     * Scratch maps rebuilt on each jsonParse call and then stored as the WINRETAIL_AREA entries;
     * provinces and cities are keyed by name here, counties by code.
     */
    private LinkedHashMap<String, AreaProvince> mMapProvince;
    private LinkedHashMap<String, AreaCity> mMapCities;
    private LinkedHashMap<String, AreaCounty> mMapCounties;
    /**
     * Code-to-name maps that jsonParse uses to recognise cities and counties by their parent code;
     * nothing clears them, so codes from earlier parses stay in them.
     */
    private HashMap<String, String> pmap = new HashMap<>();
    private HashMap<String, String> cmap = new HashMap<>();
    /**
     * Working variables of jsonParse, kept as fields.
     */
    private AreaProvince mProvince = null;
    private AreaCity mCity = null;
    /**
     * Per-source tables, each keyed by source name; tab files key entries by code.
     */
    private HashMap<String, LinkedHashMap<String, AreaProvince>> mProvinces = new HashMap<>();
    private HashMap<String, LinkedHashMap<String, AreaCity>> mCities = new HashMap<>();
    private HashMap<String, LinkedHashMap<String, AreaCounty>> mCounties = new HashMap<>();

    public static synchronized AreaManager getInstance(Context context) {
        if (null == sAreaManager) {
            sAreaManager = new AreaManager(context);
        }
        return sAreaManager;
    }

    private AreaManager(Context context) {
        // The context argument is not used; the application context from WinBase is kept instead.
        mContext = WinBase.getApplication();
    }

    public synchronized void setAreaFiles(final String[] files) {
        // INITING is set below before the thread starts, so any later call, even one made while
        // loading is still under way, is ignored and the first file list wins.
        if (mInitState.equals(InitState.NOTINIT) && files != null) {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    synchronized (mObj) {
                        mInitState = InitState.INITING;
                        // mCounties is not cleared here, but each non-empty source gets a fresh
                        // county map just below.
                        mProvinces.clear();
                        mCities.clear();
                        for (String areaFile : files) {
                            if (!TextUtils.isEmpty(areaFile)) {
                                LinkedHashMap<String, AreaProvince> provices = new LinkedHashMap<>();
                                LinkedHashMap<String, AreaCity> cities = new LinkedHashMap<>();
                                LinkedHashMap<String, AreaCounty> counties = new LinkedHashMap<>();
                                // Empty maps must be in place before initAreas, because the tab
                                // reader and the online callback write into mProvinces.get(file)
                                // without creating it.
                                mProvinces.put(areaFile, provices);
                                mCities.put(areaFile, cities);
                                mCounties.put(areaFile, counties);
                                initAreas(areaFile);
                            }
                        }
                        // Set even if initAreas failed or an online request is still pending, so
                        // initedArea can report true before all data has arrived.
                        mInitState = InitState.INITED;
                        // Sends one broadcast for each offline source, so listeners can receive
                        // several for a single load.
                        for (String aFile : files) {
                            if (!aFile.contains(WINRETAIL_ONLINE)) {
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("GET_CITY_CODE"));
                            }
                        }
                        final WinProtocol396 p396 = new WinProtocol396(mContext, false);
                        p396.setCallback(new WinProtocolBase.onResultCallback() {
                            @Override
                            public void onProtocolResult(int requestType, Response response, String strErrorMsg) {
                                // A code of -1 shows the no-network string resource, and other
                                // nonzero codes show a mapped message only when one exists;
                                // nothing is stored on either error.
                                if (response.mError == -1) {
                                    int resID = UtilsResource.getStringResIdByName("load_acvt_no_nw");
                                    WinToast.show(mContext, resID);
                                } else if (response.mError != 0) {
                                    String msg = ErrorInfoConstants.getErrMsg(response.mError);
                                    if (!TextUtils.isEmpty(msg)) {
                                        WinToast.show(mContext, msg);
                                    }
                                } else {
                                    // On success the response replaces the WINRETAIL_AREA tables,
                                    // including any built from the JSON asset. Each province is
                                    // then also put under its code as the key, and listeners are
                                    // notified once more.
                                    mCounties.put(WINRETAIL_AREA, p396.getCounties());
                                    mCities.put(WINRETAIL_AREA, p396.getCities());
                                    mProvinces.put(WINRETAIL_AREA, p396.getProvince());
                                    LinkedHashMap<String, AreaProvince> province = p396.getProvince();
                                    LinkedHashMap<String, AreaProvince> provinceOut = mProvinces.get(WINRETAIL_AREA);
                                    Iterator iter = province.keySet().iterator();
                                    while (iter.hasNext()) {
                                        String key = (String) iter.next();
                                        AreaProvince area = province.get(key);
                                        provinceOut.put(area.code, area);
                                    }
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("GET_CITY_CODE"));
                                }

                            }
                        });
                        p396.sendRequest(true);

                    }
                }
            });
            // Runs below the normal thread priority of 5.
            thread.setPriority(4);
            mInitState = InitState.INITING;
            thread.start();
        }
    }

    /**
     * Fills the maps for one source. A null name falls back to AREA_FILE, and the substring checks
     * run in this order: assets, afiles, online, then anything else is opened as a path on disk.
     * Only the classpath and disk branches reach the line loop below.
     */
    private void initAreas(String file) {
        String areaFile = AREA_FILE;
        if (file != null) {
            areaFile = file;
        }

        InputStream is = null;
        AssetManager asm = mContext.getResources().getAssets();
        try {
            // The asset lines are joined without separators, which JSON tolerates. The early
            // return skips the state update but still runs the finally close.
            if (areaFile.contains("assets")) {
                is = asm.open(FileHelper.getAssetsFilePath(areaFile));
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String str;
                StringBuffer stringbuffer = new StringBuffer();
                while ((str = br.readLine()) != null) {
                    stringbuffer.append(str);
                }
                String json = stringbuffer.toString().trim();
                jsonParse(json);

                return;
            } else if (areaFile.contains("afiles")) {
                is = new BufferedInputStream(AreaManager.class.getResourceAsStream(areaFile));
            } else if (areaFile.contains(WINRETAIL_ONLINE)) {
                // Returns at once; later the callback stores the online cities and counties and
                // adds the provinces, keyed by code, into mProvinces under the exact key online,
                // which setAreaFiles creates only when that was the source name given.
                final WinProtocol396 p396 = new WinProtocol396(mContext, false);
                p396.setCallback(new WinProtocolBase.onResultCallback() {
                    @Override
                    public void onProtocolResult(int requestType, Response response, String strErrorMsg) {
                        if (response.mError == -1) {
                            int resID = UtilsResource.getStringResIdByName("load_acvt_no_nw");
                            WinToast.show(mContext, resID);
                        } else if (response.mError != 0) {
                            String msg = ErrorInfoConstants.getErrMsg(response.mError);
                            if (!TextUtils.isEmpty(msg)) {
                                WinToast.show(mContext, msg);
                            }
                        } else {
                            mCounties.put(WINRETAIL_ONLINE, p396.getCounties());
                            mCities.put(WINRETAIL_ONLINE, p396.getCities());
                            LinkedHashMap<String, AreaProvince> province = p396.getProvince();
                            LinkedHashMap<String, AreaProvince> provinceOut = mProvinces.get(WINRETAIL_ONLINE);
                            Iterator iter = province.keySet().iterator();
                            while (iter.hasNext()) {
                                String key = (String) iter.next();
                                AreaProvince area = province.get(key);
                                provinceOut.put(area.code, area);
                            }
                        }

                    }
                });
                p396.sendRequest(true);
                return;
            } else {
                is = new FileInputStream(areaFile);
            }
            String line = null;
            // Each line still carries its terminator, which trim removes; with CRLF endings the
            // lone LF comes back as its own line and is skipped as empty.
            while ((line = readLine(is)) != null) {
                line = line.trim();
                // A line containing # anywhere is skipped whole, not just from the # onward.
                if (line.contains("#")) {
                    continue;
                }

                if (line.length() <= 0) {
                    continue;
                }

                String[] params = parseLine(line);
                if (null == params) {
                    continue;
                }

                if (2 == params.length && START_TXT.equalsIgnoreCase(params[0])) {

                }

                // A data line holds province code, province name, city code and city name. For
                // example 10, A, 1001, B followed by 10, A, 1002, C creates province 10 once and
                // adds both cities to it.
                if (4 == params.length) {
                    AreaProvince province = mProvinces.get(file).get(params[0]);
                    if (null == province) {
                        province = new AreaProvince(params[0], params[1], HanziToPinyin.toPinyin(params[1]));
                        // The check is made against the outer map, whose keys are source names,
                        // using the province code.
                        if (!mProvinces.containsKey(params[0])) {
                            mProvinces.get(file).put(params[0], province);
                        }
                    }
                    // A new city is built for every line, so a repeated city code replaces the map
                    // entry while the province also receives the new object through addCity.
                    AreaCity city = new AreaCity(params[2], params[3], HanziToPinyin.toPinyin(params[3]));
                    mCities.get(file).put(params[2], city);

                    province.addCity(city);
                }

                if (params.length == 1 && END_TXT.equals(params[0])) {
                    break;
                }
            }
            mInitState = InitState.INITED;
        } catch (Exception e) {
            // A failure is logged and sets NOTINIT, which the loading thread overwrites with
            // INITED after its loop.
            WinLog.e(e);
            mInitState = InitState.NOTINIT;
        } finally {
            UtilsClose.close(is);
        }
    }

    /**
     * Reads an object whose cities array mixes all three levels, each entry carrying id, name and
     * parent code p, in three passes. Entries with an empty p are provinces, entries whose p is a
     * province code are cities, and entries whose p is a city code are counties. For example 10
     * with p empty, 1001 with p 10 and 100101 with p 1001 give one province holding one city
     * holding one county. A JSON error is logged and the stored tables stay unchanged.
     */
    private void jsonParse(String json) {
        mMapProvince = new LinkedHashMap<>();
        mMapCities = new LinkedHashMap<>();
        mMapCounties = new LinkedHashMap<>();
        HashMap<String, AreaCity> citiesByCode = new HashMap<>();
        try {
            JSONObject jsonobject = new JSONObject(json);
            JSONArray jsonarray = jsonobject.getJSONArray("cities");

            for (int j = 0; j < jsonarray.length(); j++) {
                JSONObject jsonobject2 = jsonarray.getJSONObject(j);
                String p = jsonobject2.getString("p");
                if (p.equals("")) {
                    String code = jsonobject2.getString("id");
                    String name = jsonobject2.getString("name");
                    // Provinces are keyed by name, so a second province with the same name keeps
                    // the first object, while pmap still records the second code.
                    if (!mMapProvince.containsKey(name)) {
                        mMapProvince.put(name, new AreaProvince(code, name));
                    }
                    pmap.put(code, name);//已省份id为key存放省
                }
            }
            // 遍历所有数据，找到市级数据
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject2 = jsonarray.getJSONObject(i);
                String p = jsonobject2.getString("p");
                // Every known province code is compared with the entry's parent; on a match the
                // city is attached to the province looked up by name.
                Iterator iter = pmap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Object key = entry.getKey();
                    Object q = entry.getValue();
                    if (key.toString().equals(p)) {
                        String code = jsonobject2.getString("id");
                        String name = jsonobject2.getString("name");
                        cmap.put(code, name);
                        AreaCity city = new AreaCity(code, name);
                        mMapCities.put(name, city);
                        citiesByCode.put(code, city);
                        mProvince = mMapProvince.get(q.toString());
                        mProvince.addCity(city);
                    }
                }
            }

            // 遍历所有数据，找到区县级数据
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject2 = jsonarray.getJSONObject(i);
                String p = jsonobject2.getString("p");
                Iterator iter = cmap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Object key = entry.getKey();
                    Object q = entry.getValue();
                    if (key.toString().equals(p)) {
                        String code = jsonobject2.getString("id");
                        String name = jsonobject2.getString("name");
                        // The county map and the city receive separate AreaCounty objects with the
                        // same code and name.
                        mMapCounties.put(code, new AreaCounty(code, name));
                        mCity = citiesByCode.get(key.toString());
                        mCity.addCounty(new AreaCounty(code, name));
                    }
                }
            }
            // Stored under WINRETAIL_AREA rather than under the file name passed to initAreas.
            mCounties.put(WINRETAIL_AREA, mMapCounties);
            mCities.put(WINRETAIL_AREA, mMapCities);
            mProvinces.put(WINRETAIL_AREA, mMapProvince);
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    /**
     * Splits on tabs; String.split drops trailing empty fields, so "a\tb\t\t" yields 2 fields and
     * a line with no tab yields 1.
     */
    private String[] parseLine(String line) {
        String[] params = null;

        if (null == line) {
            return params;
        }

        params = line.split("\t");

        return params;
    }

    /**
     * Reads one byte at a time until a CR or LF arrives and returns the text including that
     * terminator. Returns null only when the stream ends before any byte is read. The whole buffer
     * is decoded with the platform charset after every byte, so a multibyte character reads
     * correctly once all its bytes are in. A read error is logged and the text read so far is
     * returned.
     */
    private String readLine(InputStream is) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte[] buf = new byte[1];
        int len = -1;
        String str = null;

        try {
            while ((len = is.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
                str = outputStream.toString();
                if (str.endsWith("\r") || str.endsWith("\n")) {
                    break;
                }
            }
            outputStream.close();
        } catch (Exception e) {
            WinLog.e(e);
        }

        return str;
    }

    /**
     * True once the loading thread's loop has ended; results of network requests may still be
     * missing at that point.
     */
    public boolean initedArea() {
        return InitState.INITED.equals(mInitState);
    }

    /**
     * Returns deepClone copies in load order; an empty or unknown source gives an empty list.
     */
    public List<AreaProvince> getAllProvince(String source) {
        synchronized (mObj) {
            List<AreaProvince> provinces = new ArrayList<>();

            if (TextUtils.isEmpty(source) || !mProvinces.containsKey(source)) {
                return provinces;
            }

            Collection<AreaProvince> ps = mProvinces.get(source).values();
            for (AreaProvince p : ps) {
                provinces.add(p.deepClone());
            }

            return provinces;
        }
    }

    /**
     * Returns the stored object, not a copy; when the source's tables came from jsonParse they are
     * keyed by name, so the code is compared against names.
     */
    public AreaProvince getProviceByCode(String source, String code) {
        synchronized (mObj) {
            AreaProvince province = null;

            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(source) || !mProvinces.containsKey(source)) {

                return province;
            }
            province = mProvinces.get(source).get(code);

            return province;
        }
    }

    /**
     * Returns the first province in load order whose name equals, contains or is contained in the
     * argument; so X Province finds X, and a short fragment finds the first province whose name
     * holds it.
     */
    public AreaProvince getProviceByName(String source, String name) {
        synchronized (mObj) {
            AreaProvince province = null;

            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(source) || !mProvinces.containsKey(source)) {
                return province;
            }

            List<AreaProvince> provinces = new ArrayList<>(mProvinces.get(source).values());
            for (AreaProvince p : provinces) {
                if (name.equals(p.getName())
                        || name.contains(p.getName())
                        || p.getName().contains(name)) {
                    province = p;
                    break;
                }
            }

            return province;
        }
    }

    /**
     * Returns deepClone copies in load order, or an empty list for an empty or unknown source.
     */
    public List<AreaCity> getAllCities(String source) {
        synchronized (mObj) {
            List<AreaCity> cities = new ArrayList<>();
            if (TextUtils.isEmpty(source) || !mCities.containsKey(source)) {
                return cities;
            }
            Collection<AreaCity> cs = mCities.get(source).values();
            for (AreaCity c : cs) {
                cities.add(c.deepClone());
            }
            return cities;
        }
    }

    /**
     * Returns deepClone copies in load order, or an empty list for an empty or unknown source.
     */
    public List<AreaCounty> getAllCounties(String source) {
        synchronized (mObj) {
            List<AreaCounty> counties = new ArrayList<>();
            if (TextUtils.isEmpty(source) || !mCounties.containsKey(source)) {
                return counties;
            }

            Collection<AreaCounty> cs = mCounties.get(source).values();
            for (AreaCounty c : cs) {
                counties.add(c.deepClone());
            }
            return counties;
        }
    }

    /**
     * Returns the stored city, not a copy; for tables built by jsonParse the key is the city name.
     */
    public AreaCity getCityByCode(String source, String code) {
        synchronized (mObj) {
            AreaCity city = null;
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(source) || !mCities.containsKey(source)) {

                return city;
            }
            city = mCities.get(source).get(code);
            return city;
        }
    }

    /**
     * Uses the same first-match rule as getProviceByName: equal names, or either name contained in
     * the other.
     */
    public AreaCity getCityByName(String source, String name) {
        synchronized (mObj) {
            AreaCity city = null;
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(source) || !mCities.containsKey(source)) {
                return city;
            }

            List<AreaCity> cities = new ArrayList<>(mCities.get(source).values());
            for (AreaCity c : cities) {
                if (name.equals(c.getName())
                        || name.contains(c.getName())
                        || c.getName().contains(name)) {
                    city = c;
                    break;
                }
            }
            return city;
        }
    }

    /**
     * Returns the stored county, looked up by code in every source.
     */
    public AreaCounty getCountyByCode(String source, String code) {
        synchronized (mObj) {
            AreaCounty areaCounty = null;
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(source) || !mCounties.containsKey(source)) {
                return areaCounty;
            }
            areaCounty = mCounties.get(source).get(code);
            return areaCounty;
        }
    }

    /**
     * Returns the first county in load order whose name equals, contains or is contained in the
     * argument.
     */
    public AreaCounty getCountyByName(String source, String name) {
        synchronized (mObj) {
            AreaCounty areaCounty = null;
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(source) || !mCounties.containsKey(source)) {
                return areaCounty;
            }

            List<AreaCounty> counties = new ArrayList<>(mCounties.get(source).values());
            for (AreaCounty county : counties) {
                if (name.equals(county.getName()) || name.contains(county.getName()) || county.getName().contains(name)) {
                    areaCounty = county;
                    break;
                }
            }

            return areaCounty;
        }
    }

    /**
     * Load progress, read by setAreaFiles and initedArea.
     */
    enum InitState {
        INITED,
        INITING,
        NOTINIT
    }
}
