package com.ibm.team.scm.common;

import java.util.Date;
import java.util.Map;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A baseline: a named configuration of a component.
 */
public interface IBaseline extends IAuditable, IBaselineHandle {

	/**
	 * The item type of baselines.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Baseline", "com.ibm.team.scm"); //$NON-NLS-1$ //$NON-NLS-2$

	String COMPONENT_PROPERTY = "component"; //$NON-NLS-1$

	/**
	 * @return the component of the baseline
	 */
	IComponentHandle getComponent();

	/**
	 * @return the number of the baseline within its component
	 */
	int getId();

	/**
	 * @return the name of the baseline
	 */
	String getName();

	/**
	 * @return the comment of the baseline
	 */
	String getComment();

	/**
	 * @return when the baseline was made
	 */
	Date getCreationDate();

	/**
	 * @return who made the baseline
	 */
	IContributorHandle getCreator();

	/**
	 * @return the custom attributes of the baseline, by name
	 */
	Map<String, Object> getCustomAttributes();
}
