/*
 * Robolectric tests that drive the attendance calendar, the timetable, the event calendar and the
 * older week views against the server held by the base class. Each test signs in, opens its screen
 * from a home tile or directly, and then calls fetched to wait for that screen's progress dialog
 * to close before it checks cell backgrounds, counts, pages or lists. Rows that a test adds
 * through server.change are passed to it again in a finally block, so that step runs even when an
 * assertion fails. Network state lives in the ConnectivityManager shadow; online switches it, and
 * signInHomeOffline keeps only the home screen's creation offline.
 */
package com.calterix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.alamkanak.weekview.WeekViewEvent;
import com.calterix.commons.ServerAccess;
import com.calterix.commons.SessionC;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.AttendenceDataobject;
import com.calterix.dataobject.EventEntryDataObject;
import com.calterix.dataobject.StudentDataobject;
import com.google.gson.JsonObject;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attendance calendar, timetable, events calendar and the older week views against the stand-in. Its attendance
 * and events are of Nov-Dec 2026; the calendars ask for the current year and open on the current month, so rows of
 * this month (and the one next to it) are added where the calendars are checked, and of today where today matters.
 */
public class CalendarScreensTest extends AppTestBase {

    /**
     * Calendar.MONTH counts from 0, so adding 1 gives the 1-based month that the dd/MM/yyyy dates
     * in put use and that the check in calendar compares against.
     */
    private static final int MONTH = Calendar.getInstance().get(Calendar.MONTH) + 1, YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Test
    public void attendanceCalendarFetchesMarksAndCountsTheShownMonth() {
        // In January the other month is February and otherwise it is the month before, so both
        // months stay in the current year, which put filters on. For example, MONTH 1 gives 2 and
        // MONTH 7 gives 6.
        int other = MONTH == 1 ? 2 : MONTH - 1;
        List<JsonObject> added = new ArrayList<>();
        // Each month gets two days that have no attendance yet: the first has status "1" (counted
        // as present) and the second "2" (absent). The ids come out as 980 to 983, because size
        // grows with each add.
        for (int month : new int[]{MONTH, other}) {
            List<String> days = freeDays(attendanceDays(month), month);
            added.add(attendance("98" + added.size(), days.get(0), "1"));
            added.add(attendance("98" + added.size(), days.get(1), "2"));
        }
        added.forEach(row -> server.change("attendance", "4", row));
        try {
            GSAttendanceActivityN screen = tile(signInHomeOffline("asha"), R.id.layouttodayattendance, GSAttendanceActivityN.class);
            fetched(screen);
            CaldroidFragment calendar = calendar(screen);
            assertMarked(screen, calendar, MONTH);
            (other < MONTH ? calendar.getLeftArrowButton() : calendar.getRightArrowButton()).performClick();
            advance(100);
            assertMarked(screen, calendar, other);
        } finally {
            added.forEach(row -> server.change("attendance", "6", row));
        }
    }

    @Test
    public void attendanceRefreshFetchesAgain() {
        // The row is dated today, so it lands in the month the calendar opens on and changes its
        // absent count.
        JsonObject absent = attendance("971", TODAY, "2");
        GSAttendanceActivityN screen = tile(signInHomeOffline("asha"), R.id.layouttodayattendance, GSAttendanceActivityN.class);
        fetched(screen);
        // The count is read before the row is added, so it holds the old total.
        String before = text(screen, R.id.attendanceCount);
        server.change("attendance", "4", absent);
        try {
            shadowOf(screen).clickMenuItem(R.id.action_refresh);
            fetched(screen);
            // The text after the last space is the absent count. "Absent : 03" gives 3, and the
            // expected text then ends in "04" in the same two-digit form.
            int absences = Integer.parseInt(before.substring(before.lastIndexOf(' ') + 1));
            assertEquals(before.replaceAll("\\d+$", String.format("%02d", absences + 1)), text(screen, R.id.attendanceCount));
        } finally {
            server.change("attendance", "6", absent);
        }
    }

    @Test
    public void attendanceRefreshOfflineShowsToast() {
        // Signing in online and only then going offline means the screen already has its data, and
        // the refresh alone meets the missing connection.
        GSAttendanceActivityN screen = tile(signIn("asha", "asha1234"), R.id.layouttodayattendance, GSAttendanceActivityN.class);
        online(false);
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        assertEquals("Oops...No internet connectivity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attendanceCountsWithoutTheHomeScreen() throws Exception {
        signInHomeOffline("asha");
        // The static field is cleared through reflection because it is private to the home screen;
        // set with a null target works only because the field is static.
        Field home = GSHomeActivity.class.getDeclaredField("reference");
        home.setAccessible(true);
        home.set(null, null); // as when the process is recreated on this screen
        GSAttendanceActivityN screen = open(GSAttendanceActivityN.class).get();
        fetched(screen);
        assertMarked(screen, calendar(screen), MONTH);
    }

    @Test
    public void leavingTheAttendanceScreenDuringItsFetchClosesItsDatabaseAndShowsNoAlert() {
        signInHomeOffline("asha");
        SQLiteDatabase db;
        // The database handle is taken before destroy, so the assertion after the block can check
        // whether it was closed.
        synchronized (server) { // the stand-in answers once the screen is gone
            ActivityController<GSAttendanceActivityN> controller = open(GSAttendanceActivityN.class);
            db = controller.get().sqd;
            controller.pause().stop().destroy();
        }
        assertFalse(db.isOpen());
        // The test waits a fixed 1.5 seconds of wall time so that a late reply would have arrived.
        // ProgressDialog extends AlertDialog, so it is excluded from the check; otherwise the
        // screen's own progress dialog would fail the test.
        long end = System.currentTimeMillis() + 1500;
        waitFor("the reply", () -> System.currentTimeMillis() > end);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)));
    }

    @Test
    public void leavingTheWeekAttendanceDuringItsDownloadTakesItsDialog() {
        signInHomeOffline("asha");
        ActivityController<GSAttendanceActivity> controller = open(GSAttendanceActivity.class);
        // The latest dialog just after opening is the download's progress dialog, and destroy is
        // expected to take it down.
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    public void weekEventsWithoutAStudentCloses() {
        StudentDataobject student = SessionC.getCuStudentDataobject();
        // The session student is static state shared by every test, so it is put back in finally.
        SessionC.setCuStudentDataobject(null);
        try {
            assertTrue(open(GSEventActivity.class).get().isFinishing());
        } finally {
            SessionC.setCuStudentDataobject(student);
        }
    }

    @Test
    public void timetablePagesKeepTheirDayWhenTheScreenIsRecreated() {
        signIn("asha", "asha1234");
        ActivityController<GSTimeTableActivity> controller = open(GSTimeTableActivity.class);
        fetched(controller.get());
        // The pager moves to page 5 before recreate, so the check after recreation is about the
        // restored pages and not a fresh start on today.
        periods(controller.get(), 5);
        controller.recreate();
        fetched(controller.get());
        assertEquals(Arrays.asList("Science | 09:00 - 09:45 | Ms. Das", "English | 10:00 - 10:45 | Ms. Rao",
                "Maths | 11:00 - 11:45 | Mr. Iyer"), periods(controller.get(), 5));
    }

    @Test
    public void timetableOpensOnTodayWithEachWeekdaysPeriods() {
        GSTimeTableActivity screen = tile(signIn("asha", "asha1234"), R.id.layouttimetable, GSTimeTableActivity.class);
        fetched(screen);
        ViewPager days = screen.findViewById(R.id.day_pager);
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, while the pages run from Monday (0) to
        // Saturday (5), so Monday gives 0 and Saturday gives 5. Sunday has no page and is expected
        // to open on 0.
        assertEquals(weekday == Calendar.SUNDAY ? 0 : weekday - Calendar.MONDAY, days.getCurrentItem());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            titles.add(days.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"), titles);
        assertEquals(Arrays.asList("English | 09:00 - 09:45 | Ms. Rao", "Maths | 10:00 - 10:45 | Mr. Iyer",
                "Science | 11:00 - 11:45 | Ms. Das"), periods(screen, 0));
        assertEquals(Arrays.asList("Science | 09:00 - 09:45 | Ms. Das", "English | 10:00 - 10:45 | Ms. Rao",
                "Maths | 11:00 - 11:45 | Mr. Iyer"), periods(screen, 5));
    }

    @Test
    public void timetableWithoutPeriodsShowsRetryPanel() {
        // The second user has no periods. After Retry the fetch runs again and the panel is still
        // shown.
        GSTimeTableActivity screen = tile(signIn("ravi", "ravi1234"), R.id.layouttimetable, GSTimeTableActivity.class);
        fetched(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_status).getVisibility());
        assertEquals("Oops, there was a no timetable data found", text(screen, R.id.login_status_message));
        Button retry = screen.findViewById(R.id.try_again_button);
        assertEquals("Retry", retry.getText().toString());
        retry.performClick();
        fetched(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_status).getVisibility());
    }

    @Test
    public void eventCalendarFetchesAndMarksHolidaysRedAndEventsBlue() {
        List<JsonObject> added = addEvents();
        try {
            GSEventActivityN screen = tile(signInHomeOffline("asha"), R.id.layoutTrack, GSEventActivityN.class);
            fetched(screen);
            CaldroidFragment calendar = calendar(screen);
            // eventDays reads the server again, so the check covers both the events already there
            // and the added ones. A holiday flag of "no" means a blue cell; anything else means
            // the red drawable.
            eventDays(MONTH).forEach((day, holiday) -> assertEquals(holiday.equals("no") ? R.color.blue : R.drawable.cell_bg_r, background(calendar, day)));
        } finally {
            added.forEach(event -> server.change("events", "42", event));
        }
    }

    @Test
    public void tappingAnEventDayShowsItAndMarksItRead() {
        List<JsonObject> added = addEvents();
        // Index 1 is the holiday event with id 963, and the first two characters of its dd/MM/yyyy
        // date are the day of the month.
        String date = added.get(1).get("StartDate").getAsString();
        try {
            GSEventActivityN screen = tile(signInHomeOffline("asha"), R.id.layoutTrack, GSEventActivityN.class);
            fetched(screen);
            CaldroidFragment calendar = calendar(screen);
            GridView grid = grid(calendar);
            int cell = cell(calendar, Integer.parseInt(date.substring(0, 2)));
            // The click passes the cell's child view, with its position used both as the position
            // and as the id.
            grid.performItemClick(grid.getChildAt(cell), cell, cell);
            Dialog detail = ShadowDialog.getLatestDialog();
            assertEquals(Arrays.asList("Founders Day", "School closed", date, date, "yes"),
                    texts(detail.getWindow().getDecorView(), R.id.eventTitle, R.id.eventDesc, R.id.startDate, R.id.endDate, R.id.holidayDate));
            // Tapping the day must set isread on that event in the screen's own database.
            assertEquals(1, new Utilities().getEventBasedOnId(screen.sqd, 963).getIsread());
        } finally {
            added.forEach(event -> server.change("events", "42", event));
        }
    }

    @Test
    public void eventRefreshFetchesTodaysEventIntoTheHeader() {
        // The event is dated today and its course is "all", and it is added only after the first
        // fetch, so just the refresh can bring it into the header.
        JsonObject event = row("id", "961", "Name", "Prize giving", "Descp", "Prizes in the hall", "StartDate", TODAY,
                "EndDate", TODAY, "Course", "all", "Holiday", "no");
        GSEventActivityN screen = tile(signInHomeOffline("asha"), R.id.layoutTrack, GSEventActivityN.class);
        fetched(screen);
        server.change("events", "40", event);
        try {
            shadowOf(screen).clickMenuItem(R.id.action_refresh);
            fetched(screen);
            assertEquals(Arrays.asList("Prize giving", "Prizes in the hall"), texts(screen.getWindow().getDecorView(), R.id.eventTitle, R.id.eventDesc));
        } finally {
            server.change("events", "42", event);
        }
    }

    @Test
    public void weekAttendanceShowsTheDaysFromTheServer() {
        signInHomeOffline("asha");
        GSAttendanceActivity screen = open(GSAttendanceActivity.class).get();
        fetched(screen);
        // The year and month are fixed here to the month that the server's attendance covers.
        // Index 4 is the fifth entry, expected to fall on day 6.
        List<WeekViewEvent> november = screen.onMonthChange(2026, 11);
        assertEquals(21, november.size());
        WeekViewEvent sixth = november.get(4);
        assertEquals(6, sixth.getStartTime().get(Calendar.DAY_OF_MONTH));
        assertEquals("A", sixth.getName());
    }

    @Test
    public void weekEventsShowTheClassEventsFromTheServer() {
        signInHomeOffline("asha");
        GSEventActivity screen = open(GSEventActivity.class).get();
        fetched(screen);
        List<String> names = new ArrayList<>();
        for (WeekViewEvent e : screen.onMonthChange(2026, 12)) {
            names.add(e.getName());
        }
        assertEquals(Arrays.asList("Annual Day", "Christmas", "Winter Break"), names);
    }

    /** Signs in with the home screen starting offline, so it stores no attendance or events and the screens fetch them. */
    private static GSHomeActivity signInHomeOffline(String user) {
        // Only the home screen's PRE_ON_CREATE stage turns the network off; any other lifecycle
        // event of any activity turns it on again. This leaves the home screen's creation offline
        // and everything after it online.
        ActivityLifecycleCallback offline = (activity, stage) -> online(!(activity instanceof GSHomeActivity && stage == Stage.PRE_ON_CREATE));
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(offline);
        try {
            return signIn(user, user + "1234");
        } finally {
            // The callback is removed in finally, so screens opened later in the test keep the
            // network on.
            ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(offline);
        }
    }

    private static void online(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The first call keeps the shadow's original mobile NetworkInfo, so that after null has
        // been set it can be put back for on. The field is static, so the saved value carries
        // across tests.
        if (mobile == null) {
            mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, on ? mobile : null);
        // Wi-Fi is always cleared, so mobile is the only connection the app can see.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    private static NetworkInfo mobile;

    private static <T extends Activity> T tile(GSHomeActivity home, int tile, Class<T> screen) {
        home.findViewById(tile).performClick();
        return nextScreen(screen);
    }

    /** The screen showed its fetch in progress; waits for the reply. */
    private static void fetched(Activity screen) {
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog must be a ProgressDialog whose base context is this screen, which keeps the
        // test from waiting on another screen's dialog. Callers therefore call this right after
        // the screen starts its fetch.
        assertTrue(progress instanceof ProgressDialog && ((ContextWrapper) progress.getContext()).getBaseContext() == screen);
        waitFor("the server's reply", () -> !progress.isShowing());
    }

    /** The screen's calendar, showing the current month. */
    private static CaldroidFragment calendar(Activity screen) {
        CaldroidFragment calendar = (CaldroidFragment) ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentById(R.id.calendar1);
        // Year and month are folded into one number, so a December shown in place of the next
        // January (a difference of 1) fails just as a wrong month in the same year does.
        assertEquals(YEAR * 12 + MONTH, calendar.getYear() * 12 + calendar.getMonth());
        advance(100);
        return calendar;
    }

    /** Each day of the shown month with attendance on the stand-in is green when present, red when absent; the counts are the month's. */
    private static void assertMarked(Activity screen, CaldroidFragment calendar, int month) {
        Map<Integer, String> days = attendanceDays(month);
        // Only statuses "1" and "2" are counted, with two spaces between the two parts, while any
        // status other than "2" is expected to be painted green.
        assertEquals(String.format("Present : %02d  Absent : %02d", Collections.frequency(days.values(), "1"), Collections.frequency(days.values(), "2")),
                text(screen, R.id.attendanceCount));
        days.forEach((day, status) -> assertEquals(status.equals("2") ? R.drawable.cell_bg_r : R.drawable.cell_bg_g, background(calendar, day)));
    }

    /** An event and a holiday for class 5 on the first days of this month that have none on the stand-in. */
    private static List<JsonObject> addEvents() {
        // The event is limited to course "5" and the holiday is for "all"; the screen's student is
        // expected to see both.
        List<String> days = freeDays(eventDays(MONTH), MONTH);
        List<JsonObject> added = Arrays.asList(
                row("id", "962", "Name", "Book fair", "Descp", "Books in the hall", "StartDate", days.get(0), "EndDate", days.get(0), "Course", "5", "Holiday", "no"),
                row("id", "963", "Name", "Founders Day", "Descp", "School closed", "StartDate", days.get(1), "EndDate", days.get(1), "Course", "all", "Holiday", "yes"));
        added.forEach(event -> server.change("events", "40", event));
        return added;
    }

    /** Asha's attendance on the stand-in in that month of this year: status by day. */
    private static Map<Integer, String> attendanceDays(int month) {
        Map<Integer, String> days = new TreeMap<>();
        // The rows are read from the server directly and not from the screen, so the expected
        // marks do not depend on what the screen stored. TreeMap keeps the days in order, and when
        // two rows share a day the later one wins.
        for (AttendenceDataobject a : new ServerAccess().getAttendance("5", "A", "1001").getAttendance_object()) {
            put(days, a.getDate_attendence(), month, a.getStatus());
        }
        return days;
    }

    /** Class 5's events on the stand-in starting in that month of this year: holiday flag by day. */
    private static Map<Integer, String> eventDays(int month) {
        Map<Integer, String> days = new TreeMap<>();
        for (EventEntryDataObject e : new ServerAccess().getEventDetails("5").getLstEventMaster()) {
            put(days, e.getStartDate(), month, e.getHoliday());
        }
        return days;
    }

    private static void put(Map<Integer, String> days, String date, int month, String value) {
        // The parts are day, month and year in that order. For example, "09/04/<this year>" stores
        // day 9 only when month is 4.
        String[] d = date.split("/");
        if (Integer.parseInt(d[1]) == month && Integer.parseInt(d[2]) == YEAR) {
            days.put(Integer.parseInt(d[0]), value);
        }
    }

    /** The first two dates (dd/MM/yyyy) of that month of this year that are not taken. */
    private static List<String> freeDays(Map<Integer, String> taken, int month) {
        List<String> free = new ArrayList<>();
        // The loop starts at day 1 and skips taken days until two are found. With days 1 and 3
        // taken, it returns days 2 and 4.
        for (int day = 1; free.size() < 2; day++) {
            if (!taken.containsKey(day)) {
                free.add(String.format("%02d/%02d/%d", day, month, YEAR));
            }
        }
        return free;
    }

    private static GridView grid(CaldroidFragment calendar) {
        // Caldroid keeps several month pages; the current virtual position selects the page on
        // screen.
        return calendar.getFragments().get(calendar.getCurrentVirtualPosition()).getGridView();
    }

    /** The grid position of that day of the shown month (the grid starts with the last days of the month before). */
    private static int cell(CaldroidFragment calendar, int day) {
        GridView grid = grid(calendar);
        int first = 0;
        // The first cell showing "1" is the first of the shown month. If it is at position 3, day
        // 5 sits at 3 + 5 - 1 = 7.
        while (!((TextView) grid.getChildAt(first)).getText().toString().equals("1")) {
            first++;
        }
        return first + day - 1;
    }

    /** The resource the shown cell of that day is painted with. */
    private static int background(CaldroidFragment calendar, int day) {
        // The shadow reports the resource id the drawable was built from, which the tests compare
        // with R.drawable or R.color ids.
        return shadowOf(grid(calendar).getChildAt(cell(calendar, day)).getBackground()).getCreatedFromResId();
    }

    private static List<String> periods(GSTimeTableActivity screen, int page) {
        ((ViewPager) screen.findViewById(R.id.day_pager)).setCurrentItem(page);
        // The tag has the form that FragmentPagerAdapter gives the fragments it adds, so the page
        // is found only once the pager has made it.
        waitFor("the page", () -> screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.day_pager + ":" + page) != null);
        ListView list = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.day_pager + ":" + page)
                .getView().findViewById(R.id.listviewtimetable);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built from the adapter with no view to reuse, and its subject, time
            // and staff texts are joined with " | ".
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list), R.id.textSubject, R.id.textTime, R.id.textStaff)));
        }
        return rows;
    }

    private static List<String> texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            // Every id passed must name a TextView, or the cast fails.
            texts.add(((TextView) view.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
