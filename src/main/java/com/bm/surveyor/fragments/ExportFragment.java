/*
 * Asks the server for a KML export of the type chosen by radio button and downloads the resulting
 * file. Pressing the save button reads the checked button's tag and makes sure both storage
 * permissions are granted, asking first if not. callRequestExport then sends the request with
 * GET_EXPORT and shows a progress dialog. On a "00" reply the file name is kept in
 * fileNameDownload and the host MainActivity starts the download. The local broadcast receiver,
 * registered while the view exists, waits for progress 100 and then shows where the file was
 * saved.
 */
package com.bm.surveyor.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bm.surveyor.R;
import com.bm.surveyor.activities.BaseActivity;
import com.bm.surveyor.activities.MainActivity;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.models.DataExportAsetModel;
import com.bm.surveyor.models.Download;
import com.bm.surveyor.templates.RadioGroupTable;
import com.bm.surveyor.utils.RequestUtils;

import java.io.File;

import org.json.JSONObject;

public class ExportFragment extends Fragment implements JsonObjectResponseCallback {

    private static final String TAG = ExportFragment.class.getSimpleName();
    private MainActivity activity;

    private RadioButton radioButton;
    private RadioGroupTable mRadioGroupDenom;


    private RadioButton mRadioButton1, mRadioButton2, mRadioButton3;
    private AppCompatButton mSimpanButton;

    /**
     * Export type taken from the checked button's tag on each save press; callRequestExport reads
     * it, so it must be set before that call.
     */
    private String tag;
    /**
     * Set from a successful reply and cleared when the download reaches 100; while null, progress
     * broadcasts are ignored.
     */
    private String fileNameDownload;

    int totTanah = 0;
    int totBangunan = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_export, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        activity.subTextTilte.setText("Export KML");
        registerReceiver();
    }

    private void initView(final View itemView) {
        mRadioButton1 = itemView.findViewById(R.id.radioButton1);
        mRadioButton2 = itemView.findViewById(R.id.radioButton2);
        mRadioButton3 = itemView.findViewById(R.id.radioButton3);

        mRadioGroupDenom = itemView.findViewById(R.id.radioGroupDenom);

        mSimpanButton = itemView.findViewById(R.id.button_simpan);

        mSimpanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = mRadioGroupDenom.getCheckedRadioButtonId();
                radioButton = itemView.findViewById(selectedId);
                tag = radioButton.getTag().toString();


                // checkSelfPermission gives 0 for granted and -1 for denied, and
                // PERMISSION_GRANTED is 0, so the sum equals it only when both are granted; e.g. 0
                // + -1 = -1 asks again.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        + ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // The export then runs from onRequestPermissionsResult once the user answers.
                    ActivityCompat.requestPermissions(requireActivity(),
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    , Manifest.permission.READ_EXTERNAL_STORAGE
                            },
                            RequestCode.REQUEST_CODE_GROUP_STORAGE);

                } else {

                    callRequestExport();

                }

            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case RequestCode.REQUEST_CODE_GROUP_STORAGE:
                // Same sum rule as the save button: both results must be 0 to go on, otherwise an
                // alert explains that storage permission is needed.
                if (grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    callRequestExport();

                } else {
                    activity.new_popup_alert_two_buttonPermision(activity, "Peringatan", getResources().getString(R.string.content_alert_group_storage, getString(R.string.app_name)));

                }
                break;
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host is taken once and cast to MainActivity; onAttach runs before onViewCreated,
        // which needs it for the subtitle and the receiver.
        if (activity == null) {

            if (context instanceof AppCompatActivity) {

                activity = (MainActivity) context;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver goes with the view that registered it; a view made again registers it anew.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDetach() {
        // Cleared on detach. The response callbacks then return at once, and the broadcast
        // receiver is already unregistered in onDestroyView.
        activity = null;
        super.onDetach();

    }

    public void callRequestExport() {

        // The request body is built from tag; the reply comes back to this fragment's onSuccess or
        // onFailure with GET_EXPORT.
        JSONObject jsonObject = BaseActivity.stringJson.requestGetExport(tag);
        RequestUtils.transportWithJSONObjectResponse(activity, jsonObject, ActionCode.GET_EXPORT, this);
        ViewGroup viewGroup = activity.findViewById(R.id.contentHost);
        // The loading layout's text is set to the data-loading wording before the view is handed
        // to the activity's progress dialog.
        View dialogView = View.inflate(requireContext(), R.layout.loading_bar_full_dialog_custom, viewGroup);
        TextView textView = dialogView.findViewById(R.id.textContentProgressBar);
        textView.setText(R.string.progress_bar_wording_data);
        activity.openProgressBarDialog(activity, dialogView);

    }

    @Override
    public void onSuccess(int actionCode, JSONObject response) {
        // A reply that comes after onDetach has no screen left to show it on.
        if (activity == null) return;

        // The progress dialog is closed on every reply, before the response code is checked.
        activity.closeProgressBarDialog();

        Log.d(TAG, "onSuccess: " + response.toString());

        // Gson maps the reply onto DataExportAsetModel; response code "00" is the only success
        // case.
        DataExportAsetModel baseObject = BaseActivity.gson.fromJson(response.toString(), DataExportAsetModel.class);

        if (baseObject.getResponse_code().equals("00")) {

            // The name is read from the top-level file_name field, while the download below takes
            // its name from the first item of response_value.
            fileNameDownload = response.optString("file_name");

            // Only the first item of response_value is downloaded; the last argument is the action
            // string the receiver below listens for.
            activity.startImageDownload(baseObject.getResponse_value().get(0).getUrl_path(),
                    baseObject.getResponse_value().get(0).getUrl_file(),
                    baseObject.getResponse_value().get(0).getFile_name(),
                    "message_progress");


        } else {

            // Any other code shows the server's description and downloads nothing.
            Toast.makeText(activity, baseObject.getResponse_desc(), Toast.LENGTH_LONG).show();


        }

    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        if (activity == null) return;
        activity.closeProgressBarDialog();
        // Failure only closes the dialog and shows the description; nothing is downloaded.
        Toast.makeText(activity, responseDescription, Toast.LENGTH_LONG).show();

    }


    /**
     * Called from onViewCreated and undone in onDestroyView, so one registration exists per view.
     */
    private void registerReceiver() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("message_progress");
        bManager.registerReceiver(mBroadcastReceiver, intentFilter);


    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this screen's own export is reported: another screen's download (a road's or an
            // asset's KML) finds fileNameDownload null here, and it is cleared once reported.
            if (fileNameDownload == null) {
                return;
            }

            // The path is built only for the message text: the Download folder's Kaltim Aset
            // subfolder plus the saved name.
            File outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/Kaltim Aset/");
            File outputFile = new File(outputDir, fileNameDownload);

            // String.valueOf turns a null action into "null", so this comparison cannot throw.
            if (String.valueOf(intent.getAction()).equals("message_progress")) {

                Download download = intent.getParcelableExtra("download");

                if (download == null) {
                    throw new AssertionError();
                }
                Log.d(TAG, "onReceive: " + download.getProgress() + " " + download.getCurrentFileSize());

                // Progress below 100 is only logged; at 100 the dialog closes, a popup shows the
                // saved path, and the name is cleared so later broadcasts are ignored.
                if (download.getProgress() == 100) {
                    activity.closeProgressBarDialog();

                    activity.new_popup_complete_dowload(requireContext(), "Information", "File KML tersimpan di folder "+outputFile.toString(), fileNameDownload);
                    fileNameDownload = null;


                }

            }
        }
    };


}
