package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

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
        assertEquals(10, Other.stars);
    }

    @Test
    public void rateOpensTheStorePageAndStoresThatNoRatingIsNeeded() {
        MainActivity main = start(MainActivity.class, null);
        select(main, Other.ID_RATE);
        Intent store = next(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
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
}
