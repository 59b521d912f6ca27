package com.ibm.team.workitem.common.model;

/**
 * A literal of the severity enumeration.
 */
public interface ISeverity extends ILiteral {

	Identifier<ISeverity> getIdentifier2();
}
