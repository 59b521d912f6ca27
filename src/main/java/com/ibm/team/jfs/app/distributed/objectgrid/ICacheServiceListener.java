package com.ibm.team.jfs.app.distributed.objectgrid;

/**
 * Listener interfaces used to notify about start up and shutdown events in the {@link CacheService}
 * 
 */
public interface ICacheServiceListener {
    /**
     * Called before the local container is created; cacheServerStarted follows on success.
     */
    public void cacheServerStarting();

    public void cacheServerStarted();

    /**
     * Called before container teardown; cacheServerStopped follows afterwards.
     */
    public void cacheServerStopping();

    public void cacheServerStopped();

}
