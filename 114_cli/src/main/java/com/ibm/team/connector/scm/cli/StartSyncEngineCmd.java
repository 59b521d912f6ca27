package com.ibm.team.connector.scm.cli;

/**
 * Answers true to doStart and false to doList.
 */
public class StartSyncEngineCmd extends AbstractSyncEngineControlSubCommand {

    @Override
    boolean doStart() {
        return true;
    }

    @Override
    boolean doList() {
        return false;
    }
}
