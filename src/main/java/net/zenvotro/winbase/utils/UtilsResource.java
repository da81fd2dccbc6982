/*
 * Looks up resource ids by name in the application's own package, using the context that
 * WinBase.getApplication() returns; both public lookups pass their resource type to one private
 * helper.
 */
package net.zenvotro.winbase.utils;

import android.content.Context;

import net.zenvotro.winbase.WinBase;

/**
 * 按名字查找应用资源id, 找不到时返回0
 */
public class UtilsResource {

    public static int getStringResIdByName(String name) {
        return getResIdByName(name, "string");
    }

    public static int getDrawableResIdByName(String name) {
        return getResIdByName(name, "drawable");
    }

    private static int getResIdByName(String name, String type) {
        Context context = WinBase.getApplication();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
