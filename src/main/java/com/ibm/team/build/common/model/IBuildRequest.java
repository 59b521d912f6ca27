package com.ibm.team.build.common.model;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * A build request: asks an engine to run a build of a definition.
 */
public interface IBuildRequest extends IBuildItem, IBuildRequestHandle {

	/**
	 * The item type of build requests.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("BuildRequest", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	String PROPERTY_BUILD_ACTION = "buildAction"; //$NON-NLS-1$

	String PROPERTY_BUILD_DEFINITION_INSTANCE = "buildDefinitionInstance"; //$NON-NLS-1$

	String PROPERTY_BUILD_RESULT = "buildResult"; //$NON-NLS-1$

	String PROPERTY_CREATED = "created"; //$NON-NLS-1$

	String PROPERTY_HANDLER = "handler"; //$NON-NLS-1$

	String PROPERTY_HANDLING_CONTRIBUTOR = "handlingContributor"; //$NON-NLS-1$

	String PROPERTY_INITIATING_CONTRIBUTOR = "initiatingContributor"; //$NON-NLS-1$

	String PROPERTY_PROCESSED = "processed"; //$NON-NLS-1$

	IBuildAction getBuildAction();

	IBuildDefinitionInstance getBuildDefinitionInstance();

	/**
	 * @return the properties the request sets on the definition, by name
	 */
	Map<String, String> getBuildDefinitionProperties();

	IBuildResultHandle getBuildResult();

	void setBuildResult(IBuildResultHandle buildResult);

	Timestamp getCreated();

	void setCreated(Timestamp created);

	/**
	 * @return the engine that took the request, or null while none has
	 */
	IBuildEngineHandle getHandler();

	void setHandler(IBuildEngineHandle handler);

	/**
	 * @return the engines that may take the request
	 */
	List<IBuildEngineHandle> getPotentialHandlers();

	IContributorHandle getInitiatingContributor();

	IContributorHandle getHandlingContributor();

	boolean isProcessed();

	void setProcessed(boolean processed);

	void setContextId(UUID contextId);
}
