package com.ibm.rqm.requirement.common;

import com.ibm.team.repository.common.IItemType;

import java.util.Set;

/**
 * A requirement held by an outside requirements tool, with what is known of it there and the
 * attributes the tool gave it (kept as string extensions).
 */
public interface IExternalRequirement extends IExternalRequirementHandle, IAbstractRequirement {

	/**
	 * The item type of outside requirements, in the requirement model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ExternalRequirement", //$NON-NLS-1$
			"com.ibm.rqm.requirement"); //$NON-NLS-1$

	/**
	 * @return what is known of the requirement in its tool
	 */
	public IRequirementHelper getRequirementInfo();

	/**
	 * @return the keys of the requirement's string extensions
	 */
	public Set<String> getExtensionKeys();

	/**
	 * @return the string extension stored under the key, or <code>null</code>
	 */
	public String getStringExtension(String key);

	public void setRequirementInfo(IRequirementHelper requirementInfo);
}
