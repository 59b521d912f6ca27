package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommand;

/**
 * Answers false to both doStart and doList, unlike the start subcommand.
 */
public class StopSyncEngineCmd extends AbstractSyncEngineControlSubCommand implements ISubcommand {

    @Override
    boolean doStart() {
        return false;
    }

    @Override
    boolean doList() {
        return false;
    }
}
