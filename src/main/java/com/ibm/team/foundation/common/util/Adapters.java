package com.ibm.team.foundation.common.util;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;

/**
 * Adapts objects to other types: an object that is an instance of the type already is
 * returned as it is; else the object's own {@link IAdaptable#getAdapter(Class)} is asked,
 * then the platform's adapter manager (loading the adapter's plug-in if needed).
 */
public final class Adapters {

	private Adapters() {
	}

	@SuppressWarnings("unchecked")
	public static <T> T getAdapter(Object object, Class<T> type) {
		if (object == null || type == null) {
			return null;
		}
		if (type.isInstance(object)) {
			return (T) object;
		}
		if (object instanceof IAdaptable) {
			Object adapter = ((IAdaptable) object).getAdapter(type);
			if (type.isInstance(adapter)) {
				return (T) adapter;
			}
		}
		IAdapterManager manager = Platform.getAdapterManager();
		if (manager == null) {
			return null;
		}
		Object adapter = manager.getAdapter(object, type);
		if (adapter == null) {
			adapter = manager.loadAdapter(object, type.getName());
		}
		return type.isInstance(adapter) ? (T) adapter : null;
	}

	/**
	 * Adapts the object to the type of the given name: the object itself if its class or
	 * one of its supertypes has that name, else what the adapter manager gives (loading
	 * the adapter's plug-in if needed).
	 */
	public static Object getAdapter(Object object, String typeName) {
		if (object == null || typeName == null) {
			return null;
		}
		if (isOfType(object.getClass(), typeName)) {
			return object;
		}
		IAdapterManager manager = Platform.getAdapterManager();
		if (manager == null) {
			return null;
		}
		Object adapter = manager.getAdapter(object, typeName);
		if (adapter == null) {
			adapter = manager.loadAdapter(object, typeName);
		}
		return adapter;
	}

	private static boolean isOfType(Class<?> type, String typeName) {
		if (type == null) {
			return false;
		}
		if (type.getName().equals(typeName)) {
			return true;
		}
		for (Class<?> i : type.getInterfaces()) {
			if (isOfType(i, typeName)) {
				return true;
			}
		}
		return isOfType(type.getSuperclass(), typeName);
	}

	/**
	 * @return whether {@link #getAdapter(Object, Class)} finds an adapter of the given type
	 */
	public static boolean hasAdapter(Object object, Class<?> type) {
		return getAdapter(object, type) != null;
	}
}
