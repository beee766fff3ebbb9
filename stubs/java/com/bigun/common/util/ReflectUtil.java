// Stand-in for the maker's utility library: reflection helpers.
package com.bigun.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具：在类及其父类（方法还包括接口）中查找，找不到返回 null。
 */
public class ReflectUtil {

    public static Field getField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>... types) {
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.getDeclaredMethod(name, types);
        } catch (NoSuchMethodException ignored) {
        }
        Method m = getMethod(clazz.getSuperclass(), name, types);
        if (m != null) {
            return m;
        }
        for (Class<?> i : clazz.getInterfaces()) {
            m = getMethod(i, name, types);
            if (m != null) {
                return m;
            }
        }
        return null;
    }
}
