/*
 * Sends a list of user points as the JSON array items and keeps a count of how many points were
 * sent. The reply is parsed into an M429Result whose success flag is true only when the server
 * returns code 0 and parsing succeeds. Each code-0 reply adds the current number of points to a
 * persisted total and stamps the time. Both values are readable through the static getters.
 */
package net.zenvotro.component.protocol.p4xx;

import java.util.ArrayList;
import java.util.Collection;

import net.zenvotro.component.protocol.Protocol;
import net.zenvotro.component.protocol.datamodle.M429Result;
import net.zenvotro.component.protocol.datamodle.M429UserPoint;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.sql.SerialMap;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinProtocol429 extends Protocol
{
    public ArrayList<M429UserPoint> points;
    public M429Result result;

    public WinProtocol429()
    {
        super(429, false);
        result = new M429Result();
        points = new ArrayList<M429UserPoint>();
    }

    public M429Result getResult()
    {
        return this.result;
    }

    public int getCount()
    {
        return this.points.size();
    }

    public void addPoint(M429UserPoint point)
    {
        this.points.add(point);
    }


    /**
     * Clears the list first, so only this point is sent.
     */
    public void addSinglePoint(M429UserPoint point)
    {
        this.points.clear();
        this.points.add(point);
    }

    public void addPoints(Collection<M429UserPoint> point)
    {
        this.points.addAll(point);
    }
    
    @Override
    protected void onRequestArgs(JSONObject json) throws Exception
    {
        JSONArray arr = Json.to(this.points);
        json.put("items", arr);
    }

    @Override
    protected void onJsonResult(int errCode, String jsonText, String msg)
    {
        // The flag is reset before each result, so a nonzero code or a parse failure leaves
        // success false.
        this.result.success = false;
        if (errCode == 0)
        {
            try
            {
                Json.from(jsonText, this.result);
                this.result.success = true;
            }
            catch (Exception e)
            {
                WinLog.e(e);
            }
            
            // This runs for code 0 even when parsing threw, and it counts the list as it is at
            // reply time, so points added after sending change the count. For example, a stored
            // total of 5 and 3 points gives 8.
            addSyncCount(this.points.size());
        }
    }
    
    
    //////////////////////////////////////////////////////////////////////////
    // sync count
    private static void addSyncCount(int count)
    {
        // Each call opens the store under proto429 and count_table, updates both keys, then closes
        // it.
        SerialMap map = new SerialMap(WinBase.getApplication(), "proto429", "count_table");
        int total = map.getInt("SYNC_COUNT", 0);
        total += count;
        map.putInt("SYNC_COUNT", total);
        map.putLong("SYNC_TIME", System.currentTimeMillis());
        map.close();
    }
    
    public static long getSyncTime()
    {
        SerialMap map = new SerialMap(WinBase.getApplication(), "proto429", "count_table");
        long total = map.getLong("SYNC_TIME", 0L);
        map.close();
        return total;
    }
    
    public static int getTotalSyncCount()
    {
        SerialMap map = new SerialMap(WinBase.getApplication(), "proto429", "count_table");
        int total = map.getInt("SYNC_COUNT", 0);
        map.close();
        return total;
    }
}
