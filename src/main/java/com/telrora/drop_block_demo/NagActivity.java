/*
 * Shows the demo-over layout and, when its full-version button is tapped, opens the store page for
 * the full game.
 */
package com.telrora.drop_block_demo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * The demo-over screen: points the player at the full version's store page.
 */
public class NagActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_over);
		// The activity is the sole click listener, so onClick needs no view check.
		findViewById(R.id.btnFullVersion).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The market: URI goes to whichever installed app handles that scheme.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telrora.drop_block")));
	}

}
