package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;

/**
 * A system definition: the common part of the definitions that enterprise builds and packaging
 * Work from, kept in a project area.
 */
public interface ISystemDefinition extends IAuditable, ISystemDefinitionHandle {

	String NAME_PROPERTY = "name"; //$NON-NLS-1$

	String DESCRIPTION_PROPERTY = "description"; //$NON-NLS-1$

	String ARCHIVED_PROPERTY = "archived"; //$NON-NLS-1$

	String PROJECT_AREA_PROPERTY = "projectArea"; //$NON-NLS-1$

	/**
	 * The name under which a fetch asks for the small profile of a system definition: the
	 * properties that show it in a list.
	 */
	String SMALL_PROFILE = "smallProfile"; //$NON-NLS-1$

	String getName();

	void setName(String name);

	String getDescription();

	boolean isArchived();

	void setArchived(boolean archived);

	IProjectAreaHandle getProjectArea();

	void setProjectArea(IProjectAreaHandle projectArea);

	/**
	 * @return whether a change to this definition leaves the outputs built with it standing
	 */
	boolean isNonImpacting();

	void setDescription(String description);

	void setNonImpacting(boolean nonImpacting);

	/**
	 * @return the item id that the definition had before it was migrated, or null
	 */
	UUID getMigratedItemId();

	/**
	 * @return the state id that the definition had before it was migrated, or null
	 */
	UUID getMigratedStateId();

	/**
	 * @return whether the next build ignores this definition once
	 */
	boolean isIgnoredOnceForBuild();
}
