package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A build item (a folder, definition or the like) with its name.
 */
public interface IBuildItemNamePair {

	IItemHandle getItem();

	String getName();
}
