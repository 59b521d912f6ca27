package com.ibm.team.integration.lqe.lib.health.load;

/**
 * Tells how loaded the server is now.
 */
public interface ILoadProvider
{
    public LoadLevel getLoad();
}
