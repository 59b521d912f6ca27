package com.ibm.team.foundation.rcp.core.internal;

import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.foundation.rcp.core.extensionpoint.ExtensionPointManager;
import com.ibm.team.foundation.rcp.core.internal.notification.NotificationManager;
import com.ibm.team.foundation.rcp.core.readstate.IReadStateManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Main Plugin class. This plugin is the central point for all activator/listener interface to the eclipse framework.
 */
public class FoundationRCPCorePlugin extends Plugin {
	
	private ExtensionPointManager fManager;
	private final Object fLock = new Object();
	
	/**
	 * Generic internal error.
	 */
	public static final int CODE_INTERNAL = 1;

	/**
	 * Plugin ID.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.hyperlinks";

	private static FoundationRCPCorePlugin fgPlugin;
	
	/**
	 * The framework constructs the activator and this stores it as the singleton. getDefault()
	 * returns null until then.
	 */
	public FoundationRCPCorePlugin() {
		fgPlugin = this;
	}
	
	/**
	 * The manager is created once, on first request and under fLock, for this bundle.
	 */
	public ExtensionPointManager getExtensionPointManager() {
			synchronized (fLock) {
				if (fManager == null) {
					fManager =  new ExtensionPointManager(getBundle());
				}
			}
		return fManager;
	}

	/**
	 * Returns this plugin.
	 */
	public static FoundationRCPCorePlugin getDefault() {
		return fgPlugin;
	}
	
	/**
	 * Utility method to log exception errors to the plugin's log.
	 * 
	 * @param message
	 *            Meaningful user oriented message
	 * @param exception
	 *            Low level exception, or <code>null</code> if not applicable.
	 */
	public void log(final String message, final Exception exception) {
		// Always logged with ERROR severity and CODE_INTERNAL.
		log(new Status(IStatus.ERROR, PLUGIN_ID, CODE_INTERNAL, message, exception));
	}
	
	/**
	 * @see com.ibm.team.foundation.common.util.FoundationLog#log(org.eclipse.core.runtime.IStatus)
	 */
	public void log(final IStatus status)
	{
		FoundationLog.log(status);
	}
	
	/**
	 * Utility method to log errors to the plugin's log.
	 * 
	 * @param message
	 *            Meaningful user oriented message
	 */
	public void log(final String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, CODE_INTERNAL, message, null));
	}
	/**
	 * Utility method to warn errors to the plugin's log.
	 * 
	 * @param message
	 *            Meaningful user oriented message
	 */
	public void warn(final String message) {
		log(new Status(IStatus.WARNING, PLUGIN_ID, CODE_INTERNAL, message, null));
	}
	
	public void log(final Exception exception)
	{
		// An exception without a message is logged with an empty string as the message.
		log(new Status(IStatus.ERROR,PLUGIN_ID,CODE_INTERNAL,"",exception)); //$NON-NLS-1$
	}
	
	/**
	 * Overwritten to save notification settings on shutdown.
	 */
	@Override
	public void stop(final BundleContext context) throws Exception {
		// Settings are saved only if the notification manager already exists, so shutdown never
		// creates one. Both cleanups run before super.stop while the bundle is still active.
		if (NotificationManager.isInstantiated()) NotificationManager.getInstance().saveSettings();
		IReadStateManager.DEFAULT.dispose();
		super.stop(context);
	}
	
	/**
	 * Only the path part of the instance location is used, so the result always has the "file"
	 * scheme. The three-argument java.net.URI constructor quotes characters that are illegal in a
	 * URI, such as spaces.
	 */
	public static URI getResourceFileURI(final String filename)
	{
		final URL instanceLoc= Platform.getInstanceLocation().getURL();
		try
		{
			if (instanceLoc == null)
				return null;
		    final StringBuffer result= new StringBuffer(256);
		    result.append(instanceLoc.getPath());
		    if (result.charAt(result.length()-1) != '/')
		    	result.append("/"); //$NON-NLS-1$
		    result.append(filename);
		    final URI uri= new URI("file",result.toString(),null); //$NON-NLS-1$
		   return uri;
		}
		catch (final URISyntaxException e)
		{
			// A syntax error is rethrown unchecked, so callers see no checked exception.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Resolves the file inside this bundle's state location. It needs the plugin to be started,
	 * because getDefault() is used without a null check.
	 */
	public static URI getBundleContextFileURI(final String filename) {
		final FoundationRCPCorePlugin plugin = getDefault();
		
		final Bundle myBundle = plugin.getBundle();
		final IPath stateLocation = Platform.getStateLocation(myBundle).append(filename);
		
		return stateLocation.toFile().toURI();
	}
	
}
