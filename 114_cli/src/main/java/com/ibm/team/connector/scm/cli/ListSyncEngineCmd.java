/*
 * Sets the sync-engine control base to listing by answering false to doStart and true to doList,
 * and registers the class as a subcommand.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommand;

public class ListSyncEngineCmd extends AbstractSyncEngineControlSubCommand implements ISubcommand {

	@Override
	boolean doStart() {
		return false;
	}

	@Override
	boolean doList() {
		return true;
	}

}
