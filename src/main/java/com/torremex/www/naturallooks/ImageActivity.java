/*
 * Shows one image full-screen under a toolbar title, both taken from the launching intent.
 * onCreate reads the extras before building the UI because the toolbar title comes from them. The
 * toolbar arrow and the system back button both go through back(), which picks the exit animation
 * from the FromCheckOut flag.
 */
package com.torremex.www.naturallooks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Picasso;
import com.torremex.www.naturallooks.utils.Bungee;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Full-screen view of one image, by the "Title" and "ImageURL" extras. Opened from the cart or
 * checkout ("FromCheckOut" true) it leaves with the cart's split animation; opened from a product's
 * image slider it leaves through the shared "image" transition back to the slide.
 */
public class ImageActivity extends BaseActivity {

    private ImageView image;
    private String Title;
    private String ImageURL;
    private boolean FromCheckOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initUI();
        // A missing or empty URL loads the placeholder directly. A URL that fails to load falls
        // back to the same placeholder through error().
        if (ImageURL != null && !ImageURL.isEmpty())
            Picasso.get().load(ImageURL).error(R.drawable.place_holder).into(image);
        else
            Picasso.get().load(R.drawable.place_holder).into(image);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        Title = intent.getStringExtra("Title");
        ImageURL = intent.getStringExtra("ImageURL");
        FromCheckOut = intent.getBooleanExtra("FromCheckOut", false);
    }

    private void initUI() {
        // Replaces the process-wide default handler, so uncaught crashes from now on are reported
        // with this screen's class and name.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ImageActivity.class, "ImageActivity"));
        setContentView(R.layout.activity_image);
        toolbar = findViewById(R.id.toolbar);
        image = findViewById(R.id.image);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // A null title is shown as empty text rather than passed on.
        initToolBar(getResources(), 0, Title != null ? Title : "");
        toolbar.setNavigationOnClickListener(view -> back());
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // From the cart or checkout there is no shared element to return to, so the screen simply
        // finishes and the split animation runs.
        if (FromCheckOut) {
            finish();
            Bungee.split(this);
        } else {
            // Reverses the shared "image" transition when the screen entered with one, and
            // otherwise behaves like finish().
            supportFinishAfterTransition();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump and Calligraphy apply the app's font to this
        // screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
