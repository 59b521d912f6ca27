/*
 * Wraps one mutable string and is the element type of the model lists.
 */
package com.ibm.team.enterprise.langdef.common.model;

public interface IStringHelper {

	String getString();
	
	void setString(String str);
}
