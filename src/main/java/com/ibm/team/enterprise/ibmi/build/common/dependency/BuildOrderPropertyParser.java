/*
 * Splits a semicolon-separated build order string into BuildOrderProperty entries and joins
 * entries back into such a string, through one lazily created shared instance.
 */
package com.ibm.team.enterprise.ibmi.build.common.dependency;

import java.util.ArrayList;
import java.util.List;

public class BuildOrderPropertyParser {

	private final String tokenSeparator = ";"; //$NON-NLS-1$
	private static BuildOrderPropertyParser instance = null;
	
	protected BuildOrderPropertyParser() {
	}
	

	public static BuildOrderPropertyParser getInstance() {
		if (instance == null) {
			instance = new BuildOrderPropertyParser();
		}
		return instance;
	}
	
	/**
	 * Split drops trailing empty parts, so "a:Y;b:N;" gives two entries. An empty input gives one
	 * entry with a null UUID.
	 */
	public List<IBuildOrderProperty> decodeString(String unparsedString) {
		List<IBuildOrderProperty> propertyList = new ArrayList<IBuildOrderProperty>();
		String propertyElements[] = unparsedString.split(tokenSeparator);
				
		for (String propertyElement:propertyElements) {
			propertyList.add(new BuildOrderProperty(propertyElement));
		}
		
		return propertyList;
	}
	
	public String encodeString(List<IBuildOrderProperty> elementsToParse) {
		
		String encodedString = new String();
		
		for (IBuildOrderProperty element:elementsToParse)
		{
			// The separator is added only after some text exists, so "a:Y" and "b:N" join as
			// "a:Y;b:N", and an empty list gives "".
			if (!encodedString.equalsIgnoreCase("")) //$NON-NLS-1$
			{
				encodedString = encodedString.concat(tokenSeparator);
			}
			encodedString = encodedString.concat(element.getTokenizedString());
		}
		return encodedString;
	}
}
