/*
 * Sets the import-engine control base to listing by answering false to doStart and true to doList.
 */
package com.ibm.team.connector.scm.cli;

public class ListImportEngineCmd extends AbstractImportEngineControlSubCommand {

	@Override
	boolean doStart() {
		return false;
	}

	@Override
	boolean doList() {
		return true;
	}

}
