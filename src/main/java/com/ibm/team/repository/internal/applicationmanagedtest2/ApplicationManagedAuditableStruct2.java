/*
 * Auditable item that is also its own handle type, adding one text attribute.
 */
package com.ibm.team.repository.internal.applicationmanagedtest2;

import com.ibm.team.repository.common.model.Auditable;

/**
 * @model interface="true"
 */
public interface ApplicationManagedAuditableStruct2 extends Auditable, ApplicationManagedAuditableStruct2Handle {
	/**
	 * @model default="default"
	 */
	public String getText();
	
	/**
	 * Setting also marks the attribute as set, even with null.
	 */
	public void setText(String newText);
	
	/**
	 * Restores the default value and clears the set mark.
	 */
	public void unsetText();
	
	public boolean isSetText();
}
