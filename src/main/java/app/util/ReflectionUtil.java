package app.util;

import java.lang.reflect.Field;

/**
 * 反射工具类
 */
public class ReflectionUtil {

    /**
     * Reads a field declared on the object's class or one of its superclasses; null when the
     * object is null or the field can't be read.
     */
    public static Object getFieldValue(Object obj, String fieldName) {
        for (Class<?> cls = obj == null ? null : obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
