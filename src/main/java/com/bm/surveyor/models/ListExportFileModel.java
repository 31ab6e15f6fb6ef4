/*
 * Holds a server reply whose response_value array lists exported files, each with id, file_kml,
 * url_path, url_file and time_export strings mapped by Gson. Records implement Parcelable and
 * write all five strings in declaration order, and the Parcel constructor reads them back in the
 * same order. All values, id included, stay strings, so no numeric check or parsing happens here.
 */
package com.bm.surveyor.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListExportFileModel extends BaseObject implements Parcelable {
    public ArrayList<Response_value> getResponse_value() {
        return response_value;
    }

    public void setResponse_value(ArrayList<Response_value> response_value) {
        this.response_value = response_value;
    }

    public static class Response_value implements Parcelable{
        @SerializedName("id")
        private String id;
        @SerializedName("file_kml")
        private String file_kml;
        /**
         * url_path and url_file are each stored as given; the model never joins them into one
         * address.
         */
        @SerializedName("url_path")
        private String url_path;
        @SerializedName("url_file")
        private String url_file;
        /**
         * The export time is kept as the server's string.
         */
        @SerializedName("time_export")
        private String time_export;

        /**
         * Five reads in the order writeToParcel writes: id, file_kml, url_path, url_file,
         * time_export. A new field has to be added at the same position on both sides.
         */
        protected Response_value(Parcel in) {
            id = in.readString();
            file_kml = in.readString();
            url_path = in.readString();
            url_file = in.readString();
            time_export = in.readString();
        }

        /**
         * Android finds this field by the name CREATOR to rebuild records; newArray serves typed
         * arrays.
         */
        public static final Creator<Response_value> CREATOR = new Creator<Response_value>() {
            @Override
            public Response_value createFromParcel(Parcel in) {
                return new Response_value(in);
            }

            @Override
            public Response_value[] newArray(int size) {
                return new Response_value[size];
            }
        };

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFile_kml() {
            return file_kml;
        }

        public void setFile_kml(String file_kml) {
            this.file_kml = file_kml;
        }

        public String getUrl_path() {
            return url_path;
        }

        public void setUrl_path(String url_path) {
            this.url_path = url_path;
        }

        public String getUrl_file() {
            return url_file;
        }

        public void setUrl_file(String url_file) {
            this.url_file = url_file;
        }

        public String getTime_export() {
            return time_export;
        }

        public void setTime_export(String time_export) {
            this.time_export = time_export;
        }

        /**
         * Zero, because only strings are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(file_kml);
            dest.writeString(url_path);
            dest.writeString(url_file);
            dest.writeString(time_export);
        }
    }

    /**
     * Null when the reply lacks the response_value key.
     */
    @SerializedName("response_value")
    private ArrayList<Response_value> response_value;

    private ListExportFileModel(Parcel in) {
    }

    /**
     * Android reads this field by name when it unparcels the envelope.
     */
    public static final Creator<ListExportFileModel> CREATOR = new Creator<ListExportFileModel>() {
        @Override
        public ListExportFileModel createFromParcel(Parcel in) {
            return new ListExportFileModel(in);
        }

        @Override
        public ListExportFileModel[] newArray(int size) {
            return new ListExportFileModel[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {

    }

}
