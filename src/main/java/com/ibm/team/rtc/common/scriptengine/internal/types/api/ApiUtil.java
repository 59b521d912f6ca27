/*
 * Walks a class's type hierarchy for prototype building. findSuperType names the parent whose
 * prototype is inherited, and findNewApiInterfaces uses it to find the API interfaces a type adds
 * beyond its superclass chain.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.api;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.IDojoTypeContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class ApiUtil {
	
	public static Class<?> findSuperType(Class<?> type)  {
		Class<?> result = type.getSuperclass();
		// Object and DojoObject count as roots, so a class extending DojoObject directly has no
		// super type.
		return result == Object.class || result == DojoObject.class ? null : result;
	}

	public static Set<Class<?>> findNewApiInterfaces(Class<?> type, IDojoTypeContext dojoTypeContext) {
		Set<Class<?>> superTypeInterfaces = new HashSet<Class<?>>();
		Class<?> superType = findSuperType(type);
		if (superType != null) {
			// Gathers interfaces and their superinterfaces from the whole superclass chain.
			collectInterfaces(superType, superTypeInterfaces, null, true);
		}
		Set<Class<?>> typeInterfaces = new HashSet<Class<?>>();
		// Walks only the type's own interfaces, skipping ignored ones together with their
		// subtrees.
		collectInterfaces(type, typeInterfaces, superTypeInterfaces, false);
		for (Iterator<Class<?>> iterator = typeInterfaces.iterator(); iterator.hasNext(); ) {
			Class<?> candidateInterface = iterator.next();
			// Filtering happens after collection, so an API interface reached only through a
			// non-API interface is still kept.
			if (!dojoTypeContext.isApiType(candidateInterface)) {
				iterator.remove();
			}
		}
		return typeInterfaces;
	}
	
	private static void collectInterfaces(Class<?> type, Set<Class<?>> typeInterfaces, Set<Class<?>> ignore, boolean includeSupertype) {
		for (Class<?> candidateInterface : type.getInterfaces()) {
			if (ignore == null || !ignore.contains(candidateInterface)) {
				typeInterfaces.add(candidateInterface);
				collectInterfaces(candidateInterface, typeInterfaces, ignore, includeSupertype);
			}
		}
		if (includeSupertype) {
			Class<?> superclass = type.getSuperclass();
			if (superclass != null) {
				collectInterfaces(superclass, typeInterfaces, ignore, true);
			}
		}
	}

}
