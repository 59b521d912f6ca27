package com.ibm.team.build.common.model;

/**
 * A problem a compile reported: an error or a warning, where and what.
 */
public interface ICompileProblem {

	CompileProblemType getProblemType();

	void setProblemType(CompileProblemType problemType);

	String getMessageText();

	void setMessageText(String messageText);

	/**
	 * @return the text of the source line the problem is in
	 */
	String getSourceText();

	void setSourceText(String sourceText);

	int getLineNumber();

	void setLineNumber(int lineNumber);

	/**
	 * @return the offset in the source where the problem starts
	 */
	int getSourceStart();

	void setSourceStart(int sourceStart);

	/**
	 * @return the offset in the source where the problem ends
	 */
	int getSourceEnd();

	void setSourceEnd(int sourceEnd);

	/**
	 * @return the source the problem was reported in
	 */
	ICompileSource getCompileSource();
}
