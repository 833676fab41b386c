/*
 * Shows the share code from the "code" extra, which LevelShareActivity sets after a successful
 * upload.
 */
package com.telrora.drop_block_demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LevelShareDone extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.levels_done);
		
		TextView lblCode = (TextView)findViewById(R.id.lblCode);
		lblCode.setText(getIntent().getStringExtra("code"));
	}
}
