package com.ibm.team.build.internal.common.model.dto;

import java.util.List;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.Helper;

/**
 * The build items that changed, as the build's data transfer model carries them.
 */
public interface BuildItemChangeResponse extends Helper, IBuildItemChangeResponse {
	List<IItemHandle> getInternalAddedItems();

	void unsetInternalAddedItems();

	boolean isSetInternalAddedItems();

	List<IItemHandle> getInternalDeletedItems();

	void unsetInternalDeletedItems();

	boolean isSetInternalDeletedItems();

	List<IItemHandle> getInternalUpdatedItems();

	void unsetInternalUpdatedItems();

	boolean isSetInternalUpdatedItems();
}
