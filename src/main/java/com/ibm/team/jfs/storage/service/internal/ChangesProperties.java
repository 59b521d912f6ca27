/*
 * Shared string keys for change records: two type names, several property names, and three action
 * identifiers built on one common prefix.
 */
package com.ibm.team.jfs.storage.service.internal;

public interface ChangesProperties {
	public static final String TYPE_CHANGE = "Change";
	public static final String TYPE_ACTION = "Action";
	public static final String PROP_IDENTIFIER = "identifier";
	public static final String PROP_STATUS = "status";
	public static final String PROP_TARGET = "target";
	public static final String PROP_CURRENT = "current";
	public static final String PROP_CURRENT_ETAG = "currentETag";
	public static final String PROP_PREVIOUS = "previous";

	/**
	 * The trailing dot makes the actions dotted names, such as
	 * com.ibm.team.jfs.storage-changes.Create.
	 */
	public static final String IDENTIFIER_JFS = "com.ibm.team.jfs.storage-changes.";
	public static final String ACTION_CREATE = IDENTIFIER_JFS + "Create";
	public static final String ACTION_UPDATE = IDENTIFIER_JFS + "Update";
	public static final String ACTION_DELETE = IDENTIFIER_JFS + "Delete";
}
