/*
 * Collects a referral code, checks it locally, and sends it to the server through the shared
 * Retrofit client. Success, Skip and Back each lead to Master. When the connectivity check passes,
 * a click on ReferralButton disables the button, runs validateCode, shows a loading dialog and
 * posts a 15-second timeout runnable on the handler. Both Retrofit callbacks cancel that runnable,
 * hide the dialog and re-enable the button. Server error codes 9, 10 and 11 become an error on the
 * input field, other codes go to ErrorUtils, and the keyboard's Done and hardware Enter reuse the
 * button's click path.
 */
package com.torremex.www.naturallooks.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.DataResponse;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.Bungee;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralCode extends AppCompatActivity {

    private TextView SkipTxt;
    private Button ReferralButton;
    private EditText ReferralEdit;
    /**
     * Holds the trimmed text of ReferralEdit captured at click time; validateCode reads this
     * field, so it must be assigned before that call.
     */
    private String enteredReferral;
    /**
     * Created fresh for each submit; the timeout runnable and both callbacks null-check it before
     * dismissing.
     */
    private MaterialDialog loading;

    /**
     * Holds the first error code of the last rejected response and is used only to choose which
     * message to show.
     */
    private int errorValue;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main thread; onResponse and onFailure both remove the timeout runnable, so it fires only
     * when neither arrives within 15 seconds.
     */
    private Handler handler = new Handler();
    /**
     * Timeout action that hides the loading dialog and shows the generic failure toast; it does
     * not cancel the Retrofit call.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (loading != null) {
                loading.dismiss();
            }
            UtilityHelper.showToast(ReferralCode.this, getResources().getString(R.string.SomeWrong_st));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the User Interface
        initUI();

        ReferralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the connectivity check fails, nothing below runs and the button stays
                // enabled.
                if (Dialogs.isConnectedDialog(ReferralCode.this, false)) {
                    // Disabled before validation to block repeat submits; validateCode re-enables
                    // it on its length failures, and the callbacks re-enable it once the request
                    // ends.
                    ReferralButton.setEnabled(false);
                    enteredReferral = ReferralEdit.getText().toString().trim();
                    if (!validateCode()) {
                        return;
                    }

                    // Clears an error left by a previous server rejection before the new attempt.
                    ReferralEdit.setError(null);
                    loading = Dialogs.initLoadingDialog(ReferralCode.this); // Show loading dialog
                    loading.show();
                    // Must come after loading is assigned, because the runnable dismisses that
                    // dialog when 15000 ms pass without a callback.
                    handler.postDelayed(runnable, 15000);

                    // removing the spaces in the entered referral code just in case there were any
                    enteredReferral = enteredReferral.replaceAll("\\s+", "");
                    // send the referral code to server
                    RetrofitClient.getInstance(ReferralCode.this).getAPIWorker()
                            .putReferralCode(enteredReferral).enqueue(
                            new Callback<DataResponse>() {
                                @Override
                                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                    // The timeout is cancelled first so the generic toast cannot
                                    // appear on top of a real answer.
                                    handler.removeCallbacks(runnable);
                                    if (loading != null && loading.isShowing()) {
                                        loading.dismiss();
                                    }

                                    ReferralButton.setEnabled(true);

                                    // Retrofit leaves body() null for non-2xx responses, and
                                    // ErrorUtils.parseError handles that case.
                                    if (response.body() != null) {
                                        DataResponse dataResponse = response.body();
                                        if (dataResponse.getIsSucceeded()) {
                                            // Navigate to home page
                                            Intent intent = new Intent(ReferralCode.this, Master.class);
                                            startActivity(intent);
                                            // Finishing removes this screen from the stack, so
                                            // going back from Master does not return here.
                                            finish();
                                        } else {
                                            // A rejected response with a null or empty error list
                                            // gives no feedback beyond the dialog being hidden.
                                            if (dataResponse.getErrors() != null && dataResponse.getErrors().size() > 0) {
                                                // Only the first error counts; for example, errors
                                                // with codes 9 then 3 take the invalid-code branch.
                                                errorValue = dataResponse.getErrors().get(0).getErrorCode();
                                                if (errorValue == 9) {
                                                    // Invalid referral code
                                                    YoYo.with(Techniques.Shake).playOn(ReferralEdit);
                                                    // Empties the field so the rejected code has to be
                                                    // typed again before the next submit.
                                                    ReferralEdit.setText("");
                                                    ReferralEdit.setError(getResources().getString(R.string.Wrongreferralcode_st));
                                                } else if (errorValue == 10) {
                                                    // already applied referral code correct
                                                    YoYo.with(Techniques.Shake).playOn(ReferralEdit);
                                                    ReferralEdit.setText("");
                                                    ReferralEdit.setError(getResources().getString(R.string.Youalreadyappliedareferralcode_st));
                                                } else if (errorValue == 11) {
                                                    // user's own referral code can't be applied
                                                    YoYo.with(Techniques.Shake).playOn(ReferralEdit);
                                                    ReferralEdit.setText("");
                                                    ReferralEdit.setError(getResources().getString(R.string.Youcantapplyyourownreferralcode_st));
                                                } else {
                                                    // Any other code is shown with its server message;
                                                    // the activity is wrapped in a WeakReference, so
                                                    // that reference alone does not keep it alive.
                                                    ErrorUtils.showErrorDialog(new WeakReference<>(ReferralCode.this),
                                                            response.body().getErrors().get(0).getErrorCode(),
                                                            response.body().getErrors().get(0).getErrorMessage());
                                                }
                                            }
                                        }
                                    } else {
                                        ErrorUtils.parseError(response, new WeakReference<>(ReferralCode.this));
                                    }
                                }

                                @Override
                                public void onFailure(Call<DataResponse> call, Throwable t) {
                                    // Covers network and conversion failures; it restores the
                                    // button and hides the dialog, then shows the same toast as
                                    // the timeout.
                                    ReferralButton.setEnabled(true);
                                    handler.removeCallbacks(runnable);
                                    if (loading != null)
                                        loading.dismiss();
                                    UtilityHelper.showToast(ReferralCode.this, getResources().getString(R.string.SomeWrong_st));
                                }
                            }
                    );
                }
            }
        });

        // Navigate to home page
        SkipTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReferralCode.this, Master.class);
                // CLEAR_TOP removes activities above an existing Master in the task; this path
                // also adds NEW_TASK and no slide transition, unlike back().
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        ReferralEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware Enter (on key down only) or the keyboard's Done both go through the
                // button click, so they get the same validation; performClick ignores the disabled
                // state, so the guard is checked here. Returning false lets the IME still handle
                // the action itself.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (ReferralButton.isEnabled())
                        ReferralButton.performClick();
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Rejects an empty code with only a shake, and rejects 1 to 5 characters with the
     * minimum-length toast; both cases re-enable the button. For example, 'AB12' has length 4 and
     * gets the toast. The input filter caps the field at 6, so a code that passes has exactly 6
     * characters. It then checks that the code, added to the request address, forms a well-formed
     * URL.
     */
    private boolean validateCode() {
        if (enteredReferral.length() < 1) {
            YoYo.with(Techniques.Shake).playOn(ReferralEdit);
            ReferralButton.setEnabled(true);
            return false;
        } else if (enteredReferral.length() < 6) { // minimum validate code length is 6.
            YoYo.with(Techniques.Shake).playOn(ReferralEdit);
            UtilityHelper.showToast(ReferralCode.this, getResources().getString(R.string.minumumCharReferral_st));
            ReferralButton.setEnabled(true);
            return false;
        }

        try {
            // The URL object is thrown away; only whether its constructor throws
            // MalformedURLException decides the result.
            URL url = new URL(RetrofitClient.BASE_URL + "Profile/AddReferralCode?referralId=" + enteredReferral);
        } catch (MalformedURLException e) {
            ReferralEdit.setText("");
            ReferralEdit.setError(getResources().getString(R.string.Wrongreferralcode_st));
            YoYo.with(Techniques.Shake).playOn(ReferralEdit);
            return false;
        }
        return true;
    }

    private void initUI() {
        // Sets the JVM-wide default handler for uncaught exceptions from any thread, replacing any
        // handler set before.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ReferralCode.class, "ReferralCode"));
        setContentView(R.layout.activity_referral_code);
        // Keeps the soft keyboard hidden when the window gets focus, so the keyboard appears only
        // once the user taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initControls();

        // AllCaps upper-cases typed letters, and LengthFilter(6) stops input past six characters;
        // setFilters replaces any filters the layout set.
        InputFilter[] filter = new InputFilter[2];
        filter[0] = new InputFilter.AllCaps();
        filter[1] = new InputFilter.LengthFilter(6);
        ReferralEdit.setFilters(filter);
    }

    private void initControls() {
        SkipTxt = findViewById(R.id.SkipTxt);
        ReferralButton = findViewById(R.id.ReferralButton);
        ReferralEdit = findViewById(R.id.ReferralEdit);
    }

    @Override
    public void onBackPressed() {

        back();
    }

    /**
     * Shared by the back press; opens Master with CLEAR_TOP, runs Bungee.slideLeft on this
     * activity, then finishes.
     */
    public void back() {

        Intent intent = new Intent(ReferralCode.this, Master.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Bungee.slideLeft(ReferralCode.this);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so views inflated here
        // pass through ViewPump's inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
