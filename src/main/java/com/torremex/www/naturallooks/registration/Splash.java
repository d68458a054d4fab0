/*
 * Runs the launch screen, which decides where the user goes next. onCreate sends any crash report
 * carried in the launching intent, restores or derives the UI language, and fades the logo in.
 * After 400 ms it asks the server for the current app version when a connection exists, and
 * otherwise routes at once. The version reply can lead to an update dialog or a stop-orders
 * message before routing. pathToGo queues one of three navigation runnables on the shared handler,
 * choosing between the advert screen, profile completion and sign-up from the stored session token
 * and the completion flag.
 */
package com.torremex.www.naturallooks.registration;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.advertize.AdvertizeActivity;
import com.torremex.www.naturallooks.items.ApplicationVersion;
import com.torremex.www.naturallooks.items.DefaultResponse;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.Connectivity;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Splash extends AppCompatActivity {


    private CartRepository cartRepository;
    /**
     * Shared by pathToGo and the version callback so that queued navigation runnables can be
     * cancelled with removeCallbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Copy of the stored "isCompleted" preference; only the exact string "true" counts as a
     * completed profile in pathToGo.
     */
    private String isCompleted = null;
    private ImageView logo;
    /**
     * Filled from the intent extras in sendStackTrace and read by setErrorEntity; a report is sent
     * only when both are non-null.
     */
    private String ClassName, StackTrace;
    /**
     * Stays 0 if the package lookup fails, and then any positive server version number is larger
     * and leads to forceUpdate.
     */
    private int versionCode = 0;
    private ApplicationVersion versionItems;
    /**
     * Set to false once a version reply with a body arrives, so any later call to getAppVersion
     * skips the request.
     */
    private boolean isUpdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first so the crash report in the extras is queued before the language and UI setup.
        sendStackTrace(getIntent());

        // Reads the saved language before setLanguage, which falls back to the device locale when
        // nothing is stored.
        GlobalConstants.UserLanguage= UtilityHelper.getPref("UserLanguage",Splash.this);
        isCompleted = UtilityHelper.getPref("isCompleted", Splash.this);

        setLanguage();
        setUI();

        // setLanguage always leaves UserLanguage non-null by this point: "ar" maps to 1, and "en"
        // or any other stored code maps to 2.
        if (GlobalConstants.UserLanguage!=null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                GlobalConstants.UserLanguageValue =1;
            }else
                GlobalConstants.UserLanguageValue =2;

        }

        // Uses the same 400 ms delay as the logo fade-in, so routing starts as the logo appears.
        logo.postDelayed(() -> {

            // When offline the version check is skipped and routing relies only on the stored
            // token and flag.
            if (Connectivity.isConnected(getApplicationContext())) {

                getAppVersion();

            }else {

                pathToGo();
            }

        }, 400);
    }

    /**
     * Creates the repository and clears the stored cart together with its options.
     */
    private void deleteOrderFromDataBase() {
        cartRepository = new CartRepository(Splash.this);
        cartRepository.deleteCartAndOptions();
    }

    private void sendStackTrace(Intent intent) {

        ClassName = intent.getStringExtra("ClassName");
        StackTrace = intent.getStringExtra("StackTrace");
        if (ClassName != null && StackTrace != null) {

            RequestBody requestExceptionToServer = setErrorEntity();
            // Fire-and-forget: both callbacks are empty, so success or failure has no effect on
            // navigation.
            RetrofitClient.getInstance(this).getAPIWorker().postException(requestExceptionToServer).enqueue(new Callback<DefaultResponse>() {
                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Builds the JSON body for the crash report. A space is appended to each field, so a ClassName
     * of "Foo" is sent as "Foo ", and a null field becomes "null ". Returns null if the JSON
     * cannot be built.
     */
    private RequestBody setErrorEntity() {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("ClassName",ClassName+" ");
            jsonObject.put("StackTrace",StackTrace+" ");
            jsonObject.put("Platform","2");
            jsonObject.put("ApplicationVersion", "1.0.8");

            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        } catch (JSONException e) {

            return null;
        }
    }

    private void getAppVersion() {

        if (isUpdate) {

            try {
                // Flags of 0 request only the basic package info, which is enough to read
                // versionCode.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                versionCode = pInfo.versionCode;

            } catch (PackageManager.NameNotFoundException ignored) { }

            RetrofitClient.getInstance(Splash.this).getAPIWorker().getApplicationVersion(1,versionCode).enqueue(new Callback<ApplicationVersion>() {
                @Override
                public void onResponse(Call<ApplicationVersion> call, Response<ApplicationVersion> response) {

                    if (response.body()!=null) {

                        versionItems = response.body();

                        // Clears any routing runnable still queued on the handler, so only the
                        // route decided from this reply follows.
                        handler.removeCallbacks(masterRunnable);
                        handler.removeCallbacks(completeProfileRunnable);
                        handler.removeCallbacks(signUpRunnable);

                        isUpdate = false;

                        // Decision order, worked through: with a local versionCode of 7 and a
                        // server value of "9", 7 < 9 calls forceUpdate. With "7" and orders
                        // allowed, pathToGo runs. With "7" and orders stopped, the reason dialog
                        // is shown. A null version number, a null body or a network failure all
                        // route normally.
                        if (versionItems.getVersionNumber()!=null) {

                            if (versionCode < Integer.parseInt(versionItems.getVersionNumber())) {

                                forceUpdate();

                            }else if (versionItems.getCanRecieveOrder()) {
                                pathToGo();
                            }

                            else if (!versionItems.getCanRecieveOrder()) {

                                notReceivingOrders(versionItems.getReasonForStoppingOrder());

                            }

                        }else {
                            pathToGo();
                        }

                    }else {
                        pathToGo();
                    }

                }

                @Override
                public void onFailure(Call<ApplicationVersion> call, Throwable t) {

                    // A failed version request never blocks the user; it routes as if no check had
                    // happened.
                    pathToGo();

                }
            });

        }

    }

    /**
     * Shows the server's reason for not taking orders; routing continues only from the OK button,
     * after the dialog is dismissed.
     */
    private void notReceivingOrders(String reasonForStopping) {

        new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .content(reasonForStopping)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .positiveText(getResources().getString(R.string.oK_st))
                .onPositive((dialog, which) ->
                {
                    dialog.dismiss();

                    pathToGo();

                })
                .show();

    }

    private void setUI() {

        // The layout must be inflated before the logo lookup below.
        setContentView(R.layout.splash);

        /* Hidden until the fade-in animation */
        logo = findViewById(R.id.logo);
        logo.setVisibility(View.INVISIBLE);

        // After 400 ms the logo is made visible and animated with FadeInDown; it stays invisible
        // until then.
        logo.postDelayed(() -> {
            logo.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown).playOn(logo);

        }, 400);


    }

    /**
     * Applies the stored language, or derives one from the device when none is stored. Device "ar"
     * gives Arabic, and any other code gives English; for example "fr" becomes "en". The result is
     * saved so that later launches use the stored value.
     */
    private void setLanguage() {

        //Retrieve User Selected Language
       if (GlobalConstants.UserLanguage==null) {
           //Get and Store User Language to correspond to Phone Language
           String lang = Locale.getDefault().getLanguage();
           Log.e("lang", "Lang= " + lang);

           if (lang.equals("ar")) {
               //Set Language as Arabic
               Configuration config;
               GlobalConstants.UserLanguage = "ar";
               Locale locale = new Locale("ar");
               Locale.setDefault(locale);
               config = new Configuration();
               config.locale = locale;
               // Updates this activity's resources, so strings loaded afterwards, including dialog
               // texts, use the chosen locale.
               getResources().updateConfiguration(config, getResources().getDisplayMetrics());

           } else {
               //Set Language as English
               Configuration config;
               GlobalConstants.UserLanguage = "en";
               Locale locale = new Locale("en");
               Locale.setDefault(locale);
               config = new Configuration();
               config.locale = locale;
               getResources().updateConfiguration(config, getResources().getDisplayMetrics());
           }
       }else {

           Configuration config;
           Locale locale = new Locale(GlobalConstants.UserLanguage);
           Locale.setDefault(locale);
           config = new Configuration();
           config.locale = locale;
           getResources().updateConfiguration(config, getResources().getDisplayMetrics());

       }

        //storing language
        UtilityHelper.putPref("UserLanguage", GlobalConstants.UserLanguage, Splash.this);
    }

    /**
     * Runs 500 ms after pathToGo, then waits another 1000 ms on a new Handler, so the advert
     * screen opens about 1.5 s after routing. That inner post is not on the shared handler, so
     * removeCallbacks cannot cancel it once it has started.
     */
    private Runnable masterRunnable = () -> {

        new Handler().postDelayed(() -> {

            Intent masterIntent = new Intent(Splash.this, AdvertizeActivity.class);

            // Together with finish below, this keeps the splash out of the back stack.
            masterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(masterIntent);

            finish();

        }, 1000);

    };
    private Runnable signUpRunnable = new Runnable() {
        @Override
        public void run() {

            Intent signUpIntent = new Intent(Splash.this,SignUp.class);

            // On Lollipop and later, the logo is the shared element named "image". Instead of
            // finishing at once, mShouldFinish defers finish to onStop, so the splash is still
            // present while the transition plays.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(Splash.this,logo, "image");
                startActivity(signUpIntent, options.toBundle());

                mShouldFinish = true;

            } else {
                signUpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(signUpIntent);

                finish();
            }

        }
    };
    /**
     * Set by the two transition runnables and read in onStop.
     */
    private boolean mShouldFinish = false;
    private Runnable completeProfileRunnable = new Runnable() {
        @Override
        public void run() {
            Intent profileIntent = new Intent(Splash.this,CompleteProfile.class);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(Splash.this,logo, "image");
                startActivity(profileIntent, options.toBundle());

                mShouldFinish = true;

            } else {
                profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(profileIntent);

                finish();
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Finishes only once the started activity has covered the splash and onStop has been
        // called.
        if (mShouldFinish) {
            finish();
        }
    }

    /**
     * With no session token, the user goes to sign-up. With a token and isCompleted set to "true",
     * the user goes to the master runnable; with a token and any other flag, to profile
     * completion. Each runnable is queued with a 500 ms delay on the shared handler, where the
     * version callback can remove it.
     */
    private void pathToGo() {

        if (UtilityHelper.getSessionToken(this)!=null) {

            if (isCompleted != null && isCompleted.equals("true")) {
                handler.postDelayed(masterRunnable, 500);

            } else {
                handler.postDelayed(completeProfileRunnable, 500);

            }
        }else {
            handler.postDelayed(signUpRunnable, 500);

        }
    }

    /**
     * Left empty, so the back button does nothing on the splash.
     */
    @Override
    public void onBackPressed() {


    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    /**
     * Chooses the update dialog. If the update is not forced, cancel continues into the app. If it
     * is forced without a deadline, cancel closes the splash. If it is forced with a deadline,
     * cancel closes the splash once the deadline has passed; before the deadline, the message
     * shows the date and cancel continues.
     */
    private void forceUpdate() {

        if (versionItems.getForceUpdate()) {

            if (versionItems.getLastDateToUpdate()!=null) {

                // Replacing "T" turns a "yyyy-MM-ddTHH:mm:ss" value into the space-separated form
                // the parser below expects.
                String lastDate = versionItems.getLastDateToUpdate().replace("T", " ");

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                try {

                    Date dateTime = dateFormat.parse(lastDate);
                    // DateFormat.parse reads only the leading date and ignores the time that
                    // follows, which gives a date-only value for display.
                    Date date = dateFormatDate.parse(lastDate);

                    // Formats the date in the device's own short date style for the message text.
                    java.text.DateFormat df2 = android. text.format.DateFormat.getDateFormat(this);


                    String str= getResources().getString(R.string.ForceUpdateDesc_st)+" "+df2.format(date);

                    // Once the current time is past the deadline, the dialog offers no way to
                    // continue into the app.
                    if (System.currentTimeMillis()>dateTime.getTime()) {

                        new MaterialDialog.Builder(this)
                                .title(R.string.ForceUpdateTitle_st)
                                .content(R.string.ForceUpdateDesc2_st)
                                .contentColor(UiConstants.Colors.colorBlack)
                                .titleColor(UiConstants.Colors.colorBlack)
                                .positiveColor(UiConstants.Colors.colorBlack)
                                .negativeColor(UiConstants.Colors.colorBlack)
                                .positiveText(R.string.Update_st)
                                .negativeText(R.string.cancel_st)
                                .onPositive((dialog, which) ->
                                {
                                    dialog.dismiss();

                                    final String appPackageName = getPackageName();
                                    try {
                                        // Tries the store app through the market: URI first, and
                                        // falls back to the web store page when no activity can
                                        // handle it; the splash closes either way.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }

                                    finish();

                                }).onNegative((dialog, which) ->
                        {
                            dialog.dismiss();

                            finish();

                        }).cancelable(false)
                                .show();

                    }else {

                        new MaterialDialog.Builder(this)
                                .title(R.string.ForceUpdateTitle_st)
                                .content(str)
                                .contentColor(UiConstants.Colors.colorBlack)
                                .titleColor(UiConstants.Colors.colorBlack)
                                .positiveColor(UiConstants.Colors.colorBlack)
                                .negativeColor(UiConstants.Colors.colorBlack)
                                .positiveText(R.string.Update_st)
                                .negativeText(R.string.cancel_st)
                                .onPositive((dialog, which) ->
                                {
                                    dialog.dismiss();

                                    final String appPackageName = getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }

                                    finish();

                                }).onNegative((dialog, which) ->
                        {
                            dialog.dismiss();

                            pathToGo();

                        }).cancelable(false)
                                .show();
                    }

                } catch (ParseException e) {
                }

            }else {
                new MaterialDialog.Builder(this)
                        .title(R.string.ForceUpdateTitle_st)
                        .content(R.string.ForceUpdateDesc2_st)
                        .contentColor(UiConstants.Colors.colorBlack)
                        .titleColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .positiveText(R.string.Update_st)
                        .negativeText(R.string.cancel_st)
                        .onPositive((dialog, which) ->
                        {
                            dialog.dismiss();

                            final String appPackageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                            finish();

                        }).onNegative((dialog, which) ->
                {
                    dialog.dismiss();

                    finish();

                }).cancelable(false)
                        .show();
            }

        }else {

            // The update is not forced, so cancel routes into the app as usual.
            new MaterialDialog.Builder(this)
                    .title(R.string.ForceUpdateTitle_st)
                    .content(R.string.ForceUpdateDesc2_st)
                    .contentColor(UiConstants.Colors.colorBlack)
                    .titleColor(UiConstants.Colors.colorBlack)
                    .positiveColor(UiConstants.Colors.colorBlack)
                    .negativeColor(UiConstants.Colors.colorBlack)
                    .positiveText(R.string.Update_st)
                    .negativeText(R.string.cancel_st)
                    .onPositive((dialog, which) ->
                    {
                        dialog.dismiss();

                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                        finish();

                    }).onNegative((dialog, which) ->
            {
                dialog.dismiss();

                pathToGo();

            }).cancelable(false)
                    .show();

        }

    }

}
