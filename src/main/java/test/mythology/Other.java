/*
 * Holds app-wide state and helpers: opens the database once, caches menu lists and rating settings
 * in static fields, manages the single loading-spinner dialog, and runs the rate prompt.
 * InitDataBase opens the database and loads the Menu and Settings data into the statics.
 * UpdateRateDb writes the rating fields back, and tryRateApp decides whether to show the prompt.
 * Instances carry the Context used to build dialogs and start activities.
 */
package test.mythology;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.ArrayList;

public class Other {
    private Context context;
    private Activity activity;

    public static final int IDD_MAIN = 1;
    public static final int IDD_LISTSTORIES = 2;
    public static final int IDD_LIKES = 3;
    /**
     * Set by each screen's onResume and included in the spinner log.
     */
    public static int currentIdActivity;

    public static Intent intent_basic;
    /**
     * Filled by GetDataFromDBMenu in Menu row order; MainActivity holds these same list objects.
     */
    public static ArrayList<Integer> menuId;
    public static ArrayList<String> menuName;
    public static ArrayList<Integer> menuAds;

    public static boolean adsFromSide;

    public static boolean needInitializeAppodeal = true;

    static final int ID_ABOUT = 10004;
    static final int ID_ADS = 10010;
    static final int ID_EMAIL = 10008;
    static final int ID_HOME = 10001;
    static final int ID_LANG = 10006;
    static final int ID_LIKE = 10002;
    /**
     * ListStories compares idMenu with ID_NOREAD to switch to the unread-stories listing.
     */
    static final int ID_NOREAD = 10011;
    static final int ID_RANDOM = 10009;
    static final int ID_RATE = 10007;
    static final int ID_SEARCH = 10005;
    static final int ID_SHARE = 10003;

    // RATE
    static int need_rate = 1;
    static int stars;
    static String date_rate = "";
    /**
     * Star count needed for the first prompt; need_stars_again applies once a prompt time is
     * stored.
     */
    private int need_stars = 100;
    private int need_stars_again = 50;
    private static int next_millis = 86_400_000; // 1 day

    private static SQLiteDatabase mDb;
    /**
     * Only the most recent spinner dialog is kept, and num_dlg counts how many are open.
     */
    private static AlertDialog dlg;
    static int num_dlg;

    Other(Context context, Activity activity)
    {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Dismisses only the dialog currently in dlg, and lowers the counter only if it was showing.
     */
    public static void CloseDSpinner() {
        try {
            if (dlg != null && dlg.isShowing()) {
                dlg.hide();
                dlg.dismiss();
                num_dlg--;
                Log.i("Spinner", "num_dlg " + num_dlg);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Menu is read by column position: 0 is id, 1 is name, 4 is the ad flag.
     */
    private void GetDataFromDBMenu() {
        menuId = new ArrayList<>();
        menuName = new ArrayList<>();
        menuAds = new ArrayList<>();

        Cursor query_params = mDb.rawQuery("SELECT * FROM Menu;", null);
        if (query_params.moveToFirst()) {
            do {
                menuId.add(query_params.getInt(0));
                menuName.add(query_params.getString(1));
                try {
                    // If column 4 cannot be read, that row adds no ad flag, so menuAds can be
                    // shorter than menuId.
                    menuAds.add(query_params.getInt(4));
                } catch (Exception ignored) {
                }
            } while (query_params.moveToNext());
        }
        query_params.close();

        query_params = mDb.rawQuery("SELECT * FROM Settings;", null);
        if (query_params.moveToFirst()) {
            // Settings columns by position: 1 is NeedRate, 2 is Stars, 3 is LastShow.
            need_rate = query_params.getInt(1);
            if (need_rate == 1) {
                stars = query_params.getInt(2);
                date_rate = query_params.getString(3);
                // Stored text containing "null" is treated as no previous prompt.
                if (date_rate == null || date_rate.contains("null"))
                    date_rate = "";
            }
        }
        query_params.close();
    }

    /**
     * Calls InitDataBase first so mDb is open, then writes all three rating fields to every
     * Settings row.
     */
    private void UpdateRateDb() {
        mDb = InitDataBase();
        mDb.execSQL("UPDATE Settings SET " +
                "NeedRate = " + need_rate + ", Stars = " + stars + ", LastShow = '" + date_rate + "';");
    }

    /**
     * True once next_millis has passed since the stored time; for example, a stored 1000 returns
     * true from 86,401,000 ms on. An empty stored time returns false.
     */
    public static boolean dateDiff() {
        if (date_rate.contains("null") || date_rate == null) date_rate = "";

        if (date_rate.length() > 0) {
            long diff = System.currentTimeMillis() - (Long.parseLong(date_rate) + next_millis);
            return diff >= 0;
        }
        return false;
    }

    public SQLiteDatabase InitDataBase() {
        // The database is reopened, and the menu reloaded, whenever the connection or either menu
        // list is missing.
        if (mDb == null || menuId == null || menuName == null) {
            DatabaseHelper myDbHelper = new DatabaseHelper(context);
            // ПОДГОТАВЛИВАЕМ БАЗУ ДАННЫХ
            try {
                myDbHelper.updateDataBase();

                // ОТКРЫВАЕМ ПОДКЛЮЧЕНИЕ
                mDb = myDbHelper.getWritableDatabase();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            // Runs after opening, so the static menu lists and rating fields are filled before the
            // connection is returned.
            GetDataFromDBMenu();
        }
        return mDb;
    }

    public void ShowDSpinner() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ProgressBar progressBar = new ProgressBar(context);
        // The spinner dialog holds just an indeterminate ProgressBar on a transparent background.
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.spinner));
        builder.setView(progressBar);
        dlg = builder.create();
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        try {
            dlg.show();
            // The counter rises only if show() did not throw.
            num_dlg++;
            Log.i("Spinner", "num_dlg " + num_dlg + " activity " + currentIdActivity);
        } catch (Exception ignored) {
        }
    }

    public void rateApp() {
        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
        }
        // Marks rating as done and persists it.
        need_rate = 0;
        UpdateRateDb();
    }

    public void showDialogRate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.want_rate)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            context.startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app")));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
                        }
                        need_rate = 0;
                        UpdateRateDb();
                    }
                })
            .setNeutralButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    UpdateRateDb();
                }
            })
            .setNegativeButton(context.getString(R.string.never), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    need_rate = 0;
                    UpdateRateDb();
                }
            });
        builder.create().show();
    }

    /**
     * Persists the current counters first, then prompts: with no prior prompt it needs need_stars
     * (100); after one, a full day plus need_stars_again (50).
     */
    void tryRateApp() {
        UpdateRateDb();
        if (date_rate.contains("null") || date_rate == null) date_rate = "";
        if (date_rate.length() == 0 && stars >= need_stars) {
            showDialogRate();
            // After a prompt, stars reset and the current time is stored, which starts the one-day
            // wait.
            stars = 0;
            date_rate = "" + System.currentTimeMillis();
            UpdateRateDb();
        } else if (date_rate.length() > 0) {
            if (System.currentTimeMillis() - (Long.parseLong(date_rate) + next_millis) >= 0 && stars >= need_stars_again) {
                showDialogRate();
                stars = 0;
                date_rate = "" + System.currentTimeMillis();
                UpdateRateDb();
            }
        }
    }
}
