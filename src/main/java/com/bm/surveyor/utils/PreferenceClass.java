/*
 * Wraps a single SharedPreferences file held in a static field. Every accessor reads or writes
 * that file, so init must run before any of them. Writes use apply, which updates memory at once
 * and saves to disk in the background. The typed helpers build on the generic ones. Session fields
 * are strings that default to an empty string, JSON objects are stored in their string form, and
 * the map type is stored as an int.
 */
package com.bm.surveyor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static access to the app's SharedPreferences: remote config values, the login session, the map
 * type and cached lists. init is called once by BMSAplication.
 */
public class PreferenceClass {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences("spsd_jatim", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        // An absent key reads as an empty string, never null.
        return preferences.getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * An absent or unreadable value gives an empty object, never null.
     */
    public static JSONObject getJSONObject(String key) {
        try {
            // A missing key parses "{}", so an empty object comes back without reaching the catch.
            return new JSONObject(preferences.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void putJSONObject(String key, JSONObject value) {
        // Stored as the object's string form; getJSONObject parses it back.
        putString(key, value.toString());
    }

    /**
     * 1 normal, 2 satellite, 3 terrain, 4 hybrid; 1 until the user picks one.
     */
    public static int getTypeMap() {
        return preferences.getInt("typeMap", 1);
    }

    public static void setTypeMap(int typeMap) {
        preferences.edit().putInt("typeMap", typeMap).apply();
    }

    public static boolean isLoggedIn() {
        return preferences.getBoolean("isLoggedIn", false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        putBoolean("isLoggedIn", loggedIn);
    }

    /**
     * Removes the session and cached data but keeps the remote config values and the first-start
     * flag, which the next login still needs.
     */
    public static void setLogOut() {
        SharedPreferences.Editor editor = preferences.edit();
        // Removals are queued on one editor and take effect together at apply, not while the keys
        // are being walked.
        for (String key : preferences.getAll().keySet()) {
            // The prefix match keeps every key starting with "remoteConfig"; everything else is
            // removed, including isLoggedIn and typeMap, so isLoggedIn reads false and the map
            // type returns to 1.
            if (!key.startsWith("remoteConfig") && !key.equals("firstStart")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public static String getUser_id() {
        return getString("user_id");
    }

    public static void setUser_id(String user_id) {
        putString("user_id", user_id);
    }

    public static String getUser_name() {
        return getString("user_name");
    }

    public static void setUser_name(String user_name) {
        putString("user_name", user_name);
    }

    public static String getPin() {
        return getString("pin");
    }

    public static void setPin(String pin) {
        putString("pin", pin);
    }

    public static String getFid_upt() {
        return getString("fid_upt");
    }

    public static void setFid_upt(String fid_upt) {
        putString("fid_upt", fid_upt);
    }

    public static String getNama_kab_kota() {
        return getString("nama_kab_kota");
    }

    public static void setNama_kab_kota(String nama_kab_kota) {
        putString("nama_kab_kota", nama_kab_kota);
    }

    public static String getDeviceToken() {
        return getString("deviceToken");
    }

    public static String getLatitude() {
        return getString("latitude");
    }

    public static String getLongitude() {
        return getString("longitude");
    }

    public static String getPlace() {
        return getString("place");
    }
}
