/*
 * Shared string constants for output indentation and line breaks, debug category labels, and
 * platform type attribute values.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.util;

public interface ISystemDefinitionConstants {

	public static final String FORMAT_INDENT = "\t\t";
	/**
	 * Read from the JVM's line.separator property when the interface initializes, so line endings
	 * match the host system.
	 */
	public static final String FORMAT_NEWLINE = System.getProperty("line.separator");

	public static final String DEBUG_COMPONENT = "Component";
	public static final String DEBUG_FILE = "File";

	public static final String PLATFORM_ATTRIBUTE = "platformType";
	public static final String PLATFORM_ZOS = "zos";
	public static final String PLATFORM_IBMI = "ibmi";
}
