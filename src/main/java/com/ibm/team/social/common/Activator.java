package com.ibm.team.social.common;

import com.ibm.team.social.common.contentlibrary.ContentSiteConnection;
import com.ibm.team.social.common.contentlibrary.ContentSiteConnectionContext;
import com.ibm.team.social.common.contentlibrary.ContentSiteFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle
 * The highest class that controls the plugin is always one that extends
 * org.eclipse.core.runtime.Plugin plugin class (aka to as the "activator" class)
 * (by setting the Bundle-Activator header to point to the class (in META-INF/MANIFEST file)
 * 
 */
public class Activator extends Plugin {
	
	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.ibm.team.social.common";

	private static final Logger LOGGER = Logger.getLogger(PLUGIN_ID);
	
	// The shared instance
	private static Activator plugin = null;
	private static ServiceTracker tracker = null;
	
	/**
	 * The constructor
	 */
	public Activator() {
		super();
		// The framework constructs the activator, so getDefault returns this instance even before
		// start runs. stop clears it again.
		plugin = this;		
	}

	public static IProxyService getProxyService() {
		// tracker is assigned only in start and cleared in stop, so this call works only while the
		// bundle is started. It returns null when no proxy service is registered.
		return (IProxyService) tracker.getService();
	}

   public static IProxyData getProxyData(String host, String type) {
        Class proxyClass = IProxyService.class;
        IProxyService service = getProxyService();
        // retry the lookup once if the service was not available yet
        if (proxyClass != null && service == null) {
            service = getProxyService();
        }
        if (service != null && service.isProxiesEnabled()) {
            // The type is upper-cased before the lookup, so "http" is passed as "HTTP". The method
            // returns null when there is no service or proxies are disabled.
            return service.getProxyDataForHost(host, type.toUpperCase());
        }
        return null;
    }
    
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		LOGGER.fine("bundle " + PLUGIN_ID + " is started");

		// This mechanism scans all preferences to identify all those
		// matching pattern <qualifier>.level
		//
		// The logger name is extracted from the value of <qualifier> and
		// the log level is set on the logger with name <qualifier>
		String[] properties = this.getPluginPreferences().propertyNames();
		for (int i = 0; i < properties.length; i++) {
			String propName = properties[i];
			try {
				if (propName.endsWith(".level")) {
					String levelName = getPluginPreferences().getString(propName);
					Level value = Level.parse(levelName);
					// 6 is the length of ".level", so the preference "com.foo.level" sets the
					// logger "com.foo". An unknown level name makes Level.parse throw, which skips
					// only that preference.
					String loggerName = propName.substring(0, propName.length() - 6);
					Logger log = Logger.getLogger(loggerName);
					log.setLevel(value);
				}
			} catch (IllegalArgumentException e) {
				// ignore
			}
		}

		//
		// load known providers
		//
		IExtensionRegistry extReg= Platform.getExtensionRegistry();
		IExtensionPoint point = extReg.getExtensionPoint("com.ibm.team.social.runtime.contentlibrary.factory");
		if (point != null) {
			IExtension[] exts = point.getExtensions();
			if (exts.length==0) {
				LOGGER.fine("No content library factory was found");
			}
			for (int i=0;i<exts.length;i++) {
				try {
					// Only the first configuration element of each extension is read. Any failure
					// here is logged by the catch below, and the remaining extensions still load.
					IConfigurationElement ce = exts[i].getConfigurationElements()[0];
					String id = ce.getAttribute("id");
					ContentSiteConnectionContext ctx = new ContentSiteConnectionContext();
					// A fresh context is set before each factory is created.
					ContentSiteConnection.setContext(ctx);
					ContentSiteFactory factory = (ContentSiteFactory)ce.createExecutableExtension("class");
					ContentSiteConnection.registerFactory(id, factory);
					LOGGER.fine("Add content library factory: name " + id + ", class " + factory.getClass().getName());
				} catch (Throwable e) {
					LOGGER.log(Level.SEVERE, "Could not load content library factory", e);
				}
			}
		} else {
			LOGGER.fine("extension point \"com.ibm.team.social.runtime.contentlibrary.factory\" was not found");
		}

        // The tracker is opened last, so getProxyService returns null until start has reached this
        // point.
        tracker = new ServiceTracker(context, "org.eclipse.core.net.proxy.IProxyService", null);
        tracker.open();
        
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
	    // The null check covers a stop after a start that failed before the tracker was created.
	    if (tracker != null) tracker.close();
        tracker = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
}
