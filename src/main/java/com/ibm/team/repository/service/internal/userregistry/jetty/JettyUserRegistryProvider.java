package com.ibm.team.repository.service.internal.userregistry.jetty;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.internal.invoke.InvocationHandlerFactory;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistryProvider;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * The user registry provider for Jetty.  This provider uses JNDI
 * to obtain the user realm.
 *
 *  This creates an InvocationHandlerFactory that deals with the 
 * conversion of objects from proxy type to the actual type used by Jetty
 */
public class JettyUserRegistryProvider extends
		AbstractUserRegistryProvider {

	/**
	 * Utility method to return the UserRealm for Jetty.  The user realm
	 * is wrapped by a proxy so that the jetty jar is not imported statically.
	 * 
	 * @return the wrapped user realm.
	 */
	private TeamRealmProxy initRealm() {
		Object userRealm = null;
		try {
			IJNDIService jndiService = getService(IJNDIService.class);
			if (jndiService == null) {
				throw new RuntimeException("Unable to obtain JNDI service");
			}
			Context initCtx = jndiService.getInitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env"); //$NON-NLS-1$
			userRealm = envCtx.lookup("UserRealm"); //$NON-NLS-1$
		} catch (NamingException e) {
			throw new RuntimeException("Unable to lookup Jetty user database",
					e);
		}
		InvocationHandlerFactory factory = createInvocationHandlerFactory();
		return (TeamRealmProxy) factory.wrap(userRealm);
	}
	
	/**
	 * Utility method to create the invocation handler factory.  We
	 * use a factory since we need to support conversions for both
	 * the request and the TeamRealmProxy
	 */
	private InvocationHandlerFactory createInvocationHandlerFactory() {
		Map<Class, String> proxyClassToInstanceClassName
			= new HashMap<Class, String>(10);
		proxyClassToInstanceClassName.put(TeamRealmProxy.class, "org.mortbay.jetty.security.HashUserRealm"); //$NON-NLS-1$
		proxyClassToInstanceClassName.put(JettyRequestProxy.class, "org.mortbay.jetty.Request"); //$NON-NLS-1$
		Map<String, Class> instanceClassNameToProxyClass
			= new HashMap<String, Class>(10);
		instanceClassNameToProxyClass.put("org.mortbay.jetty.security.HashUserRealm", TeamRealmProxy.class); //$NON-NLS-1$
		instanceClassNameToProxyClass.put("org.mortbay.jetty.Request", JettyRequestProxy.class); //$NON-NLS-1$
		return new InvocationHandlerFactory(proxyClassToInstanceClassName, instanceClassNameToProxyClass);		
	}
	
	/* (non-JavaDoc)
	 * @see com.ibm.team.repository.service.userregistry.provider.IUserRegistryProvider#isRegistryDetected()
	 */
	@Override
	public boolean isRegistryDetected() {
		try {
			TeamRealmProxy proxy = initRealm();
			if (proxy != null) {
				return true;
			}
			return false;
		} catch (Throwable e) {
			getLog().debug("The registry was not detected beacuse of the following exception", e); //$NON-NLS-1$
			return false;
		}
	}

	@Override
	protected IUserRegistry createRegistry() throws TeamRepositoryException {
		TeamRealmProxy initRealm = initRealm();
		return new JettyUserRegistry(initRealm);
	}
	
}
