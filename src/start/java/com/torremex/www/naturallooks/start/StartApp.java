package com.torremex.www.naturallooks.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.oppwa.mobile.connect.service.ConnectService;
import com.squareup.picasso.PicassoProvider;
import com.torremex.www.naturallooks.restful.RetrofitClient;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: runs it in Robolectric as a phone would. It starts the shop server's
 * replacement (stubs/server) on 127.0.0.1 and points RetrofitClient.BASE_URL at it, creates the
 * manifest's content providers, launches the launcher activity, lets the main looper run, starts
 * each activity the app starts, and for each screen prints its class and visible texts and saves a
 * PNG under target/screens/. Run by `mvn -q test-compile exec:exec@start` (see README).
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
            Intent next = launch.setClassName(app, info.activityInfo.name);
            List<Activity> open = new ArrayList<>();
            for (int n = 1; next != null && n <= MAX_SCREENS; n++) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, next).setup().get();
                open.add(activity);
                next = run(open, 6000);
                show(n, activity, dir);
            }
            server.stop();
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

        /** Lets the main looper and the network run until an activity is started or time is up. */
        private Intent run(List<Activity> open, long millis) throws InterruptedException {
            Application app = RuntimeEnvironment.getApplication();
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent started = shadowOf(app).getNextStartedActivity();
                for (Activity a : open) {
                    if (started == null) started = shadowOf(a).getNextStartedActivity();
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
