/*
 * Robolectric tests for the library catalogue screen and the issued-books fragment, opened through
 * the home activity's own methods. The tests read list rows as text, search, open a detail dialog,
 * and force reloads through retry, refresh and view rebuilds. Setting a fragment's end field to a
 * small number shrinks its page size, so a few rows span two pages. The pullUp helper then drags
 * the list to fetch the next page. MessagesTest reuses pullUp.
 */
package com.calterix;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calterix.commons.ConstantCodes;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The library catalogue and the issued books, opened as the side menu does, against the school server stand-in. */
public class LibraryTest extends AppTestBase {

    @Test
    public void catalogueByPagesSearchAndDetail() {
        // showLibBooksFragment starts the catalogue as its own activity, which nextScreen then
        // returns.
        signIn("asha", "asha1234").showLibBooksFragment();
        LibraryBookFragment library = nextScreen(LibraryBookFragment.class);
        library.end = 3; // a short page, so the five books take two
        PullToRefreshListView pull = library.findViewById(R.id.ItemsListview);
        ListView list = pull.getRefreshableView();
        // With three books a page, the first page shows five rows: two category headers plus three
        // books.
        waitFor("the first page", () -> rows(list).size() == 5);
        assertEquals(Arrays.asList("Fiction", "The Jungle Book | Author: Rudyard Kipling | Edition: 2nd | S1-Row 2 | Issued",
                "Treasure Island | Author: R. L. Stevenson | Edition: 4th | S1-Row 2 | Issued",
                "History", "Stories of India | Author: K. Bose | Edition: 3rd | S4-Row 3 | Available"), rows(list));

        pullUp(pull);
        // The second page raises the row count from five to nine. Row 8 is the last one, a book
        // from that page.
        waitFor("the next page", () -> rows(list).size() == 9);
        // The loading state is cleared only after the page is added, so the test waits for it
        // before searching.
        waitFor("the pull-up to end", () -> !pull.isRefreshing());
        assertEquals("Plants Around Us | Author: M. Das | Edition: 1st | S2-Row 4 | Issued", rows(list).get(8));

        search(library, "algebra");
        waitFor("the search", () -> rows(list).size() == 2);
        assertEquals("Maths", rows(list).get(0));

        // The position skips the list's header views; the + 1 passes the "Maths" section row to
        // reach its book.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        // texts joins every text in the dialog's row with " | ", so the whole detail is checked at
        // once.
        assertEquals("B-102 | Basic Algebra | R. Gupta | 5th | Learn Books | S3 | Row 1", texts(detail.findViewById(R.id.bookNo).getParent()));
    }

    @Test
    public void noCatalogueShowsPanelAndRetryLoadsIt() {
        GSHomeActivity home = signIn("asha", "asha1234");
        // The real URL is kept so it can be put back; the field is static and shared with later
        // tests.
        String url = ConstantCodes.WEB_SERVICE_URL;
        ConstantCodes.WEB_SERVICE_URL = "http://127.0.0.1:1/index.php/app/api/"; // stand-in: no catalogue reaches the app
        LibraryBookFragment library;
        try {
            home.showLibBooksFragment();
            library = nextScreen(LibraryBookFragment.class);
            // The wait stays inside the try, so the URL is restored only after the fetch has
            // failed. Restoring it earlier could let the load succeed.
            waitFor("the no-books panel", () -> library.findViewById(R.id.login_status).getVisibility() == View.VISIBLE);
        } finally {
            ConstantCodes.WEB_SERVICE_URL = url;
        }
        assertEquals("Oops, there was a no books data found | please try again to check updated data | Retry",
                texts(library.findViewById(R.id.login_status)));

        // The URL is valid again, so Retry fetches the catalogue. The list must be shown, since it
        // was hidden behind the panel.
        library.findViewById(R.id.try_again_button).performClick();
        ListView list = list(library);
        waitFor("the catalogue", () -> rows(list).size() == 9 && list.isShown());
    }

    @Test
    public void issuedBooksAndHomeRefresh() {
        GSHomeActivity home = signIn("asha", "asha1234");
        home.showIssueBookFragment();
        // issued returns null until the fragment is in the frame and its view is built, so the
        // wait checks for null first.
        waitFor("the issued books", () -> issued(home) != null && rows(issued(home)).size() == 2);
        List<String> books = Arrays.asList(
                "Stories of India | Book No : B-104 | Issued on 03/11/2026 | Due on 17/11/2026 | Return on 20/11/2026 | Fine : Rs 15 | Remarks Returned late",
                "The Jungle Book | Book No : B-101 | Issued on 02/12/2026 | Due on 16/12/2026 | Return on : Not return yet | No Fine | Remarks Issued");
        assertEquals(books, rows(issued(home)));

        // The current adapter is kept so a new fetch can be told apart by a new adapter instance.
        Object shown = issued(home).getAdapter();
        IssueBookFragment.getInstance().sqd.delete("tbl_issue_book_return_details", null, null); // only a new fetch brings them back
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        // The wait needs both a new adapter and the same two rows. Rows rebuilt only from the
        // emptied table would not match.
        waitFor("the fetched books", () -> issued(home).getAdapter() != shown && rows(issued(home)).equals(books));
    }

    @Test
    public void issuedBooksByPages() {
        GSHomeActivity home = signIn("asha", "asha1234");
        home.showIssueBookFragment();
        // Pending transactions run now, so getInstance returns the new fragment before its page
        // size is changed.
        home.getSupportFragmentManager().executePendingTransactions();
        IssueBookFragment.getInstance().end = 1; // a book a page, so the two take two
        waitFor("the first page", () -> issued(home) != null && rows(issued(home)).size() == 1);
        // The pull view is looked up on the fragment's view, because the fragment has no
        // findViewById of its own.
        PullToRefreshListView pull = IssueBookFragment.getInstance().getView().findViewById(R.id.ItemsListview);
        pullUp(pull);
        waitFor("the next page", () -> rows(issued(home)).size() == 2);
        waitFor("the pull-up to end", () -> !pull.isRefreshing());
    }

    @Test
    public void issuedBooksShownOnceWhenTheViewIsBuiltAgain() {
        GSHomeActivity home = signIn("asha", "asha1234");
        home.showIssueBookFragment();
        // The wait also needs the loading dialog closed, so no load is still running when the view
        // is rebuilt.
        waitFor("the issued books", () -> issued(home) != null && rows(issued(home)).size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        Fragment books = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // as on a return from a back stack: the same fragment gets a new view
        home.getSupportFragmentManager().beginTransaction().detach(books).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(books).commitNow();
        waitFor("the reload", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Two rows, not four, show that the rebuilt view does not append the same books a second
        // time.
        assertEquals(2, rows(issued(home)).size());
    }

    /** Drags the list up with a finger twice: the first drag scrolls to its end, the second pulls past it for the next page. */
    static void pullUp(View pull) {
        // Each drag gives all its events the same downTime and eventTime. The y value falls from
        // 400 to 0 at x 10, moving the finger upward.
        for (int drag = 0; drag < 2; drag++) {
            long t = SystemClock.uptimeMillis();
            for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 380}, {MotionEvent.ACTION_MOVE, 370},
                    {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
                // MotionEvent.obtain is called with meta state 0, and each event is sent straight
                // to the pull view's touch handling.
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
            }
        }
    }

    /**
     * The PullToRefreshListView is unwrapped to its inner ListView, whose rows are read. Any other
     * fragment, or one without a view yet, gives null.
     */
    private static ListView issued(GSHomeActivity home) {
        Fragment content = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return content instanceof IssueBookFragment && content.getView() != null
                ? ((PullToRefreshListView) content.getView().findViewById(R.id.ItemsListview)).getRefreshableView() : null;
    }
}
