package com.ibm.team.build.common.model;

import java.util.List;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * A build result: the record of one build of a definition, its state, status and contributions.
 */
public interface IBuildResult extends IBuildItem, IBuildResultHandle {

	/**
	 * The item type of build results.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("BuildResult", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	String PROPERTY_LABEL = "label"; //$NON-NLS-1$

	String PROPERTY_BUILD_DEFINITION = "buildDefinition"; //$NON-NLS-1$

	String PROPERTY_BUILD_STATE = "buildState"; //$NON-NLS-1$

	String PROPERTY_BUILD_STATUS = "buildStatus"; //$NON-NLS-1$

	String PROPERTY_BUILD_START_TIME = "buildStartTime"; //$NON-NLS-1$

	String PROPERTY_BUILD_TIME_TAKEN = "buildTimeTaken"; //$NON-NLS-1$

	String PROPERTY_BUILD_REQUESTS = "buildRequests"; //$NON-NLS-1$

	String PROPERTY_PERSONAL_BUILD = "personalBuild"; //$NON-NLS-1$

	String PROPERTY_TAGS = "tags"; //$NON-NLS-1$

	String PROPERTY_DELETE_ALLOWED = "deleteAllowed"; //$NON-NLS-1$

	String PROPERTY_IGNORE_WARNINGS = "ignoreWarnings"; //$NON-NLS-1$

	String PROPERTY_BUILD_RESULT_CONTRIBUTIONS = "buildResultContributions"; //$NON-NLS-1$

	String PROPERTY_BUILD_ACTIVITIES = "buildActivities"; //$NON-NLS-1$

	/**
	 * The properties that every fetch of a build result needs.
	 */
	String[] PROPERTIES_REQUIRED = new String[] { PROPERTY_LABEL, PROPERTY_BUILD_DEFINITION, PROPERTY_BUILD_STATE,
			PROPERTY_BUILD_STATUS };

	/**
	 * The properties that a view of build results shows.
	 */
	String[] PROPERTIES_VIEW_ITEM = new String[] { PROPERTY_LABEL, PROPERTY_BUILD_DEFINITION, PROPERTY_BUILD_STATE,
			PROPERTY_BUILD_STATUS, PROPERTY_BUILD_START_TIME, PROPERTY_BUILD_TIME_TAKEN, PROPERTY_PERSONAL_BUILD,
			PROPERTY_TAGS, PROPERTY_DELETE_ALLOWED };

	String getLabel();

	void setLabel(String label);

	IBuildDefinitionHandle getBuildDefinition();

	void setBuildDefinition(IBuildDefinitionHandle buildDefinition);

	BuildState getState();

	BuildStatus getStatus();

	void setStatus(BuildStatus status);

	/**
	 * @return when the build started (milliseconds since 1970)
	 */
	long getBuildStartTime();

	void setBuildStartTime(long startTime);

	/**
	 * @return how long the build took (milliseconds)
	 */
	long getBuildTimeTaken();

	void setBuildTimeTaken(long timeTaken);

	/**
	 * @return the requests this build answers (their {@link IBuildRequestHandle}s), the first one first
	 */
	@SuppressWarnings("rawtypes")
	List getBuildRequests();

	boolean isPersonalBuild();

	void setPersonalBuild(boolean personalBuild);

	/**
	 * @return the tags of the result as one string
	 */
	String getTags();

	void setTags(String tags);

	/**
	 * @return the tags of the result, one an element
	 */
	String[] getParsedTags();

	boolean isDeleteAllowed();

	void setDeleteAllowed(boolean deleteAllowed);

	void setIgnoreWarnings(boolean ignoreWarnings);

	void setContextId(UUID contextId);
}
