package com.torremex.www.naturallooks.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.oppwa.mobile.connect.service.ConnectService;
import com.squareup.picasso.PicassoProvider;
import com.torremex.www.naturallooks.restful.RetrofitClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: runs it in Robolectric as a phone would. It starts the shop server's
 * replacement (stubs/server) on 127.0.0.1 and points RetrofitClient.BASE_URL at it, creates the
 * manifest's content providers, launches the launcher activity, lets the main looper run, starts
 * each activity the app starts, and for each screen prints its class and visible texts and saves a
 * PNG under target/screens/. Run by `mvn -q test-compile exec:exec@start` (see README). With
 * -Dstart.push=TRG it then closes the app, delivers a OneSignal push with that trigger type as
 * Google's push service would, taps its notification and goes on with what the app starts.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(f -> System.out.println("START FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {

        private static final int MAX_SCREENS = 12;

        @Test
        public void run() throws Exception {
            ShopServer server = ShopServer.start(0);
            RetrofitClient.BASE_URL = server.baseUrl();
            Application app = RuntimeEnvironment.getApplication();
            hostPart(app);
            File dir = new File("target/screens");
            dir.mkdirs();

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
            List<ActivityController<? extends Activity>> screens = new ArrayList<>();
            int shown = follow(launch.setClassName(app, info.activityInfo.name), screens, 1, dir);
            String push = System.getProperty("start.push", "");
            if (!push.isEmpty()) {
                System.out.println("START: the app is closed, a push with trg " + push + " arrives and is tapped");
                for (ActivityController<? extends Activity> screen : screens) screen.pause().stop().destroy();
                screens.clear();
                run(screens, 3000);
                deliverPush(app, "Push " + push, "A push with trg " + push, new JSONObject().put("trg", Integer.parseInt(push)).put("tid", 1));
                run(screens, 1000);
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
                follow(run(screens, 6000), screens, shown, dir);
            }
            server.stop();
        }

        /** Starts each activity the app starts, from next on, and shows it; returns the next screen's number. */
        private int follow(Intent next, List<ActivityController<? extends Activity>> screens, int n, File dir) throws Exception {
            for (; next != null && n <= MAX_SCREENS; n++) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, next).setup();
                screens.add(screen);
                next = run(screens, 6000);
                show(n, screen.get(), dir);
            }
            return n;
        }

        /**
         * What the phone does and Robolectric leaves out: Retrofit sees the Dalvik VM (and so calls
         * back on the main thread), the manifest's content providers exist (Picasso's), and a bound
         * service (the payment SDK's) hands its binder over.
         */
        public static void hostPart(Application app) throws Exception {
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform", true, RetrofitClient.class.getClassLoader());
            } finally {
                System.setProperty("java.vm.name", vm);
            }
            Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
            Intent bind = new Intent(app, ConnectService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                    Robolectric.buildService(ConnectService.class, bind).create().get().onBind(bind));
        }

        /** A OneSignal message as Google's push service delivers it: an ordered broadcast to the SDK's receiver. */
        public static void deliverPush(Application app, String title, String alert, JSONObject data) throws Exception {
            Bundle extras = new Bundle();
            extras.putString("from", "703322744261");
            extras.putString("google.message_id", "0:" + System.nanoTime());
            extras.putLong("google.sent_time", System.currentTimeMillis());
            extras.putString("title", title);
            extras.putString("alert", alert);
            extras.putString("custom", new JSONObject().put("i", UUID.randomUUID().toString()).put("a", data).toString());
            app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .addCategory(app.getPackageName()).setPackage(app.getPackageName()).putExtras(extras), null);
        }

        /** Lets the main looper and the network run until an activity is started or time is up. */
        private Intent run(List<ActivityController<? extends Activity>> open, long millis) throws InterruptedException {
            Application app = RuntimeEnvironment.getApplication();
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent started = shadowOf(app).getNextStartedActivity();
                for (ActivityController<? extends Activity> a : open) {
                    if (started == null) started = shadowOf(a.get()).getNextStartedActivity();
                }
                if (started != null && started.getComponent() != null
                        && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("START: the app starts " + started.getComponent().getShortClassName());
                    return started;
                }
                if (started != null) System.out.println("START: the app sends " + started);
                Thread.sleep(50);
            }
            return null;
        }

        private void show(int n, Activity activity, File dir) throws Exception {
            String name = activity.getClass().getSimpleName();
            System.out.println("=== SCREEN " + n + ": " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            View root = activity.getWindow().getDecorView();
            printTexts(root, "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  [dialog]");
                printTexts(dialog.getWindow().getDecorView(), "    ");
            }
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File(dir, String.format("%02d-%s.png", n, name));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  saved " + png.getPath());
            }
        }

        private void printTexts(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.toString().trim().length() > 0) System.out.println(indent + text);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
