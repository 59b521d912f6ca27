/*
 * Supplies one shared factory that parses patch storage into FilePatch arrays. getFactory prefers
 * a UI subclass loaded by reflection from its bundle, and falls back to DefaultFilePatchFactory
 * when that bundle is absent or loading fails. Once the static field is set it is never changed,
 * so every later call returns the same instance.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.rcp.core.internal.patches.impl.DefaultFilePatchFactory;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public abstract class FilePatchFactory {
    private static FilePatchFactory factory;
    
    /**
     * Synchronized so that concurrent first calls cannot each build and store a different factory.
     */
    public static synchronized FilePatchFactory getFactory() {
        if (factory == null ) {
            factory = loadUIFactory();
            if (factory == null)
                factory = new DefaultFilePatchFactory();
        }
        return factory;
    }
    
    private static FilePatchFactory loadUIFactory() {
        String className = "com.ibm.team.internal.filesystem.ui.patches.UIFilePatchFactory"; //$NON-NLS-1$
        String bundleName = "com.ibm.team.filesystem.ide.ui"; //$NON-NLS-1$
        Bundle bundle = Platform.getBundle(bundleName);
        // When the bundle is not installed, null is returned and the caller uses the default
        // factory.
        if (bundle == null)
            return null;
        try {
            // The class is loaded through the bundle and built with its no-argument constructor.
            // The four listed failures are logged and end in null.
            Class clazz = bundle.loadClass(className);
            Object result = clazz.newInstance();
            FilePatchFactory factory = (FilePatchFactory) result;
            
            return factory;
        } catch (ClassNotFoundException e) {
            StatusUtil.log("com.ibm.team.filesystem.rcp.core", e); //$NON-NLS-1$
        } catch (ClassCastException e) {
            StatusUtil.log("com.ibm.team.filesystem.rcp.core", e); //$NON-NLS-1$
        } catch (IllegalAccessException e) {
            StatusUtil.log("com.ibm.team.filesystem.rcp.core", e); //$NON-NLS-1$
        } catch (InstantiationException e) {
            StatusUtil.log("com.ibm.team.filesystem.rcp.core", e); //$NON-NLS-1$
        } 
        return null;
    }
    
    public abstract FilePatch[] parsePatch(IStorage patchContents) throws CoreException;

}
