/*
 * Shows a recap of asset counts. onViewCreated sets the host's subtitle, attaches an adapter over
 * data and calls callRequestRekap, which sends the GET_REKAP request and opens a progress dialog.
 * The reply arrives in onSuccess or onFailure, and each closes that dialog. With response code
 * "00" the rows are refilled and the land and building totals are summed and shown; any other code
 * shows the server's description in a toast.
 */
package com.bm.surveyor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.surveyor.R;
import com.bm.surveyor.activities.BaseActivity;
import com.bm.surveyor.activities.MainActivity;
import com.bm.surveyor.adapters.DataRekapAsetAdapter;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.models.DataRekapAsetModel;
import com.bm.surveyor.utils.RequestUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class RekapFragment extends Fragment implements JsonObjectResponseCallback {

    private static final String TAG = RekapFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach; both callbacks return early when it is null.
     */
    private MainActivity activity;
    private TextView mTextViewGrandTotalTanah;
    private TextView mTextViewGrandTotalBangunan;
    private RecyclerView mRecyclerViewRekap;
    private DataRekapAsetAdapter adapter;
    DataRekapAsetModel dataRekapAsetModel;

    /**
     * Not reassigned in this class and passed unchanged to requestGetRekap.
     */
    private String id_kab = "";
    /**
     * The same list instance is handed to the adapter, so onSuccess refills it in place and calls
     * notifyDataSetChanged.
     */
    ArrayList<DataRekapAsetModel.Response_value> data = new ArrayList<>();
    /**
     * Recomputed from zero on each successful reply.
     */
    int totTanah = 0;
    int totBangunan = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rekap, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        activity.subTextTilte.setText("Rekapitulasi");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        mRecyclerViewRekap.setHasFixedSize(false);
        mRecyclerViewRekap.setLayoutManager(linearLayoutManager);
        adapter = new DataRekapAsetAdapter(data);

        mRecyclerViewRekap.setAdapter(adapter);

        // Runs after the adapter is set, so a reply always finds an adapter to notify.
        callRequestRekap();
    }

    private void initView(View itemView){
        mTextViewGrandTotalTanah = itemView.findViewById(R.id.textViewGrandTotalTanah);
        mTextViewGrandTotalBangunan = itemView.findViewById(R.id.textViewGrandTotalBangunan);
        mRecyclerViewRekap = itemView.findViewById(R.id.recyclerViewRekap);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any AppCompatActivity is cast to MainActivity, so the host must be one or the cast
        // throws.
        if(this.activity == null && context instanceof AppCompatActivity) this.activity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        this.activity = null;
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void callRequestRekap(){
        // The request goes out with GET_REKAP and this fragment as the callback, so the reply is
        // routed to onSuccess or onFailure.
        JSONObject jsonObject = BaseActivity.stringJson.requestGetRekap(this.id_kab);
        RequestUtils.transportWithJSONObjectResponse(activity, jsonObject, ActionCode.GET_REKAP, this);
        ViewGroup viewGroup = activity.findViewById(R.id.contentHost);
        // No view carries contentHost, so viewGroup is null and inflate returns the new, unattached
        // layout.
        View view = View.inflate(requireContext(), R.layout.loading_bar_full_dialog_custom, viewGroup);
        TextView textView = view.findViewById(R.id.textContentProgressBar);
        textView.setText(R.string.progress_bar_wording_data);
        // The dialog stays open until onSuccess or onFailure closes it.
        activity.openProgressBarDialog(requireContext(), view);
    }

    @Override
    public void onSuccess(int actionCode, JSONObject response) {
        // A reply that comes after onDetach has no screen left to show it on.
        if (activity == null) return;
        activity.closeProgressBarDialog();
        dataRekapAsetModel = BaseActivity.gson.fromJson(response.toString(), DataRekapAsetModel.class);
        // Example: two rows with 3 and 5 land points give totTanah 8, shown as "8 Titik".
        if(dataRekapAsetModel.getResponse_code().equals("00")){
            this.data.clear();
            this.data.addAll(dataRekapAsetModel.getResponse_value());
            // Resetting before summing stops a repeated reply from adding onto the old totals.
            totTanah = 0;
            totBangunan = 0;
            for (int i = 0; i < this.data.size(); i++){
                totTanah += this.data.get(i).getTotal_tanah();
                totBangunan += this.data.get(i).getTotal_bangunan();
            }
            Log.d(TAG, "onSuccess: " + totTanah);
            adapter.notifyDataSetChanged();
            mTextViewGrandTotalTanah.setText(totTanah + " Titik");
            mTextViewGrandTotalBangunan.setText(totBangunan + " Titik");
        }else {
            Toast.makeText(activity, dataRekapAsetModel.getResponse_desc(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        // A failure that arrives after detach is dropped, because there is no activity for the
        // dialog or toast.
        if (activity == null) return;
        activity.closeProgressBarDialog();
        Toast.makeText(this.activity, responseDescription, Toast.LENGTH_LONG).show();
    }
}
