/*
 * An AspectJ aspect that records activity for servlet initialization and for service method calls.
 * Each before advice builds an active service resource and starts recording it, and the matching
 * after advice stops recording, so each start is paired with a later stop on the same join point.
 * Service calls share per-context state through ExecutionContext, and the before and after advice
 * agree on a resource through the method's hash code. All advice runs only while the service
 * monitor reported by ManagedMonitorFactory is enabled.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.servlet.TeamServerServlet;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.IResourceManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IActiveService;
import com.ibm.team.server.monitoring.resources.IActiveServiceRollup;
import com.ibm.team.server.monitoring.resources.impl.ActiveService;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;
import com.ibm.team.server.monitoring.rollup.IManagedRollup;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;

@SuppressAjWarnings(value={"adviceDidNotMatch"})
@Aspect
public class ServiceMonitor extends AbstractActiveResourceMonitor<IActiveService> {

	// Reflective handle to getRealService, looked up on the first export proxy seen and reused for
	// later ones.
	private static Method cachedMethod = null;

    @Pointcut(value = "baseInitializeServlet ( servlet ) ", argNames = "servlet")
    public void ajc$pointcut$$initializeServlet$4c8(TeamServerServlet servlet) {
    }
	
    @Before(value = "(initializeServlet(tservlet) && monitorEnabled())", argNames = "tservlet")
    public void ajc$before$com_ibm_team_server_monitoring_ServiceMonitor$1$41c20944(TeamServerServlet tservlet, JoinPoint.StaticPart thisJoinPointStaticPart) {
    	Class<?> serviceClaz = tservlet.getClass();
    	// The key joins the servlet's runtime class name and the intercepted method name, e.g.
    	// "com.x.MyServlet" and "init" give "com.x.MyServlet.init".
    	String name = concatenatedKey(serviceClaz, thisJoinPointStaticPart.getSignature().getName());
    	// A method id of -1 is passed here because the servlet stop advice does not compare ids.
    	IActiveService activeService = ResourceFactory.newActiveService(name, -1);
    	startRecording(activeService);
    }
    
    @Pointcut(value = "baseServiceCall ( proxy , method , args ) ", argNames = "proxy,method,args")
	public void ajc$pointcut$$serviceCall$52c(Object proxy, Method method, Object[] args) {
	}

	@Before(value = "(serviceCall(proxy, method, args) && monitorEnabled())", argNames = "proxy,method,args")
	public void ajc$before$com_ibm_team_server_monitoring_ServiceMonitor$2$d140e50f(Object proxy, Method method, Object[] args) {

		ExecutionContext exeContext = ExecutionContext.aspectOf();
		// A resource is built only when the execution context does not report this method as
		// cached, and the method is marked there before recording starts.
		if (!exeContext.isServiceCallCached(method)) {
			exeContext.markServiceCallRecording(method, Boolean.TRUE);
			
			Class<?> serviceClass = getServiceClass(proxy);
			String name = concatenatedKey(serviceClass, method.getName());
			// The method's hash code becomes the resource's method id, which the after advice
			// compares to find this call's own recording.
			IActiveService activeService = ResourceFactory.newActiveService(name, method.hashCode());
		
			// Argument list in the form "(a,b,c)"
			String fullName = "(";
			if (args != null) {
				for (Object arg : args) {
					if (arg == null) {
						fullName += "null,";
					} else {
						fullName += arg.toString() + ",";
					}
				}
			}
	
			// Drops the trailing comma. With no arguments fullName is still "(" (length 1) and
			// becomes "()". Arguments {5, null} give "(5,null," and then "(5,null)".
			fullName = fullName.length() > 1 ? fullName.substring(0, fullName.length() - 1) : fullName;
			fullName += ")";
	
			ActiveService activeServiceImpl = (ActiveService) activeService;
			activeServiceImpl.setFullName(name + fullName);
			startRecording(activeService);
		}
	}

	@After(value = "(serviceCall(proxy, method, args) && monitorEnabled())", argNames = "proxy,method,args")
	public void ajc$after$com_ibm_team_server_monitoring_ServiceMonitor$3$d140e50f(Object proxy, Method method, Object[] args) {

		ExecutionContext exeContext = ExecutionContext.aspectOf();
		IActiveResource currentResource = exeContext.getExecutingResource();
		if (currentResource instanceof IActiveService) {
			IActiveService currentService = (IActiveService) currentResource;
			// only stop our own recording
			if (currentService.getMethodId() == method.hashCode()) {
				stopRecording();
			}
		}
	}

	@After(value = "(initializeServlet(tservlet) && monitorEnabled())", argNames = "tservlet")
	public void ajc$after$com_ibm_team_server_monitoring_ServiceMonitor$4$41c20944(TeamServerServlet tservlet) {
		// Stops without checking which resource is executing, so it relies on the resource started
		// by the servlet before advice.
		stopRecording();
	}
    
	public String concatenatedKey(Class<?> aClass, String methodName) {
		return aClass.getName().concat(".").concat(methodName);
	}

	// Returns the wrapped service's class for the export proxy type, Void.class if the reflective
	// lookup or call throws, and null for any other proxy class.
	static private Class<?> getServiceClass(Object proxy) {
		Class<?> serviceClass = null;
		
		try {
			if (proxy.getClass().getName().equals("org.eclipse.soda.sat.core.internal.record.ExportProxyServiceRecord")) {
				
				if (cachedMethod == null) {
					cachedMethod = proxy.getClass().getMethod("getRealService", new Class<?>[0]);
				}
				Object realService = cachedMethod.invoke(proxy, new Object[0]);
				serviceClass = realService.getClass();
			}
		} catch (Exception e) {
			return Void.class;
		}
		
		return serviceClass;
	}

	@Override
	protected IManagedRollup<IActiveService> newChildRollup(IActiveService resource) {
		IActiveServiceRollup rollup = ResourceFactory.newActiveServiceRollup(resource);
		// Hands the new rollup to the JMX aspect by calling its advice directly.
		SmarterServerJMX.aspectOf().ajc$afterReturning$com_ibm_team_server_monitoring_jmx_SmarterServerJMX$1$a8e21eff(rollup);
		return rollup;
	}
	
	@Override
	public IResourceManagedMonitor doGetManagedMonitor() {
		return ManagedMonitorFactory.INSTANCE.getServiceMonitor();
	}

	@Pointcut(value = "if(void java.lang.Object.if_())", argNames = "")
	protected void isMonitorEnabled() {
	}

    // Checked at each join point, so monitoring follows the service monitor's enabled flag at run
    // time.
    public static final boolean ajc$if$2b5218ac() {
		return ManagedMonitorFactory.INSTANCE.getServiceMonitor().isEnabled();
	}

}
