package com.ibm.team.enterprise.ibmi.build.common;

import java.util.Hashtable;

/**
 * IBuildUtility - a static class that supplies string processing utility methods                 
 */
public class IBuildUtility {
	/**
	 * @param concatedNameValuePairs - a string represents a collection of name value pairs.
	 * 
	 * example: <name1>=<value1>;;<name2>=<value2>;;.........<name_n>=<value_n>
	 * 
	 *  name-value pair can be like, Project="smallA",  Work Location="project1", IFS="/wsc/smallA/b"
	 *  name-value pair is delimited by '='
	 *  name-value pairs are delimited by ';;'
	 * 
	 * @return a hashtable which have name-value pair
	 */
	static public Hashtable<String, String> parseNameValuePairFormat(String concatedNameValuePairs) { 
		// used to match the project and local directory pair
		Hashtable<String, String> projectNameMap = new Hashtable<String, String>();
		
		// The input must not be null. Whitespace-only input yields an empty table.
		if (concatedNameValuePairs.trim().length() == 0) return projectNameMap;
		
		// split projects by IBuildConstants.PROJECT_BUILD_PROPERTY_DELIMITER
		String[] projects = concatedNameValuePairs.split(IBuildConstants.PROJECT_BUILD_PROPERTY_DELIMITER); 
		
		for (String projectName : projects) {
			String[] nameValue = projectName.split(IBuildConstants.PROJECT_BUILD_PROPERTY_NAME_VALUE_DELIMITER);
			// Entries without exactly one '=' are dropped: "a=b=c" splits into three parts and
			// "a=" into one. Names and values are stored untrimmed, and a repeated name overwrites
			// the earlier value.
			if (nameValue.length == 2 && nameValue[0].trim().length() > 0) projectNameMap.put(nameValue[0], nameValue[1]);
		} 
		
		return projectNameMap;
	}
	

}
