package com.ibm.rqm.buildintegration.common;

import com.ibm.team.repository.common.IAuditable;

import java.util.List;

/**
 * A build definition, as a build provider reported it, with the records of its builds.
 */
public interface IBuildDefinition extends IBuildDefinitionHandle, IAuditable {

	/**
	 * @return the numeric id of the definition, unique in the repository
	 */
	public int getId();

	public String getName();

	public String getDescription();

	/**
	 * @return the id of the definition in the addresses of the integration services
	 */
	public String getExternalId();

	/**
	 * @return the id of the state of the definition
	 */
	public String getState();

	/**
	 * @return the records of the definition's builds
	 */
	public List<IBuildRecordHandle> getBuildRecords();

	public boolean isArchived();
}
