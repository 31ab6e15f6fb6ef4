package com.bm.surveyor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One photo of an asset, with the same keys as ImagesItem. The list only travels in a bundle, so
 * nothing reads the fields.
 */
public class ImagesAsetItem implements Serializable {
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
}
