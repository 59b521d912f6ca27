package com.ibm.team.build.sample.money.internal.parser.data;

/**
 * Describes a compilation problem
 *
 */
public class JdtParserProblemData {
	/**
	 * JdtParserSourceData files any problem that is not ERROR as a warning.
	 */
	public enum Severity {WARNING, ERROR}

	/**
	 * Character offsets are fixed at construction. The source positions below stay -1 until they
	 * are set.
	 */
	private final int fStartIndexInFile;
	private final int fEndIndexInFile;
	private final int fLineNumber;
	private final String fId;
	/**
	 * May be null. isError then returns false and JdtParserSourceData files the problem as a
	 * warning.
	 */
	private final Severity fSeverity;
	private String fMessage;
	private String fSource;
	private int fSourceStart= -1;
	private int fSourceEnd= -1;

	public JdtParserProblemData(int charStart, int charEnd, int lineNumber, String id, Severity severity) {
		fStartIndexInFile= charStart;
		fEndIndexInFile= charEnd;
		fLineNumber= lineNumber;
		fId= id;
		fSeverity= severity;
	}

	/**
	 * @return char index from start of file where problem starts
	 */
	public int getCharStart() {
		return fStartIndexInFile;
	}

	/**
	 * @return char index from start of file where problem ends
	 */
	public int getCharEnd() {
		return fEndIndexInFile;
	}

	/**
	 * @return line number where problem occured
	 */
	public int getLineNumber() {
		return fLineNumber;
	}

	/**
	 * @return id describing the problem
	 */
	public String getId() {
		return fId;
	}

	/**
	 * @return severity of this problem
	 */
	public Severity getSeverity() {
		return fSeverity;
	}

	public void setMessage(String message) {
		fMessage= message;
	}

	/**
	 * @return message text related to this problem
	 */
	public String getMessage() {
		return fMessage;
	}

	/**
	 * Stored exactly as given; may be null.
	 */
	public void setSource(String source) {
		fSource= source;
	}

	public String getSource() {
		return fSource;
	}

	/**
	 * @param sourceStart the point where this problem starts or -1 if position unknown
	 */
	public void setSourceStart(int sourceStart) {
		fSourceStart= sourceStart;
	}

	/**
	 * @return the point where this problem starts or -1 if position unknown
	 */
	public int getSourceStart() {
		return fSourceStart;
	}

	/**
	 * @param sourceEnd the point where this problem end or -1 if position unknown
	 */
	public void setSourceEnd(int sourceEnd) {
		fSourceEnd= sourceEnd;
	}

	/**
	 * @return the point where this problem ends or -1 if position unknown
	 */
	public int getSourceEnd() {
		return fSourceEnd;
	}

	/**
	 * Returns true if severity is {@link JdtParserProblemData.Severity#ERROR}
	 * @return true if severity is {@link JdtParserProblemData.Severity#ERROR}
	 */
	public boolean isError() {
		if (fSeverity == Severity.ERROR) {
			return true;
		}
		return false;
	}

}
