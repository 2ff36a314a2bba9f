/*
 * Drives navigation drawer items through select and checks the intent or dialog each one gives,
 * plus the database or static state it changes. Most tests start MainActivity; the home test
 * starts a category list. Ids follow the shipped data: stories 1 to 3 are in category 1, 4 to 6 in
 * category 2 and 7 to 9 in category 3, the one with ads.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.view.GravityCompat;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class DrawerTest extends AppTest {

    @Test
    public void shareAppSendsTheStoreAddressAndAddsStarsWhileARatingIsPending() {
        MainActivity main = start(MainActivity.class, null);
        select(main, Other.ID_SHARE);
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.google_play) + BuildConfig.APPLICATION_ID, send.getStringExtra(Intent.EXTRA_TEXT));
        // The test expects exactly 10 stars after this one share.
        assertEquals(10, Other.stars);
    }

    @Test
    public void rateOpensTheStorePageAndStoresThatNoRatingIsNeeded() {
        MainActivity main = start(MainActivity.class, null);
        select(main, Other.ID_RATE);
        Intent store = next(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rating opens the store through the market scheme and clears NeedRate at once, whatever
        // the user then does in the store.
        assertEquals("market://details?id=com.example.app", store.getDataString());
        assertEquals(0, queryInt("SELECT NeedRate FROM Settings;"));
    }

    @Test
    public void thanksItemShowsTheThanksDialog() {
        MainActivity main = start(MainActivity.class, null);
        select(main, Other.ID_ADS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.thanks_for_trying), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void homeReturnsToTheMainScreenAndClosesTheOthers() {
        ListStories list = start(ListStories.class, ListStoriesTest.category(1, "Греческие мифы"));
        select(list, Other.ID_HOME);
        Intent home = next(list);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly REORDER_TO_FRONT, so the running main screen is brought
        // forward instead of a new one being made.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());
        assertTrue(list.isFinishing());
    }

    @Test
    public void linkItemOpensItsAddress() {
        MainActivity main = start(MainActivity.class, null);
        select(main, Other.ID_EMAIL);
        Intent link = next(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertNotNull(link.getData());
    }

    @Test
    public void categoryItemOpensItsList() {
        MainActivity main = start(MainActivity.class, null);
        // Category items use the category id as their item id, so item 2 opens category 2.
        select(main, 2);
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ListStories.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(2, open.intent.getIntExtra("idOfMenu", 0));
        assertEquals("Скандинавские мифы", open.intent.getStringExtra("Title"));
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity main = start(MainActivity.class, null);
        // Opened without animation, so the drawer is fully open before back is pressed.
        main.drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Robolectric draws no frames, so the drawer's closing slide is stepped here.
        for (int i = 0; i < 20 && main.drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // computeScroll moves the drawer's settle animation on by the time idled above.
            main.drawer.computeScroll();
        }
        assertFalse(main.drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer; the second, with the drawer shut, finishes the
        // screen.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreadListsOnlyUnreadStories() {
        MainActivity main = start(MainActivity.class, null);
        // Marking story 1 read (Flag 2) leaves eight of nine unread, and the first of them is
        // story 2.
        db().execSQL("UPDATE ListStories SET Flag = 2 WHERE _id = 1;");
        select(main, Other.ID_NOREAD);
        ListStories unread = start(ListStories.class, next(main));
        ListView list = unread.findViewById(R.id.userList);
        assertEquals(8, list.getCount());
        shadowOf(list).populateItems();
        assertEquals("Ящик Пандоры", ListStoriesTest.text(list.getChildAt(0), R.id.textview_title));
    }

    @Test
    public void randomPicksAnUnreadStoryOfACategoryWithoutAds() {
        MainActivity main = start(MainActivity.class, null);
        // Only story 5 stays unread and its category has no ads, so the pick can land on no other
        // story.
        db().execSQL("UPDATE ListStories SET Flag = 2 WHERE _id != 5;");
        select(main, Other.ID_RANDOM);
        assertEquals(5, next(main).getIntExtra("idOfStory", 0));
    }

    @Test
    public void randomTakesAnyStoryOfACategoryWithoutAdsWhenAllAreRead() {
        MainActivity main = start(MainActivity.class, null);
        // Every story outside category 3 is read. The pick keeps away from the category with ads,
        // so it falls back to a read story with an id of at most 6.
        db().execSQL("UPDATE ListStories SET Flag = 2 WHERE MenuId != 3;");
        select(main, Other.ID_RANDOM);
        assertTrue(next(main).getIntExtra("idOfStory", 0) <= 6);
    }
}
