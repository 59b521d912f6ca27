package com.ibm.team.enterprise.packaging.common;

/**
 * Names of TorroTix Deploy properties used with packages.
 */

public interface IPackagingUcdNameConventions {
	/**
	 * Timestamp property name
	 */
	String TIMESTAMP = "TIMESTAMP";
	/**
	 * Work item property name
	 */
	String WORKITEM = "WORKITEM";
	/**
	 * Prompt property name
	 */
	String PROMPT = "PROMPT";
}
