package com.ix47.renvonix.UserModels;

/**This is a static class containing user data*/
public class UserData {
	 
	/**the current App user*/
	public static AppUser mCurrentUser;
	
	public static UserSettings mCurrentUserSettings;
	
}
