/*
 * An AspectJ aspect that records each HTTP request that a TeamServerServlet handles while the
 * monitor is enabled. Before the request runs, it wraps the request and response in counting
 * wrappers and builds an active request from them and the session. It takes the size from
 * Content-Length and starts recording. After the request, it stops recording. Session and activity
 * JMX registration, and registration on first principal assignment, are gated by
 * shouldRegisterActivityWithSession. A single instance is created at class load and handed out by
 * aspectOf.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.servlet.TeamServerServlet;
import com.ibm.team.server.monitoring.jmx.ObjectRegistration;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.IResourceManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;
import com.ibm.team.server.monitoring.resources.IActiveRequest;
import com.ibm.team.server.monitoring.resources.IActiveRequestRollup;
import com.ibm.team.server.monitoring.resources.IActivity;
import com.ibm.team.server.monitoring.resources.ISessionResource;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;
import com.ibm.team.server.monitoring.resources.impl.SessionResource;
import com.ibm.team.server.monitoring.rollup.IManagedRollup;
import com.ibm.team.server.monitoring.util.CountingHttpServletRequestWrapper;
import com.ibm.team.server.monitoring.util.CountingHttpServletResponseWrapper;

import java.security.Principal;

import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Monitor class that retrieves basic performance data for all requests
 */
@SuppressAjWarnings("adviceDidNotMatch")
@Aspect
public class RequestMonitor extends AbstractActiveResourceMonitor<IActiveRequest> {

	/**
	 * Matches execution of update on any IRangeCounter that runs below, not at, a base HTTP
	 * request execution. It binds the counter, the outer request and the double passed to update.
	 */
	@Pointcut("cflowbelow ( baseHttpRequestExec ( * , request , * ) ) && ( execution ( * IRangeCounter+.update(*) )" +
        " && args(size) && this(rangeCounter) )")
    protected void getInputSize(IRangeCounter rangeCounter, HttpServletRequest request, double size){} 


    /**
     * Matches calls to any sendError overload, binding the target response and the first argument
     * as the status code.
     */
    @Pointcut("(target(response) && (call(* sendError(..)) && args(sc, ..)))")
    public void sendingErrorResponse(HttpServletResponse response, int sc){}

    @AfterReturning(pointcut = "(sendingErrorResponse(response, sc) && monitorEnabled())", returning="")
    public void afterSendError(HttpServletResponse response, int sc) {
    }
	
	@Before("(httpRequestExec(tservlet, request, response) && monitorEnabled())") 
    public void beforeHttpRequest(TeamServerServlet tservlet, HttpServletRequest request, HttpServletResponse response) {
        ISessionResource session = getSessionResource(request);
        // The wrappers, not the originals, go into the active request so it sees the counted
        // streams.
        CountingHttpServletRequestWrapper requestWrapper= new CountingHttpServletRequestWrapper(request);
        CountingHttpServletResponseWrapper responseWrapper= new CountingHttpServletResponseWrapper(response);
        
        IActiveRequest req = ResourceFactory.newActiveRequest(requestWrapper, responseWrapper, session); 
        // A header of "1024" sets the size to 1024. A missing header, a non-numeric one such as
        // "abc", or one too large for a long leaves the size unset.
        String cl = request.getHeader("Content-Length");
        if (cl != null) {
            try {
                req.setSize(Long.parseLong(cl));
            } catch (NumberFormatException e) {
                // ignore if we cannot parse the content length
            }
        }
        // Paired with stopRecording in afterHttpRequest.
        startRecording(req);
        // shouldRegisterActivityWithSession returns false, so this block does not run on any
        // request.
        if (session != null && shouldRegisterActivityWithSession()) {
            // register the session bean and remember its registration
            ObjectName sessionName = SmarterServerJMX.aspectOf().registerBean(session, "default");
            // Keeps the session together with its JMX name string in the execution context.
            ExecutionContext.aspectOf().setSessionRegistration(new ObjectRegistration<>(session, sessionName.toString()));
            
            //Get the activity for the session and register it.
            IActivity registeredActivity = ExecutionContext.aspectOf().getActivity();
            if (registeredActivity != null) {
                // The activity name extends the session's registration name, for example that name
                // followed by ",request=Activity,activityid=7" for an activity with ID 7.
                String registrationName = session.getRegistrationName() + ",request=Activity"
                    + ",activityid=" + registeredActivity.getID();
                SmarterServerJMX.aspectOf().registerBean(registeredActivity, "default", registrationName);
            }
        }
    }
    
    // Registration of activities with sessions is currently disabled.
    private boolean shouldRegisterActivityWithSession() {
    	return false;
    }
	
	@After("(httpRequestExec(tservlet, request, response) && monitorEnabled())") 
    public void afterHttpRequest(TeamServerServlet tservlet, HttpServletRequest request, HttpServletResponse response) {
		stopRecording();
    }

	@Pointcut("(execution(* com.ibm.team.server.monitoring.resources.impl.SessionResource.setUserPrincipal(java.security.Principal)) && (args(principal) && this(session)))")
    private void setUserPrincipal(SessionResource session, Principal principal) {}

	@Around("setUserPrincipal(session, principal)")
	public void aroundSetUserPrincipal(SessionResource session, Principal principal, AroundClosure cl) {
		boolean regName = false;
		try {
			// This is computed before proceeding, because afterwards getUserPrincipal is no longer
			// null. Registration can therefore happen only on the first non-null principal set on
			// a session.
			regName = (session != null) && (session.getUserPrincipal() == null) && (principal != null) && shouldRegisterActivityWithSession(); 
			proceedSetUserPrincipal(session, principal, cl);
			if (regName) {
				SmarterServerJMX.aspectOf().registerBean(session);
			}
		} catch (Throwable t) {
			// Anything the intercepted setter throws, checked exceptions included, reaches the
			// caller unchanged.
			throw sneakyThrow(t);
		}

	}
	
	static void proceedSetUserPrincipal(SessionResource session, Principal principal, AroundClosure closure) throws Throwable{
		// Runs the intercepted setter with the session and principal as its arguments.
		closure.run(new Object[]{session, principal});
	}

	// Rethrows the given throwable unchanged, without wrapping checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable is rethrown unchecked. The RuntimeException
		// return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
    
    @Override
    protected IManagedRollup<IActiveRequest> newChildRollup(IActiveRequest resource) {
    	// Each child rollup is built from the request it summarizes.
    	IActiveRequestRollup rollup = ResourceFactory.newActiveRequestRollup(resource);
    	return rollup;
    }
    
    @Override
    public IResourceManagedMonitor doGetManagedMonitor() {
        return ManagedMonitorFactory.INSTANCE.getHTTPRequestMonitor();
    }

    public static boolean enabled(HttpServletRequest request) {
    
    	return true;
    }
    
	@Pointcut("if(void java.lang.Object.if_())")
	protected void isMonitorEnabled() {}

	// Condition of the isMonitorEnabled pointcut
	public static final boolean isHttpRequestMonitorEnabled() {
		// Reads the shared HTTP request monitor's flag on every call, so toggling it affects the
		// next match.
		return ManagedMonitorFactory.INSTANCE.getHTTPRequestMonitor().isEnabled();
	}

    
	private static Throwable initFailureCause;

	public static RequestMonitor singletonInstance;

	static {
		try {
			singletonInstance = new RequestMonitor();
		} catch (Throwable t) {
			// Kept so that aspectOf can report why construction failed.
			initFailureCause = t;
		}
	}

	public static RequestMonitor aspectOf() {
		// A null instance means the static initializer failed. The stored cause is attached to the
		// exception.
		if (singletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_team_server_monitoring_RequestMonitor", initFailureCause); //$NON-NLS-1$
		}
		return singletonInstance;
	}
}
