/*
 * Reads the state field of a JSON response and reports true only when it equals the string "200".
 */
package com.renmevo.merchant.tools;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools {
    /**
     * Any other state, a missing state key, or text that is not a JSON object ends in false, with
     * parse errors only printed.
     */
    public static boolean stateJson(String jsonString, Activity activity) {
        try {
            JSONObject obj = new JSONObject(jsonString);
            String state = obj.getString("state");
            if (state != null && state.length() > 0) {
                if (state.equals("200")) {
                    return true;
                } else if (state.equals("404") || state.equals("403")) {

                } else if (state.equals("500")) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
