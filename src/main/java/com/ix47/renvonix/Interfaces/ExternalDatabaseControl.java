/*
 * Callback that receives the communication parameters once a server round trip completes.
 */
package com.ix47.renvonix.Interfaces;

import com.ix47.renvonix.ServerData.CommParameters;

public interface ExternalDatabaseControl {

	public void afterServerTrip(CommParameters params);
	
}
