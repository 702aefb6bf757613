/*
 * Shows an about screen whose website button hides the about content and loads a web-page fragment
 * into an overlay container, which is tinted and made clickable. The fragment's back() callback,
 * from CalendarDayFragmentControl, hides that fragment, clears the tint and clickability, and
 * shows the about content again. showWebsite and back each undo what the other sets, so a change
 * to one needs the matching change in the other.
 */
package com.ix47.renvonix.ViewControllers;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ix47.renvonix.Interfaces.CalendarDayFragmentControl;
import com.ix47.renvonix.R;

public class AboutLotusActivity extends AppCompatActivity implements CalendarDayFragmentControl
{
    LinearLayout aboutMyLotusLayout;
    Button visitWebsiteButton;
    FrameLayout mWebLinkContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutlotus);

        mWebLinkContainer = (FrameLayout) findViewById(R.id.weblink_container);
        visitWebsiteButton = (Button) findViewById(R.id.aboutlotus_visit_website_button);
        aboutMyLotusLayout = (LinearLayout) findViewById(R.id.aboutlotus_Layout);

        visitWebsiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutMyLotusLayout.setVisibility(View.GONE);
                // The scheme is prefixed to the site address taken from string resources.
                showWebsite("http://" + getString(R.string.myLotusWebsite));
            }
        });
    }

    private void showWebsite(String url)
    {
        mWebLinkContainer.setBackgroundColor(Color.parseColor("#80515151"));
        // A clickable container takes the taps itself, so they do not reach the about views
        // beneath the overlay.
        mWebLinkContainer.setClickable(true);

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        WebLinkFragment webLinkFragment = WebLinkFragment.newInstance(url);
        // replace swaps out any fragment already in the container, so repeated clicks leave one
        // web fragment. Only an enter animation is given, and 0 means no exit animation.
        ft.setCustomAnimations(R.anim.weblinkfragment_in, 0).replace(R.id.weblink_container, webLinkFragment).commit();
    }

    @Override
    public void back() {
        // The fragment is hidden rather than removed; the next showWebsite replaces it anyway.
        getSupportFragmentManager().beginTransaction()
                .hide(getSupportFragmentManager().findFragmentById(R.id.weblink_container)).commit();
        // Resource id 0 clears the background, undoing the tint set in showWebsite.
        mWebLinkContainer.setBackgroundResource(0);
        mWebLinkContainer.setClickable(false);
        aboutMyLotusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty because this screen acts only on back().
     */
    @Override
    public void done(int day) {

    }
}
