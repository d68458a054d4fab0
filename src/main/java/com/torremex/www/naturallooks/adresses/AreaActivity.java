/*
 * Lets the user pick a delivery area, or a sub-area of one, from a list fetched from the server,
 * and returns the choice to the calling screen. onCreate reads the extras, builds the views and
 * starts an asynchronous request whose callback, GetResolver, stores the response in items and
 * fills the list through setAdapterList. A text watcher switches the list between the full adapter
 * and a filtered one built by searchList. Both adapters are bound to the names and searchNames
 * lists, so those lists are cleared and refilled in place rather than replaced. A tap maps the
 * shown text back to an area and finishes with RESULT_OK.
 */
package com.torremex.www.naturallooks.adresses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.AreaItems;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.Bungee;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UiConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AreaActivity extends AppCompatActivity {


    /**
     * Backs adapter. Entry i is the name of items.getAreasList().get(i); searchList and the click
     * handler both rely on that index match.
     */
    private ArrayList<String> names = new ArrayList<>();
    /**
     * Backs searchAdapter and holds only the matching subset, so its indices do not line up with
     * items.
     */
    private ArrayList<String> searchNames = new ArrayList<>();

    private ProgressBar progressBar;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> searchAdapter;
    /**
     * Stays null until a response with a body arrives; setAdapterList and searchList do nothing
     * while it is null.
     */
    private AreaItems items;

    private EditText searchEdit;
    private ListView listView;

    /**
     * Chooses both the endpoint that is queried and the extra keys used in the result.
     */
    private boolean isSub;
    private int CityId;
    /**
     * Stays -1 unless IsSub is true, and it is only sent in the sub-area request.
     */
    private int AreaId = -1;
    private final GetResolver getResolver = new GetResolver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply extras. Bundle.getInt returns 0 for a missing CityId, and a
        // missing IsSub reads as false.
        CityId = getIntent().getExtras().getInt("CityId");
        isSub = getIntent().getExtras().getBoolean("IsSub");

        if (isSub){
            AreaId = getIntent().getExtras().getInt("AreaId");
        }

        // initUI assigns progressBar, searchEdit and listView, so it must run before getAreas and
        // before the listeners below are attached.
        initUI();
        getAreas();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the search puts the full adapter back on the list.
                if (searchEdit.getText().toString().length() == 0){
                    setAdapterList();
                }else {
                    if (!searchEdit.getText().toString().matches("")){
                        // Any non-empty text filters the names by case-insensitive substring.
                        searchList(searchEdit.getText().toString());
                    }
                }
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The text comes from whichever adapter is showing, full or filtered. It is matched by
            // name against names to recover the area index. With duplicate names, the first
            // matching area is the one returned.
            String selectedFromList = parent.getAdapter().getItem(position).toString();
            for (int i=0; i < names.size(); i++){
                if (names.get(i).equals(selectedFromList)){
                    Intent intent = new Intent();
                    if (isSub){
                        // In sub mode the keys are prefixed with "sub". The ""+ concatenation
                        // turns a null name into the text "null".
                        intent.putExtra("subAreaId",items.getAreasList().get(i).getId());
                        intent.putExtra("subAreaName",""+items.getAreasList().get(i).getName());
                    }else {
                        intent.putExtra("AreaId",items.getAreasList().get(i).getId());
                        intent.putExtra("AreaName",""+items.getAreasList().get(i).getName());
                        // Only the top-level result carries the HasSubArea flag from the area
                        // item.
                        intent.putExtra("HasSubArea",items.getAreasList().get(i).isHasSubArea());
                    }

                    // The result is set before finish so the caller receives it. Break stops at
                    // the first name that matches.
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
                }
            }
        });

    }

    private void getAreas() {
        // Tints the indeterminate spinner with the primary dark color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), android.graphics.PorterDuff.Mode.MULTIPLY);

        // When this check returns false, no request is sent and the list stays empty.
        if (Dialogs.isConnectedDialog(AreaActivity.this,true)) {
            progressBar.setVisibility(View.VISIBLE);
            // Sub-areas are queried by AreaId and delivery areas by CityId. Both requests share
            // the one getResolver callback.
            if (isSub){
                RetrofitClient.getInstance(AreaActivity.this).
                        getAPIWorker().getSubAreasByAreaId(AreaId).
                        enqueue(getResolver);
            }else {
                RetrofitClient.getInstance(AreaActivity.this).
                        getAPIWorker().getDeliveryAreasByCityId(CityId).
                        enqueue(getResolver);
            }

        }
    }

    /**
     * Retrofit callback that receives the area list for either request type.
     */
    private class GetResolver implements Callback<AreaItems> {

        @Override
        public void onResponse(Call<AreaItems> call, Response<AreaItems> response) {

            progressBar.setVisibility(View.GONE);
            // A response without a body leaves items untouched, so the list stays as it was. The
            // spinner is hidden either way.
            if (response.body() != null) {
                items = response.body();
                if (items != null) {
                    setAdapterList();
                }

            }

        }

        @Override
        public void onFailure(Call<AreaItems> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            // A failed call closes the screen without setResult, so the caller gets
            // RESULT_CANCELED.
            finish();
        }

    }

    /**
     * Rebuilds names from items. It also restores the full list after a search, because it always
     * rebinds adapter to the ListView.
     */
    private void setAdapterList() {
        if (items != null) {
            if (items.getAreasList() != null) {
                if (names != null) {
                    names.clear();
                }
                for (int i = 0; i < items.getAreasList().size(); i++) {
                    names.add(items.getAreasList().get(i).getName());


                }
                // The adapter holds the names list itself, so after the refill a
                // notifyDataSetChanged is enough.
                if (adapter == null) {
                    adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, names);
                } else {
                    adapter.notifyDataSetChanged();
                }
                listView.setAdapter(adapter);
            }
        }
    }

    private void initUI() {
        // Sets the handler for uncaught exceptions on every thread of the process, not only this
        // screen's.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(AreaActivity.this, AreaActivity.class,"AreaActivity"));
        setContentView(R.layout.activity_countries);

        Toolbar toolbar = findViewById(R.id.toolbar);
        searchEdit = findViewById(R.id.searchEdit);
        listView = findViewById(R.id.searchList);
        progressBar = findViewById(R.id.progressBar);

        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(v -> finish());
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        // Arabic turns the navigation icon to right-to-left. "en" turns it off, and any other
        // value leaves the icon's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }

        // set the list view divider to gradient color
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                Color.TRANSPARENT,
                UiConstants.Colors.colorCountries,
                Color.TRANSPARENT});
        listView.setDivider(gradientDrawable);
        listView.setDividerHeight(1);
    }

    /**
     * Example: names ["North Hill", "Hillside", "Bay"] with text "HILL" gives searchNames ["North
     * Hill", "Hillside"]. The loop runs over items but reads names at the same index, which holds
     * because names is always rebuilt right after items is set.
     */
    private void searchList(String SearchText){
        if (items != null){
            if (items.getAreasList() != null){
                if (searchNames != null){
                    searchNames.clear();
                }
                for (int i = 0; i < items.getAreasList().size(); i++) {
                    if (names.get(i).toLowerCase().contains(SearchText.toLowerCase())) {
                        searchNames.add(items.getAreasList().get(i).getName());
                    }
                }
                if (searchAdapter == null) {
                    searchAdapter = new ArrayAdapter<>(AreaActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, searchNames);
                } else{
                    searchAdapter.notifyDataSetChanged();
                }
                // Swapping in searchAdapter is undone only by setAdapterList, when the text
                // becomes empty.
                listView.setAdapter(searchAdapter);

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-left transition runs only for the back key. The toolbar arrow calls finish()
        // without it.
        Bungee.slideLeft(AreaActivity.this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that views inflated by this activity pass through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
