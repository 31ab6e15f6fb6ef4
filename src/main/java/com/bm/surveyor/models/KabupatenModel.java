/*
 * Holds a server reply whose response_value array lists records pairing an id_kab with a nama_kab,
 * mapped by Gson. Records are Parcelable, writing id_kab and then nama_kab. Their toString returns
 * nama_kab, so views that render items through toString show the name rather than an object
 * reference.
 */
package com.bm.surveyor.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class KabupatenModel extends BaseObject implements Parcelable {

    public ArrayList<Response_value> getResponse_value() {
        return response_value;
    }

    public void setResponse_value(ArrayList<Response_value> response_value) {
        this.response_value = response_value;
    }

    public static class Response_value implements Parcelable{
        @SerializedName("nama_kab")
        private String nama_kab;
        @SerializedName("id_kab")
        private String id_kab;

        /**
         * Reads id_kab and then nama_kab, matching writeToParcel rather than the field declaration
         * order.
         */
        protected Response_value(Parcel in) {
            id_kab = in.readString();
            nama_kab = in.readString();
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

        public String getId_kab() {
            return id_kab;
        }

        public void setId_kab(String id_kab) {
            this.id_kab = id_kab;
        }

        public String getNama_kab() {
            return nama_kab;
        }

        public void setNama_kab(String nama_kab) {
            this.nama_kab = nama_kab;
        }

        /**
         * Zero, because only two strings are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(id_kab);
            dest.writeString(nama_kab);
        }

        /**
         * ArrayAdapter shows each item by calling toString, so a list or spinner of these records
         * shows nama_kab as it is.
         */
        @NonNull
        @Override
        public String toString() {
            return nama_kab;
        }
    }
    /**
     * Null when the reply lacks response_value.
     */
    @SerializedName("response_value")
    private ArrayList<Response_value> response_value;

    private KabupatenModel(Parcel in) {
    }

    /**
     * Android locates this field by name when it unparcels the envelope.
     */
    public static final Creator<KabupatenModel> CREATOR = new Creator<KabupatenModel>() {
        @Override
        public KabupatenModel createFromParcel(Parcel in) {
            return new KabupatenModel(in);
        }

        @Override
        public KabupatenModel[] newArray(int size) {
            return new KabupatenModel[size];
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
