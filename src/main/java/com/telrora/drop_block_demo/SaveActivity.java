/*
 * Saves the level held in EditorScene's static fields under a name that is either typed into a
 * text box or picked from a list of existing level files, and deletes a listed file on long press.
 * onCreate loads the file list into files and binds it to a ListView. Typed names pass the pattern
 * check in onClick, and names that already exist go through confirmOverride; both paths end in
 * saveFile. A successful save finishes with RESULT_OK and the name under "save_file". Failures and
 * rejected names show a toast through handler, and a null file list finishes with RESULT_ERROR.
 */
package com.telrora.drop_block_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrora.drop_block_demo.classes.LevelFiles;
import com.telrora.rokon.Debug;

public class SaveActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * The adapters, click handlers and refreshList all read this array, and the click handlers
	 * index it by row, so rows must stay in array order.
	 */
	public LevelFiles.FileInfo[] files;
	public Context context;
	public ArrayAdapter<LevelFiles.FileInfo> adapter;
	
    @Override
    public void onCreate(Bundle b) {
    	super.onCreate(b);
    	
    	context = this;
    	
    	setContentView (R.layout.save);
    	// A null list ends the activity before any listener is attached.
    	files = LevelFiles.getFileList();
    	
    	if (files == null) {
    		setResult(Game.RESULT_ERROR);
    		finish();
    		return;
    	}
    	
    	((ListView)findViewById(R.id.lstSave)).setOnItemClickListener(this);
    	((ListView)findViewById(R.id.lstSave)).setOnItemLongClickListener(this);
    	// getView reuses convertView when one is given, inflates file_item otherwise, and fills
    	// both text views from files at that position.
    	ArrayAdapter<LevelFiles.FileInfo> adapter = new ArrayAdapter<LevelFiles.FileInfo>(SaveActivity.this, R.layout.file_item, files) {
    		@Override
    		public View getView (int position, View convertView, ViewGroup parent) {
	    		View row;
	    		if (convertView != null) {
	    			row = convertView;
	    		} else {
	    			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    			row = inflater.inflate(R.layout.file_item, null);
	    		}
	    		((TextView)row.findViewById(R.id.txtFile)).setText(files[position].filename);
	    		((TextView)row.findViewById(R.id.txtDate)).setText(files[position].dateInfo);
	    		
    			return row;
    		}
    	};
    	((ListView)findViewById(R.id.lstSave)).setAdapter(adapter);
    	findViewById(R.id.btnSave).setOnClickListener(this);
    	// This is the default result, so leaving without saving reports a cancel; saveFile
    	// replaces it on success.
    	setResult(Game.RESULT_CANCEL);
    }

	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long index) {
		// ArrayAdapter's item id is the row position, so index picks the same entry as position.
		confirmOverride(files[(int) index].filename);
	}
	
	/**
	 * Saving happens only on Yes. Because the dialog is not cancelable, it closes only through one
	 * of its buttons.
	 */
	public void confirmOverride (final String filename) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Replace existing level '" + filename + "'?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                saveFile(filename);
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void saveFile (String filename) {
		// The level written is whatever EditorScene currently holds in its static block and
		// levelInfo fields.
		boolean save = LevelFiles.saveLevel(filename, EditorScene.block, EditorScene.levelInfo);
		if (save) {
			Intent refIntent = new Intent();
			refIntent.putExtra("save_file", filename);
			setResult(Game.RESULT_OK, refIntent);
			finish();
		} else {
			// what 1 selects the save-error toast in handler.
			handler.sendEmptyMessage(1);
		}
	}
	
	// what == 1: saving failed; anything else: invalid file name
	public Handler handler = new Handler() {
		public void handleMessage(Message m) {
			if (m.what == 1) {
				Toast.makeText(context, "Error saving file, try again", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "Only numbers, letters, underscores and hypens are allowed", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void onClick(View v) {
		if (v.getId() == R.id.btnSave) {
			String filename = ((TextView)findViewById(R.id.txtSaveFile)).getText().toString().trim();
			// The name must be 4 to 20 letters, digits, spaces, underscores or hyphens. For
			// example "my level" (8 characters) matches, "abc" is too short and "a.b.c.d" has
			// illegal characters. Trimming first means leading and trailing spaces are neither
			// counted nor kept.
			String regex = "[A-Za-z0-9 _-]{4,20}";
			if (filename.matches(regex)) {
				if (LevelFiles.fileExists(filename)) {
					confirmOverride(filename);
				} else {
					saveFile(filename);
				}
			} else {
				// Any what other than 1 shows the file-name rule toast.
				handler.sendEmptyMessage(0);
			}
		}
	}

	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long index) {
		final String filename = files[(int) index].filename;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete '" + filename + "'?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // The result of the delete is only logged, and the list is rebuilt whether
		        	   // or not the delete succeeded.
		        	   Debug.print("Delete "+filename+" ... "+LevelFiles.delete(filename));
		        	   refreshList();
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
		// Returning true consumes the long press, so onItemClick does not also fire and open the
		// replace prompt.
		return true;
	}
	
	/**
	 * Re-reads the files from storage and binds a fresh adapter over the new array, so rows and
	 * the files field stay in step. A null result finishes the activity with RESULT_ERROR.
	 */
	private void refreshList() {
		files = LevelFiles.getFileList();
    	if (files == null) {
    		Debug.print("No files");
    		setResult(Game.RESULT_ERROR);
    		finish();
    	} else {
	    	ArrayAdapter<LevelFiles.FileInfo> adapter = new ArrayAdapter<LevelFiles.FileInfo>(SaveActivity.this, R.layout.file_item, files) {
	    		@Override
	    		public View getView (int position, View convertView, ViewGroup parent) {
		    		View row;
		    		if (convertView != null) {
		    			row = convertView;
		    		} else {
		    			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		    			row = inflater.inflate(R.layout.file_item, null);
		    		}
		    		((TextView)row.findViewById(R.id.txtFile)).setText(files[position].filename);
		    		((TextView)row.findViewById(R.id.txtDate)).setText(files[position].dateInfo);
		    		
	    			return row;
	    		}
	    	};
	    	((ListView)findViewById(R.id.lstSave)).setAdapter(adapter);
    	}
	}
}
