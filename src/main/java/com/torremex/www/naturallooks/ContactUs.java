package com.torremex.www.naturallooks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.TextInputLayout;
import com.torremex.www.naturallooks.items.ContactUsItems;
import com.torremex.www.naturallooks.items.DataResponse;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Contact form that validates email and message and posts them as JSON. Also offers dial, WhatsApp
 * and social links. The numbers come from the server at start-up.
 */
public class ContactUs extends BaseActivity {
    // Resources variables.
    private ImageView CallImage;
    private ImageView WhatsAppImage;
    private ScrollView scrollContact;
    private Button sendButton;
    private TextInputLayout emailInput;
    private EditText emailEdit;
    private TextInputLayout messageInput;
    private EditText messageEdit;
    private ImageView facebookImage;
    private ImageView instagramImage;
    private ImageView twitterImage;
    private ImageView linkdinImage;
    // Contact numbers variable.
    private String PhoneNumber;
    private String WhatsAppNumber;
    // Variable for the dialog to work.
    MaterialDialog loading;
    @Override
    // When the activity is created.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        getNumbers();
        // Runs after initUI because the listeners need the bound views. getNumbers is
        // asynchronous, so the call and WhatsApp taps may come before the numbers arrive.
        setEventHandler();
    }
    // Sets the events handler.
    private void setEventHandler() {
        // Handles when the send button is clicked.
        sendButton.setOnClickListener(view -> {
            // Checks the user inputted values.
            if (validateControls()) {
                // Check the user connection to the internet.
                if (Dialogs.isConnectedDialog(this, false)){
                    // Shows the progress dialog to user.
                    loading = Dialogs.initLoadingDialog(this);
                    // Kept in a field so both callbacks can dismiss the same dialog.
                    loading.show();
                    // Send the email information to the server.
                    RetrofitClient.getInstance(this)
                            .getAPIWorker()
                            .sendContactMessage(setContactEntity())
                            .enqueue(new Callback<DataResponse>() {
                                @Override
                                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                    // Dismiss the loading dialog.
                                    loading.dismiss();
                                    // Retrofit gives a null body for non-2xx replies, so the inner
                                    // block runs only for parsed successful replies.
                                    if (response.body() != null)
                                    {
                                        // If the message was sent successfully.
                                        if (response.body().getIsSucceeded()) {
                                            // Clear the email editor.
                                            emailEdit.setText("");
                                            // Clear the message editor.
                                            messageEdit.setText("");
                                            // Show successful dialog.
                                            new MaterialDialog.Builder(ContactUs.this)
                                                    .title(R.string.contactUsSend_st)
                                                    .content(R.string.thanksWeWillContact_st)
                                                    .contentColor(UiConstants.Colors.colorContact)
                                                    .titleColor(UiConstants.Colors.colorContact)
                                                    .positiveColor(UiConstants.Colors.colorContact)
                                                    .positiveText(R.string.oK_st)
                                                    .cancelable(false)
                                                    .show();
                                            // If the server could not handle the message.
                                        } else {
                                            // The fields are not cleared on this path, so the user
                                            // can resend the same text.
                                            Toast.makeText(ContactUs.this, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                                        }
                                    } else
                                        Toast.makeText(ContactUs.this, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onFailure(Call<DataResponse> call, Throwable t) {
                                    // Dismiss the loading dialog.
                                    loading.dismiss();
                                    Toast.makeText(ContactUs.this, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });
        // Handles when the call image is clicked.
        CallImage.setOnClickListener(view -> {
            // Null until getNumbers succeeds, so early taps do nothing. ACTION_DIAL only opens the
            // dialer with the number filled in and places no call.
            if (PhoneNumber != null) {
                // Create an android call intent.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Give the created intent a path.
                intent.setData(Uri.parse("tel:" + PhoneNumber));
                // Start the intent.
                startActivity(intent);
            }
        });
        // Handles when the WhatsApp image is clicked.
        WhatsAppImage.setOnClickListener(view -> {
            // Null until getNumbers succeeds. The ContactUs_st string is passed along with the
            // number.
            if (WhatsAppNumber != null) {
                UtilityHelper.openWhatsAppConversationUsingUri(this, WhatsAppNumber, getResources().getString(R.string.ContactUs_st));
            }
        });
        // Handles when the Facebook image is clicked.
        facebookImage.setOnClickListener(view -> {
            // Create a link for the facebook page.
            Intent link = new Intent(Intent.ACTION_VIEW);
            // Give the created intent a path.
            link.setData(Uri.parse("https://www.facebook.com/exampleshop/"));
            // Start the intent.
            startActivity(link);
        });
        // Handles when the Instagram image is clicked.
        instagramImage.setOnClickListener(view -> {
            Intent instagramLink;
            // getPackageInfo throws when the Instagram app is not installed. That exception is
            // what picks the web link; the app link is used only when the package exists.
            try {
                // Get the Instagram package information from the user phone.
                getPackageManager().getPackageInfo("com.instagram.android", 0);
                // Create an intent to open the internet link.
                instagramLink = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/exampleshop"));
            } catch (Exception e) {
                // If no Instagram was found on the user's phone then open a page view.
                instagramLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/exampleshop"));
            }
            // Start the intent.
            startActivity(instagramLink);
        });
        // Handles when the Twitter image is clicked.
        twitterImage.setOnClickListener(view -> {
            // Create a link for the twitter page.
            Intent link = new Intent(Intent.ACTION_VIEW);
            // Give the created intent a path.
            link.setData(Uri.parse("https://twitter.com/examplecompany"));
            // Start the intent.
            startActivity(link);
        });
        // Handles when the LinkedIn image is clicked.
        linkdinImage.setOnClickListener(view -> {
            // Create a link for the LinkedIn page.
            Intent link = new Intent(Intent.ACTION_VIEW);
            // Give the created intent a path.
            link.setData(Uri.parse("https://www.linkedin.com/company/examplecompany"));
            // Start the intent.
            startActivity(link);
        });
    }
    // Entity to be sent to the server.
    private RequestBody setContactEntity() {
        RequestBody body;
        JSONObject postData;
        try {
            // Create a json object to add our parameters.
            postData = new JSONObject();
            // Add Email parameter.
            postData.put("Email", emailEdit.getText().toString().trim());
            // Add Message parameter.
            postData.put("Message", messageEdit.getText().toString().trim());
            // Create a request body object to be sent to the server.
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());
            // Return the result.
            return body;
        } catch (JSONException e) {
            return null;
        }
    }
    // Checks the user inputted values.
    private boolean validateControls() {
        // Reset the email input errors.
        emailInput.setError(null);
        // Reset the message input errors.
        messageInput.setError(null);
        // If the email is empty.
        if (emailEdit.getText().toString().trim().length() < 1) {
            // Set the shake animation and the error.
            setControlError(emailEdit, emailInput, R.string.pleaseAddEmail_st);
            // Checks run in this order: empty email, then email format, then empty message. The
            // first failure returns, so only one field shows an error at a time. Both errors were
            // cleared above, so a corrected field loses its old error. Trimming makes
            // whitespace-only input count as empty.
            return false;
            // Check if the email is valid.
        } else if (!UtilityHelper.isEmailValid(emailEdit.getText().toString().trim())) {
            // Set the shake animation and the error.
            setControlError(emailEdit, emailInput, R.string.pleaseAddValidEmail_st);
            return false;
            // If the message is empty.
        } else if (messageEdit.getText().toString().trim().length() < 1) {
            // Set the shake animation and the error.
            setControlError(messageEdit, messageInput, R.string.pleaseAddaMessage_st);
            return false;
        }
        // Reached only when all three checks pass.
        return true;
    }
    // Sets the shake animation and the error.
    private void setControlError(EditText editControl, TextInputLayout txtInputControl, int erMsg) {
        // Plays the shake animation.
        YoYo.with(Techniques.Shake)
                .playOn(editControl);
        // Reset the editor text.
        editControl.setText("");
        // Set the input layout error message.
        txtInputControl.setError(getResources().getString(erMsg));
        // Focus on the editor.
        editControl.requestFocus();
        // Scrolls the layout to the control to be seen.
        scrollContact.smoothScrollTo(0, editControl.getBottom());
    }
    // Gets the contact numbers.
    private void getNumbers() {
        // Get the numbers from the server.
        RetrofitClient.getInstance(this)
                .getAPIWorker()
                .getContactInfo()
                .enqueue(new Callback<ContactUsItems>() {
                    @Override
                    public void onResponse(Call<ContactUsItems> call, Response<ContactUsItems> response) {
                        if (response.body() != null) {
                            // Get the response body.
                            ContactUsItems contactUsItems = response.body();
                            // If the reply fails, has no body, or is not successful, both numbers
                            // stay null and the two icons stay inert.
                            if (contactUsItems.getIsSucceeded()) {
                                // Get the phone number.
                                PhoneNumber = contactUsItems.getContactCallNumber();
                                // Set the WhatsApp number to be used.
                                WhatsAppNumber = contactUsItems.getContactWhatsAppNumber();
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ContactUsItems> call, Throwable t) {
                    }
                });
    }
    // Initialize the user interface.
    private void initUI() {
        // This handler is process-wide, so it replaces whatever handler a previously opened screen
        // installed.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ContactUs.class, "ContactUs"));
        setContentView(R.layout.activity_contact_us);
        // Hide the keyboard from showing up by itself.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.ContactUs_st, null);
        toolbar.setNavigationOnClickListener(view -> finish());
        // Hide the call image after the activity is created.
        CallImage.setVisibility(View.INVISIBLE);
        // Hide the WhatsApp image after the activity is created.
        WhatsAppImage.setVisibility(View.INVISIBLE);
        // Set the email text layout color.
        UtilityHelper.tintWidget(emailEdit, UiConstants.Colors.colorWhite);
        // Set the message text layout color.
        UtilityHelper.tintWidget(messageEdit, UiConstants.Colors.colorWhite);
        // Hide the Facebook image after the activity is created.
        facebookImage.setVisibility(View.INVISIBLE);
        // Hide the Instagram image after the activity is created.
        instagramImage.setVisibility(View.INVISIBLE);
        // Hide the Twitter image after the activity is created.
        twitterImage.setVisibility(View.INVISIBLE);
        // Hide the LinkedIn image after the activity is created.
        linkdinImage.setVisibility(View.INVISIBLE);
        // Start the animation controllers.
        animateControls();
    }
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        emailEdit = findViewById(R.id.emailEdit);
        messageEdit = findViewById(R.id.messageEdit);
        CallImage = findViewById(R.id.CallImage);
        WhatsAppImage = findViewById(R.id.WhatsAppImage);
        scrollContact = findViewById(R.id.scrollContact);
        sendButton = findViewById(R.id.sendButton);
        emailInput = findViewById(R.id.emailInput);
        messageInput = findViewById(R.id.messageInput);
        facebookImage = findViewById(R.id.facebookImage);
        instagramImage = findViewById(R.id.instagramImage);
        twitterImage = findViewById(R.id.twitterImage);
        linkdinImage = findViewById(R.id.linkdinImage);
    }
    // Start the animation controllers.
    private void animateControls() {
        // Start the Call image animation after its visibility is set.
        CallImage.postDelayed(() -> {
            // All six icons use the same 500 ms delay, so they appear together. Each is made
            // visible just before its animation plays.
            CallImage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInLeft)
                    .playOn(CallImage);
        }, 500);
        // Start the WhatsApp image animation after its visibility is set.
        WhatsAppImage.postDelayed(() -> {
            WhatsAppImage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInRight)
                    .playOn(WhatsAppImage);
        }, 500);
        // Start the Facebook image animation after its visibility is set.
        facebookImage.postDelayed(() -> {
            facebookImage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown)
                    .playOn(facebookImage);
        }, 500);
        // Start the Instagram image animation after its visibility is set.
        instagramImage.postDelayed(() -> {
            instagramImage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown)
                    .playOn(instagramImage);
        }, 500);
        // Start the Twitter image animation after its visibility is set.
        twitterImage.postDelayed(() -> {
            twitterImage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown)
                    .playOn(twitterImage);
        }, 500);
        // Start the Linkedin image animation after its visibility is set.
        linkdinImage.postDelayed(() -> {
            linkdinImage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown)
                    .playOn(linkdinImage);
        }, 500);
    }
    // Attach context for the activity.
    protected void attachBaseContext(Context newBaseContext) {
        // The wrapping must happen here, before any layout is inflated, or the ViewPump
        // interceptors will not apply to this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBaseContext));
    }
}
