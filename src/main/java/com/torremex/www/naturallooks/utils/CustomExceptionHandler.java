/*
 * Turns an uncaught throwable into a restart: the full stack trace is printed into a string and
 * sent, together with the name given to the constructor, to the Splash screen, and then the
 * running process is ended.
 */
package com.torremex.www.naturallooks.utils;

import android.content.Context;
import android.content.Intent;

import com.torremex.www.naturallooks.registration.Splash;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context myContext;

    private final Class<?> myActivityClass;
    private String className = "";

    public CustomExceptionHandler(Context context, Class<?> activityClass,String className) {
        myContext = context;
        myActivityClass = activityClass;
        this.className = className;
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        final Writer stackTrace = new StringWriter();
        // printStackTrace writes through the PrintWriter into the StringWriter, so toString()
        // afterwards holds the whole trace, causes included.
        exception.printStackTrace(new PrintWriter(stackTrace));
        final Intent intent = new Intent(myContext, Splash.class);
        intent.putExtra("StackTrace", stackTrace.toString()+" ");
        intent.putExtra("ClassName",className+" ");
        // NEW_TASK lets the start work even when the context is not an Activity; the launch is
        // requested before the process is killed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

}
