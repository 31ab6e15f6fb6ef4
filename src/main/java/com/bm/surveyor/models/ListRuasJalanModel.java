/*
 * Holds a server reply whose response_value array lists records pairing nama_ruas with idRuas,
 * mapped by Gson. Records are Parcelable, writing idRuas and then nama_ruas. Their toString
 * returns nama_ruas, so adapters that render items through toString show that name.
 */
package com.bm.surveyor.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListRuasJalanModel extends BaseObject implements Parcelable {

    public ArrayList<Response_value> getResponse_value() {
        return response_value;
    }

    public void setResponse_value(ArrayList<Response_value> response_value) {
        this.response_value = response_value;
    }

    public static class Response_value implements Parcelable{
        @SerializedName("nama_ruas")
        private String nama_ruas;
        /**
         * This JSON key is camelCase, unlike the snake_case keys used elsewhere; the annotation
         * has to match the server's spelling exactly, or the field stays null.
         */
        @SerializedName("idRuas")
        private String idRuas;

        /**
         * Reads idRuas before nama_ruas, the reverse of the declaration order, mirroring
         * writeToParcel.
         */
        protected Response_value(Parcel in) {
            idRuas = in.readString();
            nama_ruas = in.readString();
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

        public String getIdRuas() {
            return idRuas;
        }

        public void setIdRuas(String idRuas) {
            this.idRuas = idRuas;
        }

        public String getNama_ruas() {
            return nama_ruas;
        }

        public void setNama_ruas(String nama_ruas) {
            this.nama_ruas = nama_ruas;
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
            dest.writeString(idRuas);
            dest.writeString(nama_ruas);
        }

        /**
         * ArrayAdapter shows each item by calling toString, so a list or spinner of these records
         * shows nama_ruas.
         */
        @NonNull
        @Override
        public String toString() {
            return nama_ruas;
        }
    }
    /**
     * Null when the reply has no response_value key.
     */
    @SerializedName("response_value")
    private ArrayList<Response_value> response_value;

    private ListRuasJalanModel(Parcel in) {
    }

    /**
     * Android looks this field up by name when it rebuilds the envelope from a Parcel.
     */
    public static final Creator<ListRuasJalanModel> CREATOR = new Creator<ListRuasJalanModel>() {
        @Override
        public ListRuasJalanModel createFromParcel(Parcel in) {
            return new ListRuasJalanModel(in);
        }

        @Override
        public ListRuasJalanModel[] newArray(int size) {
            return new ListRuasJalanModel[size];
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
