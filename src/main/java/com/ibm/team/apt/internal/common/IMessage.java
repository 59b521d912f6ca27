package com.ibm.team.apt.internal.common;

/**
 * A message to the user of planning, with its severity.
 */
public interface IMessage {

	String getMessage();

	Severity getSeverity();
}
