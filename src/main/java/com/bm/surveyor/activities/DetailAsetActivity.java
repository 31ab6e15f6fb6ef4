/*
 * Shows the photos and videos of one asset record, loaded by the id_jurnal extra of the launching
 * intent. onCreate builds the two tabbed lists, then call_detail posts a detail request and opens
 * a loading dialog that onSuccess or onFailure closes. A detail response fills dataFoto and
 * dataVideo, which both adapters hold, and saves kabKota and ruas_jalan for the edit screens. Each
 * item's popup menu either opens an edit screen or, after a confirm dialog, sends a delete
 * request. A successful edit, and any response whose action code is not 3, finish the activity and
 * start it again with the same intent to reload.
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
 * The activity is the callback for network results and for both adapters' row and menu clicks, so
 * every request and popup comes back to this instance.
 */
public class DetailAsetActivity extends BaseActivity implements JsonObjectResponseCallback
        , YoutubeVideoListAdapter.OnClickData, FotoListAdapter.OnClickData {

    private static final String TAG = DetailAsetActivity.class.getSimpleName();
    /**
     * id_ruas_jalan holds the id_jurnal extra. kabKota and ruas_jalan stay null until a detail
     * response with at least one record arrives, so an edit opened before then forwards null
     * extras.
     */
    private String id_ruas_jalan, kabKota, ruas_jalan;
    private RadioButton mRadioButtonFoto, mRadioButtonVideo;
    private RelativeLayout mRelFoto, mRelVidoe;
    private RecyclerView mRecyclerViewFoto, mRecyclerViewVideo;
    private LinearLayout mLinNoDataFoto, mLinNoDataVideo;
    /**
     * The adapters are given these lists by reference in initView, and this class only appends to
     * them, so notifyDataSetChanged after the appends is what makes the new rows appear.
     */
    private ArrayList<ImagesItem> dataFoto = new ArrayList<>();
    private ArrayList<VideoItem> dataVideo = new ArrayList<>();
    private DataRoadModel dataAsetModel;
    /**
     * Holds the records of the last detail response; only index 0 is ever read.
     */
    private ArrayList<DataRoadModel.Response_value> listAset = new ArrayList<>();
    private FotoListAdapter fotoListAdapter;
    private YoutubeVideoListAdapter videoListadapter;
    private OnBackPressedCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_aset);
        // initView must run before call_detail, because onSuccess writes into the adapters and
        // views that initView creates.
        initView();

        // With no intent, no request is sent and no back callback is added, so both lists stay
        // empty.
        if (getIntent() != null){
            id_ruas_jalan = getIntent().getStringExtra("id_jurnal");

            call_detail();

            // The callback is enabled from the start, so a back press always finishes this
            // activity through it.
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
        // Each radio listener sets both buttons' checked states itself, which keeps the two tabs
        // exclusive. mRelFoto and mRelVidoe are assigned further down; that works because the
        // listener body runs only on a later click.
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

        // Each RecyclerView needs its own LayoutManager instance, since one cannot be attached to
        // two lists.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DetailAsetActivity.this);
        mRecyclerViewFoto.setHasFixedSize(false);
        mRecyclerViewFoto.setLayoutManager(linearLayoutManager);
        // The activity is passed twice, once as the context and once as the OnClickData receiver
        // for row and menu clicks.
        fotoListAdapter = new FotoListAdapter(dataFoto, DetailAsetActivity.this, DetailAsetActivity.this, glide);
        mRecyclerViewFoto.setAdapter(fotoListAdapter);

        LinearLayoutManager linearLayoutManagerVideo = new LinearLayoutManager(DetailAsetActivity.this);
        mRecyclerViewVideo.setHasFixedSize(false);
        mRecyclerViewVideo.setLayoutManager(linearLayoutManagerVideo);
        // The video adapter also receives the activity's lifecycle, unlike the photo adapter.
        videoListadapter = new YoutubeVideoListAdapter(dataVideo, DetailAsetActivity.this, DetailAsetActivity.this, getLifecycle(), glide);
        mRecyclerViewVideo.setAdapter(videoListadapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // For the toolbar's home button the activity finishes, and the item is still passed on to
        // super, whose result is returned.
        if(id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Taps on a photo row do nothing here; only the row's menu icon leads anywhere.
     */
    @Override
    public void onClickData(ImagesItem notif) {

    }

    @Override
    public void onClickProdukPopupMenu(final ImagesItem produk, FotoListAdapter.ViewHolderFoto viewHolder) {
        // The popup is anchored on the menu icon of the row that was tapped.
        PopupMenu popup = new PopupMenu(DetailAsetActivity.this, viewHolder.mIvMenu);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_list_foto, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_pop1){
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(DetailAsetActivity.this, EditImageAsetActivity.class);
                    intent.putExtra("id_ruas_jalan", id_ruas_jalan);
                    intent.putExtra("kab_kota", kabKota);
                    intent.putExtra("ruas_jalan", ruas_jalan);
                    // The photo is nested in a Bundle under the extra "foto", so the receiver must
                    // read that bundle first and then the key "dataFoto".
                    bundle.putSerializable("dataFoto", produk);
                    intent.putExtra("foto", bundle);
                    // On RESULT_OK the activity finishes and starts again with its own intent, so
                    // the new instance refetches with the same id_jurnal. Any other result leaves
                    // the screen as it is.
                    activityLauncher.launch(intent, result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                } else if (id == R.id.action_pop2){
                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(DetailAsetActivity.this);
                    myAlertDialog.setTitle("Information");
                    myAlertDialog.setMessage("Apakah Anda yakin akan menghapus foto ini ?");
                    myAlertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // Only the photo's id is sent. If put throws, the request goes out
                                // with an empty object.
                                jsonObject.put("id_foto", produk.getId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // No loading dialog is opened for the delete; the result comes back
                            // through onSuccess or onFailure with ACTION_DEL_IMAGE as the action
                            // code.
                            RequestUtils.transportWithJSONObjectResponse(DetailAsetActivity.this, stringJson.requestDeleteImage(jsonObject), ActionCode.ACTION_DEL_IMAGE, DetailAsetActivity.this);

                        }
                    });
                    myAlertDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    myAlertDialog.show();
                }
                // Returning true marks every menu click as handled, even an id that matches
                // neither branch.
                return true;
            }
        });

        popup.show();

    }

    /**
     * Taps on a video row are ignored, as photo rows are.
     */
    @Override
    public void onClickData(VideoItem notif) {

    }

    @Override
    public void onClickProdukPopupMenu(VideoItem produk, ImageView viewHolder) {
        PopupMenu popup = new PopupMenu(DetailAsetActivity.this, viewHolder);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_list_video, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                if (id == R.id.action_pop1){
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(DetailAsetActivity.this, EditVideoActivity.class);
                    intent.putExtra("id_ruas_jalan", id_ruas_jalan);
                    intent.putExtra("kab_kota", kabKota);
                    intent.putExtra("ruas_jalan", ruas_jalan);
                    // Follows the photo path, with the VideoItem nested under the extra "video"
                    // and the key "dataVideo".
                    bundle.putSerializable("dataVideo", produk);
                    intent.putExtra("video", bundle);
                    activityLauncher.launch(intent, result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                } else if (id == R.id.action_pop2){
                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(DetailAsetActivity.this);
                    myAlertDialog.setTitle("Information");
                    myAlertDialog.setMessage("Apakah Anda yakin akan menghapus video ini ?");
                    myAlertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("id_video", produk.getId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Like the photo delete, this opens no dialog; its result arrives with
                            // ACTION_DEL_VIDEO_YOUTUBE as the action code.
                            RequestUtils.transportWithJSONObjectResponse(DetailAsetActivity.this, stringJson.requestDeleteVideo(jsonObject), ActionCode.ACTION_DEL_VIDEO_YOUTUBE, DetailAsetActivity.this);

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

    private void call_detail() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The asset's id_jurnal is sent under the key "id_line", as for a road; a null extra
            // makes put remove the key, so the request goes out without it.
            jsonObject.put("id_line", id_ruas_jalan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent before the loading dialog opens; both onSuccess and onFailure close
        // that dialog.
        RequestUtils.transportWithJSONObjectResponse(DetailAsetActivity.this, stringJson.requestGetRoadDetail(jsonObject), ActionCode.LIST_DATA_ASET, DetailAsetActivity.this);
        final ViewGroup viewGroup = findViewById(R.id.contentHost);
        // No view carries contentHost, so viewGroup is null and inflate returns the new, unattached
        // loading layout.
        View dialogView = View.inflate(this, R.layout.loading_bar_full_dialog_custom, viewGroup);
        TextView label = dialogView.findViewById(R.id.textContentProgressBar);
        label.setText(R.string.progress_bar_wording_data);
        openProgressBarDialog(this, dialogView);
    }

    @Override
    public void onSuccess(int actionCode, JSONObject responseValue) {
        closeProgressBarDialog();

        // Only action code 3 is parsed as a DataRoadModel detail payload. Every other code is read
        // as a BaseObject, its description is shown in a toast, and the screen restarts.
        if (3 == actionCode){
            dataAsetModel = gson.fromJson(responseValue.toString(), DataRoadModel.class);
            // Only response code "00" fills the lists. Any other code shows response_desc in a
            // toast and leaves the lists and the empty-state views untouched.
            if (dataAsetModel.getResponse_code().equals("00")) {
                // An empty response_value skips the filling, but the empty-state checks below
                // still run. With both lists still empty, both no-data layouts are shown.
                if (dataAsetModel.getResponse_value().size() > 0) {
                    listAset.clear();
                    listAset.addAll(dataAsetModel.getResponse_value());
                    // Only the first record's images and videos are used. Items are appended, not
                    // cleared; a reload goes through a restart, and the new instance's lists start
                    // empty.
                    for (ImagesItem s : listAset.get(0).getImages()) {
                        dataFoto.add(s);
                    }
                    for (VideoItem s : listAset.get(0).getVideos()) {
                        dataVideo.add(s);
                    }
                    fotoListAdapter.notifyDataSetChanged();
                    videoListadapter.notifyDataSetChanged();

                    // These names are read from the first record and passed as extras when an edit
                    // screen is opened.
                    kabKota = listAset.get(0).getNama_kab_kota();
                    ruas_jalan = listAset.get(0).getNama_ruas();
                }

                // Each list is shown only when it has items; otherwise its no-data layout replaces
                // it. The two tabs are decided separately, so a record with photos but no videos
                // shows only the video placeholder.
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
                Toast.makeText(this, dataAsetModel.getResponse_desc(), Toast.LENGTH_SHORT).show();
            }
        } else {
            BaseObject baseObject = gson.fromJson(responseValue.toString(), BaseObject.class);
            Toast.makeText(this, baseObject.getResponse_desc(), Toast.LENGTH_SHORT).show();
            finish();
            // finish and then startActivity(getIntent()) replace this screen with a new instance
            // that has the same id_jurnal extra, and that instance fetches the detail again.
            startActivity(getIntent());
        }
    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        // Any failure, whether of the detail request or a delete, only closes the dialog and shows
        // the description in a toast. The lists and the screen stay as they were.
        closeProgressBarDialog();
        Toast.makeText(this, responseDescription, Toast.LENGTH_SHORT).show();
    }
}
