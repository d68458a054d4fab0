/*
 * Builds the navigation drawer for a given activity and toolbar, and sends item clicks to screens,
 * dialogs or the store. The eight items are fields set up once per instance. initDrawer adds them,
 * attaches a single click listener and returns the built drawer. The listener first fills the
 * shared myIntent field in a switch. A following if chain then handles the two items that open a
 * dialog or the store, and otherwise launches the stored intent. The profile and contact entries
 * need a session token before they open anything.
 */
package com.torremex.www.naturallooks.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;

import androidx.appcompat.widget.Toolbar;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.torremex.www.naturallooks.ChangeLanguageSettings;
import com.torremex.www.naturallooks.ContactUs;
import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.ProfileActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.branches.Branches;
import com.torremex.www.naturallooks.registration.InviteFriends;

import java.lang.ref.WeakReference;

public class DrawerInit {
    /**
     * Home item. Every item below shares the same selected background and accent text colours,
     * differing only in name, identifier and icon.
     */
    private final PrimaryDrawerItem
            FragmentsHolder =
            new PrimaryDrawerItem()
                    .withName(R.string.app_name).withIdentifier(UiConstants.Drawer.Master)
                    .withSelectedColorRes(R.color.drawerSelectedColor)
                    .withIcon(R.drawable.drawer_home)
                    .withTextColorRes(R.color.colorAccent)
                    .withSelectedTextColorRes(R.color.colorAccent);

    private final PrimaryDrawerItem
            profile =
            new PrimaryDrawerItem()
                    .withName(R.string.MyProfile_st).withIdentifier(UiConstants.Drawer.Profile)
                    .withSelectedColorRes(R.color.drawerSelectedColor)
                    .withIcon(R.drawable.drawer_profile)
                    .withTextColorRes(R.color.colorAccent)
                    .withSelectedTextColorRes(R.color.colorAccent);

    private final PrimaryDrawerItem
            branches =
            new PrimaryDrawerItem()
                    .withName(R.string.OurBranches_st).withIdentifier(UiConstants.Drawer.Branch)
                    .withSelectedColorRes(R.color.drawerSelectedColor)
                    .withIcon(R.drawable.drawer_branches)
                    .withTextColorRes(R.color.colorAccent)
                    .withSelectedTextColorRes(R.color.colorAccent);
    private final PrimaryDrawerItem
            inviteFriends =
            new PrimaryDrawerItem()
                    .withName(R.string.InviteFriends_st).withIdentifier(UiConstants.Drawer.Invite)
                    .withSelectedColorRes(R.color.drawerSelectedColor)
                    .withIcon(R.drawable.drawer_invite)
                    .withTextColorRes(R.color.colorAccent)
                    .withSelectedTextColorRes(R.color.colorAccent);

    private final PrimaryDrawerItem
            contactUs =
            new PrimaryDrawerItem()
                    .withName(R.string.ContactUs_st).withIdentifier(UiConstants.Drawer.ContactUs)
                    .withSelectedColorRes(R.color.drawerSelectedColor)
                    .withIcon(R.drawable.drawer_feedback)
                    .withTextColorRes(R.color.colorAccent)
                    .withSelectedTextColorRes(R.color.colorAccent);

    private final PrimaryDrawerItem
            rateOurApp =
            new PrimaryDrawerItem()
                    .withName(R.string.RateOurApp_st).withIdentifier(UiConstants.Drawer.RateApp)
                    .withSelectedColorRes(R.color.drawerSelectedColor)
                    .withIcon(R.drawable.drawer_rateus)
                    .withTextColorRes(R.color.colorAccent)
                    .withSelectedTextColorRes(R.color.colorAccent);

    private final PrimaryDrawerItem
            Language =
            new PrimaryDrawerItem()
                    .withName(R.string.Language_st).withIdentifier(UiConstants.Drawer.Language)
                    .withSelectedColorRes(R.color.drawerSelectedColor)
                    .withIcon(R.drawable.drawer_language)
                    .withTextColorRes(R.color.colorAccent)
                    .withSelectedTextColorRes(R.color.colorAccent);

    private final PrimaryDrawerItem
            developedBy =
            new PrimaryDrawerItem()
                    .withName(R.string.DevelopedBy_st).withIdentifier(UiConstants.Drawer.Developed)
                    .withSelectedColorRes(R.color.drawerSelectedColor)
                    .withIcon(R.drawable.drawer_developed)
                    .withTextColorRes(R.color.colorAccent)
                    .withSelectedTextColorRes(R.color.colorAccent);

    /**
     * Given to the builder's withSelectedItem, so the calling screen can highlight its own entry.
     */
    private int selectedItem;
    private Drawer drawer;

    public DrawerInit(Drawer drawer, int selectedItem) {

        this.selectedItem = selectedItem;
        // This value is overwritten by initDrawer, which builds and stores a new drawer.
        this.drawer = drawer;
    }

    /**
     * Kept between clicks: each switch case that launches a screen overwrites it, while the
     * Developed and RateApp branches return before it is used.
     */
    private Intent myIntent;

    public Drawer initDrawer(Activity activity, Toolbar toolbar) {

        // Home is forced selected as it is added, and withSelectedItem then applies the caller's
        // choice when the drawer is built.
        drawer = new DrawerBuilder()
                .withActivity(activity)
                .withSliderBackgroundColorRes(R.color.white)
                .withToolbar(toolbar)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(
                        FragmentsHolder.withSetSelected(true),
                        profile,
                        branches,
                        inviteFriends,
                        contactUs,

                        rateOurApp,
                        Language,
                        developedBy
                )
                .withOnDrawerItemClickListener((view, position, drawerItem) -> {

                    // Compares the clicked position with the same UiConstants.Drawer values used
                    // as item identifiers. RateApp and Developed have no case here and are handled
                    // after the switch.
                    switch (position) {
                        case UiConstants.Drawer.Master:
                            myIntent = new Intent(activity, Master.class);
                            break;

                        case UiConstants.Drawer.Profile:
                            // Without a session token the sign-up dialog is shown instead, and
                            // returning here skips the launch below, so no profile screen opens.
                            if (UtilityHelper.getSessionToken(activity) == null) {
                                Dialogs.signUpDialog(new WeakReference<>(activity));
                                return false;
                            } else {
                                myIntent = new Intent(activity, ProfileActivity.class);
                            }
                            break;

                        case UiConstants.Drawer.Branch:
                            myIntent = new Intent(activity, Branches.class);
                            break;

                        case UiConstants.Drawer.Invite:
                            myIntent = new Intent(activity, InviteFriends.class);
                            break;

                        case UiConstants.Drawer.ContactUs:
                            // Same guard as Profile: the contact screen also needs a session
                            // token.
                            if (UtilityHelper.getSessionToken(activity) == null) {
                                Dialogs.signUpDialog(new WeakReference<>(activity));
                                return false;
                            } else {
                                myIntent = new Intent(activity, ContactUs.class);
                            }
                            break;

                        case UiConstants.Drawer.Language:
                            myIntent = new Intent(activity, ChangeLanguageSettings.class);
                            break;

                    }
                    // The developer entry only shows the website dialog and launches no activity.
                    if (position == UiConstants.Drawer.Developed) {
                        Dialogs.websiteDialog(activity);
                        return false;
                    } else if (position == UiConstants.Drawer.RateApp) {
                        final String appPackageName = activity.getPackageName();
                        try {
                            // The market scheme needs an app that can handle it. When none does,
                            // ActivityNotFoundException leads to the https store page for the same
                            // id.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                        return false;

                    } else {
                        // myIntent is null until a switch case has set it, so a click on an
                        // unmatched position before that launches nothing.
                        if (myIntent != null) {
                            // REORDER_TO_FRONT brings an already running instance of the target to
                            // the front instead of starting a second copy.
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // For home, CLEAR_TOP also finishes every activity above Master.
                            // Android ignores REORDER_TO_FRONT when CLEAR_TOP is set, so home
                            // returns by unwinding the stack.
                            if(position == UiConstants.Drawer.Master){
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }

                            activity.startActivity(myIntent);
                        }
                        // Every path in this listener returns false, leaving the click unconsumed
                        // so the drawer library's default handling still runs.
                        return false;
                    }
                })
                .withSelectedItem(selectedItem)
                .build();

        // Removes the drawer shadow on the start edge. It needs the drawer layout, so it must come
        // after build().
        drawer.getDrawerLayout().setDrawerShadow(null, Gravity.START);

        return drawer;
    }

}
