/*
 * Describes a plan column by width, attribute handle and string parameters read or set by key. The
 * cloneWith methods each take a replacement width, attribute or parameter map and return an
 * IColumnDescription, and isEqualTo compares the column with any object.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.IUIItemHandle;

public interface IColumnDescription extends IMappable {

	public String getWidth();

	public IUIItemHandle<IPlanningAttributeDescription> getAttribute();
	
	public String getParameter(String key);
	
	public void setParameter(String key, String value);
	
	public String[] getParameterKeys();

	public IColumnDescription clone();

	public IColumnDescription cloneWithWidth(String width);
	
	public IColumnDescription cloneWithAttribute(IUIItemHandle<IPlanningAttributeDescription> attribute);
	
	public IColumnDescription cloneWithParameters(JSMap<String> parameters);
	
	public boolean isEqualTo(Object other);
}
