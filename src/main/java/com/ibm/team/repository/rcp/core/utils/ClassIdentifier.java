/*
 * Records a class as its bundle's symbolic name plus its fully qualified class name, and later
 * resolves that pair back to a class through the platform's bundle registry. Either constructor
 * fills both fields; loadClass and equals read both.
 */
package com.ibm.team.repository.rcp.core.utils;

import com.ibm.team.repository.rcp.core.internal.RepositoryRcpCorePlugin;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Identifies a class by the symbolic name of its bundle and its class name,
 * so that the class can be referred to without the class itself.
 */
public final class ClassIdentifier {
    private String namespace;
    private String className;

    public ClassIdentifier(Class toIdentify) {
        // The lookup fails with IllegalStateException when the plugin cannot yet map the class to
        // a bundle.
        Bundle bundle= RepositoryRcpCorePlugin.getBundle(toIdentify);
        if (bundle == null)
            throw new IllegalStateException("Can't use this service yet! Some osgi stuff isn't initialized. Ask core.");
        namespace= bundle.getSymbolicName();
        className= toIdentify.getName();
    }

    public ClassIdentifier(String namespace, String className) {
        this.namespace= namespace;
        this.className= className;
    }

    public String getTypeName() {
        return className;
    }

    public String getNamespace() {
        return namespace;
    }

    public Class loadClass() throws ClassNotFoundException {
        Bundle pluginBundle= Platform.getBundle(namespace);
        // The named bundle's class loader resolves the name, and ClassNotFoundException passes to
        // the caller.
        Class result= pluginBundle.loadClass(className);
        return result;
    }

    public boolean equals(Object obj) {
        if (obj instanceof ClassIdentifier) {
            ClassIdentifier ci= (ClassIdentifier) obj;
            // Both parts must match, so equal class names from different bundles are not equal.
            if (ci.className.equals(className) && ci.namespace.equals(namespace))
                return true;
            return false;
        }
        return false;
    }

}
