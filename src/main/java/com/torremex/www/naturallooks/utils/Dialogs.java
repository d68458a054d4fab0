/*
 * Collects the app's alert dialogs as static helpers, each building one dialog on the Activity it
 * is given. Most use MaterialDialog with black text and an OK button. Several attach button
 * callbacks that dismiss, finish the Activity, or navigate to Master or SignUp. Helpers that take
 * a WeakReference call get() when the dialog is built and again inside their callbacks. Only
 * notConnectedDialog checks the result for null, so the others need the Activity to still be alive
 * at both points.
 */
package com.torremex.www.naturallooks.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.payfortModels.UnavailableItem;
import com.torremex.www.naturallooks.registration.SignUp;

import java.lang.ref.WeakReference;
import java.util.List;

import static com.torremex.www.naturallooks.utils.UiConstants.Colors.colorBlack;

public class Dialogs {
    /**
     * Shared tint for the connectivity, back and loading dialogs. It is public and mutable, so any
     * change affects every dialog built afterwards.
     */
    public static int color = Color.parseColor("#000000");
    /**
     * Returns true at once when Connectivity reports a connection. Otherwise it shows the
     * no-internet alert and returns false without waiting for the user, so callers should stop
     * their work on false. finish decides whether pressing OK also closes the activity.
     */
    public static boolean isConnectedDialog(Activity activity,boolean finish){
        if(Connectivity.isConnected(activity))
            return true;
        else {
            new MaterialDialog.Builder(activity)
                    .title(R.string.noIntenetTitle_st)
                    .content(R.string.noIntenetDesc_st)
                    .contentColor(color)
                    .titleColor(color)
                    .positiveColor(color)
                    .positiveText(R.string.oK_st)
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        if(finish)
                        activity.finish();
                })
                    .show();
            return false;
        }
    }
    /**
     * Takes a weak reference so the caller need not hold the Activity. Nothing is shown once the
     * Activity has been collected; the OK action uses whatever get() returns when it runs.
     */
    public static void notConnectedDialog(WeakReference<Activity> activity, boolean finish){
        if (activity != null && activity.get() != null)
        new MaterialDialog.Builder(activity.get())
                .title(R.string.noIntenetTitle_st)
                .content(R.string.noIntenetDesc_st)
                .contentColor(color)
                .titleColor(color)
                .positiveColor(color)
                .positiveText(R.string.oK_st)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    if(finish)
                        activity.get().finish();
                })
                .show();
    }

    /**
     * With cancelable(false), back presses and outside taps do not close the alert; the user has
     * to press OK. A null activity shows nothing.
     */
    public static void cantBackDialog(Activity activity){
        if (activity != null)
            new MaterialDialog.Builder(activity)
                    .title(R.string.Youcantgoback_st)
                    .content(R.string.Pleasecompletetherequiredfields_st)
                    .contentColor(color)
                    .titleColor(color)
                    .positiveColor(color)
                    .positiveText(R.string.oK_st)
                    .cancelable(false)
                    .show();

    }

    /**
     * Builds the dialog without showing it, so the caller owns both show() and dismiss().
     * progress(true, 0) gives an indeterminate spinner. cancelable(false) keeps it on screen until
     * the caller dismisses it.
     */
    public static MaterialDialog initLoadingDialog(Activity activity){
        return new MaterialDialog.Builder(activity)
                .title(R.string.Loading_st)
                .content(R.string.pleaseWait_st)
                .progress(true, 0)
                .widgetColor(color)
                .contentColor(color)
                .titleColor(color)
                .cancelable(false)
                .build();
    }

    public static void websiteDialog(Activity activity) {


        // A plain Dialog inflated from website_dialog rather than a MaterialDialog, so each of its
        // two views needs its own click handler.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.website_dialog);

        TextView txtView = dialog. findViewById(R.id.websiteText);
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog is dismissed before the view intent starts, so it is not left open
                // behind the browser.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.vendor.example"));
                activity.startActivity(intent);
            }
        });
        TextView btn = dialog.findViewById(R.id.btn_dialog);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    public static void paymentOnlineSuccessDialog(Activity activity) {

        // Both buttons go back to Master and differ only in the EAT extra: OrderHistory for
        // tracking the order, Home for the start screen. With isCancellable(false), leaving the
        // dialog means choosing one of the two.
        new FancyGifDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.PendingForReview_st))
                .setMessage(activity.getResources().getString(R.string.TanksForOrder_st))
                .setNegativeBtnText(activity.getResources().getString(R.string.Home_st))
                .setPositiveBtnBackground("#8d6e63")
                .setPositiveBtnText(activity.getResources().getString(R.string.TrackOrder_st))
                .setNegativeBtnBackground("#8d6e63")
                .setGifResource(R.drawable.order_nice_gif)   //Pass your Gif here
                .isCancellable(false)
                .OnPositiveClicked(() -> {
                        Intent intent = new Intent(
                                activity,
                                Master.class);

                        intent.putExtra("EAT" , "OrderHistory");
                        // setFlags replaces any earlier flags and addFlags then ORs in CLEAR_TOP,
                        // so the intent carries both flags. The current activity finishes right
                        // after the start request.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();

                })
                .OnNegativeClicked(() -> {
                    Intent intent = new Intent(
                            activity,
                            Master.class);

                    intent.putExtra("EAT" , "Home");
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();

                })
                .build();
    }



    /**
     * Shows fixed error text from resources. The overload with errorMessage shows the caller's
     * text instead.
     */
    public static void paymentOnlineFailed(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.PaymentError_st))
                .content(activity.getResources().getString(R.string.PaymentErrorDesc_st))
                .contentColor(colorBlack)
                .titleColor(colorBlack)
                .positiveColor(colorBlack)
                .positiveText(R.string.oK_st)
                .show();
    }

    public static void paymentOnlinePending(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.PaymentPending_st))
                .content(activity.getResources().getString(R.string.PaymentPendingDesc_st))
                .contentColor(colorBlack)
                .titleColor(colorBlack)
                .positiveColor(colorBlack)
                .positiveText(R.string.oK_st)
                .onPositive((dialog, which) -> {
                    // Unlike the success dialog, no EAT extra is sent, so Master receives a bare
                    // intent with only CLEAR_TOP.
                    dialog.dismiss();
                    Intent intent = new Intent(
                            activity,
                            Master.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                })
                .show();
    }


    /**
     * errorMessage is shown verbatim as the content. The title stays the fixed payment error
     * string.
     */
    public static void paymentOnlineFailed(Activity activity,String errorMessage) {
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.PaymentError_st))
                .content(errorMessage)
                .contentColor(colorBlack)
                .titleColor(colorBlack)
                .positiveColor(colorBlack)
                .positiveText(R.string.oK_st)
                .show();
    }

    /**
     * The message is shown as given. The colours come from the black color resource rather than
     * the colorBlack constant used by the payment dialogs.
     */
    public static void notReceivingOrders(WeakReference<Activity> activity,String errorMessage) {
        new MaterialDialog.Builder(activity.get())
                .title(R.string.app_name)
                .content(errorMessage)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .positiveText(R.string.oK_st)
                .show();
    }

    /**
     * The description is fixed to the BusyDesc_st resource and the title is the app name. There is
     * no callback other than the default dismissal on OK.
     */
    public static void busyBrand(WeakReference<Activity> activity) {
        new MaterialDialog.Builder(activity.get())
                .title(R.string.app_name)
                .content(R.string.BusyDesc_st)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .positiveText(R.string.oK_st)
                .show();
    }
    /**
     * The caller supplies both the title and the message, so the same alert can serve different
     * add-to-cart failures.
     */
    public static void showAlertOnAddToCart(WeakReference<Activity> activity,String title, String errorMessage) {
        new MaterialDialog.Builder(activity.get())
                .title(title)
                .content(errorMessage)
                .contentColor(colorBlack)
                .titleColor(colorBlack)
                .positiveColor(colorBlack)
                .positiveText(R.string.oK_st)
                .show();
    }
    /**
     * Cancel has no callback and only closes the dialog. OK leaves the current screen for SignUp.
     */
    public static void signUpDialog(WeakReference<Activity> activity) {
        new MaterialDialog.Builder(activity.get())
                .title(R.string.SignDialogTitle_st)
                .content(R.string.SignDialogDesc_st)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.black)
                .positiveText(R.string.SignDialogButton_st)
                .negativeText(R.string.cancel_st)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(activity.get(),SignUp.class);
                    // NEW_TASK combined with CLEAR_TASK starts SignUp as the only activity in its
                    // task, so back cannot return to the earlier screens. finish() then closes the
                    // calling activity as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.get().startActivity(intent);
                    activity.get().finish();

                })
                .show();
    }


    public static void inActiveDialog(WeakReference<Activity> activity,
                                      List<UnavailableItem> unavailableList) {

        // Each product name is added after the header as " - name", with a newline between entries
        // but none after the last. For items A and B the result is the header, then " - A", a
        // newline and " - B". A null or empty list leaves only the header.
        String message = activity.get().getResources().getString(R.string.ItemsNotAvailabel_st);

        if (unavailableList != null && unavailableList.size() >0) {

            for (int i = 0; i< unavailableList.size(); i++) {

                if (i == unavailableList.size() -1) {
                    message = message + " - " + unavailableList.get(i).getProductName();
                }else{
                    message = message + " - " + unavailableList.get(i).getProductName() + "\n";
                }
            }
        }


        new MaterialDialog.Builder(activity.get())
                .title(activity.get().getResources().getString(R.string.ItemsNotAvailabelTitle_st))
                .content(message)
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .contentColor(colorBlack)
                .titleColor(colorBlack)
                .positiveColor(colorBlack)
                .positiveText(R.string.oK_st)
                .show();
    }


    public static void InActiveProductPerBranch(WeakReference<Activity> activity,
                                                 List<UnavailableItem> unavailableList) {

        // Joins the names the same way as inActiveDialog but starts from an empty string, so a
        // single item A gives " - A".
        String productsNames = "";

        if (unavailableList != null && unavailableList.size() >0) {

            for (int i = 0; i< unavailableList.size(); i++) {

                if (i == unavailableList.size() -1) {
                    productsNames = productsNames + " - " + unavailableList.get(i).getProductName();
                }else{
                    productsNames = productsNames + " - " + unavailableList.get(i).getProductName() + "\n";
                }
            }
        }
        // The joined names fill the format argument of InActiveProductPerBranch2_st. A null or
        // empty list passes an empty string into it.
        String message = "" + activity.get().getString(R.string.InActiveProductPerBranch2_st, productsNames);


        new MaterialDialog.Builder(activity.get())
                .title(activity.get().getResources().getString(R.string.app_name))
                .content(message)
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .contentColor(colorBlack)
                .titleColor(colorBlack)
                .positiveColor(colorBlack)
                .positiveText(R.string.oK_st)
                .show();
    }

    /**
     * The title comes from TimeTitle_st and the body is a fixed description. OK only dismisses the
     * dialog.
     */
    public static void UnAvailableBranchDialog(WeakReference<Activity> activity) {

        new MaterialDialog.Builder(activity.get())
                .title(R.string.TimeTitle_st)
                .content(R.string.UnAvailableBranchDescription_st)
                .contentColor(colorBlack)
                .titleColor(colorBlack)
                .positiveColor(colorBlack)
                .positiveText(R.string.oK_st)
                .show();
    }
    /**
     * A generic alert that shows msg under the app name, using the resource-based black colours.
     */
    public static void errorDialog(WeakReference<Activity> activity,String msg) {
        new MaterialDialog.Builder(activity.get())
                .title(R.string.app_name)
                .content(msg)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .positiveText(R.string.oK_st)
                .show();
    }
}
