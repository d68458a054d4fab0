/*
 * Loads one branch's details by id from the REST API and fills the screen with image, name, and
 * address, hours and phone lines. Dial and map buttons appear only when the data supports them.
 * onCreate reads the extras, builds the views, then starts the request, since both the title and
 * the request id come from the extras. A spinner shows during the request and is hidden on
 * response, on failure, or by a delayed Runnable after 7 seconds. Server errors and bodyless
 * responses go to ErrorUtils, which shows a dialog.
 */
package com.torremex.www.naturallooks.branches;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Picasso;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.UiConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One branch, by the "Title" and "id" extras: image, name, address, working hours and phone, with
 * dialing and the location in the maps app.
 */
public class BranchDetails extends BaseActivity {

    private String Title;
    private int id;
    /**
     * Set from a response body; holds the whole envelope, not only the branch.
     */
    private BranchesDetailsItems items;

    /**
     * Made visible only by setBranch, so it keeps its layout visibility until a branch arrives.
     */
    private View contentLayout;
    private ProgressBar progressBar;
    private ImageView branchImage;
    private TextView branchName;
    private TextView branchAddress;
    private TextView branchHours;
    private TextView branchPhone;
    private Button callButton;
    private Button mapButton;

    /**
     * Handler() binds to the looper of the creating thread; fields are initialized when the
     * framework constructs the activity on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Fallback that hides the spinner if neither callback has run within the delay set in getData.
     */
    private final Runnable runnable = () -> {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initUI();
        getData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        Title = intent.getStringExtra(UiConstants.BranchDetails.Title);
        // Defaults to 0 when the extra is absent, and 0 is then sent as the branch id.
        id = intent.getIntExtra(UiConstants.BranchDetails.id, 0);
    }

    private void initUI() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), BranchDetails.class, "BranchDetails"));
        setContentView(R.layout.activity_branch_details);
        toolbar = findViewById(R.id.toolbar);
        contentLayout = findViewById(R.id.contentLayout);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        branchImage = findViewById(R.id.branchImage);
        branchName = findViewById(R.id.branchName);
        branchAddress = findViewById(R.id.branchAddress);
        branchHours = findViewById(R.id.branchHours);
        branchPhone = findViewById(R.id.branchPhone);
        callButton = findViewById(R.id.callButton);
        mapButton = findViewById(R.id.mapButton);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // Uses the extra as literal title text when it is given, otherwise the generic branches
        // string resource.
        if (Title != null)
            initToolBar(getResources(), 0, Title);
        else
            initToolBar(getResources(), R.string.OurBranches_st, null);
        // Back closes the screen directly, with no transition, unlike AddToBasketPager.
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    private void getData() {
        // Nothing is requested when the connectivity check fails, so the content stays as laid
        // out.
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // Caps the spinner at 7000 ms if no callback arrives.
            handler.postDelayed(runnable, 7000L);
            RetrofitClient.getInstance(this).getAPIWorker().getBranchDetails(id).enqueue(new Callback<BranchesDetailsItems>() {
                @Override
                public void onResponse(@NonNull Call<BranchesDetailsItems> call, @NonNull Response<BranchesDetailsItems> response) {
                    // Cancels the fallback so it cannot run after the spinner has already been
                    // handled.
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        items = response.body();
                        // Boolean.TRUE.equals treats a null IsSucceeded as failure without
                        // unboxing null.
                        if (Boolean.TRUE.equals(items.getIsSucceeded())) {
                            if (items.getBranchModel() != null)
                                setBranch(items.getBranchModel());
                        } else if (items.getErrors() != null && items.getErrors().size() > 0) {
                            // Only the first server error is shown, with its code and message.
                            ErrorUtils.showErrorDialog(new WeakReference<>(BranchDetails.this), items.getErrors().get(0).getErrorCode(), items.getErrors().get(0).getErrorMessage());
                        } else {
                            // A failure flag with no error list still produces a dialog, using
                            // code 9001 and no message.
                            ErrorUtils.showErrorDialog(new WeakReference<>(BranchDetails.this), 9001, null);
                        }
                    } else {
                        // A null body, as Retrofit gives for a non-2xx status, leaves ErrorUtils
                        // to read the error from the raw response.
                        ErrorUtils.parseError(response, new WeakReference<>(BranchDetails.this));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BranchesDetailsItems> call, @NonNull Throwable t) {
                    // Call failures only hide the spinner; no dialog is shown.
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void setBranch(BranchesDetailsItems.BranchModel branch) {
        contentLayout.setVisibility(View.VISIBLE);

        // A null or empty URL loads the placeholder directly, and a URL that fails to load falls
        // back to the same placeholder.
        if (branch.getImageUrl() != null && !branch.getImageUrl().isEmpty())
            Picasso.get().load(branch.getImageUrl()).error(R.drawable.long_place_holder).fit().centerCrop().into(branchImage);
        else
            Picasso.get().load(R.drawable.long_place_holder).fit().centerCrop().into(branchImage);

        // Falls back to the title extra, which may itself be null, when the server omits the name;
        // the map label below reuses this value.
        String name = branch.getName() != null ? branch.getName() : Title;
        branchName.setText(name);

        // Each value fills its string resource's parameter and hides the row when null or empty,
        // as setLine does.
        setLine(branchAddress, branch.getAddress(), R.string.AddressWithParam_st);
        setLine(branchHours, branch.getWorkingHours(), R.string.WorkingHoursWithParam_st);
        setLine(branchPhone, branch.getPhone(), R.string.PhoneWithParam_st);

        // Dialing needs a phone number, the map link both coordinates.
        if (branch.getPhone() != null && !branch.getPhone().isEmpty()) {
            callButton.setVisibility(View.VISIBLE);
            callButton.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                intent.setData(Uri.parse("tel:" + branch.getPhone()));
                startActivity(intent);
            });
        } else {
            callButton.setVisibility(View.GONE);
        }

        if (branch.getLatitude() != null && branch.getLongitude() != null) {
            mapButton.setVisibility(View.VISIBLE);
            mapButton.setOnClickListener(view -> {
                // The query carries both coordinates and the shown name in parentheses as a label,
                // for example loc:30.1,31.2 (Main) for those values.
                String uri = "http://maps.google.com/maps?q=loc:" + branch.getLatitude() + "," + branch.getLongitude() + " (" + name + ")";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            });
        } else {
            mapButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a line only for a non-empty value; format must be a string resource taking one
     * argument, filled through getString(format, value).
     */
    private void setLine(TextView textView, String value, int format) {
        if (value != null && !value.isEmpty()) {
            textView.setText(getResources().getString(format, value));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
