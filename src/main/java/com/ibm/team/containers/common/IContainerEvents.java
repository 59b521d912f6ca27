/*
 * Event category names for container operations: adding, moving and removing children, creating
 * and renaming containers, and item deletion.
 */
package com.ibm.team.containers.common;

public interface IContainerEvents {
	/**
	 * Each value is a distinct fully qualified string, so a listener can tell the operations apart
	 * by comparing them with equals.
	 */
	public static final String EVENT_CATEGORY_ADD_CHILDREN = "com.ibm.team.artifactfolders.eventCategory.addChildren";

	public static final String EVENT_CATEGORY_MOVE_CHILDREN = "com.ibm.team.artifactfolders.eventCategory.moveChildren";

	public static final String EVENT_CATEGORY_CREATE_CONTAINERS = "com.ibm.team.artifactfolders.eventCategory.createContainers";

	public static final String EVENT_CATEGORY_RENAME_CONTAINER = "com.ibm.team.artifactfolders.eventCategory.renameChildren";

	public static final String EVENT_CATEGORY_REMOVE_CHILDREN = "com.ibm.team.artifactfolders.eventCategory.removeChildren";

	public static final String EVENT_CATEGORY_ITEM_DELETED = "com.ibm.team.artifactfolders.eventCategory.itemDeleted";

}
