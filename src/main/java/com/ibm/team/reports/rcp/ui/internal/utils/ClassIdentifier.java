/*
 * Names a class as a pair of strings, its bundle's symbolic name and its class name, so factory
 * code can pass the type around and load it later through that bundle. An identifier is built from
 * a Class, whose bundle is looked up, or from the two strings directly, and two identifiers are
 * equal when both strings match.
 */
package com.ibm.team.reports.rcp.ui.internal.utils;

import com.ibm.team.reports.rcp.ui.internal.ReportsRcpUiPlugin;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * This class is for passing class type information for factory operations
 * as a bundle namespace and class name.
 *
 *
 */
public final class ClassIdentifier
{
	private String className;
	private String namespace;

	public ClassIdentifier(Class toIdentify)
	{
		Bundle b = ReportsRcpUiPlugin.getBundle(toIdentify);
		// Refuses to build an identifier when no bundle owns the class, so this constructor never
		// stores a null namespace.
		if (b == null)
		{
			throw new IllegalStateException("Can't use this service yet! Some osgi stuff isn't initialized. Ask core.");
		}
		this.namespace = b.getSymbolicName();
		this.className = toIdentify.getName();
	}

	public ClassIdentifier(String namespace, String className)
	{
		this.namespace = namespace;
		this.className = className;
	}

	public String getTypeName()
	{
		return className;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public Class loadClass() throws ClassNotFoundException
	{
		// The stored namespace is used as a bundle symbolic name, so the class is loaded by that
		// bundle's class loader.
		Bundle pluginBundle = Platform.getBundle(namespace);
		Class result = pluginBundle.loadClass(className);

		return result;
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof ClassIdentifier)
		{
			ClassIdentifier ci = (ClassIdentifier)obj;
			if (ci.className.equals(this.className) && ci.namespace.equals(this.namespace))
			{
				return true;
			} else
			{
				return false;
			}
		} else
		{
			return false;
		}
	}
}
