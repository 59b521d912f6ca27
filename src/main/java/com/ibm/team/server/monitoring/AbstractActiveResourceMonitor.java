/*
 * Base aspect for monitors of active resources: startRecording sets a resource's expiry from the
 * managed monitor's threshold, hands it to ExecutionContext.beginCall and calls onStartRecording,
 * while stopRecording takes back whatever endCall returns and rolls it up. Each method keeps its
 * logic in a static ...Body method; the instance method only packs its arguments into the matching
 * closure and passes it, with a static join point, to ErrorHandling's around advice, so a body
 * runs only when that advice proceeds through the closure. Start and stop calls must pair up,
 * because stopRecording gets its resource from endCall rather than a parameter. On stop,
 * onStopRecording runs first, then an optional child rollup, then the monitor's own rollup.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.error.ErrorHandling;
import com.ibm.team.server.monitoring.management.IManagedMonitor;
import com.ibm.team.server.monitoring.management.IResourceManagedMonitor;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IActiveScenarioResource;
import com.ibm.team.server.monitoring.resources.ISessionResource;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;
import com.ibm.team.server.monitoring.rollup.IManagedRollup;
import com.ibm.team.server.monitoring.rollup.IRollup;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

@Aspect
public abstract class AbstractActiveResourceMonitor<T extends IActiveResource> extends AbstractMonitor<IResourceManagedMonitor> {

    /**
     * Static descriptions of each wrapped method, passed with every closure to the advice; all are
     * set once by initJoinPoints during class initialization.
     */
    private static JoinPoint.StaticPart startRecordingJoinPoint;
    private static JoinPoint.StaticPart onStartRecordingJoinPoint;
    private static JoinPoint.StaticPart onStopRecordingJoinPoint;
    private static JoinPoint.StaticPart newChildRollupJoinPoint;
    private static JoinPoint.StaticPart stopRecordingJoinPoint;
    private static JoinPoint.StaticPart isChildRollupEnabledJoinPoint;
    private static JoinPoint.StaticPart getMonitorRollupJoinPoint;
    private static JoinPoint.StaticPart getSessionResourceJoinPoint;
    private static JoinPoint.StaticPart rollupToMonitorJoinPoint;

    static {
        // This block runs before LOGGER is assigned below, so initJoinPoints must not log.
        initJoinPoints();
    }

    /**
     * Used only by stopRecordingBody to report ClassCastExceptions from ending a call or building
     * a child rollup.
     */
    private static final Log LOGGER = Activator.getLog(AbstractActiveResourceMonitor.class);
    
    /**
     * Start recording the resource.
     */
    protected final void startRecording(T resource) {
        // Passes a closure holding this and resource to the advice; startRecordingBody runs only
        // if the advice proceeds through it.
        ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                new AbstractActiveResourceMonitor$StartRecordingClosure(new Object[] { this, resource }),
                startRecordingJoinPoint);
    }

    static final void startRecordingBody(AbstractActiveResourceMonitor monitor, IActiveResource resource) {
        // A null resource is ignored entirely: no expiry, no beginCall, no onStartRecording.
        if (resource != null) {
            // The expiry interval comes from the managed monitor's threshold, so
            // getManagedMonitor() must be non-null whenever a resource is given.
            resource.setExpiryInterval(((IResourceManagedMonitor) monitor.getManagedMonitor()).getThreshold());
            // beginCall overloads are chosen at compile time, so without this cast scenario
            // resources would always reach the IActiveResource overload.
            if (resource instanceof IActiveScenarioResource) {
                ExecutionContext.aspectOf().beginCall((IActiveScenarioResource)resource);
            } else {
                ExecutionContext.aspectOf().beginCall(resource);
            }
            // The hook runs after beginCall, so overrides see the resource already handed to
            // ExecutionContext.
            monitor.onStartRecording(resource);
        }
    }
    
    /**
     * Called when a call on the resource starts.
     * @param resource the resource
     */
    protected void onStartRecording(T resource) {
        // Subclasses override this hook; an override replaces the advice wrapping as well unless
        // it calls super.
        ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                new AbstractActiveResourceMonitor$OnStartRecordingClosure(new Object[] { this, resource }),
                onStartRecordingJoinPoint);
    }

    /**
     * Default start hook does nothing.
     */
    static final void onStartRecordingBody(AbstractActiveResourceMonitor monitor, IActiveResource resource) {}
    
    /**
     * Called when a call on the resource stops.
     * @param resource the resource
     */
    protected void onStopRecording(T resource) {
        ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                new AbstractActiveResourceMonitor$OnStopRecordingClosure(new Object[] { this, resource }),
                onStopRecordingJoinPoint);
    }
    
    /**
     * Default stop hook does nothing.
     */
    static final void onStopRecordingBody(AbstractActiveResourceMonitor monitor, IActiveResource resource) {}
    
    /**
     * Create a managed rollup that models the recorded active resource.
     * The rollup will be notified when this active resource is completed.
     * @param resource the resource
     * @return the child rollup, or null
     */
    @SuppressWarnings("unchecked")
    protected IManagedRollup<T> newChildRollup(T resource) {
        // The advice returns Object, hence the unchecked cast; the base body returns null, so no
        // child rollup happens unless a subclass overrides this.
        return (IManagedRollup<T>) ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                new AbstractActiveResourceMonitor$NewChildRollupClosure(new Object[] { this, resource }),
                newChildRollupJoinPoint);
    }

    static final IManagedRollup newChildRollupBody(AbstractActiveResourceMonitor monitor, IActiveResource resource) {
        return null;
    }
    
    /**
     * Stop recording this resource.  Any ending activities can be performed
     * by overriding onStopRecording().
     */
    protected final void stopRecording() {
        // The closure holds only this, since the resource to stop comes from ExecutionContext, not
        // from the caller.
        ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                new AbstractActiveResourceMonitor$StopRecordingClosure(new Object[] { this }),
                stopRecordingJoinPoint);
    }
    
    @SuppressWarnings("unchecked")
    static final void stopRecordingBody(AbstractActiveResourceMonitor monitor) {
        // Starts as null so that a ClassCastException from endCall leaves it null and skips every
        // step below.
        IActiveResource resource = null;
        try {
            resource = ExecutionContext.aspectOf().endCall();
        } catch (ClassCastException e) {
            // Logged and not rethrown, so a mismatched stop ends quietly instead of failing the
            // caller.
            LOGGER.error("Call stack is out of order", e);
        }
        
        if (resource != null) {
            // Order matters: the stop hook sees the resource before any rollup consumes it.
            monitor.onStopRecording(resource);
            // Notify the children that this monitor has ended
            if (monitor.isChildRollupEnabled()) {
                IManagedRollup childRollup = null;
                try {
                    childRollup = monitor.newChildRollup(resource);
                } catch (ClassCastException e) {
                    // A failed cast leaves childRollup null; the monitor rollup below still runs.
                    LOGGER.error("Call stack is out of order", e);
                }
                // Null is the base default and means this monitor has no child rollup.
                if (childRollup != null) {
                    childRollup.rollup(resource);
                }
            }
            // Notify the monitor that it has finished
            monitor.rollupToMonitor(resource);
        }
    }

    /**
    * Roll up metric statistics
    * @param resource
    */
    protected void rollupToMonitor(T resource) {
        // Overridable; the default rolls the resource into the managed monitor's IRollup adapter.
        ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                new AbstractActiveResourceMonitor$RollupToMonitorClosure(new Object[] { this, resource }),
                rollupToMonitorJoinPoint);
    }

    @SuppressWarnings("unchecked")
    static final void rollupToMonitorBody(AbstractActiveResourceMonitor monitor, IActiveResource resource) {
        // Null when there is no managed monitor or it yields no IRollup adapter; then the resource
        // is not rolled up.
        IRollup monitorRollup = monitor.getMonitorRollup();
        if (monitorRollup != null) {
            monitorRollup.rollup(resource);
        }
    }
    
    // Will rollup be enabled for child monitors of me?
    private boolean isChildRollupEnabled() {
        // The closure boxes the body's boolean and this unboxes the advice's Object result.
        return Conversions.booleanValue(ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                new AbstractActiveResourceMonitor$IsChildRollupEnabledClosure(new Object[] { this }),
                isChildRollupEnabledJoinPoint));
    }

    static final boolean isChildRollupEnabledBody(AbstractActiveResourceMonitor monitor) {
        // The cast relies on the managed monitor being an IResourceManagedMonitor, matching the
        // class's type parameter.
        IResourceManagedMonitor withRollup = (IResourceManagedMonitor)monitor.getManagedMonitor();
        if (withRollup != null) {
            return withRollup.isRollupEnabled();
        }
        // With no managed monitor, child rollup counts as enabled.
        return true;
    }
    
    /**
     * Returns the monitor rollup for this monitor or null if there is none.
     * @return monitor rollup or null
     */
    private IRollup<?> getMonitorRollup() {
        return (IRollup) ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                new AbstractActiveResourceMonitor$GetMonitorRollupClosure(new Object[] { this }),
                getMonitorRollupJoinPoint);
    }
    
    static final IRollup getMonitorRollupBody(AbstractActiveResourceMonitor monitor) {
        IManagedMonitor managed = monitor.getManagedMonitor();
        if (managed != null) {
            // Whatever the managed monitor's adapter lookup returns for IRollup.class is used as
            // the rollup; a null result means no rollup.
            return (IRollup)managed.getAdapter(IRollup.class);
        }
        return null;
    }

    /**
     * Return a session resource that matches the HTTP session of the request.
     * @param request the HTTP request
     * @return session resource
     */
    protected ISessionResource getSessionResource(HttpServletRequest request) {
        // The closure holds this and the request; the advice's Object result is cast back to
        // ISessionResource.
        return (ISessionResource) ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                new AbstractActiveResourceMonitor$GetSessionResourceClosure(new Object[] { this, request }),
                getSessionResourceJoinPoint);
    }

    static final ISessionResource getSessionResourceBody(AbstractActiveResourceMonitor monitor, HttpServletRequest request) {
        // getSession() with no argument creates an HTTP session when the request has none, so the
        // resource always has a session.
        HttpSession httpSession = request.getSession();
        // The Servlet API gives null here for an unauthenticated request; that null is passed on
        // to the factory.
        Principal principal = request.getUserPrincipal();
        return ResourceFactory.newSessionResource(httpSession, principal);
    }

    // Static join point descriptions handed to the error handling advice
    private static void initJoinPoints() {
        // One Factory serves all nine join points; each makeSJP pairs the "method-execution" kind
        // with a signature giving the method name, declaring type, parameter types and names,
        // exceptions and return type.
        Factory factory = new Factory("AbstractActiveResourceMonitor.aj", AbstractActiveResourceMonitor.class);
        startRecordingJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("14", "startRecording",
                "com.ibm.team.server.monitoring.AbstractActiveResourceMonitor",
                "com.ibm.team.server.monitoring.resources.IActiveResource", "resource", "", "void"), 38);
        onStartRecordingJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onStartRecording",
                "com.ibm.team.server.monitoring.AbstractActiveResourceMonitor",
                "com.ibm.team.server.monitoring.resources.IActiveResource", "resource", "", "void"), 61);
        onStopRecordingJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onStopRecording",
                "com.ibm.team.server.monitoring.AbstractActiveResourceMonitor",
                "com.ibm.team.server.monitoring.resources.IActiveResource", "resource", "", "void"), 69);
        newChildRollupJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "newChildRollup",
                "com.ibm.team.server.monitoring.AbstractActiveResourceMonitor",
                "com.ibm.team.server.monitoring.resources.IActiveResource", "resource", "",
                "com.ibm.team.server.monitoring.rollup.IManagedRollup"), 72);
        // No-arg methods use empty parameter-type and parameter-name strings.
        stopRecordingJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("14", "stopRecording",
                "com.ibm.team.server.monitoring.AbstractActiveResourceMonitor", "", "", "", "void"), 77);
        isChildRollupEnabledJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isChildRollupEnabled",
                "com.ibm.team.server.monitoring.AbstractActiveResourceMonitor", "", "", "", "boolean"), 106);
        getMonitorRollupJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getMonitorRollup",
                "com.ibm.team.server.monitoring.AbstractActiveResourceMonitor", "", "", "",
                "com.ibm.team.server.monitoring.rollup.IRollup"), 114);
        getSessionResourceJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "getSessionResource",
                "com.ibm.team.server.monitoring.AbstractActiveResourceMonitor", "javax.servlet.http.HttpServletRequest",
                "request", "", "com.ibm.team.server.monitoring.resources.ISessionResource"), 122);
        rollupToMonitorJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "rollupToMonitor",
                "com.ibm.team.server.monitoring.AbstractActiveResourceMonitor",
                "com.ibm.team.server.monitoring.resources.IActiveResource", "resource", "", "void"), 129);
    }
}
