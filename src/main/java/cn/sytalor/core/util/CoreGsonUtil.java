package cn.sytalor.core.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to bean and back with one shared Gson.
 */
public class CoreGsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T json2bean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * For generic types, e.g. new TypeToken&lt;ArrayList&lt;Bean&gt;&gt;() {}.getType().
     */
    public static <T> T json2bean(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String bean2json(Object bean) {
        return GSON.toJson(bean);
    }
}
