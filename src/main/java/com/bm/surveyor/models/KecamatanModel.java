/*
 * Holds a server reply whose response_value array lists records pairing id_kec with nama_kec,
 * mapped by Gson. Records implement Parcelable, writing id_kec and then nama_kec and reading them
 * back in that order. Unlike the kabupaten and ruas models, these records keep Object's toString,
 * so any display through toString shows a class name and hash instead of nama_kec.
 */
package com.bm.surveyor.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class KecamatanModel extends BaseObject implements Parcelable {

    public ArrayList<Response_value> getResponse_value() {
        return response_value;
    }

    public void setResponse_value(ArrayList<Response_value> response_value) {
        this.response_value = response_value;
    }

    public static class Response_value implements Parcelable{
        @SerializedName("id_kec")
        private String id_kec;

        @SerializedName("nama_kec")
        private String nama_kec;

        /**
         * The sequence mirrors writeToParcel: id_kec first, nama_kec second. Changing only one
         * side swaps the two values.
         */
        protected Response_value(Parcel in) {
            id_kec = in.readString();
            nama_kec = in.readString();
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

        public String getId_kec() {
            return id_kec;
        }

        public void setId_kec(String id_kec) {
            this.id_kec = id_kec;
        }

        public String getNama_kec() {
            return nama_kec;
        }

        public void setNama_kec(String nama_kec) {
            this.nama_kec = nama_kec;
        }

        /**
         * Zero, because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(id_kec);
            dest.writeString(nama_kec);
        }
    }
    /**
     * Null if the reply has no response_value key.
     */
    @SerializedName("response_value")
    private ArrayList<Response_value> response_value;

    private KecamatanModel(Parcel in) {
    }

    /**
     * Android reads this field by name when it unparcels the envelope.
     */
    public static final Creator<KecamatanModel> CREATOR = new Creator<KecamatanModel>() {
        @Override
        public KecamatanModel createFromParcel(Parcel in) {
            return new KecamatanModel(in);
        }

        @Override
        public KecamatanModel[] newArray(int size) {
            return new KecamatanModel[size];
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
