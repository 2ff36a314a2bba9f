/*
 * Lists the stories of one menu category, chosen by the idOfMenu extra, or up to 100 unread (Flag
 * 0) stories when that id is ID_NOREAD. getDataFromDB loads index-aligned lists plus the saved
 * scroll position from the Menu row, and CreateListViewNext builds Recipe rows and restores that
 * position. The first visible row is written back to Menu on every tap and on pause. A tap opens
 * Story, adding position extras for category listings only.
 */
package test.mythology;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class ListStories extends BasicClass
{
	ListView listView;
	ArrayList<Recipe> arrayList;

	private ArrayList<Integer> storiesId;
	private ArrayList<String> storiesName;
	private ArrayList<Integer> storiesFlag;
	private ArrayList<String> storiesImg;
	private ArrayList<Integer> storiesTime;

	/**
	 * Set once from the Intent; it picks both the story rows and the Menu row that stores the
	 * scroll position.
	 */
	private int idMenu;
	/**
	 * First visible row; loaded from Menu column index 3 and passed to setSelection after each
	 * rebuild.
	 */
	private int position;
	private int idStoryChecked;
	/**
	 * Set on the first tap; until then, results with a requestCode other than 10 are ignored.
	 */
	private View selectedItem;

	private void CreateListViewNext()
	{
		listView = findViewById(R.id.userList);
		arrayList = new ArrayList<Recipe>();

		// The size check lets an empty category build an empty list instead of failing on index 0.
		boolean hasImg = storiesImg.size() > 0 && storiesImg.get(0) != null && storiesImg.get(0).length() > 0;

		boolean hasWithTime = false;
		if(storiesTime.size() > 0 && storiesTime.get(0) != null && storiesTime.get(0).toString().length() > 0) hasWithTime = true;

		for(int i = 0; i < storiesId.size(); i++)
		{
			if(hasWithTime)
			{
				arrayList.add(new Recipe(hasImg ? storiesImg.get(i) : null, storiesName.get(i), storiesFlag.get(i), storiesTime.get(i)));
			}
			else
			{
				arrayList.add(new Recipe(hasImg ? storiesImg.get(i) : null, storiesName.get(i), storiesFlag.get(i)));
			}
		}

		// Images take precedence; otherwise the presence of read times picks the layout.
		int idLayout = hasImg ? R.layout.list_item : (hasWithTime ? R.layout.list_item_no_img_with_time : R.layout.list_item_no_img);

		CustomListAdapter adapter = new CustomListAdapter(getApplicationContext(), idLayout, arrayList, hasImg, false, hasWithTime);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id)
			{
				selectedItem = view;
				UpdatePosition();

				Intent intent = new Intent(ListStories.this, Story.class);
				idStoryChecked = storiesId.get(index);
				intent.putExtra("idOfStory", idStoryChecked).putExtra("nameOfStory", storiesName.get(index));

				// The unread listing gets no index or count extras; category listings also pass
				// the menu id.
				if(idMenu != Other.ID_NOREAD)
				{
					intent.putExtra("numOfStory", index).putExtra("countStories", storiesName.size()).putExtra("idOfMenu", idMenu);
				}
				startActivityForResult(intent, 1);
			}
		});
		// Restores the scroll offset loaded from the database or saved by UpdatePosition.
		listView.setSelection(position);
	}

	/**
	 * Saves the first visible row into this category's Menu row; called on each tap and in
	 * onPause.
	 */
	void UpdatePosition()
	{
		position = listView.getFirstVisiblePosition();
		mDb.execSQL("UPDATE Menu SET Position = " + position + " WHERE Id = " + idMenu + ";");
	}

	void getDataFromDB()
	{
		// ПОЛУЧИЕ ДАННЫХ ИЗ БД И ЗАПОЛНЕНИЕ ИМИ АРРАЙЛИСТА

		storiesId = new ArrayList<Integer>();
		storiesName = new ArrayList<String>();
		storiesFlag = new ArrayList<Integer>();
		storiesImg = new ArrayList<String>();
		storiesTime = new ArrayList<Integer>();

		// Example: idMenu 5 gives " WHERE MenuId = 5;", while ID_NOREAD gives " WHERE Flag = 0
		// ORDER BY _id LIMIT 100;".
		String sql = " WHERE " + (idMenu != Other.ID_NOREAD ? "MenuId = " + idMenu : "Flag = 0 ORDER BY _id LIMIT 100") + ";";

		Cursor query_params = null;
		String params = "SELECT _id, Name, Flag, Img, ReadTime FROM ListStories" + sql;
		// The ReadTime query is tried first; if it throws, the same WHERE is reused without that
		// column.
		try{
			query_params = mDb.rawQuery(params, null);
		}
		catch (Exception ignored)
		{
			params = "SELECT _id, Name, Flag, Img FROM ListStories" + sql;
			query_params = mDb.rawQuery(params, null);
		}

		if (query_params.moveToFirst())
		{
			do
			{
				storiesId.add(query_params.getInt(0));
				storiesName.add(query_params.getString(1));
				storiesFlag.add(query_params.getInt(2));
				storiesImg.add(query_params.getString(3));
				// Five columns means the ReadTime query ran; otherwise storiesTime stays empty.
				if(query_params.getColumnCount() == 5)
					storiesTime.add(query_params.getInt(4));
			} while (query_params.moveToNext());
		}
		query_params.close();


		// SELECT * is read by position, so the saved position must stay the fourth column of Menu.
		query_params = mDb.rawQuery("SELECT * FROM Menu WHERE Id = " + idMenu + ";", null);
		if (query_params.moveToFirst()) { position = query_params.getInt(3); }
		query_params.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 10 always rebuilds; other codes, including the 1 used for Story, rebuild
		// only after a tap here.
		if(requestCode == 10)
		{
			getDataFromDB();
			CreateListViewNext();
		}
		else
		{
			if(selectedItem == null)
				return;

			getDataFromDB();
			CreateListViewNext();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_stories);

		initialize();

		idMenu = getIntent().getExtras().getInt("idOfMenu");
		getSupportActionBar().setTitle(getIntent().getExtras().getString("Title"));
		AddMenuItems(navigationView, Other.IDD_LISTSTORIES, idMenu);

		getDataFromDB();
		CreateListViewNext();
	}

	@Override
	public void onResume()
	{
		Other.CloseDSpinner();
		Other.currentIdActivity = Other.IDD_LISTSTORIES;

		super.onResume();
		// Each resume also runs the rating check, which may show the rate dialog.
		other.tryRateApp();
	}

	@Override
	public void onPause()
	{
		// Saves the scroll position before leaving so a later rebuild can restore it.
		UpdatePosition();

		super.onPause();
	}
}
