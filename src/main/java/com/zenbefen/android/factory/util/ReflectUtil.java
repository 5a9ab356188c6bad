/*
 * Wraps Java reflection to create objects and Fragments from class names and to invoke methods or
 * read and write static fields on them. Every method catches any exception, logs its message
 * through LogUtil and returns a fallback instead of throwing: null for classes, objects and
 * Fragments, an empty string or -138 for field reads, and nothing for invoke and set.
 */
package com.zenbefen.android.factory.util;

import android.support.v4.app.Fragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

    public static Class<?> getClass(String className) {
        Class<?> c = null;
        try {
            c = Class.forName(className);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return c;
    }

    /**
     * Needs an accessible no-argument constructor; abstract classes, interfaces and classes
     * without one yield null.
     */
    public static Object getObject(String className) {
        Object o = null;
        try {
            Class<?> c = Class.forName(className);
            o = c.newInstance();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return o;
    }

    /**
     * Looks up a public constructor that takes exactly one String and passes paramValue to it.
     */
    public static Object getObject(String className, String paramValue) {
        Object o = null;
        try {
            Class<?> c = Class.forName(className);
            o = c.getConstructor(String.class).newInstance(paramValue);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return o;
    }

    /**
     * A class that exists but is not a Fragment fails the cast, which is caught, and null is
     * returned.
     */
    public static Fragment getFragment(String className) {
        Fragment f = null;
        try {
            Class<?> c = Class.forName(className);
            Object o = c.newInstance();
            f = (Fragment) o;
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return f;
    }

    public static Fragment getFragment(String className, String paramValue) {
        Fragment f = null;
        try {
            Class<?> c = Class.forName(className);
            Object o = c.getConstructor(String.class).newInstance(paramValue);
            f = (Fragment) o;
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return f;
    }

    /**
     * Builds a fresh instance with the no-argument constructor on every call, then invokes the
     * public method that matches methodName and methodType on it; the method's return value is
     * discarded.
     */
    public static void invoke(String className, String methodName, Class<?>[] methodType, Object... params) {
        try {
            Class<?> c = Class.forName(className);
            Object o = c.newInstance();
            Method d = c.getMethod(methodName, methodType);
            d.invoke(o, params);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * Uses a null receiver, so the named field must be static. getDeclaredField finds only fields
     * declared on that class itself, not inherited ones, and because setAccessible is not called,
     * a field that cannot be accessed from here fails and is logged.
     */
    public static void set(String className, String mothodName, String value) {
        try {
            Class<?> c = Class.forName(className);
            Field d = c.getDeclaredField(mothodName);
            d.set(null, value);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    public static String getString(String className, String mothodName) {
        String value = "";
        try {
            Class<?> c = Class.forName(className);
            Field d = c.getDeclaredField(mothodName);
            // A null field value makes toString throw, so the result falls back to the empty
            // string.
            value = d.get(null).toString();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return value;
    }

    public static int getInt(String className, String mothodName) {
        // -138 is returned on any failure, including a missing class or field, or a field whose
        // type cannot widen to int.
        int value = -138;
        try {

            Class<?> c = Class.forName(className);
            Field d = c.getDeclaredField(mothodName);
            value = d.getInt(null);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return value;
    }

}
