package com.ibm.team.server.monitoring.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A class containing static helper methods, usually interacting with JMX
 */
public class MBeanUtil {

	/**
	 * Find the MBean interface that is implemented by the given object.
	 * 
	 * All interface classes in the heiarchy will be searched for the MBean
	 * interface.
	 * 
	 * The convention for an MBean interface is that it must end with "MBean":
	 * i.e. FooMBean
	 * 
	 * If a class is found that implements "FooMBean", it will be returned.
	 * 
	 * If there is a chain where both MBean and "FooMBean" are implemented, for
	 * example:
	 * 
	 * class Foo, with interface FooMBean implements MBean
	 * 
	 * Then the closest class in the interface class hierarchy will be returned.
	 * 
	 * @param obj
	 *            the object to find the MBean interface for
	 * @return The interface class (assignable to MBean) that is implemented by
	 *         the given object, or null if none can be found.
	 */
	public static Class<?> findBeanClass(Object obj) {
		return findBeanClass(obj.getClass());
	}

	/**
	 * Find the MBean interface that is implemented by the given class.
	 * 
	 * All interface classes in the heiarchy will be searched for the MBean
	 * interface.
	 * 
	 * The convention for an MBean interface is that it must end with "MBean":
	 * i.e. FooMBean
	 * 
	 * If a class is found that implements "FooMBean", it will be returned.
	 * 
	 * If there is a chain where both MBean and "FooMBean" are implemented, for
	 * example:
	 * 
	 * class Foo, with interface FooMBean implements MBean
	 * 
	 * Then the closest class in the interface class hierarchy will be returned.
	 * 
	 * @param claz
	 *            the class to find the MBean interface for
	 * @return The interface class (assignable to MBean) that is implemented by
	 *         the given class, or null if none can be found.
	 */
	public static Class<?> findBeanClass(Class<?> claz) {
		Class<?> parent = claz;
		
		// Only the simple name is tested, so the starting type itself matches if its name ends in
		// "MBean". Its supertypes are then never checked.
		if (claz.getSimpleName().endsWith("MBean")) {
			return claz;
		}

		// Interfaces of nearer classes are tried before those of superclasses, each one depth
		// first. For example, Foo implements A, FooMBean, with A extending BarMBean, returns
		// BarMBean.
		while (parent != null) {
			for (Class<?> c : parent.getInterfaces()) {
				Class<?> found = findBeanClass(c);
				if (found != null) {
					return found;
				}
			}
		
			parent = parent.getSuperclass();
	   }

		return null;
	}

	public static List<Method> findGetterMethods(Class<?> claz) {
		List<Method> methodList = new ArrayList<Method>();
		Method[] methods = claz.getMethods();
		for (Method m : methods) {
			// This takes every public method, including inherited ones such as getClass, whose
			// name merely starts with "get" or "is". Parameters and return type are ignored.
			if (m.getName().startsWith("get") || m.getName().startsWith("is")) {
				methodList.add(m);
			}
		}
		return methodList;
	}

	public static String convertMethodToPropertyName(Method m) {
		return convertMethodNameToPropertyName(m.getName());
	}
	
	/**
	 * "getName" gives "Name" and "isActive" gives "Active". The first letter keeps its case, and a
	 * name of just "get" gives "".
	 */
	public static String convertMethodNameToPropertyName(String methodName) {
		if (methodName.startsWith("get")) {
			return methodName.substring(3);
		} else if (methodName.startsWith("is")) {
			return methodName.substring(2);
		}
		return methodName;
	}
}
