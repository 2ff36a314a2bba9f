/*
 * Checks the search screen. It lists all nine stories, filters them by name in any case, opens the
 * tapped row, and shows every row again when the query is cleared. type sets the query, then polls
 * until the adapter's count matches, idling the main looper so the filter's result, published
 * there, is applied.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SearchTest extends AppTest {

    /** Types into the search field and waits for the filter, which runs on a worker thread. */
    static void type(test_2 search, String query, int expectedRows) throws InterruptedException {
        ((EditText) search.findViewById(R.id.inputSearch)).setText(query);
        ListView list = search.findViewById(R.id.userList);
        // At most 200 tries of 10 ms, about two seconds; if the count never matches, the assert
        // below reports it.
        for (int i = 0; i < 200 && list.getAdapter().getCount() != expectedRows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expectedRows, list.getAdapter().getCount());
    }

    @Test
    public void searchFiltersEveryStoryByNameInAnyCaseAndOpensTheTappedOne() throws InterruptedException {
        MainActivity main = start(MainActivity.class, null);
        select(main, Other.ID_SEARCH);
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // Search is opened for a result with request code 10.
        assertEquals(10, open.requestCode);
        test_2 search = start(test_2.class, open.intent);
        ListView list = search.findViewById(R.id.userList);
        assertEquals(9, list.getAdapter().getCount());

        // The upper-case query still finds "Молот Тора", so matching ignores case and takes part
        // of a name.
        type(search, "ТОР", 1);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Молот Тора", ListStoriesTest.text(row, R.id.tvName));
        assertEquals("Скандинавские мифы", ListStoriesTest.text(row, R.id.tvCategory));
        // The tap is handled by the row's container, not by the list's item click.
        row.findViewById(R.id.llContainer).performClick();
        assertEquals(4, next(search).getIntExtra("idOfStory", 0));

        type(search, "", 9);
    }
}
