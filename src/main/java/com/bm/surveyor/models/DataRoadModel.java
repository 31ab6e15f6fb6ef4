/*
 * Holds a server reply whose response_value array Gson fills with line records. Each record has an
 * id_line, a fid_upt, nama_ruas and nama_kab_kota, a polyline string list, latng_first, latng_last
 * and latng_center strings, a jarak string, a type string, and lists of image and video items.
 * Values stay as the server's strings with no number parsing, and missing keys leave fields null.
 * The envelope and the records are Serializable, so serializing a whole reply also needs
 * ImagesItem and VideoItem to be Serializable.
 */
package com.bm.surveyor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DataRoadModel extends BaseObject implements Serializable {

    public ArrayList<Response_value> getResponse_value() {
        return response_value;
    }

    public void setResponse_value(ArrayList<Response_value> response_value) {
        this.response_value = response_value;
    }

    public static class Response_value implements Serializable {
        @SerializedName("id_line")
        private String id_line;
        @SerializedName("fid_upt")
        private String fid_upt;
        @SerializedName("nama_ruas")
        private String nama_ruas;
        @SerializedName("nama_kab_kota")
        private String nama_kab_kota;
        /**
         * Each element is one string from the server's list.
         */
        @SerializedName("polyline")
        private ArrayList<String> polyline;
        /**
         * ImagesItem here, while the asset model uses ImagesAsetItem for the same "images" key.
         */
        @SerializedName("images")
        private ArrayList<ImagesItem> images;
        @SerializedName("videos")
        private ArrayList<VideoItem> videos;
        @SerializedName("type")
        private String type;
        /**
         * Gson binds by the annotation value, so the Java field can be renamed as long as the key
         * string still matches the server exactly.
         */
        @SerializedName("latng_first")
        private String latng_first;
        @SerializedName("latng_last")
        private String latng_last;
        /**
         * Kept as a String, so any arithmetic on it needs the caller to parse it first.
         */
        @SerializedName("jarak")
        private String jarak;
        @SerializedName("latng_center")
        private String latng_center;

        public ArrayList<ImagesItem> getImages() {
            return images;
        }

        public void setImages(ArrayList<ImagesItem> images) {
            this.images = images;
        }

        public String getId_line() {
            return id_line;
        }

        public void setId_line(String id_line) {
            this.id_line = id_line;
        }

        public String getNama_ruas() {
            return nama_ruas;
        }

        public void setNama_ruas(String nama_ruas) {
            this.nama_ruas = nama_ruas;
        }

        public String getNama_kab_kota() {
            return nama_kab_kota;
        }

        public void setNama_kab_kota(String nama_kab_kota) {
            this.nama_kab_kota = nama_kab_kota;
        }

        public ArrayList<String> getPolyline() {
            return polyline;
        }

        public void setPolyline(ArrayList<String> polyline) {
            this.polyline = polyline;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getJarak() {
            return jarak;
        }

        public void setJarak(String jarak) {
            this.jarak = jarak;
        }

        /**
         * The getter and setter for latng_center sit apart in the file, but both act on the one
         * field.
         */
        public String getLatng_center() {
            return latng_center;
        }

        public String getLatng_first() {
            return latng_first;
        }

        public void setLatng_first(String latng_first) {
            this.latng_first = latng_first;
        }

        public String getLatng_last() {
            return latng_last;
        }

        public void setLatng_last(String latng_last) {
            this.latng_last = latng_last;
        }

        public void setLatng_center(String latng_center) {
            this.latng_center = latng_center;
        }

        public ArrayList<VideoItem> getVideos() {
            return videos;
        }

        public void setVideos(ArrayList<VideoItem> videos) {
            this.videos = videos;
        }

        public String getFid_upt() {
            return fid_upt;
        }

        public void setFid_upt(String fid_upt) {
            this.fid_upt = fid_upt;
        }
    }
    /**
     * Declared after the nested class; Gson binds by annotation, so the position has no effect,
     * and a missing key leaves the list null.
     */
    @SerializedName("response_value")
    private ArrayList<Response_value> response_value;
}
