/*
 * Lets a Jazz administrator stop a running thread, found either by the service id of a currently
 * executing service or by its Java thread id. Both entry points first call assertJazzAdmins, which
 * audits the request and may raise PermissionDeniedException. Then the matching thread is located
 * and halted with Thread.stop. An IllegalArgumentException is thrown when nothing matches.
 */
package com.ibm.team.repository.service.internal.repair;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.diagnostics.ExecutingServiceMonitor;
import com.ibm.team.repository.service.internal.diagnostics.RootServiceData;

import java.util.Iterator;
import java.util.Map;

public class ThreadKillingService extends AbstractService implements IThreadKillingService {

    
    public void postKillThreadByServiceId(ByServiceIdArg args)
            throws TeamRepositoryException {
        // The permission check and audit run before the null check, so a caller who is not an
        // admin is refused even when serviceId is missing.
        assertJazzAdmins("Kill threads by service id {0}.", args.serviceId);

        if (args.serviceId == null) {
            throw new IllegalArgumentException("The serviceId argument is required");
        }
        
        RootServiceData[] currentlyExecutionServices = ExecutingServiceMonitor.getCurrentlyExecutionServices();
        // Only the first service whose id matches is stopped; the method returns right after it,
        // even if later entries carry the same id.
        for (RootServiceData rootService : currentlyExecutionServices) {
            if (args.serviceId.equals(rootService.getServiceID())) {
                Thread thread = rootService.getThread();
                thread.stop();
                return;
            }
        }
        throw new IllegalArgumentException(NLS.bind("The thread with service id = {0} was not found", args.serviceId));
    }

    public void postKillThreadByThreadId(ByThreadIdArg args)
            throws TeamRepositoryException {
        assertJazzAdmins("Kill threads by thread id {0}", args.threadId);
        
        // Thread.getAllStackTraces gives a snapshot of the live threads at the moment of the call;
        // only its key set is used here, the stack traces are ignored.
        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        for (Iterator iterator = allStackTraces.keySet().iterator(); iterator
                .hasNext();) {
            Thread t = (Thread) iterator.next();
            if (t.getId() == args.threadId) {
                t.stop();
                return;
            }
        }
        throw new IllegalArgumentException(NLS.bind("The thread with id = {0} was not found", args.threadId));

    }
    
    /**
     * Delegates to the permission service, passing this class's simple name as the audit source
     * together with the message pattern and its arguments.
     */
    private void assertJazzAdmins(String auditMessage, Object ... args) throws PermissionDeniedException {
        IPermissionService permissionService = this.getService(IPermissionService.class);
        permissionService.auditJazzAdmins(this.getClass().getSimpleName(), auditMessage, args);
    }

}
