package com.calterix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens under Robolectric against the school server stand-in, started once on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static SchoolServer server;

    protected static final String TODAY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = SchoolServer.start(0);
            System.setProperty("school.host", "127.0.0.1");
            System.setProperty("school.port", String.valueOf(server.port()));
            System.setProperty("store.url", "http://127.0.0.1:" + server.port() + "/store/apps/details?id=");
        }
    }

    /** Runs the main loop until the condition holds, while network replies arrive; fails after 20 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the next activity of the app that starts (system screens such as permission requests pass), checks its class and opens it. */
    protected static <T extends Activity> T nextScreen(Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return Robolectric.buildActivity(type).setup();
    }

    /** The message of the alert the app shows last (progress dialogs aside), once it shows. */
    protected static String alertMessage() {
        AlertDialog[] alert = new AlertDialog[1];
        waitFor("an alert", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                    alert[0] = (AlertDialog) dialog;
                }
            }
            return alert[0] != null;
        });
        return String.valueOf(shadowOf(alert[0]).getMessage());
    }

    /** Signs in through the login screen and returns the home screen it opens. */
    protected static GSHomeActivity signIn(String user, String password) {
        GSUserActivity login = open(GSUserActivity.class).get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        GSHomeActivity home = nextScreen(GSHomeActivity.class);
        assertNotNull(home);
        return home;
    }

    /** Opens the home screen's side menu with the action bar's home button and taps the item at that row. */
    protected static void menu(GSHomeActivity home, int row) {
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertTrue(home.getSlidingMenu().isDrawerOpen(Gravity.LEFT));
        ((ListView) home.findViewById(R.id.side_menu_list)).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the side-menu item with this label and returns the screen it opens. */
    protected static <T extends Activity> T fromMenu(GSHomeActivity home, String label, Class<T> type) {
        ListView menu = home.findViewById(R.id.side_menu_list);
        int row = 0;
        while (!String.valueOf(menu.getAdapter().getItem(row)).startsWith(label)) {
            row++;
        }
        menu(home, row);
        return nextScreen(type);
    }

    /** Types into the screen's search box, built by the screen's own options menu. */
    protected static void search(Activity screen, String text) {
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(text, false);
    }

    protected static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.ItemsListview)).getRefreshableView();
    }

    /** The rows the list shows (not its own header and footer, nor empty ones), each as its texts joined by " | ". */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            String row = texts(list.getAdapter().getView(i, null, list));
            if (!row.isEmpty()) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The position of the first row of the list whose texts start with this text. */
    protected static int position(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).startsWith(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    protected static void tap(ListView list, String text) {
        int i = position(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /** The visible texts of the view and the views inside it, joined by " | ". */
    public static String texts(Object view) {
        if (!(view instanceof View) || ((View) view).getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join(" | ", texts);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static JsonObject row(String... keysAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    /** An attendance row of asha's (student 1001, class 5 A). */
    protected static JsonObject attendance(String id, String date, String status) {
        return row("id", id, "istudentid", "1001", "classs", "5", "vdivision", "A", "date_attendence", date, "status", status);
    }
}
