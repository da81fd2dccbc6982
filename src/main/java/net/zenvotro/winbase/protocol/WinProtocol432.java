/*
 * Posts, as protocol 432, a batch of recorded error events from the inherited mEvents list as a
 * single JSON body. getRequestInfo calls getBaseContent first, then puts the inherited device
 * fields at the top level and turns each event into an item under items, using short field names.
 * Unknown numeric readings are sent as empty strings and flag codes as Y or N. The response is not
 * inspected.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.event.WinStatErrorEvent;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinProtocol432 extends WinProtocolBase {

    /**
     * Short JSON key names shared by the top-level object and each event item.
     */
    private String APPVER = "appver";    
    private String APPPATH = "apppath";
    private String ITEMS = "items";
    private String CURRENTLON = "clon";
    private String CURRENTLAT = "clat";
    private String GPSENABLED = "gpse";
    private String CELLID = "cellid";
    private String USERACCOUNT = "ua";
    private String PASSWORD = "pwd";
    private String CURRENTNETWORKTYPE = "cnt";
    private String INTERNETCONNECTED = "ic";
    private String WIFIENABLED = "wifie";
    private String SYSTEMTOTALMEMORY = "stm";
    private String SYSTEMFREEMOMORY = "sfm";
    private String SYSTOTALSPACE = "sts";
    private String SYSFREESPACE = "sfs";
    private String EXTERNALSTORAGESTATE = "ess";
    private String SDCARDTOTALSPACE = "sdts";
    private String SDCARDFREESPACE = "sdfs";
    private String TYPE = "type";
    private String TIME = "time";
    private String DETAIL = "detail";
    private String apppath;
    
    public WinProtocol432(Context context) {
        super(context);
        this.PROTOCOL_ID = 432;
    }

    @Override
    public void onResult(int flag, Response response, String message) {
       
    }

    private String getAppPath() {
        return null;
    }
    
    /**
     * Zero maps to N, and every other value, including a negative one, maps to Y.
     */
    private String getYesorNo(int code) {
        
        if (code == 0) {
            return "N";     
        } else {
            return "Y";
        }
    }
    
    @Override
    public String getRequestInfo() {
        
        // Runs before the inherited manufacturer and phonetype fields are read below.
        getBaseContent();
        apppath = getAppPath();
        
        JSONObject obj = new JSONObject();
        
        try {
            obj.put(MANUFACTURER, manufacturer);
            obj.put(PHONETYPE, phonetype);
            // Total memory and system space are always sent as empty strings at the top level.
            obj.put(SYSTEMTOTALMEMORY, "");
            obj.put(SYSTOTALSPACE, "");
            obj.put(APPPATH, apppath);
            
            // With no events, the items key is left out entirely.
            if (!this.mEvents.isEmpty()) {
                JSONArray jsonEventItems = new JSONArray();
                for (int i = 0; i < this.mEvents.size(); i++) {
                    // The cast requires every queued event to be a WinStatErrorEvent; any other
                    // type throws ClassCastException, which the JSONException handler does not
                    // catch.
                    WinStatErrorEvent event = (WinStatErrorEvent) this.mEvents.get(i);
                    JSONObject itemsObj = new JSONObject();
                    itemsObj.put(OSVER, event.getOSVersion());
                    itemsObj.put(APPVER, event.getAppVersion());
                    // The event's object id goes out under the key type.
                    itemsObj.put(TYPE, event.getObjId());
                    itemsObj.put(TIME, UtilsDate.getyyyyMMddHHmmss_f2(event.getEventStartTime()));
                    
                    // Coordinates use -1 to mark an unknown reading; -1 becomes an empty string,
                    // and any other value becomes its String.valueOf text.
                    if (event.getCurrentLon() == -1) {
                        itemsObj.put(CURRENTLON, "");
                    } else {
                        itemsObj.put(CURRENTLON, String.valueOf(event.getCurrentLon()));         
                    }
                    
                    if (event.getCurrentLat() == -1) {
                        itemsObj.put(CURRENTLAT, "");
                    } else {
                        itemsObj.put(CURRENTLAT, String.valueOf(event.getCurrentLat()));       
                    }
                    
                    itemsObj.put(GPSENABLED, getYesorNo(event.getGPSEnabled()));
                    
                    // Here zero, not -1, marks an unknown cell id.
                    if (event.getCellID() == 0) {
                        itemsObj.put(CELLID, "");
                    } else {
                        itemsObj.put(CELLID, String.valueOf(event.getCellID()));
                    }
                    
                    // A null string is sent as an empty string, so every item carries the same
                    // keys.
                    if (event.getUserAccount() == null) {
                        itemsObj.put(USERACCOUNT, "");
                    } else {
                        itemsObj.put(USERACCOUNT, event.getUserAccount());
                    }
                    
                    if (event.getPassword() == null) {
                        itemsObj.put(PASSWORD, "");
                    } else {
                        itemsObj.put(PASSWORD, event.getPassword());
                    }
                    
                    if (event.getNetWorkType() == null) {
                        itemsObj.put(CURRENTNETWORKTYPE, "");
                    } else {                
                        itemsObj.put(CURRENTNETWORKTYPE, event.getNetWorkType());
                    }
                    
                    itemsObj.put(INTERNETCONNECTED, getYesorNo(event.getInternetConnected()));
                    itemsObj.put(WIFIENABLED, getYesorNo(event.getWifiEnabled()));
                    
                    // When known, memory and space values are put as numbers, while coordinates
                    // and the cell id are sent as strings.
                    if (event.getSystemFreeMemory() == -1) {
                        itemsObj.put(SYSTEMFREEMOMORY, "");
                    } else {
                        itemsObj.put(SYSTEMFREEMOMORY, event.getSystemFreeMemory());
                    }
                    
                    if (event.getSystemFreeSpace() == -1) {
                        itemsObj.put(SYSFREESPACE, "");
                    } else {                        
                        itemsObj.put(SYSFREESPACE, event.getSystemFreeSpace());                        
                    }
                    
                    itemsObj.put(EXTERNALSTORAGESTATE, getYesorNo(event.getExternalStorageState()));
                    
                    if (event.getSdcardTotoalSpace() == -1) {
                        itemsObj.put(SDCARDTOTALSPACE, "");
                    } else {                        
                        itemsObj.put(SDCARDTOTALSPACE, event.getSdcardTotoalSpace());
                    }
                    
                    if (event.getSdcardFreeSpace() == -1) {
                        itemsObj.put(SDCARDFREESPACE, "");
                    } else {                        
                        itemsObj.put(SDCARDFREESPACE, event.getSdcardFreeSpace());
                    }
                    
                    if (event.getDetailInfo() == null) {
                        itemsObj.put(DETAIL, "");
                    } else {                        
                        itemsObj.put(DETAIL, event.getDetailInfo());
                    }
                    
                    jsonEventItems.put(itemsObj);
                }
                obj.put(ITEMS, jsonEventItems);
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }
        
        // the request body holds passwords, so only its size is logged
        WinLog.t("this request size is: " + obj.toString().getBytes().length + " byte " );
        
        return obj.toString();
    }

    @Override
    public int getProtocalType() {
        return POST;
    }
}
