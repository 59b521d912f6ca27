package com.ibm.team.build.extensions.common;

/**
 * Interface for output complex data type item
 * 
 */
public interface IBuildExtensionsTaskItemZ extends IBuildExtensionsTaskItem {

}
