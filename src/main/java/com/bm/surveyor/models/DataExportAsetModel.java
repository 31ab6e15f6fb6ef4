/*
 * Holds a server reply listing exported files as Gson-mapped records of file_name, url_path and
 * url_file strings. Each record implements Parcelable by writing and reading its three strings in
 * one fixed order, so records can travel in a Bundle or an Intent extra.
 */
package com.bm.surveyor.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataExportAsetModel extends BaseObject implements Parcelable {
    public ArrayList<Response_value> getResponse_value() {
        return response_value;
    }

    public void setResponse_value(ArrayList<Response_value> response_value) {
        this.response_value = response_value;
    }

    public static class Response_value implements Parcelable{
        @SerializedName("file_name")
        private String file_name;
        @SerializedName("url_path")
        private String url_path;
        @SerializedName("url_file")
        private String url_file;

        /**
         * Reads in exactly the order writeToParcel writes: url_path, url_file, file_name, which is
         * not the declaration order. Reordering only one side would put each value into the wrong
         * field.
         */
        protected Response_value(Parcel in) {
            url_path = in.readString();
            url_file = in.readString();
            file_name = in.readString();
        }

        /**
         * Android finds this static field by the name CREATOR to rebuild records from a Parcel;
         * newArray serves typed arrays of them.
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

        public String getFile_name() {
            return file_name;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        /**
         * Zero, because the parcel holds only strings and no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(url_path);
            dest.writeString(url_file);
            dest.writeString(file_name);
        }
    }
    @SerializedName("response_value")
    private ArrayList<Response_value> response_value;

    /**
     * Private, so within this class only CREATOR below constructs the envelope this way.
     */
    private DataExportAsetModel(Parcel in) {
    }

    /**
     * Android looks this field up by name when it unparcels the envelope.
     */
    public static final Creator<DataExportAsetModel> CREATOR = new Creator<DataExportAsetModel>() {
        @Override
        public DataExportAsetModel createFromParcel(Parcel in) {
            return new DataExportAsetModel(in);
        }

        @Override
        public DataExportAsetModel[] newArray(int size) {
            return new DataExportAsetModel[size];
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
