package com.torremex.www.naturallooks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.torremex.www.naturallooks.items.CheckValidationCode;
import com.torremex.www.naturallooks.items.DataResponse;
import com.torremex.www.naturallooks.restful.APIWorker;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.TakreemDataBase;
import com.torremex.www.naturallooks.start.StartApp;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import shopserver.ShopServer;

/**
 * Base of the screen tests: each test gets the shop server's replacement on 127.0.0.1, a fresh
 * RetrofitClient and cart database pointed at it, and the host's part the start does.
 */
public abstract class ShopTestSupport {

    protected ShopServer server;
    protected Application app;
    private NetworkInfo network;

    @Before
    public void startShop() throws Exception {
        // process-wide singletons: each test has its own application and server
        reset(RetrofitClient.class, "instance");
        reset(TakreemDataBase.class, "instance");
        server = ShopServer.start(0);
        RetrofitClient.BASE_URL = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        StartApp.Phone.hostPart(app);
    }

    @After
    public void stopShop() {
        server.stop();
        // the screens install CustomExceptionHandler for the whole process; it must not outlive the test
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The server's seed data, as read from its data file. */
    protected static JsonObject shopData() throws IOException {
        return JsonParser.parseString(Files.readString(Paths.get("stubs/server/shop-data.json"))).getAsJsonObject();
    }

    /** Points the shopserver.data setting at a changed copy of the seed data, for the servers started next. */
    protected static void useShopData(Consumer<JsonObject> change) throws IOException {
        JsonObject data = shopData();
        change.accept(data);
        Path file = Files.createTempFile("shop-data", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, data.toString());
        System.setProperty("shopserver.data", file.toString());
    }

    /** Restarts this test's shop server on a changed copy of its seed data. */
    protected void restartShop(Consumer<JsonObject> change) throws Exception {
        server.stop();
        useShopData(change);
        try {
            server = ShopServer.start(0);
        } finally {
            System.clearProperty("shopserver.data");
        }
        RetrofitClient.BASE_URL = server.baseUrl();
        reset(RetrofitClient.class, "instance");
    }

    private static void reset(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Takes the phone's network away (false) or gives back the one it had (true). */
    protected void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null)
            network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Runs the main looper (and lets the network answer) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time of the app's clock, with the network running. */
    protected static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The last verification code the server "sent" by SMS. */
    protected String lastSmsCode() {
        String code = null;
        Pattern sms = Pattern.compile("verification code (\\S+)");
        for (String line : server.log()) {
            Matcher m = sms.matcher(line);
            if (m.find()) code = m.group(1);
        }
        return code;
    }

    /**
     * Signs a user in as SignUp and VerifyActivity do (same calls, same preferences), without the
     * screens; a complete profile is saved when asked.
     */
    protected void signIn(String mobile, boolean completeProfile) throws Exception {
        APIWorker api = RetrofitClient.getInstance(app).getAPIWorker();
        MediaType json = MediaType.parse("application/json; charset=utf-8");
        DataResponse temp = api.postVerifyMobileNumber(RequestBody.create(json,
                "{\"MobileNumber\":\"+" + mobile + "\",\"CountryId\":113,\"SystemLanguage\":2}")).execute().body();
        CheckValidationCode check = api.getValidationCode(lastSmsCode(), temp.getData()).execute().body();
        UtilityHelper.putPref("AccessToken", "bearer " + check.getAccessToken(), app);
        UtilityHelper.putPref("SessionToken", check.getSessionToken(), app);
        UtilityHelper.putPref("UserCode", check.getUserCode(), app);
        if (completeProfile) {
            api.updateProfile(RequestBody.create(json, "{\"FirstName\":\"Sara\",\"LastName\":\"Ali\",\"CountryId\":\"113\","
                    + "\"MaritalStatusId\":1,\"Gender\":2}")).execute();
        }
        UtilityHelper.putPref("isCompleted", String.valueOf(completeProfile), app);
    }
}
