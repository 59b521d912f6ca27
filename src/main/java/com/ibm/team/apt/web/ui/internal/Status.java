/*
 * Status value with a severity, a message and an optional exception, built as an object literal.
 */
package com.ibm.team.apt.web.ui.internal;

import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.team.apt.api.common.planning.Severity;

public class Status {

	/**
	 * The annotation's template maps the three arguments onto the fields; the Java body is empty.
	 */
	@Inline("{ severity: ${severity}, message: ${message}, exception: ${exception} }")
	public Status(Severity severity, String message, Object exception) {
	}
	
	public Severity severity;
	public String message;
	public Object exception;
}
