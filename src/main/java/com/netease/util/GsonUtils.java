/*
 * Converts between JSON text and generic maps, or lists of maps, using a Gson instance supplied by
 * the caller. When parsing or writing fails, each method returns null instead of throwing. Only
 * the String form of getMap prints the stack trace.
 */
package com.netease.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Map;

public class GsonUtils {

    /**
     * 读取 Json to Map
     */
    public static Map<String, Object> getMap(Gson gson, String gsonStr) {
        Map<String, Object> map = null;
        try {
            // The anonymous TypeToken subclass keeps the full generic Map type at runtime, so Gson
            // builds a map. With Object values, numbers come back as Double; for example, {"n":1}
            // gives 1.0.
            TypeToken<Map<String, Object>> typeToken = new TypeToken<Map<String, Object>>() {
            };
            map = gson.fromJson(gsonStr, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 读取 Json to Map
     */
    public static Map<String, Object> getMap(Gson gson, File file) {
        Map<String, Object> map = null;
        // try-with-resources closes the reader even when parsing throws. A file that cannot be
        // opened is caught, and the method returns null.
        try (FileReader reader = new FileReader(file)) {
            TypeToken<Map<String, Object>> typeToken = new TypeToken<Map<String, Object>>() {
            };
            map = gson.fromJson(reader, typeToken.getType());
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * 读取 Json to List<Map<String, Object>>
     */
    public static List<Map<String, Object>> getMapList(Gson gson, String gsonStr) {
        List<Map<String, Object>> mapList = null;
        try {
            TypeToken<List<Map<String, Object>>> typeToken = new TypeToken<List<Map<String, Object>>>() {
            };
            mapList = gson.fromJson(gsonStr, typeToken.getType());
        } catch (Exception e) {
        }
        return mapList;
    }

    /**
     * Map to Json
     */
    public static String toGsonStr(Gson gson, Map<String, Object> map) {
        String gsonStr = null;
        try {
            // A null map is written as the text "null" rather than failing.
            gsonStr = gson.toJson(map);
        } catch (Exception e) {
        }
        return gsonStr;
    }

}
