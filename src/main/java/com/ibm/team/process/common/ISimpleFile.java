package com.ibm.team.process.common;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

/**
 * A simple file: content kept under a path.
 */
public interface ISimpleFile extends IProcessItem, ISimpleFileHandle {

	/**
	 * The item type of simple files.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("SimpleFile", ProcessCommon.NAMESPACE_URI); //$NON-NLS-1$

	String getPath();

	IContent getContent();

	void setContent(IContent content);
}
