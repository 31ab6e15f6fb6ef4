package com.bm.surveyor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One photo of a road or an asset. marker_position tells which marker shows it: "1" the first,
 * "0" the centre and "2" the last.
 */
public class ImagesItem implements Serializable {
    /**
     * Serializable with only String fields, so a list of these can go into a Bundle as it is.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;
    @SerializedName("foto")
    private String foto;
    @SerializedName("marker_position")
    private String marker_position;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getFoto() {
        return foto;
    }

    public String getMarker_position() {
        return marker_position;
    }
}
