package com.ibm.team.workitem.common.model;

/**
 * A literal of the priority enumeration.
 */
public interface IPriority extends ILiteral {

	Identifier<IPriority> getIdentifier2();
}
