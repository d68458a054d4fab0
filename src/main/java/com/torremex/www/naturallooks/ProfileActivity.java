/*
 * Loads a profile from the server, fills an edit form with it and sends the edited values back as
 * a JSON update request. onCreate builds the views, wires the listeners and then calls getProfile,
 * whose success callback runs setUi and animateControls to fill the form and fade in the sections
 * hidden at startup. The save button runs validateControls, then updateProfile, which posts the
 * body built by setProfileEntity. The radio group listeners and the shared date picker write into
 * the GenderId, StatusId and isBirhdate fields that setProfileEntity and onDateSet later read.
 */
package com.torremex.www.naturallooks;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.naturallooks.adresses.MyAddresses;
import com.torremex.www.naturallooks.items.DefaultResponse;
import com.torremex.www.naturallooks.items.ProfileItems;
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

/**
 * Acts as its own text watcher for the name fields and as the date listener for the one shared
 * date picker dialog.
 */
public class ProfileActivity extends BaseActivity implements TextWatcher, com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener  {

    private AppCompatEditText FirstName, LastName, PhoneText, CompanyName;
    private ProgressBar progressBar;
    private TextView versionTextView;
    private Button buttonSave;
    /**
     * Last profile returned by getProfile. setProfileEntity reads it to decide which dates to
     * send, so it must be set before a save can be built.
     */
    private ProfileItems items;
    private ScrollView scrollview;
    private RelativeLayout MyAddressesLayout;
    private LinearLayout phoneLayout, firstNameLayout,lastNameLayout, birthDateLayout, genderLayout, statusLayout, companyNameLayout;
    private AppCompatEditText birthDate, anniversaryDate;
    private RadioGroup genderRG, statusRG;
    private LinearLayout anniversaryLayout;
    /**
     * Both stay -1 until a radio button is checked. setUi checks one in each group, which fires
     * the listeners and replaces the -1.
     */
    private int GenderId = -1, StatusId=-1;
    /**
     * Created per save in updateProfile. The 15 second timeout runnable and both response
     * callbacks dismiss it.
     */
    private MaterialDialog loading;
    /**
     * Chooses which date field onDateSet writes to. Each date field's click listener sets it just
     * before opening the shared picker.
     */
    private boolean isBirhdate;


    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero based, so one is added. Nothing is padded: monthOfYear 0 and
        // dayOfMonth 5 give a string ending in "-1-5".
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        if (isBirhdate) {
            birthDate.setText(date);
        } else {
            anniversaryDate.setText(date);
        }
    }

    Calendar now = Calendar.getInstance();
    /**
     * One dialog instance serves both date fields. It opens on year 2003 with the current month
     * and day, and is reconfigured on each click.
     */
    DatePickerDialog dpd = DatePickerDialog.newInstance(
            this, 2003,
            now.get(Calendar.MONTH),
            now.get(Calendar.DAY_OF_MONTH));

    private final Handler handler = new Handler();
    /**
     * Timeout for a save. If it fires before a response, it closes the loading dialog and shows
     * the generic error toast. Both callbacks in updateProfile cancel it with removeCallbacks.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(ProfileActivity.this, getResources().getString(R.string.SomeWrong_st));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. initUI must create the views before setEvents attaches listeners, and the
        // listeners must exist before getProfile fills the radio groups.
        initUI();
        setEvents();
        getProfile();
        if (RetrofitClient.BASE_URL.contains("development"))
            versionTextView.setText(String.format("Development %s", BuildConfig.VERSION_NAME));
        else if (RetrofitClient.BASE_URL.contains("staging"))
            versionTextView.setText(String.format("Staging %s", BuildConfig.VERSION_NAME));
        else
            versionTextView.setText(String.format("copyright \u00a9  Example Studio 2021 \nVersion %s", BuildConfig.VERSION_NAME));
    }

    private void setEvents() {

        /*
         * Show Birth Date
         * */
        birthDate.setOnClickListener(v -> {
            isBirhdate = true;
            final Calendar now = Calendar.getInstance();
            dpd.setVersion(DatePickerDialog.Version.VERSION_1);
            // The maximum is today, so a date in the future can't be picked.
            dpd.setMaxDate(now);
            dpd.dismissOnPause(true);
            dpd.showYearPickerFirst(true);
            dpd.setAccentColor(UiConstants.Colors.colorAccent);
            dpd.show(getFragmentManager(), "Dialog");

        });

        /*
         * Show anniversary Date
         * */

        anniversaryDate.setOnClickListener(v -> {
            isBirhdate = false;
            final Calendar now = Calendar.getInstance();
            dpd.setVersion(DatePickerDialog.Version.VERSION_1);
            dpd.setMaxDate(now);
            dpd.dismissOnPause(true);
            dpd.showYearPickerFirst(true);
            dpd.setAccentColor(UiConstants.Colors.colorAccent);
            dpd.show(getFragmentManager(), "Dialog");
        });

        MyAddressesLayout.setOnClickListener(v -> {
            Intent intent = new Intent(this, MyAddresses.class);
            // Brings an existing addresses screen to the front instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        });

        buttonSave.setOnClickListener(v -> {
            if (validateControls())
                updateProfile();
        });

        // Any edit to either name, including the text set by setUi, enables the save button
        // through onTextChanged.
        this.FirstName.addTextChangedListener(this);
        this.LastName.addTextChangedListener(this);

        LastName.setOnEditorActionListener((v, actionId, event) -> {
            // Enter or the IME done action on the last name acts as a save tap, but only while the
            // button is enabled.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                if (this.buttonSave.isEnabled()) {
                    this.buttonSave.performClick();
                }
            }
            // Returning false leaves the default editor action handling in place.
            return false;
        });

        genderRG.setOnCheckedChangeListener((group, checkedId) -> {
            // Other ids leave GenderId unchanged.
            if (checkedId ==R.id.maleRB)
                GenderId = 1; /* male */
            else if(checkedId ==R.id.femaleRB)
                GenderId = 2; /* female */
        });

        statusRG.setOnCheckedChangeListener((group, checkedId) -> {
            // Besides setting StatusId, the status choice shows the anniversary row only for
            // married.
            if (checkedId ==R.id.singleRB) {
                StatusId =1; /* Single*/
                anniversaryLayout.setVisibility(View.GONE);
            } else if(checkedId == R.id.marriedRB) {
                StatusId = 2; /* Married*/
                anniversaryLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * On failure the progress bar is hidden and the generic error toast shown. The form sections
     * stay invisible, since they are revealed only from setUi.
     */
    private void getProfile() {
        // The request is made only when the connectivity check returns true.
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            RetrofitClient.getInstance(this)
                    .getAPIWorker()
                    .getProfileData()
                    .enqueue(new Callback<ProfileItems>() {
                        @Override
                        public void onResponse(@NonNull Call<ProfileItems> call, @NonNull Response<ProfileItems> response) {
                            progressBar.setVisibility(View.GONE);
                            // With a body, success fills the form, and a failed result shows only
                            // the first error in the list. With no body, ErrorUtils parses the
                            // error response instead.
                            if (response.body() != null) {
                                items = response.body();
                                if (items.getIsSucceeded())
                                    setUi();
                                else
                                    ErrorUtils.showErrorDialog(new WeakReference<>(ProfileActivity.this), items.getErrors().get(0).getErrorCode(), items.getErrors().get(0).getErrorMessage());
                            } else
                                ErrorUtils.parseError(response, new WeakReference<>(ProfileActivity.this));

                        }

                        @Override
                        public void onFailure(@NonNull Call<ProfileItems> call, @NonNull Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(ProfileActivity.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private void initUI() {
        // Crashes on any thread from now on go to CustomExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this,ProfileActivity.class,"ProfileActivity"));
        // The layout must be set before initControls looks up views. initToolBar also relies on
        // the toolbar field that initControls assigns.
        setContentView(R.layout.activity_profile);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(this.getResources(), R.string.MyProfile_st, null);
        toolbar.setNavigationOnClickListener(v -> finish());
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        // The form sections stay hidden until a successful profile load runs animateControls.
        setInvisibility();
    }

    private void setInvisibility() {
        phoneLayout.setVisibility(View.INVISIBLE);
        firstNameLayout.setVisibility(View.INVISIBLE);
        lastNameLayout.setVisibility(View.INVISIBLE);
        buttonSave.setVisibility(View.INVISIBLE);
        MyAddressesLayout.setVisibility(View.INVISIBLE);
        birthDateLayout.setVisibility(View.INVISIBLE);
        genderLayout.setVisibility(View.INVISIBLE);
        statusLayout.setVisibility(View.INVISIBLE);
        anniversaryLayout.setVisibility(View.INVISIBLE);
        // GONE rather than INVISIBLE, so the company row takes no space. animateControls never
        // reveals it.
        companyNameLayout.setVisibility(View.GONE);
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        FirstName = findViewById(R.id.FirstName);
        LastName = findViewById(R.id.LastName);
        PhoneText = findViewById(R.id.PhoneText);
        progressBar = findViewById(R.id.progressBar);
        versionTextView = findViewById(R.id.versionTextView);
        buttonSave = findViewById(R.id.buttonSave);
        scrollview = findViewById(R.id.scrollview);
        MyAddressesLayout = findViewById(R.id.MyAddressesLayout);
        phoneLayout = findViewById(R.id.phoneLayout);
        firstNameLayout = findViewById(R.id.firstNameLayout);
        lastNameLayout = findViewById(R.id.lastNameLayout);
        birthDateLayout = findViewById(R.id.birthDateLayout);
        birthDate = findViewById(R.id.birthDate);
        genderRG = findViewById(R.id.genderRG);
        statusRG = findViewById(R.id.statusRG);
        CompanyName = findViewById(R.id.CompanyName);
        genderLayout = findViewById(R.id.genderLayout);
        statusLayout = findViewById(R.id.statusLayout);
        companyNameLayout = findViewById(R.id.companyNameLayout);
        anniversaryLayout = findViewById(R.id.anniversaryLayout);
        anniversaryDate = findViewById(R.id.anniversaryDate);

    }

    private void setUi() {
        // Null fields leave the layout's own text in place.
        if (items.getFirstName() != null)
            FirstName.setText(items.getFirstName());

        if (items.getLastName() != null)
            LastName.setText(items.getLastName());

        if (items.getMobileNumber() != null)
            PhoneText.setText(items.getMobileNumber());

        if (items.getCompanyName() != null)
            CompanyName.setText(items.getCompanyName());

        // Any gender type other than 1, including 0, checks female. The check fires the gender
        // listener, which sets GenderId to match.
        if (items.getGenderType() == 1)
            genderRG.check(R.id.maleRB);
        else
            genderRG.check(R.id.femaleRB);

        animateControls();
    }

    private void animateControls() {

        // Each section is revealed and animated 500 ms after this call, by a runnable posted to
        // its own view.
        phoneLayout.postDelayed(() -> {
            phoneLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown).playOn(phoneLayout);
        }, 500);

        firstNameLayout.postDelayed(() -> {
            firstNameLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInRight).playOn(firstNameLayout);
        }, 500);

        lastNameLayout.postDelayed(() -> {
            lastNameLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInLeft).playOn(lastNameLayout);
        }, 500);

        genderLayout.postDelayed(() -> {
            genderLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInRight).playOn(genderLayout);
        }, 500);

        lastNameLayout.postDelayed(() -> {
            lastNameLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInLeft).playOn(lastNameLayout);
        }, 500);


        // A date the server already holds is shown without its time part and locked. For example,
        // a value ending in "T00:00:00" is shown as the bare date.
        if (items.getAnniversaryDate() != null) {
            anniversaryDate.setEnabled(false);
            anniversaryDate.setClickable(false);
            anniversaryDate.setText(items.getAnniversaryDate().replace("T00:00:00", ""));
        }

        // For married profiles the status row is hidden, so the status can't be changed back.
        // Checking marriedRB also fires the status listener, which sets StatusId to 2.
        if (items.getMeritalStatusType() == 2) { /* married */
            statusLayout.setVisibility(View.GONE);
            statusRG.check(R.id.marriedRB);
            anniversaryLayout.postDelayed(() -> {
                anniversaryLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(anniversaryLayout);
            }, 500);
        } else {
            // Non-married profiles, whatever their type value, are shown as single, which sets
            // StatusId to 1 through the listener.
            anniversaryLayout.setVisibility(View.GONE);
            statusRG.check(R.id.singleRB);
            statusLayout.postDelayed(() -> {
                statusLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(statusLayout);
            }, 500);
        }

        birthDateLayout.postDelayed(() -> {
            birthDateLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInLeft).playOn(birthDateLayout);
        }, 500);

        // A locked birth date is sent back unchanged by setProfileEntity.
        if (items.getBirthDate() != null) {
            birthDate.setEnabled(false);
            birthDate.setClickable(false);
            birthDate.setText(items.getBirthDate().replace("T00:00:00", ""));
        }

        buttonSave.postDelayed(() -> {
            buttonSave.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).playOn(buttonSave);
        }, 500);

        MyAddressesLayout.postDelayed(() -> {
            MyAddressesLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).playOn(MyAddressesLayout);
        }, 500);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Enables saving on any change to the first or last name text.
        buttonSave.setEnabled(true);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private boolean validateControls() {
        FirstName.clearFocus();
        LastName.clearFocus();
        // Names are trimmed before counting, so "  Al " counts as 2 characters and is rejected.
        // The first name is checked first, and only one error is shown per attempt.
        if (FirstName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(FirstName);
            focusOnView(FirstName);
            FirstName.requestFocus();
            UtilityHelper.showToast(this, this.getResources().getString(R.string.minumumChar_st));
            return false;
        } else if (LastName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(LastName);
            focusOnView(LastName);
            LastName.requestFocus();
            UtilityHelper.showToast(this, this.getResources().getString(R.string.minumumChar_st));
            return false;
        }
        return true;
    }

    private final void focusOnView(final View view) {
        // Posting delays the scroll until after the current message, then scrolls so the bottom
        // edge of the field is at the top of the scroll view.
        new Handler().post(() -> scrollview.smoothScrollTo(0, view.getBottom()));
    }


    /*
     * Builds the JSON body for the profile update request*/
    private RequestBody setProfileEntity() {
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("FirstName", FirstName.getText().toString().trim());
            jsObj.put("LastName", LastName.getText().toString().trim());
            jsObj.put("CountryId", "113");

            // The typed date is sent only when the server had none and the field holds more than
            // one character. Otherwise the server value is sent, and if that is null,
            // JSONObject.put removes the key.
            if (items.getBirthDate() == null && birthDate.getText().toString().trim().length() > 1) { /* If Updating */
                jsObj.put("BirthDate", birthDate.getText().toString());
            } else {
                jsObj.put("BirthDate", items.getBirthDate()); // Else send the birthDate that you get from the server
            }

            // Same rule as the birth date: typed text counts only when the server had no
            // anniversary date.
            if (items.getAnniversaryDate() == null && anniversaryDate.getText().toString().trim().length() > 1) { /* If Updating */
                jsObj.put("AnniversaryDate", anniversaryDate.getText().toString());
            } else {
                jsObj.put("AnniversaryDate", items.getAnniversaryDate()); // Else send the anniversaryDate that you get from the server
            }

            // These go out as -1 if no radio button was ever checked.
            jsObj.put("MaritalStatusId", StatusId);
            jsObj.put("Gender", GenderId);


            // An empty company name leaves the key out of the body.
            if (CompanyName.getText().toString().trim().length() > 0)
                jsObj.put("CompanyName", CompanyName.getText().toString().trim());

            // Sent as a UTF-8 JSON body.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsObj.toString());

        } catch (JSONException e) {
            // A JSON error yields a null body, which is passed straight into the update call.
            return null;
        }
    }

    private void updateProfile() {
        // The button is disabled before the request so repeated taps don't start parallel saves,
        // and each callback turns it back on.
        if (validateControls()) {
            buttonSave.setEnabled(false);
            if (Dialogs.isConnectedDialog(this, false)) {
                loading = Dialogs.initLoadingDialog(this);
                loading.show();
                // Starts the timeout only after the loading dialog exists, since the runnable
                // closes it.
                handler.postDelayed(runnable, 15000);

                RetrofitClient.getInstance(this)
                        .getAPIWorker()
                        .updateProfile(setProfileEntity())
                        .enqueue(new Callback<DefaultResponse>() {
                            @Override
                            public void onResponse(@NonNull Call<DefaultResponse> call, @NonNull Response<DefaultResponse> response) {
                                // The timeout is cancelled before the dialog closes so its toast
                                // can't follow a response. A response without a body gives no
                                // message.
                                buttonSave.setEnabled(true);
                                handler.removeCallbacks(runnable);
                                if (loading != null) {
                                    loading.dismiss();
                                }
                                if (response.body() != null) {
                                    if (response.body().getIsSucceeded()) {

                                        Toast.makeText(ProfileActivity.this, getResources().getString(R.string.UpdatedSuccessfully_st), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ProfileActivity.this, getResources().getString(R.string.Pleasecompletetherequiredfields_st), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<DefaultResponse> call, @NonNull Throwable t) {
                                buttonSave.setEnabled(true);
                                if (loading != null) {
                                    loading.dismiss();
                                }
                                // A network failure shows the same generic error toast as the
                                // timeout.
                                handler.removeCallbacks(runnable);
                                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

}
