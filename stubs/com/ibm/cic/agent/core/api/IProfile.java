// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IOffering;

/**
 * A package group: an install location, the offerings installed there, and the data the
 * installs keep (the "user.*" keys are the user data of the panels and response files).
 */
public interface IProfile {

	String getProfileId();

	/**
	 * The kind of the profile; "self" for the agent's own.
	 */
	String getProfileKind();

	String getInstallLocation();

	String getData(String key);

	void setData(String key, String value);

	String getUserData(String key);

	void setUserData(String key, String value);

	void removeUserData(String key);

	IOffering[] getInstalledOfferings();

	/**
	 * The installed offering with that id, or null.
	 */
	IOffering findOffering(String offeringId);
}
