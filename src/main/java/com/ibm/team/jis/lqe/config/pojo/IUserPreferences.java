package com.ibm.team.jis.lqe.config.pojo;

import java.util.Set;

/**
 * A user's preferences as stored in the configuration store: the TRS URIs the user chose to
 * ignore. The user they belong to is given by the store key, not held here.
 */
public interface IUserPreferences {

	public void addToIgnoreList(String trsUri);

	public void removeFromIgnoreList(String trsUri);

	public boolean isInIgnoreList(String trsUri);

	public Set<String> getIgnoreList();
}
