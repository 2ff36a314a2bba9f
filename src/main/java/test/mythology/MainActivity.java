/*
 * Home screen listing the menu categories, each with a drawable, a name and a "read / total" story
 * count. Ids, names and ad flags come from Other's static lists, while images and the saved scroll
 * position are read here. A tap either opens ListStories behind a loading spinner or, for
 * categories with a positive ad flag, hands off to OpenCategory. On return, only the tapped row's
 * count is recomputed; requestCode 10 rebuilds the whole list.
 */
package test.mythology;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BasicClass
{
	/**
	 * Map keys shared by each row HashMap and the SimpleAdapter from-arrays.
	 */
	private static final String TITLE = "title";
	private static final String COUNT = "count";
	private static final String IMAGE = "image";
	private static final String ADS = "ads";

	ListView listView;
	ArrayList<HashMap<String, Object>> storyList;
	Intent intent;
	/**
	 * Cleared for ad-flagged categories so the listener skips its own launch.
	 */
	boolean isCanShow;

	/**
	 * menuId, menuName and menuAds refer to Other's static lists; they are not copies.
	 */
	private ArrayList<Integer> menuId;
	private ArrayList<String> menuName;
	private ArrayList<String> menuImg;
	private ArrayList<Integer> menuAds;

	private View selectedItem;
	private int idMenuChecked;
	private int position;
	/**
	 * Row index of the last tap, used to refresh that row's count on return.
	 */
	int selected_index;

	private void AppodealInit()
	{

	}

	private void CreateListView()
	{
		listView = findViewById(R.id.userList);
		storyList = new ArrayList<HashMap<String, Object>>();
		menuAds = Other.menuAds;

		// The first category's image decides for all rows; without one, every row gets
		// img_default.
		boolean hasImg = menuImg.get(0) != null && menuImg.get(0).length() > 0;

		for (int i = 0; i < menuId.size(); i++)
		{
			HashMap<String, Object> hm = new HashMap<String, Object>();
			if(hasImg)
				hm.put(IMAGE, getResources().getIdentifier(menuImg.get(i), "drawable", getPackageName()));
			else
				hm.put(IMAGE, R.drawable.img_default);
			hm.put(TITLE, menuName.get(i));
			hm.put(COUNT, getCountAllStories(menuId.get(i)));
			// Only rows with a positive ad flag get the ADS marker icon.
			if(menuAds.get(i) > 0)
			{
				hm.put(ADS, R.drawable.ic_menu_eye);
			}
			storyList.add(hm);
		}

		SimpleAdapter adapter = new SimpleAdapter
		(
			this, storyList, R.layout.list_main,
			new String[] {IMAGE, TITLE, COUNT},
			new int[] {R.id.imageview_image, R.id.textview_title, R.id.textview_count}
		);

		// The ads layout, which also binds ADS, is used only when some category's flag is exactly
		// 1.
		if(menuAds.contains(1))
		{
			adapter = new SimpleAdapter
			(
				this, storyList, R.layout.list_main_ads,
				new String[] {IMAGE, TITLE, COUNT, ADS},
				new int[] {R.id.imageview_image, R.id.textview_title, R.id.textview_count, R.id.image_ads}
			);
		}

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id)
			{
				selected_item_basic = view;
				selectedItem = view;
				selected_index = index;

				intent = new Intent(MainActivity.this, ListStories.class);
				idMenuChecked = menuId.get(index);
				// CLEAR_TOP reuses an existing ListStories in the task instead of stacking another
				// one.
				intent.putExtra("idOfMenu", idMenuChecked).putExtra("Title", menuName.get(index)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Other.intent_basic = intent;
				isCanShow = true;

				// If menuAds has no entry for this index, the exception is ignored and the
				// category opens normally.
				try
				{
					if(menuAds.get(index) > 0)
					{
						isCanShow = false;
						OpenCategory(true, false, -1);
					}
				}
				catch (Exception ignored) {}

				if(isCanShow)
				{
					// The spinner stays up until the next screen's onResume calls
					// Other.CloseDSpinner.
					other.ShowDSpinner();
					startActivityForResult(intent, 0);
				}
			}
		});

		listView.setSelection(position);
	}

	/**
	 * Returns flagged over total stories in the category; for example, 12 stories with 4 non-zero
	 * flags gives "4 / 12".
	 */
	private String getCountAllStories(int idMenu)
	{
		String count_all = "";

		Cursor query_params = mDb.rawQuery("SELECT COUNT (_id), (SELECT COUNT(Flag) FROM ListStories WHERE Flag != 0 AND MenuID = " + idMenu + " )\n" +
		"FROM ListStories\n" +
		"WHERE MenuID = " + idMenu + ";", null);
		if (query_params.moveToFirst()) { count_all = query_params.getInt(1) + " / " + query_params.getInt(0); }
		query_params.close();

		return count_all;
	}

	/**
	 * Images are matched to menuId by row order; both come from Menu without ORDER BY.
	 */
	private void getDataFromDB()
	{
		// ПОЛУЧИЕ ДАННЫХ ИЗ БД И ЗАПОЛНЕНИЕ ИМИ АРРАЙЛИСТА
		Cursor query_params = mDb.rawQuery("SELECT Img FROM Menu;", null);
		if (query_params.moveToFirst()) { do { menuImg.add(query_params.getString(0)); } while (query_params.moveToNext()); }
		query_params.close();

		// Only the first Settings row supplies the saved scroll position.
		query_params = mDb.rawQuery("SELECT Position FROM Settings;", null);
		if (query_params.moveToFirst()) { position = query_params.getInt(0); }
		query_params.close();
	}

	/**
	 * Writes the first visible row to every Settings row, since the UPDATE has no WHERE clause.
	 */
	void UpdatePosition()
	{
		position = listView.getFirstVisiblePosition();
		mDb.execSQL("UPDATE Settings SET Position = " + position + ";");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10)
		{
			// A full rebuild recomputes every count, reusing the menuImg already loaded.
			CreateListView();
		}
		else
		{
			if(selectedItem == null) return;

			// Only the tapped row's count is recomputed, then the adapter is told to redraw.
			storyList.get(selected_index).put(COUNT, getCountAllStories(menuId.get(selected_index)));
			SimpleAdapter adapter = (SimpleAdapter) listView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initialize();

		menuId = Other.menuId;
		menuName = Other.menuName;
		menuAds = Other.menuAds;
		// A fresh list for getDataFromDB to append to, so images are not duplicated.
		menuImg = new ArrayList<String>();

		AddMenuItems(navigationView, Other.IDD_MAIN, -1);

		getSupportActionBar().setTitle(getString(R.string.app_name));

		getDataFromDB();
		CreateListView();
	}

	@Override
	public void onResume()
	{
		Other.CloseDSpinner();
		Other.currentIdActivity = Other.IDD_MAIN;

		super.onResume();
	}

	@Override
	public void onPause()
	{
		// Saves the scroll position before leaving so the next onCreate restores it.
		UpdatePosition();

		super.onPause();
	}
}
