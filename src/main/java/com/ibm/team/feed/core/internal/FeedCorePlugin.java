package com.ibm.team.feed.core.internal;

import com.ibm.team.feed.core.ClientFeedUtils;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.IFeedManagerConfigurer;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.foundation.rcp.core.extensionpoint.ExtensionPointHandler;
import com.ibm.team.foundation.rcp.core.extensionpoint.ExtensionPointManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.  This is the central plugin object and provides main access to the
 * rest of the plugins functionality.
 *
 */
public class FeedCorePlugin extends Plugin {

    /** The plugin id */
    public static final String PLUGIN_ID = "com.ibm.team.feed.core"; //$NON-NLS-1$

    //The shared instance.
    private static FeedCorePlugin fgDefault;
    
    private final static String FEED_PROVIDER_EXTENSION = "feedManagerConfigurer"; //$NON-NLS-1$
    
    private ExtensionPointManager fExtensionPointMgr;

    private List<String> fLoggedContext = new ArrayList<String>();

    /**
     * @return the default instance of this plugin
     */
    public static FeedCorePlugin getDefault() {
        return fgDefault;
    }

    /**
     * Constructs this plugin.
     */
    public FeedCorePlugin() {
        // getDefault returns null before this constructor runs and again after stop.
        fgDefault = this;
    }

    private void loadContributions() {
        ExtensionPointHandler expHandler = new ExtensionPointHandler(
                fExtensionPointMgr,
                FEED_PROVIDER_EXTENSION,
                FEED_PROVIDER_EXTENSION ) {
            // Each contributed configurer is created and applied to the shared feed manager as
            // soon as its extension is found.
            protected Object elementAdded(IConfigurationElement element) {
                try {

                    // try to create feed provider
                    IFeedManagerConfigurer provider = (IFeedManagerConfigurer) element.createExecutableExtension("class"); //$NON-NLS-1$

                    // configure feed manager
                    provider.configure(FeedManager.getDefault());

                } catch (CoreException e) {
                    // A configurer that cannot be created is logged and skipped, so one bad
                    // contribution does not stop the others.
                    log(e.getMessage(), e);
                }
                return element;
            }

            // Removing a contribution does not undo channels its configurer already added.
            protected void elementsRemoved(List removed) {
                // n/a
            }
        };

        expHandler.init();
    }



    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        fExtensionPointMgr = new ExtensionPointManager(getBundle());
        loadContributions();
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // The shared instance is cleared first, and the superclass is stopped only after the feed
        // manager, extension manager and feed utils are shut down.
        fgDefault = null;
        FeedManager.shutdown();
        fExtensionPointMgr.dispose();
        ClientFeedUtils.getInstance().dispose();
        super.stop(context);
    }

    /**
     * Logs the supplied message.
     * 
     * @param message the message
     * @param t the optional parameter to pass throwable details
     */
    public void log(String message, Throwable t) {
        // Severity and status code are both ERROR.
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, t)); 
    }
    
    /**
     * Logs the supplied throwable.
     * 
     * @param t the optional parameter to pass throwable details
     */
    public void log(Throwable t) {
        // t must not be null, since its localized message becomes the status message.
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, t.getLocalizedMessage(), t)); 
    }
    
    /**
     * Logs the supplied message and checks if the message already has
     * been logged using the supplied context.
     * 
     * @param context the context to identify duplicate logged messages
     * @param t the optional parameter to pass throwable details
     */
    public void logOnce(String context, Throwable t) {
        synchronized (fLoggedContext) {
            // Only the first call per context logs, and t must then not be null; the list is never
            // pruned, so it grows with each new context.
            if (!fLoggedContext.contains(context)) {
                fLoggedContext.add(context);
                log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, t.getLocalizedMessage(), t)); 
            }
        }
    }

    /**
     * Logs the supplied status.
     * 
     * @param status the status
     */
    public void log(Status status) {
        FoundationLog.log(status);
    }

}
