package com.ibm.team.repository.service.setup;

/**
 * A setup completion participant can be used to implement final setup tasks that happen after the main
 * part of setup is complete.
 * 
 */
public interface ISetupCompletionParticipant {

    /**
     * check if this setup completion participant should run.  For example checking if this fix pack requires the participant to run.
     * @return true if the participant should run
     */
    public boolean shouldRun();
    
    /**
     * run the setup completion participants actions.
     */
    public void run();
    
}
