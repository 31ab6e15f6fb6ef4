/*
 * Holds a server reply whose response_value array Gson fills with asset records. Each record maps
 * JSON keys through @SerializedName onto String fields, string lists for polygon and multipolygon,
 * and lists of image and video items. Values are not parsed further: luas, no_sertifikat and
 * lng_center stay as the server's strings, and a key missing from the JSON leaves its field null.
 * Both levels implement Serializable, so Java serialization of a whole reply also needs
 * ImagesAsetItem and VideoItem to be Serializable, or it fails with NotSerializableException.
 */
package com.bm.surveyor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DataAsetModel extends BaseObject implements Serializable {
    public ArrayList<Response_value> getResponse_value() {
        return response_value;
    }

    public void setResponse_value(ArrayList<Response_value> response_value) {
        this.response_value = response_value;
    }

    public static class Response_value implements Serializable {
        @SerializedName("id_aset")
        private String id_aset;
        @SerializedName("id_jurnal")
        private String id_jurnal;
        @SerializedName("no_registrasi")
        private String no_registrasi;
        @SerializedName("luas")
        private String luas;
        @SerializedName("no_sertifikat")
        private String no_sertifikat;
        @SerializedName("nama_jalan")
        private String nama_jalan;
        @SerializedName("keterangan")
        private String keterangan;
        /**
         * Kept as one string; no number parsing happens in this model.
         */
        @SerializedName("lng_center")
        private String lng_center;
        /**
         * Each element is one string from the server's list.
         */
        @SerializedName("polygon")
        private ArrayList<String> polygon;
        /**
         * getMultipolygon and getMultiPolygon both read this field, and either setter replaces it.
         */
        @SerializedName("multipolygon")
        private ArrayList<String> multipolygon;
        /**
         * Uses ImagesAsetItem, while the road model uses ImagesItem for the same "images" key, so
         * the two media lists are not interchangeable.
         */
        @SerializedName("images")
        private ArrayList<ImagesAsetItem> images;
        @SerializedName("videos")
        private ArrayList<VideoItem> videos;

        public String getId_jurnal() {
            return id_jurnal;
        }

        public void setId_jurnal(String id_jurnal) {
            this.id_jurnal = id_jurnal;
        }

        public String getId_aset() {
            return id_aset;
        }

        public void setId_aset(String id_aset) {
            this.id_aset = id_aset;
        }

        public String getNama_jalan() {
            return nama_jalan;
        }

        public void setNama_jalan(String nama_jalan) {
            this.nama_jalan = nama_jalan;
        }

        public String getKeterangan() {
            return keterangan;
        }

        public void setKeterangan(String keterangan) {
            this.keterangan = keterangan;
        }

        public String getNo_registrasi() {
            return no_registrasi;
        }

        public void setNo_registrasi(String no_registrasi) {
            this.no_registrasi = no_registrasi;
        }

        /**
         * Same field as getMultiPolygon below; the two accessor pairs differ only in their names.
         */
        public ArrayList<String> getMultipolygon() {
            return multipolygon;
        }

        public void setMultipolygon(ArrayList<String> multipolygon) {
            this.multipolygon = multipolygon;
        }

        public ArrayList<ImagesAsetItem> getImages() {
            return images;
        }

        public void setImages(ArrayList<ImagesAsetItem> images) {
            this.images = images;
        }

        public ArrayList<VideoItem> getVideos() {
            return videos;
        }

        public void setVideos(ArrayList<VideoItem> videos) {
            this.videos = videos;
        }

        public String getLuas() {
            return luas;
        }

        public void setLuas(String luas) {
            this.luas = luas;
        }

        public String getNo_sertifikat() {
            return no_sertifikat;
        }

        public void setNo_sertifikat(String no_sertifikat) {
            this.no_sertifikat = no_sertifikat;
        }

        public String getLng_center() {
            return lng_center;
        }

        public void setLng_center(String lng_center) {
            this.lng_center = lng_center;
        }

        public ArrayList<String> getPolygon() {
            return polygon;
        }

        public void setPolygon(ArrayList<String> polygon) {
            this.polygon = polygon;
        }

        /**
         * Returns the same list reference as getMultipolygon, so a change made through one is seen
         * through the other.
         */
        public ArrayList<String> getMultiPolygon() {
            return multipolygon;
        }

        public void setMultiPolygon(ArrayList<String> multi_polygon) {
            this.multipolygon = multi_polygon;
        }
    }

    /**
     * Declared after the nested class; Gson binds by annotation, so the position has no effect,
     * and a reply without this key leaves the list null rather than empty.
     */
    @SerializedName("response_value")
    private ArrayList<Response_value> response_value;
}
