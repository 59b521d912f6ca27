package com.ibm.team.jrs.service.scripting;

/**
 * Indicates that some kind of error has occurred during script
 * execution.  This may be because of errors in programming or logic,
 * or because of an issue with the scripting environment itself.
 */
public class ScriptExecutionError extends RuntimeException {

	private static final long serialVersionUID = 1L;
	/**
	 * Every constructor sets this, but it stays null if the caller passes no language, so
	 * getScriptLanguage may return null.
	 */
	private String scriptLanguage = null;
	
	public ScriptExecutionError(String language, String message) {
		super(message);
		scriptLanguage = language;
	}
	
	public ScriptExecutionError(String language, Throwable cause) {
		// Throwable takes the message from cause.toString(), or null when cause is null.
		super(cause);
		scriptLanguage = language;
	}
	
	public ScriptExecutionError(String language, String message, Throwable cause) {
		super(message, cause);
		scriptLanguage = language;
	}
	
	/**
	 * A string representing the language in which the script was written
	 * @return language name
	 */
	public String getScriptLanguage() {
		return scriptLanguage;
	}
	
}
