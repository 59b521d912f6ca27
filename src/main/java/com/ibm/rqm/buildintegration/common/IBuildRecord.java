package com.ibm.rqm.buildintegration.common;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;

/**
 * A record of a build that tests ran against, as a build provider reported it: its name, its
 * state and the time it ran.
 */
public interface IBuildRecord extends IBuildRecordHandle, IAuditable {

	/**
	 * The name of the property that holds the numeric id.
	 */
	public static final String ID_PROPERTY = "id"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the id in the addresses of the integration services.
	 */
	public static final String EXTERNID_PROPERTY = "externalId"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the name.
	 */
	public static final String NAME_PROPERTY = "name"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the project area.
	 */
	public static final String PROJECTAREA_PROPERTY = "projectArea"; //$NON-NLS-1$

	/**
	 * @return the numeric id of the record, unique in the repository
	 */
	public int getId();

	public String getName();

	public String getDescription();

	/**
	 * @return the id of the record in the addresses of the integration services
	 */
	public String getExternalId();

	public IProjectAreaHandle getProjectArea();

	/**
	 * @return the id of the state of the build (pending, running, complete ...)
	 */
	public String getState();

	/**
	 * @return the start of the build, in milliseconds since the epoch
	 */
	public long getStartTime();

	/**
	 * @return the end of the build, in milliseconds since the epoch
	 */
	public long getEndTime();

	public boolean isArchived();
}
