/*
 * Obtains the server's user registry for a realm by loading a helper class by name through the
 * system class loader and calling its static getUserRegistry(String). The returned object is
 * wrapped by an InvocationHandlerFactory so callers can use it through UserRegistryProxy, with
 * search results mapped to ResultProxy. The reflective Method is looked up once and kept in a
 * static field.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.liberty;

import com.ibm.team.repository.service.internal.invoke.InvocationHandlerFactory;
import com.ibm.team.repository.service.jts.internal.userregistry.UserRegistryActivator;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Proxy for RegistryHelper
 */
@SuppressWarnings("nls")
public class RegistryHelperProxy {
	private static final String GET_USER_REGISTRY = "getUserRegistry";
	private static final String REGISTRY_HELPER = "com.ibm.wsspi.security.registry.RegistryHelper";

	/**
	 * Null until the first call to getUserRegistryMethod.
	 */
	private static Method getUserRegistry = null;

	private static Method getUserRegistryMethod() throws Exception {

		if (getUserRegistry == null) {
			// If the class is absent, loadClass throws ClassNotFoundException, which propagates to
			// the caller.
			Class<?> registryHelperClass = UserRegistryActivator.getSystemClassLoader().loadClass(REGISTRY_HELPER);
			getUserRegistry = registryHelperClass.getMethod(GET_USER_REGISTRY, new Class<?>[] { String.class });
		}
		return getUserRegistry;
	}

	/**
	 * Builds a new factory on each call. The second map is the inverse of the first, so a new
	 * proxied type must be added to both.
	 */
	private static InvocationHandlerFactory createInvocationHandlerFactory() {
		// Specify the proxy class for each class that needs to be proxied
		Map<Class, String> proxyClassToInstanceClassName = new HashMap<Class, String>(10);
		proxyClassToInstanceClassName.put(UserRegistryProxy.class, "com.ibm.websphere.security.UserRegistry");
		proxyClassToInstanceClassName.put(ResultProxy.class, "com.ibm.websphere.security.Result");

		// An inverse mapping above. This will be used to map the instance class to proxy class
		Map<String, Class> instanceClassNameToProxyClass = new HashMap<String, Class>(10);
		instanceClassNameToProxyClass.put("com.ibm.websphere.security.UserRegistry", UserRegistryProxy.class);
		instanceClassNameToProxyClass.put("com.ibm.websphere.security.Result", ResultProxy.class);
		return new InvocationHandlerFactory(proxyClassToInstanceClassName, instanceClassNameToProxyClass);
	}

	public static UserRegistryProxy getUserRegistry(String realm) throws Exception {
		Method _getUserRegistry = getUserRegistryMethod();
		InvocationHandlerFactory factory = createInvocationHandlerFactory();
		// The target method is static, so invoke takes a null receiver and the realm as its only
		// argument; an exception thrown by the target reaches the caller wrapped in
		// InvocationTargetException.
		return (UserRegistryProxy) factory.wrap(_getUserRegistry.invoke(null, realm));
	}
}
