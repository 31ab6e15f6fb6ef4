package com.bm.surveyor.constants;

/**
 * Keys read from remote config. Changing a value points the app at a different remote entry, and
 * the old entry stops being read.
 */
public class RConfig {

    // Remote config keys
    public static final String ListTahun = "remoteConfigListBank";

    /**
     * Map start position and zoom, read as separate remote entries.
     */
    public static final String LATCENTER = "remoteConfigLatCenter";
    public static final String LONGCENTER = "remoteConfigLongCenter";
    public static final String ZOOMCENTER = "remoteConfigZoomCenter";


    // 1. Force Update Configuration Key
    public static final String FORCE_UPDATE = "remoteConfigForceUpdate";

    // 2. Onboarding Configuration Key
    public static final String ON_BOARD = "remoteConfigOnBoard";



    // 3. API URL Configuration Key
    public static final String API_URL = "remoteConfigApiUrl";

    /**
     * Stored under its own key, separate from FORCE_UPDATE.
     */
    public static final String MIN_VERSION_CODE = "remoteConfigMinVersionCode";



}
