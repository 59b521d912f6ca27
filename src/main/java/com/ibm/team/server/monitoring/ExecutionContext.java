package com.ibm.team.server.monitoring;

import com.ibm.team.repository.servlet.TeamServerServlet;
import com.ibm.team.server.monitoring.jmx.ObjectRegistration;
import com.ibm.team.server.monitoring.management.IManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IActiveScenarioResource;
import com.ibm.team.server.monitoring.resources.IActivity;
import com.ibm.team.server.monitoring.resources.ISessionResource;
import com.ibm.team.server.monitoring.resources.IUserScenario;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.logging.Log;
import org.apache.http.HttpRequest;
import org.aspectj.internal.lang.annotation.ajcDeclarePrecedence;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.internal.CFlowCounter;
import org.aspectj.runtime.internal.CFlowStack;

/**
 * ExecutionContext maintains an active service oriented call stack for every service
 * method call that is executed within a session (which implies some type of user scenario
 * such SOAP, REST, or scripted).
 * 
 * The ExecutionContext for a given flow of control is obtained from an aspect instance created
 * using the Aspect per Control Flow instance creation mechanism.
 * 
 * One is created each time the aspect engine detects a flow of control containing a "servlet"
 * web service request.
 */
@Aspect("percflow(all())")
@SuppressAjWarnings("adviceDidNotMatch")
public class ExecutionContext extends AbstractMonitor<IManagedMonitor> {

    private static final Log LOGGER = Activator.getLog(ExecutionContext.class);

    /**
     * Aspects are listed from highest to lowest precedence, so at a shared join point
     * UserScenarioMonitor's before advice runs before this aspect's.
     */
    @ajcDeclarePrecedence("(com.ibm.team.server.monitoring.UserScenarioMonitor, " +
            "com.ibm.team.server.monitoring.ExecutionContext, " +
            "com.ibm.team.server.monitoring.RequestMonitor, " +
            "com.ibm.team.server.monitoring.ServiceMonitor, " +
            "com.ibm.team.server.monitoring.AsynchTaskMonitor, " +
            "com.ibm.team.server.monitoring.HTTPMonitor)")
    void ajc$declare_precedence_1() { };
    
    /**
     * Association of methods with flag indicating service method recording state
     */
    private Map<Method,Boolean> serviceMethodCache = new ConcurrentHashMap<Method,Boolean>(50);
    /**
     * When false, markServiceCallRecording stores nothing, so isServiceCallRecording reports false
     * for every method not already cached.
     */
    private boolean callCachingEnabled = true;
    
    // session associated with this execution context
    private ObjectRegistration<ISessionResource> sessionReg = null;
    
    // call activity (which wraps the call stack)
    private IActivity activity = null;
    
    // User scenario (may be null)
    private IUserScenario userScenario = null;
    
    // Associated HTTP request (may be null)
    private HttpServletRequest httpServletRequest = null;
    
    /**
     * CallStack active resource ends on top
     * (i.e., head of queue)
     */
    private ArrayDeque<IActiveResource> callStack = new ArrayDeque<IActiveResource>();

    /**
     * One context is created per outermost entry point; notSameFlow keeps nested servlet, async
     * task or HTTP client calls in the enclosing context.
     */
    @Pointcut(
    value =    "("
            +      "isMonitorEnabled()"
            +      " && "
            +      "("
            +          "notSameFlow()" +
                       " && "
            +          "("
                            + "httpRequestExec(com.ibm.team.repository.servlet.TeamServerServlet,"
                            + "javax.servlet.http.HttpServletRequest," 
                            + "javax.servlet.http.HttpServletResponse)"
                       + " || "
            +              "("
            +                  "initializeServlet("
            +                     "com.ibm.team.repository.servlet.TeamServerServlet" //$NON-NLS-1$
            +                  ")" //$NON-NLS-1$
            +                  " || "
            +                  "("
            +                      "baseAsyncTask(*)"
            +                      " || " 
            +                      "("
            +                              "oldHttpClientExecute("
            +                                 "org.apache.commons.httpclient.HttpMethod" //$NON-NLS-1$
            +                              ")" //$NON-NLS-1$
            +                              " || "
            +                              "("
            +                                    "httpClientExecute("
            +                                      "org.apache.http.HttpRequest" //$NON-NLS-1$
            +                                    ")" //$NON-NLS-1$
            +                              ")" //$NON-NLS-1$
            +                      ")" //$NON-NLS-1$
            +                  ")" //$NON-NLS-1$
            +              ")" 
            +          ")"
            +      ")" //$NON-NLS-1$
            + ")", //$NON-NLS-1$
    argNames = "")
    protected void ajc$pointcut$$all$801() {};
    
    /**
     * This excludes join points already running under any entry point, so an HTTP client call made
     * inside a servlet request reuses that request's context.
     */
    @Pointcut(
    value =    "!cflowbelow(("
            + "httpRequestExec(*, *, *) || (initializeServlet(*) || (baseAsyncTask(*) || (oldHttpClientExecute(*) || httpClientExecute(*)))))"
            + ")",
    argNames = "")
    protected void ajc$pointcut$$notSameFlow$9b3() {};
    
    @Pointcut(value = "baseInitializeServlet ( servlet ) ", argNames = "servlet")
    public void ajc$pointcut$$initializeServlet$b71(TeamServerServlet servlet) {  };
    
    @Pointcut(value = "baseOldHttpClientExecute ( method , * ) ", argNames = "method")
    public void ajc$pointcut$$oldHttpClientExecute$bd5(HttpMethod method) {  };
    
    @Pointcut(value = "baseHttpClientExecute ( request , * ) ", argNames = "request")
    public void ajc$pointcut$$httpClientExecute$c38(HttpRequest request) {  };
    
    
    /**
     * The condition is always true, so only the other parts of all() decide whether a context is
     * created.
     */
    @Pointcut(value = "if(true)", argNames = "")
    protected void isMonitorEnabled() {};
    
    
    /**
     * After advice also runs when the flow exits with an exception, so open calls are closed and
     * the method cache is emptied in both cases.
     */
    @After(value = "all()", argNames = "")
    public void ajc$after$com_ibm_team_server_monitoring_ExecutionContext$1$5899a62() {
        ensureCallStackCompleted();
        if (activity != null) {
            activity.finished();
        }
        serviceMethodCache.clear();
        
    }
    
    /**
     * Every call still open is finished with one shared end date, innermost first; the activity's
     * finish date is set only if at least one call was open.
     */
    private void ensureCallStackCompleted() {
        // Ensure that the call stack (and the activity)
        // have their finish date set accordingly
        IActiveResource top = callStack.poll();
        if (top != null) {
            Date endDate = new Date();
            while (top != null) {
                // Always set the value
                top.setFinishDate(endDate);
                if (activity != null) {
                    activity.endCall(top);
                }
                top = callStack.poll();
            }
            if (activity != null) {
                activity.setFinishDate(endDate);
            }
        }
    }
    
    /**
     * The first call creates the activity, named after that call, and later calls reuse it; the
     * call and the new activity get the same start date.
     */
    public synchronized void beginCall(IActiveScenarioResource resource) {
        Date startDate = new Date();
        if (activity == null) {
            activity = ResourceFactory.newActivity(resource.getName());
            activity.setStartDate(startDate);
            activity.setFullName(resource.getFullName());
            activity.setScenarioName(resource.getScenarioName());
            activity.setScenarioID(resource.getScenarioID());
            
            // Set the activity to the UserScenario (for lifeCycle)
            if (userScenario != null) {
                userScenario.addActivity(activity);
            }
        }
        resource.setStartDate(startDate);
        callStack.push(resource);
        activity.beginCall(resource);
    }
    
    /**
     * This is the same as the scenario overload, except that no scenario name or ID is copied to a
     * new activity.
     */
    public synchronized void beginCall(IActiveResource resource) {
        Date startDate = new Date();
        if (activity == null) {
            activity = ResourceFactory.newActivity(resource.getName());
            activity.setStartDate(startDate);
            activity.setFullName(resource.getFullName());
            
            // Set the activity to the UserScenario (for lifeCycle)
            if (userScenario != null) {
                userScenario.addActivity(activity);
            }
        }
        resource.setStartDate(startDate);
        callStack.push(resource);
        activity.beginCall(resource);
    }
    
    /**
     * Returns null if no call was ever begun or the stack is empty. For example, after begin A,
     * begin B, end returns B and leaves the activity open; the next end returns A and sets the
     * activity's finish date to A's.
     */
    public synchronized IActiveResource endCall() {
        if (activity == null) {
            String message = "The activity should not be null for an active resource."; 
            LOGGER.debug(message);
            return null;
        }
        
        IActiveResource top = callStack.poll();
        if (top != null) {
            // Finish the top call; the activity finishes
            // together with the last one
            Date endDate = new Date();
            top.setFinishDate(endDate);
            activity.endCall(top);
            if (callStack.peek() == null) {
                activity.setFinishDate(endDate);
            }
        }
        return top;
    }
    
    public IUserScenario getUserScenario() {
        return userScenario;
    }
    
    public boolean isUserScenarioActive() {
        boolean result = false;
        if (getUserScenario() != null) {
            result = true;
        }
        return result;
    }
    
    public IActiveResource getExecutingResource() {
        return callStack.peek();
    }
    
    public void dumpCallStack() {
        System.out.println(String.format("-- Start of call stack dump (%s)--", aspectOf().hashCode()));
        // Iteration runs from the most recent call down to the outermost, because push adds at the
        // head.
        for (IActiveResource i : callStack) {
            System.out.println("\t"+i);
        }
        System.out.println("-- End of call stack dump --");
    }
    
    public void setSessionRegistration(ObjectRegistration<ISessionResource> registration) {
        sessionReg = registration;
    }
    
    public ObjectRegistration<ISessionResource> getSessionRegistration() {
        return sessionReg;
    }
    
    @Before(value = "httpRequestExec(servlet, request, response)", argNames = "servlet,request,response")
    public void ajc$before$com_ibm_team_server_monitoring_ExecutionContext$2$d9fcda4e(TeamServerServlet servlet, 
                                      HttpServletRequest request, 
                                      HttpServletResponse response) {
        
        // Determine if there is a user scenario in the control flow
        userScenario = UserScenarioMonitor.hasAspect() ? UserScenarioMonitor.aspectOf().getUserScenario() : null;
        
        // Keep the servlet request
        httpServletRequest = request;
    }
    
    public HttpServletRequest getServletRequest() {
        return httpServletRequest;
    }

    @Override
    protected void registerManagedMonitor() {
        // no managed registration for this monitor
    }

    @Override
    public IManagedMonitor doGetManagedMonitor() {
        // This reuses the HTTP request monitor; since registerManagedMonitor does nothing, no
        // monitor is registered for this aspect.
        return ManagedMonitorFactory.INSTANCE.getHTTPRequestMonitor();
    }
    

    public IActivity getActivity() {
        return activity;
    }

    /**
     * Return <code>true</code> if repetitive execution of this method should be timed.
     * 
     * @param method
     * @return boolean
     */
    public boolean isServiceCallRecording(Method method) {
        
        // Lookup this method
        Boolean answer = serviceMethodCache.get( method);
        // A method that has never been marked counts as not recording.
        return (answer != null ? answer : Boolean.FALSE);
    }

    public boolean isServiceCallCached(Method method) {
        // This separates "cached as not recording" from "never cached", which
        // isServiceCallRecording cannot do.
        if (serviceMethodCache.get(method) != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Associate the specified boolean recording state with the service method object
     * 
     * @param method
     * @param recording
     */
    public void markServiceCallRecording(Method method, Boolean recording) {
        if (callCachingEnabled) {
            // ConcurrentHashMap rejects null keys and values, so a null method or recording flag
            // throws NullPointerException while caching is enabled.
            serviceMethodCache.put( method, recording);
        }
    }
    
    public void setCallCachingEnabled(boolean enable) {
        callCachingEnabled = enable;
    }
    
    /**
     * This returns the context of the innermost active entry flow.
     */
    public static ExecutionContext aspectOf() { return (ExecutionContext)
    ajc$perCflowStack.peekInstance(); }

    public static boolean hasAspect() { return
   ajc$perCflowStack.isValid(); }

    // Instance creation method for the Aspect Per Control Flow Aspect
    public static void ajc$perCflowPush() {
       // A fresh instance is pushed each time the flow enters all(), so nothing is shared between
       // requests.
       ajc$perCflowStack.pushInstance(new ExecutionContext());
    }

    // CFLOW stack for the instances of the Aspect Per Control Flow Aspect
    public static CFlowStack ajc$perCflowStack;

    // Counter for CFLOW pointcut: notSameFlow()
    public static CFlowCounter ajc$cflowCounter$0;
    static {
       // The counter and stack must exist before any advice or aspectOf call touches them.
       ajc$preClinit();
    }
    private static void ajc$preClinit() {
 ajc$cflowCounter$0 = new CFlowCounter();
    ajc$perCflowStack = new CFlowStack();
    }
}
