/*
 * Holds objects in one static HashMap shared by the whole process, so one screen can hand them to
 * another. Reads and writes are synchronized on the class, so threads see a consistent map, and
 * values stay until a caller removes them.
 */
package net.zenvotro.winbase;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的临时数据, 用于在页面之间传递对象. 数据不持久化, 用完由使用者 remove.
 */
public class TempData {

    private static final Map<String, Object> sData = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value) {
        sData.put(key, value);
    }

    /**
     * 该 key 只保留这一个值: 替换之前的值, 与 put 相同
     */
    public static void putUnique(String key, Object value) {
        put(key, value);
    }

    public static synchronized Object get(String key) {
        return sData.get(key);
    }

    public static synchronized String getString(String key) {
        Object value = sData.get(key);
        return value == null ? null : value.toString();
    }

    public static synchronized boolean getBool(String key, boolean def) {
        Object value = sData.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // A value that is not a Boolean is read through its text: the string "TRUE" gives true,
        // while "yes" or 1 gives false. Only a missing key or a null value yields def.
        return value == null ? def : Boolean.parseBoolean(value.toString());
    }

    public static synchronized void remove(String key) {
        sData.remove(key);
    }
}
