/*
 * Carries a download's progress and size across a broadcast as a Parcelable. writeToParcel writes
 * the two ints, and the Parcel constructor reads them back in the same order. Adding a field
 * therefore means changing both methods in step. Senders fill the object through the no-argument
 * constructor and the setters.
 */
package com.bm.surveyor.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Progress of a file download, broadcast as the "download" extra; progress 100 means done. Sizes
 * are in kilobytes.
 */
public class Download implements Parcelable {

    private int progress;
    private int currentFileSize;

    public Download() {
    }

    /**
     * Reads in the order writeToParcel writes: progress, currentFileSize.
     */
    protected Download(Parcel in) {
        progress = in.readInt();
        currentFileSize = in.readInt();
    }

    /**
     * Parcelable requires this static field so the receiver can rebuild Download objects from the
     * extra.
     */
    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCurrentFileSize() {
        return currentFileSize;
    }

    public void setCurrentFileSize(int currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeInt(currentFileSize);
    }
}
