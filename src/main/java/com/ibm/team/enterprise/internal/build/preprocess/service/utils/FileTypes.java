package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

/**
 * An enum used to distinguish Work Item files from Change Set Files.
 *
 */
public enum FileTypes {
	/**
	 * Declaration order gives CHANGESET ordinal 0 and WORKITEM ordinal 1.
	 */
	CHANGESET, WORKITEM;
}
