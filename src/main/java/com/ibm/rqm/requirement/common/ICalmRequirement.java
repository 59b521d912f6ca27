package com.ibm.rqm.requirement.common;

import com.ibm.team.repository.common.IItemType;

import java.sql.Timestamp;

/**
 * A requirement held by a linked requirements provider and addressed by its URI (its link).
 */
public interface ICalmRequirement extends ICalmRequirementHandle, IAbstractRequirement {

	/**
	 * The item type of linked requirements, in the requirement model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("CalmRequirement", //$NON-NLS-1$
			"com.ibm.rqm.requirement"); //$NON-NLS-1$

	/**
	 * @return the URI of the requirement at its provider
	 */
	public String getCalmLink();

	public void setCalmLink(String calmLink);

	/**
	 * @return the id of the requirement in the addresses of the integration services
	 */
	public String getExternalId();

	/**
	 * @return <code>true</code> if the provider serves the requirement through its REST API
	 */
	public boolean isRestAccessible();

	/**
	 * @return when the requirement last changed at its provider, as last seen
	 */
	public Timestamp getLastModifiedTime();
}
