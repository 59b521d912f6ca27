package com.ibm.team.enterprise.zos.build.common.dependency;

import java.util.ArrayList;
import java.util.List;

public class BuildOrderPropertyParser {

	private static BuildOrderPropertyParser instance = null;
	private final String tokenSeparator = ";";

	
	protected BuildOrderPropertyParser(){
		
	}
	
	/**
	 * Get an instance of this class.
	 * @return the shared parser instance
	 */
	public static BuildOrderPropertyParser getInstance(){
		if (instance == null){
			instance = new BuildOrderPropertyParser();
		}
		return instance;
	}
	
	
	/**
	 * Method to decode a string representing a list of elements to a list of 
	 * build order objects.
	 * @param unparsedString
	 * @return the decoded build order properties
	 */
	public List<IBuildOrderProperty> decodeString(String unparsedString) {
		List<IBuildOrderProperty> propertyList = null;
		// Empty input still yields one empty token, which becomes a property with a null UUID.
		// Trailing separators add no entries.
		String[] propertyElements = unparsedString.split(tokenSeparator);
		propertyList = new ArrayList<IBuildOrderProperty>();
		
		for(String propertyElement:propertyElements){
			propertyList.add(new BuildOrderProperty(propertyElement));
		}
		
		return propertyList;
	}
	
	/**
	 * Method to convert a list of IBuildOrderProperty objects into a String.
	 * @param elementsToParse
	 * @return the encoded string
	 */
	public String encodeString(List<IBuildOrderProperty> elementsToParse) {
		// Tokens are joined in list order with ";" between them, so "a:Y;b:N" decodes and
		// re-encodes unchanged. An empty list gives "".
		String encodedString = new String();
		
		for (IBuildOrderProperty element:elementsToParse){
			if (!encodedString.equalsIgnoreCase(""))
				encodedString=encodedString.concat(tokenSeparator);
			encodedString=encodedString.concat(element.getTokenizedString());	
				
		}
		return encodedString;
	}
	
	
	
}
