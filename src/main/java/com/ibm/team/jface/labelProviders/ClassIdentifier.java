package com.ibm.team.jface.labelProviders;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Represents the identity of a class. Is immutable.
 * 
 * Used to avoid keeping open references to live {@link Class} objects.
 */

final class ClassIdentifier {
	/**
	 * Fields are never reassigned after construction.
	 */
	private String namespace;

	private String className;

	/**
	 * Constructs a type identifier from fully-qualified components.
	 * 
	 * @param namespace
	 *            the bundle id
	 * @param className
	 *            the fully qualified class name
	 */
	public ClassIdentifier(String namespace, String className) {
		this.namespace = namespace;
		this.className = className;
	}

	public String getTypeName() {
		return className;
	}

	public String getNamespace() {
		return namespace;
	}

	/**
	 * Loads the class described by this type id and returns it.
	 * 
	 * @return the Class specified by this TypeId. Never returns null.
	 * @throws ClassNotFoundException
	 */
	public Class loadClass() throws ClassNotFoundException {
		// Resolves the class through the named bundle's class loader, not this bundle's, so the
		// class must be visible from that bundle.
		Bundle pluginBundle = Platform.getBundle(namespace);
		Class result = pluginBundle.loadClass(className);
		return result;
	}

	/**
	 * Two classes are equal if they have the same namespace and classname
	 */
	public boolean equals(Object obj) {
		// Both fields are dereferenced, so null names fail here with an exception.
		if (obj instanceof ClassIdentifier) {
			ClassIdentifier ci = (ClassIdentifier) obj;
			if (ci.className.equals(className) && ci.namespace.equals(namespace))
				return true;
			else
				return false;

		} else
			return false;
	}
}
