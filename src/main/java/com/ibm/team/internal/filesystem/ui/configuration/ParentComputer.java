/*
 * Answers parent, children and name lookups for versionables from three maps that the caller
 * supplies. The maps are kept by reference, so later changes to them are visible here.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ParentComputer {

	private Map<ItemId<IVersionable>, ItemId<IFolder>> mapItemsOntoParents;
	private Map<ItemId<IFolder>, List<ItemId<IVersionable>>> mapParentsOntoChildren;	
	private Map<ItemId<IVersionable>, String> mapItemsOntoNames; 

	public ParentComputer(Map<ItemId<IVersionable>, ItemId<IFolder>> itemsToParents,  Map<ItemId<IFolder>, List<ItemId<IVersionable>>> parentsToChildren, Map<ItemId<IVersionable>, String> mapItemsOntoNames) {
		mapItemsOntoParents = itemsToParents;
		mapParentsOntoChildren = parentsToChildren;
		this.mapItemsOntoNames = mapItemsOntoNames;
	}

	public List<ItemId<IVersionable>> getChildren(ItemId<IFolder> handle) {
		// An unknown folder yields an immutable empty list rather than null.
		if (mapParentsOntoChildren.containsKey(handle)) {
			return mapParentsOntoChildren.get(handle);
		} else {
			return Collections.emptyList();
		}
	}

	public String getName(ItemId<IVersionable> nextChild) {
		// Null when the item has no name entry.
		return mapItemsOntoNames.get(nextChild);
	}

	public ItemId<IFolder> getParent(ItemId<IVersionable> nextVersionable) {
		return mapItemsOntoParents.get(nextVersionable);
	}

	public boolean hasChanged(ItemId<IVersionable> versionable) {
		// An item counts as changed exactly when the parent map has a key for it, even if that
		// key's value is null.
		return mapItemsOntoParents.containsKey(versionable);
	}

}
