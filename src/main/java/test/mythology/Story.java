/*
 * Shows one story from the ListStories table in a WebView inside a scroll view, and keeps the
 * reader's scroll percentage and read flag in that table. onCreate runs initialize, then
 * GetTextStory, then GetSettings, in that order, because the HTML built by GetSettings embeds the
 * loaded text and uses the scroll view that initialize finds. FindTextPosition turns the current
 * scroll into a 0–100 percentage and may advance the flag and add stars through setFlag. onPause
 * saves both through updatePosition and updateFlag, and setTextPosition restores the percentage
 * once the page loads.
 */
package test.mythology;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

//-------------------Class Story------------------
public class Story extends AppCompatActivity {

	/**
	 * Assigned in onCreate; the text-size seekbar applies its zoom through this field.
	 */
	WebSettings settings;
	private WebView webView;
	private SQLiteDatabase mDb;
	private Other other;
	private int id;				//id of story
	/**
	 * Zero-based index of this story in its menu; it is shown as num+1 and decides when the
	 * previous or next button is hidden.
	 */
	private int num;			//num of story
	private int all_count;		//all count of stories
	private String name;		//name of story
	private int menuId; 		//id of menu
	/**
	 * Scroll bookmark as a percentage of content height, from 0 to 100; it is read from column 4
	 * and written back by updatePosition.
	 */
	private int position;		//position of vertical scrolling

	/**
	 * 0 is no read, 1 in progress, 2 done and 3 liked, matching the radio buttons in
	 * ShowDialogFlag and the menu icons.
	 */
	private int flag;			//flag(no read, process or done)
    /**
     * Flag as loaded from the database, or as last counted; a difference from flag means the user
     * changed it in this session.
     */
    int old_flag;
	/**
	 * Percentage passed to WebSettings.setTextZoom; it is 100 when no settings file exists and at
	 * least 6 after a seekbar change.
	 */
	private int textZoom;		//zoom of page
	/**
	 * True is the light theme: white background and dark text.
	 */
	private boolean isSun;		//theme (sun or moon)
	/**
	 * Holds two lines, the text zoom and then the theme boolean, as written by SetSettings.
	 */
	private static final String FILE_NAME = "settings.txt";		//file name with settings
	/**
	 * Kept from onCreateOptionsMenu so the flag dialog can change the icon of item 1.
	 */
	private Menu menu;
	private String webData;		//web data for display
	private String textStory;	//text data from db
	
	private NestedScrollView scroll;
	Toolbar toolbar = null;
	
//-----------------------Methods---------------------------
	
	//Initialize elements
	private void initialize(){
		other = new Other(this, this);
		// mDb must be set here before GetTextStory, NextStory or either update method runs a
		// query.
		mDb = other.InitDataBase();//Initialization database

		//toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		//Controls
		scroll = findViewById(R.id.scroll);
		webView = findViewById(R.id.webView);
		//Receive arguments
		id = getIntent().getExtras().getInt("idOfStory");
		num = getIntent().getExtras().getInt("numOfStory");
		all_count = getIntent().getExtras().getInt("countStories");
		name = getIntent().getExtras().getString("nameOfStory");
		menuId = getIntent().getExtras().getInt("idOfMenu");
	}
	
	//Set flag
	private void setFlag(int value, int add) {
		// A value of -1 leaves the flag unchanged, so a call can add stars alone. Stars are added
		// only when Other.need_rate is 1 and either Other.date_rate is empty or Other.dateDiff()
		// returns true; for example, setFlag(2, 5) sets flag to 2 and, under those conditions,
		// adds 5 to Other.stars.
		if (value != -1) {
			flag = value;
		}
		if (Other.need_rate == 1) {
			if (Other.date_rate.length()==0) {
				Other.stars+=add;
			} else if (Other.date_rate.length()>0) {
				if (Other.dateDiff()) {
					Other.stars+=add;
				}
			}
		}
	}
	
	//Find Text Position 
	void FindTextPosition() {
		int temp_position;
		int scroll_pos = scroll.getScrollY();
		//Calculate the height of the content
		View view = scroll.getChildAt(0);
        int contentHeight = view.getHeight() + scroll.getPaddingTop() + scroll.getPaddingBottom();
		int height = scroll.getHeight();
        // f1 is true when the flag differs from old_flag, meaning the user changed it this
        // session; while it is true, the automatic marking below is skipped.
        boolean f1=old_flag!=flag;

        // Reaching the exact bottom, or content shorter than the view, counts as finished: the
        // bookmark resets to 0, and a story at flag 0 or 1 becomes done with 5 stars. Otherwise
        // the bookmark is the share scrolled so far: a scroll of 500 in content of 2000 gives
        // round(50000 / 2000) = 25.
        if (scroll_pos + height == contentHeight || contentHeight < height) {
            temp_position = 0;
			if ((flag != 3) && (flag!=2) && (!f1)) {
                setFlag(2, 5);
            }
        } else {
            temp_position = Math.round(scroll_pos * 100.0F / contentHeight);
        }


        // Leaving an unread story marks it in progress with 2 stars. When the flag is liked or was
        // changed by hand, the percentage is recomputed from the scroll, replacing the 0 set at
        // the bottom, so the bookmark is kept.
        if ((flag != 3) && (!f1)) {
            if (flag==0) {
                setFlag(1, 2);
            }
        } else {
            temp_position = Math.round(scroll_pos * 100.0F / contentHeight);
			if (f1 && flag==3) {
				// Marking a story liked by hand this session adds 10 stars once, without changing flag.
				setFlag(-1, 10);
				// Setting old_flag to 3 makes f1 false on later calls; those calls still take this
				// branch because the flag is 3, but add no bonus.
				old_flag = flag;
			}
        }
		position = temp_position;
	}
	
	// Receive settings from a file
	void GetSettings() {
		// A missing file gives zoom 100 and the light theme; otherwise the first line is parsed as
		// the zoom and the second as the boolean. An I/O error is only printed, which leaves the
		// fields at their current values (0 and false on a first call).
		try {
			File file = new File(getApplicationContext().getFilesDir(), FILE_NAME);
			if (!file.exists()) {
				textZoom = 100;
				isSun = true;
			} else {
				InputStream in = openFileInput(FILE_NAME);		
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String line = br.readLine();
				textZoom = Integer.valueOf(line);
				line = br.readLine();
				isSun = Boolean.valueOf(line);			
				br.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//Initialization http data
		if (!isSun) {
			webData = htmlSettings(true);
			scroll.setBackgroundColor(Color.BLACK);
		} else {
			webData = htmlSettings(false);
			scroll.setBackgroundColor(Color.WHITE);
		}
	}
	
	// Get text of story from db
	void GetTextStory() {
		// Column indexes follow the table's column order: 3 is the text, 4 the saved position and
		// 5 the flag.
		String sql = "SELECT * FROM ListStories WHERE _id = "+id+";";
		Cursor cursor = mDb.rawQuery(sql, null);
		cursor.moveToFirst();
		textStory = cursor.getString(3);		
		//chek for symblos "//" in end of text and delete (if is)
		if (textStory.length()>0) {
			// When the last character is "/", the final two characters are removed, so text ending
			// in ".//" ends in "." after this step.
			String temp_str = textStory.substring(textStory.length()-1);
			if (temp_str.contains("/")) {
				textStory = textStory.substring(0, textStory.length()-2);
			}
		}
		// The story name becomes an H3 heading, and four line breaks leave space below the text.
		textStory = "<H3>" + name + "</H3>" + textStory + "<br/><br/><br/><br/>";
		
		//получаем позицию и состояние прочитанности
		position = cursor.getInt(4);
		flag = cursor.getInt(5);
		cursor.close();
	}
	
	// Next Story
	public void NextStory(boolean plus) {
		// With plus true, the query picks the nearest higher _id in the same menu (ascending,
		// LIMIT 1); with false, the nearest lower one (DESC). From _id 12 with plus, the condition
		// is "_id>12 AND MenuId= m". No row means there is no neighbour, and nothing happens.
		String num_sort = plus?"":"DESC "; 
		String sign = plus?">":"<";
		
		String sql_story = "SELECT _id, Name FROM ListStories " +
				"WHERE _id"+sign+id+" AND MenuId= "+menuId+" ORDER BY _id "+
				num_sort+"LIMIT 1;";
		Cursor cursor = mDb.rawQuery(sql_story, null);
		if(cursor.moveToFirst()){
			//получаем id, num и name следующего/предыдущего рассказа
			int id2 = cursor.getInt(0);
			String name2 = cursor.getString(1);
			cursor.close();
			// num moves by one in the same direction as the id, so the counter and the button
			// hiding follow the new story.
			int num2 = plus?(num+1):(num-1);
	
			Intent intent = new Intent(this, Story.class);
			intent.putExtra("idOfStory", id2)
					.putExtra("numOfStory", num2)
					.putExtra("countStories", all_count)
					.putExtra("idOfMenu", menuId)
					.putExtra("nameOfStory", name2);
		
			// This screen finishes and a new Story starts with the neighbour's extras, so story
			// screens replace each other instead of stacking.
			finish();
			startActivityForResult(intent, 1);
		} else {
			cursor.close();
		}
	}
	
	// Event click on button Next
	public void OnButtonNextClick(View v) {
		NextStory(true);
	}
	
	//Event click on button Prev
	public void OnButtonPrevClick(View v) {
		NextStory(false);
	}
	
	//Write settings in the file
	void SetSettings() {
		try {
			// Overwrites the file with "zoom\nisSun", for example "120\ntrue", which is the
			// two-line format GetSettings reads back.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(openFileOutput(FILE_NAME, MODE_PRIVATE)));
			writer.write(textZoom + "\n" + isSun);
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}			
	}
	
	//Show Dialog choose a flag
	void ShowDialogFlag(){
		//window
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.settings, null);
		alertDialog.setView(dialogView);
		alertDialog.setTitle(getString(R.string.mark_as));
		alertDialog.setPositiveButton(android.R.string.ok,	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();		
		// The radio group is looked up on the dialog after show(), once the dialog's content view
		// exists.
		RadioGroup radioGroup = alert.findViewById(R.id.radioGroup);
		
		// The button for the current flag is checked before the listener is attached, so this
		// pre-selection does not write to the database; any other flag value leaves no button
		// checked.
		switch (flag) {
		case 0:
			radioGroup.check(R.id.radioButtonNoRead);
			break;
		case 1:
			radioGroup.check(R.id.radioButtonProcess);
			break;
		case 2:
			radioGroup.check(R.id.radioButtonDone);
			break;
		case 3:
			radioGroup.check(R.id.radioButtonLike);
			break;

		default:
			break;
		}
		//listener
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// Each choice sets flag, changes the icon of menu item 1 and writes the flag to the
			// database at once through updateFlag; menu must already have been set by
			// onCreateOptionsMenu.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioButtonNoRead:
					flag = 0;
					menu.getItem(1).setIcon(R.drawable.noread);
					break;
				case R.id.radioButtonProcess:
					flag = 1;
					menu.getItem(1).setIcon(R.drawable.process);
					break;
				case R.id.radioButtonDone:
					flag = 2;
					menu.getItem(1).setIcon(R.drawable.done);
					break;
				case R.id.radioButtonLike:
					flag = 3;
					menu.getItem(1).setIcon(R.drawable.star);
					break;				
				default:
					break;
				}
				updateFlag();
			}
		});
	}
	
	//Show Dialog change text size
	void ShowDialogTextSize(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		//window
		SeekBar seekbar = new SeekBar(this);
		// The range is 0 to 400 percent in steps of 1, starting at the current zoom.
		seekbar.setMax(400);
		seekbar.setProgress(textZoom);
		seekbar.setKeyProgressIncrement(1);
		alertDialog.setTitle(getString(R.string.text_size));
		alertDialog.setView(seekbar);
		//listener
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The file is rewritten only when a drag ends, not on every progress step.
				SetSettings();
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Values under 6 are raised to 6, so dragging to 3 applies zoom 6; the zoom takes
				// effect live through settings.
				progress = (progress<6?6:progress); 
				settings.setTextZoom(progress);
				textZoom = progress;
			}
		});
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	//Settings for format of html
	String htmlSettings(boolean isSun){
		// When the argument is true, text is #fff on background #000; when false, #000 on #fff.
		// The body is textStory, so GetTextStory must run first.
		return "<html><head><style type=\"text/css\">@font-face {" +
				" font-family: times; }body{font-family: times; color: "+
				(isSun?"#fff":"#000")+"; background-color: "+
				(isSun?"#000":"#fff")+";}</style></head><body>" +
				textStory+"</body></html>";		
	}

	//-----------------------------------------------------
	//-------------------Event`s Methods-------------------
	
	//Back button
	public void onBackPressed(){
		super.onBackPressed();			
	}

	//Create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story);
		initialize();
		GetTextStory();
		GetSettings();

        // Taken after the flag is loaded and before the dialog can change it.
        old_flag=flag;

		//Load web page, settings etc.
		webView.loadDataWithBaseURL("file:///android_asset/", webData, "text/html", "UTF-8", null);
		// The saved percentage is applied only after the page finishes loading, when the content
		// height is known.
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				setTextPosition();
			}
		});

		settings = webView.getSettings();
		settings.setTextZoom(textZoom);

		LinearLayout linear = findViewById(R.id.linear);

		// The navigation bar appears only when a story count was passed; num is zero-based, so num
		// 0 of 5 shows "1 / 5" and hides Previous, and num 4 hides Next.
		if (all_count > 0) {
			linear.setVisibility(View.VISIBLE);
			Button buttonPrev = findViewById(R.id.buttonPrev);
			Button buttonNext = findViewById(R.id.buttonNext);			
			TextView textNumStory = findViewById(R.id.textNumStory);			
			textNumStory.setText((num+1)+" / "+all_count);
			if (num == 0) {
				buttonPrev.setVisibility(View.INVISIBLE);
			}
			if (num == (all_count-1)) {
				buttonNext.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	//Create menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu, menu);		
		// Item 1 is the flag icon and item 2 the theme icon; the theme icon shows the mode a tap
		// would switch to, so the light theme shows the moon.
		switch (flag) {
			case 0:
			    menu.getItem(1).setIcon(R.drawable.noread);
				break;
			case 1:
				menu.getItem(1).setIcon(R.drawable.process);
				break;
			case 2:
				menu.getItem(1).setIcon(R.drawable.done);
				break;
			case 3:
				menu.getItem(1).setIcon(R.drawable.star);
				break;
			}
		//Change icon sun or moon 
		if (!isSun) {
			menu.getItem(2).setIcon(R.drawable.sun);
		} else {
			menu.getItem(2).setIcon(R.drawable.moon);
		}
		this.menu = menu;
	    return true;
	}
	
	//Action when choose any item in menu
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();
	            return true;
        	case R.id.menu_theme:
        		// Switching theme reloads the page with inverted colours. FindTextPosition records
        		// the current percentage, which the page-finished callback then restores; like
        		// onPause, it can also change the flag and stars.
        		if (isSun) {
        			webData = htmlSettings(true);
        			webView.loadDataWithBaseURL("file:///android_asset/", webData, "text/html", "UTF-8", null);
        			FindTextPosition();	
        			scroll.setBackgroundColor(Color.BLACK);
        			isSun = false;
        			item.setIcon(R.drawable.sun);
				} else {
					webData = htmlSettings(false);
					webView.loadDataWithBaseURL("file:///android_asset/", webData, "text/html", "UTF-8", null);
					FindTextPosition();
					scroll.setBackgroundColor(Color.WHITE);
					isSun = true;
					item.setIcon(R.drawable.moon);
				}
				// The new theme is saved together with the current zoom.
				SetSettings();
        		break;
        	case R.id.menu_text:
        		ShowDialogTextSize();
        		break;	        
	        case R.id.menu_flag:
	            ShowDialogFlag();
	            break;
            case R.id.menu_random:
            	finish();
            	BasicClass.StartRandomStory(2, this, other);
                break;
	        case R.id.menu_share:
		        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		        sharingIntent.setType("text/plain");
		        String text = Html.fromHtml(textStory).toString();
		        // Text longer than 2000 characters is cut to its first 2000 with a note appended;
		        // the store line is then added to every shared text.
		        if (text.length()>2000) {
		        	text = text.substring(0, 2000) +"... \n\n("+getString(R.string.share)+")\n";
		        }
		        text += "\n\n"+getResources().getString(R.string.google_play)+"com.example.stories";
		        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		        // Sharing adds 10 stars, under setFlag's conditions, before the chooser opens,
		        // whether or not anything is sent.
		        setFlag(-1, 10);

		        try{
		        	startActivity(Intent.createChooser(sharingIntent, ""));
		        }
		        catch(ActivityNotFoundException ex){
		        	Toast.makeText(getApplicationContext(),"Some error",Toast.LENGTH_SHORT).show();
		        }	            
        		break;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
		return true;
	}
	
	//From the pause
	@Override
	public void onPause() {
		// FindTextPosition runs first because it sets position and may change flag, and the two
		// updates then write both values.
		FindTextPosition();
		updatePosition();
		updateFlag();
		super.onPause();
	}
	
	//From the resume
	@Override
	public void onResume() {
		super.onResume();
        //Ads - request
		if (Singleton.getInstance().startAd()) {

		}
	}
	
	//Set text position in scroll and go to bookmark
    void setTextPosition() {
		View view = scroll.getChildAt(0);
	    int contentHeight = view.getHeight() + scroll.getPaddingTop() + scroll.getPaddingBottom();
	    int scroll_pos;
		// Reverses FindTextPosition: position 25 with content height 2000 scrolls to round(2000 *
		// 25 / 100) = 500.
		scroll_pos = Math.round((float) contentHeight * position / 100.0F);
		scroll.setScrollY(scroll_pos);
	}
	
	//Update flag in db
	void updateFlag() {
		// Both update methods build the SQL by concatenating int fields, so each statement
		// contains only numbers besides its fixed text.
		mDb.execSQL("UPDATE ListStories SET Flag = "+flag+" WHERE _id = "+id+";");
	}
	
	//Update position in db
	void updatePosition() {
		mDb.execSQL("UPDATE ListStories SET Position = "+position+" WHERE _id = "+id+";");
	}
}
