package com.ibm.team.repository.service.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IThreadKillingService extends ITeamModelledRestService {

    public class ByServiceIdArg implements IParameterWrapper {
        /**
         * Matched against the service ids of currently executing root services. Null is rejected.
         */
        public String serviceId;
    }

    public class ByThreadIdArg implements IParameterWrapper {
        /**
         * Java thread id, compared with Thread.getId of live threads.
         */
        public long threadId;
    }

    /**
     * Stops the thread with the service identifier provided as a parameter.  If a thread
     * with the identifier does not exist, an error is returned.  Threads that complete before
     * the postKillThreadByServiceId is executed are not stopped.
     * @param input
     * @throws TeamRepositoryException
     */
    void postKillThreadByServiceId(ByServiceIdArg input) throws TeamRepositoryException;

    /**
     * Stops the thread with the thread identifier provided as a parameter.  If a thread
     * with the identifier does not exist, an error is returned.  Threads that complete before
     * the postKillThreadByThreadId is executed are not stopped.
     * @param input
     * @throws TeamRepositoryException
     */
    void postKillThreadByThreadId(ByThreadIdArg input) throws TeamRepositoryException;
}
