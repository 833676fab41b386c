/*
 * Robolectric tests that drive the level browse, share and download screens against a live
 * LevelServer, which is started before each test and stopped after it. The call and upload helpers
 * talk HTTP to that server directly, to seed levels and to read back what it stored. The screens
 * get their web replies on another thread, so each check polls through waitFor, which sleeps and
 * idles the main looper between tries. One test skips the network: it puts a reply into Web.obj
 * and sends the browse handler its message.
 */
package com.telrora.drop_block_demo;

import static com.telrora.drop_block_demo.Driver.idle;
import static com.telrora.drop_block_demo.Driver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrora.drop_block_demo.classes.CustomLevel;
import com.telrora.drop_block_demo.classes.LevelFiles;
import com.telrora.drop_block_demo.classes.Levels;
import com.telrora.drop_block_demo.classes.Web;
import com.telrora.server.LevelServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharedLevelsTest {

	/**
	 * The 2 on the first line matches the two block lines after it, and the play check later
	 * expects two loaded blocks.
	 */
	private static final String LEVEL = "2;\n3.4;2.6;0.0;1.2;0.3;-1;1;false;\n3.7;2.0;0.0;0.6;0.6;2;0;false;\n";
	/**
	 * call appends action paths such as put.php straight onto this value, so it must end with a
	 * path separator.
	 */
	private static final String SERVER = System.getProperty("drop_block.server");

	private LevelServer server;

	@Before
	public void startServer() throws Exception {
		server = new LevelServer(Integer.getInteger("level.server.port"));
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Setting doOutput and writing a body turns the request into a POST of the form; with no form
	 * it stays a GET. The reply body must be one JSON object. An error status makes getInputStream
	 * throw, which fails the test.
	 */
	private static JSONObject call(String action, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + action).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * The title goes URL-encoded into the query string ("Level 1" becomes "Level+1"), and the
	 * description and LEVEL go in the form body. Returns the code the server gave the new level.
	 */
	private static String upload(String title) throws Exception {
		return call("put.php?action=upload&title=" + URLEncoder.encode(title, "UTF-8") + "&username=tester",
				"description=Fall+down&data=" + URLEncoder.encode(LEVEL, "UTF-8")).getString("code");
	}

	/** Lets the web thread answer and its message reach the main looper */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 400 tries 25 ms apart, about ten seconds of sleeping, before the final assertion
		// fails.
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			idle(0);
		}
		assertTrue(done.call());
	}

	/**
	 * Passing no view to reuse makes the adapter build a fresh row from its current data.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/**
	 * A button of 0 clicks nothing and only waits for the page already loading. The wait ends once
	 * the first row shows firstPosition, for example "11" on the second page of ten.
	 */
	private static void showPage(final LevelBrowseActivity browse, int button, final String firstPosition) throws Exception {
		if (button != 0) {
			browse.findViewById(button).performClick();
		}
		final ListView list = browse.findViewById(R.id.lstLevels);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
				&& list.getAdapter().getCount() > 0 && rowText(list, 0, R.id.txtPosition).equals(firstPosition));
	}

	@Test
	public void browseSearchAndDownloadASharedLevel() throws Exception {
		// Twelve levels fill one page of ten and leave two for a second page.
		String[] codes = new String[12];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = upload("Level " + (i + 1));
		}
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// The long click opens a list dialog, and item 1 starts the browse screen. Its intent is
		// taken from the menu and built by hand.
		menu.findViewById(R.id.btnExtras).performLongClick();
		idle(50);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		idle(50);
		LevelBrowseActivity browse = Robolectric.buildActivity(LevelBrowseActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView list = browse.findViewById(R.id.lstLevels);

		showPage(browse, 0, "1");
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Level 10", rowText(list, 9, R.id.txtTitle));
		assertEquals("0", rowText(list, 9, R.id.txtDownloads));
		// New levels have no ratings, so even the first star is empty.
		assertEquals(R.drawable.star_empty, star(row(list, 0), R.id.imgStar1));
		showPage(browse, R.id.btnRight, "11");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Level 12", rowText(list, 1, R.id.txtTitle));
		showPage(browse, R.id.btnLeft, "1");
		showPage(browse, R.id.btnRight, "11");
		// From the second page, the star button goes back to the page that starts at position 1.
		showPage(browse, R.id.btnStar, "1");

		browse.findViewById(R.id.btnSearch).performClick();
		assertEquals(View.VISIBLE, browse.findViewById(R.id.layoutSearch).getVisibility());
		((TextView) browse.findViewById(R.id.txtSearchCode)).setText(codes[11]);
		// The code of Level 12 opens the page that holds it. Its row, index 1, is titled in red,
		// and the other rows stay white.
		showPage(browse, R.id.btnSearchGo, "11");
		assertEquals(Color.RED, ((TextView) row(list, 1).findViewById(R.id.txtTitle)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) row(list, 0).findViewById(R.id.txtTitle)).getCurrentTextColor());
		// A "search" extra on the intent gives the same page and highlight without using the
		// search form.
		LevelBrowseActivity searched = Robolectric.buildActivity(LevelBrowseActivity.class,
				new Intent().putExtra("search", codes[11])).setup().get();
		showPage(searched, 0, "11");
		assertEquals(Color.RED, ((TextView) row(searched.findViewById(R.id.lstLevels), 1).findViewById(R.id.txtTitle)).getCurrentTextColor());
		searched.finish();
		browse.findViewById(R.id.btnSearch).performClick();
		((TextView) browse.findViewById(R.id.txtSearchCode)).setText("NONE");
		browse.findViewById(R.id.btnSearchGo).performClick();
		// An unknown code shows a toast and leaves the list as it was.
		waitFor(() -> ("Unable to find NONE").equals(ShadowToast.getTextOfLatestToast()));

		showPage(browse, R.id.btnStar, "1");
		// Row 2 of the first page is Level 3.
		list.performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, browse.findViewById(R.id.layoutDetails).getVisibility());
		assertEquals("Level 3", text(browse, R.id.txtDetailTitle));
		assertEquals("tester", text(browse, R.id.txtDetailUsername));
		assertEquals(codes[2], text(browse, R.id.txtDetailCode));
		// Downloaded files are named by the code, a space and the title.
		String file = codes[2] + " Level 3";
		browse.findViewById(R.id.btnDetailTick).performClick();
		assertTrue(LevelFiles.fileExists(file));
		// The server's download count for that level rises from 0 to 1.
		waitFor(() -> call("get.php?action=find&code=" + codes[2] + "&count=1", null)
				.getJSONArray("level").getJSONObject(0).getInt("downloads") == 1);
		assertEquals(CustomLevel.DOWNLOADED, CustomLevel.getCustomLevelState(browse, codes[2]));

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		// Overwrites the download with a one-block level. Loading it then shows whether the next
		// download kept it (1 block) or replaced it.
		CustomLevelTest.writeLevel(file, "1;\n1.0;1.0;0.0;0.6;0.6;2;3;false;\n");
		list.performItemClick(null, 2, 2);
		browse.findViewById(R.id.btnDetailTick).performClick();
		AlertDialog replace = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Cancel", replace.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Here "Cancel" sits on the positive button. Clicking it keeps the one-block file.
		replace.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertEquals(1, LevelFiles.loadLevel(file).length);
		browse.findViewById(R.id.btnDetailTick).performClick();
		replace = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Replace", replace.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Here "Replace" sits on the negative button. It downloads the level again over the file.
		replace.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(50);

		// This name differs from the file name, so the title check on the play screen can only
		// pass if the downloaded file is loaded.
		Levels.levelname = "an earlier custom level";
		AlertDialog play = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Yes!", play.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		play.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(50);
		PlayActivity playing = Robolectric.buildActivity(PlayActivity.class, shadowOf(browse).getNextStartedActivity()).setup().get();
		idle(100);
		// The play screen shows the file name, the two blocks of LEVEL, and the description given
		// at upload as the level info.
		assertEquals(file, text(playing, R.id.txtLevelNumber));
		assertEquals(2, LevelFiles.loadBlocks.length);
		assertEquals("Fall down\n", LevelFiles.levelInfo);
		playing.finish();

		// With the server stopped, a new browse screen has to report the failed connection in a
		// toast.
		server.stop();
		LevelBrowseActivity offline = Robolectric.buildActivity(LevelBrowseActivity.class).setup().get();
		waitFor(() -> "Error connecting to server".equals(ShadowToast.getTextOfLatestToast()));
		offline.finish();
	}

	/**
	 * Builds the JSON for one level: the code serves as both code and title, with the given
	 * rating.
	 */
	private static String rated(String code, double rating) {
		return "{\"id\": 1, \"code\": \"" + code + "\", \"username\": \"tester\", \"title\": \"" + code
				+ "\", \"description\": \"\", \"rating\": " + rating + ", \"rating_count\": 4, \"downloads\": 0, \"data\": \"\"}";
	}

	/**
	 * Returns the resource id that the star's drawable was made from.
	 */
	private static int star(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aPageWithGapsAndRatingsIsShownRowByRow() throws Exception {
		LevelBrowseActivity browse = Robolectric.buildActivity(LevelBrowseActivity.class).setup().get();
		// Waits for the screen's own first load to show the list before the hand-built reply
		// replaces its data.
		waitFor(() -> browse.findViewById(R.id.lstLevels).getVisibility() == View.VISIBLE);
		// The null entry in the level array gets no row, so three entries give two rows.
		Web.obj = new JSONObject("{\"start\": 0, \"level\": [" + rated("HIGH", 9) + ", null, " + rated("LOW", 3) + "]}");
		browse.handler.sendEmptyMessage(0);
		idle(100);
		ListView list = browse.findViewById(R.id.lstLevels);
		assertEquals(2, list.getAdapter().getCount());
		View row = row(list, 0);
		// The assertions show each star standing for two rating points. A rating of 9 gives four
		// full stars and a half fifth.
		assertEquals(R.drawable.star_full, star(row, R.id.imgStar4));
		assertEquals(R.drawable.star_half, star(row, R.id.imgStar5));
		// The HIGH row is handed back for reuse, so its stars must be reset: a rating of 3 gives
		// one full star, one half and three empty.
		row = list.getAdapter().getView(1, row, list);
		assertEquals("LOW", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(R.drawable.star_full, star(row, R.id.imgStar1));
		assertEquals(R.drawable.star_half, star(row, R.id.imgStar2));
		assertEquals(R.drawable.star_empty, star(row, R.id.imgStar3));
		assertEquals(R.drawable.star_empty, star(row, R.id.imgStar4));
		assertEquals(R.drawable.star_empty, star(row, R.id.imgStar5));
	}

	/**
	 * Opens the share screen with LEVEL as its data, fills in the three fields and presses upload.
	 */
	private static LevelShareActivity share(String title, String username, String description) {
		LevelShareActivity share = Robolectric.buildActivity(LevelShareActivity.class,
				new Intent().putExtra("data", LEVEL)).setup().get();
		((TextView) share.findViewById(R.id.txtTitle)).setText(title);
		((TextView) share.findViewById(R.id.txtUsername)).setText(username);
		((TextView) share.findViewById(R.id.txtDescription)).setText(description);
		share.findViewById(R.id.btnUpload).performClick();
		return share;
	}

	@Test
	public void aSharedLevelIsUploadedAndItsCodeShown() throws Exception {
		// The title has a doubled space and the description an empty line. The stored values show
		// both taken out.
		final LevelShareActivity share = share("Tumble  Down", "robot fan", "Tap the blue block.\n\nThen wait!");
		// A successful upload starts the done screen with the new code and finishes the share
		// screen. The level is then marked as owned on this device.
		waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
		Intent done = shadowOf(share).getNextStartedActivity();
		String code = done.getStringExtra("code");
		assertNotNull(code);
		assertTrue(share.isFinishing());
		assertEquals(CustomLevel.OWNER, CustomLevel.getCustomLevelState(share, code));

		JSONArray level = call("get.php?action=find&code=" + code + "&count=10", null).getJSONArray("level");
		// The find reply is a list, and the test takes its last entry as the stored level.
		JSONObject stored = level.getJSONObject(level.length() - 1);
		assertEquals("Tumble Down", stored.getString("title"));
		assertEquals("robot fan", stored.getString("username"));
		assertEquals("Tap the blue block.\nThen wait!", stored.getString("description"));
		assertEquals(LEVEL, stored.getString("data"));

		LevelShareDone shown = Robolectric.buildActivity(LevelShareDone.class, done).setup().get();
		assertEquals(code, text(shown, R.id.lblCode));
	}

	@Test
	public void uploadFieldsAreCheckedBeforeSending() {
		// Each case gives title, username, description and the toast expected. 141 letters is one
		// past the 140 allowed for a description.
		String[][] cases = {
			{ "ab", "robot fan", "", "Title must be between 3 and 15 characters" },
			{ "my#level", "robot fan", "", "Title contains invalid characters (alpha-numeric only)" },
			{ "Good title", "Al", "", "Username must be between 3 and 15 characters" },
			{ "Good title", "robot_fan", "", "Username contains invalid characters (alpha-numeric only)" },
			{ "Good title", "robot fan", new String(new char[141]).replace('\0', 'a'), "Description must be no longer than 140 characters" },
			{ "Good title", "robot fan", "50% harder", "Description contains invalid characters (alpha-numeric and punctuation only)" },
		};
		for (String[] c : cases) {
			LevelShareActivity share = share(c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// A failed check starts no activity, so nothing is sent to the server.
			assertEquals(null, shadowOf(share).getNextStartedActivity());
		}
	}

}
