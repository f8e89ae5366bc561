package com.calterix.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import schoolserver.SchoolServer;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for a run by hand (see README): Robolectric starts the manifest's launcher activity,
 * keeps the main loop running in step with the clock, starts each activity the app asks for and prints
 * each screen that opens or closes, and the alerts and toasts it shows. Runs for -Dapp.seconds (default 60).
 * Lines typed on standard input act on the screen on top: type ID TEXT, tap ID, menu ID, ok, back, show. Unless -Dschool.port names a
 * running server, it starts the school server stand-in on a free port of this machine and points the app at it.
 */
public class AppHost {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("school.port") == null) {
            int port = SchoolServer.start(0).port();
            System.setProperty("school.host", "127.0.0.1");
            System.setProperty("school.port", String.valueOf(port));
            System.setProperty("store.url", "http://127.0.0.1:" + port + "/store/apps/details?id=");
        }
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            List<ActivityController<? extends Activity>> open = new ArrayList<>();
            open.add(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            Dialog shown = null;
            Toast toast = null;
            long end = System.currentTimeMillis() + 1000L * Long.getLong("app.seconds", 60);
            while (System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() == null) {
                        System.out.println("system screen asked for: " + next.getAction());
                    } else {
                        open.add(start(next));
                    }
                }
                if (in.ready() && !open.isEmpty()) {
                    command(in.readLine(), open.get(open.size() - 1).get());
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != shown && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                    System.out.println("alert: " + shadowOf((AlertDialog) dialog).getMessage());
                    shown = dialog;
                }
                String text = ShadowToast.getTextOfLatestToast();
                if (text != null && ShadowToast.getLatestToast() != toast) {
                    System.out.println("toast: " + text);
                    toast = ShadowToast.getLatestToast();
                }
                for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
                    if (c.get().isFinishing()) {
                        System.out.println("screen closed: " + c.get().getClass().getSimpleName());
                        c.pause().stop().destroy();
                        open.remove(c);
                    }
                }
            }
        }

        private static void command(String line, Activity top) {
            String[] words = line.trim().split(" ", 3);
            int id = top.getResources().getIdentifier(words.length > 1 ? words[1] : "", "id", top.getPackageName());
            switch (words[0]) {
                case "type": ((TextView) top.findViewById(id)).setText(words[2]); break;
                case "tap": top.findViewById(id).performClick(); break;
                case "menu": shadowOf(top).clickMenuItem(id); break;
                case "ok": ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); break;
                case "back": top.onBackPressed(); break;
                case "show": show(top.getWindow().getDecorView()); break;
                default: System.out.println("commands: type ID TEXT, tap ID, menu ID, ok, back, show");
            }
        }

        /** Prints each shown text of the screen with its view's id name. */
        private static void show(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
                System.out.println("  " + name + ": " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    show(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            System.out.println("screen opened: " + type.getSimpleName() + " \"" + c.get().getTitle() + "\"");
            return c;
        }
    }
}
