package com.ibm.team.process.internal.common.rest.representations;

/**
 * Where a {@link RepresentationCondition} looks for its value.
 */
public enum RepresentationConditionType {
	/** The text of a child element. */
	ELEMENT,
	/** The value of an attribute of the element. */
	ATTRIBUTE
}
