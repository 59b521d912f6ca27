/*
 * Collects every interface a class reaches, whether directly, through its superclasses or through
 * interfaces extending other interfaces, and stores the result per class in a static map. The
 * public class method fills that map on first use, and the object overload appends the same result
 * to the caller's list.
 */
package com.ibm.team.server.monitoring.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassUtil {
	
	private static Map<Class<?>, List<Class<?>>> classMap = new HashMap<Class<?>, List<Class<?>>>();

	public static void computeInterfaces(Object obj, List<Class<?>> interfaceList) {
		interfaceList.addAll(computeInterfaces(obj.getClass()));
	}

	/**
	 * Find the computed interfaces for the given class.
	 * 
	 * @param claz
	 * @param interfaceList
	 */
	private static void computeInterfaces(Class<?> claz, List<Class<?>> interfaceList) {
		Class<?> parent = claz;
		while (parent != null) {
			// An interface passed in as the start class is counted as well.
			if (parent.isInterface() && !interfaceList.contains(parent)) {
				interfaceList.add(parent);
			}
			for (Class<?> iFace : parent.getInterfaces()) {
				// The contains check skips interfaces already reached by another path, so each
				// appears once.
				if (!interfaceList.contains(iFace)) {
					interfaceList.add(iFace);
					computeInterfaces(iFace, interfaceList);
				}
			}
			
			
			parent = parent.getSuperclass();
		}
	}
	
	public static List<Class<?>> computeInterfaces(Class<?> claz) {
		List<Class<?>> returnList = new ArrayList<Class<?>>();
		List<Class<?>> interfaces = classMap.get(claz);
		if (interfaces == null) {
			interfaces = new ArrayList<Class<?>>();
		
			computeInterfaces(claz, interfaces);
			classMap.put(claz, interfaces);
		}
		
		// Callers get a new list, so editing it leaves the cached one unchanged.
		returnList.addAll(interfaces);
		
		return returnList;
	}
}
