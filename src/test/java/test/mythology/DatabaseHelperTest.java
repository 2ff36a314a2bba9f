/*
 * Checks the helper that installs the shipped database. A first open copies it to
 * databases/illusion.db. Opening after the stored version is lowered to 44 replaces the file with
 * the shipped one but keeps user data. The expected rows show what survives: story Flag and
 * Position, Menu Position and Ads, and every Settings column. Story Text, Menu Name and the
 * absence of stories the shipped file lacks all come from the new copy.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

public class DatabaseHelperTest extends AppTest {

    @Test
    public void firstRunCopiesTheShippedDatabase() {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        assertTrue(new File(app.getApplicationInfo().dataDir, "databases/illusion.db").exists());
        // The shipped data has nine stories over three categories, and other tests rely on these
        // counts.
        assertEquals("9|3|", row(db, "SELECT COUNT(*), COUNT(DISTINCT MenuId) FROM ListStories;"));
    }

    @Test
    public void aVersionRiseReplacesTheFileAndCarriesTheUserDataOver() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // One open and close creates the file so it can be edited directly below.
        new DatabaseHelper(app).close();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(new File(app.getApplicationInfo().dataDir, "databases/illusion.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("UPDATE ListStories SET Flag = 3, Position = 40, Text = 'old' WHERE _id = 2;");
        old.execSQL("INSERT INTO ListStories (_id, Name, MenuId, Text, Flag) VALUES (99, 'gone', 1, 'x', 2);");
        old.execSQL("UPDATE Menu SET Position = 4, Name = 'old' WHERE Id = 1;");
        old.execSQL("UPDATE Menu SET Ads = 0 WHERE Id = 3;");
        old.execSQL("UPDATE Settings SET Lang = 'en', NeedRate = 0, Stars = 42, LastShow = '123', Position = 2;");
        // Lowered below the helper's version; after updateDataBase the version is expected to be
        // 45.
        old.setVersion(44);
        old.close();

        DatabaseHelper helper = new DatabaseHelper(app);
        helper.updateDataBase();
        SQLiteDatabase db = helper.getReadableDatabase();
        assertEquals("3|40|", row(db, "SELECT Flag, Position FROM ListStories WHERE _id = 2;"));
        assertTrue(row(db, "SELECT Text FROM ListStories WHERE _id = 2;").startsWith("<p>Пандоре"));
        // An empty row string means no row was found: story 99 existed only in the old file.
        assertEquals("", row(db, "SELECT Name FROM ListStories WHERE _id = 99;"));
        assertEquals("Греческие мифы|4|0|", row(db, "SELECT Name, Position, Ads FROM Menu WHERE Id = 1;"));
        assertEquals("0|", row(db, "SELECT Ads FROM Menu WHERE Id = 3;"));
        assertEquals("en|0|42|123|2|", row(db, "SELECT * FROM Settings;"));
        assertEquals(45, db.getVersion());
    }
}
