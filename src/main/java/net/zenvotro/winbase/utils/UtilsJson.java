/*
 * Checks whether every key-value pair of one JSON object also appears in another.
 */
package net.zenvotro.winbase.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * JSON 工具
 */
public class UtilsJson {

    /**
     * @return a 和 b 都是 JSON 对象, 且 b 的每个键在 a 中都有相同的值时为 true
     */
    public static boolean isAContainB(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        try {
            JSONObject oa = new JSONObject(a);
            JSONObject ob = new JSONObject(b);
            Iterator<String> keys = ob.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are compared as text: a key missing from a reads as "null" and so matches
                // a JSON null in b, while 1 and 1.0 differ.
                if (!ob.get(key).toString().equals(String.valueOf(oa.opt(key)))) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return false;
    }
}
