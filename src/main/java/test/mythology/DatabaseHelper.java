/*
 * Opens a prebuilt SQLite database shipped in the app assets. The constructor copies the asset
 * into the app's databases folder when no copy is there, then opens it; if the stored version is
 * below DB_VERSION, the framework calls onUpgrade, which only sets mNeedUpdate. A caller must then
 * run updateDataBase, which saves the user's story flags and positions, category positions,
 * unlocked categories and the Settings row into static fields, deletes the file, copies the asset
 * again and writes the saved values back.
 */
package test.mythology;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes the next open call onUpgrade and so marks the asset for recopy.
     */
    private static final int DB_VERSION = 45;
    private static String DB_NAME = "illusion.db";
    /**
     * Static and set again by each constructor call, so every instance shares the last computed
     * path.
     */
    private static String DB_PATH = "";
    private SQLiteDatabase mDataBase;
    private final Context mContext;
    private boolean mNeedUpdate = false;
    public static String lang;
    public static int needRate;
    public static int stars;
    public static String lastShow;
    public static int position;
    /**
     * Static lists filled by GetUserDataFromOldDB and read by InsertUserDataToNewDB;
     * idListStories, flagListStories and positionListStories are parallel by index, as are idMenu
     * and positionMenu.
     */
    public static ArrayList<Integer>
            idListStories,
            positionListStories,
            flagListStories,
            idMenu,
            positionMenu,
            idCategoriesNoAds;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
        this.mContext = context;

        // Copying comes before the first open so the helper opens the asset's tables rather than a
        // new empty file.
        copyDataBase();

        // This open compares the file's stored version with DB_VERSION and can call onUpgrade.
        this.getReadableDatabase();
    }

    private void GetUserDataFromOldDB() {
        idListStories = new ArrayList<>();
        positionListStories = new ArrayList<>();
        flagListStories = new ArrayList<>();
        idMenu = new ArrayList<>();
        positionMenu = new ArrayList<>();
        idCategoriesNoAds = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        // Only rows with progress, a flag or a position above 0, are saved, since fresh rows from
        // the asset already hold 0.
        Cursor myCursor = db.rawQuery("SELECT _id, Flag, Position FROM ListStories WHERE Flag > 0 OR Position > 0;", null);
        if (myCursor.moveToFirst()) {
            do {
                idListStories.add(myCursor.getInt(0));
                flagListStories.add(myCursor.getInt(1));
                positionListStories.add(myCursor.getInt(2));
            }
            while (myCursor.moveToNext());
        }
        myCursor.close();
        myCursor = db.rawQuery("SELECT Id, Position FROM Menu WHERE Position > 0;", null);
        if (myCursor.moveToFirst()) {
            do {
                idMenu.add(myCursor.getInt(0));
                positionMenu.add(myCursor.getInt(1));
            } while (myCursor.moveToNext());
        }
        myCursor.close();

        // A failing query here is ignored and leaves idCategoriesNoAds empty or partly filled, so
        // unlocked categories are then not restored.
        try {
            myCursor = db.rawQuery("SELECT Id FROM Menu WHERE Ads=0;", null);
            if (myCursor.moveToFirst()) {
                do {
                    idCategoriesNoAds.add(myCursor.getInt(0));
                } while (myCursor.moveToNext());
            }
            myCursor.close();
        } catch (Exception ignored) {

        }

        // Columns are read by position: 0 lang, 1 needRate, 2 stars, 3 lastShow, 4 position; if
        // column 4 cannot be read, position becomes 0. An empty Settings table leaves the old
        // static values.
        myCursor = db.rawQuery("SELECT * FROM Settings;", null);
        if (myCursor.moveToFirst()) {
            lang = myCursor.getString(0);
            needRate = myCursor.getInt(1);
            stars = myCursor.getInt(2);
            lastShow = myCursor.getString(3);
            try {
                position = myCursor.getInt(4);
            } catch (Exception ignored) {
                position = 0;
            }
        }
        myCursor.close();
        db.close();
    }

    private void InsertUserDataToNewDB() {
        SQLiteDatabase db = this.getWritableDatabase();

        for (int j = 0; j < idMenu.size(); j++) {
            // Values are ints joined straight into the SQL, for example id 7 with position 3 gives
            // UPDATE Menu SET Position = 3 WHERE Id = 7.
            String sql = "UPDATE Menu SET Position = " + positionMenu.get(j) + " WHERE Id = " + idMenu.get(j) + ";";
            db.execSQL(sql);
        }

        for (int j = 0; j < idCategoriesNoAds.size(); j++) {
            String sql = "UPDATE Menu SET Ads=0 WHERE Id = " + idCategoriesNoAds.get(j) + ";";
            db.execSQL(sql);
        }

        for (int j = 0; j < idListStories.size(); j++) {
            String sql = "UPDATE ListStories SET Position = " + positionListStories.get(j) + ", Flag = " + flagListStories.get(j) + " WHERE _id = " + idListStories.get(j) + ";";
            db.execSQL(sql);
        }

        // This UPDATE has no WHERE, so every Settings row gets the values. Lang and LastShow are
        // bound as parameters, and String.valueOf turns a null one into the text "null".
        String sql = "UPDATE Settings Set NeedRate = " + needRate + ", Stars = " + stars + ", Position = " + position + ", Lang = ?, LastShow = ?;";
        db.execSQL(sql, new Object[]{String.valueOf(lang), String.valueOf(lastShow)});

        db.close();
    }

    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    private void copyDBFile() throws IOException {
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        OutputStream mOutput = new FileOutputStream(DB_PATH + DB_NAME);
        byte[] mBuffer = new byte[1024];
        int mLength;
        // The asset is copied in 1024-byte chunks; read returns -1 at the end, which ends the
        // loop.
        while ((mLength = mInput.read(mBuffer)) > 0)
            mOutput.write(mBuffer, 0, mLength);
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    private void copyDataBase() {
        if (!checkDataBase()) {
            // Opening and closing first creates the databases folder, so the FileOutputStream
            // below can open its path; the copy then overwrites the file that opening created.
            this.getReadableDatabase();
            this.close();
            try {
                copyDBFile();
            } catch (IOException mIOException) {
                // An Error is not caught by catch blocks for Exception, so a failed copy stops the
                // constructor.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    @Override
    public synchronized void close() {
        // mDataBase is set only by openDataBase, so it can still be null here.
        if (mDataBase != null)
            mDataBase.close();

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Replacing the file is not done here but later, in updateDataBase.
        if (newVersion > oldVersion)
            mNeedUpdate = true;
    }

    public boolean openDataBase() throws SQLException {
        String mPath = DB_PATH + DB_NAME;
        // CREATE_IF_NECESSARY makes an empty database when no file is at the path.
        mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    public void updateDataBase() throws IOException {
        // Does nothing unless the constructor's open flagged an upgrade.
        if (mNeedUpdate) {

            boolean worked = false;

            File dbFile = new File(DB_PATH + DB_NAME);
            if (dbFile.exists()) {
                worked = true;
                // User data must be read before the delete, because copyDataBase only copies when
                // the file is missing.
                GetUserDataFromOldDB();
                dbFile.delete();
            }

            copyDataBase();

            mNeedUpdate = false;

            // Restoring only runs when an old file existed, since otherwise the static lists were
            // never filled.
            if (worked) InsertUserDataToNewDB();
        }
    }
}
