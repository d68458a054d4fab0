/*
 * Turns server timestamps into display strings. Each parser first swaps the 'T' separator for a
 * space, so ISO-like values fit a pattern. Every pattern uses a locale built from
 * GlobalConstants.UserLanguage. Both clock methods finish in convertDate, which turns milliseconds
 * into an hour and minute string. Null input gives an empty string in each parsing method.
 */
package com.torremex.www.naturallooks.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    public static String convertDate(long milliseconds){
        // h is the 1-12 hour and a the AM/PM marker, so 15:05 is shown as 3:05 PM in an English
        // locale. Formatting uses the device default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a",new Locale(GlobalConstants.UserLanguage));
        Date resultdate = new Date(milliseconds);
        return sdf.format(resultdate);
    }



    public static String setCorrectDate(String passedTime) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",new Locale(GlobalConstants.UserLanguage));
        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy/MMM/dd",new Locale(GlobalConstants.UserLanguage));
        String result = "";
        String date = "";

        if (passedTime != null) {
            // A value shaped like yyyy-MM-ddTHH:mm:ss becomes parseable. The output keeps the
            // year, the short month name and the day, separated by slashes.
            date = passedTime.replace("T", " ");
            try {
                Date parsedDate = inputFormat.parse(date.trim());
                result = displayFormat.format(parsedDate);


            } catch (ParseException ex) {
                // Unparseable input is returned as is
                result = date;
            }

            return result;

        } else {
            return "";

        }

    }


    public static String setCorrectTimeZone(String passedTime) {

        // The string is read in the device default zone. kk takes hours 1-24, and a parsed hour of
        // 24 means midnight.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss",new Locale(GlobalConstants.UserLanguage));


        TimeZone tz = TimeZone.getDefault();

        long milltime = 0;
        String time = "";

        if (passedTime != null) {
            time = passedTime.replace("T", " ");

        try {
            Date parsedDate = inputFormat.parse(time.trim());


            milltime = parsedDate.getTime();

            // The offset in effect at the parsed time, in milliseconds, so half-hour zones and
            // daylight saving are kept: UTC+3 gives 10800000.
            int offsetFromUTC = tz.getOffset(milltime);
            milltime = milltime + offsetFromUTC;

        } catch (ParseException ex) {

            // Unparseable input falls back to the current time, so a non-null argument still
            // yields a clock string.
            milltime = System.currentTimeMillis();
        }

            return convertDate(milltime);

        }else{
            return "";
        }
    }




    public static String getDeliveryTime(String passedTime) {


        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss",new Locale(GlobalConstants.UserLanguage));


        long milltime = 0;
        String time = "";

        if (passedTime != null) {
            time = passedTime.replace("T", " ");

            try {
                Date parsedDate = inputFormat.parse(time.trim());


                // No zone offset is added here, unlike setCorrectTimeZone, so the parsed instant
                // is formatted as read.
                milltime = parsedDate.getTime();

            } catch (ParseException ex) {

                milltime = System.currentTimeMillis();
            }

            return convertDate(milltime);

        }else{
            return "";
        }
    }
}
