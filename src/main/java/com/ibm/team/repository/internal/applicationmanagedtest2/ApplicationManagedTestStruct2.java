/*
 * Simple item that is also its own handle type, with one text attribute.
 */
package com.ibm.team.repository.internal.applicationmanagedtest2;

import com.ibm.team.repository.common.model.SimpleItem;

/**
 * @model interface="true"
 */
public interface ApplicationManagedTestStruct2 extends SimpleItem, ApplicationManagedTestStruct2Handle {
	
	/**
	 * @model default="default"
	 */
	public String getText();
	
	/**
	 * Marks text as set even when newText is null.
	 */
	public void setText(String newText);
	
	public void unsetText();
	
	/**
	 * False until a set, and again after unset.
	 */
	public boolean isSetText();
	
}
