package com.ibm.team.repository.service.vvc;

/**
 * V2 interface that adds the changeset a particular version has came from.
 */
public interface IVersionInfo2 extends IVersionInfo {
	/**
	 * May be null in VersionInfo2, where two null change sets compare equal.
	 */
	public String getChangeSet();
}
