/*
 * Tests branch check-in from the loyalty tab, placing the device with Robolectric's shadow
 * LocationManager and granting or denying fine-location permission per test. Each test signs in
 * with its own mobile, sets a location, opens the loyalty tab and waits for its history request,
 * then presses the check-in button. Outcomes are read from the server log, the dialog, the branch
 * chooser list, or log lines tagged LocationList. Near one branch the check-in happens at once,
 * near two the user picks one, and far from all of them the user is pointed to the nearest. A
 * refused permission or disabled providers end in failure callbacks, with no branch lookup.
 */
package com.torremex.www.naturallooks.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.branches.BranchDetails;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Branch check-in from the loyalty tab, by the device's location. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest extends ShopTestSupport {

    /**
     * Kept in a field so the last test can switch providers off after the loyalty tab is already
     * open.
     */
    private LocationManager locationManager;

    /** Signs in, gives the device the location (null: none) and opens the loyalty tab. */
    private Master openLoyaltyAt(String mobile, Double latitude, Double longitude) throws Exception {
        signIn(mobile, true);
        UtilityHelper.putPref("UserLanguage", "en", app);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before any location is simulated on it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (latitude != null) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            // Stamped with the current time, so the simulated fix is recent.
            location.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(location);
        }
        Master master = Robolectric.buildActivity(Master.class, new Intent(app, Master.class)).setup().get();
        master.findViewById(R.id.navigation_loyalty).performClick();
        // The tab's balance-history request is taken as the sign that the loyalty tab has loaded.
        waitFor(() -> server.log().stream().anyMatch(l -> l.contains("GetUserBalanceHistory")));
        idle(600);
        return master;
    }

    /**
     * Matches any server log line containing text, including the "checked in at" lines that name
     * the branch.
     */
    private boolean logged(String text) {
        return server.log().stream().anyMatch(l -> l.contains(text));
    }

    @Test
    public void atOneBranchTheUserIsCheckedInAtOnceAndCanOpenTheBranch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Master master = openLoyaltyAt("966500000041", 24.6111, 46.7021);
        master.findViewById(R.id.chickInButton).performClick();
        // The server logs the check-in with the branch name, proving it happened without the user
        // choosing.
        waitFor(() -> logged("checked in at Al Suwaidi Branch"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Thank you for visiting us!", ((TextView) dialog.findViewById(R.id.Description)).getText().toString());
        assertEquals("Al Suwaidi Branch", ((TextView) dialog.findViewById(R.id.BranchName)).getText().toString());

        // Tapping OK opens the branch's details. The later wait for branchId=4 shows which branch
        // id was passed.
        dialog.findViewById(R.id.OK).performClick();
        Intent intent = shadowOf(master).getNextStartedActivity();
        assertEquals(BranchDetails.class.getName(), intent.getComponent().getClassName());
        BranchDetails details = Robolectric.buildActivity(BranchDetails.class, intent).setup().get();
        waitFor(() -> logged("GetBranchDetails?branchId=4"));
        idle(300);
        assertEquals("Al Suwaidi Branch", ((TextView) details.findViewById(R.id.branchName)).getText().toString());
    }

    @Test
    public void betweenTwoBranchesTheUserPicksOneFromTheList() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Master master = openLoyaltyAt("966500000042", 24.6912, 46.6855);
        master.findViewById(R.id.chickInButton).performClick();
        // The chooser layout becomes visible only when more than one branch is close enough.
        View chooser = master.findViewById(R.id.branchesLayout);
        waitFor(() -> chooser.getVisibility() == View.VISIBLE);
        ListView branches = master.findViewById(R.id.listViewBranches);
        idle(300);
        assertEquals(2, branches.getAdapter().getCount());
        assertEquals("Olaya Branch", ((TextView) branches.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Olaya Towers Kiosk", ((TextView) branches.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // Showing the chooser must not check the user in yet.
        assertTrue(!logged("CheckInUser"));

        // Picks the second branch, at position 1 with id 1.
        branches.performItemClick(branches.getChildAt(1), 1, 1);
        waitFor(() -> logged("checked in at Olaya Towers Kiosk"));
        // After the choice the chooser is made INVISIBLE, not GONE.
        waitFor(() -> chooser.getVisibility() == View.INVISIBLE);
        assertEquals("Olaya Towers Kiosk", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.BranchName)).getText().toString());
    }

    @Test
    public void farFromEveryBranchTheUserIsAskedToVisitTheNearestOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Master master = openLoyaltyAt("966500000044", 24.7000, 46.7500);
        master.findViewById(R.id.chickInButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please visit the branch to collect your points.", ((TextView) dialog.findViewById(R.id.Description)).getText().toString());
        assertEquals("Al Rawdah Branch", ((TextView) dialog.findViewById(R.id.BranchName)).getText().toString());
        // Far from every branch, no check-in request is sent.
        assertTrue(!logged("CheckInUser"));
        dialog.findViewById(R.id.OK).performClick();
        // OK opens the nearest branch, whose id 3 is passed as the extra.
        assertEquals(3, shadowOf(master).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void refusedPermissionOrNoLocationEndsInTheFailurePath() throws Exception {
        // With the permission denied, the button has to ask for it first.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Null coordinates leave the location manager with no simulated fix.
        Master master = openLoyaltyAt("966500000043", null, null);
        master.findViewById(R.id.chickInButton).performClick();
        // the phone asks the user, who refuses
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(master).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is delivered by hand, using the recorded request code, so the activity's
        // permission callback runs.
        master.onRequestPermissionsResult(shadowOf(master).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        idle(300);
        // The failure is logged under the LocationList tag as "onFailure" followed by the reason.
        assertTrue(ShadowLog.getLogsForTag("LocationList").stream().anyMatch(l -> l.msg.equals("onFailurePERMISSION_DENIED")));

        // allowed, but the device's location is off
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both the GPS and network providers are switched off, so no location source is left.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        master.findViewById(R.id.chickInButton).performClick();
        idle(300);
        assertTrue(ShadowLog.getLogsForTag("LocationList").stream().anyMatch(l -> l.msg.equals("onFailureLOCATION_PROVIDER_DISABLED")));
        // Without a location, the closest-branches lookup is never requested.
        assertTrue(!logged("GetClosestBranches"));
    }
}
