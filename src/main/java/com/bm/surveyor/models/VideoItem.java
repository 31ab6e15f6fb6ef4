/*
 * Gson fills the five string fields from the keys named in @SerializedName. Renaming a Java field
 * leaves parsing intact, but changing an annotation value breaks it. Being Serializable lets the
 * item travel in a bundle. The class has getters only, with no setters.
 */
package com.bm.surveyor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One YouTube video of a road or an asset. video_date is "yyyy-MM-dd" and video_time "HH:mm:ss".
 */
public class VideoItem implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("video_title")
    private String video_title;
    @SerializedName("video_link")
    private String video_link;
    @SerializedName("video_date")
    private String video_date;
    @SerializedName("video_time")
    private String video_time;

    public String getId() {
        return id;
    }

    public String getVideo_title() {
        return video_title;
    }

    public String getVideo_link() {
        return video_link;
    }

    public String getVideo_date() {
        return video_date;
    }

    public String getVideo_time() {
        return video_time;
    }
}
