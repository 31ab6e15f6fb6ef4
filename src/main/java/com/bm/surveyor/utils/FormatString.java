package com.bm.surveyor.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Maps a drawer index to a UPT id or place name, and formats whole numbers.
 */
public class FormatString {

    /**
     * Place names of the 11 UPTs, in the order of the drawer (MainActivity.prepareListData).
     */
    private static final String[] KAB = {"Banyuwangi", "Bojonegoro", "Jember", "Kediri", "Madiun",
            "Malang", "Mojokerto", "Pacitan", "Pamekasan", "Probolinggo", "Surabaya"};

    /**
     * The server's id of the UPT at the given drawer index: index 0 is "1".
     */
    public static String getIdUpt(int index) {
        return String.valueOf(index + 1);
    }

    /**
     * The place name of the UPT at the given drawer index, e.g. 2 gives "Jember".
     */
    public static String getKab(int index) {
        // Only indexes 0 to 10 are valid; any other throws ArrayIndexOutOfBoundsException.
        return KAB[index];
    }

    /**
     * Whole number with Indonesian thousands separators, e.g. "1250" gives "1.250".
     */
    public static String CurencyIDR(String value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        // Non-numeric text throws NumberFormatException. Fractions round half-even, so "2.5" gives
        // "2" and the decimal separator is never printed.
        return new DecimalFormat("#,##0", symbols).format(Double.parseDouble(value));
    }
}
