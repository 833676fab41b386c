/*
 * Game screen on the rokon engine. onCreate sets landscape, fullscreen, game size and texture
 * path, then creates the engine and the Android overlay views, and onLoadComplete picks a
 * background, loads play textures and installs a new PlayScene as Game.scene. The overlay holds a
 * level number label, an achievement banner and a win stats panel, each set through a public
 * method. An achievement slides in, a background thread waits five seconds and posts
 * REMOVE_ACHIEVEMENT to the handler, which starts the slide-out; onAnimationEnd then hides the
 * banner. Tapping the next-level text queues nextLevelClicked on the scene.
 */
package com.telrora.drop_block_demo;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrora.drop_block_demo.classes.Levels;
import com.telrora.drop_block_demo.classes.Textures;
import com.telrora.rokon.RokonActivity;

public class PlayActivity extends RokonActivity implements
		Animation.AnimationListener, View.OnClickListener {

	/**
	 * Message codes for handler, which acts only on REMOVE_ACHIEVEMENT.
	 */
	public static final int REMOVE_ACHIEVEMENT = 0;
	public static final int REMOVE_BANNER = 1;
	public static final int REMOVE_TOP_BANNER = 2;

	/**
	 * One slide-out animation is kept so onAnimationEnd can tell it apart from the slide-in by
	 * identity.
	 */
	private Animation achievementAnimation;
	
	@Override
	public void onCreate() {
		forceLandscape();
		forceFullscreen();
		setGameSize(Game.GAME_WIDTH, Game.GAME_HEIGHT);
		// The size is read back after setGameSize, and the engine's values are stored in Game.
		Game.WIDTH = getGameWidth();
		Game.HEIGHT = getGameHeight();
		setDrawPriority(1);
		setGraphicsPath("textures/");
		createEngine(true);
		createInterface();
		disableBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadComplete() {
		int background = 0;
		// Campaign levels share a background in groups of five: level 7 gives levelNumber 6,
		// section (6 - 1) / 5 = 1, and the section wraps by Game.BACKGROUND_COUNT.
		if (Levels.playCampaign) {
			// Every five campaign levels share a background
			int levelNumber = (Levels.campaignLevelNumber - 1);
			int section = ((levelNumber - (levelNumber % 5)) / 5);
			background = section % Game.BACKGROUND_COUNT;
		} else {
			// Outside the campaign the background is random in the range 0 to
			// Game.BACKGROUND_COUNT - 1.
			background = (int) (Math.random() * Game.BACKGROUND_COUNT);
		}
		Textures.loadPlay(background);
		// Game.scene is assigned so onClick can later cast it back to PlayScene.
		setScene(Game.scene = new PlayScene());
	}

	private void createInterface() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.play_base, getInterface());
		inflater.inflate(R.layout.play_level_number, (LinearLayout) findViewById(R.id.layoutLevelNumberContainer));
		((TextView)findViewById(R.id.txtLevelNumber)).setText("");
		inflater.inflate(R.layout.playing_achievement, (LinearLayout) findViewById(R.id.layoutAchievementContainer));
		// The banner and the stats panel start invisible and are shown only by showAchievement and
		// showWin.
		findViewById(R.id.layoutAchievement).setVisibility(View.INVISIBLE);
		inflater.inflate(R.layout.playing_stats, (LinearLayout) findViewById(R.id.layoutStatsContainer));
		findViewById(R.id.layoutPlayingStats).setVisibility(View.INVISIBLE);
		// Slide-out: moves the banner from its place to one own height below over one second.
		achievementAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1f);
		achievementAnimation.setDuration(1000);
		achievementAnimation.setAnimationListener(this);
	}
	
	public void setLevelNumber(String levelno) {
		TextView level = (TextView)findViewById(R.id.txtLevelNumber);
		level.setText(levelno);
	}
	
	public void showWin(String levelno, int moves, int seconds, boolean newRecord) {
		findViewById(R.id.layoutPlayingStats).setVisibility(View.VISIBLE);
		TextView level = (TextView)findViewById(R.id.txtStatsLevel);
		level.setText(levelno);
		TextView time = (TextView)findViewById(R.id.txtStatsTime);
		// Splits seconds into minutes and padded seconds, for example 125 gives secs 5, mins 2 and
		// "2:05".
		int secs = (seconds % 60);
		int mins = ((seconds - secs) / 60);
		String time_text = String.valueOf(mins) + ":" + leadingZero(secs);
		time.setText(time_text);
		TextView mv = (TextView)findViewById(R.id.txtStatsMoves);
		// Only counts above one get a plural, so 1 gives "1 move" and 0 gives "0 move".
		String move_text = String.valueOf(moves) + " move" + (moves > 1 ? "s" : "");
		mv.setText(move_text);
		TextView next = (TextView)findViewById(R.id.txtNextLevel);
		next.setOnClickListener(this);
	}
	
	/**
	 * Variant without a level number: the level label is removed from the layout and the
	 * next-level text shows Levels.levelname.
	 */
	public void showWin(int moves, int seconds, boolean newRecord) {
		findViewById(R.id.layoutPlayingStats).setVisibility(View.VISIBLE);
		TextView level = (TextView)findViewById(R.id.txtStatsLevel);
		level.setVisibility(View.GONE);
		TextView time = (TextView)findViewById(R.id.txtStatsTime);
		int secs = (seconds % 60);
		int mins = ((seconds - secs) / 60);
		String time_text = String.valueOf(mins) + ":" + leadingZero(secs);
		time.setText(time_text);
		TextView mv = (TextView)findViewById(R.id.txtStatsMoves);
		String move_text = String.valueOf(moves) + " move" + (moves > 1 ? "s" : "");
		mv.setText(move_text);
		TextView next = (TextView)findViewById(R.id.txtNextLevel);
		next.setOnClickListener(this);
		next.setText(Levels.levelname);
	}
	
	/**
	 * Pads a single digit with one zero, for example 7 becomes "07"; values from seconds % 60 have
	 * one or two digits.
	 */
	private String leadingZero(int value) {
		String text = String.valueOf(value);
		return (text.length() == 2 ? text : "0" + text);
	}

	public void hideWin() {
		findViewById(R.id.layoutPlayingStats).setVisibility(View.INVISIBLE);
	}

	public void showAchievement(String text) {
		View v = findViewById(R.id.layoutAchievement);
		v.setVisibility(View.VISIBLE);
		// Slide-in: moves the banner up from one own height below to its place over one second.
		Animation achievement = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		achievement.setDuration(1000);
		v.startAnimation(achievement);
		TextView txt = (TextView) findViewById(R.id.txtAchievement);
		txt.setText(text);
		// Slide the achievement back out after five seconds
		Thread timer = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
					handler.sendEmptyMessage(REMOVE_ACHIEVEMENT);
				} catch (Exception e) {
				}
			}
		});
		timer.start();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case REMOVE_ACHIEVEMENT:
				findViewById(R.id.layoutAchievement).startAnimation(
						achievementAnimation);
				break;
			}
		}
	};

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the slide-out hides the banner; the slide-in ends with it still visible.
		if (animation == achievementAnimation) {
			findViewById(R.id.layoutAchievement).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.txtNextLevel:
			// The cast needs Game.scene to be a PlayScene, which onLoadComplete sets; the click
			// hands the work to the scene's queueGame instead of calling nextLevelClicked
			// directly.
			final PlayScene scene = (PlayScene)Game.scene;
			scene.queueGame(new Runnable() {
				@Override
				public void run() {
					scene.nextLevelClicked();
				}
			});
			break;
		}
	}

}
