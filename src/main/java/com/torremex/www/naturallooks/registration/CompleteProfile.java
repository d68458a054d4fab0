/*
 * Collects the signed-up user's first and last name, gender, marital status and optional birth
 * date, company name and anniversary date, then posts them as a JSON profile update. Tapping save
 * runs validateControls, checks connectivity, shows a loading dialog guarded by a 15-second
 * timeout runnable, and sends the body built by setProfileEntity. One shared date picker serves
 * both date fields, and the isBirtdate flag set just before showing it decides which field
 * onDateSet fills. The radio-group listeners keep GenderId and StatusId in step with the checked
 * buttons. On success the completion flag is stored, a sign-up analytics event is logged and the
 * activity hands over to ReferralCode.
 */
package com.torremex.www.naturallooks.registration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.DefaultResponse;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompleteProfile extends AppCompatActivity implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {

    private ScrollView scrollview;
    MaterialDialog loading;
    private ImageView logo;
    AppCompatEditText LastName;
    AppCompatEditText FirstName;
    private Button buttonSave;
    private AppCompatEditText BirthDate;
    private RadioGroup genderRG;
    private RadioGroup statusRG;
    private LinearLayout anniversaryLayout;
    private AppCompatEditText anniversaryDate;
    private boolean isBirtdate;
    /**
     * Handler and runnable form the request timeout: save posts the runnable 15000 ms ahead and
     * both network callbacks remove it, so it runs only if no answer arrives in time, dismissing
     * the loading dialog and showing a generic error toast.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(CompleteProfile.this, getResources().getString(R.string.SomeWrong_st));
            }
        }
    };


    Calendar now = Calendar.getInstance();
    /**
     * Single picker instance reused for birth date and anniversary date; it opens on the year 2003
     * with today's month and day.
     */
    DatePickerDialog dpd = DatePickerDialog.newInstance(
            this, 2003, // Initial year selection
            now.get(Calendar.MONTH), // Initial month selection
            now.get(Calendar.DAY_OF_MONTH) // Inital day selection
    );

    /**
     * Both ids start at -1 until a radio button is checked; setEventsListener checks defaults
     * right after attaching listeners, so they become 1 before any save.
     */
    private int GenderId = -1;
    private int StatusId = -1; // not determined
    private AppCompatEditText CompanyName;

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1; values are not zero-padded, so year 2003,
        // monthOfYear 0, day 5 gives "2003-1-5".
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        if (isBirtdate)
            BirthDate.setText(date);
        else
            anniversaryDate.setText(date);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();

        // Pressing enter or the keyboard's done action on the last name field triggers the same
        // path as tapping save.
        LastName.setOnEditorActionListener((v, actionId, event) -> {
            boolean action = false;
            if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    || (actionId == EditorInfo.IME_ACTION_DONE)) {
                buttonSave.performClick();
            }
            return action;
        });
    }

    private void initUI() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Installs a process-wide default handler for uncaught exceptions on every thread, not
        // only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler
                (this.getApplicationContext(), CompleteProfile.class, "CompleteProfile"));
        setContentView(R.layout.complete_profile);
        initControls();
        setEventsListener();
    }


    private void setEventsListener() {
        // Both date fields configure the shared picker identically; only the isBirtdate value set
        // first differs, and it must be set before show so onDateSet writes to the right field.
        // setMaxDate(today) blocks future dates.
        BirthDate.setOnClickListener(v -> {
            isBirtdate = true;
            Calendar today = Calendar.getInstance();
            dpd.setVersion(com.wdullaer.materialdatetimepicker.date.DatePickerDialog.Version.VERSION_1);
            dpd.setMaxDate(today);
            dpd.dismissOnPause(true);
            dpd.showYearPickerFirst(true);
            dpd.setAccentColor(Color.parseColor("#8d6e63"));
            dpd.show(getFragmentManager(), "Dialog");
        });

        anniversaryDate.setOnClickListener(v -> {
            isBirtdate = false;
            Calendar today = Calendar.getInstance();
            dpd.setVersion(com.wdullaer.materialdatetimepicker.date.DatePickerDialog.Version.VERSION_1);
            dpd.setMaxDate(today);
            dpd.dismissOnPause(true);
            dpd.showYearPickerFirst(true);
            dpd.setAccentColor(Color.parseColor("#8d6e63"));
            dpd.show(getFragmentManager(), "Dialog");
        });

        buttonSave.setOnClickListener(v -> {
            // Validation runs before the connectivity check, so an offline user still sees field
            // errors first; the request starts only when both pass.
            if (validateControls())
                if (Dialogs.isConnectedDialog(CompleteProfile.this, false)) {
                    loading = Dialogs.initLoadingDialog(CompleteProfile.this);
                    loading.show();
                    handler.postDelayed(runnable, 15000L);
                    RequestBody body = setProfileEntity();
                    RetrofitClient.getInstance(CompleteProfile.this).getAPIWorker().
                            updateProfile(body).enqueue(new Callback<DefaultResponse>() {
                        @Override
                        public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                            handler.removeCallbacks(runnable);
                            if (loading != null)
                                loading.dismiss();

                            // A parsed body means an HTTP success; getIsSucceeded then tells
                            // whether the server accepted the profile. A null body is passed to
                            // ErrorUtils with a weak reference to this activity.
                            if (response.body() != null) {
                                if (response.body().getIsSucceeded()) {
                                    logCompleteProfileGoogle(FirstName.getText().toString().trim(), LastName.getText().toString().trim());
                                    // Stores "isCompleted" as the string "true";
                                    // FLAG_ACTIVITY_CLEAR_TOP plus finish keeps this screen out of
                                    // the back stack.
                                    UtilityHelper.putPref("isCompleted", "true", CompleteProfile.this);
                                    startActivity(new Intent(CompleteProfile.this, ReferralCode.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    finish();
                                } else {
                                    Toast.makeText(CompleteProfile.this, getResources().getString(R.string.Pleasecompletetherequiredfields_st), Toast.LENGTH_SHORT).show();
                                }

                            } else ErrorUtils.parseError(response, new WeakReference<>(CompleteProfile.this));


                        }

                        @Override
                        public void onFailure(Call<DefaultResponse> call, Throwable t) {
                            if (loading != null)
                                loading.dismiss();
                            handler.removeCallbacks(runnable);
                            Toast.makeText(CompleteProfile.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();

                        }
                    });

                }
        });

        genderRG.setOnCheckedChangeListener((group, checkedId) -> {


            if (checkedId == R.id.maleRB) {
                GenderId = 1;

            } else if (checkedId == R.id.femaleRB) {
                GenderId = 2;

            }
        });

        // Checking after the listener is attached makes it fire and set GenderId to 1; checking
        // first would leave GenderId at -1.
        genderRG.check(R.id.maleRB);

        statusRG.setOnCheckedChangeListener((group, checkedId) -> {


            if (checkedId == R.id.singleRB) {
                StatusId = 1;
                anniversaryLayout.setVisibility(View.GONE);

            } else if (checkedId == R.id.marriedRB) {
                StatusId = 2;
                anniversaryLayout.setVisibility(View.VISIBLE);

            }
        });

        // Same ordering as gender: the listener sets StatusId to 1 and hides the anniversary row
        // by default.
        statusRG.check(R.id.singleRB);

    }

    /**
     * Builds the JSON body from trimmed field text; BirthDate and CompanyName are added only when
     * non-empty, and AnniversaryDate only when married (StatusId 2) and filled. Returns null if a
     * JSONException is thrown.
     */
    private RequestBody setProfileEntity() {
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("FirstName", FirstName.getText().toString().trim());
            jsonobject.put("LastName", LastName.getText().toString().trim());
            jsonobject.put("CountryId", "113");
            if (BirthDate.getText().toString().trim().length() > 0)
                jsonobject.put("BirthDate", BirthDate.getText().toString().trim());
            if (CompanyName.getText().toString().trim().length() > 0)
                jsonobject.put("CompanyName", CompanyName.getText().toString().trim());
            if (StatusId == 2 && anniversaryDate.getText().toString().trim().length() > 0)
                jsonobject.put("AnniversaryDate", anniversaryDate.getText().toString().trim());
            jsonobject.put("MaritalStatusId", StatusId);
            jsonobject.put("Gender", GenderId);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            return RequestBody.create(JSON, jsonobject.toString());

        } catch (JSONException ignore) {
        }
        return null;
    }

    private boolean validateControls() {
        FirstName.clearFocus();
        LastName.clearFocus();

        // Checks run in order and the first failure returns: names need at least 3 characters
        // after trimming, so " Al " becomes "Al" and fails. Each failure shakes the field, scrolls
        // to it and focuses it.
        if (FirstName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(FirstName);
            focusOnView(FirstName);
            FirstName.requestFocus();
            UtilityHelper.showToast(this, getResources().getString(R.string.minumumChar_st));
            return false;

        } else if (LastName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(LastName);
            focusOnView(LastName);
            LastName.requestFocus();
            UtilityHelper.showToast(this, getResources().getString(R.string.minumumChar_st));
            return false;
        } else if (StatusId == 2 && anniversaryDate.getText().toString().matches("")) {
            YoYo.with(Techniques.Shake).playOn(anniversaryDate);
            focusOnView(anniversaryDate);
            anniversaryDate.requestFocus();
            return false;

        }

        return true;
    }

    private final void focusOnView(final View view) {
        // Posting defers the scroll until after the current message, then scrolls the scroll view
        // so the view's bottom edge is the target offset.
        new Handler().post(() -> scrollview.smoothScrollTo(0, view.getBottom()));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initControls() {
        scrollview = findViewById(R.id.scrollview);
        logo = findViewById(R.id.logo);
        FirstName = findViewById(R.id.FirstName);
        LastName = findViewById(R.id.LastName);
        buttonSave = findViewById(R.id.buttonSave);
        BirthDate = findViewById(R.id.BirthDate);
        CompanyName = findViewById(R.id.CompanyName);
        genderRG = findViewById(R.id.genderRG);
        statusRG = findViewById(R.id.statusRG);
        anniversaryDate = findViewById(R.id.anniversaryDate);
        anniversaryLayout = findViewById(R.id.anniversaryLayout);

        UtilityHelper.tintWidget(FirstName, UiConstants.Colors.colorWhite);
        UtilityHelper.tintWidget(LastName, UiConstants.Colors.colorWhite);
        // Gives the first name field initial focus, though the window's soft input mode keeps the
        // keyboard hidden at start.
        FirstName.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this screen; handling is left to
        // Dialogs.cantBackDialog.
        Dialogs.cantBackDialog(this);
    }

    /**
     * Logs a "sign_up" analytics event carrying the entered first and last names.
     */
    public void logCompleteProfileGoogle(String FirstName, String LastName) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("first_name", FirstName);
        bundle.putString("last_name", LastName);
        mFirebaseAnalytics.logEvent("sign_up", bundle);
    }
}
