/*
 * Holds one entry of a component list: the component's UUID plus the token string it is stored as.
 * It is built either from a component handle or by parsing a stored token.
 */
package com.ibm.team.enterprise.promotion.common.build;

import com.ibm.team.scm.common.IComponentHandle;

@SuppressWarnings("deprecation")
public class ComponentListProperty implements IComponentListProperty {

	private IComponentHandle component;
	private String tokenizedString;
	private String propertySeparator = ":";
	private String parsedUUID;
	
	public ComponentListProperty(IComponentHandle newComponent)
	{
		this.component = newComponent;
		encodeToken();
	}
	
	public ComponentListProperty(String unparsedString)
	{
		tokenizedString = unparsedString;
		parseToken(unparsedString);
	}
	
	public String getComponentUUID() {
		return parsedUUID;
	}

	public String getTokenizedString() {
		return tokenizedString;
	}

	/**
	 * Splits the token on the colon. With two or more pieces the first is the UUID, so "abc:x"
	 * gives "abc". A token with no colon is taken whole as the UUID.
	 */
	private void parseToken(String unparsedString)
	{
		String[] parsedElements = unparsedString.split(propertySeparator);
		if (parsedElements.length >= 2)
		{
			parsedUUID = parsedElements[0];
		}
		else
			parsedUUID = unparsedString;
		
	}
	
	@SuppressWarnings("deprecation")
	private void encodeToken()
	{	
		//Get the component UUID
		parsedUUID = component.getItemId().getUuidValue();
	    
		tokenizedString = parsedUUID;	
	}
}
