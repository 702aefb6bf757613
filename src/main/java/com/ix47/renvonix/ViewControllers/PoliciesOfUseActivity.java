package com.ix47.renvonix.ViewControllers;

import com.ix47.renvonix.HelpModels.Tutorial;
import com.ix47.renvonix.HelpModels.TutorialData;

import java.util.ArrayList;

/**
 * The terms and conditions and policies of use, opened from sign-up. It is the help screen over
 * the policy topics instead of the help topics.
 */
public class PoliciesOfUseActivity extends HelpActivity
{
	/**
	 * getmPolicyTopics replaces the list its TutorialData holds, so it is asked of a new
	 * TutorialData rather than of the shared one: TutorialData.get() keeps the help topics for
	 * HelpActivity.
	 */
	@Override
	protected ArrayList<Tutorial> getTopics()
	{
		return new TutorialData().getmPolicyTopics();
	}
}
