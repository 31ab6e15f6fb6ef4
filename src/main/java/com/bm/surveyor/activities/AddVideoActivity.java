/*
 * Shows a form for adding a video to the road section passed in by the intent (title, link, date
 * and a time value) and posts it to the server. onCreate reads the intent extras, builds the views
 * in initView and then fills in the region and road labels. Submit checks the title and the link,
 * shows a progress dialog and hands a JSON body to send. The server reply arrives in onSuccess or
 * onFailure, which close the dialog. The chosen date passes through the static dateVideo, which
 * the date picker, onDateSet and insertVideo all read or write.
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

public class AddVideoActivity extends BaseActivity implements JsonObjectResponseCallback,
        DatePickerDialog.OnDateSetListener {
    /**
     * Only id_ruas_jalan goes into the request; kabKota and ruas_jalan are just shown in the two
     * labels.
     */
    private String id_ruas_jalan;
    private String kabKota;
    private String ruas_jalan;
    private OnBackPressedCallback callback;

    private TextView mTextViewKabKota;
    private TextView mTextViewRuasJalan;

    protected MaterialEditText mEditTextJudulVideo;
    protected MaterialEditText mEditTextLinkVideo;
    private MaterialEditText mMaterialEditTextTglVideo;
    protected MaterialEditText mMaterialEditTextDurasiVideo;

    private AppCompatButton mSubmit;
    private String show_tgl_video;

    /**
     * formatterSent makes the value stored in dateVideo and sent to the server, and formatterShow
     * makes the text in the date field, both in BMSAplication.localeID; for example, 5 March 2024
     * gives "2024-03-05" and "05 <month name> 2024".
     */
    SimpleDateFormat formatterSent = new SimpleDateFormat("yyyy-MM-dd", BMSAplication.localeID);
    SimpleDateFormat formatterShow = new SimpleDateFormat("dd MMMM yyyy", BMSAplication.localeID);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video);
        // Any missing extra leaves its field null.
        if (getIntent() != null) {
            id_ruas_jalan = getIntent().getStringExtra("id_ruas_jalan");
            kabKota = getIntent().getStringExtra("kab_kota");
            ruas_jalan = getIntent().getStringExtra("ruas_jalan");
        }

        // initView has to run first, because it looks up the two labels that the next lines fill
        // in.
        initView();

        mTextViewKabKota.setText(kabKota);
        mTextViewRuasJalan.setText(ruas_jalan);

        // Back only finishes the screen and sets no result, so the caller gets Activity's default
        // RESULT_CANCELED.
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

        // currentTime is taken once, when initView runs. The time field starts at that time of
        // day, so 9:05:07 shows "09:05:07". The picker always opens at this captured time, not at
        // the value chosen last.
        final Calendar currentTime = Calendar.getInstance();
        mMaterialEditTextDurasiVideo = findViewById(R.id.materialEditTextDurasiVideo);
        mMaterialEditTextDurasiVideo.setText(String.format("%02d", currentTime.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.format("%02d", currentTime.get(Calendar.MINUTE)) + ":" +
                String.format("%02d", currentTime.get(Calendar.SECOND)));
        mMaterialEditTextDurasiVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final true puts the picker in 24-hour mode, and it also has a seconds field.
                MyTimePickerDialog mTimePicker = new MyTimePickerDialog(AddVideoActivity.this, new MyTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
                        mMaterialEditTextDurasiVideo.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds));
                    }
                }, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), currentTime.get(Calendar.SECOND), true);
                mTimePicker.show();
            }
        });

        mTextViewKabKota = findViewById(R.id.textViewKabKota);
        mTextViewRuasJalan = findViewById(R.id.textViewRuasJalan);

        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is checked before the link, and the first empty one stops the submit
                // after getar. The request goes out only when both have text; the date and time
                // fields are not checked here.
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



        // The date field shows today in display form, and dateVideo gets the same day in send
        // form, so the two agree until the user picks a date.
        String showDateNow = formatterShow.format(currentDate);
        String dateNow = formatterSent.format(currentDate);
        show_tgl_video = showDateNow;
        mMaterialEditTextTglVideo.setText(showDateNow);
        // dateVideo is static, so it is shared with every other instance of this class and
        // survives the activity; it is reset to today here on each open.
        dateVideo = dateNow;
    }

    private void insertVideo() {
        // The loading layout is inflated into contentHost and shown by openProgressBarDialog;
        // onSuccess or onFailure closes it.
        ViewGroup contentHost = findViewById(R.id.contentHost);
        View view = View.inflate(AddVideoActivity.this, R.layout.loading_bar_full_dialog, contentHost);
        TextView text_content = view.findViewById(R.id.textContentProgressBar);
        text_content.setText(R.string.progress_bar_wording);

        openProgressBarDialog(AddVideoActivity.this, view);

        // A JSONException is only printed, and the request is still sent with whatever fields were
        // added before it. video_date comes from dateVideo, not from the displayed text.
        JSONObject json = new JSONObject();
        try {
            json.put("id_ruas_jalan", id_ruas_jalan);
            json.put("video_title", mEditTextJudulVideo.getText());
            json.put("video_link", mEditTextLinkVideo.getText());
            json.put("video_date", dateVideo);
            json.put("video_time", mMaterialEditTextDurasiVideo.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        send(json);
    }

    /**
     * Posts the form as a new video; EditVideoActivity posts it as an edit. The 15 is the action
     * code handed back to the callbacks.
     */
    protected void send(JSONObject json) {
        // It is protected so that a subclass can send the same body with a different request.
        RequestUtils.transportWithJSONObjectResponse(AddVideoActivity.this, stringJson.requestAddVideo(json), ActionCode.ACTION_ADD_VIDEO_YOUTUBE, AddVideoActivity.this);
    }

    /**
     * Home finishes the screen, but the item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(int actionCode, JSONObject responseJSON) {
        // The progress dialog is closed before the reply is parsed, so it closes whatever the code
        // turns out to be.
        closeProgressBarDialog();
        BaseObject base = gson.fromJson(responseJSON.toString(), BaseObject.class);

        // Only "00" counts as success: the screen sets RESULT_OK and finishes. Any other code
        // leaves it open so the user can try again. The toast with the server's description is
        // shown in both cases.
        if (base.getResponse_code().equals("00")) {
            setResult(RESULT_OK);
            finish();
        }
        Toast.makeText(AddVideoActivity.this, base.getResponse_desc(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        // On failure the screen stays open with the form intact, and only the description is
        // shown.
        closeProgressBarDialog();

        Toast.makeText(AddVideoActivity.this, responseDescription, Toast.LENGTH_SHORT).show();
    }

    /**
     * dateVideo holds a "yyyy-MM-dd" date, or is empty. When it is empty, the picker opens on
     * today.
     */
    static String dateVideo = "";
    /**
     * dpdVideo is the cached picker. It is null until the first open and again after a cancel.
     */
    private DatePickerDialog dpdVideo;

    private void showCalendarVideo() {

        // The calendar starts at today and is moved to dateVideo when that is set.
        Calendar calendar = Calendar.getInstance(BMSAplication.localeID);

        // The first open, or the first open after a cancel, builds a new dialog. Otherwise the
        // cached one is reset with initialize, so it shows the current dateVideo again.
        if (null == dpdVideo) {
            if (!dateVideo.isEmpty()) {
                // Relies on dateVideo being "yyyy-MM-dd"; month is stored 1-based in the string
                // and Calendar wants 0-based, so "2024-03-05" sets month 2.
                String[] splitDate = dateVideo.split("-");
                calendar.set(Integer.parseInt(splitDate[0]),
                        Integer.parseInt(splitDate[1]) - 1,
                        Integer.parseInt(splitDate[2]));
            }
            dpdVideo = DatePickerDialog.newInstance(
                    AddVideoActivity.this,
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
                    AddVideoActivity.this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
        }
        dpdVideo.setLocale(BMSAplication.localeID);
        dpdVideo.setTitle("Tanggal Video");
        dpdVideo.setOkText("Pilih");
        dpdVideo.setCancelText("Batal");
        // The maximum selectable date is today (adding zero days), whatever date is preselected.
        Calendar maxDate = Calendar.getInstance(BMSAplication.localeID);
        maxDate.add(Calendar.DATE, 0);
        dpdVideo.setMaxDate(maxDate);

        // A cancel drops the cached dialog so the next open builds a new one; picking a date keeps
        // the dialog for reuse.
        dpdVideo.setOnCancelListener(dialogInterface -> {
            Log.d("DatePickerDialog", "Dialog was cancelled");
            dpdVideo = null;
        });
        // The fragment tag is the style resource id turned into text.
        dpdVideo.show(getSupportFragmentManager(), String.valueOf(R.style.AppTheme));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        final Calendar cal = Calendar.getInstance(BMSAplication.localeID);
        // Zeroing the time first clears the milliseconds, which set() does not touch, so the
        // chosen date is exactly midnight.
        cal.setTimeInMillis(0);
        cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        Date chosenDate = cal.getTime();

        // Display Selected date in textbox
        String dateShow = formatterShow.format(chosenDate);
        String dateSent = formatterSent.format(chosenDate);

        // Storing the date in dateVideo makes the next picker open on it and makes insertVideo
        // send it.
        MaterialEditText tglVideo = findViewById(R.id.materialEditTextTglVideo);
        tglVideo.setText(dateShow);
        dateVideo = dateSent;

        show_tgl_video = dateShow;
    }
}
