/*
 * Binds each VideoItem to a row inflated from item_video. The holder looks up its four views once.
 * onBindViewHolder fills the title, the link and a combined date-and-time line. It also wires two
 * taps to the single listener given at construction: the row goes to onClickData, and the menu
 * icon to onClickProdukPopupMenu.
 */
package com.bm.surveyor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.surveyor.R;
import com.bm.surveyor.models.VideoItem;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

/**
 * Adapter for video rows showing title, link, date and time; reports row and menu taps. No
 * player is embedded, so the context, lifecycle and Glide given are not needed.
 */
public class YoutubeVideoListAdapter extends RecyclerView.Adapter<YoutubeVideoListAdapter.ViewHolderVideo> {

    /**
     * The caller's list, read by index on each bind, so changes show only after the adapter is
     * notified.
     */
    ArrayList<VideoItem> data;
    OnClickData listener;

    public YoutubeVideoListAdapter(ArrayList<VideoItem> data, Context context, OnClickData listener, Lifecycle lifecycle, RequestManager glide) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public YoutubeVideoListAdapter.ViewHolderVideo onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_video, viewGroup, false);
        return new YoutubeVideoListAdapter.ViewHolderVideo(v);
    }

    @Override
    public void onBindViewHolder(YoutubeVideoListAdapter.ViewHolderVideo viewHolderVideo, int i) {
        VideoItem video = data.get(i);

        viewHolderVideo.mTextViewTitle.setText(video.getVideo_title());
        viewHolderVideo.mTextViewLink.setText(video.getVideo_link());
        // Date and time are joined with one space into a single line; a null part appears as the
        // text "null" through string concatenation.
        viewHolderVideo.mTextViewDate.setText(video.getVideo_date() + " " + video.getVideo_time());

        // Listeners are set again on every bind, so a recycled holder reports the item it now
        // shows, not an earlier one.
        viewHolderVideo.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickData(video);
            }
        });
        viewHolderVideo.mIvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is passed along so the listener can anchor its popup to it.
                listener.onClickProdukPopupMenu(video, viewHolderVideo.mIvMenu);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolderVideo extends RecyclerView.ViewHolder {

        private TextView mTextViewTitle;
        private TextView mTextViewLink;
        private TextView mTextViewDate;
        public ImageView mIvMenu;

        public ViewHolderVideo(View itemView) {
            super(itemView);
            mTextViewTitle = itemView.findViewById(R.id.textViewTitle);
            mTextViewLink = itemView.findViewById(R.id.textViewLink);
            mTextViewDate = itemView.findViewById(R.id.textViewDate);
            mIvMenu = itemView.findViewById(R.id.ivMenuVideo);
        }
    }

    /**
     * Callback for the two taps; both receive the row's VideoItem.
     */
    public interface OnClickData {
        public void onClickData(VideoItem datas);
        public void onClickProdukPopupMenu(VideoItem datas, ImageView anchor);
    }
}
