/*
 * ClassCastException for failed conversions that keeps the unconvertible value and prints stack
 * traces from an inner EvaluatorException with the same message.
 */
package com.ibm.team.rtc.common.scriptengine;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.mozilla.javascript.EvaluatorException;

public class TypeConversionException extends ClassCastException {
	private final Object fValue;
	private EvaluatorException fScriptAwareException;

	public TypeConversionException(String message, Object value) {
		super(message);
		this.fValue = value;
		// Its stack trace is captured here, so printed traces show this constructor's call path.
		this.fScriptAwareException = new EvaluatorException(message);
	}

	@Override
	public void printStackTrace(PrintStream stream) {
		fScriptAwareException.printStackTrace(stream);
	}

	@Override
	public void printStackTrace(PrintWriter writer) {
		fScriptAwareException.printStackTrace(writer);
	}
}
