/*
 * A download handler that hands its shareable, deferred-load information, listener, skip-write
 * flag, shed, optional thread owner and extra properties to AbstractDownloadHandler, and makes
 * both authentication switch hooks do nothing. Three shorter constructors pass null for the thread
 * owner, the property map, or both, and all lead into the full constructor. The full constructor
 * registers this class with the shared common debugger when debug or trace logging is on.
 */
package com.ibm.team.enterprise.scmee.common;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugStack;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.filesystem.client.internal.IShareableInternal;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.operations.IDownloadListener;

import java.util.Map;

@SuppressWarnings({ "restriction", "unused" })
public class DownloadHandler extends AbstractDownloadHandler {

	private static final String cls = DownloadHandler.class.getSimpleName();
	// Instance initializers run after the super constructor returns and before the rest of the
	// constructor body, so debug and trace are already set when they are tested below.
	private final IDebugger dbg = SCMEEStorageManager.getCommonDbg();
	private final boolean debug = dbg.isDebug(); // debug logging
	private final boolean trace = dbg.isTrace(); // trace logging (not debug)

	// Passes null for both the thread owner and the additional properties.
	public DownloadHandler(IShareableInternal shareable,
			DeferredFileLoadInformation downloadInfo,
			IDownloadListener downloadListener, boolean skipWrite, Shed shed) {
		this(shareable, downloadInfo, downloadListener, skipWrite, shed,
				null, null);
	}
	
	// Passes null for the additional properties only.
	public DownloadHandler(IShareableInternal shareable,
			DeferredFileLoadInformation downloadInfo,
			IDownloadListener downloadListener, boolean skipWrite, Shed shed, 
			IThreadOwner threadOwner) {		
		this(shareable, downloadInfo, downloadListener, skipWrite, shed, threadOwner, null);
	}	

	// Passes null for the thread owner only.
	public DownloadHandler(IShareableInternal shareable,
			DeferredFileLoadInformation downloadInfo,
			IDownloadListener downloadListener, boolean skipWrite, Shed shed,
			Map<String, String> additionalProperties) {
		this(shareable, downloadInfo, downloadListener, skipWrite, shed, null, additionalProperties);
	}
	
	// Every other constructor ends here, so the debugger setup below runs once for each instance,
	// however it was built.
	public DownloadHandler(IShareableInternal shareable,
			DeferredFileLoadInformation downloadInfo,
			IDownloadListener downloadListener, boolean skipWrite, Shed shed, 
			IThreadOwner threadOwner, Map<String, String> additionalProperties) {
		super(shareable, downloadInfo, downloadListener, skipWrite, shed, threadOwner, additionalProperties);		
		if (debug) {
			Debug.setup(dbg, cls);
		}
		if (trace) {
			// Use DebugStack to prefix the debug output with a short stack dump.
			DebugStack.setup(dbg, cls);
		}
	}

	/**
	 * Does nothing; the authentication of the current thread is not switched.
	 */
	@Override
	public final void switchAuth(IThreadOwner optional) throws Exception {
		// (noop)
	}

	/**
	 * Does nothing; the authentication of the current thread is not switched.
	 */
	@Override
	public final void unSwitchAuth(IThreadOwner optional) throws Exception {
		// (noop)
	}

}
