/*
 * Shows a privacy policy web page inside this activity, under a toolbar whose back-arrow icon
 * closes the activity. onCreate builds the UI through initUI, which inflates the layout, looks up
 * the toolbar and WebView, and configures the arrow icon and title. Only after that does it load
 * the fixed page URL into the WebView. The base context is wrapped with ViewPump so that view
 * inflation passes through that library.
 */
package com.torremex.www.naturallooks.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UiConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SignUpRecourse extends AppCompatActivity {

    private MaterialMenuDrawable materialMenu;
    private Toolbar toolbar;
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // initUI must run before loadUrl, because it inflates the layout and assigns webView;
        // loading first would call a method on a null field.
        initUI();

        webView.loadUrl("https://api.example/WebAPI/privacy_policy.html");


    }

    private void initUI() {
        //setting custom exception handler
         Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this,SignUpRecourse.class,"SignUpRecourse"));
        setContentView(R.layout.activity_sign_up_recourse);

        // Must follow setContentView, since findViewById only searches the layout that is already
        // inflated.
        initControls();

        materialMenu = new MaterialMenuDrawable(SignUpRecourse.this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        // The RTL direction is set only for exactly "ar" or "en"; null or any other code leaves
        // the drawable's own default.
        if (GlobalConstants.UserLanguage!=null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            }else if(GlobalConstants.UserLanguage.equals("en")){
                materialMenu.setRTLEnabled(false);
            }
        }
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        // The toolbar has to be registered as the action bar first; otherwise getSupportActionBar
        // returns null and the title below is skipped.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.PrivacyPolicy_st));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
