package com.ibm.team.collaboration.internal.sametime.core.provider;

import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.provider.CollaborationProvider;
import com.ibm.team.collaboration.core.session.CollaborationSession;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.sametime.core.SametimeMessages;

import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * A collaboration provider that communicates over a network using the Sametime
 * instant-messaging protocol.
 * 
 */
public abstract class SametimeProvider extends CollaborationProvider {
	
	/**
	 * Read once at class load. Only the debug option value "true", in any case, enables tracing.
	 */
	final static boolean TRACE_PROVIDER;
	
	static {
		String traceProviderString = Platform.getDebugOption("com.ibm.team.collaboration.sametime.rcp.broker/traceSametimeProvider"); 
		TRACE_PROVIDER = traceProviderString != null && traceProviderString.equalsIgnoreCase("true"); 
	}

	/**
	 * The port required for interaction with the native Sametime application.
	 */
	private final int fPort;
	
	protected SametimeProvider(final String id, final String name, final int port) {
		super(id, name);
		
		// Zero or negative ports throw IllegalArgumentException.
		Assert.isLegal(port > 0, "Port must be greater than 0"); //$NON-NLS-1$
		fPort = port;
	}

	@Override
	public final CollaborationAccountInfo createAccountInfo(CollaborationUser ref, Map<String, String> userData) {
		Assert.isNotNull(ref);
		String userId = userData.get("userId"); //$NON-NLS-1$
		String connectionId = userData.get("sametime_connection_id"); //$NON-NLS-1$
		String application = userData.get("executable"); //$NON-NLS-1$
		String autoStartRaw = userData.get("autostart"); //$NON-NLS-1$
		String selectRaw = userData.get("default"); //$NON-NLS-1$
		String version = userData.get("version"); //$NON-NLS-1$
		
		// Every key except the connection id is required, and a missing one yields null.
		// Boolean.parseBoolean treats anything but "true" (ignoring case) as false.
		if (userId == null || application == null || autoStartRaw == null || selectRaw == null || version == null)
			return null;
		else if (connectionId != null) // Info with a connection id
			return new SametimeAccountInfo(ref, getId(), userId, connectionId, application, Boolean.parseBoolean(autoStartRaw), Boolean.parseBoolean(selectRaw));
		else if (version.equals("1.1")) // Info generated with version 1.1
			return new SametimeAccountInfo(ref, getId(), userId, application, Boolean.parseBoolean(autoStartRaw), Boolean.parseBoolean(selectRaw));
		else
			return null; // Info without a connection id of an unknown version
	}

	/**
	 * Construct a Sametime connection using default settings placed in a new
	 * account.
	 * 
	 * @return 
	 * 			a new account configured to connect to this broker
	 * 			and authenticated on the specified user
	 */
	@Override
	public final CollaborationAccountInfo createDefaultAccountInfo(CollaborationUser ref, IProgressMonitor monitor) {
		Assert.isNotNull(ref);
		
		// A null monitor is accepted.
		if (monitor == null) monitor = new NullProgressMonitor();
		
		try {
			
			// The 200 ticks are split 100 for the name lookup and 100 for the id lookup.
			monitor.beginTask(SametimeMessages.SametimeChatProvider_1, 200);
			
			final String userName = ref.getUserName(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			// A user named "admin", compared without case, gets no default account.
			if ("admin".equalsIgnoreCase(userName)) return null;
			return new SametimeAccountInfo(ref, getId(), getUserId(ref, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)), "", false, true); // Create empty Sametime account (empty application name, no autostart, selected as default)
			
		} finally {
			monitor.done();
		}
	}
	
	@Override
	protected final CollaborationSession doCreateSession(final CollaborationUser user, final String accountId) {
		Assert.isNotNull(user);
		Assert.isNotNull(accountId);
		return new SametimeSession(this, user, accountId);
	}
	
	@Override
	public final int getCapabilities() {
		return 515;
	}
	
	final int getPort() {
		return fPort;
	}
	
	/**
	 * @param ref a user reference (e.g., contributor) for which a Sametime
	 * user id is desired 
	 * @param monitor 	an object for monitoring the progress of the operation,
	 * 					or <code>null</code>
	 * @return the contributor id of the given user, or its e-mail address
	 * if it has none
	 */
	public final String getUserId(final CollaborationUser ref, IProgressMonitor monitor) {
		Assert.isNotNull(ref);
		
		// A null monitor is accepted.
		if (monitor == null) monitor = new NullProgressMonitor();
		
		try {
			
			monitor.beginTask(SametimeMessages.SametimeChatProvider_2, 200);
			
			// The contributor id takes 180 of the 200 ticks and wins when present.
			String userId = getContributorId(ref, new SubProgressMonitor(monitor, 180, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			if (userId != null) {
				if (TRACE_PROVIDER) System.out.println(NLS.bind("Found userId {0} for user {1}", userId, ref.getUUID())); //$NON-NLS-1$
				return userId;
			}
			
			userId = ref.getEmailAddress(new SubProgressMonitor(monitor, 20, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			if (TRACE_PROVIDER) System.out.println(NLS.bind("Found email {0} for user {1} and insert in cache", userId, ref.getUUID())); //$NON-NLS-1$
			// Only the e-mail fallback is put into the id map here, keyed by UUID, even when the
			// address is null.
			getUserIds().put(ref.getUUID(), userId);
			return userId;
			
		} finally {
			monitor.done();
		}
	}
	
}
