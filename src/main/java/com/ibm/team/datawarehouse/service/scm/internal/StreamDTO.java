/*
 * Describes a stream record with four properties, id, name, enabled and error message, each
 * declared with a getter, a setter, an unset method and an isSet query.
 */
package com.ibm.team.datawarehouse.service.scm.internal;

public interface StreamDTO {
	public String getId();

	public void setId(String value);

	public void unsetId();

	public boolean isSetId();

	public String getName();

	public void setName(String value);

	public void unsetName();

	public boolean isSetName();
	
	public boolean isEnabled();

	public void setEnabled(boolean value);

	public void unsetEnabled();

	public boolean isSetEnabled();
	
	public String getErrorMessage();
	
	public void setErrorMessage(String value);
	
	public void unsetErrorMessage();
	
	public boolean isSetErrorMessage();

}
