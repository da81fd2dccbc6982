package net.zenvotro.component.libadapter.windebug;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * The debug menu screen, resolved by name; null (logged) when the debug module is not in the build.
 */
public class WinDebugHelper extends WinUnProguard {

    public static Class<?> getDebugCatalogActivity() {
        try {
            return Class.forName("net.zenvotro.windebug.DebugCatalogActivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
            return null;
        }
    }
}
