/*
 * String constants for manifest types, container types and change types, and resource types;
 * CumulativeManifestWriter stamps MANIFEST_REPORT on any manifest that one of its merges builds.
 */
package com.ibm.team.enterprise.automation.manifest;

/**
 * Constants for manifest, container and resource types.
 * 
 */
public interface IManifestConstants {

	public final static String MANIFEST_SHIPLIST = "MANIFEST_SHIPLIST";
	public final static String MANIFEST_LIST = "MANIFEST_LIST";
	public final static String MANIFEST_REPORT = "MANIFEST_REPORT";
	public final static String MANIFEST_INSTRUCTIONS = "MANIFEST_INSTRUCTIONS";

	public static final String CONTAINER_TYPE_PDS = "PDS";
	public static final String CONTAINER_TYPE_IBMI_LIBRARY = "IBMiLibrary";
	public static final String CONTAINER_TYPE_DIRECTORY = "directory";

	/**
	 * Change-type values; CumulativeManifestWriter writes a container's changeType attribute only
	 * when the value is non-null.
	 */
	public static final String CONTAINER_CHANGE_TYPE_ADD = "ADD";
	public static final String CONTAINER_CHANGE_TYPE_DELETE = "DELETE";
	public static final String CONTAINER_CHANGE_TYPE_UPDATE = "UPDATE";
	
	public static final String RESOURCE_TYPE_PDS_MEMBER = "PDSMember";
	public static final String RESOURCE_TYPE_IBMI_OBJECT = "IBMiObject";
	public static final String RESOURCE_TYPE_IBMI_MEMBER = "IBMiMember";
	public static final String RESOURCE_TYPE_DIRECTORY =  "directory";
	public static final String RESOURCE_TYPE_FILE = "file";
	
	/**
	 * For sequential containers, the type constant and the name constant have the same text.
	 */
	public static final String CONTAINER_TYPE_SEQUENTIAL = "sequential";
	public static final String CONTAINER_NAME_SEQUENTIAL = "sequential";
}
