package net.zenvotro.winbase.utils;

import android.util.SparseArray;

import java.util.Collection;

/**
 * 集合工具
 */
public class UtilsCollections {

    /** @return c 为 null 或没有元素时为 true */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** @return a 为 null 或没有元素时为 true */
    public static boolean isEmpty(SparseArray<?> a) {
        return a == null || a.size() == 0;
    }

    /** @return 两者都为 null, 或元素依次相等时为 true */
    public static boolean equals(Collection<?> a, Collection<?> b) {
        return a == null ? b == null : a.equals(b);
    }
}
