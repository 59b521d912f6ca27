/*
 * Gives the abstract init task the z/OS item types for language definitions, translators and
 * resource definitions, and sets the platform to IZosPlatformObject. It also fetches a complete
 * data set definition, either from a UUID or from a handle. Both lookups go through the system
 * definition client that AbstractInitTask provides.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/** z/OS initialization task: supplies the z/OS item types
 * and fetches {@link IDataSetDefinition data set definitions}.
 */
public class InitTask extends AbstractInitTask {

	protected IItemType getLanguageDefinitionType() {
		return IZosLanguageDefinition.ITEM_TYPE;
	}

	protected IItemType getTranslatorType() {
		return IZosTranslator.ITEM_TYPE;
	}

	protected IItemType getResourceDefinitionType() {
		return IDataSetDefinition.ITEM_TYPE;
	}
	
	/** no platform-dependent definitions. */
	protected void getPlatformDependentDefintions() { }

	
	public IDataSetDefinition getDataSetDefinition(UUID id)
			throws IllegalArgumentException, TeamRepositoryException
	{
		// The handle is built from the UUID alone, with no state id. It is then passed to the
		// handle overload, so both lookups share one fetch path.
		IDataSetDefinitionHandle handle = (IDataSetDefinitionHandle) IDataSetDefinition.ITEM_TYPE.createItemHandle(id, null);
		return getDataSetDefinition(handle);
	}

	
	public IDataSetDefinition getDataSetDefinition(IDataSetDefinitionHandle handle)
			throws IllegalArgumentException, TeamRepositoryException
	{
		// The fetched item is cast to IDataSetDefinition, so the handle must point to a data set
		// definition.
		return (IDataSetDefinition) getSystemDefinitionClient().fetchSystemDefinitionComplete(handle, false, null);
	}
	
	protected void initializePlatform() {
		// This hook is overridden by ToolkitInitTask, which logs in to the repository before
		// calling it.
		setPlatform(IZosPlatformObject.class);
	}

}
