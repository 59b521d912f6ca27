/*
 * Eclipse UI plug-in class that keeps a static instance, writes statuses to the plug-in log, and
 * lazily loads plug-in images into one shared registry.
 */
package com.ibm.team.collaboration.internal.jabber.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plugin class for the com.ibm.team.collaboration.jabber.rcp.ui plugin.
 */

public final class JabberUIPlugin extends AbstractUIPlugin {

    /**
     * The plugin id.
     */
    public static final String PLUGIN_ID = "com.ibm.team.collaboration.jabber.rcp.ui"; //$NON-NLS-1$

    /**
     * Set by the framework's call to the constructor and cleared in stop, so getInstance returns
     * null outside that window.
     */
    private static JabberUIPlugin fgPlugin;

    /**
     * Created on first image request using the workbench display; disposed in stop, which also
     * disposes the images it made.
     */
    private static ImageRegistry fgRegistry;

    /**
     * Returns the image on the registry for the given key
     * 
     * @param key
     * @return the image
     */
    public static Image getImage(String key) {
        // Needs a running workbench, since the registry is bound to its display.
        if (fgRegistry == null) {
            fgRegistry = new ImageRegistry(PlatformUI.getWorkbench().getDisplay());
        }
        Image image = fgRegistry.get(key);
        if (image == null) {
            // On a miss the key is treated as a path inside this plug-in; the descriptor is
            // registered and the image is then created from it.
            ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, key);
            fgRegistry.put(key, descriptor);
            image = fgRegistry.get(key);
        }
        return image;
    }

    /**
     * Returns the image descriptor for the given key
     * 
     * @param key
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String key) {
        if (fgRegistry == null) {
            fgRegistry = new ImageRegistry(PlatformUI.getWorkbench().getDisplay());
        }
        ImageDescriptor descriptor = fgRegistry.getDescriptor(key);
        if (descriptor == null) {
            descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, key);
            fgRegistry.put(key, descriptor);
        }
        return descriptor;
    }

    /**
     * @return the singleton JabberUIPlugin instance
     */
    public static JabberUIPlugin getInstance() {
        return fgPlugin;
    }

    public JabberUIPlugin() {
        fgPlugin = this;
    }

    public void log(IStatus status) {
        getLog().log(status);
    }

    public void log(String message) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, 10001, message, null));
    }

    public void log(Throwable e) {
        // Uses IStatus.ERROR as both severity and code, with the exception attached for the log.
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Internal Error", e)); //$NON-NLS-1$
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
    }

    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // Disposes the registry after the superclass stop, releasing the images created through
        // getImage.
        if (fgRegistry != null) {
            fgRegistry.dispose();
        }
        fgPlugin = null;
    }

}
