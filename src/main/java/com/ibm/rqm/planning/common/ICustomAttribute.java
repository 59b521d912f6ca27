package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * A custom attribute that a project area defines for its test artifacts: its name, its
 * identifier and whether it must be given.
 */
public interface ICustomAttribute extends ICustomAttributeHandle, IAuditable {

	/**
	 * The item type of custom attributes, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("CustomAttribute", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	public String getName();

	public String getDescription();

	/**
	 * @return the identifier of the attribute, unique in its project area
	 */
	public String getIdentifier();

	/**
	 * @return <code>true</code> if artifacts must give the attribute a value
	 */
	public boolean isRequired();

	public IProjectAreaHandle getProjectArea();

	public void setProjectArea(IProjectAreaHandle projectArea);

	public boolean isArchived();

	public boolean isPurged();
}
