package com.ibm.team.integration.lqe.lib.metrics.load;

/**
 * Reports the current system load as one of the LoadLevel values.
 */
public interface ILoadProvider
{
    /**
     * Method to provide system load
     * @return The LoadLevel the system is at
     */
    public LoadLevel getLoad();
}
