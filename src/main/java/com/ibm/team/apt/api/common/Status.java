/*
 * Carries the severity, message and exception passed to IMessageService.showMessage; the
 * annotation gives the object-literal form of the empty constructor.
 */
package com.ibm.team.apt.api.common;

import com.ibm.jdojo.lang.annotations.Inline;

public class Status {
	public Severity severity;
	public String message;
	public Object exception;

	@Inline("{ severity: ${severity}, message: ${message}, exception: ${exception} }")
	public Status(Severity severity, String message, Object exception) {
	}
}
