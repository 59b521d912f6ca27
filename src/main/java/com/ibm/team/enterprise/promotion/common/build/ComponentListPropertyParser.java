/*
 * Converts between a semicolon-separated string and a list of component list entries. getInstance
 * lazily creates one shared parser, without locking.
 */
package com.ibm.team.enterprise.promotion.common.build;

import java.util.ArrayList;
import java.util.List;

public class ComponentListPropertyParser {

	static private ComponentListPropertyParser instance = null;
	private String tokenSeparator = ";";
	
	protected ComponentListPropertyParser()
	{
	}
	
	static public ComponentListPropertyParser getInstance()
	{
		if(instance == null) {
	    	  instance = new ComponentListPropertyParser();
	    }

	    return instance;
	}
	
	public List<IComponentListProperty> decodeString(String unparsedString)
	{
		return decodeString(unparsedString, null);
	}
	
	public String encodeString(List<IComponentListProperty> elementsToParse)
	{
		String encodedString = new String();
		
		for (IComponentListProperty element : elementsToParse)
		{
			// The separator is added only after something has been written, so entries "a" and "b"
			// give "a;b" and an empty list gives an empty string.
			if (!(encodedString.equalsIgnoreCase("")))
				encodedString = encodedString.concat(tokenSeparator);
			encodedString = encodedString.concat(element.getTokenizedString());
		}
		
		return encodedString;
	}
	
	public List<IComponentListProperty> decodeString(String unparsedString, String token)
	{
		List<IComponentListProperty> propertyList = null;

		if (token == null)
			token = tokenSeparator;
		
		// The token is used as a regular expression by split, and trailing empty pieces are
		// dropped. A null input string throws NullPointerException here.
		String[] propertyElements = unparsedString.split(token);
		if (propertyList != null)
			propertyList.clear();
		else
			propertyList = new ArrayList<IComponentListProperty>();
		
		for (String propertyElement : propertyElements)
		{
			propertyList.add(new ComponentListProperty(propertyElement));
		}
		
		return propertyList;
	}
}
