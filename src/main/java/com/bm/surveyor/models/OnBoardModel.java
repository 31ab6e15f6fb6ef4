package com.bm.surveyor.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the onboarding pages held in the remote config value "onBoard".
 */
public class OnBoardModel {
    @SerializedName("response_value")
    private ArrayList<Response_value> response_value;

    public ArrayList<Response_value> getResponse_value() {
        return response_value;
    }

    /**
     * One page: a title and its text.
     */
    public static class Response_value {
        @SerializedName("title")
        private String title;
        @SerializedName("desc")
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }
}
