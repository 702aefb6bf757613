package com.ix47.renvonix.ServerData;

import android.app.Activity;

import java.util.Map;

public class CommParameters {
	
	private Map<String,String> mMap;
	private boolean sSuccess;
	private String mUrl;
	private Activity mActivity;
	
	public CommParameters(Activity act){
		mActivity = act;
	}
	
	/**
	 * @return the mMap
	 */
	public Map<String,String> getmMap() {
		return mMap;
	}
	/**
	 * @param mMap the mMap to set
	 */
	public void setmMap(Map<String, String> mMap) {
		this.mMap = mMap;
	}
	/**
	 * @return the sSuccess
	 */
	public boolean issSuccess() {
		return sSuccess;
	}
	/**
	 * @param sSuccess the sSuccess to set
	 */
	public void setsSuccess(boolean sSuccess) {
		this.sSuccess = sSuccess;
	}
	/**
	 * @return the mUrl
	 */
	public String getmUrl() {
		return mUrl;
	}
	/**
	 * @param mUrl the mUrl to set
	 */
	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	/**
	 * @return the activity
	 */
	public Activity getmActivity() {
		return mActivity;
	}
	
}
