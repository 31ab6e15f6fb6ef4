/*
 * String keys for stored road and asset lists, each equal to its own field name, so no two keys
 * clash.
 */
package com.bm.surveyor.constants;

public class KeyPreference {

    public static final String dataListJalanProvinsi = "dataListJalanProvinsi";
    public static final String dataListJalanNasional = "dataListJalanNasional";


    public static final String dataListAsetRumija = "dataListAsetRumija";
    public static final String dataListAsetTanah= "dataListAsetTanah";
    public static final String dataListAsetBangunan = "dataListAsetBangunan";


}
