package com.ibm.team.connector.scm.cli;

/**
 * Answers false to both doStart and doList, unlike the start subcommand.
 */
public class StopImportEngineCmd extends AbstractImportEngineControlSubCommand {

    @Override
    boolean doStart() {
        return false;
    }

    @Override
    boolean doList() {
        return false;
    }
}
