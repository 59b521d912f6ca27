/*
 * Base for publish data that tracks its own age and initialization state. The age is milliseconds
 * since born. The constructor, initialize, finishInitialization and purge each set born to one
 * second before now, so a fresh object already reports an age of about 1000 ms. purge marks the
 * object as needing initialization again. Subclasses hold the data and clear it in their own
 * purge.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

public abstract class SelfAwareObjectsCollection implements ISelfAwarePublishData
{
    private long born= 0;
    
    private boolean requiresInitialization= true;
    
    private boolean initializationInProgress= false;

    public SelfAwareObjectsCollection()
    {
        resetAge();
    }
    
    @Override
    public long age()
    {
        return System.currentTimeMillis()-born;
    }
    
    @Override
    public void initialize()
    {
        requiresInitialization= false;
        resetAge();
    }

    
    @Override
    public synchronized boolean requiresInitialization()
    {
        return requiresInitialization;
    }

    @Override
    public synchronized void startInitialization()
    {        
        // The object stays marked as needing initialization while it is in progress, until
        // finishInitialization clears both flags.
        requiresInitialization= true;
        initializationInProgress= true;
    }

    @Override
    public synchronized void finishInitialization()
    {
        initializationInProgress= false;
        requiresInitialization= false;
        resetAge();
    }

    @Override
    public synchronized boolean initializationInProgress()
    {    
        return initializationInProgress;
    }
    
    public synchronized void setRequiresInitialization(boolean requiresInitialization)
    {
        this.requiresInitialization= requiresInitialization;
    }

    @Override
    public synchronized void resetAge()
    {
        // Backdated by 1000 ms: after a reset at time t, age() at t returns 1000.
        born= System.currentTimeMillis() -1000;
    }

    @Override
    public void purge()
    {
        setRequiresInitialization(true);
        resetAge();
    }    
}
