/*
 * Checks the story screen: the HTML it loads into the WebView and the bar with the story's place
 * and its previous and next buttons. It also covers the reading progress saved on pause, the theme
 * and text size kept in settings.txt, the mark-as dialog, random and share. page reads the last
 * loaded HTML, and flag reads a story's Flag. scroll gives the scroll view a child of a chosen
 * height, so scroll positions have a range. Flags seen here are 1 for in process, 2 for read and 3
 * for liked.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StoryTest extends AppTest {

    static String page(Story story) {
        // Holds the HTML the story passed to loadDataWithBaseURL.
        return shadowOf((WebView) story.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    static int flag(int id) {
        return queryInt("SELECT Flag FROM ListStories WHERE _id = " + id + ";");
    }

    /** Gives the page a height and scrolls the story to y. */
    static void scroll(Story story, int pageHeight, int y) {
        NestedScrollView scroll = story.findViewById(R.id.scroll);
        // Robolectric's WebView is never laid out, so a plain view of the page's height stands in.
        View page = new View(story);
        page.setMinimumHeight(pageHeight);
        scroll.removeAllViews();
        scroll.addView(page);
        // Laid out by hand because no layout pass runs here; the scroll view takes its range from
        // this height.
        page.layout(0, 0, scroll.getWidth(), pageHeight);
        scroll.setScrollY(y);
    }

    static String settingsFile(Story story) throws IOException {
        return new String(Files.readAllBytes(new File(story.getFilesDir(), "settings.txt").toPath()));
    }

    @Test
    public void storyShowsItsTextAndBarRestoresItsPlaceAndSavesItsProgress() {
        // A saved position of 50 percent. With a page 1000 high, the restore is expected to scroll
        // to 500.
        db().execSQL("UPDATE ListStories SET Position = 50 WHERE _id = 1;");
        ActivityController<Story> controller = Robolectric.buildActivity(Story.class, story(1, 0, 3, 1)).setup();
        Story story = controller.get();
        assertTrue(page(story).contains("<H3>Story 1</H3><p>Люди жили в холоде"));
        assertEquals(View.VISIBLE, story.findViewById(R.id.linear).getVisibility());
        assertEquals("1 / 3", ((TextView) story.findViewById(R.id.textNumStory)).getText().toString());
        assertEquals(View.INVISIBLE, story.findViewById(R.id.buttonPrev).getVisibility());
        assertEquals(View.VISIBLE, story.findViewById(R.id.buttonNext).getVisibility());

        WebView web = story.findViewById(R.id.webView);
        scroll(story, 1000, 0);
        // Called by hand because the page never finishes loading here, and restoring the saved
        // place waits for this call.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertEquals(500, ((NestedScrollView) story.findViewById(R.id.scroll)).getScrollY());

        // Still in the middle on leaving: the unread story is now in process at 50 %.
        controller.pause();
        assertEquals(1, flag(1));
        assertEquals(50, queryInt("SELECT Position FROM ListStories WHERE _id = 1;"));
        // Leaving midway also adds 2 stars.
        assertEquals(2, Other.stars);
    }

    @Test
    public void readingProgressRules() {
        // The bottom makes an unread story done, with 5 stars.
        ActivityController<Story> read = Robolectric.buildActivity(Story.class, story(1, 0, 3, 1)).setup();
        // A 1000-high page scrolled to 647 counts as reaching the bottom: Flag becomes 2 and 5
        // stars are added.
        scroll(read.get(), 1000, 647);
        read.pause();
        assertEquals(2, flag(1));
        assertEquals(5, Other.stars);
        // A page shorter than the view counts as read to the bottom.
        Robolectric.buildActivity(Story.class, story(2, 1, 3, 1)).setup().pause();
        assertEquals(2, flag(2));
        // Another 5 stars, 10 in all, since stars carries over between the stories of one test.
        assertEquals(10, Other.stars);
        // A flag set by hand is kept, even at the bottom, and adds no stars.
        ActivityController<Story> hand = Robolectric.buildActivity(Story.class, story(3, 2, 3, 1)).setup();
        shadowOf(hand.get()).clickMenuItem(R.id.menu_flag);
        RadioGroup flags = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radioGroup);
        // Checking a radio button writes the flag at once, so Flag 1 is stored before the pause
        // and reaching the bottom no longer changes it.
        flags.check(R.id.radioButtonProcess);
        scroll(hand.get(), 1000, 647);
        hand.pause();
        assertEquals(1, flag(3));
        assertEquals(10, Other.stars);
        // A story liked by hand adds 10 stars.
        flags.check(R.id.radioButtonLike);
        // Resuming and pausing again saves once more: the liked flag stays 3 and adds 10 stars.
        hand.resume().pause();
        assertEquals(3, flag(3));
        assertEquals(20, Other.stars);
    }

    @Test
    public void barButtonsOpenThePreviousAndNextStoryOfTheCategory() {
        Story first = start(Story.class, story(1, 0, 3, 1));
        first.findViewById(R.id.buttonNext).performClick();
        Intent next = next(first);
        // The current story finishes when it opens the next one, so stories don't pile up behind
        // it.
        assertTrue(first.isFinishing());
        assertEquals(2, next.getIntExtra("idOfStory", 0));
        assertEquals(1, next.getIntExtra("numOfStory", 0));
        assertEquals(3, next.getIntExtra("countStories", 0));

        // Story 3 is last of three (num 2), so the next button is hidden.
        Story last = start(Story.class, story(3, 2, 3, 1));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.buttonNext).getVisibility());
        last.findViewById(R.id.buttonPrev).performClick();
        Intent prev = next(last);
        assertEquals(2, prev.getIntExtra("idOfStory", 0));
        assertEquals(1, prev.getIntExtra("numOfStory", 0));
        // The name comes from the database row of story 2, not from the "Story" names the helper
        // puts in intents.
        assertEquals("Ящик Пандоры", prev.getStringExtra("nameOfStory"));
    }

    @Test
    public void themeAndTextSizeAreKeptInTheSettingsFile() throws IOException {
        Story story = start(Story.class, story(1, 0, 3, 1));
        shadowOf(story).clickMenuItem(R.id.menu_theme);
        // Switching the theme writes the file at once: the text zoom, then false, which goes with
        // the dark style; the next test reads it back the same way.
        assertTrue(page(story).contains("color: #fff; background-color: #000;"));
        assertEquals("100\nfalse", settingsFile(story));

        shadowOf(story).clickMenuItem(R.id.menu_text);
        SeekBar bar = (SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // setProgress alone changes nothing. The release of the thumb is called by hand, and it
        // applies the zoom and writes the file.
        bar.setProgress(180);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(180, story.settings.getTextZoom());
        assertEquals("180\nfalse", settingsFile(story));
    }

    @Test
    public void settingsFileIsReadBackWithDefaultsWhenMissing() throws IOException {
        Story plain = start(Story.class, story(1, 0, 3, 1));
        assertEquals(100, plain.settings.getTextZoom());
        assertTrue(page(plain).contains("color: #000; background-color: #fff;"));

        // Written before the next story opens: zoom 150 and false, which the screen reads as the
        // dark style.
        Files.write(new File(plain.getFilesDir(), "settings.txt").toPath(), "150\nfalse".getBytes());
        Story dark = start(Story.class, story(1, 0, 3, 1));
        assertEquals(150, dark.settings.getTextZoom());
        assertTrue(page(dark).contains("color: #fff; background-color: #000;"));
    }

    @Test
    public void markAsDialogWritesTheFlagAtOnce() {
        Story story = start(Story.class, story(4, 0, 3, 2));
        shadowOf(story).clickMenuItem(R.id.menu_flag);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(story.getString(R.string.mark_as), shadowOf(dialog).getTitle().toString());
        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(R.id.radioButtonLike);
        assertEquals(3, flag(4));
    }

    @Test
    public void randomFromTheMenuOpensAStoryOfACategoryWithoutAds() {
        // Story 7 is in the category with ads, yet random must land in a category with Ads = 0.
        Story story = start(Story.class, story(7, 0, 3, 3));
        shadowOf(story).clickMenuItem(R.id.menu_random);
        assertTrue(story.isFinishing());
        int id = next(story).getIntExtra("idOfStory", 0);
        assertEquals(0, queryInt("SELECT Ads FROM Menu WHERE Id = (SELECT MenuId FROM ListStories WHERE _id = " + id + ");"));
    }

    @Test
    public void shareSendsTheStoryTextWithTheStoreAddress() {
        Story story = start(Story.class, story(9, 2, 3, 3));
        shadowOf(story).clickMenuItem(R.id.menu_share);
        String text = sharedText(story);
        assertTrue(text.startsWith("Story 9\n\nКаменный сфинкс"));
        // The text is the story name, a blank line and the story text, ending with the store
        // address. Sharing also adds 10 stars.
        assertTrue(text.endsWith("\n\n" + story.getString(R.string.google_play) + "com.example.stories"));
        assertEquals(10, Other.stars);
    }

    static String sharedText(Story story) {
        // Sharing goes through a chooser, and the text sits in the wrapped send intent.
        Intent chooser = next(story);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void textRules() {
        // A trailing "/" drops the last two characters.
        db().execSQL("UPDATE ListStories SET Text = ? WHERE _id = 1;", new Object[] {"<p>end</p>//"});
        // Here "<p>end</p>//" loses its "//", and "<br/>" is expected right after what is left.
        assertTrue(page(start(Story.class, story(1, 0, 3, 1))).contains("<p>end</p><br/>"));
        // The shared text is cut at 2000 characters.
        db().execSQL("UPDATE ListStories SET Text = ? WHERE _id = 2;", new Object[] {new String(new char[3000]).replace('\0', 'a')});
        Story story = start(Story.class, story(2, 1, 3, 1));
        shadowOf(story).clickMenuItem(R.id.menu_share);
        String text = sharedText(story);
        // "Story 2\n\n" is 9 characters, so 1991 letters make the 2000 kept before the ellipsis
        // and the share note.
        String cut = "Story 2\n\n" + new String(new char[1991]).replace('\0', 'a');
        assertTrue(text.startsWith(cut + "... \n\n(" + story.getString(R.string.share) + ")\n"));
    }
}
