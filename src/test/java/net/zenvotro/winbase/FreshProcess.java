package net.zenvotro.winbase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Each Robolectric test gets a new Application, but the app's own singletons would outlive it in the
 * shared class loader. reset() drops every loaded singleton of the app (a static field holding an
 * instance of its own class), so a test starts as a new app process does.
 */
public class FreshProcess {

    public static void reset() {
        ClassLoader loader = FreshProcess.class.getClassLoader();
        try {
            Method findLoaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
            findLoaded.setAccessible(true);
            // the main classes: .../net/zenvotro/winbase/WinBase.class lies three folders below them
            Path root = Paths.get(loader.getResource("net/zenvotro/winbase/WinBase.class").toURI())
                    .getParent().getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Object p : files.filter(f -> f.toString().endsWith(".class")).toArray()) {
                    String name = root.relativize((Path) p).toString().replace(File.separatorChar, '.');
                    Class<?> c = (Class<?>) findLoaded.invoke(loader, name.substring(0, name.length() - 6));
                    if (c != null && (name.startsWith("net.zenvotro") || name.startsWith("cyridex")
                            || name.equals("android.support.v4.content.LocalBroadcastManager.class"))) {
                        clear(c);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> c) throws IllegalAccessException {
        for (Field f : c.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && f.getType() == c) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }
}
