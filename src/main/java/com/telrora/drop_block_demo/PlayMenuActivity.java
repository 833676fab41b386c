/*
 * Level-select grid: onCreate loads Levels, onResume sets the layout and attaches the adapter, and
 * onPause swaps in an empty layout and requests garbage collection. The adapter draws Levels.COUNT
 * cells numbered from 1, with an icon chosen by position and level state. A click on an unlocked
 * level among the first 20 loads that campaign level, marks the game as campaign play, starts
 * PlayActivity and closes this menu; other clicks show a toast.
 */
package com.telrora.drop_block_demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrora.drop_block_demo.classes.LevelFiles;
import com.telrora.drop_block_demo.classes.Levels;

public class PlayMenuActivity extends Activity implements AdapterView.OnItemClickListener {

	public BaseAdapter levelAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// getItem and getItemId return fixed values because onItemClick uses only the
			// position.
			return Levels.COUNT;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = getLayoutInflater().inflate(R.layout.play_level_item,
						null);
			}
			TextView tv = (TextView) view.findViewById(R.id.txtPlay);
			ImageView iv = (ImageView) view.findViewById(R.id.imgPlay);
			// Only the first 20 levels are playable in the demo
			if (position < 20) {
				if (Levels.level[position].unlocked) {
					if (Levels.level[position].state == Levels.NONE) {
						iv.setImageResource(R.drawable.play_blue);
					} else if (Levels.level[position].state == Levels.PASSED) {
						iv.setImageResource(R.drawable.play_green);
					} else if (Levels.level[position].state == Levels.PERFECT) {
						iv.setImageResource(R.drawable.play_green);
					}
				} else {
					iv.setImageResource(R.drawable.play_red);
				}
			} else {
				iv.setImageResource(R.drawable.play_grey);
			}
			// Cells are numbered from 1, so position 0 shows "1".
			tv.setText(String.valueOf(position + 1));
			return view;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Levels.load(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		setContentView(R.layout.play_menu);
		GridView gv = (GridView) findViewById(R.id.grdLevels);
		gv.setAdapter(levelAdapter);
		gv.setOnItemClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		setContentView(R.layout.empty);
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= 20) {
			Toast.makeText(this, "This level is not available in the demo", Toast.LENGTH_SHORT).show();
		} else {
			if (position < 20) {
				if (Levels.level[position].unlocked) {
					// Campaign levels are 1-based: position 0 loads level 1, and
					// campaignLevelNumber feeds PlayActivity's background choice.
					LevelFiles.loadCampaignLevel(this, position + 1);
					Levels.campaignLevelNumber = position + 1;
					Levels.playCampaign = true;
					startActivity(new Intent(this, PlayActivity.class));
					// finish removes this menu from the back stack, so leaving PlayActivity does
					// not return here.
					finish();
				} else {
					Toast.makeText(this, "This level has not been unlocked!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
