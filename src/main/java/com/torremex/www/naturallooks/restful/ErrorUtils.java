/*
 * Turns a failed Retrofit response into a dialog for the user. parseError reads the error body as
 * an ErrorModel, takes the first error's code and message, and passes them to showErrorDialog. A
 * missing or unreadable body becomes the catch-all code 9001. showErrorDialog replaces known codes
 * with localized strings, keeps the given text for any other code, and shows a centered one-button
 * MaterialDialog whose title includes the code. Both methods are static and keep no state.
 */
package com.torremex.www.naturallooks.restful;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.ErrorModel;
import com.torremex.www.naturallooks.utils.UiConstants;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import retrofit2.Response;

public class ErrorUtils {

    /**
     * The context is held only weakly, so if the screen is gone by the time the error arrives, no
     * dialog is shown.
     */
    public static void parseError(Response<?> response, WeakReference<? extends Context> weakReference) {
        try {
            // errorBody() is null for a successful response, so a 2xx response passed here still
            // shows the generic dialog.
            if (response.errorBody() != null) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass captures the ErrorModel type for Gson. For a
                // non-generic class this has the same effect as passing ErrorModel.class.
                final Type type = new TypeToken<ErrorModel>() {
                }.getType();
                ErrorModel errorModel;
                // The error body is a one-shot stream that this call consumes. If the body is
                // empty, Gson returns null and the generic 9001 dialog appears.
                errorModel = gson.fromJson(response.errorBody().charStream(), type);
                if (errorModel != null) {
                    // Only the first entry of the errors list is used. An empty list throws
                    // IndexOutOfBoundsException and a null list throws NullPointerException, and
                    // both end in the catch below with code 9001.
                    Log.e("errorModel", "Code= " + errorModel.getErrors().get(0).getErrorCode());
                    Log.e("errorModel", "Message= " + errorModel.getErrors().get(0).getErrorMessage());
                    showErrorDialog(weakReference, errorModel.getErrors().get(0).getErrorCode(), errorModel.getErrors().get(0).getErrorMessage());
                } else {
                    showErrorDialog(weakReference, 9001, null);
                }
            } else {
                showErrorDialog(weakReference, 9001, null);
            }
        } catch (Exception e) {
            // The catch also covers the dialog calls above, so an exception thrown while building
            // a dialog leads to a second attempt with code 9001. Malformed JSON thrown by Gson
            // also ends up here.
            showErrorDialog(weakReference, 9001, null);
        }
    }

    // Known error codes get a localized message; unknown codes keep the server message.
    public static void showErrorDialog(WeakReference<? extends Context> weakReference, int errorCode, String message) {

        // Nothing is shown once the referenced context has been collected. It is dereferenced
        // here and again in the builder.
        if (weakReference.get() == null)
            return;
        Resources res = weakReference.get().getResources();


        // The order of the cases does not matter; for example, 43, 29, 47 and 39 come after higher
        // codes. For example, code 16 with server text shows ErrorPromoCodeNotExists_st instead.
        // Codes with no case, such as 24, 40 or 99, reach default and keep the message passed in.
        switch (errorCode) {
            case 0:
                message = res.getString(R.string.ErrorNone_st);
                break;
            case 1:
                message = res.getString(R.string.ErrorInvalidPropertyValue_st);
                break;
            case 2:
                message = res.getString(R.string.ErrorAuthinticatedUser_st);
                break;
            case 3:
                message = res.getString(R.string.ErrorInternalServerError_st);
                break;

            //---------------------------------------Specific Errors------------------------------------------------

            case 4:
                message = res.getString(R.string.ErrorUserDoesNotExist_st);
                break;

            case 5:
                message = res.getString(R.string.ErrorInvalidVerificationCode_st);
                break;

            case 6:
                message = res.getString(R.string.ErrorExpiredVerificationCode_st);
                break;

            case 7:
                message = res.getString(R.string.ErrorDeviceNotActive_st);
                break;

            case 8:
                message = res.getString(R.string.ErrorResendActivationCodePeriod_st);
                break;

            case 9:
                message = res.getString(R.string.ErrorReferralCodeNotExist_st);
                break;

            case 10:
                message = res.getString(R.string.ErrorAlreadyEnteredReffarlCode_st);
                break;

            case 11:
                message = res.getString(R.string.ErrorSelfUserCode_st);
                break;

            case 12:
                message = res.getString(R.string.ErrorNoEnoughBalance_st);
                break;

            case 13:
                message = res.getString(R.string.ErrorTransferForSameUser_st);
                break;

            case 14:
                message = res.getString(R.string.ErrorCannotGetPromotionInfo_st);
                break;

            case 15:
                message = res.getString(R.string.ErrorOrderAmountDoesNotReachtheMinimumValue_st);
                break;

            case 16:
                message = res.getString(R.string.ErrorPromoCodeNotExists_st);
                break;

            case 17:
                message = res.getString(R.string.ErrorNotActivated_st);
                break;

            case 18:
                message = res.getString(R.string.ErrorPromoCodeUsed_st);
                break;

            case 19:
                message = res.getString(R.string.ErrorExpired_st);
                break;

            case 20:
                message = res.getString(R.string.ErrorUserInActive_st);
                break;


            case 21:
                message = res.getString(R.string.ErrorOutOfStock_st);
                break;

            case 22:
                message = res.getString(R.string.ErrorNotEnoughPoints_st);
                break;

            case 23:
                message = res.getString(R.string.ErrorRewardCanBeRedeemedOnce_st);
                break;

            case 36:
                message = res.getString(R.string.ErrorWhileDeletingPaymentCard_st);
                break;
            //--------------------------------------Order Errors--------------------------------------------------

            case 37:
                message = res.getString(R.string.ErrorCanOrderError_st);
                break;

            case 38:
                message = res.getString(R.string.ErrorOrderSchedulingError_st);
                break;

            case 45:
                message = res.getString(R.string.ErrorMerchantCanOrder_st);
                break;

            case 46:
                message = res.getString(R.string.ErrorBusyBrand_st);
                break;

            case 48:
                message = res.getString(R.string.ErrorSupportsBrandPreOrderOnly_st);
                break;

            case 49:
                message = res.getString(R.string.ErrorOutOfDeliveryZone_st);
                break;

            case 43:
                message = res.getString(R.string.ErrorNoAvailableBranches_st);
                break;

            case 54:
                message = res.getString(R.string.ErrorBranchDeliveryDisabled_st);
                break;

            case 29:
                message = res.getString(R.string.ErrorCardDeactiveError_st);
                break;

            case 47:
                message = res.getString(R.string.ErrorCanDeliverError_st);
                break;
            case 39:
                message = res.getString(R.string.ErrorNoOrdersWhileThereIsPending_st);
                break;

            // 9001 is the code parseError uses whenever the error body is missing or cannot be
            // read.
            case 9001:
                message = res.getString(R.string.SomeWrong_st);
                break;

            default:
                break;
        }

        // The code is always appended to the title, 9001 included. For example, the title is the
        // Oops string, a space, then 16.
        String title = res.getString(R.string.Oops_st) + " " + errorCode;
        String content = message;

        // This branch is reached by an unknown code with no message, such as showErrorDialog(ref,
        // 99, null). The body then shows the generic string, while the title still shows 99.
        if (message == null) {
            content = res.getString(R.string.SomeWrong_st);
        }

        // The dialog has only a positive OK button and no listener, so pressing it just closes the
        // dialog.
        new MaterialDialog.Builder(weakReference.get())
                .title(title)
                .content(content)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .show();


    }
}
