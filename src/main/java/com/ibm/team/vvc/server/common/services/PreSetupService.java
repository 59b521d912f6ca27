/*
 * Declares one preSetup() callback that takes no arguments and returns nothing.
 */
package com.ibm.team.vvc.server.common.services;

public interface PreSetupService {

    public void preSetup();

}
