/*
 * Browses levels shared on the server ten at a time, finds a level by its code, and saves a chosen
 * level to local storage. Each fetch goes through webThread, which runs a Web request on a new
 * thread and hands it the handler; the handler reads the static Web.obj, rebuilds the level array
 * and attaches a fresh LevelAdapter. The fields level, startPos, isSearch and searchCode are
 * shared by the click handlers, the reply handler and the adapter, so list rows and item clicks
 * index the same array. onItemClick must set detailLevel before the detail panel's tick button can
 * save it through doLevelDownload.
 */
package com.telrora.drop_block_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrora.drop_block_demo.classes.CustomLevel;
import com.telrora.drop_block_demo.classes.LevelFiles;
import com.telrora.drop_block_demo.classes.Levels;
import com.telrora.drop_block_demo.classes.Web;
import com.telrora.rokon.Debug;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelBrowseActivity extends Activity implements OnClickListener, OnItemClickListener {
	/**
	 * Page size, sent as the count parameter and used as the step for the left and right paging
	 * buttons.
	 */
	public static final int LEVELS_PER_SCREEN = 10;
	/**
	 * Current page of levels, replaced whole on each reply with null entries removed; adapter rows
	 * and item clicks both index it by position.
	 */
	private CustomLevel[] level;
	/**
	 * Set by onItemClick; the tick button and doLevelDownload read it, so a row must be tapped
	 * before the detail panel's buttons do anything useful.
	 */
	private CustomLevel detailLevel;
	private LevelAdapter<CustomLevel> levelAdapter;
	/**
	 * Zero-based offset of the first level on the page; sent as start, overwritten by the server's
	 * "start" on each reply, and added to row positions to show ranks.
	 */
	private int startPos = 0;
	private boolean showDetail = false;
	private boolean showSearch = false;
	private String searchCode;
	/**
	 * True from doLoading(true) until the next reply; onResume checks it so a fetch already under
	 * way is not replaced by a default list fetch.
	 */
	private boolean loading;
	/**
	 * Tells the reply handler whether to compare each level's code with searchCode and highlight
	 * matches.
	 */
	private boolean isSearch = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.levels_main);
		
		// search the code passed
		if (getIntent().getStringExtra("search") != null) {
			doDetail(false);
			// Starting a search here sets loading, so the onResume that follows skips getLevels
			// and the search reply is what gets shown.
			getLevel(getIntent().getStringExtra("search"));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The list layout is dropped while paused and inflated again in onResume.
		setContentView(R.layout.empty);
		System.gc();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Re-inflating creates new views, so every click listener must be attached again; level
		// restarts as ten empty slots.
		setContentView(R.layout.levels_main);
		this.level = new CustomLevel[LEVELS_PER_SCREEN];
		findViewById(R.id.btnLeft).setOnClickListener(this);
		findViewById(R.id.btnRight).setOnClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		findViewById(R.id.btnStar).setOnClickListener(this);
		findViewById(R.id.btnDetailCross).setOnClickListener(this);
		findViewById(R.id.btnDetailTick).setOnClickListener(this);
		findViewById(R.id.btnSearchGo).setOnClickListener(this);
		
		ListView lv = (ListView)findViewById(R.id.lstLevels);
		lv.setOnItemClickListener(this);
		
		if (!this.loading) {
			doDetail(false);
			getLevels();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the detail panel first, then the search panel; returning without calling
		// super keeps the activity open, and only with both panels closed does the default back
		// handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showDetail) {
				doDetail(false);
				return false;
			} else if (showSearch) {
				doSearch(false);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Panels stay in the layout and only change visibility; the flag set here is what onKeyDown
	 * checks.
	 */
	private void doDetail(boolean showDetail) {
		this.showDetail = showDetail;
		if (showDetail) {
			findViewById(R.id.layoutDetails).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutDetails).setVisibility(View.INVISIBLE);
		}
	}
	
	private void doSearch(boolean showSearch) {
		this.showSearch = showSearch;
		if (showSearch) {
			findViewById(R.id.layoutSearch).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutSearch).setVisibility(View.INVISIBLE);
		}
	}
	
	private void getLevel(String code) {
		this.isSearch = true;
		this.searchCode = code;
		
		doLoading(true);
		// The find action asks the server for a page around the code; the reply's "start" then
		// sets startPos, so the page holding the match is shown.
		webThread("get.php?action=find&code=" + URLEncoder.encode(code) + "&count=" + LEVELS_PER_SCREEN);
	}
	
	private void getLevels() {
		this.isSearch = false;
		
		doLoading(true);
		webThread();
	}
	
	private Web web;
	private Thread thread;
	/**
	 * Interrupts the previous thread and stops the previous Web before starting, so these fields
	 * only ever hold the newest request; paging uses startPos as it is at call time.
	 */
	private void webThread() {
		if (thread != null) {
			thread.interrupt();
		}
		if (web != null) {
			web.stop();
		}
		String action = "get.php?action=list&start=" + startPos + "&count=" + LEVELS_PER_SCREEN;
		this.web = new Web(this.handler, action);
		this.thread = new Thread(this.web);
		this.thread.start();
	}
	
	/**
	 * Same as the list fetch but with a caller-built action, used for searches and for the
	 * download report, which takes over these fields from any running fetch.
	 */
	private void webThread(String action) {
		if (thread != null) {
			thread.interrupt();
		}
		if (web != null) {
			web.stop();
		}
		
		this.web = new Web(this.handler, action);
		this.thread = new Thread(this.web);
		this.thread.start();
	}

	/**
	 * Created as a field on the main thread, so replies are handled on the UI thread. what -1
	 * means the connection failed and 0 means a reply is in Web.obj; loading is cleared first for
	 * either, and the outer catch turns any other exception into a toast.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message message) {
			try {
				doLoading(false);
				switch (message.what) {
					case -1:
						Toast.makeText(LevelBrowseActivity.this, "Error connecting to server", Toast.LENGTH_SHORT).show();
						break;
					case 0:
						try {
							// check for errors
							if (Web.obj.has("error")) {
								Toast.makeText(LevelBrowseActivity.this, "Error fetching data (" + Web.obj.getInt("error") + ")", Toast.LENGTH_SHORT).show();
							} else {
								// Shows the current array after a failed search; processing
								// continues below, where the null filter replaces this adapter.
								if (Web.obj.has("notfound")) {
									Toast.makeText(LevelBrowseActivity.this, "Unable to find " + searchCode, Toast.LENGTH_SHORT).show();
									
									levelAdapter = new LevelAdapter<CustomLevel>(LevelBrowseActivity.this, R.layout.levels_list_item, LevelBrowseActivity.this.level);
									ListView lv = (ListView)findViewById(R.id.lstLevels);
									lv.setAdapter(levelAdapter);
								}
								
								if (Web.obj.has("level")) {
									// The server's start replaces startPos, which matters after a
									// search where the client did not choose the page.
									LevelBrowseActivity.this.startPos = Web.obj.getInt("start");
									
									JSONArray levels = Web.obj.getJSONArray("level");
									
									// Sized to the reply; JSON null entries stay as null slots and
									// are removed after the loop.
									LevelBrowseActivity.this.level = new CustomLevel[levels.length()];
									for (int i = 0; i < LevelBrowseActivity.this.level.length; i++) {
										if (levels.isNull(i)) {
											LevelBrowseActivity.this.level[i] = null;
										} else {
											JSONObject level = levels.getJSONObject(i);
											LevelBrowseActivity.this.level[i] = new CustomLevel();
											LevelBrowseActivity.this.level[i].id = level.getInt("id");
											// The code is trimmed so comparisons with searchCode
											// and the file name built from it match.
											LevelBrowseActivity.this.level[i].code = level.getString("code").trim();
											LevelBrowseActivity.this.level[i].username = level.getString("username");
											LevelBrowseActivity.this.level[i].title = level.getString("title");
											LevelBrowseActivity.this.level[i].description = level.getString("description");
											LevelBrowseActivity.this.level[i].rating = (float)level.getDouble("rating");
											LevelBrowseActivity.this.level[i].ratingCount = level.getInt("rating_count");
											LevelBrowseActivity.this.level[i].downloads = level.getInt("downloads");
											LevelBrowseActivity.this.level[i].data = level.getString("data");
											
											// Flags from the locally stored state for this code:
											// DOWNLOADED sets downloaded, OWNER sets owner.
											if (CustomLevel.getCustomLevelState(LevelBrowseActivity.this, LevelBrowseActivity.this.level[i].code) == CustomLevel.DOWNLOADED) {
												LevelBrowseActivity.this.level[i].downloaded = true;
											}
											
											if (CustomLevel.getCustomLevelState(LevelBrowseActivity.this, LevelBrowseActivity.this.level[i].code) == CustomLevel.OWNER) {
												LevelBrowseActivity.this.level[i].owner = true;
											}
											
											// The file name is code, a space, then title, the same
											// name doLevelDownload saves under; exists turns the
											// row gray.
											if (LevelFiles.fileExists(LevelBrowseActivity.this.level[i].code + " " + LevelBrowseActivity.this.level[i].title)) {
												System.out.println("EXISTS " + i + " ... " + LevelBrowseActivity.this.level[i].code + " " + LevelBrowseActivity.this.level[i].title);
												LevelBrowseActivity.this.level[i].exists = true;
											} else {
												System.out.println("NO " + i + " ... " + LevelBrowseActivity.this.level[i].code + " " + LevelBrowseActivity.this.level[i].title);
											}
											
											// Exact, case-sensitive match against the trimmed
											// code; more than one entry can be highlighted.
											if (isSearch && LevelBrowseActivity.this.searchCode.equals(LevelBrowseActivity.this.level[i].code)) {
												// found! highlight the result
												Debug.print("CODE MATCHES " + LevelBrowseActivity.this.searchCode);
												LevelBrowseActivity.this.level[i].highlight = true;
											} else {
												Debug.print("Doesn't match " + LevelBrowseActivity.this.searchCode + " " + LevelBrowseActivity.this.level[i].code);
											}
										}
									}
								}
								
								// leave out the empty entries
								ArrayList<CustomLevel> nonEmptyLevels = new ArrayList<CustomLevel>(Arrays.asList(LevelBrowseActivity.this.level));
								// Removes every null, for example [a, null, b] becomes [a, b], so
								// array positions match rows; with no "level" key it filters the
								// existing array, turning the ten empty slots from onResume into
								// an empty list.
								nonEmptyLevels.removeAll(Collections.singleton(null));
								LevelBrowseActivity.this.level = nonEmptyLevels.toArray(new CustomLevel[nonEmptyLevels.size()]);
								levelAdapter = new LevelAdapter<CustomLevel>(LevelBrowseActivity.this, R.layout.levels_list_item, LevelBrowseActivity.this.level);
								ListView lv = (ListView)findViewById(R.id.lstLevels);
								lv.setAdapter(levelAdapter);
								
								if (isSearch) {
									for (int i = 0; i < LevelBrowseActivity.this.level.length; i++) {
										if (LevelBrowseActivity.this.level[i].highlight) {
											// Scrolls so the match has two rows above it, for
											// example index 5 selects 3 and index 1 clamps to 0;
											// with several matches the last one wins.
											int scrollTo = i - 2;
											if (scrollTo < 0) scrollTo = 0;
											((ListView)findViewById(R.id.lstLevels)).setSelection(scrollTo);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(LevelBrowseActivity.this, "Error parsing data", Toast.LENGTH_SHORT).show();
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(LevelBrowseActivity.this, "There was an error somewhere, oops", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Rating is on a 0 to 10 scale, two points per star. For 7.3: stars 1 to 3 become full,
	 * activeStar is star4, and doStar gets (7.3 % 2) / 2 = 0.65, which draws three quarters.
	 */
	public void doStars(View parent, float stars) {
		ImageView star1 = (ImageView)parent.findViewById(R.id.imgStar1);
		ImageView star2 = (ImageView)parent.findViewById(R.id.imgStar2);
		ImageView star3 = (ImageView)parent.findViewById(R.id.imgStar3);
		ImageView star4 = (ImageView)parent.findViewById(R.id.imgStar4);
		ImageView star5 = (ImageView)parent.findViewById(R.id.imgStar5);
		
		ImageView activeStar = star1;
		for (ImageView star : new ImageView[] { star1, star2, star3, star4, star5 }) {
			// All five are reset first because recycled row views keep the images of the previous
			// row.
			star.setImageResource(R.drawable.star_empty);
		}
		
		if (stars >= 2) {
			star1.setImageResource(R.drawable.star_full);
			activeStar = star2;
		}
		if (stars >= 4) {
			star2.setImageResource(R.drawable.star_full);
			activeStar = star3;
		}
		if (stars >= 6) {
			star3.setImageResource(R.drawable.star_full);
			activeStar = star4;
		}
		if (stars >= 8) {
			star4.setImageResource(R.drawable.star_full);
			activeStar = star5;
		}
		if (stars >= 10) {
			star5.setImageResource(R.drawable.star_full);
		} else {
			// At 10 or more all stars are full; below that the remainder within the next two
			// points fills activeStar partly.
			doStar((stars % 2) / 2, activeStar);
		}
	}
	
	/**
	 * Rounds a 0 to 1 fraction to the nearest quarter with cutoffs halfway between, for example
	 * 0.1 gives empty, 0.5 half and 0.9 full.
	 */
	private void doStar(float stars, ImageView star) {
		if (stars <= 0.125f) {
			star.setImageResource(R.drawable.star_empty);
		} else if (stars <= 0.375f) {
			star.setImageResource(R.drawable.star_quarter);
		} else if (stars <= 0.625f) {
			star.setImageResource(R.drawable.star_half);
		} else if (stars <= 0.875f) {
			star.setImageResource(R.drawable.star_three_quarters);
		} else {
			star.setImageResource(R.drawable.star_full);
		}
	}
	
	/**
	 * Exceptions are swallowed, for example when the views are absent under the empty layout set
	 * in onPause; the flag is still updated first.
	 */
	private void doLoading(boolean loading) {
		this.loading = loading;
		
		try {
			if (loading) {
				findViewById(R.id.lstLevels).setVisibility(View.INVISIBLE);
				findViewById(R.id.imgLoading).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.lstLevels).setVisibility(View.VISIBLE);
				findViewById(R.id.imgLoading).setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rows read fields from the outer level array by position rather than from the adapter's
	 * items, which works because each adapter is built from that same array.
	 */
	private class LevelAdapter<T> extends ArrayAdapter<CustomLevel> {
		public LevelAdapter(Context context, int textViewResourceId, CustomLevel[] objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.levels_list_item, null);
			}
			
			TextView txtDownloads = (TextView)view.findViewById(R.id.txtDownloads);
			txtDownloads.setText(String.valueOf(level[position].downloads));
			
			TextView txtPosition = (TextView)view.findViewById(R.id.txtPosition);
			// Rank shown is startPos + position + 1, for example startPos 20 makes the first row
			// read 21.
			txtPosition.setText(String.valueOf(startPos + position + 1));
			txtPosition.setTextColor(Color.WHITE);
			// Color is white by default, gray if the file exists, and red if highlighted; red is
			// set last so it wins over gray.
			if (level[position].exists) {
				txtPosition.setTextColor(Color.GRAY);
			}
			if (level[position].highlight) {
				txtPosition.setTextColor(Color.RED);
			}
			
			TextView txtTitle = (TextView)view.findViewById(R.id.txtTitle);
			txtTitle.setTextColor(Color.WHITE);
			if (level[position].exists) {
				txtTitle.setTextColor(Color.GRAY);
			}
			if (level[position].highlight) {
				txtTitle.setTextColor(Color.RED);
			}
			txtTitle.setText(level[position].title);
			
			doStars(view, level[position].rating);
			
			return view;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnLeft:
				// Steps back one page and clamps at zero, for example 5 becomes 0; on the first
				// page nothing is fetched.
				if (startPos > 0) {
					startPos -= LEVELS_PER_SCREEN;
					if (startPos < 0) {
						startPos = 0;
					}
					this.getLevels();
				}
				break;
				
			case R.id.btnRight:
				// No upper bound here; the start in the server's reply sets the page actually
				// shown.
				startPos += LEVELS_PER_SCREEN;
				this.getLevels();
				break;
				
			case R.id.btnStar:
				// The star button jumps back to the first page.
				startPos = 0;
				this.getLevels();
				break;
				
			case R.id.btnSearch:
				doSearch(true);
				break;
				
			case R.id.btnSearchGo:
				doSearch(false);
				// The code is read from the text field as typed and kept in searchCode for the
				// highlight check and the not-found message.
				searchCode = ((TextView)findViewById(R.id.txtSearchCode)).getText().toString();
				getLevel(searchCode);
				break;
				
			case R.id.btnDetailCross:
				doDetail(false);
				break;
				
			case R.id.btnDetailTick:
				// An existing file with the same name is only overwritten after confirmation;
				// Cancel leaves everything unchanged.
				if (LevelFiles.fileExists(detailLevel.code + " " + detailLevel.title)) {
					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle("Custom Level");
					alertDialog.setMessage("This file already exists, replace?");
					alertDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// do nothing...
						}
					});
					alertDialog.setButton2("Replace", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doLevelDownload();
						}
					});
					alertDialog.show();
				} else {
					doLevelDownload();
				}
				break;
		}
	}
	
	private void doLevelDownload() {
		String fileName = detailLevel.code + " " + detailLevel.title;
		// The name check runs first and short-circuits, so saveLevel is not called for a name that
		// fails it.
		boolean success = isPlainFileName(fileName) && LevelFiles.saveLevel(fileName, detailLevel.data, detailLevel.description);
		if (!success) {
			// unable to save file for whatever reason...
			Toast.makeText(LevelBrowseActivity.this, "Unable to save file, SD card problem?", Toast.LENGTH_SHORT).show();
		} else {
			// give option to play the level
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Custom Level");
			alertDialog.setMessage("Level downloaded, do you want to play this now?");
			
			// Checked before the state is set to DOWNLOADED below; in the other order this test
			// would never pass. The download is reported once per code and the local count rises
			// to match.
			if (CustomLevel.getCustomLevelState(this, detailLevel.code) == CustomLevel.NONE) {
				this.webThread("put.php?code=" + detailLevel.code + "&action=download");
				detailLevel.downloads++;
			}
			if (CustomLevel.getCustomLevelState(this, detailLevel.code) != CustomLevel.OWNER) {
				// only alter this if they didn't create it
				CustomLevel.setCustomLevelState(this, detailLevel.code, CustomLevel.DOWNLOADED);
			}
			
			alertDialog.setButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Marks the level as present and rebuilds the adapter so its row turns gray.
					detailLevel.exists = true;
					doDetail(false);
					levelAdapter = new LevelAdapter<CustomLevel>(LevelBrowseActivity.this, R.layout.levels_list_item, LevelBrowseActivity.this.level);
					ListView lv = (ListView)findViewById(R.id.lstLevels);
					lv.setAdapter(levelAdapter);
				}
			});
			alertDialog.setButton2("Yes!", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// load the level
					LevelFiles.loadLevel(detailLevel.code + " " + detailLevel.title);
					Levels.levelname = detailLevel.code + " " + detailLevel.title;
					Levels.playCampaign = false;
					startActivity(new Intent(LevelBrowseActivity.this, PlayActivity.class));
					finish();
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Rejects names containing '/', the platform's separator character or a NUL character, any of
	 * which would stop the name being a single file name.
	 */
	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0 && name.indexOf(java.io.File.separatorChar) < 0 && name.indexOf('\0') < 0;
	}

	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// Position indexes this.level directly because the list was built from that array.
		detailLevel = this.level[position];
		
		TextView txtDetailTitle = (TextView)findViewById(R.id.txtDetailTitle);
		txtDetailTitle.setText(detailLevel.title);
		TextView txtDetailUsername = (TextView)findViewById(R.id.txtDetailUsername);
		txtDetailUsername.setText(detailLevel.username);
		TextView txtDetailCode = (TextView)findViewById(R.id.txtDetailCode);
		txtDetailCode.setText(detailLevel.code);
		TextView txtDetailDownloads = (TextView)findViewById(R.id.txtDetailDownloads);
		txtDetailDownloads.setText(String.valueOf(detailLevel.downloads));
		TextView txtDetailDescription = (TextView)findViewById(R.id.txtDetailDescription);
		txtDetailDescription.setText(detailLevel.description);
		TextView txtDetailRating = (TextView)findViewById(R.id.txtDetailRating);
		// Truncates to one decimal, for example 7.38 becomes 73 then 7.3, shown as "7.3/10 (12)"
		// with 12 ratings.
		String rating = String.valueOf((int)(detailLevel.rating * 10) / 10f) + "/10 (" + detailLevel.ratingCount + ")";
		txtDetailRating.setText(rating);
		
		this.doDetail(true);
	}
}
