/*
 * Pages through three instruction layouts. setView records the page, swaps the content view and
 * re-registers Next and Back, which are new views in each layout. onClick moves forward while the
 * page is below limit and back while it is above 1, so clicks at either end do nothing.
 */
package com.telrora.drop_block_demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class InstructionsActivity extends Activity implements View.OnClickListener {

	private int currentInstructions = 1;	//The current set of instructions - default 1
	private static final int limit = 3;	//Highest instructions index that Next may reach
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(1);
	}
	
	private void setView(int id){
		currentInstructions = id;
		// An id outside 1 to 3 still updates currentInstructions but keeps the current layout.
		switch (id){
		case 1:
			setContentView(R.layout.instructions_1);
			break;
		case 2:
			setContentView(R.layout.instructions_2);
			break;
		case 3:
			setContentView(R.layout.instructions_3);
			break;
		}
		findViewById(R.id.btnInstructionsNext).setOnClickListener(this);
		findViewById(R.id.btnInstructionsBack).setOnClickListener(this);
	}
	
	/**
	 * Handles next and back clicks to the instructions
	 */
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btnInstructionsNext:
			if (currentInstructions < limit)
				setView(currentInstructions + 1);
			break;
		case R.id.btnInstructionsBack:
			if (currentInstructions != 1)
				setView(currentInstructions - 1);
			break;
		}
	}

	
}
