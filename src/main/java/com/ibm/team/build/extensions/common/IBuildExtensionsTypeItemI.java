package com.ibm.team.build.extensions.common;

/**
 * Interface for input complex data type item
 * 
 */
public interface IBuildExtensionsTypeItemI extends IBuildExtensionsTypeItem {

}
