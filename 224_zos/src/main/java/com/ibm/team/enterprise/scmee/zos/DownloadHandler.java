package com.ibm.team.enterprise.scmee.zos;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugStack;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.common.common.LocalPropertyTable;
import com.ibm.team.enterprise.scmee.common.AbstractDownloadHandler;
import com.ibm.team.enterprise.scmee.common.DeferredFileLoadInformation;
import com.ibm.team.enterprise.scmee.common.IThreadOwner;
import com.ibm.team.enterprise.scmee.common.SCMEEStorageManager;
import com.ibm.team.filesystem.client.internal.IShareableInternal;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.teamz.impersonation.CoreJNI;

import java.util.Map;

/**
 * This is the z/OS implementation of the DownloadHandler
 *
 */
public class DownloadHandler extends AbstractDownloadHandler {

	// Initialize CLASS Name for Trace and Debug
	private static final String cls = DownloadHandler.class.getSimpleName();
	private final IDebugger dbg;
	private final boolean debug;
	private final boolean trace;

	/**
	 * DownloadHandler Constructors
	 *
	 * Missing thread owner or additional properties are passed on as null.
	 */
	public DownloadHandler(IShareableInternal shareable, DeferredFileLoadInformation downloadInfo,
			IDownloadListener downloadListener, boolean skipWrite, Shed shed) {
		// Every constructor passes on to the last one, using null for the thread owner and
		// additional properties it does not take.
		this(shareable, downloadInfo, downloadListener, skipWrite, shed, null, null);
	}

	public DownloadHandler(IShareableInternal shareable, DeferredFileLoadInformation downloadInfo,
			IDownloadListener downloadListener, boolean skipWrite, Shed shed,
			IThreadOwner threadOwner) {
		this(shareable, downloadInfo, downloadListener, skipWrite, shed, threadOwner, null);
	}

	public DownloadHandler(IShareableInternal shareable, DeferredFileLoadInformation downloadInfo,
			IDownloadListener downloadListener, boolean skipWrite, Shed shed,
			Map<String, String> additionalProperties) {
		this(shareable, downloadInfo, downloadListener, skipWrite, shed, null,
				additionalProperties);
	}

	public DownloadHandler(IShareableInternal shareable, DeferredFileLoadInformation downloadInfo,
			IDownloadListener downloadListener, boolean skipWrite, Shed shed,
			IThreadOwner threadOwner, Map<String, String> additionalProperties) {
		super(shareable, downloadInfo, downloadListener, skipWrite, shed, threadOwner,
				additionalProperties);

		// Initialize Debugger Facility:
		dbg = SCMEEStorageManager.getCommonDbg();
		// The debug flags are read once per handler.
		debug = dbg.isDebug();
		trace = dbg.isTrace();

		// Setup Debugger Facility:
		if (debug) {
			Debug.setup(dbg, cls);
		}
		if (trace) {
			// Here DebugStack is set up under the trace flag.
			DebugStack.setup(dbg, cls);
		}

	}

	/**
	 * Switches the thread security to the thread owner and sets its properties table, if any.
	 *
	 * threadOwner     IThreadOwner     Data including switch user ID, password
	 *                                  ticket and properties table associated
	 *                                  with this download operation
	 */
	public final void switchAuth(IThreadOwner threadOwner) throws Exception {
		int secrc = 0;
		if (threadOwner != null) {
			// A null owner leaves the thread security and the properties table untouched. The last
			// argument true switches to the owner, while unSwitchAuth passes false to switch back.
			secrc = CoreJNI.pThreadSecurity(threadOwner.getUserID(),
					threadOwner.getPassTicket(), threadOwner.getApplId(), true);
			if (secrc != 0) {
				throw new Exception("ThreadSecurity error: rc=" + secrc); //$NON-NLS-1$
			}
			if (threadOwner.getProperties() != null) {
				// Set only after the security switch succeeded, so a failed switch leaves no
				// properties table on the thread.
				LocalPropertyTable.get().set(threadOwner.getProperties());
			}
		}
		if (debug) {
			Debug.inout(dbg, cls, new Mnm() {
			}.get());
		}
	}

	/**
	 * Removes the properties table, if any, and switches the thread security back.
	 *
	 * threadOwner     IThreadOwner     Data including switch user ID, password
	 *                                  ticket and properties table associated
	 *                                  with this download operation
	 */
	public final void unSwitchAuth(IThreadOwner threadOwner) throws Exception {
		int secrc = 0;
		if (threadOwner != null) {
			if (threadOwner.getProperties() != null) {
				// This is the reverse order of switchAuth: the table is removed before the
				// security is switched back. The same owner must be passed to both methods so that
				// the removal matches the earlier set.
				LocalPropertyTable.get().remove();
			}
			secrc = CoreJNI.pThreadSecurity(threadOwner.getUserID(),
					threadOwner.getPassTicket(), threadOwner.getApplId(), false);
			if (secrc != 0) {
				// If this throws, the properties table has already been removed.
				throw new Exception("ThreadSecurity error: rc=" + secrc); //$NON-NLS-1$
			}
		}
		if (debug) {
			Debug.inout(dbg, cls, new Mnm() {
			}.get());
		}
	}

}
