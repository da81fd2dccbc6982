/*
 * Fetches, as protocol 396, a flat list of area records, each with an id, a name and a parent id
 * p, and rebuilds a province, city and county tree from it. onResult maps the error code to a
 * message and passes the body to onJsonResult. That method makes three passes over the same array:
 * records with an empty p become provinces, records whose p is a province id become cities, and
 * records whose p is a city id become counties. The hot flag goes out as isHot through
 * onRequestArgs, and the filled maps are read through the getters afterwards.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaCounty;
import net.zenvotro.winbase.areas.AreaProvince;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinProtocol396 extends WinProtocolBase {
    /**
     * Keyed by province name in array order. The city pass reaches it by going from id to name
     * through pmap.
     */
    private LinkedHashMap<String, AreaProvince> mProvince;
    /**
     * Keyed by city name, so two cities with the same name keep only the later one here, though
     * each is still added to its province.
     */
    private LinkedHashMap<String, AreaCity> mCities;
    /**
     * Keyed by county id.
     */
    private LinkedHashMap<String, AreaCounty> mCounties;
    private boolean hot = false;
    /**
     * Province id to name, filled by the first pass and scanned by the second.
     */
    private HashMap<String, String> pmap = new HashMap<String, String>();
    /**
     * City id to name, filled by the second pass and scanned by the third.
     */
    private HashMap<String, String> cmap = new HashMap<String, String>();
    private JSONObject reqJson = new JSONObject();
    /**
     * Scratch references reused by the passes in onJsonResult; each holds the last province or
     * city touched.
     */
    private AreaProvince province = null;
    private AreaCity city = null;


    public WinProtocol396(Context context, boolean hot) {
        super(context);
        this.PROTOCOL_ID = 396;
        this.mProvince = new LinkedHashMap<String, AreaProvince>();
        this.mCities = new LinkedHashMap<String, AreaCity>();
        this.mCounties = new LinkedHashMap<String, AreaCounty>();
        this.hot = hot;
    }

    public Collection<AreaProvince> getResult() {
        return this.mProvince.values();
    }

    public LinkedHashMap<String, AreaProvince> getProvince() {
        return this.mProvince;
    }

    public LinkedHashMap<String, AreaCity> getCities() {
        return this.mCities;
    }

    public LinkedHashMap<String, AreaCounty> getCounties() {
        return this.mCounties;
    }

    /**
     * Does nothing unless errCode is 0. The passes must run in this order: the city pass needs
     * pmap from the first pass, and the county pass needs cmap and citiesByCode from the second.
     * Maps and tree are added to, never cleared, so a second result on the same instance merges
     * into the first. Example: records {id 1, p ''}, {id 11, p 1} and {id 111, p 11} give province
     * 1 holding city 11, which holds county 111. A JSONException stops the current pass and keeps
     * everything added before it.
     */
    protected void onJsonResult(int errCode, String resultText, String errMsg) {
        if (errCode == 0) {
            try {
                JSONObject result = new JSONObject(resultText);
                JSONArray arr = result.getJSONArray("cities");
                // Index from id to city for this response only, so that each county attaches to
                // the same AreaCity object that sits under its province.
                HashMap<String, AreaCity> citiesByCode = new HashMap<>();

                for (int j = 0; j < arr.length(); j++) {
                    JSONObject jsonObj = arr.getJSONObject(j);
                    // getString throws if p is missing, so every record must carry p; an empty p
                    // marks a province.
                    if (jsonObj.getString("p").equals("")) {
                        String cityCode = jsonObj.getString("id");
                        String cityName = jsonObj.getString("name");
                        // A repeated province name keeps the first AreaProvince, but pmap still
                        // maps the later id to that name, so cities under either id join the same
                        // province.
                        if (!this.mProvince.containsKey(cityName))
                            this.mProvince.put(cityName, new AreaProvince(cityCode, cityName));
                        this.pmap.put(cityCode, cityName);
                    }
                }

                for (int i = 0; i != arr.length(); i++) {
                    JSONObject jsonObj = arr.getJSONObject(i);
                    String pro = jsonObj.getString("p");
                    Iterator<Map.Entry<String, String>> it = pmap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        String key = entry.getKey().toString();
                        String value = entry.getValue().toString();
                        if (key.equals(pro)) {
                            String cityCode = jsonObj.getString("id");
                            String cityName = jsonObj.getString("name");
                            this.cmap.put(cityCode, cityName);
                            AreaCity city = new AreaCity(cityCode, cityName);
                            this.mCities.put(cityName, city);
                            citiesByCode.put(cityCode, city);
                            // Every pmap value was put into mProvince as a key in the first pass,
                            // so this lookup always finds a province.
                            this.province = this.mProvince.get(value);
                            this.province.addCity(city);
                        }
                    }
                }

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObj = arr.getJSONObject(i);
                    String city = jsonObj.getString("p");
                    Iterator<Map.Entry<String, String>> it = cmap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        String key = entry.getKey().toString();
                        String value = entry.getValue().toString();
                        if (key.equals(city)) {
                            String cityCode = jsonObj.getString("id");
                            String cityName = jsonObj.getString("name");
                            // Each county is built twice: one AreaCounty goes into the flat map
                            // and a separate one into the city's list.
                            this.mCounties.put(cityCode, new AreaCounty(cityCode, cityName));
                            // citiesByCode holds every key that cmap holds, so this lookup finds
                            // the city.
                            this.city = citiesByCode.get(key);
                            this.city.addCounty(new AreaCounty(cityCode, cityName));
                        }
                    }
                }

            } catch (JSONException e) {
                WinLog.e(e);
            }
        }

    }

    @Override
    public final int getProtocalType() {
        return GET;
    }

    /**
     * Lets subclasses add fields through onRequestArgs before the object is serialised. Because
     * reqJson persists across calls, arguments added earlier stay in place and isHot is rewritten
     * each time. Returns null if building the arguments throws.
     */
    @Override
    public final String getRequestInfo() {
        String info = null;
        try {
            onRequestArgs(this.reqJson);
            info = this.reqJson.toString();
        } catch (Exception e) {
            WinLog.e(e);
        }
        return info;
    }

    public void addArg(String key, Object value) {
        try {
            this.reqJson.put(key, value);
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    @Override
    public final void onResult(int flag, Response response, String msg) {
        // The incoming message is replaced by the text mapped from the error code.
        msg = ErrorInfoConstants.getErrMsg(response.mError);
        this.onJsonResult(response.mError, response.mContent, msg);
    }

    /**
     * Sends isHot as the string 1 or 0. An override replaces this unless it calls it.
     */
    protected void onRequestArgs(JSONObject reqInfo) throws Exception {
        this.addArg("isHot", this.hot ? "1" : "0");
    }

}
