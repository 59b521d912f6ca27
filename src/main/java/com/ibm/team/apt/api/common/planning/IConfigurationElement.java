/*
 * A configured UI item with an id, description, implementation name and string parameters, read
 * one by key or all at once as an IParameter array.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.team.apt.api.common.IUIItem;

public interface IConfigurationElement extends IUIItem {

	public String getId();

	public String getDescription();
	
	public String getImplementationName();

	public String getParameter(String key);
	public void setParameter(String key, String value);
	
	public IParameter[] getParameters();
}
