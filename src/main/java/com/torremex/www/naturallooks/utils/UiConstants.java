/*
 * Groups app-wide constants into nested static classes: colours as ARGB ints, language codes,
 * integer ids for drawer entries and notification trigger types, and string keys for sign-up,
 * profile, contact, country, branch, push-message and analytics values. Every field is public
 * static final, so nothing here holds mutable state. Each nested class is initialized on its own
 * first use.
 */
package com.torremex.www.naturallooks.utils;

import android.graphics.Color;

public class UiConstants {
    /**
     * Each value is computed by Color.parseColor when Colors is first initialized, so these are
     * not compile-time constants and cannot be switch case labels. A malformed string would throw
     * IllegalArgumentException during that initialization.
     */
    public static class Colors {
        public static final int colorAccent = Color.parseColor("#8d6e63");
        public static final int colorPrimary = Color.parseColor("#191629");
        public static final int colorBlack = Color.parseColor("#000000");
        /**
         * A six-digit string yields an opaque colour with alpha 0xFF, so "#FFFFFF" becomes
         * 0xFFFFFFFF, which is -1 as a Java int.
         */
        public static final int colorWhite = Color.parseColor("#FFFFFF");
        /**
         * colorContact parses the same string as colorBlack, and colorCountries the same as
         * colorAccent, so each pair compares equal.
         */
        public static final int colorContact = Color.parseColor("#000000");
        public static final int colorCountries = Color.parseColor("#8d6e63");
        public static final int gray = Color.parseColor("#585555");
        public static final int tabGray = Color.parseColor("#A4A4A4");

    }

    /**
     * ar and en hold two-letter codes, while UserLanguage holds its own name, in the same pattern
     * as the key strings below.
     */
    public static class Language {
        public static final String ar = "ar";
        public static final String en = "en";
        public static final String UserLanguage = "UserLanguage";
    }

    public static class Drawer {
        /**
         * Values run from 0 to 7 without gaps, and none repeats.
         */
        public static final int Master = 0;
        public static final int Profile = 1;
        public static final int Branch = 2;
        public static final int Invite = 3;
        public static final int ContactUs = 4;
        public static final int RateApp = 5;
        public static final int Language = 6;
        public static final int Developed = 7;
    }

    /**
     * Like the other string and int constants here, these are compile-time constants inlined into
     * callers, so a changed value takes effect only after those callers are recompiled.
     */
    public static class signUpConstants {
        public static final String HasReferral = "HasReferral";
        public static final String SessionToken = "SessionToken";
        public static final String TempSessionToken = "TempSessionToken";
        public static final String IsCompleted = "IsCompleted";
        public static final String UserCode = "UserCode";
        public static final String CityId = "CityId";
        public static final String AccessToken = "AccessToken";
        /**
         * isCompleted and IsCompleted differ only in letter case, so as string keys they name two
         * separate entries.
         */
        public final static String isCompleted = "isCompleted";

    }

    public static class ProfileEntity {
        public static final String FirstName = "FirstName";
        public static final String LastName = "LastName";
        public static final String Email = "Email";
        public static final String BirthDate = "BirthDate";
        public static final String Gender = "Gender";
        public static final String AnniversaryDate = "AnniversaryDate";
        public static final String MaritalStatusId = "MaritalStatusId";
        public static final String CountryId = "CountryId";
    }

    /**
     * Email holds the same string as ProfileEntity.Email. Both are compile-time constants, so they
     * are even the same interned object.
     */
    public static class ContactEntity {
        public final static String Message = "Message";
        public final static String Email = "Email";
    }

    public static class CountriesConstants {
        public final static String CountryId = "CountryId";
        public final static String CountryName = "CountryName";
        public final static String CallingCode = "CallingCode";
    }

    public static class BranchDetails {
        public final static String id = "id";
        public final static String Title = "Title";
    }

    /**
     * All thirteen values are distinct and equal to their field names.
     */
    public static class GCMConstants {
        public final static String GCM = "GCM";
        public final static String Notification = "Notification";
        public final static String GCMID = "GCMID";
        public final static String GCMBody = "GCMBody";
        public final static String Product = "Product";
        public final static String Category = "Category";
        public final static String Rate = "Rate";
        public final static String RateUs = "RateUs";
        public final static String Brand = "Brand";
        public final static String Payment = "Payment";
        public final static String Order = "Order";
        public final static String RateOrder = "RateOrder";
        public final static String Rewards = "Rewards";
    }

    /**
     * Values use lower snake case, unlike the other groups. Blank lines split them into four
     * groups, led by add_to_cart, sign_up, purchase and contact_us_message.
     */
    public static class GoogleAnalyticsConstants {
        public static final String add_to_cart = "add_to_cart";
        public static final String quantity = "quantity";
        public static final String total_price = "total_price";
        public static final String product_name = "product_name";

        public static final String sign_up = "sign_up";
        public static final String first_name = "first_name";
        public static final String last_name = "last_name";
        public static final String user_email = "user_email";

        public static final String purchase = "purchase";
        public static final String payment_method = "payment_method";

        public static final String contact_us_message = "contact_us_message";
        public static final String contact_us_call = "contact_us_call";
        public static final String message = "message";
    }

    /**
     * Codes are distinct ints from 1 to 28 with no constant for 26, so an incoming 26 matches none
     * of them.
     */
    public static class NotificationTriggerType {
        /**
         * Numbering starts at 1, so 0 matches no trigger type.
         */
        public static final int PointsAddedNotification = 1;
        public static final int PointsChangedNotification = 2;
        public static final int NewRewardNotification = 3;
        public static final int NewOfferNotification = 4;
        public static final int RedeemedReward = 5;
        public static final int RedeemedOffer = 6;
        public static final int SystemNotification = 7;
        public static final int NewRegisterdUser = 8;
        public static final int InviterNotification = 9;
        public static final int InviteeNotification = 10;
        public static final int OrderRejected = 11;
        public static final int OrderInProgress = 12;
        public static final int OrderInDelivery = 13;
        public static final int PointsExpiry = 14;
        public static final int ExpiredPoints = 15;
        public static final int OrderReceived = 16;
        public static final int PointsReceivedFromOthers = 17;
        public static final int OrderClosed = 18;
        public static final int PaymentStatusChanged = 19;
        public static final int CustomerVisitCampaign = 20;
        public static final int RateOrderNotification = 21;
        public static final int BrandViewNotification = 22;
        public static final int CategoryViewNotification = 23;
        public static final int ProductViewNotification = 24;
        public static final int OrderOnTheWay = 25;
        public static final int AddCustomerProduct = 27;
        public static final int ReadyForPickUp = 28;


    }
}
