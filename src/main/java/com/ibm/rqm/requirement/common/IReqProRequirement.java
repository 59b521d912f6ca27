package com.ibm.rqm.requirement.common;

import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * A requirement migrated from a project of the former requirements tool, with the test cases
 * that cover it.
 */
public interface IReqProRequirement extends IReqProRequirementHandle, IAbstractRequirement {

	/**
	 * The item type of migrated requirements, in the requirement model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ReqProRequirement", //$NON-NLS-1$
			"com.ibm.rqm.requirement"); //$NON-NLS-1$

	public String getName();

	public String getDescription();

	/**
	 * @return the id of the requirement in its former tool
	 */
	public String getSrcId();

	/**
	 * @return the tag of the requirement in its former tool
	 */
	public String getTag();

	/**
	 * @return the unique id of the requirement in its former tool
	 */
	public String getExternalUID();

	/**
	 * @return the project of the former tool that held the requirement
	 */
	public IReqProProjectHandle getReqProProject();

	/**
	 * @return the versioned test cases that cover the requirement (a live list)
	 */
	public List<IVersionedTestCaseHandle> getTestCases();

	/**
	 * @return the boolean extension stored under the key (<code>false</code> if none)
	 */
	public boolean getBooleanExtension(String key);
}
