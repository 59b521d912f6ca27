/*
 * Sets the import-engine control base to starting by answering true to doStart and false to
 * doList.
 */
package com.ibm.team.connector.scm.cli;

public class StartImportEngineCmd extends AbstractImportEngineControlSubCommand {

	@Override
	boolean doStart() {
		return true;
	}

	@Override
	boolean doList() {
		return false;
	}

}
