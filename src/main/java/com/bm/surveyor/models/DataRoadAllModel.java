package com.bm.surveyor.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for the national and provincial road lines; each entry is a condition type with its
 * "lat,lng" points.
 */
public class DataRoadAllModel extends BaseObject {
    @SerializedName("response_value")
    private ArrayList<Response_value> response_value;

    public ArrayList<Response_value> getResponse_value() {
        return response_value;
    }

    public static class Response_value {
        @SerializedName("type")
        private String type;
        @SerializedName("polyline")
        private ArrayList<String> polyline;

        public String getType() {
            return type;
        }

        public ArrayList<String> getPolyline() {
            return polyline;
        }
    }
}
