/*
 * Tests the background sync and the crash mail against the test's SchoolServer. The sync test
 * queues server changes with server.change, signs in as asha, runs SyncBackgroundService by hand,
 * and then reads her local database and the notification manager. Another test mails a crash
 * report to an in-process SMTP server, and a third blocks the database path so create_database
 * fails. An @After hook calls server.change again so every test ends on the same change rows.
 */
package com.calterix;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.calterix.commons.SqlData;
import com.calterix.process.SyncBackgroundService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends AppTestBase {

    /**
     * Note 90, whose title the notification text is checked for after the second sync.
     */
    private static final String NOTE = "{\"id\": 90, \"Title\": \"Decimals\", \"Course\": \"5\", \"Batch\": \"A\", \"Subject\": \"Maths\", \"Date\": \"18/12/2026\", \"EntryBy\": \"Mr. Iyer\", \"isread\": 0}";
    /**
     * Book 91, which must be inserted by the first sync and removed by the second.
     */
    private static final String BOOK = "{\"id\": 91, \"BookNo\": \"B-191\", \"Title\": \"Wind in the Willows\", \"Category\": \"Fiction\", \"status\": \"Available\"}";
    /**
     * Exam 93 with a %s slot for exam_start_date that String.format fills; restoreServer fills it
     * with an empty string.
     */
    private static final String EXAM = "{\"iexamid\": 93, \"vexamname\": \"Drawing Test\", \"examcategoryid\": \"2\", \"noofpaper\": \"0\", \"classs\": \"5\", \"vdivision\": \"A\", \"exam_start_date\": \"%s\", \"status\": 0}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * shadowOf on this service counts and reads what the sync posted.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

    /**
     * Runs after each test and sends fixed rows back through server.change for the notes, exams
     * and books entries, so changes made in one test do not carry over to the next.
     */
    @After
    public void restoreServer() {
        server.change("notes", "21", json(NOTE));
        server.change("exams", "9", json(String.format(EXAM, "")));
        server.change("books", "27", json(BOOK));
    }

    @Test
    public void syncCycleBringsServerChangesIntoTheTables() {
        server.change("books", "25", json(BOOK));
        server.change("exams", "7", json(String.format(EXAM, "2027/01/20")));
        signIn("asha", "asha1234");
        // Robolectric only records the service start that sign-in requests, so the test builds the
        // service from that intent and delivers start id 1 itself.
        ServiceController<SyncBackgroundService> service = Robolectric.buildService(SyncBackgroundService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Opens the database named for student 1001, where the checks below expect the sync to
        // write.
        SQLiteDatabase db = new SqlData().create_database("appmahdi_gschool_1001", app);
        // The wait lasts until all four conditions hold together, because the rows and the
        // notification arrive at different moments.
        waitFor("the first sync", () -> count(db, "tbl_lib_books_details", "91") == 1 && count(db, "tbl_notes_details", "1") == 1
                && DatabaseUtils.queryNumEntries(db, "tbl_exam_timetable_details", "iexamid = 93") == 1
                && shadowOf(notifications).size() == 1);

        // Clearing the first round's notification means the size() == 1 check below can only be
        // met by a new one.
        notifications.cancelAll();
        server.change("notes", "19", json(NOTE));
        server.change("exams", "8", json(String.format(EXAM, "2027/02/01")));
        server.change("books", "27", json(BOOK));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        // Firing the alarm only records the service start it asks for, so that intent is handed to
        // the existing controller as start id 2.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        waitFor("the next sync", () -> shadowOf(notifications).size() == 1);

        assertEquals(1, count(db, "tbl_notes_details", "90"));
        assertEquals("2027/02/01", DatabaseUtils.stringForQuery(db, "SELECT exam_start_date FROM tbl_exam_timetable_details WHERE iexamid = 93", null));
        // A count of 0 shows the second round's books change removed the row.
        assertEquals(0, count(db, "tbl_lib_books_details", "91"));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        String text = String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        // A single notification must carry both changes: the note title and the exam with its new
        // date.
        assertTrue(text, text.contains("Notes: Decimals") && text.contains("Exam Timetable: new Drawing Test will be on 2027/02/01"));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GSWelcomeActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void crashReportIsMailed() throws Exception {
        // SMTP on a free port with authentication turned off, so the app can send without
        // credentials.
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort()).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        try {
            System.setProperty("smtp.host", mail.getSmtp().getBindTo());
            System.setProperty("smtp.port", String.valueOf(mail.getSmtp().getPort()));
            // Passing an error extra to the welcome screen starts the report mail.
            Robolectric.buildActivity(GSWelcomeActivity.class, new Intent(app, GSWelcomeActivity.class).putExtra("error", "java.lang.NullPointerException at Home")).setup();
            // SERIAL_EXECUTOR runs its tasks one at a time in order, so once this empty task
            // completes, any AsyncTask queued before it, such as the mail send, has finished too;
            // the wait is capped at 20 s.
            FutureTask<Void> sent = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(sent);
            sent.get(20, TimeUnit.SECONDS);
            assertEquals(1, mail.getReceivedMessages().length);
            assertEquals("java.lang.NullPointerException at Home", GreenMailUtil.getBody(mail.getReceivedMessages()[0]).trim());
            assertEquals("error.receiver@mail.example", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            mail.stop();
        }
    }

    @Test
    public void databaseThatCannotBeOpenedGivesNoHandle() {
        // A directory placed where the database file would go makes opening fail, and
        // create_database must then return null rather than throw.
        new File(app.getDir("database", Context.MODE_PRIVATE), "appmahdi_gschool_1001").mkdir();
        assertNull(new SqlData().create_database("appmahdi_gschool_1001", app));
    }

    /**
     * Counts the rows of the table whose id equals the given value, passed as a bound argument.
     */
    private static long count(SQLiteDatabase db, String table, String id) {
        return DatabaseUtils.queryNumEntries(db, table, "id = ?", new String[]{id});
    }

    /**
     * Parses the text into a JsonObject; text that is not a JSON object throws.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
