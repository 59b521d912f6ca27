/*
 * Acts as the bundle activator and shared access point for the system definition UI. start
 * publishes the running instance through a static field and warms the SystemDefinitionHandleCache,
 * and stop clears that field. Every log overload builds an ERROR Status under the plug-in ID and
 * hands it to FoundationLog. The image helpers cache descriptors and images in the plug-in's
 * ImageRegistry, keyed by bundle-relative path. Static helpers that call getDefault need the
 * bundle to be started, or they dereference null.
 */
package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.client.SystemDefinitionHandleCache;
import com.ibm.team.enterprise.systemdefinition.ui.viewers.AntSnippetDocumentProvider;
import com.ibm.team.foundation.common.util.FoundationLog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CommonDefUIPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.team.enterprise.systemdefinition.ui"; //$NON-NLS-1$
    
    private static CommonDefUIPlugin plugin;
    private AntSnippetDocumentProvider fDocumentProvider;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start returns, so getDefault returns null until the bundle is
        // started.
        plugin = this;
        
        // preemptively initialize System Definition handle cache
        SystemDefinitionHandleCache.getInstance();
    }
    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared first, so getDefault returns null while shutdown runs and after it.
        plugin = null;
        super.stop(context);
    }

    public static CommonDefUIPlugin getDefault() {
        return plugin;
    }

    public static String getUniqueIdentifier() {
        return "com.ibm.team.enterprise.systemdefinition.ui"; //$NON-NLS-1$
    }

    public static void log(Throwable exception) {
        String msg = exception.getMessage();
        // A null exception message becomes the empty string, so the Status always carries text.
        if (msg == null)
            msg = ""; //$NON-NLS-1$
        log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, msg, exception));
    }
    
    public static void log(String message) {
    	if (message == null) {
			message = "";
		}
    	log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, message, null));
    }

    public static void log(IStatus status) {
        FoundationLog.log(status);
    }

    public void log(String message, Throwable ex) {
        log(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", 0, message, ex)); //$NON-NLS-1$
    }

    public static ImageDescriptor getImageDescriptor(String path) {
        ImageRegistry imageRegistry = getDefault().getImageRegistry();
        ImageDescriptor id = imageRegistry.getDescriptor(path);
        // The first request for a path loads the descriptor from this bundle and stores it, so
        // later calls for that path return the same descriptor.
        if (id == null) {
            id = AbstractUIPlugin.imageDescriptorFromPlugin(getUniqueIdentifier(), path);
            imageRegistry.put(path, id);
        }
        return id;
    }

    public static Image getImage(String path) {
        ImageRegistry imageRegistry = getDefault().getImageRegistry();
        Image image = imageRegistry.get(path);
        if (image == null) {
            ImageDescriptor id = AbstractUIPlugin.imageDescriptorFromPlugin(getUniqueIdentifier(), path);
            // After the descriptor is stored, the registry builds the Image on the following get,
            // and repeated calls for the same path return that one Image.
            imageRegistry.put(path, id);
            image = imageRegistry.get(path);
        }
        return image;
    }
    
    synchronized public AntSnippetDocumentProvider getDocumentProvider() {
    	// Lazy creation under the method lock means concurrent callers all share a single
    	// provider.
    	if (fDocumentProvider == null) {
    		fDocumentProvider = new AntSnippetDocumentProvider();
    	}
    	return fDocumentProvider;
    }
}
