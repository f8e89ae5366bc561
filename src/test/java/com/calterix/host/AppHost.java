/*
 * Runs the app inside Robolectric as a session driven by a person at a terminal. main starts the
 * school server on a free port unless school.port is set, then has JUnit run the single Run test.
 * Run's loop sleeps 50 ms and idles the main looper by 50 ms, so simulated time keeps pace with
 * the clock. Each pass starts or stops the activities and services the app asked for, reads at
 * most one command, reports new alerts and toasts, and tears down finished screens. The open list
 * is the screen stack: its last entry is the top screen that commands act on.
 */
package com.calterix.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calterix.AppTestBase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import schoolserver.SchoolServer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for a run by hand (see README): Robolectric starts the manifest's launcher activity,
 * keeps the main loop running in step with the clock, starts each activity and service the app asks for,
 * fires each alarm it sets when its time comes, and prints each screen that opens or closes, and the alerts
 * and toasts it shows. Runs for -Dapp.seconds (default 60). Lines typed on standard input act on the window
 * on top (an open dialog, else the top screen): type ID [TEXT], tap ID, item TEXT, menu ID, start ACTIVITY,
 * ok, back, show. Unless -Dschool.port names a running server, it starts the school server stand-in on a
 * free port of this machine and points the app at it.
 */
public class AppHost {

    public static void main(String[] args) throws Exception {
        // No school.port means no outside server. SchoolServer.start(0) lets the system pick a
        // free port, and the host, port and store.url properties are set before JUnit runs Run, so
        // they are in place when the app starts.
        if (System.getProperty("school.port") == null) {
            int port = SchoolServer.start(0).port();
            System.setProperty("school.host", "127.0.0.1");
            System.setProperty("school.port", String.valueOf(port));
            System.setProperty("store.url", "http://127.0.0.1:" + port + "/store/apps/details?id=");
        }
        // Run goes through JUnitCore so RobolectricTestRunner builds the Android environment.
        // Failures are printed as stack traces and turned into exit status 1.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h800dp") // a common phone's screen, so that each screen's content fits
    public static class Run {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // With auto-scheduling, each alarm set through AlarmManager fires by itself when the
            // looper's clock reaches its time.
            ShadowAlarmManager.setAutoSchedule(true);
            // as on a device, the public Downloads folder lies inside the external storage root
            ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
            Map<String, ServiceController<? extends Service>> services = new HashMap<>();
            List<ActivityController<? extends Activity>> open = new ArrayList<>();
            // The first screen is the one the package's launch intent names, as on a device.
            open.add(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            Dialog shown = null;
            Toast toast = null;
            // app.seconds is read as a long with default 60; for example, 60 gives a run of 60000
            // ms of wall time.
            long end = System.currentTimeMillis() + 1000L * Long.getLong("app.seconds", 60);
            while (System.currentTimeMillis() < end) {
                // Sleeping 50 ms and then idling the looper 50 ms keeps simulated time close to
                // real time, so timers such as the splash delay take about as long as on a device.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    // An intent without a component names no activity class to build, so it is
                    // only printed.
                    if (next.getComponent() == null) {
                        System.out.println("system screen asked for: " + next.getAction());
                    } else {
                        open.add(start(next));
                    }
                }
                while ((next = shadowOf(app).getNextStartedService()) != null) {
                    // Controllers are kept by class name. A second start of a running service
                    // therefore delivers another startCommand to the same instance instead of
                    // creating a new one.
                    ServiceController<? extends Service> service = services.get(next.getComponent().getClassName());
                    if (service == null) {
                        service = Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next).create();
                        services.put(next.getComponent().getClassName(), service);
                    }
                    System.out.println("service started: " + next.getComponent().getShortClassName());
                    service.withIntent(next).startCommand(0, 0);
                }
                while ((next = shadowOf(app).getNextStoppedService()) != null) {
                    // A stop for a service this host never started is ignored, since there is no
                    // controller to destroy.
                    if (services.containsKey(next.getComponent().getClassName())) {
                        services.remove(next.getComponent().getClassName()).destroy();
                        System.out.println("service stopped: " + next.getComponent().getShortClassName());
                    }
                }
                // in.ready() keeps the loop from blocking on standard input. One line per pass is
                // handled, always against the last opened screen.
                if (in.ready() && !open.isEmpty()) {
                    String line = in.readLine();
                    try {
                        command(line, open.get(open.size() - 1).get());
                    } catch (Exception e) {
                        System.out.println("failed: " + line + ": " + e);
                    }
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                // shown remembers the last reported dialog, so the same dialog is not printed
                // again every 50 ms. Progress dialogs are never reported.
                if (dialog != shown && dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                    TextView message = dialog.findViewById(android.R.id.message);
                    System.out.println(isAlert(dialog) ? "alert: " + (message != null ? message.getText() : "") : "dialog opened (show prints it)");
                    shown = dialog;
                }
                String text = ShadowToast.getTextOfLatestToast();
                // Compares toast objects, not texts, so two toasts in a row with the same text are
                // both printed.
                if (text != null && ShadowToast.getLatestToast() != toast) {
                    System.out.println("toast: " + text);
                    toast = ShadowToast.getLatestToast();
                }
                // Iterates a copy because finished controllers are removed from open inside the
                // loop.
                for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
                    if (c.get().isFinishing()) {
                        System.out.println("screen closed: " + c.get().getClass().getSimpleName());
                        // Drives the finishing activity through pause, stop and destroy so its
                        // lifecycle callbacks run before it leaves the stack.
                        c.pause().stop().destroy();
                        open.remove(c);
                    }
                }
            }
        }

        private static void command(String line, Activity top) throws Exception {
            // Splits into at most three parts so the text after "type ID" may contain spaces. For
            // example, "type username asha k" gives name username and text "asha k".
            String[] words = line.trim().split(" ", 3);
            String name = words.length > 1 ? words[1] : "";
            // "home" is the action bar's home button; android:id/NAME names any other of Android's ids.
            int id = name.equals("home") ? android.R.id.home : top.getResources().getIdentifier(name, "id", top.getPackageName());
            Dialog dialog = null;
            // Keeps the last dialog in the shown list that is still showing; commands then target
            // that dialog's window instead of the screen.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                dialog = shown.isShowing() ? shown : dialog;
            }
            View window = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
            // Falls back to the activity when the dialog's window lacks the id, so a screen's
            // views stay reachable while a dialog is open.
            View view = window.findViewById(id) != null ? window.findViewById(id) : top.findViewById(id);
            switch (words[0]) {
                case "type":
                case "tap":
                    if (view == null) {
                        System.out.println("no view " + name + " here");
                    } else if (words[0].equals("tap")) {
                        view.performClick();
                    } else if (view instanceof EditText) {
                        ((EditText) view).setText(words.length > 2 ? words[2] : "");
                    } else {
                        System.out.println(name + " is not a text field");
                    }
                    break;
                case "item":
                    // Everything after the four letters of "item" is the text, so it may contain
                    // spaces.
                    String text = line.trim().substring(4).trim();
                    if (text.isEmpty() || !item(window, text)) {
                        System.out.println("no item " + text + " in a list shown here");
                    }
                    break;
                case "menu":
                    // getIdentifier gives 0 for a name that matches no resource.
                    if (id == 0) {
                        System.out.println("no menu item " + name + " here");
                    } else {
                        shadowOf(top).clickMenuItem(id);
                    }
                    break;
                case "start":
                    // Matches an activity by full class name or by the part after a dot. For
                    // example, "GSHomeActivity" matches com.calterix.GSHomeActivity. The first
                    // match is started, and the main loop picks up its intent on the next pass.
                    for (ActivityInfo activity : top.getPackageManager().getPackageInfo(top.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                        if (activity.name.equals(name) || activity.name.endsWith("." + name)) {
                            top.startActivity(new Intent().setClassName(top.getPackageName(), activity.name));
                            return;
                        }
                    }
                    System.out.println("no activity " + name + " in the manifest");
                    break;
                case "ok":
                    // Framework alerts and support-library alerts both answer to ok. The two
                    // classes are unrelated types, so each is cast separately to reach its
                    // positive button.
                    if (!isAlert(dialog)) {
                        System.out.println("no alert is open");
                    } else if (dialog instanceof AlertDialog) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    } else {
                        ((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    }
                    break;
                case "back":
                    if (dialog != null) {
                        dialog.onBackPressed();
                    } else {
                        top.onBackPressed();
                    }
                    break;
                case "show": show(window); break;
                default: System.out.println("commands: type ID [TEXT], tap ID, item TEXT, menu ID, start ACTIVITY, ok, back, show");
            }
        }

        private static boolean isAlert(Dialog dialog) {
            // && binds tighter than ||. A framework AlertDialog counts unless it is a
            // ProgressDialog, and any support-library AlertDialog counts; null is never an alert.
            return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) || dialog instanceof android.support.v7.app.AlertDialog;
        }

        /** Taps the first item of a list or grid on screen whose texts are this text, else the first that starts with it. */
        private static boolean item(View view, String text) {
            if (view instanceof AdapterView && onScreen(view)) {
                AdapterView<?> list = (AdapterView<?>) view;
                // found keeps the first prefix match, but an exact match replaces it and ends the
                // search. For example, with "Math" and rows "Mathematics" then "Math", found
                // becomes 0 and then 1.
                int found = -1;
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    // Each row is built fresh with getView(i, null, list), so rows not currently
                    // laid out are searched as well.
                    String texts = AppTestBase.texts(list.getAdapter().getView(i, null, list));
                    if (texts.equals(text)) {
                        found = i;
                        break;
                    } else if (found < 0 && texts.startsWith(text)) {
                        found = i;
                    }
                }
                if (found >= 0) {
                    // performItemClick runs the list's item click listener with the row's position
                    // and id, as a tap would.
                    list.performItemClick(list.getAdapter().getView(found, null, list), found, list.getAdapter().getItemId(found));
                    return true;
                }
            }
            // A list that is off screen or has no match falls through to a depth-first search of
            // its children, which stops at the first tap.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                if (item(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
            return false;
        }

        /** Whether the view is shown and its middle not moved sideways off the window, as a pager's other pages and a closed drawer are. */
        private static boolean onScreen(View view) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // For example, a 360 px wide view at x = 360 has its middle at 540, past a 360 px
            // window, so it counts as off screen.
            int middle = at[0] + view.getWidth() / 2;
            return view.isShown() && middle >= 0 && middle < view.getRootView().getWidth();
        }

        /** Prints each shown text of the screen with its view's id name. */
        private static void show(View view) {
            // Off-screen subtrees are skipped whole, so hidden pages and closed drawers print
            // nothing.
            if (!onScreen(view)) {
                return;
            }
            if (view instanceof TextView) {
                // Ids made at run time are below 0x1000000 and have no resource name.
                String name = view.getId() > 0xFFFFFF ? view.getResources().getResourceEntryName(view.getId()) : "-";
                // Empty texts are not printed, but an error on an empty field still is.
                if (((TextView) view).getText().length() > 0) {
                    System.out.println("  " + name + ": " + ((TextView) view).getText());
                }
                if (((TextView) view).getError() != null) {
                    System.out.println("  " + name + " (error): " + ((TextView) view).getError());
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    show(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the screen is fully
            // shown before its title is read.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            System.out.println("screen opened: " + type.getSimpleName() + " \"" + c.get().getTitle() + "\"");
            return c;
        }
    }
}
