package com.ibm.team.enterprise.ibmi.build.common;

/**
 * MakeConfigurationElement - class which defines constants for the Make Build Configuration Element
 *                    which are shared amongst different classes in different locations   
 * 
 *
 */
public class MakeConfigurationElement {
    /**
     * PROPERTY_BUILDCOMMAND (String) - The name of the Make build command to be issued
     */
	public static final String PROPERTY_BUILDCOMMAND = "com.ibm.teamp.build.cmdline.command"; //$NON-NLS-1$
    /**
     * PROPERTY_OPTIONS (String) - Make's command-line options to be used by the build
     */
	public static final String PROPERTY_OPTIONS = "com.ibm.teamp.build.cmdline.options"; //$NON-NLS-1$
    /**
     * PROPERTY_TARGETS (String) - The name of the target within the makefile to build
     */
	public static final String PROPERTY_TARGETS = "com.ibm.teamp.build.cmdline.targets"; //$NON-NLS-1$
    /**
     * ELEMENT_ID (String) - The ID of this Build Configuration Element
     */
	public static final String ELEMENT_ID = "com.ibm.teamp.build.make"; //$NON-NLS-1$
	/**
	 * the property name where the local working dir is saved.
	 */
	public static final String PROPERTY_WORKINGDIR = "com.ibm.teamp.build.cmdline.workingDir"; //$NON-NLS-1$
	/**
	 * the property name where the makefile name is saved
	 */
	public static final String PROPERTY_MAKEFILE = "com.ibm.teamp.build.cmdline.makefile"; //$NON-NLS-1$
}
