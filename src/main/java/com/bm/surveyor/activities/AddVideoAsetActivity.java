/*
 * Shows a form for adding a video to the journal entry given by the intent's id_jurnal (title,
 * link, date and a time value) and posts it to the server with the add-video request. onCreate
 * reads the id and builds the views in initView. Submit checks the title and the link, shows a
 * progress dialog and sends the JSON body. onSuccess or onFailure then closes the dialog. The
 * picked date passes through the static dateVideo, which showCalendarVideo, onDateSet and
 * insertVideo share.
 */
package com.bm.surveyor.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatButton;

import com.bm.surveyor.BMSAplication;
import com.bm.surveyor.R;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.models.BaseObject;
import com.bm.surveyor.templates.materialedittext.MaterialEditText;
import com.bm.surveyor.utils.RequestUtils;
import com.bm.surveyor.utils.Validate;
import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.TimePicker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVideoAsetActivity extends BaseActivity implements JsonObjectResponseCallback,
        DatePickerDialog.OnDateSetListener {
    /**
     * id_jurnal is the only intent extra read, and it goes into the request as "id_jurnal". It
     * stays null if the extra is missing.
     */
    private String id_jurnal;
    private OnBackPressedCallback callback;

    private MaterialEditText mEditTextJudulVideo;
    private MaterialEditText mEditTextLinkVideo;
    private MaterialEditText mMaterialEditTextTglVideo;
    private MaterialEditText mMaterialEditTextDurasiVideo;

    private AppCompatButton mSubmit;
    private String show_tgl_video;

    /**
     * formatterSent gives the "yyyy-MM-dd" value kept in dateVideo and sent to the server, and
     * formatterShow gives the "dd MMMM yyyy" text in the date field; for example, 5 March 2024
     * becomes "2024-03-05".
     */
    SimpleDateFormat formatterSent = new SimpleDateFormat("yyyy-MM-dd", BMSAplication.localeID);
    SimpleDateFormat formatterShow = new SimpleDateFormat("dd MMMM yyyy", BMSAplication.localeID);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video_aset);
        if (getIntent() != null) {
            id_jurnal = getIntent().getStringExtra("id_jurnal");
        }

        initView();

        // Back finishes without setting a result, so the caller sees RESULT_CANCELED.
        callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Tambah Video");
        init(1);

        final Date currentDate = new Date();

        mEditTextJudulVideo = findViewById(R.id.editTextJudulVideo);
        mEditTextLinkVideo = findViewById(R.id.editTextLinkVideo);

        mMaterialEditTextTglVideo = findViewById(R.id.materialEditTextTglVideo);
        mMaterialEditTextTglVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCalendarVideo();
            }
        });

        // The time field starts at the current time of day as HH:mm:ss, so 14:03:09 shows
        // "14:03:09". The picker always opens at this time captured once, in 24-hour mode with
        // seconds, not at the last chosen value.
        final Calendar currentTime = Calendar.getInstance();
        mMaterialEditTextDurasiVideo = findViewById(R.id.materialEditTextDurasiVideo);
        mMaterialEditTextDurasiVideo.setText(String.format("%02d", currentTime.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.format("%02d", currentTime.get(Calendar.MINUTE)) + ":" +
                String.format("%02d", currentTime.get(Calendar.SECOND)));
        mMaterialEditTextDurasiVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyTimePickerDialog mTimePicker = new MyTimePickerDialog(AddVideoAsetActivity.this, new MyTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
                        mMaterialEditTextDurasiVideo.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds));
                    }
                }, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), currentTime.get(Calendar.SECOND), true);
                mTimePicker.show();
            }
        });

        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is checked before the link, and the first empty one calls getar and
                // stops. The date and time fields are not checked.
                if (!Validate.checkEmptyEditText(mEditTextJudulVideo, "Judul Video Tidak boleh Kosong")) {

                    getar();

                    return;
                }

                if (!Validate.checkEmptyEditText(mEditTextLinkVideo, "Link Video Tidak boleh Kosong")) {

                    getar();

                    return;
                }

                insertVideo();
            }
        });


        // Today is shown in the date field and stored in send form in dateVideo, so an untouched
        // form sends today's date.
        String showDateNow = formatterShow.format(currentDate);
        String dateNow = formatterSent.format(currentDate);
        show_tgl_video = showDateNow;
        mMaterialEditTextTglVideo.setText(showDateNow);
        // dateVideo is static and shared across instances of this class; it is reset to today
        // whenever the screen opens.
        dateVideo = dateNow;
    }

    private void insertVideo() {
        // The loading view is inflated into contentHost and shown as a dialog until onSuccess or
        // onFailure closes it.
        ViewGroup contentHost = findViewById(R.id.contentHost);
        View view = View.inflate(AddVideoAsetActivity.this, R.layout.loading_bar_full_dialog, contentHost);
        TextView text_content = view.findViewById(R.id.textContentProgressBar);
        text_content.setText(R.string.progress_bar_wording);

        openProgressBarDialog(AddVideoAsetActivity.this, view);

        // A JSONException is only printed, and the request still goes out with the fields added so
        // far.
        JSONObject json = new JSONObject();
        try {
            json.put("id_jurnal", id_jurnal);
            json.put("video_title", mEditTextJudulVideo.getText());
            json.put("video_link", mEditTextLinkVideo.getText());
            json.put("video_date", dateVideo);
            json.put("video_time", mMaterialEditTextDurasiVideo.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestUtils.transportWithJSONObjectResponse(AddVideoAsetActivity.this, stringJson.requestAddVideo(json), ActionCode.ACTION_ADD_VIDEO_YOUTUBE, AddVideoAsetActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(int actionCode, JSONObject responseJSON) {
        // The dialog is closed before the reply is parsed.
        closeProgressBarDialog();
        BaseObject base = gson.fromJson(responseJSON.toString(), BaseObject.class);

        // Only "00" sets RESULT_OK and finishes the screen, and other codes leave the form open.
        // Either way the server's description is shown.
        if (base.getResponse_code().equals("00")) {
            setResult(RESULT_OK);
            finish();
        }
        Toast.makeText(AddVideoAsetActivity.this, base.getResponse_desc(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        // On failure the form stays as it was, and only the description is shown.
        closeProgressBarDialog();

        Toast.makeText(AddVideoAsetActivity.this, responseDescription, Toast.LENGTH_SHORT).show();
    }

    /**
     * dateVideo holds "yyyy-MM-dd" or is empty. When it is empty, the picker opens on today.
     */
    static String dateVideo = "";
    /**
     * dpdVideo is null until the first open and after a cancel, and is reused otherwise.
     */
    private DatePickerDialog dpdVideo;

    private void showCalendarVideo() {

        Calendar calendar = Calendar.getInstance(BMSAplication.localeID);

        // A new dialog is built when none is cached; a cached one is reset with initialize to the
        // current dateVideo. Both paths split the string and subtract one from the month for
        // Calendar, so "2024-03-05" gives month 2.
        if (null == dpdVideo) {
            if (!dateVideo.isEmpty()) {
                String[] splitDate = dateVideo.split("-");
                calendar.set(Integer.parseInt(splitDate[0]),
                        Integer.parseInt(splitDate[1]) - 1,
                        Integer.parseInt(splitDate[2]));
            }
            dpdVideo = DatePickerDialog.newInstance(
                    AddVideoAsetActivity.this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
        } else {
            if (!dateVideo.isEmpty()) {
                String[] splitDate = dateVideo.split("-");
                calendar.set(Integer.parseInt(splitDate[0]),
                        Integer.parseInt(splitDate[1]) - 1,
                        Integer.parseInt(splitDate[2]));
            }
            dpdVideo.initialize(
                    AddVideoAsetActivity.this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
        }
        dpdVideo.setLocale(BMSAplication.localeID);
        dpdVideo.setTitle("Tanggal Video");
        dpdVideo.setOkText("Pilih");
        dpdVideo.setCancelText("Batal");
        // The maximum date is today (a zero-day add), whatever date is preselected.
        Calendar maxDate = Calendar.getInstance(BMSAplication.localeID);
        maxDate.add(Calendar.DATE, 0);
        dpdVideo.setMaxDate(maxDate);

        // Cancelling drops the cached dialog, so the next open builds a new one.
        dpdVideo.setOnCancelListener(dialogInterface -> {
            Log.d("DatePickerDialog", "Dialog was cancelled");
            dpdVideo = null;
        });
        dpdVideo.show(getSupportFragmentManager(), String.valueOf(R.style.AppTheme));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        final Calendar cal = Calendar.getInstance(BMSAplication.localeID);
        // Zeroing the time clears the milliseconds, so the date is exactly midnight before
        // formatting.
        cal.setTimeInMillis(0);
        cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        Date chosenDate = cal.getTime();

        // Display Selected date in textbox
        String dateShow = formatterShow.format(chosenDate);
        String dateSent = formatterSent.format(chosenDate);

        // Writing dateVideo makes both the next picker open and insertVideo use this date.
        MaterialEditText tglVideo = findViewById(R.id.materialEditTextTglVideo);
        tglVideo.setText(dateShow);
        dateVideo = dateSent;

        show_tgl_video = dateShow;
    }
}
