/*
 * Uploads the level passed in the "data" intent extra together with a title, description and
 * username typed on screen. doUpload tidies and checks the text, shows a progress dialog that
 * cannot be cancelled, and runs a Web request on a new thread. The handler closes the dialog; on
 * success it reads the new share code from Web.obj, records this device as the level's owner and
 * opens LevelShareDone.
 */
package com.telrora.drop_block_demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.telrora.drop_block_demo.classes.CustomLevel;
import com.telrora.drop_block_demo.classes.Web;

import java.net.URLEncoder;

import org.json.JSONException;

public class LevelShareActivity extends Activity implements OnClickListener {
	private String data;
	private ProgressDialog dialog;
	private Web web;
	private Thread thread;
	private String code;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		data = getIntent().getStringExtra("data");
		
		setContentView(R.layout.levels_upload);
		
		findViewById(R.id.btnUpload).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnUpload:
				doUpload();
				break;
		}
	}
	
	private void doUpload() {
		String title = ((TextView)findViewById(R.id.txtTitle)).getText().toString();
		String description = ((TextView)findViewById(R.id.txtDescription)).getText().toString();
		String username = ((TextView)findViewById(R.id.txtUsername)).getText().toString();
		
		// refactor spaces and duplicate newlines
		while (title.contains("  ")) {
			title = title.replace("  ", " ").trim();
		}
		while (username.contains("  ")) {
			username = username.replace("  ", " ").trim();
		}
		while (description.contains("  ")) {
			description = description.replace("  ", " ").trim();
		}
		while (description.contains("\n\n")) {
			description = description.replace("\n\n", "\n").trim();
		}
		
		// check for problems
		if (title.length() < 3 || title.length() > 15) {
			this.toast("Title must be between 3 and 15 characters");
		} else if (!title.matches("[A-Za-z0-9 ]{3,15}")) {
			this.toast("Title contains invalid characters (alpha-numeric only)");
		} else if (username.length() < 3 || username.length() > 15) {
			this.toast("Username must be between 3 and 15 characters");
		} else if (!username.matches("[A-Za-z0-9 ]{3,15}")) {
			this.toast("Username contains invalid characters (alpha-numeric only)");
		} else if (description.length() > 140) {
			this.toast("Description must be no longer than 140 characters");
		} else if (description.length() > 0 && !description.matches("[A-Za-z0-9\\n\\,\\.\\! ]{1,140}")) {
			this.toast("Description contains invalid characters (alpha-numeric and punctuation only)");
		} else {
			((TextView)findViewById(R.id.txtUsername)).setText(username);
			((TextView)findViewById(R.id.txtTitle)).setText(title);
			((TextView)findViewById(R.id.txtDescription)).setText(description);
			
			dialog = new ProgressDialog(this);
			dialog.setTitle("Drop Block - Level Sharing");
			dialog.setMessage("Uploading your level... hang on!");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.show();
			
			// Title and username go URL-encoded in the action, while description and level data
			// are passed to Web as name and value pairs.
			this.web = new Web(handler, "put.php?action=upload&title=" + URLEncoder.encode(title) + "&username=" + URLEncoder.encode(username), new String[] { "description", description, "data", data });
			this.thread = new Thread(this.web);
			this.thread.start();
		}
	}
	
	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			// Closes the dialog for any reply, so the screen is usable again after a failure.
			dialog.cancel();
			
			switch (message.what) {
				case -1:
					Toast.makeText(LevelShareActivity.this, "Error connecting to server", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					try {
						if (Web.obj.has("error")) {
							Toast.makeText(LevelShareActivity.this, "Error fetching data (" + Web.obj.getInt("error") + ")", Toast.LENGTH_SHORT).show();
						} else {
							code = Web.obj.getString("code");
							System.out.println(Web.responseText);
							showDone();
						}
					} catch (JSONException e) {
						Toast.makeText(LevelShareActivity.this, "Error parsing data", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
	
	private void showDone() {
		Intent intent = new Intent(this, LevelShareDone.class);
		intent.putExtra("code", code);
		// Recording OWNER lets the browse screen flag this level and stops a later download from
		// changing its state to DOWNLOADED.
		CustomLevel.setCustomLevelState(this, code, CustomLevel.OWNER);
		startActivity(intent);
		finish();
	}
}
