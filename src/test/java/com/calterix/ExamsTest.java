/*
 * Robolectric tests for exam categories, exam results and subjects with their syllabus, opened
 * through the home screen's show methods. Each test waits for a pull-to-refresh list to hold the
 * expected rows, taps a row, and then reads the detail dialog through dialogList. Marks in the
 * screen's own database are checked with isRead. examCategory and page give other tests a way to
 * reach the exam screen and its pager fragments once they exist.
 */
package com.calterix;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exams by category, results, and subjects with their syllabus, opened from the side menu. */
public class ExamsTest extends AppTestBase {

    @Test
    public void examCategoryShowsPendingAndCompletedExamsWithTheirPapers() {
        // examCategory waits for the row with its paper count before tapping, so the category
        // tapped is the one that has papers.
        GSExamActivity exams = examCategory("Unit Test | No. of papers: 3", "Unit Test");
        assertEquals("Unit Test", exams.getTitle().toString());

        ListView pending = list(page(exams, FragmentExamPending.class).findViewById(R.id.ItemsListview));
        waitFor("the pending exams", () -> rows(pending).contains("Unit Test 2 | starts on  21/12/2026 | ends on  23/12/2026"));
        tap(pending, "Unit Test 2");
        assertEquals("English | 21/12/2026 | Monday | 09:30 - 11:30 | Total Marks: 50 | Pass Marks: 18", rows(dialogList()).get(0));
        // Tapping the pending exam must set isread for exam id 2 in its timetable table.
        assertEquals(1, isRead(exams.sqd, "tbl_exam_timetable_details", "iexamid", 2));

        ListView completed = list(page(exams, FragmentExamCompleted.class).findViewById(R.id.ItemsListview));
        waitFor("the completed exams", () -> rows(completed).contains("Oral Test | starts on  16/11/2026 | ends on  16/11/2026 | Result Not Declared"));
        assertTrue(rows(completed).contains("Unit Test 1 | starts on  05/10/2026 | ends on  07/10/2026 |   P   | Grade: A | 125/150 | 83.33 %"));
        tap(completed, "Unit Test 1");
        assertEquals("English | Obtain Marks: 42 out of 50 | Pass Marks: 18", rows(dialogList()).get(0));
        tap(completed, "Oral Test");
        // The oral test has no result yet, so its dialog lists a single paper with no marks.
        assertEquals(Arrays.asList("English | No marks taken yet | Pass Marks: 7"), rows(dialogList()));

        // The old adapter is kept so the wait needs a new adapter as well as the row; otherwise it
        // could pass on the list from before the refresh.
        ListAdapter before = pending.getAdapter();
        shadowOf(exams).clickMenuItem(R.id.action_refresh);
        waitFor("the refetched exams", () -> pending.getAdapter() != before && rows(pending).contains("Unit Test 2 | starts on  21/12/2026 | ends on  23/12/2026"));
    }

    @Test
    public void examPagesMadeAgainShowEachExamOnce() {
        GSExamActivity exams = examCategory("Unit Test | No. of papers: 3", "Unit Test");
        page(exams, FragmentExamPending.class);
        page(exams, FragmentExamCompleted.class);
        // The wait holds until no dialog is showing, so both pages have finished their first load
        // before anything is counted.
        waitFor("both pages", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        FragmentManager fm = exams.getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            List<String> shown = rows(list(f.getView().findViewById(R.id.ItemsListview)));
            assertTrue(shown.size() > 1);
            // Detaching and then attaching the fragment makes its view again. The reload must show
            // two more dialogs and end with the latest one closed, after which the rows must match
            // the earlier ones without any repeats.
            int dialogs = ShadowDialog.getShownDialogs().size();
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
            waitFor("the reload", () -> ShadowDialog.getShownDialogs().size() == dialogs + 2 && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(shown, rows(list(f.getView().findViewById(R.id.ItemsListview))));
        }
    }

    @Test
    public void categoryWithoutExamsShowsTheNoExamPanel() {
        // The category's paper count is 0, so its pending page shows the no-exam panel in place of
        // a list.
        View pending = page(examCategory("Annual Exam | No. of papers: 0", "Annual Exam"), FragmentExamPending.class);
        waitFor("the no-exam panel", () -> pending.findViewById(R.id.login_status).getVisibility() == View.VISIBLE);
        assertEquals("Oops, there was a no Exam data found", ((TextView) pending.findViewById(R.id.login_status_message)).getText().toString());
    }

    @Test
    public void resultsListSearchAndSubjectMarks() {
        GSHomeActivity home = signIn("asha", "asha1234");
        home.showResultFragment();
        ResultFragment results = nextScreen(ResultFragment.class);
        ListView list = list(results.findViewById(R.id.ItemsListview));
        waitFor("the results", () -> rows(list).contains("Term Exam 1 | 15/09/2026 |   P   | Grade: A | 253/300 | 84.33 %"));
        assertEquals(3, rows(list).size());

        // The search leaves a header row and the one matching result.
        search(results, "Unit");
        List<String> found = Arrays.asList("2026", "Unit Test 1 | 07/10/2026 |   P   | Grade: A | 125/150 | 83.33 %");
        waitFor("the search", () -> rows(list).equals(found));

        tap(list, "Unit Test 1");
        List<String> marks = rows(dialogList());
        assertEquals(3, marks.size());
        assertEquals("English | Obtain Marks: 42 | Credit Marks: 4 | Total Marks: 50 | Pass Marks: 18", marks.get(0));
        // Opening the result's marks must set isread for result id 2.
        assertEquals(1, isRead(results.sqd, "tbl_result_details", "id", 2));
    }

    @Test
    public void subjectOpensItsSyllabusAndSearchFiltersChapters() {
        GSHomeActivity home = signIn("asha", "asha1234");
        home.showSubjectFragment();
        ListView subjects = list(nextScreen(SubjectFragment.class).findViewById(R.id.ItemsListview));
        waitFor("the subjects", () -> rows(subjects).equals(Arrays.asList(
                "English | Subject code: ENG5", "Maths | Subject code: MAT5", "Science | Subject code: SCI5")));
        tap(subjects, "Maths");

        SyllabusFragment syllabus = nextScreen(SyllabusFragment.class);
        ListView chapters = list(syllabus.findViewById(R.id.ItemsListview));
        waitFor("the chapters", () -> rows(chapters).size() == 6);
        // The chapters come grouped under a header per status, in the order Running, Upcoming,
        // Complete, with each chapter after its header.
        assertEquals(Arrays.asList("Running", "Maths chapter 2 | Status : Running | Running", "Upcoming", "Maths chapter 3 | Status : Upcoming",
                "Complete", "Maths chapter 1 | Status : Complete"), rows(chapters));

        search(syllabus, "chapter 2");
        waitFor("the search", () -> rows(chapters).equals(Arrays.asList("Running", "Maths chapter 2 | Status : Running | Running")));
    }

    /** Signs in as asha, opens the exam categories from home and taps one once ROW is listed. */
    private static GSExamActivity examCategory(String row, String name) {
        signIn("asha", "asha1234").showExamFragment();
        ListView categories = list(nextScreen(ExamFragment.class).findViewById(R.id.ItemsListview));
        waitFor("the categories", () -> rows(categories).contains(row));
        tap(categories, name);
        return nextScreen(GSExamActivity.class);
    }

    private static ListView list(View pullList) {
        // Each ItemsListview is a PullToRefreshListView, and the rows live in the ListView it
        // wraps.
        return ((PullToRefreshListView) pullList).getRefreshableView();
    }

    private static ListView dialogList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View list = dialog.findViewById(R.id.lv_exam_detail);
        // Exam dialogs hold lv_exam_detail and result dialogs hold lv_result_detail, so the other
        // id is tried when the first is absent.
        return (ListView) (list != null ? list : dialog.findViewById(R.id.lv_result_detail));
    }

    /** The view of one page of the exam screen, once the pager has made it. */
    private static View page(GSExamActivity exams, Class<? extends Fragment> type) {
        // A one-element array lets the lambda hand the view out, since the lambda can only capture
        // effectively final locals. If several fragments match, the last one wins.
        View[] view = new View[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : exams.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    private static int isRead(SQLiteDatabase db, String table, String key, int id) {
        // The id is bound as an argument, while the table and key come from the test itself. The
        // cursor closes with the try, and moveToFirst must find a row.
        try (Cursor c = db.rawQuery("SELECT isread FROM " + table + " WHERE " + key + " = ?", new String[]{String.valueOf(id)})) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }
}
