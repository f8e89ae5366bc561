/*
 * Robolectric tests for the alert list, the messages screen (inbox, sent box, reply, attachment),
 * notes and assignments. Screens are opened through the home tile, by side-menu label with
 * fromMenu, or directly with open, like the app does. Each test waits for the server-backed list,
 * then checks rows, searches, taps rows into dialogs and compares read and unread shading. The
 * helper unread reads that shading from a row's background colour. Tests that add server rows with
 * server.change undo them in a finally block.
 */
package com.calterix;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.activity.AlertMessageFragment;
import com.calterix.commons.Utilities;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alerts, messages (inbox, sent, reply, attachment), notes and assignments, opened as the app opens them. */
public class MessagesTest extends AppTestBase {

    @Test
    public void alertsShowTypeDateAndTextAndClearNotifications() {
        GSHomeActivity home = signIn("asha", "asha1234");
        // A notification is posted first, so the test can show that opening the alerts clears it.
        Utilities.createMultiLineNotification(home, "School", "New alert", new String[]{"Homework"});
        ShadowNotificationManager notifications = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        home.findViewById(R.id.layoutmessage).performClick();
        AlertMessageFragment alerts = nextScreen(AlertMessageFragment.class);
        // The list starts empty and fills from the server, so the wait counts rows.
        waitFor("the alerts", () -> rows(list(alerts)).size() == 3);
        assertEquals(Arrays.asList("Homework | 16-12-2026 | Bring your science project on Friday.",
                "Fees Pending | 10-12-2026 | Hostel fee for December is pending.",
                "Student Birthday | 14-03-2026 | Happy birthday, Asha!"), rows(list(alerts)));
        assertEquals(0, notifications.size());
    }

    @Test
    public void alertsRefreshReloads() {
        // fromMenu picks the side-menu row by its label and returns the started screen.
        AlertMessageFragment alerts = fromMenu(signIn("omar", "omar1234"), "Messages", AlertMessageFragment.class);
        waitFor("the alerts", () -> rows(list(alerts)).size() == 2);
        shadowOf(alerts).clickMenuItem(R.id.action_refresh);
        // The refresh shows its dialog at once, and it closes when the reload ends.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the reload", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Personal Message | 15-12-2026 | Please meet me after class.",
                "Fees Pending | 12-12-2026 | Transport fee balance is 400."), rows(list(alerts)));
    }

    @Test
    public void noAlertsShowsPanelWithRetry() {
        signIn("ravi", "ravi1234").findViewById(R.id.layoutmessage).performClick();
        AlertMessageFragment alerts = nextScreen(AlertMessageFragment.class);
        View panel = alerts.findViewById(R.id.login_status);
        // This student has no alerts yet, so the empty panel appears instead of the list.
        waitFor("the no-messages panel", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Oops, there was a no messages found", text(alerts, R.id.login_status_message));
        alerts.findViewById(R.id.try_again_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the retry", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The first retry still finds nothing, so the panel stays.
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The new alert is for the student's reg number "1003" and is dated TODAY, so the next
        // retry finds it.
        JsonObject notice = row("id", "902", "RegNo", "1003", "Message", "Sports day on Monday.", "Date", TODAY, "MsgType", "h", "Type", "homework");
        server.change("alerts", "46", notice);
        try {
            alerts.findViewById(R.id.try_again_button).performClick();
            waitFor("the new alert", () -> rows(list(alerts)).size() == 1);
            assertEquals(View.VISIBLE, alerts.findViewById(R.id.ItemsListview).getVisibility());
            // The panel is made INVISIBLE, not GONE, once rows exist.
            assertEquals(View.INVISIBLE, panel.getVisibility());
        } finally {
            server.change("alerts", "48", notice);
        }
    }

    @Test
    public void messagesOpenOnInboxAndMenuSwitchesToSent() {
        signIn("asha", "asha1234");
        MessageFragment messages = open(MessageFragment.class).get();
        // Inbox rows read subject, sender, date and text joined by " | ".
        waitFor("the inbox", () -> rows(list(messages)).contains("Reading list | rao@school.example | 14/12/2026 | Please read chapter 4 before Monday."));
        assertEquals("Message : Inbox", messages.getSupportActionBar().getTitle());
        assertTrue(unread(messages, "Reading list"));
        shadowOf(messages).clickMenuItem(R.id.action_sent);
        waitFor("the sent box", () -> rows(list(messages)).contains("Leave request | Sent: rao@school.example | 05/12/2026 | I was unwell on 4 December."));
        assertEquals("Message : Sent", messages.getSupportActionBar().getTitle());
        // The sent box replaces the inbox rows instead of adding to them.
        assertFalse(rows(list(messages)).toString().contains("Reading list"));
    }

    @Test
    public void messageSearchFiltersBySubjectOrText() {
        signIn("asha", "asha1234");
        MessageFragment messages = open(MessageFragment.class).get();
        waitFor("the inbox", () -> rows(list(messages)).toString().contains("Reading list"));
        // The search is case-insensitive here: "reading" matches the subject "Reading list".
        search(messages, "reading");
        waitFor("the subject match", () -> rows(list(messages)).toString().contains("Reading list"));
        search(messages, "holiday");
        waitFor("no matches", () -> rows(list(messages)).isEmpty());
        // "chapter 4" appears only in the message text, so search covers the body as well as the
        // subject.
        search(messages, "chapter 4");
        waitFor("the text match", () -> rows(list(messages)).toString().contains("Reading list"));
    }

    @Test
    public void tappedMessageShowsMarksReadAndTakesReply() {
        signIn("ravi", "ravi1234");
        MessageFragment messages = open(MessageFragment.class).get();
        waitFor("the inbox", () -> rows(list(messages)).toString().contains("Field trip"));
        tap(list(messages), "Field trip");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("From: das@school.example", text(dialog, R.id.msgFrom));
        // The dialog shows the date spelled out with the weekday after it.
        assertEquals("receive on December 15, 2026 Tuesday", text(dialog, R.id.msgDate));
        assertEquals("The bus leaves at 8 on Thursday.", text(dialog, R.id.msgBody));
        // Opening the message marks it read, so its row loses the unread shading.
        assertFalse(unread(messages, "Field trip"));
        dialog.findViewById(R.id.btnReply).performClick();
        // An empty reply sets an error on the field and keeps the dialog open.
        assertEquals("This field is required", String.valueOf(((EditText) dialog.findViewById(R.id.msgReply)).getError()));
        ((EditText) dialog.findViewById(R.id.msgReply)).setText("We will be on time.");
        dialog.findViewById(R.id.btnReply).performClick();
        waitFor("the reply to go", () -> !dialog.isShowing());
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        shadowOf(messages).clickMenuItem(R.id.action_sent);
        // The reply is sent with the subject prefixed "Fwd: " and shows in the sent box.
        waitFor("the reply in the sent box", () -> rows(list(messages)).toString().contains("Fwd: Field trip | Sent: das@school.example"));
    }

    @Test
    public void attachmentDownloadsAndOpensThroughFileProvider() throws Exception {
        signIn("asha", "asha1234");
        // The attachment path has no file extension, which the second half of the test opens.
        JsonObject circular = row("id", "91", "UserName", "rao", "MsgFrom", "rao@school.example", "MsgTo", "asha@school.example",
                "Subject", "Circular", "Msg", "See the attached circular.", "Date", "15/12/2026", "Attach", "~/img/circular", "Deleted", "0", "isread", "0");
        server.change("messages", "22", circular);
        MessageFragment messages = open(MessageFragment.class).get();
        waitFor("the inbox", () -> rows(list(messages)).toString().contains("Reading list") && rows(list(messages)).toString().contains("Circular"));
        server.change("messages", "24", circular); // the app holds it now
        // The attachment tapped first is on the existing message, a PNG file.
        tap(list(messages), "Reading list");
        // as on a device, the public Downloads folder lies inside the external storage root
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        ShadowDialog.getLatestDialog().findViewById(R.id.msgAttach).performClick();
        Intent[] view = new Intent[1];
        // The view array lets the lambda store the matched intent. Started intents that are not
        // VIEW are consumed and skipped.
        waitFor("the attachment to open", () -> (view[0] = shadowOf(messages).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(view[0].getAction()));
        // The file is shared as a content URI from the app's provider, with read permission
        // granted, not as a file path.
        assertEquals("content", view[0].getData().getScheme());
        assertEquals("com.calterix.provider", view[0].getData().getAuthority());
        assertEquals("image/png", view[0].getType());
        assertTrue((view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(view[0].getData().getPath().endsWith("/Download/notice.png"));
        // The downloaded bytes must equal the server's file exactly.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/schoolserver/img/notice.png")),
                Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notice.png").toPath()));

        // an attachment whose name has no extension opens too
        tap(list(messages), "Circular");
        ShadowDialog.getLatestDialog().findViewById(R.id.msgAttach).performClick();
        waitFor("the circular to open", () -> (view[0] = shadowOf(messages).getNextStartedActivity()) != null
                && view[0].getData().getPath().endsWith("/Download/circular"));
    }

    @Test
    public void inboxPullUpLoadsTheNextPage() {
        signIn("asha", "asha1234");
        JsonObject message = row("id", "90", "UserName", "rao", "MsgFrom", "rao@school.example", "MsgTo", "asha@school.example",
                "Subject", "Library day", "Msg", "Return your books on Friday.", "Date", "15/12/2026", "Attach", "-", "Deleted", "0", "isread", "0");
        // One extra inbox message is added, so with one message a page the inbox needs two pages.
        server.change("messages", "22", message);
        try {
            MessageFragment messages = open(MessageFragment.class).get();
            // The title is set when the inbox load starts; end is changed only after that.
            waitFor("the inbox load to start", () -> "Message : Inbox".equals(messages.getSupportActionBar().getTitle()));
            messages.end = 1; // a message a page
            PullToRefreshListView pull = messages.findViewById(R.id.ItemsListview);
            // Each page adds two rows here, so the pull-up raises the count from two to four.
            waitFor("the first page", () -> rows(list(messages)).size() == 2);
            LibraryTest.pullUp(pull);
            waitFor("the next page", () -> rows(list(messages)).size() == 4);
            waitFor("the pull-up to end", () -> !pull.isRefreshing());
        } finally {
            server.change("messages", "24", message);
        }
    }

    @Test
    public void notesListTheClassNotesInSections() {
        NotesFragment notes = fromMenu(signIn("ravi", "ravi1234"), "Notes", NotesFragment.class);
        // The rows are grouped by date: each date header row is followed by its note. A note with
        // a file ends in "Attachment".
        waitFor("the notes", () -> rows(list(notes)).size() == 4);
        assertEquals(Arrays.asList("12/12/2026", "Map reading | Geography | Reading scale and direction on a map. | Attachment",
                "01/12/2026", "Exam guidelines | General | Rules for the term exams."), rows(list(notes)));
        assertTrue(unread(notes, "Map reading"));
    }

    @Test
    public void notesSearchByTitle() {
        NotesFragment notes = fromMenu(signIn("asha", "asha1234"), "Notes", NotesFragment.class);
        waitFor("the notes", () -> rows(list(notes)).toString().contains("Fractions"));
        search(notes, "plant");
        // The search "plant" matches the title "Plant cells" and keeps that note's date header.
        waitFor("the match", () -> rows(list(notes)).equals(Arrays.asList("11/12/2026", "Plant cells | Science | Parts of a plant cell.")));
    }

    @Test
    public void tappedNoteShowsAndIsMarkedRead() {
        GSHomeActivity home = signIn("asha", "asha1234");
        NotesFragment notes = fromMenu(home, "Notes", NotesFragment.class);
        waitFor("the notes", () -> rows(list(notes)).toString().contains("Fractions"));
        tap(list(notes), "Fractions");
        // The note opens in an alert dialog titled with the note and holding its summary.
        assertEquals("Fractions", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(alertMessage().contains("Summary of fractions with examples."));
        assertFalse(unread(notes, "Fractions"));
        // The screen is closed and opened again. Still no unread shading there shows the read
        // state is stored, not only drawn on the row.
        notes.finish();
        NotesFragment again = fromMenu(home, "Notes", NotesFragment.class);
        waitFor("the notes", () -> rows(list(again)).toString().contains("Fractions"));
        assertFalse(unread(again, "Fractions"));
    }

    @Test
    public void assignmentsListTheClassAssignments() {
        AssignmentFragment assignments = fromMenu(signIn("ravi", "ravi1234"), "Assignments", AssignmentFragment.class);
        waitFor("the assignments", () -> !rows(list(assignments)).isEmpty());
        // This student has one assignment, listed under its date header.
        assertEquals(Arrays.asList("23/12/2026", "River project | Sub: Geography | Draw the course of a river. | Attachment"), rows(list(assignments)));
        assertTrue(unread(assignments, "River project"));
    }

    @Test
    public void assignmentsSearchByTitle() {
        AssignmentFragment assignments = fromMenu(signIn("asha", "asha1234"), "Assignments", AssignmentFragment.class);
        waitFor("the assignments", () -> rows(list(assignments)).size() == 4);
        search(assignments, "leaf");
        waitFor("the match", () -> rows(list(assignments)).equals(Arrays.asList("18/12/2026", "Leaf collection | Sub: Science | Collect and label five leaves.")));
    }

    @Test
    public void tappedAssignmentShowsAndIsMarkedRead() {
        AssignmentFragment assignments = fromMenu(signIn("asha", "asha1234"), "Assignments", AssignmentFragment.class);
        waitFor("the assignments", () -> rows(list(assignments)).size() == 4);
        tap(list(assignments), "Essay: My School");
        assertEquals("Essay: My School", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // The assignment dialog includes the submit-by date in its message.
        assertTrue(alertMessage().contains("Submit by: 21/12/2026"));
        assertFalse(unread(assignments, "Essay: My School"));
    }

    /**
     * The row view is built from the adapter at the position of the row whose text matches. Its
     * background must be a ColorDrawable, or the cast throws.
     */
    private static boolean unread(Activity screen, String text) {
        ListView list = list(screen);
        View row = list.getAdapter().getView(position(list, text), null, list);
        return ((ColorDrawable) row.getBackground()).getColor() == screen.getResources().getColor(R.color.unread);
    }

    private static String text(Dialog dialog, int id) {
        // The dialog's view must be a TextView, and its text is returned as a plain String.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
