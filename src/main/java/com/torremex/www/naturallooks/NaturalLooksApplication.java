package com.torremex.www.naturallooks;

import android.app.Application;

import com.onesignal.OneSignal;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * Sets up, before the first screen, what every screen relies on: ViewPump with Calligraphy (the
 * screens wrap their context with ViewPumpContextWrapper) and OneSignal with the app's push
 * handlers.
 */
public class NaturalLooksApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/pfdintextuniversal-medium.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignalOpenedHandler(this))
                .setNotificationReceivedHandler(new OneSignalReceivedHandler(this))
                .init();
    }
}
