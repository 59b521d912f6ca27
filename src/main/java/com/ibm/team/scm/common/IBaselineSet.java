package com.ibm.team.scm.common;

import java.util.Date;
import java.util.List;
import java.util.Map;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A baseline set (snapshot): baselines of the components of a workspace.
 */
public interface IBaselineSet extends IAuditable, IBaselineSetHandle {

	/**
	 * The item type of baselineSets.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("BaselineSet", "com.ibm.team.scm"); //$NON-NLS-1$ //$NON-NLS-2$

	String NAME_PROPERTY = "name"; //$NON-NLS-1$

	String BASELINES_PROPERTY = "baselines"; //$NON-NLS-1$

	/**
	 * @return the name of the baseline set
	 */
	String getName();

	/**
	 * @return the comment of the baseline set
	 */
	String getComment();

	/**
	 * @return the baselines of the set
	 */
	List<IBaselineHandle> getBaselines();

	/**
	 * @return the workspace the set was made in
	 */
	IWorkspaceHandle getOwner();

	/**
	 * @return when the set was made
	 */
	Date getCreationDate();

	/**
	 * @return who made the set
	 */
	IContributorHandle getCreator();

	/**
	 * @return the custom attributes of the set, by name
	 */
	Map<String, Object> getCustomAttributes();
}
