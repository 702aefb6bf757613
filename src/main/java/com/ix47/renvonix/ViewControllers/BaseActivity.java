package com.ix47.renvonix.ViewControllers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.ix47.renvonix.R;

/**
 * Shared options menu, plus string preference helpers that all use the private "LotusApp" file.
 */
public class BaseActivity extends AppCompatActivity
{
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calendarmonths, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        Intent intent = new Intent();
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_profile) {
            intent.setClass(this, OptionsActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public SharedPreferences getSharedPrefs()
    {
        return getSharedPreferences("LotusApp", MODE_PRIVATE);
    }

    public boolean checkSharedPref(String pref)
    {
        return getSharedPrefs().contains(pref);
    }

    public String getSharedPref(String pref)
    {
        // A missing key returns "". Use checkSharedPref to tell a missing key from a stored empty
        // string.
        return getSharedPrefs().getString(pref, "");
    }

    public void setSharedPref(String pref, String value)
    {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(pref, value);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public void removeSharedPref(String pref)
    {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.remove(pref);
        editor.commit();
    }

    public void clearSharedPrefs()
    {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        // Removes every key in "LotusApp", not only the ones the caller set.
        editor.clear();
        editor.commit();
    }
}
