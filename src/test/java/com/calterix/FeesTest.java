/*
 * Robolectric tests for school, hostel and transport fees, opened from the home screen's show
 * methods and checked against the server held by the base class. They wait on the list inside each
 * pull-to-refresh view and compare the joined texts of row and header views. Receipts added
 * through server.change are passed to it again in a finally block, and retries, pull-downs and
 * menu refreshes are checked for the data they bring.
 */
package com.calterix;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** School, hostel and transport fees, opened as the side menu does, against the school server stand-in. */
public class FeesTest extends AppTestBase {

    @Test
    public void receiptsAndBreakdown() {
        signIn("asha", "asha1234").showFeesFragment();
        FeesFragment fees = nextScreen(FeesFragment.class);
        ListView list = list(fees);
        waitFor("the receipts", () -> rows(list).size() == 2);
        assertEquals(Arrays.asList("1 | April-June | 02/04/2026 | 8000", "2 | July-September | 03/07/2026 | 8200"), rows(list));

        // Header views come first in the ListView's positions, so header count + 1 is the second
        // receipt.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        FeesFragment_View receipt = nextScreen(FeesFragment_View.class);
        // The breakdown parts 7000 + 500 + 700 add up to the total of 8200 shown for that receipt.
        waitFor("the breakdown", () -> texts(receipt.findViewById(R.id.receiptno1).getParent()).equals("2 | 7000 | 500 | 700 | 8200"));
    }

    @Test
    public void breakdownStaysAfterRotation() {
        // The receipt screen is opened directly with the recid and totalfees extras, and the check
        // comes after recreate, so it must load the breakdown again on the recreated screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeesFragment_View.class).putExtra("recid", "2").putExtra("totalfees", "8200");
        ActivityController<FeesFragment_View> receipt = Robolectric.buildActivity(FeesFragment_View.class, intent).setup();
        receipt.recreate();
        waitFor("the breakdown", () -> texts(receipt.get().findViewById(R.id.receiptno1).getParent()).equals("2 | 7000 | 500 | 700 | 8200"));
    }

    @Test
    public void pullDownFetchesTheReceiptsAgain() {
        signIn("asha", "asha1234").showFeesFragment();
        FeesFragment fees = nextScreen(FeesFragment.class);
        PullToRefreshListView pull = fees.findViewById(R.id.ItemsListview);
        waitFor("the receipts", () -> rows(list(fees)).size() == 2);
        JsonObject receipt = row("id", "96", "Course", "5", "Batch", "A", "RegNo", "1001", "FromMonth", "October",
                "ToMonth", "December", "TotalAmt", "8400", "Date", "02/10/2026");
        server.change("fees", "13", receipt);
        try {
            // a finger drags the list down from its top
            long t = SystemClock.uptimeMillis();
            // Each pair is an action and a y position, all at x 10, making a drag from the top
            // down to 400 in small first steps. The same time is used for every event.
            for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_MOVE, 30},
                    {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
            }
            // The wait also needs the refresh indicator to end, not just the new third row.
            waitFor("the fetched receipts", () -> rows(list(fees)).size() == 3 && !pull.isRefreshing());
        } finally {
            server.change("fees", "15", receipt);
        }
    }

    @Test
    public void noReceiptsShowsPanelWithRetry() {
        // The second user has no receipts, so the panel shows instead of the list.
        signIn("ravi", "ravi1234").showFeesFragment();
        FeesFragment fees = nextScreen(FeesFragment.class);
        waitFor("the no-fees panel", () -> fees.findViewById(R.id.login_status).getVisibility() == View.VISIBLE);
        assertEquals("Oops, there was a no fees data found | please try again to check updated data | Retry",
                texts(fees.findViewById(R.id.login_status)));
        // The receipt matches the second user's course, batch and register number, so Retry should
        // find exactly this one.
        JsonObject receipt = row("id", "95", "Course", "6", "Batch", "C", "RegNo", "1003", "FromMonth", "April",
                "ToMonth", "June", "TotalAmt", "6000", "Date", "01/04/2026");
        server.change("fees", "13", receipt);
        try {
            fees.findViewById(R.id.try_again_button).performClick();
            waitFor("the new receipt", () -> rows(list(fees)).size() == 1);
            assertEquals(View.VISIBLE, fees.findViewById(R.id.ItemsListview).getVisibility());
            assertEquals(View.INVISIBLE, fees.findViewById(R.id.login_status).getVisibility());
        } finally {
            server.change("fees", "15", receipt);
        }
    }

    @Test
    public void hostelFees() {
        signIn("asha", "asha1234").showHostelFragment();
        HostelFeesFragment hostel = nextScreen(HostelFeesFragment.class);
        waitFor("the hostel payments", () -> rows(list(hostel)).size() == 3);
        assertEquals("Lotus House | Floor: 1 | Room: 104 | Rs. 3000 | Joining Date: 10/06/2024",
                texts(hostel.findViewById(R.id.txtHostelName).getParent()));
        // The list starts with a row naming the hostel, followed by the payments.
        assertEquals(Arrays.asList("Lotus House", "04/12/2026 | Rs 2500 | extra: Rs 200", "05/11/2026 | Rs 3000 | extra: Rs 0"),
                rows(list(hostel)));
    }

    @Test
    public void transportFeesRefreshShowsTheSameRowsOnce() {
        signIn("asha", "asha1234").showTransportFragment();
        TransportFeesFragment transport = nextScreen(TransportFeesFragment.class);
        List<String> rows = Arrays.asList("Route 3", "02/12/2026 | Rs 800", "03/11/2026 | Rs 1200");
        waitFor("the transport payments", () -> rows(list(transport)).equals(rows));
        assertEquals("Route 3 - Lake Road | Rs. 1200 | Joining Date: 01/06/2026 | Vehicle: KL-07-1234 | Driver: Joseph | Contact No.: 9000000101",
                texts(transport.findViewById(R.id.txtHostelName).getParent()));

        shadowOf(transport).clickMenuItem(R.id.action_refresh);
        // The wait needs the list to be shown again and non-empty. Equal rows after that mean the
        // refresh did not add a second copy.
        waitFor("the refreshed payments", () -> !rows(list(transport)).isEmpty() && transport.findViewById(R.id.ItemsListview).isShown());
        assertEquals(rows, rows(list(transport)));
    }
}
