package com.ibm.team.filesystem.common;

import java.util.Date;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.scm.common.IVersionable;

/**
 * A state of a file in a component: its name, parent, content and properties.
 */
public interface IFileItem extends IVersionable, IFileItemHandle {

	/**
	 * The item type of file items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("FileItem", "com.ibm.team.filesystem"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @return the content of this state of the file
	 */
	IFileContent getContent();

	void setContent(IFileContent content);

	/**
	 * @return the MIME type of the content
	 */
	String getContentType();

	void setContentType(String contentType);

	/**
	 * @return the time the file was last modified on disk when it was checked in
	 */
	Date getFileTimestamp();

	void setFileTimestamp(Date timestamp);

	/**
	 * @return whether the file is marked executable
	 */
	boolean isExecutable();
}
