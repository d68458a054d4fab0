/*
 * Shows the user's referral code and lets them share an invitation message through the system
 * share chooser. The code comes from the "UserCode" preference or, when absent, from the
 * getUserCode request, which then caches it in that preference. The invitation text is fetched
 * separately and stays empty until that request succeeds. Views start invisible in initUI and
 * animateControls reveals them with staggered fade-ins; onCreate always calls it and getUserData
 * may call it again.
 */
package com.torremex.www.naturallooks.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.DataResponse;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.Bungee;
import com.torremex.www.naturallooks.utils.Connectivity;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteFriends extends BaseActivity {

    private ImageView logo;
    private TextView description;
    private TextView UserCode;
    private Button sendButton;

    /**
     * Both strings start empty so sharing before the requests finish still builds a message, e.g.
     * " ( ABC123 )" with no invite text loaded.
     */
    private String userCodeSt = "";
    private String inviteText = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        getUserData();

        // Fetched only when connected; failures and unsuccessful responses are ignored, leaving
        // inviteText empty.
        if (Connectivity.isConnected(this))
            RetrofitClient.getInstance(InviteFriends.this).getAPIWorker().
                    getSystemResource(2).enqueue(new Callback<DataResponse>() {
                @Override
                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                    if (response.body() != null) {
                        DataResponse dataResponse = response.body();
                        if (dataResponse.getIsSucceeded())
                            inviteText = dataResponse.getData();
                    }
                }

                @Override
                public void onFailure(Call<DataResponse> call, Throwable t) {

                }
            });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Appends the code in brackets to the invite text, e.g. "Join us ( ABC123 )".
                sharingIntent.putExtra(Intent.EXTRA_TEXT, inviteText + " ( " + userCodeSt + " )");
                startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            }
        });

        animateControls();


    }

    private void getUserData() {
        userCodeSt = UtilityHelper.getPref("UserCode", this);
        // A missing preference and the literal string "null" both count as no cached code and
        // trigger a fetch.
        if (userCodeSt != null && !userCodeSt.equals("null")) {
            UserCode.setText(userCodeSt);
            animateControls();
        } else {
            if (Dialogs.isConnectedDialog(this, false))
                RetrofitClient.getInstance(InviteFriends.this).getAPIWorker().
                        getUserCode().enqueue(new Callback<DataResponse>() {
                    @Override
                    public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                        if (response.body() != null) {
                            DataResponse dataResponse = response.body();
                            if (dataResponse.getIsSucceeded()) {
                                userCodeSt = dataResponse.getData();
                                // Caches the fetched code so later visits skip the request.
                                UtilityHelper.putPref("UserCode", userCodeSt, InviteFriends.this);
                                UserCode.setText(userCodeSt);
                                animateControls();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DataResponse> call, Throwable t) {

                    }
                });
            else
                animateControls();
        }
    }

    private void initUI() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler
                (this.getApplicationContext(), InviteFriends.class, "InviteFriends"));
        setContentView(R.layout.activity_invite_friends);
        initControls();
        initDrawableMenu();
        // Sets the menu icon to an arrow; the navigation click finishes directly and skips the
        // slide transition that back() adds.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.InviteFriends_st, null);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        // Hidden here so animateControls can fade them in; calling it before this would let the
        // views flash visible.
        logo.setVisibility(View.INVISIBLE);
        UserCode.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        description.setVisibility(View.INVISIBLE);

        Picasso.get().load(R.drawable.app_logo).into(logo);


    }

    private void initControls() {
        // toolbar is assigned here because initUI attaches its navigation listener right after
        // this runs.
        toolbar = findViewById(R.id.toolbar);
        logo = findViewById(R.id.logo);
        UserCode = findViewById(R.id.UserCode);
        description = findViewById(R.id.description);
        sendButton = findViewById(R.id.sendButton);
    }


    /**
     * Logo and code appear after 500 ms, button and description after 1000 ms; each view's
     * postDelayed ties the runnable to that view's message queue.
     */
    private void animateControls() {
        logo.postDelayed(new Runnable() {
            @Override
            public void run() {
                logo.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logo);
            }
        }, 500);

        UserCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserCode.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(UserCode);
            }
        }, 500);


        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(sendButton);
            }
        }, 1000);


        description.postDelayed(new Runnable() {
            @Override
            public void run() {
                description.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(description);
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Runs the default back handling, then applies the slide-left transition.
     */
    public void back() {
        super.onBackPressed();
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
