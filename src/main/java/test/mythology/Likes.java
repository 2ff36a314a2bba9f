/*
 * Shows the stories whose Flag is 3 as a tappable list and opens Story for the tapped one.
 * getDataFromDB fills four index-aligned lists from ListStories, and CreateListView turns them
 * into Recipe rows for a CustomListAdapter. Returning from Story runs both steps again, so the
 * list matches the current flags. With no matching stories, the activity closes instead of showing
 * an empty list.
 */
package test.mythology;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class Likes extends BasicClass
{
	ListView listView;
	ArrayList<Recipe> arrayList;

	/**
	 * These lists stay index-aligned, so position i in each describes the same row; storiesTime
	 * stays empty when the ReadTime query fails.
	 */
	private ArrayList<Integer> storiesId;
	private ArrayList<String> storiesName;
	private ArrayList<String> storiesImg;
	private ArrayList<Integer> storiesTime;

	private void CreateListView()
	{
		// No liked stories: the activity finishes and a toast explains why, so the index-0 reads
		// below never see an empty list.
		if(storiesId.size() == 0)
		{
			finish();
			Toast.makeText(getApplicationContext(), getString(R.string.no_likes), Toast.LENGTH_LONG).show();
			return;
		}

		listView = findViewById(R.id.userList);
		arrayList = new ArrayList<Recipe>();

		// Only the first row is checked, and that result decides image handling and layout for
		// every row.
		boolean hasImg = storiesImg.get(0) != null && storiesImg.get(0).length() > 0;

		boolean hasWithTime = false;
		// storiesTime is filled only by the ReadTime query, so a non-empty list means every row
		// has a time.
		if(storiesTime.size() > 0 && storiesTime.get(0) != null && storiesTime.get(0).toString().length() > 0) hasWithTime = true;

		for(int i = 0; i < storiesId.size(); i++)
		{
			if(hasWithTime)
			{
				// The flag is passed as 3 because the query selected only Flag = 3 rows.
				arrayList.add(new Recipe(hasImg ? storiesImg.get(i) : null, storiesName.get(i), 3, storiesTime.get(i)));
			}
			else
			{
				arrayList.add(new Recipe(hasImg ? storiesImg.get(i) : null, storiesName.get(i), 3));
			}
		}

		// An image row uses list_item; without images, the time decides between the two no-image
		// layouts.
		int idLayout = hasImg ? R.layout.list_item : (hasWithTime ? R.layout.list_item_no_img_with_time : R.layout.list_item_no_img);

		CustomListAdapter adapter = new CustomListAdapter(getApplicationContext(), idLayout, arrayList, hasImg, false, hasWithTime);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id)
			{
				Intent intent = new Intent(Likes.this, Story.class);
				// The tap index maps straight into the parallel lists because adapter rows were
				// added in the same order.
				intent.putExtra("idOfStory", storiesId.get(index).intValue()).putExtra("nameOfStory", storiesName.get(index));
				startActivityForResult(intent, 0);
			}
		});
	}

	void getDataFromDB()
	{
		// ПОЛУЧИЕ ДАННЫХ ИЗ БД И ЗАПОЛНЕНИЕ ИМИ АРРАЙЛИСТА

		storiesId = new ArrayList<Integer>();
		storiesName = new ArrayList<String>();
		storiesImg = new ArrayList<String>();
		storiesTime = new ArrayList<Integer>();

		Cursor query_params = null;
		// The query with ReadTime is tried first; if it throws, it is retried without that column.
		String params = "SELECT _id, Name, Img, ReadTime FROM ListStories WHERE Flag = 3;";
		try{
			query_params = mDb.rawQuery(params, null);
		}
		catch (Exception ignored)
		{
			params = "SELECT _id, Name, Img FROM ListStories WHERE Flag = 3;";
			query_params = mDb.rawQuery(params, null);
		}

		if (query_params.moveToFirst())
		{
			do
			{
				storiesId.add(query_params.getInt(0));
				storiesName.add(query_params.getString(1));
				storiesImg.add(query_params.getString(2));
				// Only the first query returns 4 columns, so a time is read only when that query
				// succeeded.
				if(query_params.getColumnCount() == 4)
					storiesTime.add(query_params.getInt(3));
			} while (query_params.moveToNext());
		}
		query_params.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Reload after Story returns so flag changes made there show up.
		getDataFromDB();
		CreateListView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_stories);

		initialize();

		AddMenuItems(navigationView, Other.IDD_LIKES, -1);

		getDataFromDB();
		CreateListView();
	}

	@Override
	public void onResume()
	{
		Other.CloseDSpinner();
		// Records this screen in Other's shared field, which the spinner log reports.
		Other.currentIdActivity = Other.IDD_LIKES;

		super.onResume();
	}
}
