/*
 * Wraps another client library context so that service interfaces with progress monitor handle
 * parameters are served through a proxy, while every other call is forwarded to the wrapped
 * context. getServiceInterface chooses between the proxy and the plain implementation, and the
 * static requiresProgressReporting overloads decide when a method carries progress. For a given
 * call, the Method and arguments overload finds the repository progress monitor in the arguments,
 * logging a warning when cancellation will not be possible.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;

import java.lang.reflect.Method;
import java.security.cert.X509Certificate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;

public class ScmClientLibraryContext implements IClientLibraryContext {
	
	private IClientLibraryContext wrappedContext;
	
	private static Log log = LogFactory.getLog(ScmClientLibraryContext.class);
	
	/**
	 * Not final, so the warnings below can be switched off at run time.
	 */
	private static boolean DEBUG_MISSINGMONITORS = true;

	
	public ScmClientLibraryContext(IClientLibraryContext context){
		this.wrappedContext = context;
	}
	

	public Object callCancelableService(IServiceRunnable runnable,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return wrappedContext.callCancelableService(runnable, monitor);
	}


	public Object getServiceInterface(Class interfaceClass) {
		
		Object serviceImplementation = wrappedContext.getServiceInterface(interfaceClass);
		
		boolean isRest = serviceImplementation instanceof ITeamRestServiceClient;
		
		// Only a non-REST implementation whose interface has at least one method taking an
		// IRepositoryProgressMonitorHandle is wrapped; otherwise the wrapped context's
		// implementation is returned as is.
		if(!isRest && needsProgress(interfaceClass)){
		
			return ScmServiceInterfaceProxy.newServiceInterfaceProxy(interfaceClass,wrappedContext.getServiceInterface(interfaceClass),this);
		}else{
		
			return wrappedContext.getServiceInterface(interfaceClass);
		}
	}
	
	/**
	 * Returns true as soon as any public method of the interface, including inherited ones, has a
	 * progress monitor handle parameter.
	 */
	public static boolean needsProgress(Class interfaceClass){
		Method[] methods = interfaceClass.getMethods();
        for (int i = 0; i < methods.length; ++i) {
            Method method = methods[i];
            if (requiresProgressReporting(method.getParameterTypes())) {
            	return true;
            }           
        }
        return false;
	}
	public static boolean requiresProgressReporting(Class<?> paramTypes[]){
		for (int i = 0; i < paramTypes.length; ++i) {
            Class clazz = paramTypes[i];
            // Subtypes count too, because the check uses isAssignableFrom on each parameter type.
            if (IRepositoryProgressMonitorHandle.class.isAssignableFrom(clazz)) {
                return true;
            }
        }
		return false;
	}
	
	
	/**
	 * Returns the first IRepositoryProgressMonitor among the arguments, or null when there is none
	 * or when the method name starts with saveProgress.
	 */
	public static IRepositoryProgressMonitor requiresProgressReporting(Method method, Object[] args) {

		// Ignore saveProgress* methods since they are invoked from the progress monitor
		if (method.getName().startsWith("saveProgress")) // $NON-NLS-1$
			return null;
		
		boolean hasProgressArgument = requiresProgressReporting( method.getParameterTypes() );
		 for (int i = 0; i < args.length; ++i) {
	            Object object = args[i];
	            if (object instanceof IRepositoryProgressMonitor) {
	                IRepositoryProgressMonitor monitor = (IRepositoryProgressMonitor)object;
	                if (monitor.getWrappedMonitor() == null) {
	                	// The exception is never thrown; it is built only so the warning is logged
	                	// with a stack trace pointing to the call.
	                	Throwable e = new IllegalArgumentException("IProgressMonitor instance not available: " + method.getDeclaringClass().getName() + "." + method.getName());
						if(DEBUG_MISSINGMONITORS){
							// No IProgressMonitor delegate available, warn about cancellation issues
							log.warn("IRepositoryProgressMonitor is not wrapping a IProgressMonitor which means that the service call won't be cancellable", e);
						}
	                }
	                return monitor;
	            }
	        }
		// Reached when the method declares a progress parameter but no argument is a monitor, for
		// example when the caller passed null.
		if (hasProgressArgument) {
			Throwable e = new IllegalArgumentException("Specified progress monitor is null: " + method.getDeclaringClass().getName() + "." + method.getName());
			if(DEBUG_MISSINGMONITORS){
				// No IProgressMonitor delegate available, warn about cancellation issues
				log.warn("Service interface method called with null progress monitor means that it won't be cancellable", e);
			}
		}
	        return null;
	}




	public ITeamRepository teamRepository() {
		return wrappedContext.teamRepository();
	}

	public X509Certificate[] getServerCertificatePath() {
		return wrappedContext.getServerCertificatePath();
	}
}
