/*
 * Lets the user pick the verse font size with a seek bar. A sample verse previews the size as the
 * bar moves, and the value is saved to DbManager when the touch ends. A size label fades in while
 * the bar is dragged, and after it fades out it is set to GONE. The two fade animations are loaded
 * once, and onAnimationStart and onAnimationEnd tell them apart by identity.
 */
package org.lannovex.chb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.lannovex.chb.database.DbManager;

public class SettingsActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {

	ImageView backImageView;
	TextView textVerseView;
	DbManager mDbManager;
	SeekBar mFontSeekbar;
	int fontSize;

	TextView mTextFontSize;
	Animation fadeInAnimation;
	Animation fadeOutAnimation;

	public SettingsActivity() {
		mDbManager = DbManager.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);

		textVerseView = (TextView) findViewById(R.id.text_verse);
		mTextFontSize = (TextView) findViewById(R.id.textFontSize);
		mFontSeekbar = (SeekBar) findViewById(R.id.fontSeekBar);
		backImageView = (ImageView) findViewById(R.id.back);

		textVerseView.setTypeface(mDbManager.getHindiTypeFace(this));

		// The listener is attached before setProgress so that a change of progress made here
		// reaches onProgressChanged and sizes the preview.
		mFontSeekbar.setOnSeekBarChangeListener(this);

		backImageView.setOnClickListener(this);
		fontSize = mDbManager.getFontSize();
		mFontSeekbar.setProgress(fontSize);
		
		fadeInAnimation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);

		fadeInAnimation.setAnimationListener(this);
		fadeOutAnimation.setAnimationListener(this);

	}

	public void onClick(View v) {
		if (v == backImageView) {
			finish();
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		fontSize = progress;
		mTextFontSize.setText(String.valueOf(fontSize));
		// setTextSize(float) takes the value in scaled pixels.
		textVerseView.setTextSize(fontSize);

	}

	public void onStartTrackingTouch(SeekBar seekBar) {

		mTextFontSize.startAnimation(fadeInAnimation);

	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		mTextFontSize.startAnimation(fadeOutAnimation);

		// Saving only when the drag ends writes one value per gesture, not one per step.
		mDbManager.setFontSize(fontSize);
	}

	public void onAnimationEnd(Animation animation) {
		if (animation == fadeOutAnimation)
			mTextFontSize.setVisibility(View.GONE);

	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
		if (animation == fadeInAnimation)
			mTextFontSize.setVisibility(View.VISIBLE);
	}

}
