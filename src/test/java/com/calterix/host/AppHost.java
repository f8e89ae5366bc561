package com.calterix.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import schoolserver.SchoolServer;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for a run by hand (see README): Robolectric starts the manifest's launcher activity,
 * keeps the main loop running in step with the clock, starts each activity the app asks for and prints
 * each screen that opens or closes. Runs for -Dapp.seconds (default 60). Unless -Dschool.port names a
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
                for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
                    if (c.get().isFinishing()) {
                        System.out.println("screen closed: " + c.get().getClass().getSimpleName());
                        c.pause().stop().destroy();
                        open.remove(c);
                    }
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
