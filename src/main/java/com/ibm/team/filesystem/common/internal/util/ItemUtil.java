package com.ibm.team.filesystem.common.internal.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;

/**
 * Ids of the items that items refer to.
 */
public class ItemUtil {

	private ItemUtil() {
	}

	/**
	 * @return the id of the component, or null for a null handle
	 */
	public static ItemId<IComponent> getComponent(IComponentHandle component) {
		return ItemId.<IComponent>create(component);
	}

	/**
	 * @return the id of the baseline's component
	 */
	public static ItemId<IComponent> getComponent(IBaseline baseline) {
		return getComponent(baseline.getComponent());
	}

	/**
	 * @return the id of the contributor, or null for a null handle
	 */
	public static ItemId<IContributor> getContributor(IContributorHandle contributor) {
		return ItemId.<IContributor>create(contributor);
	}

	/**
	 * @return the id of the contributor who created the baseline
	 */
	public static ItemId<IContributor> getCreator(IBaseline baseline) {
		return getContributor(baseline.getCreator());
	}

	/**
	 * @return the id of the workspace's owner
	 */
	public static ItemId<IAuditable> getOwner(IWorkspace workspace) {
		return ItemId.<IAuditable>create(workspace.getOwner());
	}

	/**
	 * @return the id of the folder that holds the versionable, or the null folder if it has none
	 */
	public static ItemId<IFolder> getParent(IVersionable versionable) {
		IFolderHandle parent = versionable.getParent();
		if (parent == null)
			return ItemId.<IFolder>getNullItem(IFolder.ITEM_TYPE);
		return ItemId.<IFolder>forItem(parent);
	}
}
