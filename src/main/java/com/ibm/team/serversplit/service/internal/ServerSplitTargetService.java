/*
 * Target-side server split service that only exposes whether a split is in progress. It reads a
 * static AtomicBoolean shared by every instance in the JVM. The flag starts false and no method in
 * this class changes it.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.serversplit.common.service.IServerSplitTargetService;
import com.ibm.team.serversplit.common.service.IServerSplitTaskService;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>Implementation of the ServerSplitTargetService on the target server.</p>
 */
@Service(
        provides = @ProvidesService(service = IServerSplitTargetService.class),
        requiredServices = { IServerSplitTaskService.class })
@ServiceName("ServerSplitTargetService")
@ServiceDescription("")
@ServiceMotivation("")
@Visibility("public")
@Comment("")
public class ServerSplitTargetService extends AbstractService implements IServerSplitTargetService {

    // This flag is separate from the identically named flag in the source service, so each side
    // reports only its own state.
    private static AtomicBoolean serverSplitIsInProgress = new AtomicBoolean(false);

    /* (non-Javadoc)
     * @see com.ibm.team.serversplit.common.service.IServerSplitTargetService#isServerSplitInProgress()
     */
    public boolean isServerSplitInProgress() throws TeamRepositoryException {
        // Reads the flag without locking.
        return serverSplitIsInProgress.get();
    }

}
