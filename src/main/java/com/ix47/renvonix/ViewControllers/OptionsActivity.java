package com.ix47.renvonix.ViewControllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.ix47.renvonix.R;

/**
 * The profile menu's screen: one button for each of the settings and information screens.
 * Each opens on top, so Back returns here.
 */
public class OptionsActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_options);

		setScreenButton(R.id.options_aboutyoubutton, AboutYouActivity.class);
		setScreenButton(R.id.options_aboutyourcyclesbutton, AboutYourCyclesActivity.class);
		setScreenButton(R.id.options_testingandremindersbutton, TestingAndRemindersActivity.class);
		setScreenButton(R.id.options_aboutlotusbutton, AboutLotusActivity.class);
		setScreenButton(R.id.options_newsbutton, NewsActivity.class);
	}

	/**
	 * The intent carries no extras; NewsActivity then shows only its list.
	 */
	private void setScreenButton(int buttonId, final Class<?> screen)
	{
		Button screenButton = (Button)findViewById(buttonId);

		screenButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(OptionsActivity.this, screen);
				startActivity(intent);
			}
		});
	}
}
