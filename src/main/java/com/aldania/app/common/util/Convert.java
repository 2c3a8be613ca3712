/*
 * Converts objects to and from JSON with one shared Gson; the Type overload covers generic
 * targets, such as lists, that a Class cannot describe.
 */
package com.aldania.app.common.util;

import com.google.gson.Gson;
import java.lang.reflect.Type;

/** JSON through Gson. */
public final class Convert {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) { return GSON.fromJson(json, type); }

    public static <T> T fromJson(String json, Class<T> cls) { return GSON.fromJson(json, cls); }

    public static String toJson(Object value) { return GSON.toJson(value); }
}
