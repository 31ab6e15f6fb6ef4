package com.bm.surveyor.activities;

import android.os.Bundle;

import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.models.VideoItem;
import com.bm.surveyor.utils.RequestUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a video record: AddVideoActivity's form filled from the "dataVideo" item of the "video"
 * bundle extra, posted as an edit of that video.
 */
public class EditVideoActivity extends AddVideoActivity {

    private VideoItem video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, since the form needs nothing from it while being built.
        video = (VideoItem) getIntent().getBundleExtra("video").getSerializable("dataVideo");
        toolbar.setTitle("Edit Video");
        mEditTextJudulVideo.setText(video.getVideo_title());
        mEditTextLinkVideo.setText(video.getVideo_link());
        mMaterialEditTextDurasiVideo.setText(video.getVideo_time());
        // The stored "yyyy-MM-dd" date goes through the date picker's handler, which shows it and
        // keeps it for sending.
        String[] date = video.getVideo_date().split("-");
        // The view argument is null here. Months start at 0 for the picker, so "05" becomes 4; the
        // day is passed unchanged.
        onDateSet(null, Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
    }

    @Override
    protected void send(JSONObject json) {
        try {
            // Names the video to edit; the other fields come from AddVideoActivity's form.
            json.put("id_video", video.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.transportWithJSONObjectResponse(this, stringJson.requestEditVideo(json), ActionCode.ACTION_EDIT_VIDEO_YOUTUBE, this);
    }
}
