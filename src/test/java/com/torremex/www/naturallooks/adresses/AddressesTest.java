/*
 * Drives the address screens with Robolectric, from the list through the editor, the area picker
 * and the map, against the test server. A shadow Geocoder answers reverse lookups from a static
 * map of places keyed by rounded coordinates, and each test fills that map. Helpers start each
 * child screen for a result, keep the request in a one-slot array and later deliver the child's
 * result back to its parent. Server log lines and direct API calls confirm what was sent and
 * stored. The tests cover adding, field validation, editing at a saved point, deleting, a single
 * delivery city, a failed reload and a map that is not ready yet.
 */
package com.torremex.www.naturallooks.adresses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.GlobalConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Addresses: the list, a new address with city, area, sub-area and map point, edit, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressesTest.PlacesGeocoder.class)
public class AddressesTest extends ShopTestSupport {

    /** The device's geocoder with this run's places (Robolectric's answers per instance; the map makes one per lookup). */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * The map is static because each Geocoder instance is a separate shadow. Places put here
         * are seen by every lookup in the run.
         */
        static final Map<String, Address> places = new HashMap<>();

        static void place(double latitude, double longitude, String line, String subLocality) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, line);
            address.setSubLocality(subLocality);
            places.put(key(latitude, longitude), address);
        }

        static String key(double latitude, double longitude) {
            // The key uses four decimals and Locale.ROOT, so the separator is always a dot. For
            // example, 24.6951 and 46.6853 give "24.6951,46.6853", and 24.69514 falls on the same
            // key.
            return String.format(Locale.ROOT, "%.4f,%.4f", latitude, longitude);
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            // Coordinates with no place give an empty list rather than null.
            if (places.containsKey(key(latitude, longitude)))
                found.add(places.get(key(latitude, longitude)));
            return found;
        }
    }

    /**
     * This is the media type for the JSON bodies the tests post straight to the API.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Before
    public void language() {
        // Splash sets the language before any screen opens
        GlobalConstants.UserLanguage = "en";
        // The places map is static, so it is cleared before each test to keep one test's places
        // out of the next.
        PlacesGeocoder.places.clear();
    }

    private boolean log(String part) {
        // This is true when any line of the server's request log contains the given text.
        return server.log().stream().anyMatch(l -> l.contains(part));
    }

    private MyAddresses openMyAddresses() throws Exception {
        MyAddresses list = Robolectric.buildActivity(MyAddresses.class, new Intent(app, MyAddresses.class)).setup().get();
        // The list is ready once its address request shows in the server log. The short idle that
        // follows lets the reply reach the adapter.
        waitFor(() -> log("GetUserAddresses"));
        idle(200);
        return list;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position) {
        // A fresh row is built with a null convertView, so reading it does not depend on which
        // rows are laid out on screen. The result has the form "label | city | description".
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.AddressLabel)).getText() + " | " + ((TextView) row.findViewById(R.id.CityLabel)).getText()
                + " | " + ((TextView) row.findViewById(R.id.AddressDescriptionLabel)).getText();
    }

    /** Builds the screen the activity started for a result. */
    private static <T extends Activity> T started(Activity from, Class<T> cls, ShadowActivity.IntentForResult[] request) {
        // The request goes in the caller's array slot so the caller can return the child's result
        // to the parent later.
        request[0] = shadowOf(from).getNextStartedActivityForResult();
        // Asserting the class catches a tap that opened a different screen.
        assertEquals(cls.getName(), request[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, request[0].intent).setup().get();
    }

    private static void returnResult(Activity from, ShadowActivity.IntentForResult request, Activity finished) {
        // The child must already be finishing, because the result code and intent it set are then
        // delivered to the parent under the original request intent.
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private AddNewAddress openNewAddress(MyAddresses list, ShadowActivity.IntentForResult[] request) throws Exception {
        ListView addresses = list.findViewById(R.id.addressesListView);
        // Row 0 of the list is the entry that opens a new address. With no saved addresses the
        // list counts 1, and a saved address shows at row 1.
        addresses.getChildAt(0).performClick();
        AddNewAddress screen = started(list, AddNewAddress.class, request);
        // The screen is usable only once the city spinner has its adapter, that is once the cities
        // have loaded.
        waitFor(() -> ((Spinner) screen.findViewById(R.id.CitySpinner)).getAdapter() != null);
        idle(200);
        return screen;
    }

    /** Opens AreaActivity from the field, filters by the text and taps the first match. */
    private void chooseArea(AddNewAddress screen, int field, String filter) throws Exception {
        screen.findViewById(field).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        AreaActivity areas = started(screen, AreaActivity.class, request);
        ListView list = areas.findViewById(R.id.searchList);
        // The areas load asynchronously, so the filter is typed only after the list has at least
        // one entry.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ((EditText) areas.findViewById(R.id.searchEdit)).setText(filter);
        // Exactly one match must remain, so that tapping position 0 picks the intended area.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        returnResult(screen, request[0], areas);
    }

    private static void pickCity(AddNewAddress screen, int position) throws InterruptedException {
        ((Spinner) screen.findViewById(R.id.CitySpinner)).setSelection(position);
        // The idle lets the spinner's selection handling run before the next step.
        idle(200);
    }

    private static MapActivity selectOnTheMap(AddNewAddress screen) throws InterruptedException {
        screen.findViewById(R.id.MapImageView).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        MapActivity map = started(screen, MapActivity.class, request);
        idle(200);
        // Select first shows a confirmation dialog, and only its positive button finishes the map
        // with a result.
        map.findViewById(R.id.selectButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        returnResult(screen, request[0], map);
        return map;
    }

    @Test
    public void aNewAddressWithCityAreaSubAreaAndMapPointIsSavedAndListed() throws Exception {
        signIn("966500000011", true);
        MyAddresses list = openMyAddresses();
        ListView addresses = list.findViewById(R.id.addressesListView);
        // Before anything is saved, the list holds only the add-new row.
        assertEquals(1, addresses.getAdapter().getCount());

        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        AddNewAddress screen = openNewAddress(list, request);
        pickCity(screen, 1);
        chooseArea(screen, R.id.AreaEditText, "ola");
        assertEquals("Olaya", text(screen, R.id.AreaEditText));
        // An area that has sub-areas makes the sub-area card visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subAreaCardView).getVisibility());
        chooseArea(screen, R.id.subAreaEditText, "south");
        assertEquals("South Olaya", text(screen, R.id.subAreaEditText));

        // the map: the device's location moves the camera, which is geocoded when it stops
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.6951);
        here.setLongitude(46.6853);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The place is stored at the same coordinates as the device, so the reverse lookup when
        // the camera stops finds it.
        PlacesGeocoder.place(24.6951, 46.6853, "Olaya Street 45", "South Olaya");
        MapActivity map = selectOnTheMap(screen);
        // The address text is the address line and the sub-locality joined by a space.
        assertEquals("Olaya Street 45 South Olaya", text(map, R.id.AddressTextView));
        Intent point = shadowOf(map).getResultIntent();
        // The map returns its point as two string extras.
        assertEquals("24.6951 46.6853", point.getStringExtra("Latitude") + " " + point.getStringExtra("Longitude"));
        assertEquals("Olaya Street 45 South Olaya", text(screen, R.id.addressDetails));

        ((EditText) screen.findViewById(R.id.BuildingNom)).setText("12");
        screen.findViewById(R.id.saveButton).performClick();
        waitFor(screen::isFinishing);
        assertTrue(log("address added for +966500000011: #"));
        returnResult(list, request[0], screen);
        waitFor(() -> addresses.getAdapter().getCount() == 2);
        // No address-type radio button was touched, so the new row is labelled Home, and it shows
        // the details taken from the map.
        assertEquals("Home | Riyadh | Olaya Street 45 South Olaya", row(addresses, 1));
        // The stored address is read straight from the API, and its latitude is made a string to
        // compare it with the map's value.
        String saved = RetrofitClient.getInstance(app).getAPIWorker().getUserAddresses().execute().body().getAddresses().get(0).getLatitude() + "";
        assertEquals("24.6951", saved);
    }

    @Test
    public void emptyRequiredFieldsAreRefusedAndAChoiceClearsTheOnesBelowIt() throws Exception {
        signIn("966500000012", true);
        MyAddresses list = openMyAddresses();
        AddNewAddress screen = openNewAddress(list, new ShadowActivity.IntentForResult[1]);
        View save = screen.findViewById(R.id.saveButton);
        // Each early save comes before a required choice, so it is refused. The final assertions
        // show that no add request was ever sent.
        save.performClick();
        pickCity(screen, 1);
        save.performClick();
        chooseArea(screen, R.id.AreaEditText, "olaya");
        save.performClick();
        chooseArea(screen, R.id.subAreaEditText, "north");
        // another area drops the sub-area, another city drops both
        chooseArea(screen, R.id.AreaEditText, "malqa");
        assertEquals("", text(screen, R.id.subAreaEditText));
        assertEquals(View.GONE, screen.findViewById(R.id.subAreaCardView).getVisibility());
        ((EditText) screen.findViewById(R.id.addressDetails)).setText("  Road 7  ");
        save.performClick();
        assertEquals(screen.getString(R.string.minumumAdressDeatialsChar_st), ((EditText) screen.findViewById(R.id.addressDetails)).getError().toString());
        ((EditText) screen.findViewById(R.id.addressDetails)).setText("King Fahd Road 7");
        // Choosing Other asks for a name, and a two-letter name is refused with the minimum-name
        // error.
        screen.findViewById(R.id.otherRB).performClick();
        ((EditText) screen.findViewById(R.id.addressName)).setText("Gy");
        save.performClick();
        assertEquals(screen.getString(R.string.minumumAdressChar_st), ((EditText) screen.findViewById(R.id.addressName)).getError().toString());
        // Changing the city clears the area, so the last save is missing an area even though the
        // name is now long enough.
        pickCity(screen, 2);
        assertEquals("", text(screen, R.id.AreaEditText));
        ((EditText) screen.findViewById(R.id.addressName)).setText("Gym");
        save.performClick();
        idle(300);
        assertFalse(screen.isFinishing());
        // Nothing was sent to the add-address endpoint, so every save in this test was refused on
        // the device.
        assertFalse(log("AddNewCustomerAddress"));
    }

    @Test
    public void anAddressOpenedWithEditIsUpdatedAtItsSavedPointAndThenDeleted() throws Exception {
        signIn("966500000013", true);
        // The address is created through the API before the list opens, so it shows as row 1. Its
        // ids give the Olaya area, the North Olaya sub-area and building 4.
        RetrofitClient.getInstance(app).getAPIWorker().addNewAddress(RequestBody.create(JSON, "{\"Name\":\"Office\",\"Address\":\"King Fahd Road 12\","
                + "\"CityId\":1,\"AreaId\":1,\"SubAreaId\":1,\"BuildingNumber\":\"4\",\"Latitude\":24.8125,\"Longitude\":46.6158}")).execute();
        MyAddresses list = openMyAddresses();
        ListView addresses = list.findViewById(R.id.addressesListView);
        assertEquals("Office | Riyadh | King Fahd Road 12", row(addresses, 1));

        addresses.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        AddNewAddress screen = started(list, AddNewAddress.class, request);
        // The delete button shows only when the editor opens an existing address, so its
        // visibility marks the editor as loaded.
        waitFor(() -> screen.findViewById(R.id.deleteAddress).getVisibility() == View.VISIBLE);
        // The saved name Office checks the office radio button.
        assertTrue(((RadioButton) screen.findViewById(R.id.officeRB)).isChecked());
        assertEquals("Olaya North Olaya 4", text(screen, R.id.AreaEditText) + " " + text(screen, R.id.subAreaEditText) + " " + text(screen, R.id.BuildingNom));

        // the map opens at the saved point
        PlacesGeocoder.place(24.8125, 46.6158, "Al Malqa Street 3", null);
        selectOnTheMap(screen);
        assertEquals("Al Malqa Street 3", text(screen, R.id.addressDetails));
        screen.findViewById(R.id.saveButton).performClick();
        waitFor(screen::isFinishing);
        assertTrue(log("address updated for +966500000013"));
        returnResult(list, request[0], screen);
        // The reload is waited on until row 1 shows the details taken from the map.
        waitFor(() -> row(addresses, 1).equals("Office | Riyadh | Al Malqa Street 3"));

        addresses.performItemClick(null, 1, 1);
        AddNewAddress again = started(list, AddNewAddress.class, request);
        waitFor(() -> again.findViewById(R.id.deleteAddress).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.deleteAddress).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(again::isFinishing);
        returnResult(list, request[0], again);
        // After deletion only the add-new row is left, and the API returns no addresses.
        waitFor(() -> addresses.getAdapter().getCount() == 1);
        assertTrue(RetrofitClient.getInstance(app).getAPIWorker().getUserAddresses().execute().body().getAddresses().isEmpty());
    }

    @Test
    public void theOnlyDeliveryCityIsTakenForANewAddress() throws Exception {
        // The second city is marked as having no delivery, which leaves one delivery city.
        restartShop(data -> data.getAsJsonArray("Cities").get(1).getAsJsonObject().addProperty("HasDelivery", false));
        signIn("966500000014", true);
        MyAddresses list = openMyAddresses();
        // a device's spinner reports setSelection(int) on its next layout, not at once as Robolectric's does
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AddNewAddress screen;
        try {
            screen = openNewAddress(list, new ShadowActivity.IntentForResult[1]);
        } finally {
            // The property is cleared even if opening fails, so later tests get Robolectric's
            // normal spinner selection.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // No city was picked, yet the only delivery city is already selected.
        assertEquals("Riyadh", ((Spinner) screen.findViewById(R.id.CitySpinner)).getSelectedItem());
        chooseArea(screen, R.id.AreaEditText, "malqa");
        ((EditText) screen.findViewById(R.id.addressDetails)).setText("King Fahd Road 7");
        screen.findViewById(R.id.saveButton).performClick();
        waitFor(screen::isFinishing);
        assertTrue(log("address added for +966500000014"));
    }

    @Test
    public void aRowShownBeforeAFailedReloadStillOpensForEdit() throws Exception {
        signIn("966500000015", true);
        RetrofitClient.getInstance(app).getAPIWorker().addNewAddress(RequestBody.create(JSON, "{\"Name\":\"Office\",\"Address\":\"King Fahd Road 12\","
                + "\"CityId\":1,\"AreaId\":2,\"Latitude\":24.8125,\"Longitude\":46.6158}")).execute();
        MyAddresses list = openMyAddresses();
        ListView addresses = list.findViewById(R.id.addressesListView);
        addresses.performItemClick(null, 1, 1);
        // Only the request is captured. The editor is never built, and its save is faked below by
        // delivering RESULT_OK.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();

        // the editor reports a save, and the reload gets a failure reply without addresses
        int port = server.port();
        // The test server is stopped and its port reused, so the app's next call reaches a server
        // whose replies all report failure.
        server.stop();
        AtomicInteger replies = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        failing.createContext("/", exchange -> {
            byte[] reply = "{\"IsSucceeded\":false,\"Errors\":[{\"ErrorCode\":3,\"ErrorMessage\":\"Try again later\"}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
            // Each reply is counted so the test knows when the reload has been answered.
            replies.incrementAndGet();
        });
        failing.start();
        try {
            // A RESULT_OK from the editor makes the list reload its addresses.
            shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, null);
            waitFor(() -> replies.get() == 1);
            idle(200);
        } finally {
            // The failing server is stopped even when the wait fails, so it does not keep the
            // port.
            failing.stop(0);
        }
        addresses.performItemClick(null, 1, 1);
        // After the failed reload, the row shown before still opens the editor with its own
        // details.
        assertEquals("King Fahd Road 12", shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("Details"));
    }

    @Test
    public void selectBeforeTheMapIsReadyWaitsForTheMap() throws Exception {
        // The activity is only created, not fully set up, so its map is not ready when select is
        // first tapped.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)).create().get();
        map.findViewById(R.id.selectButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // A confirmation before the map is ready does not finish the screen.
        assertFalse(map.isFinishing());
        idle(200);
        map.findViewById(R.id.selectButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the idle the map is ready, and the same confirmation finishes the screen with
        // RESULT_OK.
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
    }
}
