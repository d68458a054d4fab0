/*
 * Hosts AdvertizeFragment and, on back press, skips ahead to the next screen chosen from the
 * stored session: Master, CompleteProfile or SignUp.
 */
package com.torremex.www.naturallooks.advertize;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.registration.CompleteProfile;
import com.torremex.www.naturallooks.registration.SignUp;
import com.torremex.www.naturallooks.utils.UtilityHelper;

public class AdvertizeActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertize_activity);
        // The fragment is added only on a fresh start; after recreation, the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, AdvertizeFragment.newInstance())
                    .commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never returns to a previous screen; it routes onward and finishes this one.
        whichActivityToGo();

    }

    private void startActivity(Class itemClass) {
        startActivity(new Intent(AdvertizeActivity.this, itemClass));
        finish();
    }

    private void whichActivityToGo() {
        // The profile flag is read at back-press time; a session token together with isCompleted
        // "true" leads to Master.
        String isCompleted = UtilityHelper.getPref("isCompleted", this);
        if (UtilityHelper.getSessionToken(this) != null) {
            if (isCompleted != null && isCompleted.equals("true"))
                startActivity(Master.class);
            else
                startActivity(CompleteProfile.class);
        } else
            startActivity(SignUp.class);


    }
}
