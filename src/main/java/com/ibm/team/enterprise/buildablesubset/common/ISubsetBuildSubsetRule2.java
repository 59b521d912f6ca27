package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle;

import java.util.Map;

/**
 * Subset Build Subset Rule.
 */
public interface ISubsetBuildSubsetRule2 extends IBuildSubsetRule {
    /**
     * The ID is the fully qualified name of this interface, taken from its class object, so moving
     * or renaming the interface also changes the ID string.
     */
    public static final String ID = ISubsetBuildSubsetRule2.class.getName();
	
	/**
	 * Add an entry to this rule that maps a lookup key to a subset.
	 * 
	 * @param key lookup key
	 * @param subsetHandle handle of subset to execute
	 */
	void addEntry(String key, ISubsetHandle subsetHandle);
	
	/**
	 * Get the entries of this rule.
	 * 
	 * @return map of entries
	 */
	Map<String, ISubsetHandle> getEntries();

	/**
	 * Set the target subset for this rule.
	 * @param subsetHandle handle of the target subset
	 */
	void setTargetSubset(ISubsetHandle subsetHandle);
	
	/**
	 * Get the target subset for this rule.
	 * @return the handle of the target subset
	 */
	ISubsetHandle getTargetSubset();

}
