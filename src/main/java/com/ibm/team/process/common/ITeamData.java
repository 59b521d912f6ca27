package com.ibm.team.process.common;

import com.ibm.team.repository.common.IContributorHandle;

/**
 * The data a process area keeps per member, as strings under keys.
 */
public interface ITeamData {

	/**
	 * @return the data kept for the contributor under the key, or null
	 */
	String getContributorData(IContributorHandle contributor, String key);

	void setContributorData(IContributorHandle contributor, String key, String data);

	/**
	 * Drops all the data.
	 */
	void clear();
}
