package com.ibm.team.build.extensions.common;

/**
 * Interface for extension build complex data type item
 * 
 */
public interface IBuildExtensionsTypeItem {

	/**
	 * Class that implements this item, reported together with its name.
	 */
	public Class<? extends Object> getItemClass();

	public String getName();

}
