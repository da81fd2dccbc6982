package net.zenvotro.winscanner.old;

import android.os.Build;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * Picks, for the running Android version, the newest registered implementation of an interface,
 * loaded by class name; falls back to the default implementation when none applies or loads.
 */
public abstract class PlatformSupportManager<T> {

    private static final String TAG = PlatformSupportManager.class.getSimpleName();

    private final Class<T> mManagedInterface;
    private final T mDefaultImplementation;
    /** minimum SDK version -> class name, highest version first. */
    private final SortedMap<Integer, String> mImplementations =
            new TreeMap<Integer, String>(Collections.<Integer>reverseOrder());

    protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
        mManagedInterface = managedInterface;
        mDefaultImplementation = defaultImplementation;
    }

    protected final void addImplementationClass(int minVersion, String className) {
        mImplementations.put(minVersion, className);
    }

    public final T build() {
        for (Integer minVersion : mImplementations.keySet()) {
            if (Build.VERSION.SDK_INT >= minVersion) {
                try {
                    Class<? extends T> cls = Class.forName(mImplementations.get(minVersion))
                            .asSubclass(mManagedInterface);
                    WinLog.t(TAG, "using " + cls.getName() + " for SDK " + minVersion);
                    return cls.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    WinLog.e(e);
                }
            }
        }
        return mDefaultImplementation;
    }
}
