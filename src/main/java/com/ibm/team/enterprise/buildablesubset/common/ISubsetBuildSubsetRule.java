package com.ibm.team.enterprise.buildablesubset.common;

import java.util.Map;

public interface ISubsetBuildSubsetRule extends IBuildSubsetRule {

	/**
	 * ID is the fully qualified interface name, so renaming or moving the interface changes it.
	 */
	public final static String ID = ISubsetBuildSubsetRule.class.getName();
	
	/**
	 * The entries for the subset of values that this rule will match against.
	 * @param key - the key for values that this rule will use to determine matches.
	 * @param value - the value for values that this rule will use(like an enumeration), this value can be a regex.
	 */
	public void addEntry(String key, String value);
	/**
	 * Entries come back as a Map, so each key holds only one String value.
	 */
	public Map<String,String> getEntries();
	
	/**
	 * Set the slug (unique identifier) of the subset to which the matched files
	 * should be added.
	 * 
	 * @param targetSubsetSlug
	 */
	public void setTargetSubsetSlug(String targetSubsetSlug);
	
	/**
	 * Get the slug (unique identifier) of the subset to which the matched files
	 * should be added.
	 * 
	 * @return the target subset slug
	 */
	public String getTargetSubsetSlug();
}
