/*
 * Turns an uncaught exception into a text report, relaunches the app at GSWelcomeActivity with
 * that report attached, and then ends the process. The handler keeps the Activity it was built
 * with and uses it as the context for the relaunch. The report holds the stack trace, followed by
 * device and firmware fields read from android.os.Build.
 */
package com.calterix.commons;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Intent;

import com.calterix.GSWelcomeActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Serves as the context for the Intent and for the TaskStackBuilder.
	 */
	private final Activity myContext;

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        final StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        final String stackTraceString = stackTrace.toString();
         
        final String LINE_SEPARATOR = "\n";
        String brand = android.os.Build.BRAND;
        String device = android.os.Build.DEVICE;
        String model = android.os.Build.MODEL;
        String id = android.os.Build.ID;
        String product = android.os.Build.PRODUCT;
        String sdk = android.os.Build.VERSION.SDK;
        String release = android.os.Build.VERSION.RELEASE;
        String incremental = android.os.Build.VERSION.INCREMENTAL;
        // The report has a cause section holding the full stack trace, then labelled device lines
        // and firmware lines, each ending in a newline.
        final StringBuilder errorReport = new StringBuilder();
        errorReport.append("************ CAUSE OF ERROR ************\n\n");
        errorReport.append(stackTraceString);

        errorReport.append("\n************ DEVICE INFORMATION ***********\n");
        errorReport.append("Brand: ");
        errorReport.append(brand);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Device: ");
        errorReport.append(device);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Model: ");
        errorReport.append(model);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Id: ");
        errorReport.append(id);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Product: ");
        errorReport.append(product);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("\n************ FIRMWARE ************\n");
        errorReport.append("SDK: ");
        errorReport.append(sdk);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Release: ");
        errorReport.append(release);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Incremental: ");
        errorReport.append(incremental);
        errorReport.append(LINE_SEPARATOR);
        
        Intent intent = new Intent(myContext,GSWelcomeActivity.class);
         
        // The report is stored under the extra key error.
        intent.putExtra("error", errorReport.toString());
        
        // Adds the parents declared for GSWelcomeActivity ahead of it, so Back from the relaunched
        // screen follows that parent chain.
        TaskStackBuilder builder = TaskStackBuilder.create(myContext)
        .addParentStack(GSWelcomeActivity.class)
        .addNextIntent(intent);
        builder.getPendingIntent(0, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        // The activities are started before the process is killed, because no code in this process
        // runs after killProcess.
        builder.startActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
        
    }

    public ExceptionHandler(Activity context) {
        myContext = context;
    }

}
