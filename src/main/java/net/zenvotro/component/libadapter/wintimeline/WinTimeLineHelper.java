package net.zenvotro.component.libadapter.wintimeline;

import android.content.Context;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * The timeline module's role choice screen (shown after registration), resolved by name through
 * the app's class loader; null (logged) when the module is not in the build.
 */
public class WinTimeLineHelper extends WinUnProguard {

    public static Class<?> getChoiceRoleActivity(Context context) {
        try {
            return Class.forName("net.zenvotro.wintimeline.ChoiceRoleActivity", true, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
            return null;
        }
    }
}
