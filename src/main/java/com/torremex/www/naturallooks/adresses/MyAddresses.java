/*
 * Lists the addresses returned by the API's user-address call and opens AddNewAddress to add a new
 * one or edit a tapped one. onCreate builds the UI and, only when the connection check passes,
 * adds the tappable header row and fetches the list. getAddresses shows a loading dialog and arms
 * a 15-second timer that closes the screen. The Retrofit callback cancels that timer, then fills
 * the list through setAdapterList, clears it, or shows an error dialog. Coming back from
 * AddNewAddress with RESULT_OK triggers a fresh fetch, so the list shows the edits.
 */
package com.torremex.www.naturallooks.adresses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.AddressItems;
import com.torremex.www.naturallooks.items.Errors;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.Dialogs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAddresses extends BaseActivity {

    /**
     * Request code shared by the add launch (header) and the edit launch (row), so
     * onActivityResult refreshes the list after either one.
     */
    private static final int ADD_NEW_ADDRESS_ACTIVITY_REQUEST_CODE = 1;
    /**
     * Milliseconds the loading dialog may stay up before the timeout runnable closes the screen:
     * 15000 ms is 15 seconds.
     */
    private static final long MAX_DIALOG_LOADING_DISMISS = 15000L;
    /**
     * Error code passed to the error dialog when a failed reply carries no error entries of its
     * own.
     */
    private static final int ERROR_CODE_GENERAL_ERROR = 9001;

    //region Variables
    private ListView addressesListView;

    /**
     * Current loading dialog; each fetch replaces it, and the response, the failure path or the
     * timeout dismisses it, whichever runs first.
     */
    private MaterialDialog loading;
    /**
     * Stays null until the first successful reply; the row click handler indexes into its address
     * list.
     */
    private AddressItems items;
    private CustomerAddressesAdapter customerAddressesAdapter;

    /**
     * Created while the activity is being constructed, so it is bound to the main looper, where
     * the timeout runnable then runs.
     */
    private Handler handler =
            new Handler();

    // Closes the screen when loading takes too long
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null)
                loading.dismiss();
            finish();
        }
    };

    //endregion


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI must run first because it sets the content view and looks up addressesListView,
        // which every later step uses.
        initUI();

        // When the check fails, the header is not added and nothing is fetched, so the list stays
        // empty.
        if (Dialogs.isConnectedDialog(this, true)) {
            // Added before any adapter can be set by the asynchronous fetch, so the header always
            // sits at position 0.
            addHeaderView();
            getAddresses();
        }


        // position - 1 skips the header view
        addressesListView.setOnItemClickListener((parent, view, position, id) -> {
            // Opens AddNewAddress in edit mode, marked by the "Edit" extra, carrying every field
            // of the tapped address; for example, position 1 is the first address, index 0.
            Intent intent = new Intent(this, AddNewAddress.class);
            intent.putExtra("Edit", "Edit");
            intent.putExtra("CityId", items.getAddresses().get(position - 1).getCityId());
            // Appending "" turns each value into a String, so a null field arrives as the text
            // "null" rather than as a missing extra.
            intent.putExtra("Name", items.getAddresses().get(position - 1).getName() + "");
            intent.putExtra("Details", items.getAddresses().get(position - 1).getAddress() + "");
            intent.putExtra("Id", items.getAddresses().get(position - 1).getId());
            intent.putExtra("Latitude", items.getAddresses().get(position - 1).getLatitude() + "");
            intent.putExtra("Longitude", items.getAddresses().get(position - 1).getLongitude() + "");
            intent.putExtra("Landmark", items.getAddresses().get(position - 1).getLandmark() + "");
            intent.putExtra("BuildingNumber", items.getAddresses().get(position - 1).getBuildingNumber() + "");
            intent.putExtra("Floor", items.getAddresses().get(position - 1).getFloor() + "");
            intent.putExtra("Apartment", items.getAddresses().get(position - 1).getApartment() + "");
            intent.putExtra("AreaName", items.getAddresses().get(position - 1).getAreaName() + "");
            intent.putExtra("AreaId", items.getAddresses().get(position - 1).getAreaId());
            // Sub-area extras are sent only when the address has a sub-area; otherwise the editor
            // receives no HasSubArea extra at all.
            if (items.getAddresses().get(position - 1).isHasSubArea()) {
                intent.putExtra("SubAreaName", items.getAddresses().get(position - 1).getSubAreaName() + "");
                intent.putExtra("SubAreaId", items.getAddresses().get(position - 1).getSubAreaId());
                intent.putExtra("HasSubArea", items.getAddresses().get(position - 1).isHasSubArea());
            }
            // REORDER_TO_FRONT brings an existing AddNewAddress in the task forward instead of
            // creating another instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The result arrives in onActivityResult, which reloads the list on RESULT_OK.
            startActivityForResult(intent, ADD_NEW_ADDRESS_ACTIVITY_REQUEST_CODE);
        });
    }

    /**
     * Adds a header row whose own click listener opens AddNewAddress with no extras, that is, in
     * add mode.
     */
    private void addHeaderView() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the ListView supplies the layout params when it adds
        // the header.
        View addAddressView = inflater.inflate(R.layout.address_header, null, false);
        addressesListView.addHeaderView(addAddressView);
        addAddressView.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddNewAddress.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, ADD_NEW_ADDRESS_ACTIVITY_REQUEST_CODE);
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out, leaves the current list as it is.
        if (requestCode == ADD_NEW_ADDRESS_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                getAddresses();
            }
        }
    }

    //API_CALL===================================================================================================
    private void getAddresses() {
          // Dismissing the previous dialog first keeps a second fetch, for example after returning
          // from the editor, from leaving an old dialog on screen.
          if (loading != null)
            loading.dismiss();
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        // Timeout: if no callback arrives within 15 seconds, the runnable dismisses the dialog and
        // finishes the activity.
        handler.postDelayed(runnable, MAX_DIALOG_LOADING_DISMISS);

        Call<AddressItems> call = RetrofitClient
                .getInstance(this)
                .getAPIWorker()
                .getUserAddresses();
        // enqueue runs the request off the main thread; on Android, Retrofit delivers these
        // callbacks on the main thread, so the views can be touched directly.
        call.enqueue(new Callback<AddressItems>() {
            @Override
            public void onResponse(Call<AddressItems> call, Response<AddressItems> response) {
                // Cancel the timeout first so it cannot close the screen after a reply has
                // arrived.
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();


                // Retrofit leaves the body null for non-2xx responses, so that case goes to
                // ErrorUtils.parseError with the raw response.
                if (response.body() != null) {
                    // items keeps the last successful list, which the rows shown and the click
                    // handler read, until another successful reply replaces it.
                    if (response.body().getIsSucceeded()) {
                        items = response.body();
                        // A successful reply with a null or empty list clears the adapter, leaving
                        // only the header row visible.
                        if (items.getAddresses() != null && items.getAddresses().size() > 0) {
                            //addresses available
                            setAdapterList();
                        } else {
                            addressesListView.setAdapter(null);
                            //no addresses
                        }
                    } else {
                        // A failed reply shows the code and message of its first error; with no
                        // errors, the general code 9001 is shown with no message.
                        if (response.body().getErrors() != null && response.body().getErrors().size() > 0) {
                            ErrorUtils.showErrorDialog(new WeakReference<BaseActivity>(MyAddresses.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                        } else
                            ErrorUtils.showErrorDialog(new WeakReference<BaseActivity>(MyAddresses.this), ERROR_CODE_GENERAL_ERROR, null);

                    }
                } else
                    ErrorUtils.parseError(response, new WeakReference<BaseActivity>(MyAddresses.this));
            }

            @Override
            public void onFailure(Call<AddressItems> call, Throwable t) {
                // A network or conversion failure logs the message and closes the screen instead
                // of showing an error dialog.
                Log.e("GetAddresses", "onFailure=" + t.getMessage());
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
                finish();
            }
        });
    }

    /**
     * Builds a new adapter over the current items list on every call, using the addresses_items
     * row layout, rather than updating the old adapter.
     */
    private void setAdapterList() {
        customerAddressesAdapter = new CustomerAddressesAdapter(this, R.layout.addresses_items, items.getAddresses());
        addressesListView.setAdapter(customerAddressesAdapter);

    }
    //END_API_CALL===================================================================================================

    //START_UI===================================================================================================

    private void initUI() {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_my_addresses);
        initControls();
        initDrawableMenu();
        // The menu drawable is set to its arrow state, since the navigation button here only
        // closes the screen.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.MyAddresses_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initControls() {
        // Fills the toolbar field that initToolBar relies on, which is why initControls runs
        // before it in initUI.
        toolbar = findViewById(R.id.toolbar);
        addressesListView = findViewById(R.id.addressesListView);
    }
    //END_UI===================================================================================================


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
        // Wraps the base context with ViewPump so that view inflation passes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
