/*
 * Collects a phone number, normalizes and validates it, then posts it with device details to the
 * server to request verification, and opens VerifyActivity with the number. onCreate builds the
 * animated UI, pre-fills a default country and calling code, and reads device details before
 * listeners can fire. onNewIntent swaps in a country delivered as CountryId, CallingCode and
 * CountryName extras. A submit runs validateNumber, which leaves the full number without '+' in
 * userPhoneString, then showDialog, which builds the body with setMobileEntity and enqueues the
 * call while a 15-second timeout runnable waits on the handler.
 */
package com.torremex.www.naturallooks.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.DataResponse;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.onesignal.OneSignal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The SignUp class asks for the user phone number and sends it to the server for verification
 */

public class SignUp extends AppCompatActivity {

    private EditText PhoneEdit, CodeEdit, CountryEdit;
    private ImageView logo;
    /**
     * userPhoneString holds the normalized full number after validateNumber succeeds; the Device
     * fields are filled once by getRecourses.
     */
    private String userPhoneString, DeviceID, DevicePlatform, DeviceName, DeviceEmail;
    /**
     * An empty value means no country is chosen, which validateNumber rejects; onCreate sets a
     * default and onNewIntent replaces it.
     */
    private String CountryId = "";
    private Button button;
    private TextView PrivacyPolicy, skipTV, Desc, Title;
    private MaterialDialog loading;
    private LinearLayout NumberLayout;
    /**
     * Holds the last parsed response body.
     */
    private DataResponse dataResponse;

    private Handler handler = new Handler();
    /**
     * Fires only if no callback has removed it within 15000 ms; the pending call keeps running, so
     * a late response still reaches the callbacks.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            // the request timed out
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(SignUp.this, getResources().getString(R.string.SomeWrong_st));
            } else {
                finish();
            }
        }
    };
    /**
     * Notification id sent as NotificationToken; it is read from preferences, or from the
     * OneSignal subscription state when no stored value exists.
     */
    private String playerId;
    private String CallingCode;
    private String CountryName;

    /**
     * Set after VerifyActivity is started with a shared-element transition; onStop then finishes
     * this screen instead of finishing at once as the pre-Lollipop branch does.
     */
    private boolean mShouldFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();
        // replaceFirst removes the first '962' wherever it appears; for example, '962791234567' is
        // shown as '791234567'.
        if (getIntent().hasExtra("MobileNumber")) {
            PhoneEdit.setText(getIntent().getStringExtra("MobileNumber").replaceFirst("962", ""));
        }

        setEvents();

        getRecourses();

        // Chooses the Arabic label when UserLanguage is 'ar' and the English one otherwise;
        // CodeEdit and CountryId below get the matching defaults.
        if (GlobalConstants.UserLanguage.equals("ar")) {
            CountryEdit.setText("الاردن");

        } else {
            CountryEdit.setText("Jordan");
        }

        CodeEdit.setText("+" + 962);
        CountryId = "113";

    }

    private void setEvents() {

        // Validation runs before the connectivity check, and showDialog checks connectivity again
        // on its own.
        button.setOnClickListener(v -> {
            if (validateNumber()) {
                // check if online
                if (Dialogs.isConnectedDialog(SignUp.this, false)) {
                    showDialog();
                }
            }
        });

        // Enter key events and the Done action both trigger the button click, so they pass the
        // same validation; returning false lets the IME still handle the action.
        PhoneEdit.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                    (actionId == EditorInfo.IME_ACTION_DONE)) {
                button.performClick();

            }
            return false;
        });

        PrivacyPolicy.setOnClickListener(v -> {
            Intent intent = new Intent(this, SignUpRecourse.class);
            // Opens SignUpRecourse with IsTerms set to false.
            intent.putExtra("IsTerms", false);
            startActivity(intent);
        });

        skipTV.setOnClickListener(v -> {
            Intent intent = new Intent(this, Master.class);
            // CLEAR_TOP removes activities above an existing Master; finishing also removes this
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });

    }

    private void showDialog() {

        // When this check fails, no dialog, timeout or request is set up.
        if (Dialogs.isConnectedDialog(SignUp.this, false)) {
            // Show loading dialog
            loading = Dialogs.initLoadingDialog(SignUp.this);
            loading.show();
            handler.postDelayed(runnable, 15000);

            // get user playerId
            playerId = UtilityHelper.getPref("playerId", SignUp.this);
            // The OneSignal lookup runs only when nothing is stored under playerId, and its result
            // is cached for later submits.
            if (playerId == null) {
                playerId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
                UtilityHelper.putPref("playerId", playerId, SignUp.this);
            }

            // Create the JSONEntity for POST Retrofit
            final RequestBody requestBody = setMobileEntity(playerId);

            // Retrofit creation and POST response
            Call<DataResponse> call = RetrofitClient.getInstance(this).getAPIWorker().postVerifyMobileNumber(requestBody);
            call.enqueue(new Callback<DataResponse>() {
                @Override
                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                    handler.removeCallbacks(runnable);
                    if (response.body() != null) {
                        dataResponse = response.body();
                        if (dataResponse.getIsSucceeded()) {
                            // The data string from the response is stored in preferences under
                            // TempSessionToken before navigation.
                            UtilityHelper.putPref("TempSessionToken", dataResponse.getData(), SignUp.this);
                            if (loading != null) {
                                loading.dismiss();
                            }

                            Intent intent = new Intent(SignUp.this, VerifyActivity.class);
                            intent.putExtra("userPhone", userPhoneString);

                            // On API 21 and up, logo and button are passed as shared elements
                            // named 'image' and 'button', and finishing waits for onStop through
                            // mShouldFinish.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Pair<View, String> logoPair = Pair.create((View) logo, "image");
                                Pair<View, String> buttonPair = Pair.create((View) button, "button");
                                ActivityOptionsCompat options = ActivityOptionsCompat.
                                        makeSceneTransitionAnimation(SignUp.this, logoPair, buttonPair);
                                startActivity(intent, options.toBundle());
                                mShouldFinish = true;
                            } else {

                                startActivity(intent);
                                finish();
                            }
                        } else {
                            if (loading != null) {
                                loading.dismiss();
                            }
                            if (dataResponse.getErrors() != null && dataResponse.getErrors().size() > 0) {

                                // Error code 8 marks the field with the wait message; any other
                                // first error opens the shared error dialog and also marks the
                                // field with the enter-number message.
                                if (dataResponse.getErrors().get(0).getErrorCode() == 8) {
                                    // the user has to wait before requesting another code
                                    YoYo.with(Techniques.Shake).playOn(PhoneEdit);
                                    PhoneEdit.setError(getResources().getString(R.string.NeedToWait_st));
                                } else {
                                    ErrorUtils.showErrorDialog(new WeakReference<>(SignUp.this),
                                            response.body().getErrors().get(0).getErrorCode(),
                                            response.body().getErrors().get(0).getErrorMessage());
                                    YoYo.with(Techniques.Shake).playOn(PhoneEdit);
                                    PhoneEdit.setError(getResources().getString(R.string.PleaseMobileNumber_st));
                                }
                            } else {
                                // When the error list is null or empty, the dialog is opened with
                                // code 9001 and no message.
                                ErrorUtils.showErrorDialog(new WeakReference<>(SignUp.this), 9001, null);
                                YoYo.with(Techniques.Shake).playOn(PhoneEdit);
                                PhoneEdit.setError(getResources().getString(R.string.PleaseMobileNumber_st));
                            }
                        }

                    } else {

                        if (loading != null) {
                            loading.dismiss();
                        }
                        // Retrofit leaves body() null for non-2xx responses, and
                        // ErrorUtils.parseError handles that case.
                        ErrorUtils.parseError(response, new WeakReference<>(SignUp.this));
                    }
                }

                @Override
                public void onFailure(Call<DataResponse> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading != null) {
                        loading.dismiss();
                    }
                    // Retrofit reports network problems as IOException, which gets the
                    // not-connected dialog; any other throwable gets the generic toast.
                    if (t instanceof IOException) {
                        Dialogs.notConnectedDialog(new WeakReference<>(SignUp.this), false);
                    } else {

                        UtilityHelper.showToast(SignUp.this, getResources().getString(R.string.SomeWrong_st));
                    }
                }
            });
        }
    }

    /**
     * Puts '+' back in front of the normalized digits, so '962791234567' is sent as
     * '+962791234567', alongside device and language fields. On JSONException the method returns
     * null.
     */
    private RequestBody setMobileEntity(String playerId) {
        JSONObject jsonObject;
        RequestBody requestBody = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("MobileNumber", "+" + userPhoneString);
            jsonObject.put("DeviceId", DeviceID);
            jsonObject.put("DevicePlatform", DevicePlatform);
            jsonObject.put("DeviceName", DeviceName);
            jsonObject.put("DeviceEmail", DeviceEmail);
            jsonObject.put("SystemLanguage", GlobalConstants.UserLanguageValue);
            jsonObject.put("NotificationToken", playerId);
            jsonObject.put("CountryId", CountryId);

            // The body is sent as UTF-8 JSON.
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            requestBody = RequestBody.create(JSON, jsonObject.toString());
        } catch (JSONException e) {
            // Do nothing
        }
        return requestBody;
    }

    /**
     * Normalizes the typed local part, checks it, then prefixes the calling code. Trace:
     * '0791234567' loses its leading 0 and becomes '791234567', which is 9 digits and so accepted.
     * With CodeEdit showing '+962' it becomes '+962791234567', and finally '962791234567'.
     */
    private boolean validateNumber() {
        userPhoneString = "";
        PhoneEdit.setError(null);
        CountryEdit.setError(null);
        userPhoneString = PhoneEdit.getText().toString().trim();
        // matches("") is true only for an empty string.
        if (CountryId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(CountryEdit);
            CountryEdit.setError(getResources().getString(R.string.PleaseselectCountry_st));
            return false;

        }

        // Strips prefixes in this order: '00', then a single '0', then every '+'. For example,
        // '00962791' becomes '962791'.
        if (userPhoneString.length() > 2 && userPhoneString.startsWith("00")) {
            userPhoneString = userPhoneString.replaceFirst("00", "");
        }
        if (userPhoneString.length() > 1 && userPhoneString.startsWith("0")) {
            userPhoneString = userPhoneString.replaceFirst("0", "");
        }
        if (userPhoneString.length() > 1 && userPhoneString.startsWith("+")) {
            userPhoneString = userPhoneString.replace("+", "");
        }

        if (userPhoneString.matches("")) {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            return false;
        }

        // Long.parseLong rejects letters, spaces and symbols, so only digit strings get past this
        // point.
        if (!isLong(userPhoneString)) {
            PhoneEdit.setError(getResources().getString(R.string.WrongNumbercontainscharacter_st));
            return false;
        }

        // Only local parts of 9 or 10 characters are accepted.
        if (userPhoneString.length() > 10) {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            PhoneEdit.setError(getResources().getString(R.string.WrongNumberTooLong_st));
            return false;

        } else if (userPhoneString.length() < 9) {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            PhoneEdit.setError(getResources().getString(R.string.WrongNumberTooShort_st));
            return false;
        }
        // CodeEdit holds '+' plus the calling code, so the joined string starts with '+', which
        // the next step removes.
        userPhoneString = CodeEdit.getText().toString() + userPhoneString;
        if (userPhoneString.length() > 1 && userPhoneString.startsWith("+")) {
            userPhoneString = userPhoneString.replace("+", "");
        }

        return true;
    }

    private void initUI() {
        // Keeps the soft keyboard hidden when the window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Replaces the JVM-wide default handler for uncaught exceptions from any thread.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), SignUp.class, "SignUp"));
        setContentView(R.layout.sign_up);
        initControls();
        animateControl();
    }

    /**
     * Hides three views, then 500 ms later, through each view's own message queue, shows each one
     * and fades it in.
     */
    private void animateControl() {
        NumberLayout.setVisibility(View.INVISIBLE);
        Desc.setVisibility(View.INVISIBLE);
        Title.setVisibility(View.INVISIBLE);

        NumberLayout.postDelayed(() -> {
            NumberLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).playOn(NumberLayout);

        }, 500);
        Desc.postDelayed(() -> {
            Desc.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).playOn(Desc);

        }, 500);
        Title.postDelayed(() -> {
            Title.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).playOn(Title);

        }, 500);
    }

    private void initControls() {
        logo = findViewById(R.id.logo);
        PhoneEdit = findViewById(R.id.PhoneEdit);
        CodeEdit = findViewById(R.id.CodeEdit);
        CountryEdit = findViewById(R.id.CountryEdit);
        button = findViewById(R.id.button);
        Desc = findViewById(R.id.Desc);
        Title = findViewById(R.id.Title);
        NumberLayout = findViewById(R.id.NumberLayout);
        skipTV = findViewById(R.id.skipTV);
        PrivacyPolicy = findViewById(R.id.PrivacyPolicy);
    }

    /**
     * Returns true when the whole text parses as a signed 64-bit integer; for example, '791234567'
     * is true and '79a' is false.
     */
    public static boolean isLong(String text) {
        try {
            Long.parseLong(text);
            return true;

        } catch (NumberFormatException ex) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {

        // Finishes without opening another screen, so the activity below in the stack shows.
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Finishes only after a shared-element launch, once VerifyActivity has covered this
        // screen.
        if (mShouldFinish) {
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Fills the device fields sent with the request: a name from UtilityHelper, the ANDROID_ID,
     * and fixed values for email and platform.
     */
    private void getRecourses() {
        DeviceName = UtilityHelper.getDeviceName();
        DeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        DeviceEmail = "DeviceEmail";
        DevicePlatform = "2";
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CountryEdit.setError(null);

        // getExtras() is dereferenced directly, so any new intent delivered here must carry
        // extras; the cursor is then moved to the end of the phone text.
        CountryId = intent.getExtras().getString("CountryId");
        CallingCode = intent.getExtras().getString("CallingCode");
        CountryName = intent.getExtras().getString("CountryName");

        CountryEdit.setText(CountryName);
        CodeEdit.setText("+" + CallingCode);
        PhoneEdit.setSelection(PhoneEdit.getText().toString().length());


    }

    @Override
    protected void onPause() {
        super.onPause();

    }


}
