/*
 * Holds one custom property as a name, value and optional namespace prefix and URL. Name and value
 * pass through AdapterUtil.convertToDefaultEncodedString when set, so a null or blank argument is
 * stored as an empty string and other input is re-decoded from its ISO-8859-1 bytes; the namespace
 * pair is stored as given and always set together.
 */
package com.ibm.rqm.adapter.library.data;

import com.ibm.rqm.adapter.library.util.AdapterUtil;

public class CustomProperty {



	private String propertyName;
	private String propertyValue;
	private String nameSpaceURL;
	private String nameSpacePrefix;
	
	public String getPropertyName() {
		return propertyName;
	}
	public void setPropertyName(String propertyName) {
		
		this.propertyName = AdapterUtil.convertToDefaultEncodedString(propertyName);
	}
	public String getPropertyValue() {
		return propertyValue;
	}
	public void setPropertyValue(String propertyValue) {
		
		this.propertyValue = AdapterUtil.convertToDefaultEncodedString(propertyValue);
	}
	
	public String getNameSpaceURL()
	{
		return this.nameSpaceURL;
	}
	
	public String getNameSpacePrefix()
	{
		return this.nameSpacePrefix;
	}
	
	public void setNameSpaceWithPrefix(String prefix, String namespaceURL)
	{
		this.nameSpacePrefix = prefix;
		this.nameSpaceURL = namespaceURL;
	}
	
	
	

}
