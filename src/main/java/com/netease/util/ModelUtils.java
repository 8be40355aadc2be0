package com.netease.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Typed reads of the maps that Gson (numbers as Double) or json2Map build. A missing key, a null
 * map or a value of another type gives the default.
 */
public class ModelUtils {

    /**
     * The object as a map; nested objects become maps, arrays lists, JSON null null.
     */
    public static Map<String, Object> json2Map(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(json.opt(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            return json2Map((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    public static Object getValue(Map<String, Object> map, String key) {
        return map == null ? null : map.get(key);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMapValue(Map<String, Object> map, String key) {
        Object value = getValue(map, key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getListMapValue(Map<String, Object> map, String key) {
        Object value = getValue(map, key);
        return value instanceof List ? (List<Map<String, Object>>) value : null;
    }

    /**
     * The value as text; a whole number stored as Double reads without ".0".
     */
    public static String getStringValue(Map<String, Object> map, String key) {
        Object value = getValue(map, key);
        if (value == null) {
            return null;
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)
                && !Double.isInfinite((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    public static double getDoubleValue(Map<String, Object> map, String key, double defValue) {
        Object value = getValue(map, key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
            }
        }
        return defValue;
    }

    public static int getIntValue(Map<String, Object> map, String key, int defValue) {
        Object value = getValue(map, key);
        if (value instanceof Number || value instanceof String) {
            return (int) getDoubleValue(map, key, defValue);
        }
        return defValue;
    }

    public static long getLongValue(Map<String, Object> map, String key, long defValue) {
        Object value = getValue(map, key);
        if (value instanceof Long || value instanceof Integer) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number || value instanceof String) {
            return (long) getDoubleValue(map, key, defValue);
        }
        return defValue;
    }

    public static boolean getBooleanValue(Map<String, Object> map, String key, boolean defValue) {
        Object value = getValue(map, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defValue;
    }
}
