/*
 * Maps JSON text onto objects and objects back to JSON through reflection. from parses the text,
 * and fill walks the fields that columns gathers, letting fromValue convert each value to the
 * field's declared type, recursing into lists and nested objects. to and toValue go the other way,
 * and they omit null fields. Each target class needs a no-argument constructor, of any visibility.
 */
package net.zenvotro.winbase.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 对象与 JSON 的转换. 只处理带 @JsonColumn 的字段(包括父类的), 键名即字段名.
 * 支持 String, 基本类型及其包装类, List(元素类型取自泛型参数), 以及同样带注解的嵌套对象.
 */
public class Json {

    /**
     * Parse errors, missing required keys and failed conversions all propagate to the caller.
     */
    public static <T> T from(String json, Class<T> cls) throws Exception {
        T obj = newInstance(cls);
        from(json, obj);
        return obj;
    }

    /**
     * 用 JSON 文本填充已有对象; 缺少非 opt 字段时抛出 JSONException
     */
    public static void from(String json, Object obj) throws Exception {
        fill(new JSONObject(json), obj);
    }

    public static JSONArray to(Collection<?> list) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Object item : list) {
            arr.put(toValue(item));
        }
        return arr;
    }

    private static void fill(JSONObject json, Object obj) throws Exception {
        for (Field f : columns(obj.getClass())) {
            String key = f.getName();
            // An absent optional key leaves whatever value the field already holds, so from(json,
            // obj) can overlay a partial reply on an existing object.
            if (!json.has(key)) {
                if (!f.getAnnotation(JsonColumn.class).opt()) {
                    throw new JSONException("missing " + key);
                }
                continue;
            }
            Object value = json.get(key);
            // A JSON null is skipped, so a primitive keeps its default and an object field keeps
            // its current value.
            if (value != JSONObject.NULL) {
                f.set(obj, fromValue(value, f.getType(), f.getGenericType()));
            }
        }
    }

    private static Object fromValue(Object value, Class<?> cls, Type type) throws Exception {
        String s = value.toString();
        if (cls == String.class) {
            return s;
        } else if (cls == int.class || cls == Integer.class) {
            // Numbers are narrowed, so 3.9 gives 3. Text is parsed, so "12" gives 12, but "3.9"
            // throws NumberFormatException.
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(s);
        } else if (cls == long.class || cls == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(s);
        } else if (cls == double.class || cls == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(s);
        } else if (cls == float.class || cls == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(s);
        } else if (cls == boolean.class || cls == Boolean.class) {
            // Non-Boolean values go through Boolean.valueOf, so only the text "true", in any case,
            // gives true; the number 1 gives false.
            return value instanceof Boolean ? value : Boolean.valueOf(s);
        } else if (cls == JSONObject.class || cls == JSONArray.class) {
            return value;
        } else if (List.class.isAssignableFrom(cls)) {
            // The element class comes from the field's declared type argument. For List<List<X>>
            // the raw List is used, and itemType is passed on so that the inner call reads X.
            Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
            Class<?> itemCls = itemType instanceof ParameterizedType
                    ? (Class<?>) ((ParameterizedType) itemType).getRawType() : (Class<?>) itemType;
            JSONArray arr = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < arr.length(); i++) {
                list.add(fromValue(arr.get(i), itemCls, itemType));
            }
            return list;
        }
        // Any other type is read as a nested annotated object, so the value must be a JSONObject.
        Object obj = newInstance(cls);
        fill((JSONObject) value, obj);
        return obj;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value == null) {
            // Null list elements become JSONObject.NULL to keep their positions, unlike null
            // fields.
            return JSONObject.NULL;
        } else if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        } else if (value instanceof Collection) {
            return to((Collection<?>) value);
        }
        JSONObject json = new JSONObject();
        for (Field f : columns(value.getClass())) {
            try {
                Object v = f.get(value);
                if (v != null) {
                    json.put(f.getName(), toValue(v));
                }
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
        }
        return json;
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        // Fields are gathered from the class itself first, then from each superclass up to Object.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(JsonColumn.class) && !Modifier.isStatic(f.getModifiers())) {
                    // This lets private fields be read and written.
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static <T> T newInstance(Class<T> cls) throws Exception {
        Constructor<T> c = cls.getDeclaredConstructor();
        // This lets private constructors be used too.
        c.setAccessible(true);
        return c.newInstance();
    }
}
