/*
 * Declares one user's id and an ignore list of user ids, with add, remove, membership check and
 * whole-set access.
 */
package com.ibm.team.jis.lqe.config;

import java.util.Set;

public interface IUserPreferences {
	
	public final static String TYPE = "userpreferences";
	
	public String getUserId();
	
	public void addToIgnoreList(String userId);
	public void removeFromIgnoreList(String userId);
	public boolean isInIgnoreList(String userId);
	public Set<String> getIgnoreList();

}
