/*
 * Shows one advertisement image fetched from the API, then routes to Master, CompleteProfile or
 * SignUp. onViewCreated loads the ad when connected and otherwise routes at once; every failure or
 * empty-result path also routes at once through skipAfter(0). Once the image loads, skipAfter(3)
 * starts a three-second countdown on the timer button and posts the shared runnable, which routes
 * when it fires. Tapping the timer button skips the wait, and tapping the image opens Master with
 * extras naming the ad's product, category or brand; both cancel the pending runnable first so the
 * countdown cannot route a second time.
 */
package com.torremex.www.naturallooks.advertize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.registration.CompleteProfile;
import com.torremex.www.naturallooks.registration.SignUp;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.Bungee;
import com.torremex.www.naturallooks.utils.Connectivity;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdvertizeFragment extends Fragment {

    private TimerButton timerButton;
    private ImageView advertiseImage;
    private ProgressBar progressBar;

    /**
     * Profile-complete flag, read once when the view is created; whichActivityToGo compares it
     * with "true".
     */
    private String isCompleted;

    /**
     * Created along with the fragment and bound to the main looper; it delays the shared routing
     * runnable.
     */
    private final Handler handler = new Handler();
    private Runnable runnable =
            new Runnable() {
                @Override
                public void run() {
                    whichActivityToGo();
                }
            };
    /**
     * Host activity captured in onAttachToContext; used for preferences, the API client and
     * navigation.
     */
    private Activity activity;
    /**
     * Last reply body, assigned even when the reply reports failure; the click handlers do nothing
     * while it is null.
     */
    private AdvertizingModel advertizingModel;

    public static AdvertizeFragment newInstance() {
        return new AdvertizeFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.advertize_fragment,
                container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isAdded guard skips all setup if the fragment is no longer attached to its activity.
        if (isAdded()) {
            isCompleted = UtilityHelper.getPref("isCompleted", activity);
            timerButton = view.findViewById(R.id.timer_button);
            advertiseImage = view.findViewById(R.id.advertiseImage);
            progressBar = view.findViewById(R.id.progressBar);
            // SRC_IN tints the spinner white while keeping its shape.
            progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorWhite, android.graphics.PorterDuff.Mode.SRC_IN);


            showProgressBar();

            // Without a connection the ad is skipped and routing happens immediately.
            if (Connectivity.isConnected(activity))
                getAdvertiseAPI();
             else
                skipAfter(0);

            // The skip button is ignored until a reply body has been received; after that it
            // disables both views, stops the animation and cancels the timer before routing, so
            // the delayed runnable cannot start a second screen.
            timerButton.setCustomClickListener(new TimerButton.CustomOnClickListener() {
                @Override
                public void onClick(View v) {
                    if (advertizingModel != null) {
                        advertiseImage.setEnabled(false);
                        timerButton.setEnabled(false);
                        timerButton.end();
                        handler.removeCallbacks(runnable);
                        whichActivityToGo();
                    }
                }
            });

            advertiseImage.setOnClickListener(v -> {
                if (advertizingModel != null && advertizingModel.getData() != null) {
                    advertiseImage.setEnabled(false);
                    timerButton.setEnabled(false);
                    timerButton.end();
                    handler.removeCallbacks(runnable);
                    Intent intent = new Intent(getActivity(), Master.class);
                    // Link target precedence is product, then category, then brand; when none is
                    // set, Master opens without GCM extras.
                    if (advertizingModel.getData().getProductId() != null) {
                        intent.putExtra("GCM", "Product");
                        intent.putExtra("GCMID", advertizingModel.getData().getProductId());
                    } else if (advertizingModel.getData().getCategoryId() != null) {
                        intent.putExtra("GCM", "Category");
                        intent.putExtra("GCMID", advertizingModel.getData().getCategoryId());
                    } else if (advertizingModel.getData().getBrandId() != null) {
                        intent.putExtra("GCM", "Brand");
                        intent.putExtra("GCMID", advertizingModel.getData().getBrandId());
                    }
                    activity.startActivity(intent);
                    Bungee.windmill(activity);
                    // Finishing removes the ad screen, so back from Master does not return to it.
                    activity.finish();
                }
            });
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Each nested check below falls back to skipAfter(0), so only a successful reply with at least
     * one image keeps the screen open.
     */
    private void getAdvertiseAPI() {
        showProgressBar();
        Call<AdvertizingModel> call =
                RetrofitClient
                        .getInstance(activity)
                        .getAPIWorker()
                        .getAdvertise(1);
        call.enqueue(new Callback<AdvertizingModel>() {
            @Override

            public void onResponse(Call<AdvertizingModel> call, Response<AdvertizingModel> response) {
                if (response.body() != null) {
                    // Stored before the success check, so even a failed reply makes the model
                    // non-null and enables the skip button.
                    advertizingModel = response.body();
                    if (advertizingModel.getIsSucceeded()) {
                        if (advertizingModel.getData() != null) {
                            if (advertizingModel.getData().getImages() != null) {
                                if (advertizingModel.getData().getImages().size() > 0) {
                                    // Only the first image is displayed; Picasso loads it into
                                    // advertiseImage and reports the outcome through the callback.
                                    Picasso.get()
                                            .load(advertizingModel.getData().getImages().get(0).getImageUrl())
                                            .into(advertiseImage, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    hideProgressBar();
                                                    // The countdown starts only once the image is
                                                    // visible, which gives the ad 3 seconds on screen.
                                                    skipAfter(3);
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    hideProgressBar();
                                                    skipAfter(0);
                                                }
                                            });
                                } else
                                    skipAfter(0);
                            } else
                                skipAfter(0);
                        } else
                            skipAfter(0);
                    } else
                        skipAfter(0);

                } else
                    skipAfter(0);
            }

            @Override
            public void onFailure(Call<AdvertizingModel> call, Throwable t) {
                skipAfter(0);
            }
        });
    }


    // time is in seconds; 0 moves on immediately
    private void skipAfter(int time) {
        // Any non-zero value starts the animation and the timer together; for example, 3 becomes
        // 3000 ms for both the button and the posted runnable, keeping them in step.
        if (time == 0) {
            whichActivityToGo();
        } else {
            time = time * 1000;
            timerButton.setDuration(time);
            timerButton.startAnimation();
            handler.postDelayed(runnable, time);
        }
    }

    /**
     * Clears the activities above the target if it is already in the task, then finishes the host;
     * does nothing once the fragment is detached.
     */
    private void startActivity(Class itemClass) {
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), itemClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    private void whichActivityToGo() {
        // No session token leads to SignUp; a token with isCompleted "true" leads to Master, and
        // any other value to CompleteProfile.
        if (UtilityHelper.getSessionToken(activity) != null) {
            if (isCompleted != null && isCompleted.equals("true"))
                startActivity(Master.class);
            else
                startActivity(CompleteProfile.class);
        } else
            startActivity(SignUp.class);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // On API 23 and up, onAttachToContext is reached only from here, because the Activity
        // overload skips it on those versions.
        onAttachToContext(context);

    }

    /**
     * Deprecated in API 23.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // In case of version below marshmallow onAttachToContext is called in onAttach(Activity)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    // Keeps a reference to the host activity
    protected void onAttachToContext(final Context context) {

        // Only an Activity context is kept; any other context leaves the activity field unchanged.
        if (context instanceof Activity) {
            this.activity = ((Activity) context);
        }
    }
}
