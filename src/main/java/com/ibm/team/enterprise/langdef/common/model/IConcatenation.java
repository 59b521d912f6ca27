/*
 * A concatenation whose only property is a readable, settable name.
 */
package com.ibm.team.enterprise.langdef.common.model;

public interface IConcatenation {

	String getName();

	void setName(String name);
}
