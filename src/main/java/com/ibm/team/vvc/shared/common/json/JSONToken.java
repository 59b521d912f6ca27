package com.ibm.team.vvc.shared.common.json;

/**
 * One token of JSON text, as the scanner finds it: its kind, its text (for a string the decoded
 * text without quotes), and its start and end offsets in the text, the end exclusive.
 */
public class JSONToken {

	/**
	 * The kinds of JSON tokens: the six punctuation marks, strings, numbers and the literals
	 * true, false, null and undefined.
	 */
	public enum TokenKind {
		TK_LCURLYBRACKET,
		TK_RCURLYBRACKET,
		TK_LSQUAREBRACKET,
		TK_RSQUAREBRACKET,
		TK_COLON,
		TK_COMMA,
		TK_STRING,
		TK_NUMBER,
		TK_TRUE,
		TK_FALSE,
		TK_NULL,
		TK_UNDEFINED
	}

	private TokenKind kind;
	private String value;
	private int start;
	private int end;

	/**
	 * Creates a token to be filled by {@link #setToken(TokenKind, String, int, int)}.
	 */
	public JSONToken() {
		super();
	}

	public JSONToken(TokenKind kind, String value, int start, int end) {
		setToken(kind, value, start, end);
	}

	public void setToken(TokenKind kind, String value, int start, int end) {
		this.kind = kind;
		this.value = value;
		this.start = start;
		this.end = end;
	}

	public TokenKind getKind() {
		return kind;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return kind + " '" + value + "' [" + start + ", " + end + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
