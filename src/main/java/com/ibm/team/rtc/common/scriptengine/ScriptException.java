/*
 * Base evaluator exception for script errors that stores an optional cause itself and returns it
 * from getCause.
 */
package com.ibm.team.rtc.common.scriptengine;

import com.ibm.jdojo.lang.annotations.Stub;

import org.mozilla.javascript.EvaluatorException;

public class ScriptException extends EvaluatorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Cause of this exception.
	 */
	private final Throwable fCause;

	public ScriptException(String detail) {
		this(detail, null);
	}

	public ScriptException(Throwable cause) {
		this(cause.getMessage(), cause);
	}

	public ScriptException(Class<? extends AbstractScriptType> scriptType, String detail) {
		// Prefixes the detail with the type's Stub annotation via %s, which prints null when the
		// annotation is absent.
		this(String.format("%s: %s", scriptType.getAnnotation(Stub.class), detail), null);
	}

	public ScriptException(String detail, Throwable cause) {
		super(detail);
		fCause = cause;
	}

	@Override
	public Throwable getCause() {
		return fCause;
	}

}
