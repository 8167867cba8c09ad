/*
 * Converts between Java collections and JSON text with org.json; a parse failure gives an empty
 * result instead of an exception.
 */
package com.cydero.ads.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtils {
    /** The map as JSON object text; a null value becomes JSON null. */
    public static String toJsonString(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /** The strings of a JSON array, e.g. ["a","b"]; empty for null, blank or malformed text. */
    public static List<String> toListString(String jsonArray) {
        List<String> list = new ArrayList<>();
        if (jsonArray == null || jsonArray.trim().isEmpty()) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                // getString also turns a number or boolean element into its text, e.g. [1,true]
                // gives "1" and "true".
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Clearing drops any elements added before the failure, so a malformed array never
            // gives a partial list.
            list.clear();
        }
        return list;
    }
}
