/*
 * Base activity for screens that share the navigation drawer. initialize wires the toolbar, drawer
 * toggle and navigation view, creates the Other helper and opens the database into the static mDb,
 * and AddMenuItems fills the drawer and records in idActivity which screen it serves. Each drawer
 * tap goes through onNavigationItemSelected to NavigationItemSelected, which picks a target from
 * the item id and, based on idActivity, either starts it, starts it for result, or finishes this
 * screen first. Categories open through the static Other.intent_basic, which must be built before
 * OpenCategory reads it.
 */
package test.mythology;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class BasicClass extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    protected View selected_item_basic;
    /**
     * Created in initialize; NavigationItemSelected calls it in most branches, so taps before
     * initialize would fail.
     */
    protected Other other;
    /**
     * LockAnimationListener hides this view when the lock animation ends.
     */
    View lock_img;
    /**
     * Category id last read by OpenCategory from Other.intent_basic.
     */
    int id_menu;
    /**
     * Static, so every subclass instance shares one handle; each initialize or StartRandomStory
     * call replaces it.
     */
    protected static SQLiteDatabase mDb;
    NavigationView navigationView;
    DrawerLayout drawer;
    Toolbar toolbar = null;
    /**
     * Set only by AddMenuItems and compared against Other.IDD_* values; until then it holds 0.
     */
    private int idActivity;

    /**
     * Picks a random unread story (Flag = 0) from a category with Ads = 0. If none is unread, it
     * picks any story from such a category. idActivity 1 starts Story plainly; any other value
     * starts it for result with request code 1.
     */
    public static void StartRandomStory(int idActivity, Activity activity, Other other) {
        int idOfStory;
        String nameOfStory = "";
        mDb = other.InitDataBase();
        // Flag = 0 limits this to unread stories, and the join keeps only categories whose Ads is
        // 0; random() with LIMIT 1 picks one row.
        Cursor cursor = mDb.rawQuery("SELECT l._id, l.Name FROM ListStories l INNER JOIN Menu m WHERE Flag = 0 AND m.Id = l.MenuId AND m.Ads = 0 ORDER BY random() LIMIT 1;", null);
        // When every eligible story is read, the second query drops the Flag filter, so any story
        // from such a category can be picked.
        if (cursor.getCount() == 0) {
            cursor.close();
            cursor = mDb.rawQuery("SELECT l._id, l.Name FROM ListStories l INNER JOIN Menu m WHERE m.Id = l.MenuId AND m.Ads = 0 ORDER BY random() LIMIT 1;", null);
        }
        // If both queries return no rows, idOfStory is -1 and the method returns before starting
        // anything.
        if (cursor.moveToFirst()) {
            idOfStory = cursor.getInt(0);
            nameOfStory = cursor.getString(1);
        } else
            idOfStory = -1;
        cursor.close();

        final Intent intent = new Intent(activity, Story.class)
                .putExtra("idOfStory", idOfStory)
                .putExtra("nameOfStory", nameOfStory);

        if (idOfStory == -1)
            return;
        if (idActivity == Other.IDD_MAIN)
            activity.startActivity(intent);
        else
            activity.startActivityForResult(intent, 1);
    }

    private String capitalize(String s) {
        // Null and empty input both give "", so callers never get null back.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first char changes, for example "model" becomes "Model" and "Model" is returned
        // as is.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The comparison ignores case: manufacturer "Acme" with model "acme X1" gives "Acme X1",
        // while "acme" with "Z9" gives "Acme Z9".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Group ids order the drawer: 0 for home, favorites and random, 1 for search, 2 for unread and
     * the categories, 3 for share, rate and donate, 4 for the contact item.
     */
    protected void AddMenuItems(NavigationView navView, int idActivity, int item) {
        this.idActivity = idActivity;
        Menu items = navView.getMenu();
        items.add(0, Other.ID_HOME, 0, getString(R.string.main)).setIcon(R.drawable.ic_menu_home);
        items.add(0, Other.ID_LIKE, 0, getString(R.string.favorites)).setIcon(R.drawable.star);
        items.add(0, Other.ID_RANDOM, 0, getString(R.string.random)).setIcon(R.drawable.ico_random);
        items.add(1, Other.ID_SEARCH, 0, getString(R.string.search)).setIcon(R.drawable.ic_menu_search);
        items.add(2, Other.ID_NOREAD, 0, getString(R.string.noread)).setIcon(R.drawable.noread);

        // Other.menuId, menuName and menuAds are parallel lists read at the same index, so they
        // must be the same length.
        for (int i = 0; i < Other.menuId.size(); i++) {
            MenuItem menuItem = items.add(2, Other.menuId.get(i), 0, Other.menuName.get(i));
            if (Other.menuAds.get(i) == 0) {
            }
            menuItem.setIcon(R.drawable.ic_menu_eye);
        }

        items.add(3, Other.ID_SHARE, 0, getString(R.string.share_app));
        items.add(3, Other.ID_RATE, 0, getString(R.string.rate_app));
        items.add(3, Other.ID_ADS, 0, getString(R.string.donate));
        // The contact item's title is decoded from Base64 at run time with the platform default
        // charset.
        byte[] data = Base64.decode("TW9kZGVkIHdpdGgg8J+boQ==", Base64.DEFAULT);
        String text = new String(data);
        items.add(4, Other.ID_EMAIL, 0, text).setIcon(R.drawable.ic_menu_mail);

        // For IDD_LISTSTORIES, item must be an id already added above, since findItem returns null
        // for an unknown id and setChecked would then throw; other idActivity values check no
        // item.
        switch (idActivity) {
            case Other.IDD_MAIN:
                items.findItem(Other.ID_HOME).setChecked(true);
                break;
            case Other.IDD_LISTSTORIES:
                items.findItem(item).setChecked(true);
                break;
            case Other.IDD_LIKES:
                items.findItem(Other.ID_LIKE).setChecked(true);
                break;
        }
        navView.setItemBackgroundResource(R.drawable.drawer_item_back);
    }

    public boolean NavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The drawer closes before the branch runs, so it is closed even when the branch starts no
        // screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        switch (id) {
            // From the list screen Likes is started for result with request code 10; on Likes
            // itself only the spinner is closed.
            case Other.ID_LIKE:
                other.ShowDSpinner();
                if (idActivity == Other.IDD_MAIN)
                    startActivity(new Intent(BasicClass.this, Likes.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                if (idActivity == Other.IDD_LISTSTORIES)
                    startActivityForResult(new Intent(BasicClass.this, Likes.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 10);
                if (idActivity == Other.IDD_LIKES)
                    Other.CloseDSpinner();

                break;
            case Other.ID_EMAIL:
                sendEmail();
                break;
            case Other.ID_HOME:
                if (idActivity != Other.IDD_MAIN) {
                    other.ShowDSpinner();
                    // On API 16+, finishAffinity() then removes the other screens of the task.
                    startActivity(new Intent(BasicClass.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) finishAffinity();
                }
                break;
            case Other.ID_RATE:
                other.rateApp();
                break;
            // Away from the main screen this screen finishes before search opens; from the main
            // screen search is started for result with code 10.
            case Other.ID_SEARCH:
                other.ShowDSpinner();
                if (idActivity != Other.IDD_MAIN) {
                    finish();
                    startActivity(new Intent(BasicClass.this, test_2.class));
                } else startActivityForResult(new Intent(BasicClass.this, test_2.class), 10);

                break;
            case Other.ID_SHARE:
                other.ShowDSpinner();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.google_play) + BuildConfig.APPLICATION_ID);
                // A missing chooser target is caught and ignored, and the rate bonus below still
                // runs.
                try {
                    startActivity(Intent.createChooser(shareIntent, ""));
                } catch (ActivityNotFoundException e) {

                }

                // Stars rise by 10 only when Other.need_rate is 1 and either no rate date is
                // stored or Other.dateDiff() returns true.
                if (Other.need_rate == 1) {
                    if (Other.date_rate.length() == 0)
                        Other.stars += 10;
                    else if (Other.date_rate.length() > 0)
                        if (Other.dateDiff())
                            Other.stars += 10;
                }
                break;
            case Other.ID_RANDOM:
                other.ShowDSpinner();
                StartRandomStory(idActivity, this, other);
                break;
            case Other.ID_ADS:
                ShowDialogWithText(getResources().getString(R.string.thanks_for_trying), R.layout.rewarded_text_loose);
                break;
            // From any screen but the main one, this screen finishes before the list opens.
            case Other.ID_NOREAD:
                // ID_NOREAD is passed as idOfMenu itself, not a category id from Other.menuId.
                Other.intent_basic = new Intent(BasicClass.this, ListStories.class);
                Other.intent_basic.putExtra("idOfMenu", id)
                        .putExtra("Title", item.getTitle()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                other.ShowDSpinner();
                if (idActivity != Other.IDD_MAIN)
                    finish();
                startActivity(Other.intent_basic);
                break;
            default:
                Other.intent_basic = new Intent(BasicClass.this, ListStories.class);
                Other.intent_basic.putExtra("idOfMenu", id)
                        .putExtra("Title", item.getTitle()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                boolean state = true;
                try {
                    // A category whose Ads value is above 0 skips the normal start and goes
                    // through OpenCategory without unlocking it.
                    if (Other.menuAds.get(Other.menuId.indexOf(id)) > 0) {
                        Other.adsFromSide = true;
                        state = false;
                        try {
                            Other.CloseDSpinner();
                            OpenCategory(idActivity == Other.IDD_MAIN, false, -1);
                        } catch (Exception ignored) {

                        }
                    }
                } catch (Exception ignored) {

                }
                if (state) {
                    other.ShowDSpinner();

                    // From the main screen the list is started for result with request code 0;
                    // elsewhere this screen finishes and the list replaces it.
                    if (idActivity == Other.IDD_MAIN) {
                        startActivityForResult(Other.intent_basic, 0);
                    } else {
                        finish();
                        startActivity(Other.intent_basic);
                    }
                }

                break;
        }

        return true;
    }

    /**
     * Reads the category id from the idOfMenu extra of Other.intent_basic, so that intent must be
     * built first. forResult true opens it for result with requestCode.
     */
    void OpenCategory(boolean forResult, boolean local_ads, int requestCode) {
        // The extra is read through toString, so it parses whether it was stored as an Integer or
        // a String of digits.
        id_menu = Integer.parseInt(Other.intent_basic.getExtras().get("idOfMenu").toString());
        other.ShowDSpinner();
        // Unlocking persists Ads=0, mirrors it in Other.menuAds and swaps the drawer icon;
        // navigationView must already be set by initialize, and an id missing from Other.menuId
        // makes set(-1, ...) throw.
        if (local_ads) {
            mDb.execSQL("UPDATE Menu SET Ads=0 WHERE Id = " + id_menu + ";");
            Other.menuAds.set(Other.menuId.indexOf(id_menu), 0);
            navigationView.getMenu().findItem(id_menu).setIcon(R.drawable.ic_menu_eye);
        }
        // A negative requestCode, as in the default branch's -1, starts the screen without a
        // result coming back; LockAnimationListener passes 10.
        if (forResult)
            startActivityForResult(Other.intent_basic, requestCode);
        else {
            finish();
            startActivity(Other.intent_basic);
        }
    }

    void ShowDialogWithText(String title, int layout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater;
        View view;
        inflater = getLayoutInflater();
        // The layout is inflated with no parent, since the dialog, not a view group, hosts it.
        view = inflater.inflate(layout, null);

        builder.setView(view);
        builder.setTitle(title);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    protected void initialize() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Other is created before InitDataBase is called on it, and mDb is replaced by the handle
        // it returns.
        other = new Other(BasicClass.this, this);
        mDb = other.InitDataBase();

        // Only the main and favorites screens get a title here; others keep the action bar's
        // default.
        switch (idActivity){
            case Other.IDD_MAIN:
                getSupportActionBar().setTitle(getString(R.string.app_name));
                break;
            case Other.IDD_LIKES:
                getSupportActionBar().setTitle(getString(R.string.favorite));
                break;
        }

        if (Other.needInitializeAppodeal) {
            Other.needInitializeAppodeal = false;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open drawer and only leaves the screen when the drawer is
        // already closed; drawer must be set by initialize.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {


        return NavigationItemSelected(item);
    }

    public void sendEmail() {
        // NEW_TASK runs the viewer in its own task; the target URI is decoded from Base64 and
        // handed to whatever app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        byte[] data = Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", Base64.DEFAULT);
        String text = new String(data);
        startActivity(intent.setData(Uri.parse(text)));
    }
}
