/*
 * Builds the help and policy topic lists from resource arrays, pairing entries at the same index
 * into Tutorial objects with an asset URL. The help list is built in the constructor, reached
 * through the shared instance, and needs LotusApplication.getContext to be already set.
 * getmPolicyTopics rebuilds the same field with policy topics, so after it runs, getmTutorials
 * returns the policy list.
 */
package com.ix47.renvonix.HelpModels;

import android.content.res.TypedArray;

import com.ix47.renvonix.Globals.LotusApplication;
import com.ix47.renvonix.R;

import java.util.ArrayList;

public class TutorialData {

    private ArrayList<Tutorial> mTutorials;
    private static TutorialData sTutorialData;

    public static TutorialData get() {
        if (sTutorialData == null) {
            sTutorialData = new TutorialData();
        }
        return sTutorialData;
    }

    public TutorialData() {
        generateTutorialData();
    }

    private void generateTutorialData() {

        String[] helpContentKeys = LotusApplication.getContext().getResources().getStringArray(R.array.help_topic_content);
        mTutorials = new ArrayList<>(helpContentKeys.length);

        // The three resource arrays are read by the same index, so the titles and icons must be at
        // least as long as the content keys. An icon entry with no resource becomes -1.
        TypedArray iconsArray = LotusApplication.getContext().getResources().obtainTypedArray(R.array.help_topic_icons);
        String[] titlesArray = LotusApplication.getContext().getResources().getStringArray(R.array.help_topic_titles);

        for (int i = 0; i < helpContentKeys.length; i++) {
            mTutorials.add(new Tutorial(titlesArray[i],
                    "file:///android_asset/html/" + helpContentKeys[i],
                    iconsArray.getResourceId(i, -1)
                    ));
        }
        // The TypedArray must be recycled after use. This happens after the loop because
        // getResourceId is called inside it.
        iconsArray.recycle();

    }

    public ArrayList<Tutorial> getmTutorials() {
        return mTutorials;
    }

    public ArrayList<Tutorial> getmPolicyTopics() {
        String[] helpContentKeys = LotusApplication.getContext().getResources().getStringArray(R.array.policy_topic_content);
        // This assigns mTutorials rather than a local list, replacing the help topics held by this
        // instance.
        mTutorials = new ArrayList<>(helpContentKeys.length);

        TypedArray iconsArray = LotusApplication.getContext().getResources().obtainTypedArray(R.array.policy_topic_icons);
        String[] titlesArray = LotusApplication.getContext().getResources().getStringArray(R.array.policy_topic_titles);

        for (int i = 0; i < helpContentKeys.length; i++) {
            mTutorials.add(new Tutorial(titlesArray[i],
                    "file:///android_asset/html/PolicyTopics/" + helpContentKeys[i],
                    iconsArray.getResourceId(i, -1)
            ));
        }
        // Recycled only after every getResourceId call, for the same reason as in
        // generateTutorialData.
        iconsArray.recycle();

        return mTutorials;
    }

    public void setTutorials(ArrayList<Tutorial> tutorials) {
        mTutorials = tutorials;
    }
}
