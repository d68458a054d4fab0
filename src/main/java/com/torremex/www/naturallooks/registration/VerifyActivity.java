/*
 * Runs the SMS code verification step of registration. The user types a code, which is sent with
 * the temporary token. On success the returned tokens are saved to preferences and the user is
 * routed to Master, ReferralCode or CompleteProfile. A 60-second countdown, shared through the
 * timer and the time counter, keeps the resend button disabled between SMS requests. The loading
 * dialog and a timeout runnable posted on the handler are shared between the click handler and the
 * network callbacks. mShouldFinish defers finishing this screen until onStop whenever another
 * activity is started with a shared-element transition.
 */
package com.torremex.www.naturallooks.registration;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.CheckValidationCode;
import com.torremex.www.naturallooks.items.DefaultResponse;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyActivity extends AppCompatActivity {

    /**
     * All views are bound in initUI, which onCreate calls before attaching any listener, so the
     * listeners never see null views.
     */
    private TextView wrong, NeedHelp, desc, Title, seconds;
    private EditText PhoneEdit;
    private ImageView logo;
    private Button verifyButton, resendButton;
    /**
     * Created in a field initializer while the activity is built on the main thread, so posted
     * runnables run on the UI thread; it holds only the verification timeout runnable.
     */
    private final Handler handler = new Handler();
    private CheckValidationCode checkValidationCode;
    private String userPhone;
    private MaterialDialog loading;
    // Fires if the verification request takes too long
    private final Runnable runnable = new Runnable() {
        public void run() {
            // Null until the first verify click creates the dialog, so a stray run before that
            // does nothing.
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(VerifyActivity.this, getResources().getString(R.string.SomeWrong_st));
            }
        }
    };
    /**
     * Countdown value in seconds, changed only inside runOnUiThread by the timer task and reset to
     * 60 in stopTime.
     */
    int time = 60;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set when a scene transition starts the next activity; onStop finishes this one then, instead
     * of calling finish immediately as the older-API paths do.
     */
    private boolean mShouldFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initUI because initUI formats this number into the description text.
        userPhone = getIntent().getStringExtra("userPhone");
        initUI();


        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Codes shorter than four characters only shake the field; no request is sent and
                // no dialog is shown.
                if (PhoneEdit.getText().length() < 4) {
                    YoYo.with(Techniques.Shake).playOn(PhoneEdit);
                    return;
                }
                if (Dialogs.isConnectedDialog(VerifyActivity.this, false)) {
                    String code = PhoneEdit.getText().toString();
                    loading = Dialogs.initLoadingDialog(VerifyActivity.this);
                    loading.show();
                    // 15000 ms timeout; both Retrofit callbacks remove this runnable first, so the
                    // toast appears only when neither callback has arrived in time.
                    handler.postDelayed(runnable, 15000);
                    RetrofitClient.getInstance(VerifyActivity.this).getAPIWorker()
                            .getValidationCode(code, UtilityHelper.getTempToken(VerifyActivity.this))
                            .enqueue(new Callback<CheckValidationCode>() {
                                @Override
                                public void onResponse(Call<CheckValidationCode> call, Response<CheckValidationCode> response) {

                                    handler.removeCallbacks(runnable);
                                    if (loading != null)
                                        if (loading.isShowing()) {
                                            loading.dismiss();
                                        }
                                    // Retrofit gives a null body for non-2xx responses, so that
                                    // case goes to ErrorUtils with the raw response instead of
                                    // reading the result fields.
                                    if (response.body() != null) {
                                        checkValidationCode = response.body();
                                        if (checkValidationCode.getIsSucceeded()) {

                                            String sessionToken = checkValidationCode.getSessionToken();
                                            // The access token is stored with a "bearer " prefix,
                                            // and the session token is stored as returned; the
                                            // temporary session token is removed once the
                                            // permanent one is saved.
                                            UtilityHelper.putPref("AccessToken","bearer " +checkValidationCode.getAccessToken(), VerifyActivity.this );
                                            UtilityHelper.putPref("SessionToken",sessionToken,VerifyActivity.this);
                                            UtilityHelper.removePref("TempSessionToken",VerifyActivity.this);
                                            // The boolean is stored as the string "true" or
                                            // "false" through concatenation.
                                            UtilityHelper.putPref("isCompleted",checkValidationCode.getIsCompleted()+"",VerifyActivity.this);
                                            if (checkValidationCode.getUserCode()!=null)
                                                UtilityHelper.putPref("UserCode",checkValidationCode.getUserCode(),VerifyActivity.this);
                                            // Routing: completed with referral goes to Master,
                                            // completed without referral goes to ReferralCode, and
                                            // not completed goes to CompleteProfile; the first two
                                            // wait 500 ms and then finish.
                                            if (checkValidationCode.getIsCompleted()) {
                                                if (checkValidationCode.getHasReferral()) {
                                                    new Handler().postDelayed(() -> {
                                                        Intent intent = new Intent(VerifyActivity.this, Master.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }, 500);
                                                } else {
                                                    new Handler().postDelayed(() -> {
                                                        Intent intent = new Intent(VerifyActivity.this, ReferralCode.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }, 500);

                                                }
                                            } else {
                                                Intent intent = new Intent(VerifyActivity.this, CompleteProfile.class);
                                                // On API 21 and above, the verify button is shared
                                                // under the name "button", and finishing waits for
                                                // onStop so the transition is not cut short.
                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                    Pair<View, String> buttonPair = Pair.create((View) verifyButton, "button");
                                                    ActivityOptionsCompat options = ActivityOptionsCompat.
                                                            makeSceneTransitionAnimation(VerifyActivity.this, buttonPair);
                                                    startActivity(intent, options.toBundle());
                                                    mShouldFinish = true;
                                                } else {
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }


                                        } else {
                                            // A readable body with isSucceeded false means a wrong
                                            // code: the field is cleared and a non-cancelable
                                            // dialog explains it.
                                            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
                                            PhoneEdit.setText("");
                                            showWrongVerificationDialog();
                                        }
                                    } else {
                                        YoYo.with(Techniques.Shake).playOn(PhoneEdit);
                                        PhoneEdit.setText("");
                                        ErrorUtils.parseError(response, new WeakReference<>(VerifyActivity.this));
                                    }

                                }

                                @Override
                                public void onFailure(Call<CheckValidationCode> call, Throwable t) {
                                    // On a network failure the loading dialog is dismissed and no
                                    // message is shown; the user can tap verify again.
                                    handler.removeCallbacks(runnable);
                                    if (loading != null)
                                        loading.dismiss();

                                }
                            });
                }
            }
        });

        wrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWrongNumberDialog();
            }
        });
        wrong.setText(getResources().getString(R.string.WrongMobileNumber_st));
        // The countdown starts on creation, so resend stays disabled for the first minute after
        // the screen opens.
        updateTime();
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown restarts before the request goes out; getNewSMS ignores the
                // result, so the button stays locked even if the resend fails.
                if (Dialogs.isConnectedDialog(VerifyActivity.this, false)) {
                    updateTime();
                    getNewSMS();
                }
            }
        });
        // ACTION_DIAL only opens the dialer with the fixed number filled in; nothing is called
        // until the user confirms.
        NeedHelp.setOnClickListener((view) -> {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + "0700000000"));
            startActivity(callIntent);
        });
        PhoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter (on key down only) or the IME Done action goes through the same click path,
                // including the length check. Returning false keeps the default editor handling.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE)
                    verifyButton.performClick();
                return false;

            }
        });
    }

    /**
     * The three reveals are posted with the same 400 ms delay on each view, so they run together;
     * initUI hid these views first so each fade starts from invisible.
     */
    private void animateControls() {
        Title.postDelayed(() -> {
            Title.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown).playOn(Title);
        }, 400);

        desc.postDelayed(() -> {
            desc.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown).playOn(desc);
        }, 400);

        PhoneEdit.postDelayed(() -> {
            PhoneEdit.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInLeft).playOn(PhoneEdit);
        }, 400);
    }

    /**
     * Requests a new SMS using the temporary token. Both callbacks are empty, so success and
     * failure look the same to the user.
     */
    private void getNewSMS() {
        RetrofitClient.getInstance(VerifyActivity.this).getAPIWorker()
                .resendSMS(UtilityHelper.getTempToken(VerifyActivity.this))
                .enqueue(new Callback<DefaultResponse>() {
                    @Override
                    public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

                    }

                    @Override
                    public void onFailure(Call<DefaultResponse> call, Throwable t) {

                    }
                });
    }

    private void initUI() {
        // Replaces the process-wide default uncaught exception handler each time this activity is
        // created, before the layout is inflated.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), VerifyActivity.class, "VerifyActivity"));
        setContentView(R.layout.verify_activity);
        NeedHelp = findViewById(R.id.NeedHelp);
        desc = findViewById(R.id.desc);
        Title = findViewById(R.id.Title);
        PhoneEdit = findViewById(R.id.PhoneEdit);
        logo = findViewById(R.id.logo);
        verifyButton = findViewById(R.id.verifyButton);
        resendButton = findViewById(R.id.resendButton);
        wrong = findViewById(R.id.wrong);
        seconds = findViewById(R.id.seconds);

        // The phone number is shown with a "+" prepended; a missing extra would show "+null"
        // through string concatenation.
        desc.setText(getResources().getString(R.string.WeSentverification_st, "+"+userPhone));
        desc.setVisibility(View.INVISIBLE);
        Title.setVisibility(View.INVISIBLE);

        PhoneEdit.setVisibility(View.INVISIBLE);
        UtilityHelper.tintWidget(PhoneEdit, UiConstants.Colors.colorWhite);
        animateControls();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves this screen and a dialog is shown instead.
        Dialogs.cantBackDialog(VerifyActivity.this);
    }

    private void showWrongVerificationDialog() {
        new MaterialDialog.Builder(VerifyActivity.this)
                .content(R.string.WrongcodeDialog_st)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .cancelable(false)
                .show();

    }

    private void showWrongNumberDialog() {
        // The message text, a space and a newline, then the number as it was received.
        String content = getResources().getString(R.string.UpdateMobile_st) + " " + "\n" + userPhone;
        new MaterialDialog.Builder(VerifyActivity.this)
                .title(R.string.WrongMobileNumber_st)
                .content(content)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Yes_st)
                .negativeText(R.string.No_st)
                .onPositive((dialog, which) -> {
                    // The temporary token is dropped so the sign-up flow starts over, and the
                    // number is passed back to prefill the form.
                    UtilityHelper.removePref("TempSessionToken", VerifyActivity.this);
                    Intent intent = new Intent(VerifyActivity.this, SignUp.class);
                    intent.putExtra("MobileNumber", userPhone);
                    // setFlags then addFlags, so both flags stay on the intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // The logo and verify button are shared as "image" and "button" for the
                        // transition back to SignUp.
                        Pair<View, String> logoPair = Pair.create((View) logo, "image");
                        Pair<View, String> buttonPair = Pair.create((View) verifyButton, "button");
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(VerifyActivity.this, logoPair, buttonPair);
                        startActivity(intent, options.toBundle());
                        mShouldFinish = true;
                    } else {
                        startActivity(intent);
                        finish();
                    }
                })
                .cancelable(false)
                .show();

    }

    /**
     * Disables resend and starts a 1-second timer at delay 0. Each tick first decrements and then
     * displays, so the first shown value is 00:59 from time 60. When the decrement reaches 1,
     * stopTime runs instead of updating the text.
     */
    private void updateTime() {
        seconds.setVisibility(View.VISIBLE);
        resendButton.setEnabled(false);
        resendButton.setBackgroundResource(R.drawable.rounded_disabled_button);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the view updates and the
                // change to time are moved to the UI thread.
                runOnUiThread(() -> {
                    time--;
                    if (time <= 1) {
                        stopTime();
                    } else {
                        seconds.setText("00" + ":" + time);
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    private void stopTime() {
        YoYo.with(Techniques.Shake).playOn(resendButton);
        resendButton.setEnabled(true);
        resendButton.setBackgroundResource(R.drawable.rounded_button);
        // Stops further ticks; time is reset to 60 so the next updateTime counts a full minute
        // again.
        timer.cancel();
        seconds.setText("00:00");
        seconds.setVisibility(View.INVISIBLE);
        time = 60;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick touches views after the activity is destroyed.
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity is finished here, after the next activity has covered it, when a transition
        // path set the flag.
        if (mShouldFinish) finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
