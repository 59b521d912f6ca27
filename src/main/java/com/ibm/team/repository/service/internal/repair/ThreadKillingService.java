/*
 * Provides two admin operations that stop a running thread, chosen either by the service id of a
 * currently executing root service call or by the Java thread id. Both first pass a message and
 * the target id to the permission service's Jazz-admin audit, then search for a match, stop the
 * first one with Thread.stop, and return. When nothing matches they throw IllegalArgumentException
 * with the id in the message.
 */
package com.ibm.team.repository.service.internal.repair;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.diagnostics.ExecutingServiceMonitor;
import com.ibm.team.repository.service.internal.diagnostics.RootServiceData;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.Map;

@ServiceName("ThreadKillingService")
@ServiceDescription("Service for killing threads by service or thread ID.")
@Visibility("Private")
@ServiceMotivation("Used in the rare event that a Jazz server is deadlocked between different threads.")
@Comment("WARNING: Before using this service, you should carefully examine the entire stack" +
		"of the thread that is stuck to make sure that you cannot possibly cause any" +
		"inconsistencies in shared data.  Be very conservative.  If you do cause any" +
		"inconsistencies, the consequences can be dire, including possible data" +
		"corruption.")
public class ThreadKillingService extends AbstractService implements
		IThreadKillingService {

	/**
	 * Localized message passed to the audit when killing by service id.
	 */
	public static final String AUDIT_KILL_THREAD = Messages
			.getServerString("ThreadKillingService.auditKillThread"); //$NON-NLS-1$

	@Override
	public void postKillThreadByServiceId(ByServiceIdArg args) throws TeamRepositoryException {
		// The audit runs before the null check, so a null service id is still audited before it is
		// rejected.
		assertJazzAdmins(AUDIT_KILL_THREAD, args.serviceId);
		if(args.serviceId == null) {
			throw new IllegalArgumentException("The serviceId argument is required");
		}

		// Only services the monitor reports as currently executing are matched, by equality of
		// service id.
		for(RootServiceData rootService : ExecutingServiceMonitor.getCurrentlyExecutionServices()) {
			if(args.serviceId.equals(rootService.getServiceID())) {
				// Thread.stop makes the target throw ThreadDeath wherever it is running and
				// releases the monitors it holds.
				rootService.getThread().stop();
				return;
			}
		}
		
		throw new IllegalArgumentException(NLS.bind("The thread with service id = {0} was not found", args.serviceId));
	}
	
	@Override
	public void postKillThreadByThreadId(ByThreadIdArg args) throws TeamRepositoryException {
		// This path passes a literal message pattern to the audit instead of a localized one.
		assertJazzAdmins("Kill threads by thread id {0}", args.threadId);

		// Only the key set of live threads is used; each thread's getId is compared with the
		// requested id.
		Map<Thread, StackTraceElement[]> allStackTraces= Thread.getAllStackTraces();
		for(Thread t : allStackTraces.keySet()) {
			if(t.getId() == args.threadId) {
				t.stop();
				return;
			}
		}

		throw new IllegalArgumentException(NLS.bind("The thread with id = {0} was not found", args.threadId));
	}
	
	/**
	 * Passes this class's simple name, the message and its arguments to the permission service; it
	 * is declared to throw PermissionDeniedException, which would end the caller before any thread
	 * is searched.
	 */
	private void assertJazzAdmins(String auditMessage, Object... args) throws PermissionDeniedException {
		getService(IPermissionService.class).auditJazzAdmins(getClass().getSimpleName(), auditMessage, args);
	}
}
