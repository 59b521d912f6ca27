package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.Helper;

/**
 * A build item and its name as the build's data transfer model carries them.
 */
public interface BuildItemNamePair extends Helper, IBuildItemNamePair {
	IItemHandle getItem();

	void setItem(IItemHandle value);

	void unsetItem();

	boolean isSetItem();

	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();
}
