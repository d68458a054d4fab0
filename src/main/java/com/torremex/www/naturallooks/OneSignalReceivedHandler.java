package com.torremex.www.naturallooks;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs when a notification arrives. It refreshes either Master's order history or its unread
 * count.
 */
public class OneSignalReceivedHandler implements OneSignal.NotificationReceivedHandler {

    private String Sub,Body,ImageURL,serverDate;

    private long time;

    private int tid =0;

    private int trg=0;
    private Application application;
    /**
     * Read as a string here, while the opened handler reads "bri" as an int.
     */
    private String branchId;
    private int notificationID;

    public OneSignalReceivedHandler(Application application){
        this.application=application;
    }


    @Override
    public void notificationReceived(OSNotification notification) {


        Sub = notification.payload.title;
        Body = notification.payload.body;
        JSONObject jsonObject = notification.payload.additionalData;
        notificationID=notification.androidNotificationId;
        trg = 0;
        tid = 0;

        if (jsonObject != null) {
            this.serverDate="";
            try {
                Log.e("JSON_OBJECT",jsonObject.toString());
                if (jsonObject.has("trg"))
                    trg = jsonObject.getInt("trg");
                if (jsonObject.has("tid"))
                    tid = jsonObject.getInt("tid");
                if (jsonObject.has("bri"))
                    branchId = jsonObject.getString("bri");
                if (jsonObject.has("time"))
                    this.serverDate = jsonObject.getString("time");
                if (jsonObject.has("msg"))
                    this.Body = jsonObject.getString("msg");
                if (jsonObject.has("sub"))
                    Sub = jsonObject.getString("sub");

                if (jsonObject.has("ImageURL"))
                    ImageURL = jsonObject.getString("ImageURL");

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    Date mDate = dateFormat.parse(this.serverDate.trim());
                    time =mDate.getTime();
                    TimeZone tz = TimeZone.getDefault();
                    time +=(long)tz.getRawOffset();
                } catch (ParseException e) {time =System.currentTimeMillis();}
            } catch (JSONException ignored) {
            }
        }

        // Runs even without extra data. trg is then 0, which takes the default branch.
        handleNotification();
    }

    private void handleNotification() {
        switch (trg) {
            case 11:
            case 12:
            case 13:
            case 16:
            case 18:
            case 28:
                // Master.master is a static reference that is null when Master is not alive. Work
                // is posted to the main looper so UI updates run on the main thread, and the
                // reference is checked again there, as Master may have gone in between.
                if (Master.master!=null)
                    new Handler(Looper.getMainLooper()).post(() -> { if (Master.master!=null) Master.master.updateOrderHistory(tid); });
                break;
            default:
                if (Master.master!=null)
                    new Handler(Looper.getMainLooper()).post(() -> { if (Master.master!=null) Master.master.getUnreadNotificationNumber(); });

        }
    }

}
