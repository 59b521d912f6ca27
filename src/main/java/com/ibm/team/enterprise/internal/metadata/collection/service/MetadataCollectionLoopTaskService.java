/*
 * A scheduled background task that, on each run, fetches the metadata collection service and has
 * it update all metadata. It is registered under a fixed task ID and declares itself
 * interruptible.
 */
package com.ibm.team.enterprise.internal.metadata.collection.service;

import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.repository.service.IInterruptibleAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

public class MetadataCollectionLoopTaskService extends AbstractAutoScheduledTask implements IInterruptibleAsynchronousTask {
    /**
     * The task ID for this scheduled task
     */
    private static final String TASK_ID = "MetadataCollectionLoopTask"; //$NON-NLS-1$
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.IAsynchronousTask#getTaskId()
     */
    public String getTaskId() {
        return TASK_ID;
    }

    /**
     * The service is looked up again on every run rather than held in a field.
     */
    protected void runTask() {
        ((IMetadataCollectionService)this.getService(IMetadataCollectionService.class)).updateAllMetadata();
   }

    public int shouldKillAfter() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.IInterruptibleAsynchronousTask#stopExecuting()
     */
    public void stopExecuting() {
    }

   
}
