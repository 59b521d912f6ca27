/*
 * Bundle activator for the process RCP UI plug-in. The constructor sets the static singleton.
 * start creates the extension point manager, starts the login-info reader and registers a proxy
 * listener. Unless the application is a test launcher, start also turns on ThreadCheck's
 * long-operation ban on the UI thread, either at once or queued to the workbench display. stop
 * releases these and clears the singleton, and getPreferenceStore wraps the plug-in store in a
 * ProcessUIPreferenceStore.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.rcp.core.extensionpoint.ExtensionPointManager;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.util.ThreadCheck;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ProcessRCPUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.process.rcp.ui"; //$NON-NLS-1$
	
	public static final String PREF_TEAM_ARTIFACTS_NAVIGATOR_ACTIVE_FILTER = "teamArtifactsNavigator.activeFilter"; //$NON-NLS-1$
	
	private static final String APPLICATION_PROPERTY = "eclipse.application"; //$NON-NLS-1$
	private static final String APPLICATION_ARG = "-application"; //$NON-NLS-1$
	/**
	 * Eclipse and PDE JUnit launcher ids. Under these launchers start skips
	 * ThreadCheck.prohibitLongOps.
	 */
	private static final List TEST_APPLICATIONS= Arrays.asList(new String[] {
		"org.eclipse.test.uitestapplication", //$NON-NLS-1$
		"org.eclipse.test.coretestapplication", //$NON-NLS-1$
		"org.eclipse.pde.junit.runtime.uitestapplication", //$NON-NLS-1$
		"org.eclipse.pde.junit.runtime.coretestapplication", //$NON-NLS-1$
		"org.eclipse.pde.junit.runtime.legacyUItestapplication", //$NON-NLS-1$
		"org.eclipse.pde.junit.runtime.legacyCoretestapplication" //$NON-NLS-1$
	});
	
	/**
	 * Values of the active-filter preference. The preference initializer uses ALL_PROCESS_AREAS as
	 * the default.
	 */
	public static final int CUSTOM = 0;
	public static final int MY_PROCESS_AREAS = 1;
	public static final int ALL_PROCESS_AREAS = 2;

	private ExtensionPointManager fExtensionPointManager;
	private ProcessUIPreferenceStore fProcessPreferenceStore;
	/**
	 * Null before the constructor runs and again after stop.
	 */
	private static ProcessRCPUIPlugin fgDefault;

	public static ProcessRCPUIPlugin getDefault() {
		return fgDefault;
	}
	
	public ProcessRCPUIPlugin() {
		fgDefault = this;
	}
	
	public IPreferenceStore getPreferenceStore() {
		// Created lazily on first request. Use getPluginPreferenceStore for the unwrapped store
		// that can be saved.
		if (fProcessPreferenceStore == null)
			fProcessPreferenceStore = new ProcessUIPreferenceStore(getPluginPreferenceStore());
		return fProcessPreferenceStore;
	}
	
	public IPersistentPreferenceStore getPluginPreferenceStore() {  
		// The cast relies on the base plug-in store being persistent, and the preference
		// initializer depends on this to call save.
		return (IPersistentPreferenceStore) super.getPreferenceStore();
	}

	public void log(Throwable exception) {
		log(Messages.ProcessRCPUIPlugin_2, exception);
	}

	public void log(String message, Throwable exception) {
		// Every message is logged with ERROR severity and code 0 under PLUGIN_ID.
		log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, exception));
	}

	public void log(IStatus status) {
		getLog().log(status);
	}
	
	public void stop(BundleContext context) throws Exception {
		// The singleton is cleared before super.stop, so getDefault returns null from this point
		// on.
		ConnectedProjectAreaRegistry.disposeDefault();
		if (fExtensionPointManager != null)
			fExtensionPointManager.dispose();
        LoginInfoUIProviderExtensionReader.INSTANCE.stop();
		fgDefault = null;
		super.stop(context);
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		fExtensionPointManager = new ExtensionPointManager(getBundle());
        LoginInfoUIProviderExtensionReader.INSTANCE.start();
        new RepositoryProxyListener(context);
		String appId = getAppId(context);
		// A non-null Display.getCurrent means start is running on a UI thread. Otherwise the call
		// is queued to the workbench display, and is skipped if no workbench is running.
		if (!TEST_APPLICATIONS.contains(appId))
			if (Display.getCurrent() != null) {
				ThreadCheck.prohibitLongOps();
			} else if (PlatformUI.isWorkbenchRunning())
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						ThreadCheck.prohibitLongOps();
					}
				});
	}

	/**
	 * The application id comes from, in order, the command line, the eclipse.application property
	 * and the product's application, or is null. The loop starts at the second-to-last argument
	 * because -application needs a value after it, and it scans backwards so the last occurrence
	 * wins. Example: with [-application, x.y, -data, d], a match at index 0 returns x.y. A value
	 * starting with "-" is skipped.
	 */
	private String getAppId(BundleContext context) {
		String[] args = Platform.getCommandLineArgs();
		for (int i = args.length - 2; i >= 0; i--)
			if (args[i].equals(APPLICATION_ARG)) {
				if (i < args.length - 1 && !args[i + 1].startsWith("-")) //$NON-NLS-1$
					return args[i + 1];
			}
		String id = context.getProperty(APPLICATION_PROPERTY);
		if (id != null)
			return id;
		IProduct product = Platform.getProduct();
		if (product != null)
			return product.getApplication();
		return null;
	}
	
	public ExtensionPointManager getExtensionPointManager() {
		return fExtensionPointManager;
	}
}
