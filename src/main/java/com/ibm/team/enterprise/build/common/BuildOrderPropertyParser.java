/*
 * Converts between a list of build-order properties and one string that joins their tokens with
 * ";", for example "u1:Y;u2:N". decodeString splits and builds a BuildOrderProperty per piece;
 * encodeString joins each element's getTokenizedString.
 */
package com.ibm.team.enterprise.build.common;

import java.util.ArrayList;
import java.util.List;

public class BuildOrderPropertyParser {

	private static BuildOrderPropertyParser instance = null;

		
	private final String tokenSeparator = ";";
	
	
	protected BuildOrderPropertyParser() {
	   // Exists only to defeat instantiation.
	}
	
	public static BuildOrderPropertyParser getInstance() {
	   if(instance == null) {
	      instance = new BuildOrderPropertyParser();
	   }
	   return instance;
	}
	
	
	public List<IBuildOrderProperty> decodeString(String unparsedString) {
		List<IBuildOrderProperty> propertyList = new ArrayList<IBuildOrderProperty>();
		
		// split drops trailing empty pieces, but an empty input still yields one "" piece and so
		// one property with a null UUID.
		String[] propertyElements = unparsedString.split(tokenSeparator);
		
		for (String propertyElement : propertyElements) {
			propertyList.add(new BuildOrderProperty(propertyElement));
		}
		
		return propertyList;    
		
	}

	public String encodeString(List<IBuildOrderProperty> elementsToParse) {
				
		String encodedString = new String();
		
		for (IBuildOrderProperty element : elementsToParse) {
			// No separator goes before the first token; an empty list returns "".
			if(!encodedString.equalsIgnoreCase("")){
				encodedString = encodedString.concat(tokenSeparator);
			}
			encodedString = encodedString.concat(element.getTokenizedString());
		}
		
		return encodedString;
		
	}
		
}
