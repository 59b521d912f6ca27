package com.ibm.team.calm.foundation.rcp.ui.internal;

import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.jface.JazzResources;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CALMFoundationRCPUIPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.ibm.team.calm.foundation.rcp.ui"; //$NON-NLS-1$

    private static CALMFoundationRCPUIPlugin fgInstance;

    /**
     * Constructs a new plug-in object
     */
    public CALMFoundationRCPUIPlugin() {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The instance is published only after super.start completes, so getDefault returns null
        // before the plug-in has started.
        fgInstance = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so callers during and after shutdown get null instead of a
        // plug-in that is stopping.
        fgInstance = null;
        super.stop(context);
    }

    /**
     * Returns the plug-in instance.
     * 
     * @return the singleton instance
     */
    public static CALMFoundationRCPUIPlugin getDefault() {
        return fgInstance;
    }

    /**
     * Logs the given status through the foundation log.
     * 
     * @param status the status to log
     */
    public void log(IStatus status) {
        FoundationLog.log(status);
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in relative path.
     * @param pathRelativeToPlugin the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String pathRelativeToPlugin) {
        // The lookup is static and keyed by PLUGIN_ID, so it needs no started plug-in instance.
        ImageDescriptor id = imageDescriptorFromPlugin(PLUGIN_ID, pathRelativeToPlugin);
        // Each descriptor handed out is also registered with JazzResources under this plug-in id
        // and path.
        JazzResources.registerPath(id, PLUGIN_ID, pathRelativeToPlugin);
        return id;
    }

}
