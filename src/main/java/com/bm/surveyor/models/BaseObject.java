package com.bm.surveyor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Fields every server reply carries; "00" in response_code means success. Parsed on its own when
 * only the outcome is needed, and the superclass of the list models.
 */
public class BaseObject implements Serializable {
    /**
     * Gson leaves a field null when the reply lacks its key. The code is text, so "00" and "0"
     * differ.
     */
    @SerializedName("response_code")
    private String response_code;
    @SerializedName("response_desc")
    private String response_desc;

    public String getResponse_code() {
        return response_code;
    }

    public String getResponse_desc() {
        return response_desc;
    }
}
