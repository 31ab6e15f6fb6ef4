/*
 * Assembles the JSON request bodies the app sends to its server. Each public request method pairs
 * a message type with a processing code and passes them, with a caller-supplied includes object or
 * login credentials, to one of three private getJsonObject builders. Those builders add
 * credential_data read from PreferenceClass at call time, and additional_data carrying a
 * timestamp, the device uuid, a device-information string and location values. Package version,
 * screen size and the stored location and place are captured once in the constructor, so a
 * long-lived instance keeps reporting the values it had when it was built.
 */
package com.bm.surveyor.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bm.surveyor.BMSAplication;
import com.bm.surveyor.constants.Info;
import com.google.gson.Gson;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StringJson {

    private static final String TAG = StringJson.class.getSimpleName();

    /**
     * This field is static, so each new instance overwrites it with the current version name, and
     * all instances report the last value set.
     */
    private static String version;
    /**
     * Public and static, so any code can change the via value that every instance sends.
     */
    public static String via = "MOBILE SPSD JATIM";

    /**
     * These defaults apply only until the constructor replaces them with the stored preferences.
     * They feed the device-information string, not the place entry in additional_data.
     */
    private String location = "0,0", place = "";

    private String mVersionCode;

    private String mScreenRes;

    private String mVersionName;

    private String networkOperatorName = "";

    private String subscriberId = "";

    private String line1Number = "";

    private String app_id = "SPSDJatim";

    private String deviceId = "";

    String mti_menu = "menu";
    String mti_admin = "admin";

    Gson gson = new Gson();

    public StringJson(Context context) {
        version = Info.getPackageInfo(context).versionName;
        try {
            // Read from the application's static display metrics. If that lookup throws, the error
            // is only logged and mScreenRes stays null, which then shows up as the text null in
            // the device-information string.
            mScreenRes = BMSAplication.displayMetrics.widthPixels + "x"
                    + BMSAplication.displayMetrics.heightPixels;
        } catch (Exception e) {
            Log.d(TAG, "StringJson: " + e);
        }
        mVersionCode = String.valueOf(Info.getPackageInfo(context).versionCode);
        mVersionName = Info.getPackageInfo(context).versionName;

        // Location falls back to 0,0 and place to an empty string when no preference is stored.
        location = PreferenceClass.getString("location", "0,0");
        place = PreferenceClass.getString("place", "");
    }

    private static String getCurrentTimeStamp() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe to
        // share. It uses the device's default time zone, a 24-hour clock and no zone offset.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        return sdfDate.format(now);
    }

    /**
     * Field initializers run before the constructor body, so this is computed once per instance:
     * the Wi-Fi hardware address, then #, then the JVM's http.agent property.
     */
    private final String uuid = getMacAddr() + "#" + System.getProperties().getProperty("http.agent");

    private String getMacAddr() {
        try {
            // Scans the interfaces for one named wlan0, ignoring case; the first match decides the
            // result.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if(macBytes == null){
                        // A null hardware address gives an empty MAC part, so the uuid then starts
                        // with #.
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Masking with 0xFF turns negative bytes into 0–255, and toHexString does
                        // not pad. For example, bytes 0x02, 0x0A and 0xF0 build 2:a:f0: and, once
                        // the trailing colon is dropped, 2:a:f0.
                        res1.append(Integer.toHexString(b & 0xFF)).append(":");
                    }

                    // Guards against an empty address array, which leaves no colon to remove and
                    // gives an empty string.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ignored) {
        }
        // Returned when there is no wlan0 interface or when enumeration throws; the exception is
        // swallowed.
        return "02:00:00:00:00:00";
    }

    private String appendUserAgent() {
        // Joins fixed labels with current build fields and the values captured in the constructor
        // into one comma-separated string, which is sent as device_information.
        return "ANDROID:" + Build.MANUFACTURER +
                ",MODEL:" + Build.MODEL +
                ",RELEASE:" + Build.VERSION.RELEASE +
                ",SDK VERSION:" + String.valueOf(Build.VERSION.SDK_INT) +
                ",VERSION CODE:" + mVersionCode +
                ",VERSION NAME:" + mVersionName +
                ",SCREEN RES:" + mScreenRes +
                ",DEVICE ID:" + deviceId +
                ",OPERATOR NAME:" + networkOperatorName +
                ",LINE1 NUMBER:" + line1Number +
                ",LOCATION:" + location +
                ",PLACE:" + place +
                ",SUBCRIBER ID:" + subscriberId;
    }

    /**
     * Builds the full envelope: msg_type, processing_code, credential_data with the stored user
     * id, name, pin and id_upt, the caller's includes, and additional_data, which here also
     * carries the stored place. On JSONException the stack trace is printed and the partly filled
     * object is still returned.
     */
    private JSONObject getJsonObject(String mti, String processing_code, JSONObject includes) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("msg_type", mti);
            jsonObject.put("processing_code", processing_code);
            JSONObject credentialData = new JSONObject();
            credentialData.put("user_id", PreferenceClass.getUser_id());
            credentialData.put("user_name", PreferenceClass.getUser_name());
            credentialData.put("pin", PreferenceClass.getPin());
            credentialData.put("id_upt", PreferenceClass.getFid_upt());
            jsonObject.put("credential_data", credentialData);

            // Android's JSONObject removes the key when the value is null, so a null includes
            // gives a body with no includes field.
            jsonObject.put("includes", includes);

            JSONObject additionalData = new JSONObject();
            additionalData.put("transmission_datetime", getCurrentTimeStamp());
            additionalData.put("uuid", uuid);
            additionalData.put("app_id", app_id);
            additionalData.put("device_information", appendUserAgent());
            additionalData.put("version", version);
            additionalData.put("via", via);
            // The preference getters run on every call, so values saved after this instance was
            // built still reach the server.
            additionalData.put("fcmregid", PreferenceClass.getDeviceToken());
            additionalData.put("latitude", PreferenceClass.getLatitude());
            additionalData.put("longitude", PreferenceClass.getLongitude());
            additionalData.put("place", PreferenceClass.getPlace());
            jsonObject.put("additional_data", additionalData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Same envelope as the includes overload, but without the includes object and without the
     * place entry in additional_data.
     */
    private JSONObject getJsonObject(String mti, String processing_code) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("msg_type", mti);
            jsonObject.put("processing_code", processing_code);
            JSONObject credentialData = new JSONObject();
            credentialData.put("user_id", PreferenceClass.getUser_id());
            credentialData.put("user_name", PreferenceClass.getUser_name());
            credentialData.put("pin", PreferenceClass.getPin());
            credentialData.put("id_upt", PreferenceClass.getFid_upt());
            jsonObject.put("credential_data", credentialData);

            JSONObject additionalData = new JSONObject();
            additionalData.put("transmission_datetime", getCurrentTimeStamp());
            additionalData.put("uuid", uuid);
            additionalData.put("app_id", app_id);
            additionalData.put("device_information", appendUserAgent());
            additionalData.put("version", version);
            additionalData.put("via", via);
            additionalData.put("fcmregid", PreferenceClass.getDeviceToken());
            additionalData.put("latitude", PreferenceClass.getLatitude());
            additionalData.put("longitude", PreferenceClass.getLongitude());
            jsonObject.put("additional_data", additionalData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Login form: credential_data holds only the given user name and pin, with no stored user id
     * or id_upt.
     */
    private JSONObject getJsonObject(String mti, String processing_code, String userName, String pin) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("msg_type", mti);
            jsonObject.put("processing_code", processing_code);
            JSONObject credentialData = new JSONObject();
            credentialData.put("user_name", userName);
            credentialData.put("pin", pin);
            jsonObject.put("credential_data", credentialData);

            JSONObject additionalData = new JSONObject();
            additionalData.put("transmission_datetime", getCurrentTimeStamp());
            additionalData.put("uuid", uuid);
            additionalData.put("app_id", app_id);
            additionalData.put("device_information", appendUserAgent());
            additionalData.put("version", version);
            additionalData.put("via", via);
            additionalData.put("fcmregid", PreferenceClass.getDeviceToken());
            additionalData.put("latitude", PreferenceClass.getLatitude());
            additionalData.put("longitude", PreferenceClass.getLongitude());
            jsonObject.put("additional_data", additionalData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public JSONObject requestGetKecamatan(String id_kab) {
        JSONObject includes = new JSONObject();
        try {
            // A JSONException here is only printed, leaving includes empty, and the request is
            // built anyway.
            includes.put("id_kab", id_kab);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getJsonObject("support", "list_kecamatan", includes);
    }

    public JSONObject requestGetRekap(String id_kab) {
        JSONObject includes = new JSONObject();
        try {
            includes.put("id_kab", id_kab);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getJsonObject("support", "get_rekap", includes);
    }

    public JSONObject requestGetExport(String jenis_aset) {
        JSONObject includes = new JSONObject();
        try {
            includes.put("jenis_aset", jenis_aset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This overload sends export_kml under support_pdjjpt, while the JSONObject overload below
        // uses admin_pdjjpt.
        return getJsonObject("support_pdjjpt", "export_kml", includes);
    }

    public JSONObject requestGetExport(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "export_kml", includes);
    }

    /**
     * This and the following methods differ only in message type and processing code; the caller
     * supplies whatever keys that processing code expects in includes.
     */
    public JSONObject requestGetDataAset(JSONObject includes) {
        return getJsonObject("jurnal_aset", "get_list_detail_aset", includes);
    }

    public JSONObject requestGetKabupaten() {
        // The only request here that uses the two-argument builder, so its body has neither
        // includes nor place.
        return getJsonObject("admin_pdjjpt", "list_kabupaten");
    }

    public JSONObject requestSaveAset(JSONObject includes) {
        return getJsonObject("jurnal_aset", "add_aset", includes);
    }

    public JSONObject requestEditAset(JSONObject includes) {
        return getJsonObject("jurnal_aset", "edit_aset", includes);
    }

    public JSONObject requestDeleteAset(JSONObject includes) {
        return getJsonObject("jurnal_aset", "delete_aset", includes);
    }

    public JSONObject requestAddImageAset(JSONObject includes) {
        return getJsonObject("jurnal_aset", "insert_image", includes);
    }

    public JSONObject requestEditImageAset(JSONObject includes) {
        return getJsonObject("jurnal_aset", "edit_image", includes);
    }

    public JSONObject requestDeleteImageAset(JSONObject includes) {
        return getJsonObject("jurnal_aset", "delete_image", includes);
    }

    public JSONObject requestAddVideoAset(JSONObject includes) {
        return getJsonObject("jurnal_aset", "insert_video_youtube", includes);
    }

    public JSONObject requestEditVideoAset(JSONObject includes) {
        return getJsonObject("jurnal_aset", "edit_video_youtube", includes);
    }

    public JSONObject requestDeleteVideoAset(JSONObject includes) {
        return getJsonObject("jurnal_aset", "delete_video", includes);
    }

    public JSONObject requestDeleteJalan(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "del_road", includes);
    }

    public JSONObject requestSaveRoad(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "save_road", includes);
    }

    public JSONObject requestGetRoad(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "get_road_upt", includes);
    }

    public JSONObject requestGetRoadNasional(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "get_road_nasional", includes);
    }

    public JSONObject requestGetRoadProvinsi(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "get_road_provinsi", includes);
    }

    public JSONObject requestGetRoadDetail(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "getDetailRoad", includes);
    }

    public JSONObject requestGetRuasJalan(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "get_ruas_jalan", includes);
    }

    public JSONObject requestLogin(String username, String password) {
        // The password argument is sent in the pin field of credential_data.
        return getJsonObject("admin_pdjjpt", "request_login", username, password);
    }

    public JSONObject requestLoginNonUpt(String username, String password) {
        return getJsonObject("admin_pdjjpt", "request_login_non_upt", username, password);
    }

    /**
     * These image and video methods mirror the jurnal_aset ones above, but are sent under
     * admin_pdjjpt.
     */
    public JSONObject requestAddImage(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "insert_image", includes);
    }

    public JSONObject requestEditImage(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "edit_image", includes);
    }

    public JSONObject requestDeleteImage(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "delete_image", includes);
    }

    public JSONObject requestAddVideo(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "insert_video_youtube", includes);
    }

    public JSONObject requestEditVideo(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "edit_video_youtube", includes);
    }

    public JSONObject requestDeleteVideo(JSONObject includes) {
        return getJsonObject("admin_pdjjpt", "delete_video", includes);
    }

}
