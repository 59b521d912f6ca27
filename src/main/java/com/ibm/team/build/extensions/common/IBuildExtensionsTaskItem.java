package com.ibm.team.build.extensions.common;

/**
 * Interface for extension task complex data type item
 * 
 */
public interface IBuildExtensionsTaskItem {

	/**
	 * Class that implements this item, reported together with its name.
	 */
	public Class<? extends Object> getItemClass();

	public String getName();

}
