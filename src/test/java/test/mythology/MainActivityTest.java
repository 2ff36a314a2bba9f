/*
 * Checks the main screen: its category rows and ads image, and the refresh of a row's read count
 * when a category list returns. It also checks the saved scroll place, the request code a tap
 * uses, and the busy spinner a tap shows.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class MainActivityTest extends AppTest {

    @Test
    public void mainUsesTheAdsLayoutRefreshesTheTappedCountAndKeepsItsPosition() {
        // A stored position for the main list; pausing must write back the first visible row.
        db().execSQL("UPDATE Settings SET Position = 2;");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = main.findViewById(R.id.userList);
        shadowOf(list).populateItems();
        // The Egyptian category has Ads = 1, so every row has the ads image, shown on that row only.
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.image_ads)).getDrawable());
        assertNotNull(((ImageView) list.getChildAt(2).findViewById(R.id.image_ads)).getDrawable());

        // Tapping the first category starts ListStories for a result, which is answered by hand
        // below.
        shadowOf(list).performItemClick(0);
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        db().execSQL("UPDATE ListStories SET Flag = 2 WHERE _id = 1;");
        // No ListStories screen runs, so the result is delivered by hand. After story 1 is marked
        // read, the row's "count" entry becomes one read of three.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals("1 / 3", ((Map<?, ?>) list.getAdapter().getItem(0)).get("count"));

        controller.pause();
        assertEquals(list.getFirstVisiblePosition(), queryInt("SELECT Position FROM Settings;"));
    }

    @Test
    public void tappedCategoryOpensItsListAndOneWithAdsGoesThroughOpenCategory() {
        MainActivity main = start(MainActivity.class, null);
        ListView list = main.findViewById(R.id.userList);
        shadowOf(list).performItemClick(0);
        IntentForResult plain = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ListStories.class.getName(), plain.intent.getComponent().getClassName());
        assertEquals(1, plain.intent.getIntExtra("idOfMenu", 0));
        assertEquals("Греческие мифы", plain.intent.getStringExtra("Title"));
        // Category 1 is started with request code 0.
        assertEquals(0, plain.requestCode);

        shadowOf(list).performItemClick(2);
        IntentForResult ads = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, ads.intent.getIntExtra("idOfMenu", 0));
        // The category with ads is started with a negative code, which Android treats as asking
        // for no result.
        assertEquals(-1, ads.requestCode);
    }

    @Test
    public void busySpinnerShowsOnATapAndClosesWhenTheNextScreenResumes() {
        MainActivity main = start(MainActivity.class, null);
        // The tap shows the spinner before the list starts, and the list's onResume is what closes
        // it.
        shadowOf((ListView) main.findViewById(R.id.userList)).performItemClick(0);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        start(ListStories.class, next(main));
        assertFalse(spinner.isShowing());
    }
}
