package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.daemon.IJSONReceiver;
import com.ibm.team.filesystem.client.daemon.IServerController;
import com.ibm.team.filesystem.client.daemon.IServiceDescription;
import com.ibm.team.filesystem.client.daemon.JSONHandler;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.CompatabilityDTO;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.LifecycleRestClientDTOFactory;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.ServiceReport;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

public class LifecycleRestClient implements ILifecycleRestClient, IJSONReceiver {

	/**
	 * The base blocker never refuses a timeout, so it only blocks when this method is overridden.
	 */
	public static class TimeoutBlocker {
		public boolean mayShutdownDueToTimeout() {
			return true;
		}
	}
	
	/**
	 * Blockers are keyed by identity, so equal but distinct instances are tracked separately.
	 * Adding the same instance twice keeps one entry, and one removal clears it.
	 */
	private IdentityHashMap<TimeoutBlocker, Object> blockers = null; 
	public synchronized void addTimeoutBlocker(TimeoutBlocker blocker) {
		if (blockers == null) {
			blockers = new IdentityHashMap<TimeoutBlocker, Object>();
		}
		blockers.put(blocker, blocker);
	}
	
	public synchronized void removeTimeoutBlocker(TimeoutBlocker blocker) {
		if (blockers == null) {
			throw new IllegalStateException("Can't remove nonexistant TimeoutBlocker");
		}
		if (blockers.remove(blocker) == null) {
			throw new IllegalStateException("Can't remove unknown TimeoutBlocker");
		}
	}
	
	
	
	/**
	 * <p>
	 * Allows a TimeoutBlocker that has prevented timeout to try and initiate a timeout now.
	 * </p>
	 * @param blocker
	 */
	public synchronized void allowTimeout(TimeoutBlocker blocker) {
		if (blockers == null) {
			throw new IllegalStateException("Can't remove nonexistant TimeoutBlocker");
		}		
		if (!blockers.containsKey(blocker)) {
			throw new IllegalStateException("Unknown TimeoutBlocker may not allow a timeout");
		}
		
		shutdownJob.attemptShutdown();
	}
	
	protected synchronized boolean mayShutdownDueToTimeout() {
		if (blockers == null) {
			return true;
		}
		// Any single blocker that refuses vetoes the shutdown.
		for (TimeoutBlocker blocker : blockers.keySet()) {
			if (!blocker.mayShutdownDueToTimeout()) {
				return false;
			}
		}
		return true;
	}

	final InactivityTimingJob shutdownJob = new InactivityTimingJob(); 
	
	public void postShutdown() throws TeamRepositoryException {
		try {
			shutdown();
		} catch (IOException e) {
			throw new TeamRepositoryException("Could not shutdown daemon server.", e);
		}
	}

	IServerController controller;
	JSONHandler handler;
	public void setController(final IServerController controller,
			final JSONHandler handler) {
		this.controller = controller;
		this.handler = handler;
		shutdownJob.connect(this);
		handler.getHttpServer().addListener(shutdownJob);
	}

	public CompatabilityDTO getVerifyVersions(ExpectedVersionParam param)
			throws TeamRepositoryException {
		final Map<String, IServiceDescription> descs = handler
				.getServiceDescriptions();
		final CompatabilityDTO toReturn = LifecycleRestClientDTOFactory.eINSTANCE
				.createCompatabilityDTO();
		for (IServiceDescription srvc : descs.values()) {
			final ServiceReport aboutService = LifecycleRestClientDTOFactory.eINSTANCE
					.createServiceReport();
			// Each installed service starts as incompatible. Only services named in the request
			// with a matching version are switched to compatible, so unrequested services stay
			// false.
			aboutService.setCompatible(false);
			aboutService.setInstalledVersion(srvc.getVersion());
			toReturn.getServices().put(srvc.getServiceId(), aboutService);
		}
		if (param.services == null) {
			return toReturn;
		}
		for (ServiceVersionParam expected : param.services) {
			final ServiceReport serviceReport = toReturn.getServices().get(
					expected.interfaceId);
			// Services that are not installed have no report to mark as compatible
			if (serviceReport == null || expected.expectedVersion == null) {
				continue;
			}
			if (isCompatible(serviceReport.getInstalledVersion(),
					expected.expectedVersion)) {
				serviceReport.setCompatible(true);
			}
		}
		return toReturn;
	}

	/**
	 * Compare a installed version to a requested version.
	 * Versions are a sequence of digits separated by periods. The last digit is compared
	 * in a numeric manner. A greater value for the installed version is compatible with 
	 * a lower requested value. All other segments are compared using exact string equality.
	 * <p>
	 * WARNING: It is a programing error to pass a <code>null</code> argument for either parameter.
	 * </p>
	 * @param inst  installed version
	 * @param req   requested version
	 * @return true iff inst <i>could</i> be compatible with req.
	 * @throws NullPointerException if either argument is <code>null</code>
	 */
	public static boolean isCompatible(String inst, String req){
		if (inst.equals(req)){
			return true;
		}
		String[] instSegments = inst.split("\\."); //$NON-NLS-1$
		String[] reqSegments = req.split("\\."); //$NON-NLS-1$
		if (instSegments.length != reqSegments.length){
			return false;
		} else if (instSegments.length == 1){
			return inst.equals(req);
		}
		// Every segment except the last must match as exact strings, so "1.02.3" is not compatible
		// with "1.2.3".
		for (int i = instSegments.length - 2; i >= 0; i--){
			if (!instSegments[i].equals(reqSegments[i])){
				return false;
			}
		}
		//Now we must verify that instService >= reqService
		try {
			final int LAST = instSegments.length - 1;
			int instServiceNumber = Integer.parseInt(instSegments[LAST]);
			int reqServiceNumber = Integer.parseInt(reqSegments[LAST]);
			// The last segment only needs to be at least the requested one. For example, installed
			// "1.2.5" satisfies requested "1.2.3", but installed "1.2.3" does not satisfy "1.2.5".
			if (instServiceNumber >= reqServiceNumber) {
				return true;
			}
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public synchronized void postTimeout(TimeoutParam param)
			throws TeamRepositoryException {
		this.shutdownJob.setTimeout(param.millisOfInactivityBeforeShutdown);
	}

	public void shutdown() throws IOException{
		// Before setController has run, this does nothing.
		if (controller != null){
			controller.shutdown();
		}
	}

}
