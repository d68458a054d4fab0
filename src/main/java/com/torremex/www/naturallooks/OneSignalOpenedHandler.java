package com.torremex.www.naturallooks;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs when the user taps a OneSignal notification. It turns the trigger type in the extra data
 * into extras for Master.
 */
public class OneSignalOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private String Sub,Body,serverDate;

    private long time;

    /**
     * Reset for each notification with extra data, so a payload missing a key gets 0, not the
     * value from the previous notification this instance handled.
     */
    private int tid =0;

    private int trg=0,branchId=0;
    private Application application;

    public OneSignalOpenedHandler(Application application){
        this.application=application;
    }


    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        Sub = result.notification.payload.title;
        Body = result.notification.payload.body;
        JSONObject jsonObject = result.notification.payload.additionalData;
        // Without extra data, nothing is launched.
        if (jsonObject != null) {
            this.serverDate="";
            trg = 0;
            tid = 0;
            branchId = 0;
            try {
                Log.e("JSON_OBJECT",jsonObject.toString());
                if (jsonObject.has("trg"))
                    trg = jsonObject.getInt("trg");
                if (jsonObject.has("tid"))
                    tid = jsonObject.getInt("tid");
                if (jsonObject.has("bri"))
                    branchId = jsonObject.getInt("bri");
                if (jsonObject.has("time"))
                    this.serverDate = jsonObject.getString("time");
                if (jsonObject.has("msg"))
                    this.Body = jsonObject.getString("msg");
                if (jsonObject.has("sub"))
                    Sub = jsonObject.getString("sub");
                // getRawOffset ignores daylight saving. A time that fails to parse falls back to
                // now.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    Date mDate = dateFormat.parse(this.serverDate.trim());
                    time =mDate.getTime();
                    TimeZone tz = TimeZone.getDefault();
                    time +=(long)tz.getRawOffset();
                } catch (ParseException e) {time =System.currentTimeMillis();}
            } catch (JSONException ignored) {
            }
            // Runs even if a JSONException cut parsing short, using whatever keys were read before
            // it.
            startApp();
        }
    }

    private void startApp(){
        Intent intent = new Intent(application, Master.class);
        // An unknown trg starts Master with no GCM extras.
        switch (trg) {
            case 1:
            case 2:
                intent.putExtra("GCM", "RateUs");
                intent.putExtra("GCMBody", Body);
                intent.putExtra("GCMID", branchId);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                intent.putExtra("GCM", "Rewards");
                intent.putExtra("GCMID", tid);
                break;
            case 7:
                intent.putExtra("GCM", "Notification");
                intent.putExtra("GCMID", tid);
                intent.putExtra("GCMBody", Body);
                intent.putExtra("Title", Sub);
                break;
            case 11:
            case 12:
            case 13:
            case 16:
            case 18:
            case 25:
            case 28:
                intent.putExtra("GCM", "Order");
                intent.putExtra("GCMID", tid);
                break;
            case 21:
                intent.putExtra("GCM", "RateOrder");
                intent.putExtra("GCMID", tid);
                break;
            case 22:
                intent.putExtra("GCM", "Brand");
                intent.putExtra("GCMID", tid);
                break;
            case 23:
                intent.putExtra("GCM", "Category");
                intent.putExtra("GCMID", tid);
                break;
            case 24:
                intent.putExtra("GCM", "Product");
                intent.putExtra("GCMID", tid);
                break;
        }
        // NEW_TASK is required because the activity is started from an Application context, not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        application.startActivity(intent);
    }
}
