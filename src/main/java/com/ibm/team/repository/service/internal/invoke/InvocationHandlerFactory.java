package com.ibm.team.repository.service.internal.invoke;

import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Wraps objects of classes that the program must not link to statically (a container's user
 * database, a server's user registry) in proxies of interfaces the program declares, and maps
 * those interfaces back to the real classes when a proxied call is passed on. Each wrapped object
 * gets a DynamicInvocationHandler that forwards calls to it and wraps what they return.
 */
public class InvocationHandlerFactory {

	/** the proxy interface of each real class, by the real class's name */
	private final Map<String, Class> instanceClassNameToProxyClass;

	/** the name of the real class behind each proxy interface */
	private final Map<Class, String> proxyClassToInstanceClassName;

	/**
	 * @param proxyClassToInstanceClassName the name of the real class behind each proxy interface
	 * @param instanceClassNameToProxyClass the proxy interface for each real class name (the
	 *            inverse of the first map)
	 */
	public InvocationHandlerFactory(Map<Class, String> proxyClassToInstanceClassName, Map<String, Class> instanceClassNameToProxyClass) {
		this.proxyClassToInstanceClassName = proxyClassToInstanceClassName;
		this.instanceClassNameToProxyClass = instanceClassNameToProxyClass;
	}

	/**
	 * Returns a proxy of the object when its class, a superclass or an interface it implements is
	 * one of the real classes; else the object itself (also for null).
	 */
	public Object wrap(Object object) {
		if (object == null) {
			return object;
		}
		Class proxyClass = findProxyClass(object.getClass());
		if (proxyClass == null) {
			return object;
		}
		return Proxy.newProxyInstance(proxyClass.getClassLoader(), new Class[] { proxyClass }, new DynamicInvocationHandler(object, this));
	}

	/**
	 * Returns the real class behind a proxy interface, as the target sees it (the target's own
	 * class or supertype of that name, else the class of that name from the target's class
	 * loader); null when the type is not a proxy interface.
	 */
	public Class getInstanceClass(Class proxyClass, Object target) throws ClassNotFoundException {
		String instanceClassName = proxyClassToInstanceClassName.get(proxyClass);
		if (instanceClassName == null) {
			return null;
		}
		if (target != null) {
			Class found = findNamed(target.getClass(), instanceClassName);
			if (found != null) {
				return found;
			}
			ClassLoader loader = target.getClass().getClassLoader();
			if (loader != null) {
				return Class.forName(instanceClassName, false, loader);
			}
		}
		return Class.forName(instanceClassName);
	}

	private Class findProxyClass(Class type) {
		if (type == null) {
			return null;
		}
		Class proxyClass = instanceClassNameToProxyClass.get(type.getName());
		if (proxyClass != null) {
			return proxyClass;
		}
		for (Class each : type.getInterfaces()) {
			proxyClass = findProxyClass(each);
			if (proxyClass != null) {
				return proxyClass;
			}
		}
		return findProxyClass(type.getSuperclass());
	}

	private static Class findNamed(Class type, String name) {
		if (type == null) {
			return null;
		}
		if (type.getName().equals(name)) {
			return type;
		}
		for (Class each : type.getInterfaces()) {
			Class found = findNamed(each, name);
			if (found != null) {
				return found;
			}
		}
		return findNamed(type.getSuperclass(), name);
	}
}
