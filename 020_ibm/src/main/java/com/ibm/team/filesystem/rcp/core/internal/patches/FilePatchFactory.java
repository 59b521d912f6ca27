/*
 * Supplies the one FilePatchFactory that parses patch storage into FilePatch objects. On the first
 * call, getFactory tries to create a UI implementation from another bundle by reflection. It falls
 * back to DefaultFilePatchFactory when that bundle is absent or loading fails. Whichever factory
 * results is cached in a static field for every later call.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.patches.impl.DefaultFilePatchFactory;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public abstract class FilePatchFactory {
    
    /**
     * This field is set once by getFactory and read and written only under the class lock.
     */
    private static FilePatchFactory factory;
    
    public abstract FilePatch[] parsePatch(IStorage patch) throws FileSystemException;
    
    /**
     * synchronized ensures concurrent first calls cannot each create and cache a different
     * factory.
     */
    public synchronized static FilePatchFactory getFactory() { 
        if (factory == null) {
            factory = loadUIFactory();
            if (factory == null)
                factory = new DefaultFilePatchFactory();
        }
        return factory;
    }
    private static FilePatchFactory loadUIFactory() {
        String className = "com.ibm.team.internal.filesystem.ui.patches.UIFilePatchFactory"; //$NON-NLS-1$
        String bundleName = "com.ibm.team.filesystem.ide.ui";
        Bundle bundle = Platform.getBundle(bundleName);
        // Without that bundle installed, null is returned and the default factory is used.
        if (bundle == null)
            return null;
        try {
            Class clazz = bundle.loadClass(className);
            // The class needs an accessible no-argument constructor, and a class that is not a
            // FilePatchFactory fails the cast.
            return (FilePatchFactory)clazz.newInstance();
        } catch (ClassNotFoundException e) {
            // Each reflective failure is logged under the core plugin id, then falls through to
            // return null so the default factory is used.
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

}
