package com.ibm.team.enterprise.systemdefinition.common.internal.model;

import com.ibm.team.enterprise.systemdefinition.common.model.ISnippetProblem;

/**
 * A problem of an Ant snippet.
 */
public class AntSnippetProblem implements ISnippetProblem {

	private final String message;
	private final int lineNumber;
	private final int offset;
	private final int length;

	/**
	 * @param message the message of the problem.
	 * @param lineNumber the line of the problem, counted from 0.
	 * @param offset the offset in the snippet text where the problem starts.
	 * @param length the length of the snippet text the problem covers.
	 */
	public AntSnippetProblem(String message, int lineNumber, int offset, int length) {
		this.message = message;
		this.lineNumber = lineNumber;
		this.offset = offset;
		this.length = length;
	}

	public String getMessage() {
		return message;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
}
