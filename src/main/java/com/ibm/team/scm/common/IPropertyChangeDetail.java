package com.ibm.team.scm.common;

/**
 * A change to a property of a versionable that a patch brings: its value before and after.
 */
public interface IPropertyChangeDetail extends IChangeDetail {

	String getPropertyName();

	/**
	 * @return the kind of property changed
	 */
	int getType();

	String getBeforeValue();

	String getAfterValue();
}
