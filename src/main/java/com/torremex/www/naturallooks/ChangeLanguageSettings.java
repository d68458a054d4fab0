package com.torremex.www.naturallooks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.naturallooks.items.DefaultResponse;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Offers Arabic and English, with the current language's button disabled. Signed-in users must get
 * a server reply before the local switch happens.
 */
public class ChangeLanguageSettings extends BaseActivity {
    private Button ArabicButton;
    private Button EnglishButton;
    // Variable for the dialog to work.
    private MaterialDialog loading;
    /**
     * Created with the activity on the main thread, so the timeout runnable also runs there and
     * may touch the dialog.
     */
    final Handler handler = new Handler();
    /**
     * Five-second timeout. It runs only if onResponse has not removed it first.
     */
    final Runnable runnable = () -> {
        // Dismiss the dialog and close the activity.
        if (loading != null) {
            loading.dismiss();
        }
        ChangeLanguageSettings.this.finish();
    };
    @Override
    // When the activity is created.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        // Must follow initUI, because the buttons are bound there.
        setEvents();

        // UserLanguage must be non-null here. Any value other than "ar" is handled as English.
        if (GlobalConstants.UserLanguage.equals("ar")) {
            // Sets the background for button.
            ArabicButton.setBackgroundResource(R.drawable.rounded_disabled_button);
            // Disables the button pressed.
            ArabicButton.setEnabled(false);
            // Sets the background for button.
            EnglishButton.setBackgroundResource(R.drawable.rounded_button);
            // Enables the button pressed.
            EnglishButton.setEnabled(true);
        }else {
            // Sets the background for button.
            ArabicButton.setBackgroundResource(R.drawable.rounded_button);
            // Enables the button pressed.
            ArabicButton.setEnabled(true);
            // Sets the background for button.
            EnglishButton.setBackgroundResource(R.drawable.rounded_disabled_button);
            // Disables the button pressed.
            EnglishButton.setEnabled(false);
        }
    }
    // Initialize the user interface.
    private void initUI() {
        // Catches uncaught crashes of this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ChangeLanguageSettings.class, "ChangeLanguageSettings"));
        // Set the user interface resource for this activity.
        setContentView(R.layout.activity_change_language_settings);
        // Binds the resources with the java code.
        initControls();
        // Sets the toolbar icon and color.
        initDrawableMenu();
        // Defines the drawable state.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // Defines the toolbar text and the icon resources.
        initToolBar(getResources(), R.string.Language_st, null);
        // Handles when the navigation related views are clicked.
        toolbar.setNavigationOnClickListener(view -> finish());
        // Makes the views not visible by default.
        ArabicButton.setVisibility(View.INVISIBLE);
        EnglishButton.setVisibility(View.INVISIBLE);
        // Animates properties of the views.
        animateControls();
    }
    // Binds the resources with the java code.
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        ArabicButton = findViewById(R.id.ArabicButton);
        EnglishButton = findViewById(R.id.EnglishButton);
    }
    // Animates properties of the views.
    private void animateControls() {
        // Both buttons were made invisible in initUI. They are shown just before the 750 ms
        // fade-in so the animation starts from hidden.
        ArabicButton.postDelayed(() -> {
            ArabicButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInLeft)
                    .playOn(ArabicButton);
        }, 750);
        EnglishButton.postDelayed(() -> {
            EnglishButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInRight)
                    .playOn(EnglishButton);
        }, 750);
    }
    @Override
    // Pause event for the activity.
    protected void onPause() {
        super.onPause();
    }
    // Sets the events handler.
    private void setEvents() {
        // Handles when the Arabic button is clicked.
        ArabicButton.setOnClickListener(view -> {
            // Checks if the user is logged in.
            if (UtilityHelper.getSessionToken(this) == null) {
                // Save the chosen language value.
                GlobalConstants.UserLanguageValue = 1;
                // Signed-out users switch only locally, with no server call. Value 1 pairs with
                // "ar", matching updateLanguage(1) below.
                setLanguage("ar");
            }else{
                // Check the user connection to the internet.
                if (Dialogs.isConnectedDialog(this, false)){
                    // Shows the progress dialog to user.
                    loading = Dialogs.initLoadingDialog(this);
                    loading.show();
                    handler.postDelayed(runnable, 5000);// Give up and close the activity if the server doesn't answer in time.
                    // Update the user language on the server database.
                    RetrofitClient.getInstance(this)
                            .getAPIWorker()
                            .updateLanguage(1)
                            .enqueue(new Callback<DefaultResponse>() {
                                @Override
                                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                                    // Cancel the pending timeout.
                                    handler.removeCallbacks(runnable);
                                    // Save the chosen language value.
                                    GlobalConstants.UserLanguageValue = 1;
                                    // Runs on any HTTP reply, including an error status, since
                                    // only the call failing outright skips it.
                                    setLanguage("ar");
                                }
                                // Left empty: the pending timeout still dismisses the dialog and
                                // closes the screen after 5 seconds.
                                @Override
                                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                                }
                            });
                }
            }
        });
        // Handles when the English button is clicked.
        EnglishButton.setOnClickListener(view -> {
            // Checks if the user is logged in.
            if (UtilityHelper.getSessionToken(this) == null) {
                // Save the chosen language value.
                GlobalConstants.UserLanguageValue = 2;
                // Same flow as the Arabic button, with value 2 paired with "en".
                setLanguage("en");
            }else{
                // Check the user connection to the internet.
                if (Dialogs.isConnectedDialog(this, false)){
                    // Shows the progress dialog to user.
                    loading = Dialogs.initLoadingDialog(this);
                    loading.show();
                    handler.postDelayed(runnable, 5000);// Give up and close the activity if the server doesn't answer in time.
                    // Update the user language on the server database.
                    RetrofitClient.getInstance(this)
                            .getAPIWorker()
                            .updateLanguage(2)
                            .enqueue(new Callback<DefaultResponse>() {
                                @Override
                                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                                    // Cancel the pending timeout.
                                    handler.removeCallbacks(runnable);
                                    // Save the chosen language value.
                                    GlobalConstants.UserLanguageValue = 2;
                                    setLanguage("en");
                                }
                                @Override
                                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                                }
                            });
                }
            }
        });
    }
    // Change the language according to the passed arguments.
    final void setLanguage(String language)
    {
        // Dismiss the activity dialog.
        if (loading != null) {
            // The dialog belongs to this activity, so it is dismissed before navigating away.
            loading.dismiss();
        }
        // Set the local from the arguments that you send to the activity.
        Locale locale = new Locale(language);
        // Set the local as default language for the phone.
        Locale.setDefault(locale);
        // Set the configuration for the locale and update it.
        Configuration config = new Configuration();
        config.locale = locale;
        // The new Configuration carries only the locale. It must be applied before Master starts
        // so that Master loads strings in the chosen language.
        getResources().updateConfiguration(config, null);
        // Save the user language session into the application preferences.
        UtilityHelper.putPref("UserLanguage", language, this);
        // Save the user language session into a variable.
        GlobalConstants.UserLanguage = language;
        // This intent switches the page to the index.
        Intent intent = new Intent(this, Master.class);
        // This brings the index to the front and clears the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // setFlags replaces all flags, so addFlags must come after it. With CLEAR_TOP, an existing
        // Master in the task is brought back and the activities above it, this one included, are
        // finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    // Attach context for the activity.
    protected void attachBaseContext(Context newBaseContext) {
        // The wrapping must happen here, before any layout is inflated, or the ViewPump
        // interceptors will not apply to this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBaseContext));
    }
}
