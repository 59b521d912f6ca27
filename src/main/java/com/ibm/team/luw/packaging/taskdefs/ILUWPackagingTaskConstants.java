package com.ibm.team.luw.packaging.taskdefs;

/**
 * Constants interface that defines common constants For Packaging Process
 * 
 */
public interface ILUWPackagingTaskConstants {

	/*
	 * Property names for Packaging Process. Property name values that are set
	 * during Packaging Process
	 */
	static final String PROPERTY_NAME_PACKAGE_COMMON_PREFIX = "team.package.luw"; //$NON-NLS-1$

	/**
	 * Resolves to "team.package.luw.buildRoot.dir". Interface fields are implicitly public static
	 * final, so the prefix is public too.
	 */
	public static final String PROPERTY_NAME_BUILDROOT_DIR = PROPERTY_NAME_PACKAGE_COMMON_PREFIX
	+ ".buildRoot.dir"; //$NON-NLS-1$
	
}
