/*
 * Checks the start path. Start installs the crash handler, finishes, and starts MainActivity.
 * MainActivity then shows each shipped category with a read count of 0 / 3. The rows' titles and
 * counts are joined into one string, printed to the test log and compared whole, so row order
 * matters.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.CustomizedExceptionHandler;

/** The start command: Start opens MainActivity, which lists the shipped categories. */
public class StartTest extends AppTest {

    @Test
    public void startOpensMainListingTheCategories() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // The process-wide default handler is set during setup, when Start's onCreate has run.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomizedExceptionHandler);
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.userList);
        shadowOf(list).populateItems();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.textview_title)).getText()).append(" | ")
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.textview_count)).getText()).append('\n');
        }
        System.out.print("MainActivity shows:\n" + shown);
        // Three categories of three stories each, none of them read in a fresh database.
        assertEquals("Греческие мифы | 0 / 3\nСкандинавские мифы | 0 / 3\nЕгипетские мифы | 0 / 3\n", shown.toString());
    }
}
