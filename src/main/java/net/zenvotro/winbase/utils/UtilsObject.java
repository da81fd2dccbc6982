/*
 * Deep-copies an object by writing it to an in-memory byte array with Java serialization and
 * reading it back.
 */
package net.zenvotro.winbase.utils;

import net.zenvotro.winbase.winlog.WinLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象工具
 */
public class UtilsObject {

    /**
     * 通过序列化深拷贝对象(对象须实现Serializable), 失败时返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Every object reached must be Serializable, or this throws and null is returned;
            // transient fields come back with default values unless the class restores them.
            oos.writeObject(obj);
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            T copy = (T) ois.readObject();
            ois.close();
            return copy;
        } catch (Exception e) {
            WinLog.e(e);
            return null;
        }
    }
}
