/*
 * Replacement for the shop's server, which can't be had here (see ShopServer.java): the shop
 * itself, in memory. Catalogue, branches, places and settings come from shop-data.json (texts as
 * {"en": ..., "ar": ...}, answered in the language of the UserLanguage header: 1 Arabic, 2
 * English); accounts, tokens, addresses, orders, points, notifications and messages live only in
 * memory. JSON keys are the @SerializedName values of the app's models. In the data file, a
 * branch's Hours are seven "HH:mm-HH:mm" strings (or "closed") from Sunday on, and the ordering
 * Days use DayId 1 = Sunday, as the app's DateTimeActivity does.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

final class Shop {

    static final class Reply {
        final int status;
        final JsonElement json;

        Reply(int status, JsonElement json) {
            this.status = status;
            this.json = json;
        }
    }

    /** Ends a call with this HTTP status and body (401 for a missing or stale token). */
    private static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private static final class Req {
        final String method, path, body;
        final Map<String, String> q, h;
        final boolean ar;
        private JsonObject json;

        Req(String method, String path, Map<String, String> q, Map<String, String> h, String body) {
            this.method = method;
            this.path = path;
            this.q = q;
            this.h = h;
            this.body = body;
            this.ar = "1".equals(h.getOrDefault("userlanguage", "").trim());
        }

        String h(String k) {
            String v = h.get(k.toLowerCase());
            return v == null || v.isBlank() ? null : v.trim();
        }

        String q(String k) {
            return q.get(k.toLowerCase());
        }

        int qi(String k, int def) {
            String v = q(k);
            if (v == null || v.isBlank())
                return def;
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, errorModel(this, 1));
            }
        }

        double qd(String k) {
            try {
                return Double.parseDouble(q(k).trim());
            } catch (RuntimeException e) {
                throw new Fail(400, errorModel(this, 1));
            }
        }

        JsonObject body() {
            if (json == null) {
                try {
                    json = body == null || body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Fail(400, errorModel(this, 1));
                }
            }
            return json;
        }

        /** The text in this call's language; texts are {"en": ..., "ar": ...} or plain strings. */
        String t(JsonElement e) {
            if (e == null || e.isJsonNull())
                return null;
            if (e.isJsonPrimitive())
                return e.getAsString();
            JsonObject o = e.getAsJsonObject();
            JsonElement v = o.get(ar ? "ar" : "en");
            return v != null ? v.getAsString() : o.get("en").getAsString();
        }

        String t(String[] pair) {
            return ar ? pair[1] : pair[0];
        }
    }

    private static final class User {
        int id, language = 2, gender, marital;
        String mobile, countryId, deviceId, notificationToken, userCode;
        String firstName, lastName, email, companyName, birthDate, anniversaryDate;
        Integer referredBy;
        boolean completed;
        String tempToken, code;
        long codeSentAt, codeExpires;
        final List<Points> points = new ArrayList<>();
        final List<Note> notes = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<String> visits = new ArrayList<>();

        String fullName() {
            return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
        }
    }

    private static final class Points {
        int id, points, typeId;
        Integer orderId;
        String[] text;
        Instant created, expires;
    }

    private static final class Note {
        int id, typeId, triggerId;
        String[] subject, message;
        Instant created;
        boolean read;
    }

    private static final class Address {
        int id, cityId, areaId;
        Integer subAreaId;
        String name, address, landmark, building, floor, apartment;
        Double latitude, longitude;
    }

    private static final class Line {
        int productId, priceId, quantity;
        double price, offer, options;
        String instructions;
        final List<int[]> optionItems = new ArrayList<>();   // {optionId, optionItemId}

        double unit() {
            return (offer > 0 ? offer : price) + options;
        }
    }

    private static final class Order {
        int id, userId, method, paymentType, status, paymentStatus, branchId, redeemedPoints;
        Instant created;
        LocalDateTime deliveryDate;
        final List<Line> lines = new ArrayList<>();
        double subTotal, brandDiscount, discount, redemption, taxRate, taxAmount, deliveryFees, total;
        Double deliveryOffer;
        String promoCode, instructions, giftMobile, giftNote, paymentToken, addressName, addressText;
        boolean rated, dropOff;
        long nextStepAt;
    }

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] DAYS_EN = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final String[] DAYS_AR = {"الأحد", "الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت"};
    private static final Map<Integer, String[]> ERRORS = new HashMap<>();

    static {
        err(1, "Invalid value", "قيمة غير صحيحة");
        err(2, "Please sign in again", "يرجى تسجيل الدخول مجدداً");
        err(3, "Internal server error", "خطأ في الخادم");
        err(4, "User does not exist", "المستخدم غير موجود");
        err(5, "Invalid verification code", "رمز التحقق غير صحيح");
        err(6, "The verification code has expired", "انتهت صلاحية رمز التحقق");
        err(8, "Please wait before asking for a new code", "يرجى الانتظار قبل طلب رمز جديد");
        err(9, "This referral code does not exist", "رمز الدعوة غير موجود");
        err(10, "You already entered a referral code", "لقد أدخلت رمز دعوة من قبل");
        err(11, "You cannot use your own referral code", "لا يمكنك استخدام رمز دعوتك");
        err(15, "The order amount does not reach the promo code's minimum", "قيمة الطلب أقل من الحد الأدنى لرمز الخصم");
        err(16, "This promo code does not exist", "رمز الخصم غير موجود");
        err(17, "This promo code is not active", "رمز الخصم غير مفعل");
        err(18, "You already used this promo code", "لقد استخدمت رمز الخصم من قبل");
        err(19, "This promo code has expired", "انتهت صلاحية رمز الخصم");
        err(21, "Some items are out of stock", "بعض المنتجات غير متوفرة");
        err(37, "We can't take orders at this time", "لا يمكن استقبال الطلبات في هذا الوقت");
        err(38, "The chosen time can't be scheduled", "لا يمكن جدولة الطلب في الوقت المختار");
        err(45, "We are not taking orders at the moment", "لا نستقبل الطلبات حالياً");
        err(47, "We don't deliver at the chosen time", "لا يتوفر التوصيل في الوقت المختار");
        err(49, "This address is outside our delivery zone", "العنوان خارج نطاق التوصيل");
        err(52, "Some items are no longer available", "بعض المنتجات لم تعد متوفرة");
        err(55, "Some options are no longer available", "بعض الإضافات لم تعد متوفرة");
        err(58, "This branch is not available", "هذا الفرع غير متاح");
        err(69, "This branch does not take pick-up orders", "هذا الفرع لا يستقبل طلبات الاستلام");
    }

    private static void err(int code, String en, String ar) {
        ERRORS.put(code, new String[]{en, ar});
    }

    private final JsonObject data;
    private final Consumer<String> log;
    private final Supplier<String> root;
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService ticker;
    private final long tokenSeconds = Long.getLong("shopserver.tokenSeconds", 1800);
    private final long stepSeconds = Long.getLong("shopserver.orderStepSeconds", 60);
    private final int pageSize;

    private final Map<Integer, JsonObject> brands, categories, products, trademarks, classifications, countries, cities, areas,
            subAreas, branches, rewards, rateCategories, prices = new HashMap<>();
    private final Map<Integer, Integer> priceProduct = new HashMap<>();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> byMobile = new HashMap<>(), byTemp = new HashMap<>(), bySession = new HashMap<>();
    private final Map<String, Object[]> accessTokens = new HashMap<>();   // token -> {user, expiry millis}
    private final List<Order> orders = new ArrayList<>();
    private final List<JsonObject> contactMessages = new ArrayList<>(), crashReports = new ArrayList<>(),
            branchRatings = new ArrayList<>(), paymentLogs = new ArrayList<>();
    private int nextUser = 1, nextOrder = 1001, nextAddress = 1, nextNote = 1, nextPoints = 1;

    Shop(JsonObject data, Consumer<String> log, Supplier<String> root) {
        this.data = data;
        this.log = log;
        this.root = root;
        this.pageSize = data.has("PageSize") ? i(data, "PageSize") : 10;
        brands = index("Brands");
        categories = index("Categories");
        products = index("Products");
        trademarks = index("Trademarks");
        classifications = index("Classifications");
        countries = index("Countries");
        cities = index("Cities");
        areas = index("Areas");
        subAreas = index("SubAreas");
        branches = index("Branches");
        rewards = index("Rewards");
        rateCategories = index("RateCategories");
        for (JsonObject p : products.values())
            for (JsonObject price : objs(p, "Prices")) {
                prices.put(i(price, "Id"), price);
                priceProduct.put(i(price, "Id"), i(p, "Id"));
            }
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "shop-server-orders");
            t.setDaemon(true);
            return t;
        });
        if (stepSeconds > 0)
            ticker.scheduleWithFixedDelay(this::advanceOrders, 1, 1, TimeUnit.SECONDS);
    }

    void close() {
        ticker.shutdownNow();
    }

    /** The shop's dashboard: a notification (campaign, admin message...) sent to one customer. */
    synchronized void sendNotification(String mobile, int typeId, int triggerId, String subject, String message) {
        notify(byMobile.get(mobile), typeId, triggerId, new String[]{subject, subject}, new String[]{message, message});
        log("notification to " + mobile + " (type " + typeId + "): " + subject);
    }

    synchronized Reply handle(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
        Req r = new Req(method, path, query, headers, body);
        try {
            return new Reply(200, route(r));
        } catch (Fail f) {
            return new Reply(f.status, f.body);
        } catch (RuntimeException e) {
            log("error in " + method + " " + path + ": " + e + (e.getStackTrace().length > 0 ? " at " + e.getStackTrace()[0] : ""));
            return new Reply(500, errorModel(r, 3));
        }
    }

    private JsonElement route(Req r) {
        switch (r.method + " " + r.path.toLowerCase(Locale.ROOT)) {
            // accounts
            case "POST profile/verifymobilenumber": return verifyMobileNumber(r);
            case "POST profile/checkvalidationcode": return checkValidationCode(r);
            case "PUT profile/resendverificationcode": return resendVerificationCode(r);
            case "GET security/login": return login(r);
            case "GET profile/getprofiledata": return profile(r);
            case "PUT profile/updateprofile": return updateProfile(r);
            case "PUT profile/updatelanguage": return updateLanguage(r);
            case "PUT profile/addreferralcode": return addReferralCode(r);
            case "GET profile/getusercode": return ok("Data", user(r).userCode);
            case "PUT notification/updatenotificationtoken": return updateNotificationToken(r);
            // catalogue
            case "GET brand/gethomedetails": return homeDetails(r);
            case "GET product/getslideritems": return ok("HomeSliders", sliders(r));
            case "GET brand/getclassificationsproducts": return classificationProducts(r);
            case "GET category/getbrandcategories": return brandCategories(r);
            case "GET category/getsubcategories": return subCategories(r);
            case "GET product/getcategoryitemsbycity": return categoryItems(r);
            case "GET product/searchforproduct": return search(r);
            case "GET product/getalltrademarks": return trademarksList(r);
            case "GET product/getproductdetailswithrelatedproduct": return productDetails(r);
            case "GET product/getproductalldata": return productAllData(r);
            case "GET product/getalsopeopleaddeditems": return alsoAdded(r);
            case "GET campaign/getadvertizing": return advert(r);
            // orders and payment
            case "GET order/getordersetupdata": return orderSetup(r);
            case "GET order/getcitytax": return cityTax(r);
            case "GET order/checkpromotioncode": return checkPromo(r);
            case "POST order/addorder": return addOrder(r);
            case "GET order/getuserorders": return userOrders(r);
            case "GET order/getorderwithitemoptionsdetails": return orderDetails(r);
            case "GET order/getreorderdetails": return reorder(r);
            case "GET order/getorderratecategories": return rateCategoriesList(r);
            case "POST order/rateorderdetails": return rateOrder(r);
            case "POST payment/checkorderpaymentstatus": return paymentStatus(r);
            case "POST payment/cancelorderpayment": return cancelPayment(r);
            case "POST payment/logpaymentfailure": return paymentFailure(r);
            // addresses
            case "GET common/getcitiesbycountryid": return citiesList(r, false);
            case "GET order/getaddresscities": return citiesList(r, true);
            case "GET common/getdeliveryareas": return deliveryAreas(r);
            case "GET common/getsubareasbyareaid": return subAreasList(r);
            case "GET order/getuseraddresses": return userAddresses(r);
            case "POST order/addnewcustomeraddress": return saveAddress(r, false);
            case "POST order/updatecustomeraddress": return saveAddress(r, true);
            case "POST order/deletecustomeraddress": return deleteAddress(r);
            // loyalty
            case "GET profile/getuserloyaltydata": return loyalty(r);
            case "GET profile/getuserbalancehistory": return balanceHistory(r);
            case "GET profile/getbarcodeuserdata": return barcodeData(r);
            case "GET reward/getrewards": return rewardsList(r);
            case "GET branch/getclosestbranches": return closestBranches(r);
            case "POST branch/checkinuser": return checkIn(r);
            // notifications
            case "GET notification/getusernotifications": return notifications(r);
            case "GET notification/getnumberofunreadnotification": return ok("Data", user(r).notes.stream().filter(n -> !n.read).count());
            case "PUT notification/updatesubscribernotificationstatus": return markRead(r);
            case "GET notification/readallusernotifications": return readAll(r);
            // branches
            case "GET branch/getbranchesthathasordering": return branchList(r, b -> b(b, "HasOrdering"));
            case "GET branch/getbranchesbybrandid": return branchesByBrand(r);
            case "GET branch/getdrivethrubranches": return driveThru(r);
            case "GET branch/getbranchdetails": return branchDetails(r);
            case "POST branch/rateus": return rateBranch(r);
            // common
            case "GET common/getcontactinfo": return contactInfo(r);
            case "POST common/sendcontactmessage": return contactMessage(r);
            case "POST common/applicationlogexception": return crashReport(r);
            case "GET common/getapplicationversion": return version(r);
            case "GET common/getsystemresource": return systemResource(r);
            case "GET common/getallcountrieswithcallingcode": return countriesList(r);
            default:
                throw new Fail(404, errorModel(r, 1));
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonElement verifyMobileNumber(Req r) {
        JsonObject b = r.body();
        String mobile = bs(b, "MobileNumber");
        mobile = mobile == null ? "" : mobile.replaceAll("[\\s-]", "");
        if (!mobile.matches("\\+?\\d{8,15}"))
            return fail(r, 1);
        if (!mobile.startsWith("+"))
            mobile = "+" + mobile;
        User u = byMobile.get(mobile);
        if (u == null) {
            u = new User();
            u.id = nextUser++;
            u.mobile = mobile;
            u.userCode = newUserCode();
            users.put(u.id, u);
            byMobile.put(mobile, u);
            log("new account #" + u.id + " for " + mobile + " (invitation code " + u.userCode + ")");
        }
        u.countryId = bs(b, "CountryId");
        u.deviceId = bs(b, "DeviceId");
        if (bs(b, "NotificationToken") != null)
            u.notificationToken = bs(b, "NotificationToken");
        Integer language = bi(b, "SystemLanguage");
        if (language != null && (language == 1 || language == 2))
            u.language = language;
        if (u.tempToken != null)
            byTemp.remove(u.tempToken);
        u.tempToken = newToken();
        byTemp.put(u.tempToken, u);
        sendCode(u);
        return ok("Data", u.tempToken);
    }

    private void sendCode(User u) {
        u.code = String.valueOf(1000 + random.nextInt(9000));
        u.codeSentAt = now();
        u.codeExpires = u.codeSentAt + TimeUnit.MINUTES.toMillis(10);
        log("SMS to " + u.mobile + ": verification code " + u.code);
    }

    private JsonElement checkValidationCode(Req r) {
        User u = tempUser(r);
        if (u == null)
            return fail(r, 4);
        String code = r.q("verificationCode") == null ? "" : r.q("verificationCode").trim();
        if (u.code == null || now() > u.codeExpires)
            return fail(r, 6);
        if (!u.code.equals(code)) {
            log("wrong verification code for " + u.mobile);
            return fail(r, 5);
        }
        u.code = null;
        byTemp.remove(u.tempToken);
        u.tempToken = null;
        String session = newToken();
        bySession.put(session, u);
        log(u.mobile + " verified; session started");
        return ok("SessionToken", session, "AccessToken", newAccessToken(u), "UserCode", u.userCode,
                "IsCompleted", u.completed, "HasReferral", u.referredBy != null);
    }

    private JsonElement resendVerificationCode(Req r) {
        User u = tempUser(r);
        if (u == null)
            return fail(r, 4);
        if (now() - u.codeSentAt < TimeUnit.SECONDS.toMillis(30))
            return fail(r, 8);
        sendCode(u);
        return ok();
    }

    private User tempUser(Req r) {
        String temp = r.h("TempSessionToken");
        return temp == null ? null : byTemp.get(temp);
    }

    private JsonElement login(Req r) {
        String session = r.h("SessionToken");
        User u = session == null ? null : bySession.get(session);
        if (u == null)
            throw new Fail(401, errorModel(r, 2));
        return ok("Data", newAccessToken(u));
    }

    private String newAccessToken(User u) {
        String token = newToken();
        accessTokens.put(token, new Object[]{u, now() + tokenSeconds * 1000});
        return token;
    }

    /** The caller, from "Authorization: bearer TOKEN" (or the bare token); 401 when missing or stale. */
    private User user(Req r) {
        User u = optionalUser(r);
        if (u == null)
            throw new Fail(401, errorModel(r, 2));
        return u;
    }

    private User optionalUser(Req r) {
        String auth = r.h("Authorization");
        if (auth == null)
            return null;
        if (auth.regionMatches(true, 0, "bearer ", 0, 7))
            auth = auth.substring(7).trim();
        Object[] entry = accessTokens.get(auth);
        if (entry == null)
            return null;
        if ((long) entry[1] < now()) {
            accessTokens.remove(auth);
            return null;
        }
        return (User) entry[0];
    }

    private JsonElement profile(Req r) {
        User u = user(r);
        return ok("FirstName", u.firstName, "LastName", u.lastName, "MobileNumber", u.mobile, "CompanyName", u.companyName,
                "Email", u.email, "GenderType", u.gender, "MeritalStatusType", u.marital, "BirthDate", u.birthDate,
                "AnniversaryDate", u.anniversaryDate, "UserCode", u.userCode, "CountryId", u.countryId);
    }

    private JsonElement updateProfile(Req r) {
        User u = user(r);
        JsonObject b = r.body();
        String first = bs(b, "FirstName"), last = bs(b, "LastName");
        if (first == null || first.isBlank() || last == null || last.isBlank())
            return fail(r, 1);
        String birth = b.has("BirthDate") ? date(bs(b, "BirthDate")) : u.birthDate;
        String anniversary = b.has("AnniversaryDate") ? date(bs(b, "AnniversaryDate")) : u.anniversaryDate;
        if ("".equals(birth) || "".equals(anniversary))
            return fail(r, 1);
        u.firstName = first.trim();
        u.lastName = last.trim();
        u.birthDate = birth;
        u.anniversaryDate = anniversary;
        if (bs(b, "CompanyName") != null)
            u.companyName = bs(b, "CompanyName");
        if (bs(b, "Email") != null)
            u.email = bs(b, "Email");
        if (bs(b, "CountryId") != null)
            u.countryId = bs(b, "CountryId");
        Integer gender = bi(b, "Gender"), marital = bi(b, "MaritalStatusId");
        if (gender != null && (gender == 1 || gender == 2))
            u.gender = gender;
        if (marital != null && (marital == 1 || marital == 2))
            u.marital = marital;
        if (!u.completed) {
            u.completed = true;
            notify(u, 8, u.id, new String[]{"Welcome", "أهلاً بك"},
                    new String[]{"Welcome " + u.firstName + "! Your invitation code is " + u.userCode + ".",
                            "أهلاً بك يا " + u.firstName + "! رمز دعوتك هو " + u.userCode + "."});
        }
        log("profile of " + u.mobile + " saved: " + u.fullName());
        return ok();
    }

    /** "yyyy-M-d" (as the app's date pickers write it, a time part is ignored) to "yyyy-MM-ddT00:00:00"; "" when invalid. */
    private static String date(String text) {
        if (text == null || text.isBlank() || text.equals("null"))
            return null;
        try {
            String[] p = text.trim().split("[T ]")[0].split("[-/]");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])) + "T00:00:00";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private JsonElement updateLanguage(Req r) {
        User u = user(r);
        int language = r.qi("languageId", 0);
        if (language != 1 && language != 2)
            return fail(r, 1);
        u.language = language;
        return ok();
    }

    private JsonElement addReferralCode(Req r) {
        User u = user(r);
        String code = r.q("referralId") == null ? "" : r.q("referralId").trim().toUpperCase(Locale.ROOT);
        User inviter = users.values().stream().filter(x -> x.userCode.equals(code)).findFirst().orElse(null);
        if (inviter == null)
            return fail(r, 9);
        if (inviter == u)
            return fail(r, 11);
        if (u.referredBy != null)
            return fail(r, 10);
        u.referredBy = inviter.id;
        JsonObject loyalty = data.getAsJsonObject("Loyalty");
        addPoints(inviter, i(loyalty, "InviterPoints"), 3, null, new String[]{"A friend joined with your code", "انضم صديق برمز دعوتك"}, 9);
        addPoints(u, i(loyalty, "InviteePoints"), 4, null, new String[]{"Welcome points for joining with a code", "نقاط ترحيبية للانضمام برمز دعوة"}, 10);
        log(u.mobile + " entered the invitation code of " + inviter.mobile);
        return ok("Data", String.valueOf(i(loyalty, "InviteePoints")));
    }

    private JsonElement updateNotificationToken(Req r) {
        User u = user(r);
        String token = r.q("updateNotificationToken");
        if (token == null || token.isBlank())
            return fail(r, 1);
        u.notificationToken = token.trim();
        return ok();
    }

    // ---------------------------------------------------------------- catalogue

    private JsonElement homeDetails(Req r) {
        List<JsonObject> classes = new ArrayList<>();
        for (JsonObject c : classifications.values())
            classes.add(o("Id", i(c, "Id"), "Name", r.t(c.get("Name")),
                    "ProductItems", page(classificationItems(c), 1).stream().map(p -> productItem(p, r)).collect(Collectors.toList())));
        List<JsonObject> roots = new ArrayList<>();
        for (JsonObject c : categories.values())
            if (i(c, "ParentId") == 0 && i(c, "BrandId") == 1)
                roots.add(categoryModel(c, r));
        return ok("HomeSliders", sliders(r),
                "MerchantBrands", o("BrandModel", brands.values().stream().map(b -> brandModel(b, r)).collect(Collectors.toList())),
                "ClassificationsProduct", classes, "RootCategories", roots, "Tax", tax());
    }

    private List<JsonObject> sliders(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : objs(data, "Slider"))
            list.add(o("Id", i(s, "Id"), "ImageUrl", img(s(s, "Image")), "AssignTypeId", i(s, "AssignTypeId"),
                    "ProductItemId", num(s, "ProductItemId"), "CategoryId", num(s, "CategoryId"), "BrandId", num(s, "BrandId")));
        return list;
    }

    private List<JsonObject> classificationItems(JsonObject c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : c.getAsJsonArray("Products"))
            if (products.containsKey(id.getAsInt()))
                list.add(products.get(id.getAsInt()));
        return list;
    }

    private JsonElement classificationProducts(Req r) {
        JsonObject c = classifications.get(r.qi("classificationId", 0));
        if (c == null)
            return fail(r, 1);
        List<JsonObject> all = classificationItems(c);
        List<JsonObject> items = page(all, r.qi("pageNumber", 1)).stream().map(p -> productItem(p, r)).collect(Collectors.toList());
        return ok("Data", o("ProductItems", items, "TotalNumberOfResult", all.size()), "TotalNumberofResult", all.size(), "Tax", tax());
    }

    private JsonElement brandCategories(Req r) {
        int brandId = r.qi("brandId", 0);
        if (!brands.containsKey(brandId))
            return fail(r, 1);
        return categoryPage(r, categories.values().stream().filter(c -> i(c, "BrandId") == brandId && i(c, "ParentId") == 0).collect(Collectors.toList()));
    }

    private JsonElement subCategories(Req r) {
        int parent = r.qi("parentCategoryId", 0);
        if (!categories.containsKey(parent))
            return fail(r, 1);
        return categoryPage(r, categories.values().stream().filter(c -> i(c, "ParentId") == parent).collect(Collectors.toList()));
    }

    /** Pages are numbered from 1; a page number below 1 answers the whole list. */
    private JsonElement categoryPage(Req r, List<JsonObject> all) {
        List<JsonObject> items = page(all, r.qi("pageNumber", 1)).stream().map(c -> categoryModel(c, r)).collect(Collectors.toList());
        return ok("CategoryModel", items, "TotalNumberofResult", all.size());
    }

    private JsonElement categoryItems(Req r) {
        int id = r.qi("categoryId", 0);
        if (!categories.containsKey(id))
            return fail(r, 1);
        return productPage(r, products.values().stream().filter(p -> inCategory(i(p, "CategoryId"), id)).collect(Collectors.toList()));
    }

    private boolean inCategory(int categoryId, int ancestor) {
        for (JsonObject c = categories.get(categoryId); c != null; c = categories.get(i(c, "ParentId")))
            if (i(c, "Id") == ancestor)
                return true;
        return false;
    }

    private JsonObject productPage(Req r, List<JsonObject> all) {
        List<JsonObject> items = page(all, r.qi("pageNumber", 1)).stream().map(p -> productItem(p, r)).collect(Collectors.toList());
        return ok("ProductItems", items, "TotalNumberofResult", all.size(), "Tax", tax());
    }

    /** Words of searchKey all found in a product's names, description, category, brand or trademark (either language). */
    private JsonElement search(Req r) {
        String key = r.q("searchKey") == null ? "" : r.q("searchKey").trim().toLowerCase();
        List<Integer> marks = new ArrayList<>();
        if (r.q("trademarkIds") != null)
            for (String part : r.q("trademarkIds").split(","))
                if (!part.isBlank())
                    try {
                        marks.add(Integer.parseInt(part.trim()));
                    } catch (NumberFormatException e) {
                        return fail(r, 1);
                    }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (!marks.isEmpty() && !marks.contains(i(p, "TrademarkId")))
                continue;
            JsonObject category = categories.get(i(p, "CategoryId"));
            String text = (p.get("Name") + " " + p.get("Description") + " " + category.get("Name") + " "
                    + brands.get(i(category, "BrandId")).get("Name") + " "
                    + (trademarks.containsKey(i(p, "TrademarkId")) ? trademarks.get(i(p, "TrademarkId")).get("Name") : "")).toLowerCase();
            boolean all = true;
            for (String word : key.split("\\s+"))
                all &= text.contains(word);
            if (all)
                found.add(p);
        }
        return productPage(r, found);
    }

    private JsonElement trademarksList(Req r) {
        return ok("Trademarks", trademarks.values().stream().map(t -> o("Id", i(t, "Id"), "Name", r.t(t.get("Name")),
                "ImageUrl", img(s(t, "Image")))).collect(Collectors.toList()));
    }

    private JsonElement productDetails(Req r) {
        JsonObject p = products.get(r.qi("productId", 0));
        if (p == null)
            return failOne(r, 1);
        JsonObject details = productDetails(p, r);
        details.addProperty("IsSucceeded", true);
        return details;
    }

    private JsonObject productDetails(JsonObject p, Req r) {
        int id = i(p, "Id");
        List<JsonObject> images = new ArrayList<>();
        int n = 0;
        for (JsonElement name : p.getAsJsonArray("Images"))
            images.add(o("Id", id * 10 + ++n, "Url", img(name.getAsString())));
        List<JsonObject> options = new ArrayList<>();
        for (JsonObject option : objs(p, "Options")) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject item : objs(option, "Items"))
                items.add(o("ProductOptionItemId", i(item, "Id"), "Name", r.t(item.get("Name")), "ImageUrl", img(s(item, "Image")),
                        "Price", d(item, "Price")));
            options.add(o("OptionId", i(option, "Id"), "OptionName", r.t(option.get("Name")), "OptionLable", r.t(option.get("Label")),
                    "OptionType", i(option, "Type"), "OptionItems", items));
        }
        List<JsonObject> related = products.values().stream()
                .filter(x -> x != p && brandOf(x) == brandOf(p) && (i(x, "CategoryId") == i(p, "CategoryId") || i(x, "TrademarkId") == i(p, "TrademarkId")))
                .sorted(Comparator.comparing(x -> i(x, "CategoryId") == i(p, "CategoryId") ? 0 : 1))
                .limit(6).map(x -> productItem(x, r)).collect(Collectors.toList());
        JsonObject brand = brands.get(brandOf(p));
        return o("Id", id, "CategoryId", i(p, "CategoryId"), "Name", r.t(p.get("Name")), "Description", r.t(p.get("Description")),
                "HasOptions", !objs(p, "Options").isEmpty(), "BrandId", brandOf(p), "BrandName", r.t(brand.get("Name")),
                "OutOfStock", b(p, "OutOfStock"), "Url", images.isEmpty() ? null : images.get(0).get("Url"), "HasOnlineOrdering", true,
                "Tax", tax(), "CanRecieveOrder", canReceiveOrders(), "OrderingHours", orderingHours(r),
                "ProductItemImageModel", images, "ProductItemPriceModel", priceList(p, r), "ProductItemOptions", options,
                "RelatedProductModel", related);
    }

    /** Advert and notification targets: 22 brand, 23 category, 24 product. */
    private JsonElement productAllData(Req r) {
        int type = r.qi("productModuleType", 0), id = r.qi("productModuleId", 0);
        if (type == 22 && brands.containsKey(id))
            return ok("BrandModel", brandModel(brands.get(id), r));
        if (type == 23 && categories.containsKey(id)) {
            JsonObject c = categories.get(id);
            return ok("BrandModel", brandModel(brands.get(i(c, "BrandId")), r), "CategoryModel", categoryModel(c, r));
        }
        if (type == 24 && products.containsKey(id)) {
            JsonObject p = products.get(id);
            return ok("BrandModel", brandModel(brands.get(brandOf(p)), r), "CategoryModel", categoryModel(categories.get(i(p, "CategoryId")), r),
                    "ProductItemModel", productDetails(p, r));
        }
        return failOne(r, 1);
    }

    /** The brand's products, most ordered first. */
    private JsonElement alsoAdded(Req r) {
        int brandId = r.qi("brandId", 0);
        Map<Integer, Integer> counts = new HashMap<>();
        for (Order o : orders)
            for (Line l : o.status == 0 || o.status == 10 ? List.<Line>of() : o.lines)
                counts.merge(l.productId, l.quantity, Integer::sum);
        List<JsonObject> list = products.values().stream()
                .filter(p -> (brandId == 0 || brandOf(p) == brandId) && !b(p, "OutOfStock"))
                .sorted(Comparator.comparing((JsonObject p) -> -counts.getOrDefault(i(p, "Id"), 0)).thenComparing(p -> i(p, "Id")))
                .collect(Collectors.toList());
        return productPage(r, list);
    }

    private JsonElement advert(Req r) {
        int type = r.qi("typeId", 0);
        for (JsonObject a : objs(data, "Adverts"))
            if (i(a, "TypeId") == type) {
                List<JsonObject> images = new ArrayList<>();
                for (JsonElement name : a.getAsJsonArray("Images"))
                    images.add(o("ImageUrl", img(name.getAsString())));
                return ok("Data", o("Id", i(a, "Id"), "ProductId", num(a, "ProductId"), "CategoryId", num(a, "CategoryId"),
                        "BrandId", num(a, "BrandId"), "Images", images));
            }
        return ok();
    }

    private JsonObject productItem(JsonObject p, Req r) {
        JsonObject category = categories.get(i(p, "CategoryId"));
        JsonObject brand = brands.get(i(category, "BrandId"));
        JsonObject mark = trademarks.get(i(p, "TrademarkId"));
        JsonArray images = p.getAsJsonArray("Images");
        return o("Id", i(p, "Id"), "Name", r.t(p.get("Name")), "Description", r.t(p.get("Description")),
                "ImageUrl", images.size() > 0 ? img(images.get(0).getAsString()) : null,
                "CategoryId", i(p, "CategoryId"), "CategoryName", r.t(category.get("Name")), "BrandId", i(brand, "Id"),
                "BrandName", r.t(brand.get("Name")), "TrademarkId", mark != null ? i(mark, "Id") : null,
                "TrademarkName", mark != null ? r.t(mark.get("Name")) : null, "HasOptions", !objs(p, "Options").isEmpty(),
                "HasOnlineOrdering", true, "OutOfStock", b(p, "OutOfStock"), "ProductItemPrices", priceList(p, r));
    }

    private List<JsonObject> priceList(JsonObject p, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject price : objs(p, "Prices"))
            list.add(o("Id", i(price, "Id"), "Size", r.t(price.get("Size")), "Price", d(price, "Price"),
                    "OfferPrice", d(price, "OfferPrice"), "CurrancyDisplayName", currency(r)));
        return list;
    }

    private JsonObject brandModel(JsonObject b, Req r) {
        boolean open = canReceiveOrders();
        return o("Id", i(b, "Id"), "Name", r.t(b.get("Name")), "Description", r.t(b.get("Description")), "ImageUrl", img(s(b, "Image")),
                "CanRecieveOrder", open, "CanOrderFromMerchant", open, "ReasonForStoppingOrder", open ? null : stopReason(r),
                "OrderingHours", orderingHours(r), "SupportScheduleOrder", true, "DeliveredByUs", true, "IsBusy", false,
                "IsComingSoon", false, "IsFreeDelivery", false, "OrderDiscount", d(data.getAsJsonObject("Ordering"), "BrandDiscount"));
    }

    private JsonObject categoryModel(JsonObject c, Req r) {
        int id = i(c, "Id");
        boolean hasSub = categories.values().stream().anyMatch(x -> i(x, "ParentId") == id);
        return o("Id", id, "Name", r.t(c.get("Name")), "BackgroundImageUrl", img(s(c, "Image")), "ImageUrl", img(s(c, "Image")),
                "HasSubCategory", hasSub, "BrandId", i(c, "BrandId"), "ParentId", i(c, "ParentId"));
    }

    private int brandOf(JsonObject product) {
        return i(categories.get(i(product, "CategoryId")), "BrandId");
    }

    // ---------------------------------------------------------------- ordering

    private JsonElement orderSetup(Req r) {
        User u = user(r);
        JsonObject ord = data.getAsJsonObject("Ordering");
        List<JsonObject> days = new ArrayList<>();
        for (JsonObject day : objs(ord, "Days")) {
            String[] order = s(day, "Order").split("-"), delivery = s(day, "Delivery").split("-");
            days.add(o("DayId", i(day, "DayId"), "CanOrder", true, "CanOrderNow", b(day, "CanOrderNow"), "CanDeliver", true,
                    "OrderFromTime", order[0] + ":00", "OrderToTime", order[1] + ":00",
                    "DeliveryFromTime", delivery[0] + ":00", "DeliveryToTime", delivery[1] + ":00"));
        }
        List<JsonObject> payments = new ArrayList<>(), methods = new ArrayList<>(), branchHours = new ArrayList<>();
        for (JsonObject p : objs(ord, "PaymentTypes"))
            payments.add(o("Id", i(p, "Id"), "Name", r.t(p.get("Name"))));
        for (JsonObject m : objs(ord, "DeliveryMethods"))
            methods.add(o("Id", i(m, "Id"), "Name", r.t(m.get("Name"))));
        for (JsonObject b : branches.values())
            if (b(b, "HasOrdering") || b(b, "DriveThru"))
                branchHours.add(branchModel(b, r));
        return ok("DeliveryFees", d(ord, "DeliveryFees"), "OrderPreparationFromDuration", i(ord, "PreparationFrom"),
                "OrderPreparationToDuration", i(ord, "PreparationTo"), "EnableDeliveryMethod", true,
                "OrderDeliveryFromDuration", i(ord, "DeliveryFrom"), "OrderDeliveryToDuration", i(ord, "DeliveryTo"),
                "MinimumPeriodToOrder", i(ord, "MinimumPeriodToOrder"),
                "DeliveryRuleModel", o("MinimumDayToOrder", i(ord, "MinimumDayToOrder"), "MaximumDayToOrder", i(ord, "MaximumDayToOrder"),
                        "OrderPreparationFromDuration", i(ord, "PreparationFrom"), "OrderPreparationToDuration", i(ord, "PreparationTo"),
                        "DeliveryRuleDefinitionsModel", days),
                "DeliveryFeesDiscounts", ord.get("DeliveryFeesDiscounts").deepCopy(), "Tax", tax(),
                "DeliveryFeesPrices", List.of(o("FromValue", 0, "ToValue", 1000000, "Price", d(ord, "DeliveryFees"))),
                "UserBalance", cashBalance(u), "Discount", d(ord, "BrandDiscount"), "AvailablePaymentTypes", payments,
                "DeliveryMethods", methods, "Branches", branchHours, "CanRecieveOrder", canReceiveOrders());
    }

    private JsonElement cityTax(Req r) {
        JsonObject city = cities.get(r.qi("cityId", 0));
        return city == null ? fail(r, 1) : ok("Data", cityTaxRate(city));
    }

    private double cityTaxRate(JsonObject city) {
        return city != null && city.has("Tax") ? d(city, "Tax") : tax();
    }

    private JsonElement checkPromo(Req r) {
        User u = user(r);
        String code = r.q("promotionCode") == null ? "" : r.q("promotionCode").trim();
        double amount = r.qd("orderAmount");
        JsonObject promo = promo(code);
        int error = promoError(promo, u, amount);
        if (error != 0) {
            JsonObject f = fail(r, error);
            f.addProperty("PromotionCodeStatus", error == 16 ? 1 : error == 19 ? 2 : error == 18 ? 3 : error == 15 ? 5 : 6);
            f.addProperty("ErrorMessage", r.t(ERRORS.get(error)));
            return f;
        }
        return ok("PromotionCodeStatus", 4, "PromotionType", i(promo, "Type"), "Value", d(promo, "Value"),
                "MaximumAmount", d(promo, "MaximumAmount"), "MinimumAmount", d(promo, "MinimumAmount"), "PromotionCode", s(promo, "Code"));
    }

    private JsonObject promo(String code) {
        for (JsonObject p : objs(data, "PromoCodes"))
            if (s(p, "Code").equalsIgnoreCase(code))
                return p;
        return null;
    }

    private int promoError(JsonObject promo, User u, double amount) {
        if (promo == null)
            return 16;
        if (!b(promo, "Active"))
            return 17;
        if (promo.has("ExpiryDate") && LocalDate.parse(s(promo, "ExpiryDate")).isBefore(LocalDate.now()))
            return 19;
        if (b(promo, "OncePerUser") && u.orders.stream().anyMatch(o -> s(promo, "Code").equalsIgnoreCase(o.promoCode) && o.status != 10))
            return 18;
        if (amount < d(promo, "MinimumAmount"))
            return 15;
        return 0;
    }

    /** Prices the posted items from the catalogue (the client's prices are ignored), applies promo, points, tax and delivery. */
    private JsonElement addOrder(Req r) {
        User u = user(r);
        JsonObject b = r.body(), ord = data.getAsJsonObject("Ordering");
        if (!canReceiveOrders()) {
            JsonObject f = fail(r, 45);
            f.add("OrderPossibilityResult", o("ReasonForStoppingOrder", stopReason(r)));
            return f;
        }
        JsonArray posted = b.has("OrderItems") && b.get("OrderItems").isJsonArray() ? b.getAsJsonArray("OrderItems") : new JsonArray();
        if (posted.size() == 0)
            return fail(r, 1);
        Order order = new Order();
        List<JsonObject> unavailable = new ArrayList<>(), outOfStock = new ArrayList<>(), badOptions = new ArrayList<>();
        for (JsonElement e : posted) {
            JsonObject item = e.getAsJsonObject();
            Line line = new Line();
            line.productId = orZero(bi(item, "ItemID"));
            line.priceId = orZero(bi(item, "PriceId"));
            line.quantity = orZero(bi(item, "Quantity"));
            line.instructions = bs(item, "SpecialInstructions");
            JsonObject p = products.get(line.productId), price = prices.get(line.priceId);
            if (p == null || price == null || priceProduct.get(line.priceId) != line.productId || line.quantity < 1) {
                unavailable.add(o("ProductId", line.productId, "ProductName", p != null ? r.t(p.get("Name")) : "#" + line.productId));
                continue;
            }
            if (b(p, "OutOfStock")) {
                outOfStock.add(o("ProductId", line.productId, "ProductName", r.t(p.get("Name"))));
                continue;
            }
            line.price = d(price, "Price");
            line.offer = d(price, "OfferPrice");
            if (item.has("OrderItemOptions") && item.get("OrderItemOptions").isJsonArray())
                for (JsonElement oe : item.getAsJsonArray("OrderItemOptions")) {
                    Integer itemId = bi(oe.getAsJsonObject(), "ProductOptionItemId");
                    if (itemId == null)
                        continue;
                    JsonObject[] found = optionItem(p, itemId);
                    if (found == null) {
                        badOptions.add(o("ProductName", r.t(p.get("Name")), "OptionItemName", "#" + itemId));
                        continue;
                    }
                    line.optionItems.add(new int[]{i(found[0], "Id"), itemId});
                    line.options += d(found[1], "Price");
                }
            order.lines.add(line);
        }
        if (!unavailable.isEmpty()) {
            JsonObject f = fail(r, 52);
            f.add("UnavailableItems", j(unavailable));
            return f;
        }
        if (!outOfStock.isEmpty()) {
            JsonObject f = fail(r, 21);
            f.add("OutOfStockItem", j(outOfStock));
            return f;
        }
        if (!badOptions.isEmpty()) {
            JsonObject f = fail(r, 55);
            f.add("UnavailableOptionItems", j(badOptions));
            f.add("UnavailableItems", j(badOptions));
            return f;
        }
        order.paymentType = orZero(bi(b, "PaymentsType"));
        if (objs(ord, "PaymentTypes").stream().noneMatch(p -> i(p, "Id") == order.paymentType))
            return fail(r, 1);
        order.method = orZero(bi(b, "OrderDeliveryMethod"));
        Address address = null;
        JsonObject branch = null;
        if (order.method == 1) {
            int addressId = orZero(bi(b, "ShippingAddressId"));
            address = u.addresses.stream().filter(a -> a.id == addressId).findFirst().orElse(null);
            if (address == null)
                return fail(r, 1);
            if (!b(cities.get(address.cityId), "HasDelivery"))
                return fail(r, 49);
        } else if (order.method >= 2 && order.method <= 4) {
            branch = branches.get(orZero(bi(b, "BranchId")));
            if (branch == null || (order.method == 3 ? !b(branch, "DriveThru") : !b(branch, "HasOrdering")))
                return fail(r, order.method == 2 ? 69 : 58);
            order.branchId = i(branch, "Id");
        } else
            return fail(r, 1);
        JsonObject timeError = schedule(r, order, bs(b, "DeliveryDate"));
        if (timeError != null)
            return timeError;

        for (Line l : order.lines)
            order.subTotal += l.unit() * l.quantity;
        order.subTotal = round2(order.subTotal);
        order.brandDiscount = round2(order.subTotal * d(ord, "BrandDiscount"));
        double net = order.subTotal - order.brandDiscount;
        String code = bs(b, "PromotionCode");
        if (code != null && !code.isBlank()) {
            JsonObject promo = promo(code.trim());
            int error = promoError(promo, u, order.subTotal);
            if (error != 0)
                return fail(r, error);
            double max = d(promo, "MaximumAmount") > 0 ? d(promo, "MaximumAmount") : Double.MAX_VALUE;
            double value = i(promo, "Type") == 0 ? net * d(promo, "Value") / 100 : d(promo, "Value");
            order.discount = round2(Math.min(Math.min(value, max), net));
            order.promoCode = s(promo, "Code");
            net -= order.discount;
        }
        if (bb(b, "DeductFromBalance")) {
            JsonObject redeem = data.getAsJsonObject("Loyalty").getAsJsonObject("Redeem");
            order.redemption = round2(Math.min(cashBalance(u), net));
            order.redeemedPoints = Math.min(balance(u), (int) Math.ceil(order.redemption * i(redeem, "NumberOfPoints") / i(redeem, "EquivalentCashAmountPerUnit") - 1e-9));
            net -= order.redemption;
        }
        order.taxRate = address != null ? cityTaxRate(cities.get(address.cityId)) : tax();
        order.taxAmount = round2(net * order.taxRate);
        double delivery = 0;
        if (address != null) {
            order.deliveryFees = d(areas.get(address.areaId), "DeliveryFees");
            delivery = order.deliveryFees;
            for (JsonObject discount : objs(ord, "DeliveryFeesDiscounts"))
                if (order.subTotal >= d(discount, "FromValue") && order.subTotal < d(discount, "ToValue")) {
                    double v = d(discount, "DiscountValue");
                    delivery = round2(Math.max(0, i(discount, "DiscountTypeId") == 0 ? order.deliveryFees - v * order.deliveryFees : order.deliveryFees - v));
                    order.deliveryOffer = delivery;
                }
            order.addressName = address.name;
            order.addressText = cityAreaText(address, r) + ", " + address.address;
        }
        order.total = round2(net + order.taxAmount + delivery);
        order.id = nextOrder++;
        order.userId = u.id;
        order.created = Instant.now();
        order.instructions = bs(b, "SpecialInstructions");
        order.giftMobile = bs(b, "GiftReceiverMobile");
        order.giftNote = bs(b, "GiftNote");
        order.dropOff = bb(b, "HasDropoffOption");
        orders.add(order);
        u.orders.add(order);
        String currency = s(data.getAsJsonObject("Currency"), "en");
        log(String.format(Locale.ROOT, "order #%d by %s: %d lines, subtotal %.2f, discount %.2f, points %.2f (%d points), tax %.2f, delivery %.2f, total %.2f %s, payment %d, method %d%s",
                order.id, u.mobile, order.lines.size(), order.subTotal, order.brandDiscount + order.discount, order.redemption,
                order.redeemedPoints, order.taxAmount, delivery, order.total, currency, order.paymentType, order.method,
                order.deliveryDate != null ? ", for " + order.deliveryDate : ""));
        if (order.redeemedPoints > 0)
            addPoints(u, -order.redeemedPoints, 2, order.id, new String[]{"Points used on order #" + order.id, "نقاط مستخدمة في الطلب رقم " + order.id}, 0);
        if (order.paymentType == 2) {
            order.status = 0;
            order.paymentToken = newToken().toUpperCase(Locale.ROOT);
            log("order #" + order.id + " waits for online payment (checkout id " + order.paymentToken + ")");
            return ok("PaymentToken", order.paymentToken, "OrderId", order.id, "TotalAmount", order.total);
        }
        order.status = 1;
        order.nextStepAt = now() + stepSeconds * 1000;
        notify(u, 16, order.id, new String[]{"Order received", "تم استلام الطلب"},
                new String[]{"We received your order #" + order.id + ".", "استلمنا طلبك رقم " + order.id + "."});
        earnPoints(u, order);
        return ok("OrderId", order.id, "TotalAmount", order.total);
    }

    /** Checks "now" against the day's rule, or a scheduled time against the allowed days and the day's hours. */
    private JsonObject schedule(Req r, Order order, String when) {
        JsonObject ord = data.getAsJsonObject("Ordering");
        LocalDateTime now = LocalDateTime.now();
        if (when == null || when.isBlank()) {
            JsonObject day = dayRule(now.getDayOfWeek());
            if (!b(day, "CanOrderNow")) {
                String[] hours = s(day, "Order").split("-");
                JsonObject f = fail(r, 37);
                f.add("OrderPossibilityResult", o("FromDate", hours[0], "ToDate", hours[1]));
                return f;
            }
            return null;
        }
        LocalDateTime at;
        try {
            String[] dt = when.trim().split("[T ]");
            String[] dp = dt[0].split("-"), tp = dt[1].split(":");
            at = LocalDateTime.of(Integer.parseInt(dp[0]), Integer.parseInt(dp[1]), Integer.parseInt(dp[2]), Integer.parseInt(tp[0]), Integer.parseInt(tp[1]));
        } catch (RuntimeException e) {
            return fail(r, 38);
        }
        LocalDateTime earliest = now.plusMinutes(i(ord, "MinimumPeriodToOrder") - 15);
        LocalDate last = now.toLocalDate().plusDays(i(ord, "MinimumDayToOrder") + i(ord, "MaximumDayToOrder"));
        if (at.isBefore(earliest) || at.toLocalDate().isAfter(last))
            return fail(r, 38);
        JsonObject day = dayRule(at.getDayOfWeek());
        String[] hours = s(day, order.method == 1 ? "Delivery" : "Order").split("-");
        LocalTime t = at.toLocalTime();
        if (t.isBefore(LocalTime.parse(hours[0])) || t.isAfter(LocalTime.parse(hours[1]))) {
            JsonObject f = fail(r, order.method == 1 ? 47 : 37);
            f.add("OrderPossibilityResult", order.method == 1 ? o("DeliveryFromDate", hours[0], "DeliveryToDate", hours[1]) : o("FromDate", hours[0], "ToDate", hours[1]));
            return f;
        }
        order.deliveryDate = at;
        return null;
    }

    private JsonObject dayRule(DayOfWeek dow) {
        int dayId = dow.getValue() % 7 + 1;
        return objs(data.getAsJsonObject("Ordering"), "Days").stream().filter(d -> i(d, "DayId") == dayId).findFirst().orElseThrow();
    }

    private void earnPoints(User u, Order order) {
        JsonObject add = data.getAsJsonObject("Loyalty").getAsJsonObject("Add");
        double paid = order.total - (order.deliveryOffer != null ? order.deliveryOffer : order.method == 1 ? order.deliveryFees : 0);
        int points = (int) Math.floor(paid * i(add, "NumberOfPoints") / i(add, "EquivalentCashAmountPerUnit"));
        if (points > 0)
            addPoints(u, points, 1, order.id, new String[]{"Order #" + order.id, "الطلب رقم " + order.id}, 1);
    }

    private JsonElement userOrders(Req r) {
        User u = user(r);
        List<Order> all = new ArrayList<>(u.orders);
        all.sort(Comparator.comparing((Order o) -> o.id).reversed());
        List<JsonObject> list = page(all, r.qi("pageNumber", 1)).stream().map(o -> o("Id", o.id, "CreationDate", utc(o.created),
                "DeliveryDate", o.deliveryDate != null ? STAMP.format(o.deliveryDate) : null, "IsScheduled", o.deliveryDate != null,
                "DeliveryMethodId", o.method, "StatusID", o.status, "IsRated", o.rated, "TotalAmount", o.total,
                "CurrencyAbbreviation", currency(r), "PaymentTypeId", o.paymentType)).collect(Collectors.toList());
        return ok("UserOrderModel", list, "TotalNumberofResult", all.size());
    }

    private Order ownOrder(User u, int id) {
        return u.orders.stream().filter(o -> o.id == id).findFirst().orElse(null);
    }

    private JsonElement orderDetails(Req r) {
        User u = user(r);
        Order order = ownOrder(u, r.qi("id", 0));
        if (order == null)
            return fail(r, 1);
        List<JsonObject> items = new ArrayList<>();
        for (Line l : order.lines) {
            JsonObject p = products.get(l.productId);
            List<JsonObject> options = new ArrayList<>();
            for (int[] oi : l.optionItems) {
                JsonObject[] found = optionItem(p, oi[1]);
                options.add(o("Id", oi[1], "OptionId", oi[0], "Name", r.t(found[1].get("Name")), "Price", d(found[1], "Price")));
            }
            JsonArray images = p.getAsJsonArray("Images");
            items.add(o("ProductId", l.productId, "PriceId", l.priceId, "Name", r.t(p.get("Name")), "Size", r.t(prices.get(l.priceId).get("Size")),
                    "Url", images.size() > 0 ? img(images.get(0).getAsString()) : null, "Quantity", l.quantity, "Price", l.price,
                    "OfferPrice", l.offer, "NoneOfferTotalPrice", round2((l.price + l.options) * l.quantity),
                    "TotalPriceWithOptionItemsPrices", round2(l.unit() * l.quantity), "SpecialInstructions", l.instructions,
                    "OrderItemOptions", options));
        }
        JsonObject branch = branches.get(order.branchId);
        return ok("Id", order.id, "CreationDate", utc(order.created), "DeliveryDate", order.deliveryDate != null ? STAMP.format(order.deliveryDate) : null,
                "IsScheduled", order.deliveryDate != null, "Status", order.status, "IsRated", order.rated, "DeliveryMethodId", order.method,
                "PaymentTypeId", order.paymentType, "CurrencyAbbreviation", currency(r), "Tax", order.taxRate, "TaxAmount", order.taxAmount,
                "SubTotalAmount", order.subTotal, "TotalAmount", order.total, "DeliveryFees", order.method == 1 ? order.deliveryFees : null,
                "DeliveryFeesOfferPrice", order.deliveryOffer, "BrandDiscount", order.brandDiscount, "DiscountAmount", order.discount,
                "RedemptionAmount", order.redemption, "SpecialInstructions", order.instructions,
                "GiftDetails", order.giftMobile != null || order.giftNote != null ? o("GiftReceiverMobile", order.giftMobile, "GiftNote", order.giftNote) : null,
                "OrderBranchDetails", branch == null ? null : o("Id", i(branch, "Id"), "Name", r.t(branch.get("Name")), "Phone", s(branch, "Phone"),
                        "Latitude", d(branch, "Latitude"), "Longitude", d(branch, "Longitude")),
                "CustomerAddress", order.addressName == null ? null : o("Name", order.addressName, "Description", order.addressText),
                "OrderItems", items);
    }

    /** The order's lines at today's catalogue prices; lines no longer sold are left out. */
    private JsonElement reorder(Req r) {
        User u = user(r);
        Order order = ownOrder(u, r.qi("id", 0));
        if (order == null)
            return fail(r, 1);
        List<JsonObject> list = new ArrayList<>();
        for (Line l : order.lines) {
            JsonObject p = products.get(l.productId), price = prices.get(l.priceId);
            if (p == null || price == null || b(p, "OutOfStock"))
                continue;
            double regular = d(price, "Price"), offer = d(price, "OfferPrice"), options = 0;
            List<JsonObject> opts = new ArrayList<>();
            for (int[] oi : l.optionItems) {
                JsonObject[] found = optionItem(p, oi[1]);
                if (found == null)
                    continue;
                options += d(found[1], "Price");
                opts.add(o("Id", oi[1], "Name", r.t(found[1].get("Name")), "OptionId", oi[0], "OptionName", r.t(found[0].get("Name")),
                        "ItemTotalPrice", d(found[1], "Price")));
            }
            JsonObject category = categories.get(i(p, "CategoryId"));
            JsonArray images = p.getAsJsonArray("Images");
            list.add(o("Id", l.productId, "Name", r.t(p.get("Name")), "Url", images.size() > 0 ? img(images.get(0).getAsString()) : null,
                    "Price", regular, "OfferPrice", offer, "PriceId", l.priceId,
                    "PriceName", objs(p, "Prices").size() > 1 ? r.t(price.get("Size")) : "", "CurrencyAbbreviation", currency(r),
                    "BrandId", i(category, "BrandId"), "CategoryId", i(p, "CategoryId"), "BrandName", r.t(brands.get(i(category, "BrandId")).get("Name")),
                    "Instructions", l.instructions != null ? l.instructions : "", "Quantity", l.quantity, "HasOptions", !objs(p, "Options").isEmpty(),
                    "NoneOfferTotalPrice", round2((regular + options) * l.quantity),
                    "ItemTotalPrice", offer > 0 ? round2((offer + options) * l.quantity) : 0.0, "ReorderOptionItems", opts));
        }
        return ok("Data", list);
    }

    private JsonElement rateCategoriesList(Req r) {
        return ok("OrderRateCategoryList", rateCategories.values().stream()
                .map(c -> o("Id", i(c, "Id"), "Description", r.t(c.get("Description")), "Rate", 5.0)).collect(Collectors.toList()));
    }

    private JsonElement rateOrder(Req r) {
        User u = user(r);
        JsonObject b = r.body();
        Order order = ownOrder(u, orZero(bi(b, "Id")));
        if (order == null || order.status != 6 || order.rated)
            return fail(r, 1);
        StringBuilder rates = new StringBuilder();
        if (b.has("OrderCategoryRate") && b.get("OrderCategoryRate").isJsonArray())
            for (JsonElement e : b.getAsJsonArray("OrderCategoryRate")) {
                JsonObject rate = e.getAsJsonObject();
                Double value = bd(rate, "Rate");
                if (!rateCategories.containsKey(orZero(bi(rate, "CategoryId"))) || value == null || value < 0 || value > 5)
                    return fail(r, 1);
                rates.append(' ').append(bi(rate, "CategoryId")).append('=').append(value);
            }
        order.rated = true;
        log("order #" + order.id + " rated:" + rates + (bs(b, "CustomerFeedback") != null ? " \"" + bs(b, "CustomerFeedback") + "\"" : ""));
        return ok();
    }

    // ---------------------------------------------------------------- payment (the card payment itself never completes here)

    private Order orderByToken(User u, String token) {
        return token == null ? null : u.orders.stream().filter(o -> token.equals(o.paymentToken)).findFirst().orElse(null);
    }

    /** Data: 0 not paid, 1 pending, 2 paid, 3 failed, 4 cancelled. */
    private JsonElement paymentStatus(Req r) {
        User u = user(r);
        Order order = orderByToken(u, bs(r.body(), "PaymentToken"));
        if (order == null)
            return fail(r, 1);
        log("payment status asked for order #" + order.id + ": " + order.paymentStatus);
        return ok("Data", String.valueOf(order.paymentStatus));
    }

    private JsonElement cancelPayment(Req r) {
        User u = user(r);
        Order order = orderByToken(u, r.q("paymentToken"));
        if (order == null)
            return fail(r, 1);
        paymentEnded(u, order, 4, "cancelled");
        return ok("Data", String.valueOf(order.paymentStatus));
    }

    private JsonElement paymentFailure(Req r) {
        User u = user(r);
        JsonObject b = r.body();
        Order order = orderByToken(u, bs(b, "PaymentToken"));
        paymentLogs.add(o("UserId", u.id, "PaymentToken", bs(b, "PaymentToken"), "MobileSDKLog", bs(b, "MobileSDKLog"), "Time", utc(Instant.now())));
        log("payment failure logged for " + (order != null ? "order #" + order.id : "unknown checkout " + bs(b, "PaymentToken")) + ": " + bs(b, "MobileSDKLog"));
        if (order == null)
            return fail(r, 1);
        paymentEnded(u, order, 3, "failed");
        return ok();
    }

    private void paymentEnded(User u, Order order, int paymentStatus, String what) {
        if (order.status != 0)
            return;
        order.status = 10;
        order.paymentStatus = paymentStatus;
        log("payment of order #" + order.id + " " + what);
        if (order.redeemedPoints > 0)
            addPoints(u, order.redeemedPoints, 6, order.id, new String[]{"Points returned from order #" + order.id, "استرجاع نقاط الطلب رقم " + order.id}, 0);
        notify(u, 19, order.id, new String[]{"Payment not completed", "لم يكتمل الدفع"},
                new String[]{"The payment for order #" + order.id + " was not completed.", "لم يكتمل الدفع للطلب رقم " + order.id + "."});
    }

    /** Moves paid or cash orders one state on every shopserver.orderStepSeconds, with a notification each time. */
    private synchronized void advanceOrders() {
        long now = now();
        for (Order order : orders) {
            if (order.nextStepAt == 0 || order.nextStepAt > now)
                continue;
            int next;
            switch (order.status) {
                case 1: next = 2; break;
                case 2: next = 3; break;
                case 3: next = order.method == 1 ? 4 : 14; break;
                case 4: next = 12; break;
                case 12: case 14: next = 6; break;
                default: next = -1;
            }
            if (next < 0) {
                order.nextStepAt = 0;
                continue;
            }
            order.status = next;
            order.nextStepAt = next == 6 ? 0 : now + stepSeconds * 1000;
            User u = users.get(order.userId);
            int id = order.id;
            switch (next) {
                case 2: notify(u, 12, id, new String[]{"Order approved", "تم اعتماد الطلب"}, new String[]{"Your order #" + id + " has been approved.", "تم اعتماد طلبك رقم " + id + "."}); break;
                case 3: notify(u, 12, id, new String[]{"Order in preparation", "الطلب قيد التجهيز"}, new String[]{"We are preparing your order #" + id + ".", "نقوم بتجهيز طلبك رقم " + id + "."}); break;
                case 4: notify(u, 13, id, new String[]{"Ready for delivery", "جاهز للتوصيل"}, new String[]{"Your order #" + id + " is ready for delivery.", "طلبك رقم " + id + " جاهز للتوصيل."}); break;
                case 12: notify(u, 25, id, new String[]{"On the way", "في الطريق"}, new String[]{"Your order #" + id + " is on the way.", "طلبك رقم " + id + " في الطريق إليك."}); break;
                case 14: notify(u, 28, id, new String[]{"Ready for pick-up", "جاهز للاستلام"}, new String[]{"Your order #" + id + " is ready for pick-up.", "طلبك رقم " + id + " جاهز للاستلام."}); break;
                default: notify(u, 18, id, new String[]{"Order completed", "اكتمل الطلب"}, new String[]{"Order #" + id + " is complete. Tell us how it went by rating it.", "اكتمل طلبك رقم " + id + ". أخبرنا عن تجربتك بتقييمه."});
            }
            log("order #" + id + " is now in state " + next);
        }
    }

    // ---------------------------------------------------------------- addresses

    private JsonElement citiesList(Req r, boolean deliveryOnly) {
        int country = r.qi("countryId", 0);
        return ok("CitiesList", cities.values().stream().filter(c -> i(c, "CountryId") == country && (!deliveryOnly || b(c, "HasDelivery")))
                .map(c -> o("Id", i(c, "Id"), "Name", r.t(c.get("Name")), "CountryId", country, "HasDelivery", b(c, "HasDelivery")))
                .collect(Collectors.toList()));
    }

    private JsonElement deliveryAreas(Req r) {
        int city = r.qi("cityId", 0);
        return ok("AreasList", areas.values().stream().filter(a -> i(a, "CityId") == city)
                .map(a -> o("Id", i(a, "Id"), "Name", r.t(a.get("Name")), "HasSubArea", hasSubAreas(i(a, "Id")), "DeliveryFees", d(a, "DeliveryFees")))
                .collect(Collectors.toList()));
    }

    private JsonElement subAreasList(Req r) {
        int area = r.qi("areaId", 0);
        return ok("AreasList", subAreas.values().stream().filter(s -> i(s, "AreaId") == area)
                .map(s -> o("Id", i(s, "Id"), "Name", r.t(s.get("Name")), "HasSubArea", false)).collect(Collectors.toList()));
    }

    private boolean hasSubAreas(int areaId) {
        return subAreas.values().stream().anyMatch(s -> i(s, "AreaId") == areaId);
    }

    private JsonElement userAddresses(Req r) {
        User u = user(r);
        List<JsonObject> list = new ArrayList<>();
        for (Address a : u.addresses)
            list.add(o("Id", a.id, "Name", a.name, "Address", a.address, "CityId", a.cityId, "CityName", r.t(cities.get(a.cityId).get("Name")),
                    "AreaId", a.areaId, "AreaName", r.t(areas.get(a.areaId).get("Name")), "HasSubArea", a.subAreaId != null,
                    "SubAreaId", a.subAreaId, "SubAreaName", a.subAreaId != null ? r.t(subAreas.get(a.subAreaId).get("Name")) : null,
                    "Landmark", a.landmark, "BuildingNumber", a.building, "Floor", a.floor, "Apartment", a.apartment,
                    "Latitude", a.latitude, "Longitude", a.longitude, "DeliveryFees", d(areas.get(a.areaId), "DeliveryFees")));
        return ok("Addresses", list);
    }

    private JsonElement saveAddress(Req r, boolean update) {
        User u = user(r);
        JsonObject b = r.body();
        Address a;
        if (update) {
            int id = orZero(bi(b, "Id"));
            a = u.addresses.stream().filter(x -> x.id == id).findFirst().orElse(null);
            if (a == null)
                return fail(r, 1);
        } else
            a = new Address();
        JsonObject city = cities.get(orZero(bi(b, "CityId"))), area = areas.get(orZero(bi(b, "AreaId")));
        String name = bs(b, "Name"), text = bs(b, "Address");
        if (city == null || area == null || i(area, "CityId") != i(city, "Id") || name == null || name.isBlank() || text == null || text.isBlank())
            return fail(r, 1);
        if (!b(city, "HasDelivery"))
            return fail(r, 49);
        Integer sub = null;
        if (hasSubAreas(i(area, "Id"))) {
            JsonObject subArea = subAreas.get(orZero(bi(b, "SubAreaId")));
            if (subArea == null || i(subArea, "AreaId") != i(area, "Id"))
                return fail(r, 1);
            sub = i(subArea, "Id");
        }
        if (!update) {
            a.id = nextAddress++;
            u.addresses.add(a);
        }
        a.cityId = i(city, "Id");
        a.areaId = i(area, "Id");
        a.subAreaId = sub;
        a.name = name.trim();
        a.address = text.trim();
        a.landmark = bs(b, "Landmark");
        a.building = bs(b, "BuildingNumber");
        a.floor = bs(b, "Floor");
        a.apartment = bs(b, "Apartment");
        a.latitude = bd(b, "Latitude");
        a.longitude = bd(b, "Longitude");
        log((update ? "address updated" : "address added") + " for " + u.mobile + ": #" + a.id + " " + a.name);
        return ok("Data", String.valueOf(a.id));
    }

    private JsonElement deleteAddress(Req r) {
        User u = user(r);
        int id = r.qi("id", 0);
        if (!u.addresses.removeIf(a -> a.id == id))
            return fail(r, 1);
        return ok("Data", String.valueOf(id));
    }

    private String cityAreaText(Address a, Req r) {
        return r.t(cities.get(a.cityId).get("Name")) + ", " + r.t(areas.get(a.areaId).get("Name"))
                + (a.subAreaId != null ? ", " + r.t(subAreas.get(a.subAreaId).get("Name")) : "");
    }

    // ---------------------------------------------------------------- loyalty

    private int balance(User u) {
        Instant now = Instant.now();
        return u.points.stream().filter(p -> p.points < 0 || p.expires.isAfter(now)).mapToInt(p -> p.points).sum();
    }

    private double cashBalance(User u) {
        JsonObject redeem = data.getAsJsonObject("Loyalty").getAsJsonObject("Redeem");
        return round2(Math.max(0, balance(u)) * (double) i(redeem, "EquivalentCashAmountPerUnit") / i(redeem, "NumberOfPoints"));
    }

    private void addPoints(User u, int points, int typeId, Integer orderId, String[] text, int noteType) {
        if (points == 0)
            return;
        Points p = new Points();
        p.id = nextPoints++;
        p.points = points;
        p.typeId = typeId;
        p.orderId = orderId;
        p.text = text;
        p.created = Instant.now();
        p.expires = p.created.plus(java.time.Duration.ofDays(i(data.getAsJsonObject("Loyalty"), "PointsValidDays")));
        u.points.add(p);
        log((points > 0 ? "+" : "") + points + " points for " + u.mobile + " (" + text[0] + "), balance " + balance(u));
        if (noteType != 0)
            notify(u, noteType, orderId != null ? orderId : u.id, new String[]{"Points added", "تمت إضافة نقاط"},
                    new String[]{"You earned " + points + " points: " + text[0] + ".", "حصلت على " + points + " نقطة: " + text[1] + "."});
    }

    private JsonElement loyalty(Req r) {
        User u = user(r);
        JsonObject l = data.getAsJsonObject("Loyalty");
        Instant now = Instant.now();
        int redeemed = -u.points.stream().filter(p -> p.typeId == 2).mapToInt(p -> p.points).sum()
                - u.points.stream().filter(p -> p.typeId == 6).mapToInt(p -> p.points).sum();
        int expired = u.points.stream().filter(p -> p.points > 0 && !p.expires.isAfter(now)).mapToInt(p -> p.points).sum();
        long orderCount = u.orders.stream().filter(o -> o.status != 0 && o.status != 10 && o.status != 5).count();
        return ok("Balance", balance(u), "NumberOfVisits", u.visits.size(), "NumberOfOrders", orderCount, "RedeemedPoints", redeemed,
                "ExpiredPoints", expired, "RedeemConvertionData", l.get("Redeem").deepCopy(), "AddConvertionData", l.get("Add").deepCopy(),
                "CurrencyDisplayName", currency(r), "CashBalance", cashBalance(u));
    }

    private JsonElement balanceHistory(Req r) {
        User u = user(r);
        List<Points> all = new ArrayList<>(u.points);
        all.sort(Comparator.comparing((Points p) -> p.id).reversed());
        List<JsonObject> list = page(all, r.qi("pageNumber", 1)).stream().map(p -> o("Id", p.id, "Points", p.points,
                "TransactionTypeId", p.typeId, "Description", r.t(p.text), "OrderId", p.orderId, "CreationDate", utc(p.created),
                "ActivationDate", utc(p.created), "ExpiryDate", p.points > 0 ? utc(p.expires) : null)).collect(Collectors.toList());
        return ok("UserBalanceHistoryModel", list, "TotalNumberofResult", all.size());
    }

    private JsonElement barcodeData(Req r) {
        User u = user(r);
        return ok("Data", o("Id", u.id, "FullName", u.fullName(), "MobileNumber", u.mobile, "CashBalance", cashBalance(u),
                "Balance", balance(u), "UserCode", u.userCode));
    }

    private JsonElement rewardsList(Req r) {
        List<JsonObject> all = new ArrayList<>(rewards.values());
        User u = optionalUser(r);
        int balance = u != null ? balance(u) : 0;
        List<JsonObject> list = page(all, r.qi("pageNumber", 1)).stream().map(w -> o("Id", i(w, "Id"), "Name", r.t(w.get("Name")),
                "Description", r.t(w.get("Description")), "Points", i(w, "Points"), "ImageUrl", img(s(w, "Image")),
                "ExpiryDate", s(w, "ExpiryDate"), "CanRedeem", u != null && balance >= i(w, "Points"))).collect(Collectors.toList());
        return ok("RewardModel", list, "TotalNumberofResult", all.size());
    }

    /** Branches within Loyalty.CheckInRangeMeters, nearest first; with none in range, the nearest one outside it. */
    private JsonElement closestBranches(Req r) {
        double lat = r.qd("latitude"), lng = r.qd("longitude");
        int range = i(data.getAsJsonObject("Loyalty"), "CheckInRangeMeters");
        List<JsonObject> sorted = new ArrayList<>(branches.values());
        sorted.sort(Comparator.comparing(b -> meters(lat, lng, d(b, "Latitude"), d(b, "Longitude"))));
        List<JsonObject> within = new ArrayList<>();
        for (JsonObject b : sorted)
            if (meters(lat, lng, d(b, "Latitude"), d(b, "Longitude")) <= range)
                within.add(nearBranch(b, lat, lng, r));
        JsonObject result = o("WithinTheRangeBranches", within.isEmpty() ? null : within,
                "OutSideTheRangeBranch", within.isEmpty() && !sorted.isEmpty() ? nearBranch(sorted.get(0), lat, lng, r) : null,
                "TotalNumberofResult", within.size());
        return ok("Branches", result);
    }

    private JsonObject nearBranch(JsonObject b, double lat, double lng, Req r) {
        double m = meters(lat, lng, d(b, "Latitude"), d(b, "Longitude"));
        return o("Id", i(b, "Id"), "Name", r.t(b.get("Name")), "Address", r.t(b.get("Address")), "Latitude", d(b, "Latitude"),
                "Longitude", d(b, "Longitude"), "Distance", round2(m / 1000), "DistanceInMeters", Math.round(m));
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Recorded as a visit; the first visit to a branch on a day earns Loyalty.VisitPoints. */
    private JsonElement checkIn(Req r) {
        User u = user(r);
        JsonObject branch = branches.get(r.qi("branchId", 0));
        if (branch == null)
            return fail(r, 1);
        String visit = i(branch, "Id") + "@" + LocalDate.now();
        boolean first = !u.visits.contains(visit);
        u.visits.add(visit);
        log(u.mobile + " checked in at " + s(branch.getAsJsonObject("Name"), "en"));
        if (first)
            addPoints(u, i(data.getAsJsonObject("Loyalty"), "VisitPoints"), 5, null,
                    new String[]{"Visit to " + s(branch.getAsJsonObject("Name"), "en"), "زيارة " + s(branch.getAsJsonObject("Name"), "ar")}, 20);
        return ok();
    }

    // ---------------------------------------------------------------- notifications

    private void notify(User u, int typeId, int triggerId, String[] subject, String[] message) {
        Note n = new Note();
        n.id = nextNote++;
        n.typeId = typeId;
        n.triggerId = triggerId;
        n.subject = subject;
        n.message = message;
        n.created = Instant.now();
        u.notes.add(n);
    }

    private JsonElement notifications(Req r) {
        User u = user(r);
        List<Note> all = new ArrayList<>(u.notes);
        all.sort(Comparator.comparing((Note n) -> n.id).reversed());
        List<JsonObject> list = page(all, r.qi("pageNumber", 1)).stream().map(n -> o("Id", n.id, "Subject", r.t(n.subject),
                "Message", r.t(n.message), "CreationDate", utc(n.created), "IsReaded", n.read, "TriggerTypeId", n.typeId,
                "TriggerId", n.triggerId)).collect(Collectors.toList());
        return ok("NotificationList", list, "TotalNumberofResult", all.size());
    }

    private JsonElement markRead(Req r) {
        User u = user(r);
        List<Integer> ids = new ArrayList<>();
        for (String part : (r.q("notificationIds") == null ? "" : r.q("notificationIds")).split(","))
            if (!part.isBlank())
                try {
                    ids.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException e) {
                    return fail(r, 1);
                }
        if (ids.isEmpty())
            return fail(r, 1);
        u.notes.stream().filter(n -> ids.contains(n.id)).forEach(n -> n.read = true);
        return ok();
    }

    private JsonElement readAll(Req r) {
        user(r).notes.forEach(n -> n.read = true);
        return ok();
    }

    // ---------------------------------------------------------------- branches

    private JsonElement branchList(Req r, java.util.function.Predicate<JsonObject> filter) {
        List<JsonObject> all = branches.values().stream().filter(filter).collect(Collectors.toList());
        return ok("BranchModel", page(all, r.qi("pageNumber", 1)).stream().map(b -> branchModel(b, r)).collect(Collectors.toList()),
                "TotalNumberofResult", all.size());
    }

    private JsonElement branchesByBrand(Req r) {
        int brand = r.qi("brandId", 0);
        if (!brands.containsKey(brand))
            return fail(r, 1);
        return branchList(r, b -> b.getAsJsonArray("BrandIds").contains(new JsonPrimitive(brand)));
    }

    private JsonElement driveThru(Req r) {
        return ok("Data", branches.values().stream().filter(b -> b(b, "DriveThru")).map(b -> branchModel(b, r)).collect(Collectors.toList()));
    }

    private JsonElement branchDetails(Req r) {
        JsonObject b = branches.get(r.qi("branchId", 0));
        if (b == null)
            return fail(r, 1);
        return ok("BranchModel", branchModel(b, r));
    }

    private JsonObject branchModel(JsonObject b, Req r) {
        JsonArray hours = b.getAsJsonArray("Hours");
        List<JsonObject> week = new ArrayList<>();
        Map<String, List<String>> daysByHours = new LinkedHashMap<>();
        for (int day = 0; day < 7; day++) {
            String h = hours.get(day).getAsString();
            boolean closed = !h.contains("-");
            String dayName = r.ar ? DAYS_AR[day] : DAYS_EN[day];
            week.add(o("DayId", day + 1, "DayName", dayName, "FromTime", closed ? null : h.split("-")[0],
                    "ToTime", closed ? null : h.split("-")[1], "IsClosed", closed));
            daysByHours.computeIfAbsent(closed ? (r.ar ? "مغلق" : "closed") : h.replace("-", " - "), k -> new ArrayList<>()).add(dayName);
        }
        String workingHours = daysByHours.entrySet().stream().map(e -> String.join(r.ar ? "، " : ", ", e.getValue()) + ": " + e.getKey())
                .collect(Collectors.joining("\n"));
        int today = LocalDate.now().getDayOfWeek().getValue() % 7;
        String todayHours = hours.get(today).getAsString();
        boolean open = false;
        if (todayHours.contains("-")) {
            LocalTime now = LocalTime.now();
            open = !now.isBefore(LocalTime.parse(todayHours.split("-")[0])) && now.isBefore(LocalTime.parse(todayHours.split("-")[1]));
        }
        List<JsonObject> brandNames = new ArrayList<>();
        for (JsonElement id : b.getAsJsonArray("BrandIds"))
            brandNames.add(o("Id", id.getAsInt(), "Name", r.t(brands.get(id.getAsInt()).get("Name"))));
        return o("Id", i(b, "Id"), "Name", r.t(b.get("Name")), "ImageUrl", img(s(b, "Image")), "Address", r.t(b.get("Address")),
                "Phone", s(b, "Phone"), "Latitude", d(b, "Latitude"), "Longitude", d(b, "Longitude"), "HasOrdering", b(b, "HasOrdering"),
                "IsDriveThru", b(b, "DriveThru"), "IsOpen", open,
                "OpeningHours", todayHours.contains("-") ? todayHours.replace("-", " - ") : (r.ar ? "مغلق اليوم" : "Closed today"),
                "WorkingHours", workingHours, "WeekHours", week, "Brands", brandNames);
    }

    private JsonElement rateBranch(Req r) {
        JsonObject b = r.body();
        JsonObject branch = branches.get(orZero(bi(b, "BranchId")));
        Double rate = bd(b, "RateValue");
        if (branch == null || rate == null || rate < 0 || rate > 5)
            return fail(r, 1);
        User u = optionalUser(r);
        branchRatings.add(o("BranchId", i(branch, "Id"), "UserId", u != null ? u.id : null, "RateValue", rate, "FeedBack", bs(b, "FeedBack"), "Time", utc(Instant.now())));
        log("branch " + s(branch.getAsJsonObject("Name"), "en") + " rated " + rate + (bs(b, "FeedBack") != null ? ": \"" + bs(b, "FeedBack") + "\"" : ""));
        return ok();
    }

    // ---------------------------------------------------------------- common

    private JsonElement contactInfo(Req r) {
        JsonObject c = data.getAsJsonObject("Contact");
        return ok("ContactCallNumber", s(c, "CallNumber"), "ContactWhatsAppNumber", s(c, "WhatsAppNumber"), "ContactEmail", s(c, "Email"),
                "Address", r.t(c.get("Address")), "WorkingHours", r.t(c.get("WorkingHours")));
    }

    private JsonElement contactMessage(Req r) {
        JsonObject b = r.body();
        String email = bs(b, "Email"), message = bs(b, "Message");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || message == null || message.isBlank())
            return fail(r, 1);
        User u = optionalUser(r);
        contactMessages.add(o("Id", contactMessages.size() + 1, "UserId", u != null ? u.id : null, "Email", email.trim(), "Message", message.trim(), "Time", utc(Instant.now())));
        log("contact message #" + contactMessages.size() + " from " + email.trim() + ": " + message.trim());
        return ok("Data", String.valueOf(contactMessages.size()));
    }

    private JsonElement crashReport(Req r) {
        JsonObject b = r.body();
        String stack = bs(b, "StackTrace");
        crashReports.add(o("ClassName", bs(b, "ClassName"), "StackTrace", stack, "Platform", bs(b, "Platform"),
                "ApplicationVersion", bs(b, "ApplicationVersion"), "Time", utc(Instant.now())));
        log("crash report #" + crashReports.size() + " from " + (bs(b, "ClassName") != null ? bs(b, "ClassName").trim() : "?") + ": "
                + (stack != null ? stack.trim().split("\n")[0] : ""));
        return ok();
    }

    private JsonElement version(Req r) {
        JsonObject v = data.getAsJsonObject("Version");
        int current = Integer.getInteger("shopserver.version", i(v, "VersionNumber"));
        boolean open = canReceiveOrders();
        return ok("VersionNumber", String.valueOf(current), "ForceUpdate", b(v, "ForceUpdate"), "LastDateToUpdate", s(v, "LastDateToUpdate"),
                "CanRecieveOrder", open, "ReasonForStoppingOrder", open ? null : stopReason(r));
    }

    private JsonElement systemResource(Req r) {
        JsonElement text = data.getAsJsonObject("SystemResources").get(String.valueOf(r.qi("resourceGroup", 0)));
        return text == null ? fail(r, 1) : ok("Data", r.t(text));
    }

    private JsonElement countriesList(Req r) {
        return ok("CountriesList", countries.values().stream().map(c -> o("Id", i(c, "Id"), "Name", r.t(c.get("Name")),
                "CallingCode", s(c, "CallingCode"))).collect(Collectors.toList()));
    }

    // ---------------------------------------------------------------- shared helpers

    private boolean canReceiveOrders() {
        return b(data.getAsJsonObject("Version"), "CanRecieveOrder");
    }

    private String stopReason(Req r) {
        return r.t(data.getAsJsonObject("Version").get("ReasonForStoppingOrder"));
    }

    private String orderingHours(Req r) {
        String[] h = s(dayRule(LocalDate.now().getDayOfWeek()), "Order").split("-");
        return h[0] + " - " + h[1];
    }

    private double tax() {
        return d(data, "Tax");
    }

    private String currency(Req r) {
        return r.t(data.get("Currency"));
    }

    private String img(String name) {
        return name == null ? null : root.get() + "images/" + name + ".png";
    }

    /** {option, option item} of a product, or null. */
    private static JsonObject[] optionItem(JsonObject product, int itemId) {
        for (JsonObject option : objs(product, "Options"))
            for (JsonObject item : objs(option, "Items"))
                if (i(item, "Id") == itemId)
                    return new JsonObject[]{option, item};
        return null;
    }

    private <T> List<T> page(List<T> all, int pageNumber) {
        if (pageNumber < 1)
            return all;
        int from = Math.min(all.size(), (pageNumber - 1) * pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    private Map<Integer, JsonObject> index(String key) {
        Map<Integer, JsonObject> map = new LinkedHashMap<>();
        for (JsonObject o : objs(data, key))
            map.put(i(o, "Id"), o);
        return map;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private String newUserCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < 6; k++)
                sb.append(letters.charAt(random.nextInt(letters.length())));
            String code = sb.toString();
            if (users.values().stream().noneMatch(u -> code.equals(u.userCode)))
                return code;
        }
    }

    private void log(String line) {
        log.accept(line);
    }

    /** Wall-clock milliseconds (read through java.time, which a test sandbox leaves alone). */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static String utc(Instant t) {
        return STAMP.format(t.atOffset(ZoneOffset.UTC).toLocalDateTime());
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static int orZero(Integer v) {
        return v == null ? 0 : v;
    }

    // JSON building: o("Key", value, ...) leaves out null values.

    private static JsonObject ok(Object... kv) {
        JsonObject o = o(kv);
        JsonObject r = o("IsSucceeded", true);
        o.entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        return r;
    }

    private static JsonObject error(Req r, int code) {
        String[] text = ERRORS.getOrDefault(code, ERRORS.get(1));
        return o("ErrorCode", code, "ErrorMessage", r.t(text));
    }

    /** IsSucceeded false with a list of errors, as most models hold them. */
    private static JsonObject fail(Req r, int code) {
        return o("IsSucceeded", false, "Errors", List.of(error(r, code)));
    }

    /** IsSucceeded false with one error object (AddToBasketNetworkItems, NotificationAdvertiseModel, ApplicationVersion). */
    private static JsonObject failOne(Req r, int code) {
        return o("IsSucceeded", false, "Errors", error(r, code));
    }

    private static JsonObject errorModel(Req r, int code) {
        return fail(r, code);
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            JsonElement v = j(kv[k + 1]);
            if (v != null)
                o.add((String) kv[k], v);
        }
        return o;
    }

    private static JsonElement j(Object v) {
        if (v == null || v instanceof JsonNull)
            return null;
        if (v instanceof JsonElement)
            return (JsonElement) v;
        if (v instanceof String)
            return new JsonPrimitive((String) v);
        if (v instanceof Number)
            return new JsonPrimitive((Number) v);
        if (v instanceof Boolean)
            return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                JsonElement e = j(x);
                if (e != null)
                    a.add(e);
            }
            return a;
        }
        throw new IllegalArgumentException("not JSON: " + v.getClass());
    }

    // Reading the data file (values as written there).

    private static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key))
                list.add(e.getAsJsonObject());
        return list;
    }

    private static boolean present(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    private static int i(JsonObject o, String k) {
        return present(o, k) ? o.get(k).getAsInt() : 0;
    }

    private static Integer num(JsonObject o, String k) {
        return present(o, k) ? o.get(k).getAsInt() : null;
    }

    private static double d(JsonObject o, String k) {
        return present(o, k) ? o.get(k).getAsDouble() : 0;
    }

    private static String s(JsonObject o, String k) {
        return present(o, k) ? o.get(k).getAsString() : null;
    }

    private static boolean b(JsonObject o, String k) {
        return present(o, k) && o.get(k).getAsBoolean();
    }

    // Reading posted bodies: the app sends numbers as numbers or strings ("" for none).

    private static String bs(JsonObject o, String k) {
        if (!present(o, k) || !o.get(k).isJsonPrimitive())
            return null;
        String v = o.get(k).getAsString();
        return v.isEmpty() ? null : v;
    }

    private static Double bd(JsonObject o, String k) {
        String v = bs(o, k);
        try {
            return v == null || v.isBlank() ? null : Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer bi(JsonObject o, String k) {
        Double v = bd(o, k);
        return v == null ? null : (int) Math.round(v);
    }

    private static boolean bb(JsonObject o, String k) {
        return "true".equalsIgnoreCase(bs(o, k));
    }
}
