/*
 * Caches a record per class holding the class, its simple name and its package name; each record
 * is built on the first lookup and reused from a concurrent map afterwards.
 */
package com.ibm.team.server.monitoring.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassCache {
	private static Map<Class<?>, ClassInfo> infoMap = new ConcurrentHashMap<Class<?>, ClassInfo>();
	
	public static ClassInfo getInfo(Class<?> claz) {
		
		ClassInfo info = infoMap.get(claz);
		// On a miss the record is built and stored, so later calls for the same class get that
		// instance.
		if (info == null) {
			info = new ClassInfo();
			info.claz = claz;
			info.packageName = claz.getPackage().getName();
			info.simpleName = claz.getSimpleName();
			
			infoMap.put(claz, info);
		}
		
		return info;
	}

	public static class ClassInfo {
		public Class<?> claz;
		public String simpleName;
		public String packageName;
	}
}
