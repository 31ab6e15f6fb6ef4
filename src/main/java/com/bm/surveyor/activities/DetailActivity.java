/*
 * Shows the photos and videos recorded for one road segment, picked by the id_ruas_jalan intent
 * extra, in two lists that the user switches between with a pair of radio buttons. onCreate builds
 * both lists around the empty dataFoto and dataVideo collections. call_detail then posts a detail
 * request with action code 3 and opens a loading dialog. onSuccess fills those same collections
 * from the first record of the reply and shows each list or its no-data placeholder. Each row's
 * popup menu either opens an edit screen or, after confirmation, sends a delete request. A
 * successful edit, or any success reply other than the detail one, restarts the activity with its
 * original intent so the data is fetched again.
 */
package com.bm.surveyor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.surveyor.R;
import com.bm.surveyor.adapters.FotoListAdapter;
import com.bm.surveyor.adapters.YoutubeVideoListAdapter;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.models.BaseObject;
import com.bm.surveyor.models.DataRoadModel;
import com.bm.surveyor.models.ImagesItem;
import com.bm.surveyor.models.VideoItem;
import com.bm.surveyor.utils.RequestUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the request callback for the detail and delete calls and the row callbacks of both
 * adapters, so every network result and every row menu action arrives at this one object.
 */
public class DetailActivity extends BaseActivity implements JsonObjectResponseCallback, YoutubeVideoListAdapter.OnClickData, FotoListAdapter.OnClickData {
    private static final String TAG = DetailActivity.class.getSimpleName();
    private RecyclerView mRecyclerViewFoto, mRecyclerViewVideo;
    private LinearLayout mLinNoDataFoto, mLinNoDataVideo;
    private OnBackPressedCallback callback;
    private RadioButton mRadioButtonFoto, mRadioButtonVideo;
    private RelativeLayout mRelFoto, mRelVidoe;
    /**
     * Both adapters hold these exact list instances, so the lists are filled in place and never
     * reassigned; notifyDataSetChanged is then enough to refresh the rows.
     */
    private ArrayList<ImagesItem> dataFoto = new ArrayList<>();
    private ArrayList<VideoItem> dataVideo = new ArrayList<>();
    private FotoListAdapter fotoListAdapter;
    private YoutubeVideoListAdapter videoListadapter;
    /**
     * kabKota and ruas_jalan stay null until a detail reply with at least one record arrives, and
     * they are only forwarded to the edit screens.
     */
    private String id_ruas_jalan, kabKota, ruas_jalan;
    private DataRoadModel dataRoadModel;
    private ArrayList<DataRoadModel.Response_value> listRuas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initView();
        if (getIntent() != null) {
            id_ruas_jalan = getIntent().getStringExtra("id_ruas_jalan");
            call_detail();
            // Back only closes the screen. This callback is registered only when an intent is
            // present, which is also the only case where the detail is requested.
            callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    finish();
                }
            };
            getOnBackPressedDispatcher().addCallback(this, callback);
        }

    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Detail");
        init(1);
        mRadioButtonFoto = findViewById(R.id.radioButtonFoto);
        // The listeners use mRelFoto, mRelVidoe and mRadioButtonVideo, which are assigned further
        // down; this works because a click can only arrive after initView has returned. Each
        // button sets both checked states itself so that exactly one tab is marked.
        mRadioButtonFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setTitle("Detail Foto");
                mRelFoto.setVisibility(View.VISIBLE);
                mRelVidoe.setVisibility(View.GONE);
                mRadioButtonFoto.setChecked(true);
                mRadioButtonVideo.setChecked(false);
            }
        });

        mRadioButtonVideo = findViewById(R.id.radioButtonVideo);
        mRadioButtonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setTitle("Detail Video");
                mRelFoto.setVisibility(View.GONE);
                mRelVidoe.setVisibility(View.VISIBLE);
                mRadioButtonFoto.setChecked(false);
                mRadioButtonVideo.setChecked(true);
            }
        });

        mRelFoto = findViewById(R.id.relFoto);
        mRecyclerViewFoto = findViewById(R.id.recyclerViewFoto);
        mLinNoDataFoto = findViewById(R.id.lin_no_data_foto);

        mRelVidoe = findViewById(R.id.relVidoe);
        mRecyclerViewVideo = findViewById(R.id.recyclerViewVideo);
        mLinNoDataVideo = findViewById(R.id.lin_no_data_video);

        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewFoto.setHasFixedSize(false);
        mRecyclerViewFoto.setLayoutManager(linearLayoutManager);
        fotoListAdapter = new FotoListAdapter(dataFoto, this, this, glide);
        mRecyclerViewFoto.setAdapter(fotoListAdapter);

        LinearLayoutManager linearLayoutManagerVideo = new LinearLayoutManager(this);
        mRecyclerViewVideo.setHasFixedSize(false);
        mRecyclerViewVideo.setLayoutManager(linearLayoutManagerVideo);
        videoListadapter = new YoutubeVideoListAdapter(dataVideo, this, this, getLifecycle(), glide);
        mRecyclerViewVideo.setAdapter(videoListadapter);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen, but the item is still passed to super, and
        // super's return value is what this method returns.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row taps are ignored; photos are acted on only through the popup menu.
     */
    @Override
    public void onClickData(ImagesItem notif) {

    }

    @Override
    public void onClickProdukPopupMenu(final ImagesItem produk, FotoListAdapter.ViewHolderFoto viewHolder) {
        // The menu is anchored on the row's menu icon. Rows only exist after a detail reply has
        // also set kabKota and ruas_jalan, so the names sent below are filled in.
        PopupMenu popup = new PopupMenu(this, viewHolder.mIvMenu);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_list_foto, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                if (i == R.id.action_pop1) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(DetailActivity.this, EditImageActivity.class);
                    intent.putExtra("id_ruas_jalan", id_ruas_jalan);
                    intent.putExtra("kab_kota", kabKota);
                    intent.putExtra("ruas_jalan", ruas_jalan);
                    // The item is wrapped in a Bundle under dataFoto and that Bundle is stored as
                    // the foto extra, so the edit screen has to unwrap two levels to read it.
                    bundle.putSerializable("dataFoto", produk);
                    intent.putExtra("foto", bundle);
                    // Reload this screen after a successful edit
                    activityLauncher.launch(intent, result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                } else if (i == R.id.action_pop2) {
                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(DetailActivity.this);
                    myAlertDialog.setTitle("Information");
                    myAlertDialog.setMessage("Apakah Anda yakin akan menghapus foto ini ?");
                    // Only the Ya button sends the delete; its reply reaches onSuccess with
                    // ACTION_DEL_IMAGE, which takes the non-detail branch and reloads the screen.
                    myAlertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject includes = new JSONObject();
                            try {
                                // If put throws, the exception is only printed and the request
                                // below is still sent, without id_foto.
                                includes.put("id_foto", produk.getId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RequestUtils.transportWithJSONObjectResponse(DetailActivity.this, stringJson.requestDeleteImage(includes), ActionCode.ACTION_DEL_IMAGE, DetailActivity.this);
                        }
                    });
                    myAlertDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    myAlertDialog.show();
                }
                // Returning true marks the click as handled, both for the two known items and for
                // any other item in the menu.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Row taps are ignored here too; videos are acted on only through the popup menu.
     */
    @Override
    public void onClickData(VideoItem notif) {

    }

    @Override
    public void onClickProdukPopupMenu(final VideoItem produk, ImageView viewHolder) {
        // Mirrors the photo popup. The anchor is the ImageView passed in by the adapter, the item
        // travels as dataVideo inside the video extra, and the delete is keyed by id_video with
        // ACTION_DEL_VIDEO_YOUTUBE.
        PopupMenu popup = new PopupMenu(this, viewHolder);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_list_video, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                if (i == R.id.action_pop1) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(DetailActivity.this, EditVideoActivity.class);
                    intent.putExtra("id_ruas_jalan", id_ruas_jalan);
                    intent.putExtra("kab_kota", kabKota);
                    intent.putExtra("ruas_jalan", ruas_jalan);
                    bundle.putSerializable("dataVideo", produk);
                    intent.putExtra("video", bundle);
                    // Reload this screen after a successful edit
                    activityLauncher.launch(intent, result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                } else if (i == R.id.action_pop2) {
                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(DetailActivity.this);
                    myAlertDialog.setTitle("Information");
                    myAlertDialog.setMessage("Apakah Anda yakin akan menghapus video ini ?");
                    myAlertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject includes = new JSONObject();
                            try {
                                includes.put("id_video", produk.getId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RequestUtils.transportWithJSONObjectResponse(DetailActivity.this, stringJson.requestDeleteVideo(includes), ActionCode.ACTION_DEL_VIDEO_YOUTUBE, DetailActivity.this);
                        }
                    });
                    myAlertDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    myAlertDialog.show();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Sends the road id to the server under the key id_line; its value comes from the
     * id_ruas_jalan extra read in onCreate.
     */
    private void call_detail() {
        JSONObject includes = new JSONObject();
        try {
            includes.put("id_line", id_ruas_jalan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The literal 3 is the code that onSuccess tests to tell the detail reply apart from
        // delete replies, so the two must change together.
        RequestUtils.transportWithJSONObjectResponse(this, stringJson.requestGetRoadDetail(includes), 3, this);
        ViewGroup parent = findViewById(R.id.contentHost);
        // No view carries contentHost, so parent is null and inflate returns the new, unattached
        // loading layout.
        View view = View.inflate(this, R.layout.loading_bar_full_dialog_custom, parent);
        TextView progressWording = view.findViewById(R.id.textContentProgressBar);
        progressWording.setText(R.string.progress_bar_wording_data);
        // The dialog opened here is closed at the start of both onSuccess and onFailure, so any
        // reply dismisses it.
        openProgressBarDialog(this, view);
    }

    @Override
    public void onSuccess(int actionCode, JSONObject response) {
        closeProgressBarDialog();
        if (3 == actionCode) {
            dataRoadModel = gson.fromJson(response.toString(), DataRoadModel.class);
            // Only response code "00" fills the lists. Any other code shows response_desc and
            // leaves the lists and the placeholder visibility as they were.
            if (dataRoadModel.getResponse_code().equals("00")) {

                // With an empty response list, no rows are added and kabKota and ruas_jalan stay
                // null, so the checks below show both no-data placeholders.
                if (dataRoadModel.getResponse_value().size() > 0) {
                    listRuas.clear();
                    listRuas.addAll(dataRoadModel.getResponse_value());
                    // Only the first element of the response list feeds the photo and video lists
                    // and the road names; any further elements are kept in listRuas but never
                    // shown.
                    for (ImagesItem s : listRuas.get(0).getImages()) {
                        dataFoto.add(s);
                    }
                    for (VideoItem s : listRuas.get(0).getVideos()) {
                        dataVideo.add(s);
                    }
                    fotoListAdapter.notifyDataSetChanged();
                    videoListadapter.notifyDataSetChanged();
                    kabKota = listRuas.get(0).getNama_kab_kota();
                    ruas_jalan = listRuas.get(0).getNama_ruas();
                }
                // Example: a first record with 3 images and 0 videos shows the photo list and the
                // video placeholder.
                if (dataFoto.isEmpty()) {
                    mRecyclerViewFoto.setVisibility(View.GONE);
                    mLinNoDataFoto.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerViewFoto.setVisibility(View.VISIBLE);
                    mLinNoDataFoto.setVisibility(View.GONE);
                }

                if (dataVideo.isEmpty()) {
                    mRecyclerViewVideo.setVisibility(View.GONE);
                    mLinNoDataVideo.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerViewVideo.setVisibility(View.VISIBLE);
                    mLinNoDataVideo.setVisibility(View.GONE);
                }

            } else {
                Toast.makeText(DetailActivity.this, dataRoadModel.getResponse_desc(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Delete responses: show the result and reload this screen
            BaseObject baseObject = gson.fromJson(response.toString(), BaseObject.class);
            Toast.makeText(DetailActivity.this, baseObject.getResponse_desc(), Toast.LENGTH_SHORT).show();
            // finish followed by startActivity(getIntent()) starts a new instance with the same
            // id_ruas_jalan extra, which runs call_detail again. This happens for every non-detail
            // success, whatever response code the body carries.
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        // Any failure, detail or delete, closes the dialog and shows the description; nothing is
        // reloaded and the lists keep their current contents.
        closeProgressBarDialog();
        Toast.makeText(DetailActivity.this, responseDescription, Toast.LENGTH_SHORT).show();
    }
}
