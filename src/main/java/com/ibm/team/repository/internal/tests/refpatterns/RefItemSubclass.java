package com.ibm.team.repository.internal.tests.refpatterns;

/**
 * Interface for a subclass of the {@link RefItem} interface.
 */
public interface RefItemSubclass extends RefItem, RefItemSubclassHandle {
	/**
	 * This is the one attribute the subclass adds, with feature ID 30, just after RefItem's 30
	 * features.
	 */
	String getSubclassName();

	void setSubclassName(String newName);

	void unsetSubclassName();

	boolean isSetSubclassName();
}
