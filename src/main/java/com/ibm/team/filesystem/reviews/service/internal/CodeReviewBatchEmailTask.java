/*
 * Auto-scheduled task that flushes queued code review notification messages. It asks the
 * notification service both whether to run again soon and to send what is queued.
 */
package com.ibm.team.filesystem.reviews.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

public class CodeReviewBatchEmailTask extends AbstractAutoScheduledTask {

    public static final String TASK_ID = "codeReviewBatchEmailTask"; //$NON-NLS-1$

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public long getFixedDelay() {
        ICodeReviewNotificationService service = getService(ICodeReviewNotificationService.class);
        // The delay is chosen from the queue state: 10 while messages are waiting, otherwise -1.
        if (service.hasQueuedMessages()) {
            return 10;
        } else {
            return -1;
        }
    }

    @Override
    protected void runTask() throws TeamRepositoryException {
        ICodeReviewNotificationService service = getService(ICodeReviewNotificationService.class);
        service.sendQueuedMessages();
    }

}
