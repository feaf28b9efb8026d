/*
 * Persists login and shop values in private SharedPreferences and reads them back. Each value
 * lives in its own preferences file named after its key, except the token, which goes to userInfo.
 * Writes use commit, so they reach disk before the method returns and block the calling thread
 * meanwhile. Reads return null, or -1 for the receive flag, when nothing was saved.
 */
package com.renmevo.merchant.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedTools {

    /**
     * Instance method, unlike the rest, so callers need a SharedTools object; stores tag under key
     * receive in the receive file.
     */
    public void saveIsReceive(int tag, Context context) {
        SharedPreferences sp = context.getSharedPreferences("receive",
                context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("receive", tag);
        ed.commit();
    }

    /**
     * Returns -1 when no value was saved, so callers can tell unset from any stored tag other than
     * -1.
     */
    public int getIsReceive(Context context) {
        SharedPreferences sp = context.getSharedPreferences("receive",
                context.MODE_PRIVATE);
        int tag = sp.getInt("receive", -1);
        return tag;
    }

    /**
     * Overwrites any earlier token; a null token removes the entry, so getToken then returns null
     * again.
     */
    public static void saveToken(String token, Context context) {
        SharedPreferences sp = context.getSharedPreferences("userInfo",
                context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("token", token);
        ed.commit();
    }

    public static String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("userInfo",
                context.MODE_PRIVATE);
        // Null when no token was saved.
        String token = sp.getString("token", null);
        return token;
    }

    /**
     * Uses its own shop_id file rather than userInfo, so clearing one file does not clear the
     * other values.
     */
    public static void saveShop_id(String shop_id, Context context) {
        SharedPreferences sp = context.getSharedPreferences("shop_id",
                context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("shop_id", shop_id);
        ed.commit();
    }

    public static String getShop_id(Context context) {
        SharedPreferences sp = context.getSharedPreferences("shop_id",
                context.MODE_PRIVATE);
        String shop_id = sp.getString("shop_id", null);
        return shop_id;
    }

    public static void saveShop_name(String shop_name, Context context) {
        SharedPreferences sp = context.getSharedPreferences("shop_name",
                context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("shop_name", shop_name);
        ed.commit();
    }

    public static String getShop_name(Context context) {
        SharedPreferences sp = context.getSharedPreferences("shop_name",
                context.MODE_PRIVATE);
        String shop_name = sp.getString("shop_name", null);
        return shop_name;
    }


    /**
     * Same commit pattern as the other savers; the new value replaces any earlier one.
     */
    public static void saveUsername(String username, Context context) {
        SharedPreferences sp = context.getSharedPreferences("username",
                context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("username", username);
        ed.commit();
    }

    public static String getUsername(Context context) {
        SharedPreferences sp = context.getSharedPreferences("username",
                context.MODE_PRIVATE);
        String username = sp.getString("username", null);
        return username;
    }

    public static void savePassword(String password, Context context) {
        SharedPreferences sp = context.getSharedPreferences("password",
                context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("password", password);
        ed.commit();
    }

    /**
     * Returns null if no password was saved.
     */
    public static String getPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences("password",
                context.MODE_PRIVATE);
        String password = sp.getString("password", null);
        return password;
    }
}
