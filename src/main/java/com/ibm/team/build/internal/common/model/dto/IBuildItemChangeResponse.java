package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.repository.common.IItemHandle;

/**
 * The items that a change of build items (a move to a folder, for example) added, deleted and updated.
 */
public interface IBuildItemChangeResponse {

	IItemHandle[] getAddedItems();

	IItemHandle[] getDeletedItems();

	IItemHandle[] getUpdatedItems();
}
