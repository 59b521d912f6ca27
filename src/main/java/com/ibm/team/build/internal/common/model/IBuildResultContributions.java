package com.ibm.team.build.internal.common.model;

import java.util.List;

import com.ibm.team.build.common.model.IBuildItem;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * The contributions of a build result, kept together in one item.
 */
public interface IBuildResultContributions extends IBuildItem, IBuildResultContributionsHandle {

	/**
	 * The item type of the contributions of build results.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("BuildResultContributions", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @return the result the contributions belong to
	 */
	IBuildResultHandle getBuildResult();

	/**
	 * @return the contributions, in the order they were added
	 */
	List<IBuildResultContribution> getContributions();

	/**
	 * @return whether the contributions are marked as deleted: they stay stored, but belong to no
	 *         build result any more
	 */
	boolean isDeleted();

	/**
	 * Marks the contributions as deleted, or not.
	 */
	void setDeleted(boolean value);
}
