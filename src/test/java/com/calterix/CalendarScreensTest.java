package com.calterix;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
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
import com.calterix.commons.Utilities;
import com.google.gson.JsonObject;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attendance calendar, timetable, events calendar and the older week views against the stand-in. Its attendance
 * and events are of Nov-Dec 2026 (the calendars ask for the current year); rows of today are added where today matters.
 */
public class CalendarScreensTest extends AppTestBase {

    private static final String TODAY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

    @Test
    public void attendanceCalendarFetchesMarksAndCountsTheShownMonth() {
        GSAttendanceActivityN screen = tile(signInHomeOffline("asha"), R.id.layouttodayattendance, GSAttendanceActivityN.class);
        fetched(screen);
        CaldroidFragment calendar = showMonth(screen, 12, 2026);
        assertEquals("Present : 21  Absent : 02", text(screen, R.id.attendanceCount));
        assertEquals(R.drawable.cell_bg_r, background(calendar, 4));
        calendar.getLeftArrowButton().performClick();
        advance(100);
        assertEquals("Present : 19  Absent : 02", text(screen, R.id.attendanceCount));
        assertEquals(R.drawable.cell_bg_g, background(calendar, 2));
        assertEquals(R.drawable.cell_bg_r, background(calendar, 6));
    }

    @Test
    public void attendanceRefreshFetchesAgain() {
        JsonObject absent = row("id", "971", "istudentid", "1001", "classs", "5", "vdivision", "A", "date_attendence", TODAY, "status", "2");
        GSAttendanceActivityN screen = tile(signInHomeOffline("asha"), R.id.layouttodayattendance, GSAttendanceActivityN.class);
        fetched(screen);
        String before = text(screen, R.id.attendanceCount);
        server.change("attendance", "4", absent);
        try {
            shadowOf(screen).clickMenuItem(R.id.action_refresh);
            fetched(screen);
            int absences = Integer.parseInt(before.substring(before.lastIndexOf(' ') + 1));
            assertEquals(before.replaceAll("\\d+$", String.format("%02d", absences + 1)), text(screen, R.id.attendanceCount));
        } finally {
            server.change("attendance", "6", absent);
        }
    }

    @Test
    public void attendanceRefreshOfflineShowsToast() {
        GSAttendanceActivityN screen = tile(signIn("asha", "asha1234"), R.id.layouttodayattendance, GSAttendanceActivityN.class);
        online(false);
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        assertEquals("Oops...No internet connectivity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timetableOpensOnTodayWithEachWeekdaysPeriods() {
        GSTimeTableActivity screen = tile(signIn("asha", "asha1234"), R.id.layouttimetable, GSTimeTableActivity.class);
        fetched(screen);
        ViewPager days = screen.findViewById(R.id.day_pager);
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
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
        GSEventActivityN screen = tile(signInHomeOffline("asha"), R.id.layoutTrack, GSEventActivityN.class);
        fetched(screen);
        CaldroidFragment calendar = showMonth(screen, 12, 2026);
        assertEquals(R.color.blue, background(calendar, 5));
        assertEquals(R.drawable.cell_bg_r, background(calendar, 25));
    }

    @Test
    public void tappingAnEventDayShowsItAndMarksItRead() {
        GSEventActivityN screen = tile(signInHomeOffline("asha"), R.id.layoutTrack, GSEventActivityN.class);
        fetched(screen);
        CaldroidFragment calendar = showMonth(screen, 12, 2026);
        GridView grid = grid(calendar);
        int cell = cell(calendar, 25);
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Christmas", "School closed", "25/12/2026", "25/12/2026", "yes"),
                texts(detail.getWindow().getDecorView(), R.id.eventTitle, R.id.eventDesc, R.id.startDate, R.id.endDate, R.id.holidayDate));
        assertEquals(1, new Utilities().getEventBasedOnId(screen.sqd, 4).getIsread());
    }

    @Test
    public void eventRefreshFetchesTodaysEventIntoTheHeader() {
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
        ActivityLifecycleCallback offline = (activity, stage) -> online(!(activity instanceof GSHomeActivity && stage == Stage.PRE_ON_CREATE));
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(offline);
        try {
            return signIn(user, user + "1234");
        } finally {
            ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(offline);
        }
    }

    private static void online(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (mobile == null) {
            mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, on ? mobile : null);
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
        assertTrue(progress instanceof ProgressDialog && ((ContextWrapper) progress.getContext()).getBaseContext() == screen);
        waitFor("the server's reply", () -> !progress.isShowing());
    }

    /** Moves the calendar month by month with its arrows. */
    private static CaldroidFragment showMonth(Activity screen, int month, int year) {
        CaldroidFragment calendar = (CaldroidFragment) ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentById(R.id.calendar1);
        while (calendar.getYear() * 12 + calendar.getMonth() != year * 12 + month) {
            (calendar.getYear() * 12 + calendar.getMonth() > year * 12 + month ? calendar.getLeftArrowButton() : calendar.getRightArrowButton()).performClick();
        }
        advance(100);
        return calendar;
    }

    private static GridView grid(CaldroidFragment calendar) {
        return calendar.getFragments().get(calendar.getCurrentVirtualPosition()).getGridView();
    }

    /** The grid position of that day of the shown month (the grid starts with the last days of the month before). */
    private static int cell(CaldroidFragment calendar, int day) {
        GridView grid = grid(calendar);
        int first = 0;
        while (!((TextView) grid.getChildAt(first)).getText().toString().equals("1")) {
            first++;
        }
        return first + day - 1;
    }

    /** The resource the shown cell of that day is painted with. */
    private static int background(CaldroidFragment calendar, int day) {
        return shadowOf(grid(calendar).getChildAt(cell(calendar, day)).getBackground()).getCreatedFromResId();
    }

    private static List<String> periods(GSTimeTableActivity screen, int page) {
        ((ViewPager) screen.findViewById(R.id.day_pager)).setCurrentItem(page);
        waitFor("the page", () -> screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.day_pager + ":" + page) != null);
        ListView list = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.day_pager + ":" + page)
                .getView().findViewById(R.id.listviewtimetable);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list), R.id.textSubject, R.id.textTime, R.id.textStaff)));
        }
        return rows;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) view.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static JsonObject row(String... keysAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }
}
