/*
 * Shuts the daemon down on request or after a period with no connections, and tells clients which
 * installed service versions meet the versions they expect. installationNotification stores the
 * controller and handler, links the InactivityTimingJob back to this object and registers the job
 * for HTTP server events; postTimeout sets the job's delay. Before shutting down on a timeout, the
 * job asks mayShutdownDueToTimeout, which polls every registered TimeoutBlocker. A blocker that
 * drops its objection can call allowTimeout to retry at once. Blocker bookkeeping and postTimeout
 * synchronize on this instance.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.daemon.IServerController;
import com.ibm.team.filesystem.client.daemon.IServiceDescription;
import com.ibm.team.filesystem.client.daemon.JSONHandler;
import com.ibm.team.filesystem.client.daemon.JSONReceiver;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.CompatabilityDTO;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.LifecycleRestClientDTOFactory;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.ServiceReport;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

public class LifecycleRestClient extends JSONReceiver implements ILifecycleRestClient {

    /**
     * A subclass vetoes timeout shutdown by returning false; the default allows it.
     */
    public static class TimeoutBlocker {
        /* Override to return false if the timeout should no longer be permitted. */
        public boolean mayShutdownDueToTimeout() { return true; }
    }
    
    /**
     * Used as an identity set: keys are compared with ==, so two distinct but equal blockers are
     * both kept. It is created lazily, and null means no blocker has ever been added.
     */
    private IdentityHashMap<TimeoutBlocker, Object> blockers = null;
    
    public synchronized void addTimeoutBlocker(TimeoutBlocker blocker) {
        if(blockers == null) {
            blockers = new IdentityHashMap<TimeoutBlocker, Object>();
        }
        // Adding the same instance twice leaves a single entry.
        blockers.put(blocker, blocker);
    }
    
    public synchronized void removeTimeoutBlocker(TimeoutBlocker blocker) {
        // This throws only if nothing was ever added; once all blockers are removed, the map stays
        // empty rather than null.
        if(blockers == null){
            throw new IllegalStateException("Can't remove nonexistant TimeoutBlocker");
        }
        
        if(blockers.remove(blocker) == null) {
            throw new IllegalStateException("Can't remove unknown TimeoutBlocker");
        }
    }
    
    /**
     * Only a registered blocker may trigger this. The job's attemptShutdown still checks that the
     * deadline has passed and that every blocker agrees, and it calls back into
     * mayShutdownDueToTimeout while this lock is held, which works because Java monitors are
     * reentrant.
     */
    public synchronized void allowTimeout(TimeoutBlocker blocker) {
        if(blockers == null){
            throw new IllegalStateException("Can't remove nonexistant TimeoutBlocker");
        }
        if(!blockers.containsKey(blocker)) {
            throw new IllegalStateException("Unknown TimeoutBlocker may not allow a timeout");
        }
        shutdownJob.attemptShutdown();
    }
    
    protected synchronized boolean mayShutdownDueToTimeout() {
        if(blockers == null) {
            return true;
        }
        
        // A single veto stops the shutdown; with an empty map the answer is true.
        for(TimeoutBlocker blocker : blockers.keySet()) {
            if(!blocker.mayShutdownDueToTimeout()) {
                return false;
            }
        }
        // Nobody had objections; go ahead and shutdown.
        return true;
    }
    
    
    final InactivityTimingJob shutdownJob = new InactivityTimingJob();
    
    /**
     * Wraps the controller's IOException so the REST caller gets a TeamRepositoryException.
     */
    public void postShutdown() throws TeamRepositoryException {
        try {
            shutdown();
        } catch (IOException e) {
            throw new TeamRepositoryException("Could not shutdown daemon server.", e);
        }
    }

    @Override
    public void installationNotification(IServerController controller, JSONHandler handler) {
        this.controller = controller;
        this.handler = handler;
        // Connects the job before registering it, so any run scheduled by a connection event
        // already has this object to call shutdown on.
        shutdownJob.connect(this);
        handler.getHttpServer().addListener(shutdownJob);
    }

    @Override
    public CompatabilityDTO getVerifyVersions(ExpectedVersionParam param)
            throws TeamRepositoryException {
        // Every installed service starts as incompatible; only the services the caller names with
        // a matching expected version become true, and unnamed services stay false.
        Map<String, IServiceDescription> descs = handler.getServiceDescriptions();
        
        // Set up the return value.
        final CompatabilityDTO toReturn = LifecycleRestClientDTOFactory.eINSTANCE.createCompatabilityDTO();
        for(IServiceDescription srvc : descs.values()) {
            final ServiceReport aboutService = LifecycleRestClientDTOFactory.eINSTANCE.createServiceReport();
            aboutService.setCompatible(false);
            aboutService.setInstalledVersion(srvc.getVersion());
            toReturn.getServices().put(srvc.getServiceId(), aboutService);
        }
        
        if(param.services == null) {
            return toReturn; // We have nothing else to compare to
        }
        
        for(ServiceVersionParam expected: param.services){
            // Unknown interface ids and null expected versions are skipped, leaving those reports
            // false.
            final ServiceReport serviceReport = (ServiceReport) toReturn.getServices().get(expected.interfaceId);
            if(serviceReport != null && expected.expectedVersion != null
                    && isCompatible(serviceReport.getInstalledVersion(), expected.expectedVersion)) {
                serviceReport.setCompatible(true);
            }
        }
        
        return toReturn;
    }
    
    /**
     * Equal strings always match. Otherwise both must have the same number of dot-separated
     * segments, all segments but the last must be equal, and the installed last number must be at
     * least the required one. For example, "1.2.5" against "1.2.3" gives true, "1.2.3" against
     * "1.2.5" gives false, "1.2" against "1.2.0" fails on segment count, and single-segment
     * strings must be identical.
     */
    public static boolean isCompatible(String inst, String req) {
        if(inst.equals(req)){
            return true;
        }
            
        final String[] instSegments = inst.split("\\.");
        final String[] reqSegments = req.split("\\.");
        
        if(instSegments.length != reqSegments.length) {
            return false; 
        }
        
        if(instSegments.length == 1) {
            return inst.equals(req);
        } else {
            // Compares the non-final segments from right to left; the final segment is handled
            // numerically below.
            for(int i = instSegments.length - 2; i >= 0; i-- ) {
                if(!instSegments[i].equals(reqSegments[i])) {
                    return false;
                }
            }
            
            // A last segment that is not an integer, such as "1.2.beta", is never compatible
            // unless the whole strings are equal.
            try {
                int LAST = instSegments.length - 1;
                int instServiceNumber = Integer.parseInt(instSegments[LAST]);
                int reqServiceNumber = Integer.parseInt(reqSegments[LAST]);
                
                if(instServiceNumber >= reqServiceNumber) {
                    return true; // lastSegment is an int
                } else {
                    return false;
                }
            } catch (NumberFormatException e) {
                // Gotta be a string tag then
                return false;
            }
            
        }
            
        
    }
    
    @Override
    public synchronized void postTimeout(TimeoutParam param) throws TeamRepositoryException {
        // A value of -1 clears the deadline. Any other value sets it that many milliseconds from
        // now. This does not schedule the job; a later connection close does.
        shutdownJob.setTimeout(param.millisOfInactivityBeforeShutdown);
    }
    
    IServerController controller;
    JSONHandler handler;
    
    
    public void shutdown() throws IOException {
        // Does nothing before installationNotification has supplied a controller.
        if(controller != null){
            controller.shutdown();
        }
    }
}
