/*
 * Receives diagnostic messages at three severities: error, warning and info.
 */
package com.ibm.team.jfs.indexing.common;

public interface IDiagnosticResult {

	public void error(String message);
	
	public void warn(String message);
	
	public void info(String message);

}
