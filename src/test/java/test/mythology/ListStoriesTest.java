/*
 * Checks a category's story list: its title, rows, row tap, saved scroll place, and the rating
 * prompt it shows once enough stars are gathered. category builds the intent a list needs, with
 * the category id and its title, and text reads a TextView inside a row. Other test classes use
 * both helpers.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ListStoriesTest extends AppTest {

    static Intent category(int id, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), ListStories.class).putExtra("idOfMenu", id).putExtra("Title", title);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryListsItsStoriesOpensTheTappedOneAndKeepsItsPosition() {
        // A stored position for category 1. The check below only asks that pausing writes back the
        // list's first visible row, whatever that is here.
        db().execSQL("UPDATE Menu SET Position = 2 WHERE Id = 1;");
        ActivityController<ListStories> controller = Robolectric.buildActivity(ListStories.class, category(1, "Греческие мифы")).setup();
        ListStories screen = controller.get();
        assertEquals("Греческие мифы", screen.getSupportActionBar().getTitle());
        ListView list = screen.findViewById(R.id.userList);
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Прометей и огонь", text(row, R.id.textview_title));
        // The first row shows its read time in minutes, and it has the unread icon because a fresh
        // database sets no flag.
        assertEquals("2 мин", text(row, R.id.textview_readtime));
        assertEquals(R.drawable.noread, shadowOf(((ImageView) row.findViewById(R.id.imageview_icon)).getDrawable()).getCreatedFromResId());

        // Tapping row 1 opens story 2 and passes its place in the list counted from 0, the list
        // length and the category, which the story screen's bar uses.
        shadowOf(list).performItemClick(1);
        Intent open = next(screen);
        assertEquals(2, open.getIntExtra("idOfStory", 0));
        assertEquals(1, open.getIntExtra("numOfStory", -1));
        assertEquals(3, open.getIntExtra("countStories", 0));
        assertEquals(1, open.getIntExtra("idOfMenu", 0));
        // Pausing is what stores the scroll place, so Menu.Position is read only after it.
        controller.pause();
        assertEquals(list.getFirstVisiblePosition(), queryInt("SELECT Position FROM Menu WHERE Id = 1;"));
    }

    @Test
    public void ratingPromptPastTheStarThresholdOpensTheStoreOnYes() {
        // The database is opened before stars is set. The screen then starts with 100 stars, the
        // count the first prompt needs according to OtherTest.
        db();
        Other.stars = 100;
        ListStories screen = start(ListStories.class, category(2, "Скандинавские мифы"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.want_rate), shadowOf(prompt).getTitle().toString());
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.app", next(screen).getDataString());
        assertEquals(0, queryInt("SELECT NeedRate FROM Settings;"));
        // Answering yes clears NeedRate and sets date_rate, the time the prompt was last shown.
        assertFalse(Other.date_rate.isEmpty());
    }
}
