/*
 * Robolectric tests that sign in through AppTestBase helpers and drive the home activity, clicking
 * its tiles, action-bar items and side-menu rows. Each test then checks the text shown, the intent
 * started, the dialog or toast raised, or the fragment placed in the content frame. Some tests
 * change rows or settings on the test server through server.change or server.set, or point
 * ConstantCodes.WEB_SERVICE_URL at an unused port. Those tests put the old state back in a finally
 * block, whether or not their assertions pass. The helper started reads the next started activity
 * intent, and content reads the fragment in the content frame.
 */
package com.calterix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.activity.AlertMessageFragment;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.ServerAccess;
import com.calterix.commons.SessionC;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.AlertEntryDataobject;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen after sign-in: dashboard, tiles, refresh, back, side menu, profile, about, share, rate prompt, version check. */
public class HomeTest extends AppTestBase {

    @Test
    public void dashboardShowsTheStudentsDay() {
        // The attendance status "2" is the one the dashboard shows as "A"; the refresh test pairs
        // "1" with "P".
        JsonObject absent = attendance("901", TODAY, "2"), notice = row("id", "901", "RegNo", "1001", "Name", "Office",
                "Message", "School closes at noon.", "Date", TODAY, "MsgType", "h", "Type", "homework");
        // Both rows go to the server before sign-in, so the dashboard's first load already sees
        // them.
        server.change("attendance", "4", absent);
        server.change("alerts", "46", notice);
        try {
            GSHomeActivity home = signIn("asha", "asha1234");
            assertEquals("ASHA MENON", text(home, R.id.textName));
            assertEquals("STD: CLASS 5", text(home, R.id.textSchoolName));
            assertEquals("CLASS: A", text(home, R.id.textStd));
            // Today's attendance arrives after signIn returns, so the test polls with waitFor
            // instead of asserting at once.
            waitFor("today's attendance", () -> text(home, R.id.textTodayAtt).equals("A"));
            // The letter and the rest of the word are split across two views: "A" in textTodayAtt
            // and "bsent" here.
            assertEquals("bsent", text(home, R.id.textTodayAttr));
            // Only a lower bound is checked, because the added absence guarantees at least one but
            // the total depends on the other server rows.
            assertTrue(Integer.parseInt(text(home, R.id.itemAttACount)) >= 1);
            // The expected count comes from the server through ServerAccess, keeping only the
            // alerts dated TODAY. It is zero-padded to two digits, so 3 is expected as "03".
            long today = Arrays.stream(new ServerAccess().getAlertList("1001").getLstMessageAlert()).filter(a -> TODAY.equals(a.getDate())).count();
            waitFor("today's message count", () -> text(home, R.id.itemMessageCount).equals(String.format("%02d", today)));
            // The timetable screen stores the week; home shows today's periods when it is shown again.
            home.findViewById(R.id.layouttimetable).performClick();
            nextScreen(GSTimeTableActivity.class);
            // The timetable screen writes its rows to the home activity's database table; home can
            // show today's periods only after that table has rows.
            waitFor("the timetable", () -> new Utilities().getTableRowCount(home.sqd, "tbl_timetable_details") > 0);
            // Side-menu row 0 is the home fragment, so this rebuilds the dashboard with the stored
            // week.
            menu(home, 0);
            Calendar now = Calendar.getInstance();
            // On Sunday the label falls back to Monday; on any other day it is the English long
            // day name, such as "Wednesday".
            assertEquals(now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? "Monday"
                    : now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH), text(home, R.id.textDayLabel));
            ListView periods = home.findViewById(R.id.listviewtimetable);
            assertEquals(3, periods.getAdapter().getCount());
            View first = periods.getAdapter().getView(0, null, periods);
            assertEquals("09:00 - 09:45", ((TextView) first.findViewById(R.id.textTime)).getText().toString());
        } finally {
            server.change("attendance", "6", absent);
            server.change("alerts", "48", notice);
        }
    }

    @Test
    public void homeRestoredWithoutSessionStudentShowsTheStoredStudent() {
        // The first sign-in leaves the student stored and its home is closed. After the session
        // student is cleared, the new home can get the name only from that stored copy.
        signIn("asha", "asha1234").finish();
        SessionC.setCuStudentDataobject(null);
        GSHomeActivity home = open(GSHomeActivity.class).get();
        assertEquals("ASHA MENON", text(home, R.id.textName));
    }

    @Test
    public void tilesOpenTheirScreens() {
        GSHomeActivity home = signIn("asha", "asha1234");
        // The two arrays are parallel: tile i must start screens[i], so their lengths and order
        // must match.
        int[] tiles = {R.id.layoutTrack, R.id.layouttodayattendance, R.id.layouttimetable, R.id.layoutmessage};
        Class<?>[] screens = {GSEventActivityN.class, GSAttendanceActivityN.class, GSTimeTableActivity.class, AlertMessageFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // started skips the permission-request intents, so only the tile's own intent is
            // compared.
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void refreshFetchesTodayAgain() {
        JsonObject present = attendance("902", TODAY, "1"), absent = attendance("903", TODAY, "2");
        server.change("attendance", "4", present);
        try {
            GSHomeActivity home = signIn("asha", "asha1234");
            waitFor("today's attendance", () -> text(home, R.id.textTodayAtt).equals("P"));
            // The baseline is read before the server changes, so the later check is relative: if 3
            // absences show here, "04" is expected after the refresh.
            int absences = Integer.parseInt(text(home, R.id.itemAttACount));
            server.change("attendance", "4", absent);
            shadowOf(home).clickMenuItem(R.id.action_refresh);
            // The progress dialog must already be showing right after the click, before the fetch
            // ends.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            waitFor("the new absence", () -> text(home, R.id.textTodayAtt).equals("A"));
            assertEquals(String.format("%02d", absences + 1), text(home, R.id.itemAttACount));
            assertFalse(progress.isShowing());
        } finally {
            // Both rows are changed back, because either one may be on the server when a failure
            // stops the test.
            server.change("attendance", "6", present);
            server.change("attendance", "6", absent);
        }
    }

    @Test
    public void refreshOfflineShowsToast() {
        GSHomeActivity home = signIn("asha", "asha1234");
        // Both mobile and Wi-Fi are cleared, so the app finds no connection and shows the toast
        // without contacting the server.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(home.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        assertEquals("Oops...No internet connectivity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshWithServerDownAlerts() {
        GSHomeActivity home = signIn("asha", "asha1234");
        String url = ConstantCodes.WEB_SERVICE_URL;
        // Only the port in the URL is replaced, so the same path is now requested on port 1 and
        // the connection fails.
        ConstantCodes.WEB_SERVICE_URL = url.replace(":" + server.port() + "/", ":1/");
        try {
            shadowOf(home).clickMenuItem(R.id.action_refresh);
            assertEquals("Server connection problem or low internet connectivity, please try again", alertMessage());
        } finally {
            // WEB_SERVICE_URL is a static field, so it must be restored or every later test would
            // reach the wrong port.
            ConstantCodes.WEB_SERVICE_URL = url;
        }
    }

    @Test
    public void backReturnsHomeFromProfileAndIssuedBooksAndLeavesFromHome() {
        GSHomeActivity home = signIn("asha", "asha1234");
        ListView menu = home.findViewById(R.id.side_menu_list);
        // Rows 1 and 7 are the profile and issued-books screens, by the order listed in
        // sideMenuOpensEachScreen.
        for (int item : new int[]{1, 7}) {
            menu(home, item);
            home.onBackPressed();
            // The main looper is idled so the fragment change started by the back press has
            // finished before the content is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(FragmentHome.class, content(home).getClass());
            assertEquals(0, menu.getCheckedItemPosition());
        }
        // Back on the home fragment itself finishes the activity instead of replacing the content.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void sideMenuOpensEachScreen() {
        GSHomeActivity home = signIn("asha", "asha1234");
        // One unread alert with message type "h" is put in the local database, so the Messages row
        // later reads "Messages (1)".
        AlertEntryDataobject unread = new AlertEntryDataobject();
        unread.setId(1);
        unread.setMsgType("h");
        new Utilities().insertAlertDetails(home.sqd, unread);
        // The array is indexed by side-menu position, with 19 rows. The final null stands for a
        // row that starts nothing and leaves the home fragment in place.
        Class<?>[] screens = {FragmentHome.class, ProfileFragment.class, AlertMessageFragment.class, GSEventActivityN.class,
                GSAttendanceActivityN.class, GSTimeTableActivity.class, LibraryBookFragment.class, IssueBookFragment.class,
                AssignmentFragment.class, NotesFragment.class, FeesFragment.class, ExamFragment.class, SubjectFragment.class,
                ResultFragment.class, HostelFeesFragment.class, TransportFeesFragment.class, GSChangePasswordActivity.class,
                TBAboutUsScreen.class, null};
        ListView menu = home.findViewById(R.id.side_menu_list);
        for (int i = 0; i < screens.length; i++) {
            menu(home, i);
            // Every selection must close the drawer, whether it starts an activity or swaps the
            // content.
            assertFalse(home.getSlidingMenu().isDrawerOpen(Gravity.LEFT));
            Intent next = started();
            // An Activity class must appear as the started intent. A fragment class, or null, must
            // start nothing and leave that fragment, or home, in the content frame.
            if (screens[i] != null && android.app.Activity.class.isAssignableFrom(screens[i])) {
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
            } else {
                assertNull(next);
                assertEquals(screens[i] == null ? FragmentHome.class : screens[i], content(home).getClass());
            }
            // Messages and Assignments follow an in-place screen, so their method also goes back home.
            assertEquals(i == 2 || i == 8 ? 0 : i, menu.getCheckedItemPosition());
        }
        // The adapter's item at row 2 is the label string itself, with the unread count added in
        // brackets.
        assertEquals("Messages (1)", menu.getItemAtPosition(2));
    }

    @Test
    public void profileShowsTheStudentAndRefreshes() {
        GSHomeActivity home = signIn("asha", "asha1234");
        // Side-menu row 1 opens the profile inside the home activity, so the views are looked up
        // on home.
        menu(home, 1);
        assertEquals("ASHA RAVI MENON", text(home, R.id.profileName));
        assertEquals("Student since June 2022", text(home, R.id.textJoinedDate));
        assertEquals("1001", text(home, R.id.UpdateRegNo));
        assertEquals("Class 5 A", text(home, R.id.UpdateStd));
        assertEquals("asha@school.example", text(home, R.id.UpdateEmail));
        assertEquals("9000000001", text(home, R.id.UpdateMobile));
        assertEquals("12 Lake Road", text(home, R.id.UpdateAddress));
        assertEquals("Kochi", text(home, R.id.UpdateCity));
        assertEquals("682001", text(home, R.id.UpdateZipcode));
        // server.set returns the previous value, which the finally block writes back.
        String city = server.set("students", "1", "vcity", "Thrissur");
        try {
            shadowOf(home).clickMenuItem(R.id.action_refresh);
            // Only a refresh re-fetches the profile, so the new city shows up without reopening
            // the screen.
            waitFor("the new city", () -> text(home, R.id.UpdateCity).equals("Thrissur"));
        } finally {
            server.set("students", "1", "vcity", city);
        }
    }

    @Test
    public void aboutShowsTheAppName() {
        GSHomeActivity home = signIn("asha", "asha1234");
        // Row 17 is the about screen, which is started as its own activity.
        menu(home, 17);
        TBAboutUsScreen about = nextScreen(TBAboutUsScreen.class);
        assertTrue(text(about, R.id.about_text).startsWith(about.getString(R.string.app_name)));
    }

    @Test
    public void shareSendsTheInvitation() {
        GSHomeActivity home = signIn("asha", "asha1234");
        shadowOf(home).clickMenuItem(R.id.action_share);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Invitation :"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Features"));
    }

    @Test
    public void ratePromptAfterFiveLaunchesOverTwoDays() {
        // The preferences are seeded with 4 launches, the first one three days ago, and committed
        // before sign-in. Sign-in then counts as the fifth launch, and three days exceed two, so
        // the prompt appears and says "used it 5 times".
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_me_maybe", 0).edit().putInt("launches", 4)
                .putInt("total_launches", 4).putLong("since", System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS).commit();
        signIn("asha", "asha1234");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(prompt).getTitle().toString());
        assertTrue(shadowOf(prompt).getMessage().toString().contains("used it 5 times"));
        assertEquals("Rate!", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's dismissal is posted, so the looper is idled before the dialog and the "done"
        // flag are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("rate_me_maybe", 0).getBoolean("done", false));
    }

    @Test
    public void newerStoreVersionOffersTheUpdate() {
        // "1.1" must compare as newer than the installed version for the update prompt to show.
        String version = server.set("school", null, "app_version", "1.1");
        try {
            GSHomeActivity home = signIn("asha", "asha1234");
            assertEquals("A new version of " + home.getString(R.string.app_name) + " is available. Would you like to update it now?",
                    alertMessage());
            // The other check, against the fixed store id, shows its own dialog too.
            waitFor("the store check's dialog",
                    () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.support.v7.app.AlertDialog));
        } finally {
            server.set("school", null, "app_version", version);
        }
    }

    @Test
    public void sameStoreVersionShowsNoUpdate() {
        signIn("asha", "asha1234");
        // Both checks run on the serial AsyncTask executor, so this runs after them.
        AtomicBoolean checked = new AtomicBoolean();
        // A marker task goes into the same serial queue as the version checks. Once it has run,
        // both checks have ended.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> checked.set(true));
        waitFor("the version checks", checked::get);
        // Idling delivers any dialog that the checks posted back to the main thread, so the loop
        // below sees it.
        shadowOf(Looper.getMainLooper()).idle();
        // Only progress dialogs may have been shown; any other dialog would mean an update was
        // offered.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(d instanceof ProgressDialog);
        }
    }

    /** The next activity started, the login screen's permission request passed over. */
    private static Intent started() {
        // The loop drops permission-request intents and returns the first other one. It returns
        // null when no activity was started.
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    private static android.support.v4.app.Fragment content(GSHomeActivity home) {
        // This returns the fragment now in the home's content frame, or null if none is there.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
