package test.mythology;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up: every test opens its own copy of the shipped database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetStaticState() {
        // A null menu list makes Other.InitDataBase open this test's database afresh.
        Other.menuId = null;
    }

    static SQLiteDatabase db() {
        return new Other(RuntimeEnvironment.getApplication(), null).InitDataBase();
    }

    static int queryInt(String sql) {
        Cursor cursor = db().rawQuery(sql, null);
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        return value;
    }

    /** The first row of a query, its columns joined by "|". */
    static String row(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        StringBuilder row = new StringBuilder();
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) row.append(cursor.getString(i)).append('|');
        }
        cursor.close();
        return row.toString();
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent story(int id, int num, int count, int menu) {
        return new Intent(RuntimeEnvironment.getApplication(), Story.class).putExtra("idOfStory", id)
                .putExtra("numOfStory", num).putExtra("countStories", count).putExtra("idOfMenu", menu)
                .putExtra("nameOfStory", "Story " + id);
    }

    static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Selects a drawer item as a tap on it does. */
    static void select(BasicClass screen, int itemId) {
        screen.NavigationItemSelected(screen.navigationView.getMenu().findItem(itemId));
    }
}
