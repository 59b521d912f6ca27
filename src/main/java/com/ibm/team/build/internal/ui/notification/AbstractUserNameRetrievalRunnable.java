/*
 * Runnable whose run reads a user-id-to-name map, which the caller must store with setUserNameMap
 * before calling run.
 */
package com.ibm.team.build.internal.ui.notification;

import java.util.Map;

public abstract class AbstractUserNameRetrievalRunnable implements Runnable {

	private Map<String,String> fUserNameMap;
	
	public final void setUserNameMap(Map<String, String> userNameMap) {
		fUserNameMap= userNameMap;
	}
	
	public final Map<String,String> getUserNameMap() {
		return fUserNameMap;
	}
	
}
