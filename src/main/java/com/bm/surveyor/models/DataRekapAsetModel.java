/*
 * Holds a server reply whose response_value array gives, for each nama_kab, two integer totals,
 * total_bangunan and total_tanah, mapped by Gson. Each record implements Parcelable by writing the
 * name and then the two ints in a fixed order that its Parcel constructor mirrors.
 */
package com.bm.surveyor.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataRekapAsetModel extends BaseObject implements Parcelable{

    public ArrayList<Response_value> getResponse_value() {
        return response_value;
    }

    public void setResponse_value(ArrayList<Response_value> response_value) {
        this.response_value = response_value;
    }

    public static class Response_value implements Parcelable{
        @SerializedName("nama_kab")
        private String nama_kab;
        /**
         * Declared int, so Gson fills 0 when the key is missing. It accepts a JSON number or a
         * numeric string such as "12"; a non-numeric value makes the whole parse fail.
         */
        @SerializedName("total_bangunan")
        private int total_bangunan;
        @SerializedName("total_tanah")
        private int total_tanah;

        /**
         * The order is nama_kab, total_tanah, total_bangunan, with tanah before bangunan unlike
         * the field order. writeToParcel has to keep the same sequence, or the two totals swap.
         */
        protected Response_value(Parcel in) {
            nama_kab = in.readString();
            total_tanah = in.readInt();
            total_bangunan = in.readInt();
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

        public String getNama_kab() {
            return nama_kab;
        }

        public void setNama_kab(String nama_kab) {
            this.nama_kab = nama_kab;
        }

        public int getTotal_tanah() {
            return total_tanah;
        }

        public void setTotal_tanah(int total_tanah) {
            this.total_tanah = total_tanah;
        }

        public int getTotal_bangunan() {
            return total_bangunan;
        }

        public void setTotal_bangunan(int total_bangunan) {
            this.total_bangunan = total_bangunan;
        }

        /**
         * Zero, because only a string and two ints are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(nama_kab);
            dest.writeInt(total_tanah);
            dest.writeInt(total_bangunan);
        }
    }
    /**
     * Null when the reply has no response_value key.
     */
    @SerializedName("response_value")
    private ArrayList<Response_value> response_value;

    private DataRekapAsetModel(Parcel in) {
    }

    /**
     * Android reads this field by name when it rebuilds the envelope from a Parcel.
     */
    public static final Creator<DataRekapAsetModel> CREATOR = new Creator<DataRekapAsetModel>() {
        @Override
        public DataRekapAsetModel createFromParcel(Parcel in) {
            return new DataRekapAsetModel(in);
        }

        @Override
        public DataRekapAsetModel[] newArray(int size) {
            return new DataRekapAsetModel[size];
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
