package com.ibm.team.build.common.model;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A contribution to a build result: a log, a download, a link or another item, of a type named by its id.
 */
public interface IBuildResultContribution extends IBuildItem, IBuildResultContributionHandle {

	/**
	 * The item type of build result contributions.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("BuildResultContribution", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The type id of a log contribution.
	 */
	String LOG_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.build.common.model.IBuildResultContribution.log"; //$NON-NLS-1$

	/**
	 * The type id of a download (artifact) contribution.
	 */
	String ARTIFACT_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.build.common.model.IBuildResultContribution.artifact"; //$NON-NLS-1$

	/**
	 * The type id of a link contribution.
	 */
	String LINK_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.build.common.model.IBuildResultContribution.link"; //$NON-NLS-1$

	/**
	 * Names of the extended properties of a contribution.
	 */
	String PROPERTY_NAME_FILE_NAME = "fileName"; //$NON-NLS-1$

	String PROPERTY_NAME_FILE_PATH = "filePath"; //$NON-NLS-1$

	String PROPERTY_NAME_FILE_SIZE = "fileSize"; //$NON-NLS-1$

	String PROPERTY_NAME_URL = "url"; //$NON-NLS-1$

	String PROPERTY_NAME_CONTRIBUTE_TIME = "contributeTime"; //$NON-NLS-1$

	String PROPERTY_EXTENDED_ACTIVITIES_PROCESSED = "extendedActivitiesProcessed"; //$NON-NLS-1$

	String getLabel();

	void setLabel(String label);

	String getComponentName();

	void setComponentName(String componentName);

	BuildStatus getStatus();

	void setStatus(BuildStatus status);

	/**
	 * @return whether the contribution's status counts in the status of the build
	 */
	boolean isImpactsPrimaryResult();

	void setImpactsPrimaryResult(boolean impactsPrimaryResult);

	/**
	 * @return how long the contributed work took (milliseconds)
	 */
	long getTimeTaken();

	void setTimeTaken(long timeTaken);

	/**
	 * @return the id of the type of contribution (such as {@link #LOG_EXTENDED_CONTRIBUTION_ID})
	 */
	String getExtendedContributionTypeId();

	void setExtendedContributionTypeId(String typeId);

	/**
	 * @return the item the contribution stands for, or null
	 */
	IItemHandle getExtendedContribution();

	/**
	 * Has the contribution stand for that item.
	 */
	void setExtendedContribution(IItemHandle item);

	/**
	 * @return the content the contribution carries (a log file and the like), or null
	 */
	IContent getExtendedContributionData();

	void setExtendedContributionData(IContent data);

	String getExtendedContributionProperty(String name);

	void setExtendedContributionProperty(String name, String value);
}
