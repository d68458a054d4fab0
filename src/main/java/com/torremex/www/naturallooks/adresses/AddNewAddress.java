/*
 * Lets the user create a new address or edit an existing one, then saves it to the server.
 * onCreate builds the views, wires the listeners, reads any edit extras from the launching intent
 * and then requests the city list; the saved city is selected, and area and sub area restored,
 * only once that list arrives. Map coordinates, area and sub area come back from child activities
 * through onActivityResult, keyed by request code. Saving runs validateControls, builds a JSON
 * body in setAddressEntity and posts it through addNewAddress or updateAddress, which finish with
 * RESULT_OK on success. The id fields, where -1 means none, along with hasSub, the coordinates and
 * the spinner counter check are shared by all these steps.
 */
package com.torremex.www.naturallooks.adresses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.CityItems;
import com.torremex.www.naturallooks.items.DataResponse;
import com.torremex.www.naturallooks.registration.CompleteProfile;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The toolbar and materialMenu fields and the initDrawableMenu and initToolBar helpers used here
 * are inherited rather than declared in this class.
 */
public class AddNewAddress extends BaseActivity {

    private ScrollView scrollview;
    /**
     * Shared by addNewAddress and updateAddress to schedule runnable as a timeout for the save
     * request.
     */
    private Handler handler = new Handler();
    private MaterialDialog loading;
    /**
     * Posted 15 seconds after a save starts; if no callback has removed it by then, it dismisses
     * the loading dialog and closes the screen without setting a result.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
            }
            finish();
        }
    };
    /**
     * PLACE_PICKER_REQUEST, ariaFlag and subAriaFlag are the request codes that onActivityResult
     * branches on, so they must stay distinct.
     */
    private final int PLACE_PICKER_REQUEST = 1;
    private final int ariaFlag = 5;
    private final int subAriaFlag = 6;
    /**
     * Coordinates are kept as strings; they stay empty until the map returns them or the edit
     * extras supply them, and they are sent as they are.
     */
    private String latitude = "",longitude= "";
    private Intent editIntent;
    private EditText addressName, addressDetails,BuildingNom,Landmark,FloorNom,ApartmentNom,AreaEditText,subAreaEditText;
    private MaterialSpinner CitySpinner;
    private ImageView MapImageView;
    private Button saveButton;
    private TextView AddressTextView,deleteAddress;
    private RadioGroup addressLabelRG;
    private AppCompatRadioButton otherRB;
    private CardView subAreaCardView;
    private boolean isEdit = false;
    /**
     * -1 means nothing chosen; validateControls rejects -1 for CityId and AreaId, and for
     * subAreaId when hasSub is set. Id is only used when editing.
     */
    private int Id = -1,AreaId = -1,subAreaId = -1 ,CityId = -1;
    private CityItems cityItems;
    private ArrayList<String> cityNames = new ArrayList<>();
    private ArrayAdapter<String> cityAdapter;
    /**
     * Whether the current area has sub areas; it drives the sub area card, the sub area check in
     * validateControls and whether SubAreaId is sent.
     */
    private boolean hasSub;
    /**
     * Counts spinner callbacks so that the first, automatic selection made while restoring an
     * edited address is ignored.
     */
    int check =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before listeners are set, setEvents checks homeRB by
        // default so getIntentData can override it afterwards, and initCitySpinner runs last
        // because its callback reads isEdit and CityId.
        super.onCreate(savedInstanceState);
        initUI();
        setEvents();
        editIntent = getIntent();
        getIntentData();
        initCitySpinner();
    }

    /**
     * Restores the area and sub area of the edited address and shows the delete button
     * when editing, hides it otherwise
     */
    private void mangeEditAddress() {
        Log.e("mangeEditAddress", "mangeEditAddress="+editIntent.getStringExtra("AreaName"));
        if (isEdit){
            // An empty string and the literal text "null" are both treated as no value, so the
            // field keeps its hint.
            if(!editIntent.getStringExtra("AreaName").matches("") && !editIntent.getStringExtra("AreaName").equals("null")){
                AreaEditText.setText(editIntent.getStringExtra("AreaName"));
            }
            // Reapplies the area and sub area after the city is selected, restoring values that
            // cityNotSelected clears.
            AreaId = editIntent.getIntExtra("AreaId",-1);
            // hasSub here still holds the value getIntentData read from the extras.
            if (hasSub){
                subAreaCardView.setVisibility(View.VISIBLE);
                subAreaId = editIntent.getIntExtra("SubAreaId",-1);
                if(editIntent.hasExtra("SubAreaName")  && !editIntent.getStringExtra("SubAreaName").matches("")
                        && !editIntent.getStringExtra("SubAreaName").equals("null")){
                    subAreaEditText.setText(editIntent.getStringExtra("SubAreaName"));
                }
            }else {
                subAreaCardView.setVisibility(View.GONE);
            }
            deleteAddress.setVisibility(View.VISIBLE);
        }else {
            deleteAddress.setVisibility(View.GONE);
        }
    }

    private void setEvents() {
        // The braceless inner if/else runs only when validateControls passes; on failure that
        // method has already shaken and scrolled to the first bad field.
        saveButton.setOnClickListener(v -> {
            if (validateControls())
                if (isEdit){ // edit
                    updateAddress();
                }else { // add new address
                    addNewAddress();
                }
        });

        // Opens the map picker; in edit mode the stored coordinates go along so the map can start
        // there. The result is handled under PLACE_PICKER_REQUEST.
        MapImageView.setOnClickListener(view -> {
            final Intent mapIntent = new Intent(this, MapActivity.class);
            // REORDER_TO_FRONT brings an existing MapActivity instance forward instead of stacking
            // a new one.
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (isEdit){
                mapIntent.putExtra("Edit","Edit");
                mapIntent.putExtra("Latitude",""+latitude);
                mapIntent.putExtra("Longitude",""+longitude);
            }
            startActivityForResult(mapIntent,PLACE_PICKER_REQUEST);
        });

        // An area can only be picked after a city; otherwise the city spinner is shaken and
        // scrolled into view.
        AreaEditText.setOnClickListener(view -> {
            if (CityId == -1){
                YoYo.with(Techniques.Shake).playOn(CitySpinner);
                focusOnView(CitySpinner);
                return;
            }
            final Intent areaIntent = new Intent(this, AreaActivity.class);
            areaIntent.putExtra("CityId",CityId);
            areaIntent.putExtra("IsSub",false);
            startActivityForResult(areaIntent,ariaFlag);
        });

        // A sub area needs an area first; the request carries both CityId and AreaId with IsSub
        // true.
        subAreaEditText.setOnClickListener(view -> {
            if (AreaId == -1){
                YoYo.with(Techniques.Shake).playOn(AreaEditText);
                focusOnView(AreaEditText);
                return;
            }
            final Intent areaIntent = new Intent(this, AreaActivity.class);
            areaIntent.putExtra("CityId",CityId);
            areaIntent.putExtra("IsSub",true);
            areaIntent.putExtra("AreaId",AreaId);
            startActivityForResult(areaIntent,subAriaFlag);
        });

        // Home and Office put the localized label into the hidden addressName, so the saved Name
        // is that label; Other clears the field and shows it for typing, and validateControls then
        // requires at least 3 characters.
        addressLabelRG.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.homeRB){
                    addressName.setVisibility(View.GONE);
                    addressName.setText(getResources().getString(R.string.AddressHome_st));
                }else if(checkedId == R.id.officeRB){
                addressName.setText(getResources().getString(R.string.AddressOffice_st));
                addressName.setVisibility(View.GONE);
            }else if(checkedId == R.id.otherRB){
                addressName.setText("");
                addressName.setVisibility(View.VISIBLE);
            }
        });

        // Checking homeRB fires the listener above, so addressName starts out holding the home
        // label; getIntentData may change the selection afterwards.
        addressLabelRG.check(R.id.homeRB);

        // Deletion only happens from the positive button of this confirmation dialog.
        deleteAddress.setOnClickListener(v -> new MaterialDialog.Builder(this)
                    .title(R.string.deleteAddress_st).content(R.string.deleteAddressDesc_st)
                    .contentColor(UiConstants.Colors.colorBlack).titleColor(UiConstants.Colors.colorBlack)
                    .positiveColor(UiConstants.Colors.colorBlack).negativeColor(UiConstants.Colors.colorBlack)
                    .positiveText(R.string.Yes_st).negativeText(R.string.No_st)
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        deleteAddressById();
                    }).show());
    }

    private void deleteAddressById() {
        // Deletes using the Id from the edit extras, with no loading dialog or timeout. Success
        // closes the screen with RESULT_OK; anything else shows a toast and stays.
        RetrofitClient.getInstance(this).getAPIWorker().deleteCustomerAddress(Id).enqueue(new Callback<DataResponse>() {

            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                if (response.body() != null && response.body().getIsSucceeded()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(AddNewAddress.this,getResources().getString(R.string.SomeWrong_st),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                Toast.makeText(AddNewAddress.this,getResources().getString(R.string.SomeWrong_st),Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows the loading dialog, arms the 15 second timeout, builds the body and posts it only when
     * connected; every exit path removes the runnable and dismisses the dialog.
     */
    private void addNewAddress() {
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        // Handle dialog in case of long time loading
        handler.postDelayed(runnable, 15000);
        // Built before the connectivity check; setAddressEntity returns null if a JSONException
        // occurs.
        RequestBody body = setAddressEntity();
        // When this returns false no request is sent, and the else branch tears down the dialog
        // and the timeout.
        if (Dialogs.isConnectedDialog(this,false)){
            RetrofitClient.getInstance(this).getAPIWorker().addNewAddress(body).enqueue(new Callback<DataResponse>() {

                @Override
                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                    handler.removeCallbacks(runnable); // handle dialog in case of long time loading
                    if (loading != null)
                        loading.dismiss();
                    // For a non-2xx response Retrofit leaves body() null, so the error body is
                    // handed to ErrorUtils.parseError.
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            setResult(RESULT_OK);
                            finish();
                        } else { // Error
                            if (response.body().getErrors() != null && response.body().getErrors().size() > 0) { // check i got Errors array from server
                                // Only the first entry of the server's error list is shown.
                                ErrorUtils.showErrorDialog(new WeakReference<>(AddNewAddress.this),
                                        response.body().getErrors().get(0).getErrorCode() ,
                                        response.body().getErrors().get(0).getErrorMessage());
                            } else { // in case no Errors array
                                // A fixed code with a null message is used when the server sent no
                                // error list.
                                ErrorUtils.showErrorDialog(new WeakReference<>(AddNewAddress.this), 9001, null);
                            }
                        }
                    }else { // Error Of server
                        ErrorUtils.parseError(response, new WeakReference<>(AddNewAddress.this));
                    }
                }

                @Override
                public void onFailure(Call<DataResponse> call, Throwable t) {
                    handler.removeCallbacks(runnable); // handle dialog in case of long time loading
                    if (loading != null)
                        loading.dismiss();
                    Toast.makeText(AddNewAddress.this,getResources().getString(R.string.SomeWrong_st),Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            handler.removeCallbacks(runnable); // handle dialog in case of long time loading
            if (loading != null)
                loading.dismiss();
        }
    }

    /**
     * Same flow as addNewAddress, but calls the update endpoint; the body includes Id because
     * isEdit is true here.
     */
    private void updateAddress() {
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        // Handle dialog in case of long time loading
        handler.postDelayed(runnable, 15000);
        RequestBody body = setAddressEntity();
        if (Dialogs.isConnectedDialog(this,false)){
            RetrofitClient.getInstance(this).getAPIWorker().updateAddress(body).enqueue(new Callback<DataResponse>() {

                @Override
                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                    handler.removeCallbacks(runnable); // handle dialog in case of long time loading
                    if (loading != null)
                        loading.dismiss();
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            setResult(RESULT_OK);
                            finish();
                        } else { // Error
                            if (response.body().getErrors() != null && response.body().getErrors().size() > 0) { // check i got Errors array from server
                                ErrorUtils.showErrorDialog(new WeakReference<>(AddNewAddress.this),
                                        response.body().getErrors().get(0).getErrorCode() ,
                                        response.body().getErrors().get(0).getErrorMessage());
                            } else { // in case no Errors array
                                ErrorUtils.showErrorDialog(new WeakReference<>(AddNewAddress.this), 9001, null);
                            }
                        }
                    }else { // Error Of server
                        ErrorUtils.parseError(response, new WeakReference<>(AddNewAddress.this));
                    }
                }

                @Override
                public void onFailure(Call<DataResponse> call, Throwable t) {
                    handler.removeCallbacks(runnable); // handle dialog in case of long time loading
                    if (loading != null)
                        loading.dismiss();
                    Toast.makeText(AddNewAddress.this,getResources().getString(R.string.SomeWrong_st),Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            handler.removeCallbacks(runnable); // handle dialog in case of long time loading
            if (loading != null)
                loading.dismiss();
        }
    }

    private void getIntentData() {
        // Edit mode is triggered by the presence of the "Edit" extra alone; its value is not read.
        if (editIntent.hasExtra("Edit")){ // Editing Address
            isEdit = true;
            AddressTextView.setText(editIntent.getStringExtra("Details"));
            addressDetails.setText(editIntent.getStringExtra("Details"));
            // This local variable shadows the addressName field, which is reached below as
            // this.addressName.
            String addressName = editIntent.getStringExtra("Name");
            if (addressName != null){
                // The name is compared with both the Arabic and the English label, so an address
                // saved in either language maps back to its radio button. For example, a Name
                // equal to the English home label checks homeRB, whose listener hides the field
                // and refills it with the label for the current locale.
                if (UtilityHelper.getStringByLocal(this,R.string.AddressHome_st,"ar").equals(addressName) ||
                        UtilityHelper.getStringByLocal(this,R.string.AddressHome_st,"en").equals(addressName)){
                    addressLabelRG.check(R.id.homeRB);
                }else if (UtilityHelper.getStringByLocal(this,R.string.AddressOffice_st,"ar").equals(addressName)
                        || UtilityHelper.getStringByLocal(this,R.string.AddressOffice_st,"en").equals(addressName)){
                    addressLabelRG.check(R.id.officeRB);
                }else {
                    // Checking otherRB fires the listener, which clears the text, so the saved
                    // name has to be set after this call.
                    addressLabelRG.check(R.id.otherRB);
                    this.addressName.setText(editIntent.getStringExtra("Name"));
                }
            }

            Id = editIntent.getIntExtra("Id",-1);

            latitude = editIntent.getStringExtra("Latitude");
            longitude = editIntent.getStringExtra("Longitude");

            // The optional fields use the same empty-or-"null" filter before filling their inputs.
            if(!editIntent.getStringExtra("Landmark").matches("") && !editIntent.getStringExtra("Landmark").equals("null")){
                Landmark.setText(editIntent.getStringExtra("Landmark"));
            }

            if(!editIntent.getStringExtra("BuildingNumber").matches("") && !editIntent.getStringExtra("BuildingNumber").equals("null")){
                BuildingNom.setText(editIntent.getStringExtra("BuildingNumber"));
            }

            if(!editIntent.getStringExtra("Floor").matches("") && !editIntent.getStringExtra("Floor").equals("null")){
                FloorNom.setText(editIntent.getStringExtra("Floor"));
            }

            if(!editIntent.getStringExtra("Apartment").matches("") && !editIntent.getStringExtra("Apartment").equals("null")){
                ApartmentNom.setText(editIntent.getStringExtra("Apartment"));
            }

            // Only the id is stored here; the spinner can be set only after initCitySpinner loads
            // the list.
            CityId = editIntent.getIntExtra("CityId",-1);
            AreaId = editIntent.getIntExtra("AreaId",-1);
            if(!editIntent.getStringExtra("AreaName").matches("") && !editIntent.getStringExtra("AreaName").equals("null")){
                AreaEditText.setText(editIntent.getStringExtra("AreaName"));
            }

            subAreaId = editIntent.getIntExtra("SubAreaId",-1);
            // The sub area card is not shown here; mangeEditAddress sets its visibility once the
            // city is restored.
            hasSub = editIntent.getBooleanExtra("HasSubArea",false);
             if(editIntent.hasExtra("SubAreaName") && !editIntent.getStringExtra("SubAreaName").matches("")
                     && !editIntent.getStringExtra("SubAreaName").equals("null")){
                 subAreaEditText.setText(editIntent.getStringExtra("SubAreaName"));
            }

            saveButton.setText(getResources().getString(R.string.Update_st));
            getSupportActionBar().setTitle(getResources().getString(R.string.UpdateAddress_st));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A map result replaces the coordinates and fills both the address label and the editable
        // details with GlobalAddress; a cancelled pick keeps the previous values.
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                latitude = data.getStringExtra("Latitude");
                longitude = data.getStringExtra("Longitude");
                String Address = data.getStringExtra("GlobalAddress");
                addressDetails.setText(Address);
                AddressTextView.setText(Address);
            }
        }else if (requestCode == ariaFlag) {
            if (resultCode == RESULT_OK) {
                AreaId = data.getIntExtra("AreaId",-1);
                hasSub = data.getBooleanExtra("HasSubArea",false);
                AreaEditText.setText(data.getStringExtra("AreaName"));
                if(hasSub){
                    subAreaCardView.setVisibility(View.VISIBLE);
                }else {
                    subAreaCardView.setVisibility(View.GONE);
                }
                subAreaId = -1;
                subAreaEditText.setText("");
            }
        }else if (requestCode == subAriaFlag) {
            if (resultCode == RESULT_OK) {
                // The sub area result is read under the keys subAreaId and subAreaName.
                subAreaId = data.getIntExtra("subAreaId",-1);
                subAreaEditText.setText(data.getStringExtra("subAreaName"));
            }
        }
    }

    private void initUI() {

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Replaces the process-wide default uncaught exception handler, so it covers every thread
        // without its own handler, not only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), CompleteProfile.class,"AddNewAddress"));

        // Must run before initControls, since findViewById needs the inflated layout.
        setContentView(R.layout.activity_add_new_address);

        initControls();

        initDrawableMenu();

        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        // The add title is set here; getIntentData replaces it with the update title in edit mode.
        initToolBar(getResources(), R.string.AddNewAddress_st,null);

        //Navigation icon closes the screen
        toolbar.setNavigationOnClickListener(v-> finish());
    }

    private void initControls() {
        addressName = findViewById(R.id.addressName);
        addressDetails = findViewById(R.id.addressDetails);
        CitySpinner = findViewById(R.id.CitySpinner);
        scrollview = findViewById(R.id.scrollview);
        saveButton = findViewById(R.id.saveButton);
        // The inherited toolbar is assigned here, before the navigation listener in initUI uses
        // it.
        toolbar = findViewById(R.id.toolbar);
        AddressTextView = findViewById(R.id.AddressTextView);
        MapImageView = findViewById(R.id.MapImageView);
        BuildingNom = findViewById(R.id.BuildingNom);
        Landmark = findViewById(R.id.Landmark);
        FloorNom = findViewById(R.id.FloorNom);
        ApartmentNom = findViewById(R.id.ApartmentNom);
        AreaEditText = findViewById(R.id.AreaEditText);
        subAreaEditText = findViewById(R.id.subAreaEditText);
        subAreaCardView = findViewById(R.id.subAreaCardView);
        addressLabelRG = findViewById(R.id.addressLabelRG);
        otherRB =  findViewById(R.id.otherRB);
        // Tints each input black through UtilityHelper.
        UtilityHelper.tintWidget(otherRB,UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(addressName,UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(addressDetails,UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(BuildingNom,UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(Landmark,UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(FloorNom,UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(ApartmentNom,UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(AreaEditText,UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(subAreaEditText,UiConstants.Colors.colorBlack);
        deleteAddress =  findViewById(R.id.deleteAddress);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initCitySpinner() {
        // Loads the cities asynchronously; the spinner has no items until the response arrives,
        // and onFailure does nothing.
        RetrofitClient.getInstance(this).getAPIWorker().getAddressCities(113).enqueue(new Callback<CityItems>() {
            @Override
            public void onResponse(Call<CityItems> call, Response<CityItems> response) {
                if (response.body() != null){
                    cityItems = response.body();
                    // The adapter is built first, adding the hint at position 0, which the offsets
                    // below rely on.
                    setCityAdapterList();
                    if (cityItems.getCitiesList() != null){
                        if (isEdit){
                                // Finds the saved city by id and selects position i+1 to skip the
                                // hint; for example, a match at list index 2 selects position 3.
                                // mangeEditAddress runs only when a match is found.
                                for (int i = 0; i < cityItems.getCitiesList().size(); i++) {
                                    if (CityId == cityItems.getCitiesList().get(i).getId()){
                                        CitySpinner.setSelection(i+1,false);
                                        mangeEditAddress();
                                        break;
                                    }
                                }
                        }else {
                            // A new address starts on the hint.
                            CitySpinner.setSelection(0);
                            // Case I have one city only, the city will be selected by default
                            if (cityNames.size() == 2) // 2 = 1 + hint
                                CitySpinner.setSelection(1,false);
                            deleteAddress.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CityItems> call, Throwable t) {
            }
        });
    }

    /**
     * Rebuilds cityNames from cityItems and prepends the hint, so spinner position p maps to list
     * index p-1.
     */
    private void setCityAdapterList() {
        if (cityItems.getCitiesList() != null){
            if (cityNames != null)
                cityNames.clear();
            int cityListSize = cityItems.getCitiesList().size();
            for (int i =0; i<cityListSize;i++){
                cityNames.add(cityItems.getCitiesList().get(i).getName());
            }

            // Inserted after the loop so that every city shifts up by one.
            cityNames.add(0,getResources().getString(R.string.City_st));
            cityAdapter = setSpinner(cityNames,CitySpinner);
            // Set after the adapter, so every selection from here on passes through the check
            // counter.
            CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("onItemSelected", "onItemSelected ="+check);
                    check++;
                    // The first callback comes from the initial selection made while loading.
                    // Acting on it would wipe the CityId, AreaId and sub area restored for an
                    // edit, so there it is skipped. A new address has nothing to restore, so its
                    // first callback is taken, including a single city selected by default.
                    if (!isEdit || check > 1){
                        // -1 is AdapterView.INVALID_POSITION, which is handled like the hint.
                        if (position == -1) {
                            cityNotSelected();
                        }else if (position == 0){ // the hint
                            cityNotSelected();
                        }else {
                            // Even a real choice clears the city, area and sub area first, so
                            // switching cities drops the old area before the new CityId is set.
                            // For example, position 2 gives list index 1.
                            cityNotSelected();
                            CityId = cityItems.getCitiesList().get(CitySpinner.getSelectedItemPosition()-1).getId();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // The counter is shared with onItemSelected, so this clears the choice only
                    // after the first callback.
                    check++;
                    if (check > 1){
                        cityNotSelected();
                    }
                }
            });
        }
    }

    /**
     * Resets the city, area and sub area ids to -1, empties their fields and hides the sub area
     * card.
     */
    private void cityNotSelected() {
        Log.e("cityNotSelected", "cityNotSelected");
        CityId = -1;
        AreaId = -1;
        AreaEditText.setText("");
        subAreaId = -1;
        subAreaCardView.setVisibility(View.GONE);
        subAreaEditText.setText("");
    }

    /**
     * Binds the list to the spinner with the custom item and dropdown layouts, clears any spinner
     * error and returns the adapter.
     */
    private ArrayAdapter<String> setSpinner(ArrayList<String> SList,
                                            MaterialSpinner categorySpinner) {

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item2, SList);

        dataAdapter
                .setDropDownViewResource(R.layout.spinner_dropdown_item);

        categorySpinner.setAdapter(dataAdapter);
        categorySpinner.setError(null);

        return dataAdapter;
    }


    /**
     * Checks run in order and stop at the first failure: the typed name when Other is chosen (at
     * least 3 trimmed characters), the city, the area, the sub area when hasSub is set, and the
     * details (at least 10 trimmed characters). For example, "  Main St  " trims to 7 characters
     * and fails the details check.
     */
    private boolean validateControls(){
        //Clear all errors
        addressName.setError(null);
        addressDetails.setError(null);
        Landmark.setError(null);
        BuildingNom.setError(null);
        FloorNom.setError(null);
        ApartmentNom.setError(null);
        addressName.clearFocus();
        addressDetails.clearFocus();
        BuildingNom.clearFocus();
        FloorNom.clearFocus();
        ApartmentNom.clearFocus();

        // The braceless outer if covers only the length check below.
        if (otherRB.isChecked())
            if (addressName.getText().toString().trim().length() < 3){
                addressName.setError(getResources().getString(R.string.minumumAdressChar_st));
                YoYo.with(Techniques.Shake).playOn(addressName);
                addressName.requestFocus();
                return false;
            }

        if (CityId == -1){
            YoYo.with(Techniques.Shake).playOn(CitySpinner);
            focusOnView(CitySpinner);
            return false;
        }

        if (AreaId == -1){
            YoYo.with(Techniques.Shake).playOn(AreaEditText);
            focusOnView(AreaEditText);
            return false;
        }
        if(hasSub){
            if (subAreaId == -1){
                YoYo.with(Techniques.Shake).playOn(subAreaEditText);
                focusOnView(subAreaEditText);
                return false;
            }
        }

        if (addressDetails.getText().toString().trim().length() < 10){
            addressDetails.setError(getResources().getString(R.string.minumumAdressDeatialsChar_st));
            YoYo.with(Techniques.Shake).playOn(addressDetails);
            focusOnView(addressDetails);
            addressDetails.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Posted so the scroll runs after the current layout pass; getBottom is measured in the view's
     * parent coordinates, so a bottom of 500 scrolls to y 470.
     */
    private void focusOnView(View view){
        new Handler().post(() -> scrollview.smoothScrollTo(0, view.getBottom()-30));
    }

    /**
     * Id is sent only when editing, SubAreaId only when hasSub is set, and the four optional
     * fields only when they are not blank; Name is always sent, as the label or the typed text.
     * Returns null on a JSONException.
     */
    private RequestBody setAddressEntity() {
        JSONObject AddressJsonObject;
        RequestBody body;

        try {
            AddressJsonObject = new JSONObject();
            if (isEdit)
                AddressJsonObject.put("Id",Id);
            AddressJsonObject.put("Address",addressDetails.getText().toString().trim());
            AddressJsonObject.put("Name",addressName.getText().toString().trim());
            AddressJsonObject.put("CityId",CityId);
            AddressJsonObject.put("AreaId",AreaId);
            // JSONObject.put with a null value removes the name, so a null coordinate from the
            // extras is left out of the body.
            AddressJsonObject.put("Latitude",latitude);
            AddressJsonObject.put("Longitude",longitude);
            if (hasSub)
                AddressJsonObject.put("SubAreaId",subAreaId);
            if (Landmark.getText().toString().trim().length() > 0)
                AddressJsonObject.put("Landmark",Landmark.getText().toString().trim());
            if (BuildingNom.getText().toString().trim().length() > 0)
                AddressJsonObject.put("BuildingNumber",BuildingNom.getText().toString().trim());
            if (FloorNom.getText().toString().trim().length() > 0)
                AddressJsonObject.put("Floor",FloorNom.getText().toString().trim());
            if (ApartmentNom.getText().toString().trim().length() > 0)
                AddressJsonObject.put("Apartment",ApartmentNom.getText().toString().trim());

            // Sends the JSON text as a UTF-8 application/json body.
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    (AddressJsonObject).toString());

        } catch (JSONException ignored) {
            return null;
        }
        return body;
    }
}
