/*
 * Checks when Other shows the rating prompt. prompts reports whether tryRateApp showed a new
 * dialog by comparing the latest dialog before and after the call. ago turns an age in
 * milliseconds into a date_rate string, a past time in epoch milliseconds. The first prompt comes
 * at 100 stars; later ones need 50 stars and more than a day since date_rate.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rating prompt's rules. */
public class OtherTest extends AppTest {

    /**
     * One day in milliseconds.
     */
    static final long DAY = 86_400_000L;

    static Other other() {
        MainActivity main = start(MainActivity.class, null);
        return new Other(main, main);
    }

    static boolean prompts(Other other) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        other.tryRateApp();
        return ShadowAlertDialog.getLatestAlertDialog() != before;
    }

    static String ago(long millis) {
        return "" + (System.currentTimeMillis() - millis);
    }

    @Test
    public void dateDiffIsTrueOnlyADayAfterTheLastPrompt() {
        // An empty date_rate means no prompt has been shown yet, and dateDiff is false for it.
        Other.date_rate = "";
        assertFalse(Other.dateDiff());
        // A minute short of a day is too soon, while one millisecond past a day is enough.
        Other.date_rate = ago(DAY - 60_000);
        assertFalse(Other.dateDiff());
        Other.date_rate = ago(DAY + 1);
        assertTrue(Other.dateDiff());
    }

    @Test
    public void firstPromptComesAtOneHundredStars() {
        Other other = other();
        Other.stars = 99;
        assertFalse(prompts(other));
        Other.stars = 100;
        assertTrue(prompts(other));
        // Showing the prompt resets the stored stars to 0 and stores date_rate as LastShow.
        assertEquals(0, queryInt("SELECT Stars FROM Settings;"));
        assertEquals(Other.date_rate + "|", row(db(), "SELECT LastShow FROM Settings;"));
    }

    @Test
    public void laterPromptsComeAtFiftyStarsADayAfterTheLast() {
        Other other = other();
        Other.stars = 50;
        Other.date_rate = ago(DAY - 60_000);
        assertFalse(prompts(other));
        Other.date_rate = ago(DAY + 1);
        Other.stars = 49;
        assertFalse(prompts(other));
        Other.stars = 50;
        assertTrue(prompts(other));
    }

    @Test
    public void laterKeepsTheRatingPendingAndNeverEndsIt() {
        Other other = other();
        Other.stars = 100;
        prompts(other);
        // Later keeps NeedRate at 1. Only the negative button, pressed on a second prompt, sets it
        // to 0.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, queryInt("SELECT NeedRate FROM Settings;"));
        other.showDialogRate();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, queryInt("SELECT NeedRate FROM Settings;"));
    }
}
