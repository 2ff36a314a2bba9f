/*
 * Checks the favourites screen. It lists only stories with Flag 3 and opens the tapped one. With
 * no such story it finishes at once and shows the no-likes toast.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LikesTest extends AppTest {

    @Test
    public void favouritesListTheLikedStoriesAndOpenTheTappedOne() {
        MainActivity main = start(MainActivity.class, null);
        // Flag 3 marks a liked story; the fresh database has none, so story 4 becomes the only
        // row.
        db().execSQL("UPDATE ListStories SET Flag = 3 WHERE _id = 4;");
        select(main, Other.ID_LIKE);
        Likes likes = start(Likes.class, next(main));
        ListView list = likes.findViewById(R.id.userList);
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("Молот Тора", ListStoriesTest.text(list.getChildAt(0), R.id.textview_title));
        shadowOf(list).performItemClick(0);
        assertEquals(4, next(likes).getIntExtra("idOfStory", 0));
    }

    @Test
    public void favouritesWithNoLikedStoryCloseWithAToast() {
        // Started with no intent, and the fresh database has no liked story, so the screen closes
        // during setup.
        Likes likes = start(Likes.class, null);
        assertTrue(likes.isFinishing());
        assertEquals(likes.getString(R.string.no_likes), ShadowToast.getTextOfLatestToast());
    }
}
