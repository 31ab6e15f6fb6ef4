/*
 * Checks the typed credentials, sends one login request through RequestUtils with this activity as
 * the callback, and covers the screen with a non-cancelable progress dialog until the reply comes.
 * Both callbacks close that dialog first. On success, the fields of response_value and the pin
 * kept by login() are written to PreferenceClass before the main screen replaces this one, so pin
 * must be set before the request goes out.
 */
package com.bm.surveyor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.bm.surveyor.R;
import com.bm.surveyor.constants.ActionCode;
import com.bm.surveyor.interfaces.JsonObjectResponseCallback;
import com.bm.surveyor.models.BaseObject;
import com.bm.surveyor.utils.PreferenceClass;
import com.bm.surveyor.utils.RequestUtils;

import org.json.JSONObject;

/**
 * Login form. The typed user name and password go to request_login, or request_login_non_upt when
 * "Login Non UPT" is checked; a "00" reply stores the session and opens the main screen.
 */
public class LoginActivity extends BaseActivity implements JsonObjectResponseCallback {

    private EditText mEditTextUserName, mEditTextPassword;
    private CheckBox mCheckBoxNonUpt;
    private AppCompatButton mButtonLogin;
    /**
     * The typed password, stored as the pin once the login succeeds.
     */
    private String pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        mEditTextUserName = findViewById(R.id.editTextUserName);
        mEditTextPassword = findViewById(R.id.editTextPassword);
        mCheckBoxNonUpt = findViewById(R.id.checkBoxNonUpt);
        mButtonLogin = findViewById(R.id.buttonLogin);
        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    /**
     * The user name is trimmed but the password is kept exactly as typed, so spaces in it count.
     * An empty field gets an inline error and no request is sent.
     */
    private void login() {
        String user = mEditTextUserName.getText().toString().trim();
        pin = mEditTextPassword.getText().toString();
        if (user.isEmpty()) {
            mEditTextUserName.setError("User Name tidak boleh kosong");
            return;
        }
        if (pin.isEmpty()) {
            mEditTextPassword.setError("Password tidak boleh kosong");
            return;
        }
        JSONObject jsonObject = mCheckBoxNonUpt.isChecked() ? stringJson.requestLoginNonUpt(user, pin) : stringJson.requestLogin(user, pin);
        RequestUtils.transportWithJSONObjectResponse(this, jsonObject, ActionCode.LOGIN, this);
        View view = View.inflate(this, R.layout.loading_bar_full_dialog_custom, null);
        ((TextView) view.findViewById(R.id.textContentProgressBar)).setText(R.string.progress_bar_wording);
        openProgressBarDialog(this, view);
    }

    @Override
    public void onSuccess(int actionCode, JSONObject response) {
        closeProgressBarDialog();
        BaseObject baseObject = gson.fromJson(response.toString(), BaseObject.class);
        // Only response_code "00" counts as a login. Any other code shows the server's
        // response_desc and leaves the form as it is for another try.
        if (baseObject.getResponse_code().equals("00")) {
            // optString gives an empty string for a missing key, so absent user fields are stored
            // as empty strings.
            JSONObject user = response.optJSONObject("response_value");
            PreferenceClass.setUser_id(user.optString("user_id"));
            PreferenceClass.setUser_name(user.optString("user_name"));
            PreferenceClass.setPin(pin);
            PreferenceClass.setFid_upt(user.optString("fid_upt"));
            PreferenceClass.setNama_kab_kota(user.optString("nama_kab_kota"));
            PreferenceClass.setLoggedIn(true);
            // finish() drops the login screen, so Back from the main screen does not return here.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            Toast.makeText(this, baseObject.getResponse_desc(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(int actionCode, String responseCode, String responseDescription, Throwable throwable) {
        // pin stays set after a failure and is overwritten by the next attempt.
        closeProgressBarDialog();
        Toast.makeText(this, responseDescription, Toast.LENGTH_LONG).show();
    }
}
