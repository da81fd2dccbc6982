/*
 * Parses the query part of a URL into a map of URL-decoded names and values.
 */
package net.zenvotro.winbase.utils;

import net.zenvotro.winbase.winlog.WinLog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * URL字符串工具
 */
public class UtilsStringUrl {

    /**
     * 解析URL查询串(?后, #前)为参数表, 值按UTF-8解码; 没有查询串时返回null
     */
    public static Map<String, String> getParamsMapFromUri(String uri) {
        int start = uri.indexOf('?');
        if (start < 0) {
            return null;
        }
        // Searching for # only after ? keeps the fragment out of the query: for a?x=1&y=%20#top
        // the query is x=1&y=%20, which maps x to 1 and y to a space.
        int end = uri.indexOf('#', start);
        String query = end < 0 ? uri.substring(start + 1) : uri.substring(start + 1, end);
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            // A pair without = maps its name to an empty value; a repeated name keeps its last
            // value, because put overwrites.
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                WinLog.e(e);
            }
        }
        return map;
    }
}
