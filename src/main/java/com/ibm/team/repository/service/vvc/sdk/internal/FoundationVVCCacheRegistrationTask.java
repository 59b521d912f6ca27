package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IScheduledTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.vvc.sdk.IVVCSDKHelper;
import com.ibm.team.repository.service.vvc.sdk.internal.nls.Messages;
import com.ibm.team.vvc.sdk.VvcSdk;

import org.apache.log4j.Logger;

/**
 * The cache registration task will supply the cache implementation to the VVC SDK
 * 
 */
@AwareOfApplicationMigrationMode
public class FoundationVVCCacheRegistrationTask extends AbstractAutoScheduledTask implements IScheduledTask {
    
    Logger LOGGER = Logger.getLogger(FoundationVVCCacheRegistrationTask.class);
    /**
     * Set once the cache is registered or VVC is not active. getFixedDelay then returns -1, which
     * stops the task from being scheduled again.
     */
    private boolean unscheduleTask = false;  
    public static final String TASK_ID = "VVCCacheRegistrationTask";
    private static final String INFO_SETTING_CACHE = "FoundationVVCCacheRegistrationTask.settingCache";
    @Override
    public String getTaskId() {
        return TASK_ID;
    }
    
    /**
     * If the VVC SDK does not have a Configuration Cache, find one and connect it.
     * This task shall find the cache implementation and supply it to the SDK.
     * 
     */
    @Override
    public void runTask() throws TeamRepositoryException{
        
        // Only look up the cache implementation when the application is VVC-aware
        // and the VVC public URL is configured.
        if (getVVCSDKHelper().isApplicationVVCAware() && 
        	(getVVCSDKHelper().getVVCPublicURLRoot() != null)) {
        	
            // This is null while the cache service is not yet available. In that case the flag
            // stays false, so the task runs again.
            IFoundationConfigurationCache cacheImpl = getService(IFoundationConfigurationCache.class);
            if (cacheImpl != null) {
            	
                try {
                    LOGGER.info(Messages.getServerString(INFO_SETTING_CACHE, cacheImpl.getClass().getName()));
                    // An IllegalStateException here is taken to mean that a cache was already set.
                    // The task is still unscheduled in that case.
                    VvcSdk.setConfigurationCache(cacheImpl);
                } catch (IllegalStateException exp) {
                    LOGGER.debug("Cache already registered");
                }

                // Cache was registered, therefore no need to continue re-scheduling this task again.
                unscheduleTask = true;
            } else {
                // Cannot locate the cache, therefore it will be re-scheduled.
                LOGGER.debug("IConfigurationCache not found, task will be rescheduled.");
            }
            
            // This runs on every pass while VVC is active, including passes where the cache was
            // not found.
            VvcSdk.registerScopeEventNotificationUri(getVVCSDKHelper().getRequestExecutor(), null);
            
        } else {
            unscheduleTask = true; // VVC is never gonna be active on this server.
        }
    }

    /**
     * Once the task no longer needs to run, returns -1 to stop rescheduling it.
     */
    @Override
    public long getFixedDelay() {
        // -1 ends rescheduling. Otherwise the base class delay keeps the task retrying until the
        // cache can be set.
        return unscheduleTask ? -1L : super.getFixedDelay();
    }
    
    
    private IVVCSDKHelper getVVCSDKHelper() {
        return getService(IVVCSDKHelper.class);
    }
    
}
