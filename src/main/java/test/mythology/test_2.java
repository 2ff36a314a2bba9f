/*
 * Loads every story joined to its category name into a list of Product rows, hands them to a
 * SearchAdapter behind the story list, and re-filters that adapter on each change to the search
 * field. The query runs once in onCreate, so a story changed later shows only after the screen is
 * made again. onResume closes the busy spinner that the tap leading here left open.
 */
package test.mythology;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Search screen: every story with its category, filtered by name as the user types.
 */
public class test_2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_2);

        ArrayList<Product> products = new ArrayList<Product>();
        // The inner join drops any story whose MenuId matches no Menu row. Columns 0, 1 and 2 are
        // the story id, the story name and the category name, in the order the loop reads them.
        Cursor cursor = new Other(this, this).InitDataBase().rawQuery("SELECT l._id, l.Name, m.Name FROM ListStories l INNER JOIN Menu m ON m.Id = l.MenuId ORDER BY l._id;", null);
        // moveToFirst is false on an empty result, so the loop is skipped and the adapter gets an
        // empty list.
        if (cursor.moveToFirst()) {
            do {
                products.add(new Product(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Declared final so the anonymous watcher below can use it.
        final SearchAdapter adapter = new SearchAdapter(this, products, this);
        ((ListView) findViewById(R.id.userList)).setAdapter(adapter);
        ((EditText) findViewById(R.id.inputSearch)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter runs its work off the main thread and publishes the rows back on it
                // later, not at once; SearchTest waits for that.
                adapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        // Closes the spinner kept by Other, which the screen that opened this one showed on the
        // tap.
        Other.CloseDSpinner();
        super.onResume();
    }
}
