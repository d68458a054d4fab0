/*
 * Map screen where the user pans to choose a location. Each time the camera stops, the centre is
 * reverse-geocoded into an address that is shown on screen and cached in globalAddressStr.
 * onCreate reads optional Edit coordinates, builds the UI, forwards lifecycle calls to the MapView
 * and runs setUpMap. setUpMap checks Play services and fetches the map asynchronously. When the
 * map is ready, it starts a device location lookup through AirLocation, moves to a fixed default
 * point and, when editing, moves to the stored point. On confirmation, clickedSelect returns the
 * camera target and the cached address as strings. Permission and activity results are passed on
 * to AirLocation.
 */
package com.torremex.www.naturallooks.adresses;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mumayank.com.airlocationlibrary.AirLocation;

public class MapActivity extends BaseActivity implements
        GoogleMap.OnCameraIdleListener  {

    /**
     * Only permission results with this code make setUpMap run again.
     */
    private static final int REQUEST_CODE = 17;
    private MapView mapView;
    private TextView AddressTextView;
    private Button selectButton;
    private GoogleMap map;
    /**
     * Filled by getCompleteAddressString on each camera stop. Before the first stop it is null,
     * and the result then carries the text "null".
     */
    private String globalAddressStr;
    private boolean isEdit;
    /**
     * When no stored point is known, these stay 0, and a latitude of 0 is treated as "no point".
     */
    private double latitudeEdit,longitudeEdit;
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent.hasExtra("Edit")){
            isEdit = true;
            // Coordinates arrive as strings. The literal "null" means no saved point, and any
            // other text must parse as a double.
            if (!intent.getStringExtra("Latitude").equals("null")){
                latitudeEdit = Double.parseDouble(intent.getStringExtra("Latitude"));
                longitudeEdit = Double.parseDouble(intent.getStringExtra("Longitude"));
            }
        }else {
            isEdit = false;
        }

        initUI();
        // The MapView must get onCreate after the layout is set and before getMapAsync in
        // setUpMap.
        mapView.onCreate(savedInstanceState);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        setUpMap();
    }

    @Override
    public void onCameraIdle() {
        // Reverse-geocodes the point under the map centre each time the camera settles. This also
        // updates globalAddressStr as a side effect.
        AddressTextView.setText(getCompleteAddressString(map.getCameraPosition().target.latitude,
                map.getCameraPosition().target.longitude));
    }

    private void initUI(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_map);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.SelectAddress_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initControls(){
        toolbar = findViewById(R.id.toolbar);
        mapView = findViewById(R.id.map);
        AddressTextView = findViewById(R.id.AddressTextView);
        selectButton = findViewById(R.id.selectButton);
        selectButton.setOnClickListener(v -> clickedSelect());

    }

    /**
     * Built when the activity is created. On success it animates to the first fix at zoom 15, and
     * on failure it only logs.
     */
    AirLocation airLocation = new AirLocation(this, new AirLocation.Callback() {
        @Override
        public void onSuccess(ArrayList<Location> arrayList) {

            // An empty location list is ignored and leaves the camera where it is.
            if (arrayList.size() > 0) {
                Log.e("LocationList", arrayList.get(0).getLongitude()+ " " +arrayList.get(0).getLatitude());
                double lat = arrayList.get(0).getLatitude();
                double lng = arrayList.get(0).getLongitude();

                CameraUpdate location = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(lat, lng), (float) 15);
                map.animateCamera(location);
            }

        }

        @Override
        public void onFailure(AirLocation.LocationFailedEnum locationFailedEnum) {
            Log.e("LocationList", "onFailure" +locationFailedEnum);
        }
    }, true, 0L, "Natural Looks app can locate your device for better services, please enable location permission for Natural Looks.");

    private String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};

    private void getCurrentLocation(){
        // Called only from onMapReady, so map is set before any location callback uses it.
        airLocation.start();
    }

    /**
     * Can run more than once, after a granted permission or an activity result with code 1, and
     * each run requests the map again.
     */
    private void setUpMap() {
        try {
            // Initialization errors are swallowed; the Play services check below decides whether a
            // map is requested.
            MapsInitializer.initialize(this);
        } catch (Exception ignored) {
        }

        // The map is only fetched on SUCCESS. On every other result map stays null, and confirming
        // a selection then returns nothing.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        switch (result) {
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(this, "SERVICE MISSING", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(this, "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SUCCESS:
                if (mapView != null) {
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            map = googleMap;
                            map.getUiSettings().setMapToolbarEnabled(false);
                            // move the Google watermark to the top start corner of the map
                            try {
                                // Moves the map watermark view, found by tag, to the top-start
                                // corner. Any failure, such as a missing view or other layout
                                // params, is swallowed so the rest of the setup still runs.
                                View watermark = mapView.findViewWithTag("GoogleWatermark");
                                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) watermark.getLayoutParams();
                                // An addRule value of 0 removes a rule, so the bottom and start
                                // anchors are cleared before the top and start anchors are set.
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_START, 0);

                                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                                watermark.setLayoutParams(rlp);
                            } catch (Exception ignored){
                            }

                            // The location lookup is started before the default and edit
                            // animations are issued. A fix that arrives later animates again, so
                            // whichever animation is issued last decides where the camera ends.
                            getCurrentLocation();

                            // Fixed default centre at zoom 15, used until a device fix or stored
                            // point replaces it.
                            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(31.986202,35.857540), (float) 15);
                            map.animateCamera(location);

                            // Runtime permissions exist from API 23, and the my-location layer is
                            // enabled only if fine location is already granted.
                            if (Build.VERSION.SDK_INT > 22) {
                                if (MapActivity.this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    map.setMyLocationEnabled(true);
                                    map.getUiSettings().setMyLocationButtonEnabled(true);
                                }
                            }

                            // Registered here so every later camera stop, including the end of
                            // these animations, refreshes the address.
                            map.setOnCameraIdleListener(MapActivity.this);
                            if (isEdit){
                                // A latitude of exactly 0 counts as no stored point, so edit mode
                                // then keeps the default or device location.
                                if (latitudeEdit != 0){
                                    CameraUpdate selectedPlace = CameraUpdateFactory.newLatLngZoom(
                                            new LatLng(latitudeEdit, longitudeEdit), (float) 15);
                                    map.animateCamera(selectedPlace);
                                }
                            }
                        }
                    });
                }
                break;
            default:
                // Shows the raw availability result code for any status not handled above.
                Toast.makeText(this, String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Non-cancelable confirmation dialog. Only the positive button returns a result, and cancel
     * just closes the dialog.
     */
    private void clickedSelect(){
        new MaterialDialog.Builder(this)
                .title(R.string.MapSelect_st)
                .content(R.string.MapSelectDesc_st)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.black)
                .positiveText(R.string.oK_st)
                .negativeText(R.string.cancel_st)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // Without a ready map there is no point to return yet.
                    if (map == null)
                        return;
                    Intent intent = new Intent();
                    // The coordinates are sent as strings, the same form onCreate reads back for
                    // Latitude and Longitude in edit mode.
                    intent.putExtra("Latitude",""+map.getCameraPosition().target.latitude);
                    intent.putExtra("Longitude",""+map.getCameraPosition().target.longitude);
                    // Carries the address cached at the last camera stop, which can lag if the
                    // camera moved since then.
                    intent.putExtra("GlobalAddress",""+globalAddressStr);

                    setResult(RESULT_OK,intent);
                    finish();
                })
                .cancelable(false)
                .show();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so AirLocation can finish its own permission flow, whatever the request code.
        airLocation.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setUpMap();
            }else
                Toast.makeText(this, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so AirLocation can handle its own results. A result with code 1 also rebuilds
        // the map.
        airLocation.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            setUpMap();

        }
    }

    /**
     * Returns the first address line, with a space and the sub-locality added when that is
     * non-null, not "null" and not empty. Example: "12 Main St" and "Downtown" give "12 Main St
     * Downtown". No match gives "No Address", and an exception such as Geocoder's IOException
     * leaves "". The result is also stored in globalAddressStr.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        String name,subLocality;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Asks for at most one address for the given point.
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses.size() >= 1) {
                name = addresses.get(0).getAddressLine(0);
                if (addresses.get(0).getSubLocality() != null) {
                    if (!addresses.get(0).getSubLocality().equals("null") ){
                        if(!addresses.get(0).getSubLocality().matches("")){
                            subLocality = addresses.get(0).getSubLocality();
                            name = name + " " + subLocality;
                        }
                    }
                }
            } else {
                name = "No Address";
            }
            strAdd = "" + name;

        } catch (Exception e) {
            e.printStackTrace();
        }
        globalAddressStr = strAdd;
        return strAdd;
    }

}
