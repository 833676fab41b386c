/*
 * Shows the saved level files from LevelFiles.getFileList in a list and lets the user pick or
 * delete one. A tap returns the chosen filename to the caller under the "load_file" extra with
 * Game.RESULT_OK. A long press asks for confirmation, deletes the file and reloads the list. The
 * files array is shared by the row views and both click handlers, and refreshList replaces it
 * together with a new adapter. A null file list ends the activity with Game.RESULT_ERROR;
 * otherwise the result stays Game.RESULT_CANCEL until a file is picked.
 */
package com.telrora.drop_block_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrora.drop_block_demo.classes.LevelFiles;
import com.telrora.rokon.Debug;

/**
 * Lists saved level files; a tap returns the chosen file, a long press offers to delete it.
 */
public class LoadActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	public ArrayAdapter<LevelFiles.FileInfo> adapter;
	/**
	 * Array currently on screen; list positions index straight into it, so it must always match
	 * the adapter in use.
	 */
	public LevelFiles.FileInfo[] files;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);

		files = LevelFiles.getFileList();
		// A null list means there is nothing to show, so the caller gets an error result and the
		// activity closes before any view is wired.
		if (files == null) {
			Debug.print("No files");
			setResult(Game.RESULT_ERROR);
			finish();
		} else {
			((ListView) findViewById(R.id.lstLoad)).setOnItemClickListener(this);
			((ListView) findViewById(R.id.lstLoad)).setOnItemLongClickListener(this);
			// Each row shows the filename and dateInfo of files[position], so the adapter and the
			// click handlers must see the same array.
			ArrayAdapter<LevelFiles.FileInfo> adapter = new ArrayAdapter<LevelFiles.FileInfo>(
					this, R.layout.file_item, files) {
				@Override
				public View getView(int position,
									View convertView, ViewGroup parent) {
					View row;
					// Reuses a recycled row when the list passes one, and inflates a new row only
					// when it does not.
					if (convertView != null) {
						row = convertView;
					} else {
						LayoutInflater inflater = (LayoutInflater) getSystemService(
								LAYOUT_INFLATER_SERVICE);
						row = inflater.inflate(R.layout.file_item,
								null);
					}
					((TextView) row.findViewById(R.id.txtFile)).setText(
							files[position].filename);
					((TextView) row.findViewById(R.id.txtDate)).setText(
							files[position].dateInfo);
					return row;
				}
			};
			((ListView) findViewById(R.id.lstLoad)).setAdapter(adapter);
			// Set as the default result so leaving with back reports a cancel rather than a pick.
			setResult(Game.RESULT_CANCEL);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent ret = new Intent();
		// ArrayAdapter reports each row's position as its id, so id indexes files directly.
		ret.putExtra("load_file", files[(int) id].filename);
		setResult(Game.RESULT_OK, ret);
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final String filename = files[(int) id].filename;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete '" + filename + "'?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int id) {
								// The boolean from LevelFiles.delete is only logged; the list is
								// reloaded whether or not the delete worked.
								Debug.print("Delete " + filename + " ... " + LevelFiles.delete(filename));
								refreshList();
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
		// Returning true consumes the long press, so onItemClick does not also fire and return the
		// file being deleted.
		return true;
	}

	
	/**
	 * Re-reads the file list after a delete and installs a fresh adapter over it; a null list
	 * closes the activity with an error result, as in onCreate.
	 */
	private void refreshList() {
		files = LevelFiles.getFileList();
		if (files == null) {
			Debug.print("No files");
			setResult(Game.RESULT_ERROR);
			finish();
		} else {
			ArrayAdapter<LevelFiles.FileInfo> adapter = new ArrayAdapter<LevelFiles.FileInfo>(
					this, R.layout.file_item, files) {
				@Override
				public View getView(int position,
									View convertView, ViewGroup parent) {
					View row;
					if (convertView != null) {
						row = convertView;
					} else {
						LayoutInflater inflater = (LayoutInflater) getSystemService(
								LAYOUT_INFLATER_SERVICE);
						row = inflater.inflate(R.layout.file_item,
								null);
					}
					((TextView) row.findViewById(R.id.txtFile)).setText(
							files[position].filename);
					((TextView) row.findViewById(R.id.txtDate)).setText(
							files[position].dateInfo);
					return row;
				}
			};
			((ListView) findViewById(R.id.lstLoad)).setAdapter(adapter);
		}
	}

}
