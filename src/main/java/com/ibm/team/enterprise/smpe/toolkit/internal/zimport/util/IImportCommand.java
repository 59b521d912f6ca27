/*
 * Declares one action, command(), which may fail with zImportException.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

public interface IImportCommand {
	
	public void command() throws zImportException;

}
