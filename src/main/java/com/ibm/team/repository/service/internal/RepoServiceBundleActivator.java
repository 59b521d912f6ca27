/*
 * OSGi activator for the repository service bundle. start launches two SAT activators, then
 * publishes the bundle context in a static field. It then installs locale and message providers,
 * starts a localizing extension registry, and finally starts the extension registry readers; stop
 * tears these down in reverse. Static accessors return the product build id and version, the
 * product bundle's Bundle-Version header, and the time this class was initialized. The build id
 * and version are read lazily from about.mappings in the product bundle and cached in volatile
 * fields.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.internal.InternalCommonMessages;
import com.ibm.team.repository.common.internal.util.InternalExtensionMessages;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.migration.internal.textindex.TextIndexerRegistry;
import com.ibm.team.repository.migration.internal.util.DataMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.ItemMigrationHandlerRegistry;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.internal.crud.CrudServiceRegistry;
import com.ibm.team.repository.service.internal.registry.ClientLocalizingExtensionRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.helpers.LogLog;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.localization.BundleLocalization;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class RepoServiceBundleActivator implements BundleActivator
{
	/**
	 * Captured when the class is initialized, which can be before start runs.
	 */
	private static long START_TIME = System.currentTimeMillis();

	/**
	 * Set in start once the SAT activators are running, and cleared in stop; null outside that
	 * window.
	 */
	private static BundleContext CONTEXT;

	private static final String PRODUCT_BUNDLE_ID = "com.ibm.team.jazz.server"; //$NON-NLS-1$

	/**
	 * The unique Id for this build of the server.
	 */
	private static volatile String BUILD_ID = null;
	/**
	 * Cached after the first successful lookup; volatile so a value stored by one thread is seen
	 * by others.
	 */
	private static volatile String VERSION = null;
	private static final String ABOUT_MAPPINGS = "about.mappings"; //$NON-NLS-1$
	/**
	 * Keys looked up in the about.mappings properties for the build id and the version.
	 */
	private static final String BUILD_ID_PROPERTY_KEY = "0"; //$NON-NLS-1$
	private static final String VERSION_PROPERTY_KEY = "1"; //$NON-NLS-1$

	private BundleActivator satActivator;
	private BundleActivator satCommandProviderActivator;
	
	private ServiceTracker bundleLocalizationServiceTracker;

	public static BundleContext getBundleContext()
	{
		return CONTEXT;
	}

	/**
	 * Get a unique build Id for this build of the server
	 */
	public static String getBuildId() {
		// The check and the load are not locked, so concurrent first calls may each read the file.
		// If the key is absent, the cache stays null and the next call reads the file again.
		if (BUILD_ID != null) return BUILD_ID;
		String localBuildId = null;
		localBuildId = loadProductProperty(BUILD_ID_PROPERTY_KEY);
		BUILD_ID = localBuildId;
		return localBuildId;
	}

	/**
	 * Returns the marker !UNKNOWN! when the product bundle is not installed or reading the
	 * resource throws IOException. A key missing from the file yields null.
	 */
	private static String loadProductProperty(String key) {
		Bundle bundle = Platform.getBundle(PRODUCT_BUNDLE_ID);
		String value;
		if (bundle == null) {
			value = "!UNKNOWN!"; //$NON-NLS-1$
		} else {
			URL resource = bundle.getEntry(ABOUT_MAPPINGS);
			Properties properties = new Properties();
			try {
				InputStream is = resource.openStream();
				try {
					properties.load(is);
					value = properties.getProperty(key);
				} finally {
					// Closed in finally so the stream is released even when load throws.
					is.close();
				}
			} catch (IOException e) {
				LogFactory.getLog(PRODUCT_BUNDLE_ID).error(e.getLocalizedMessage(), e);
				value = "!UNKNOWN!"; //$NON-NLS-1$
			}
		}
		return value;
	}

	public static String getProductVersion() {
		if (VERSION != null) return VERSION;
		String localVersion = null;
		localVersion = loadProductProperty(VERSION_PROPERTY_KEY);
		VERSION = localVersion;
		return localVersion;
	}

	public static String getProductBundleVersion() {
		Bundle bundle = Platform.getBundle(PRODUCT_BUNDLE_ID);
		String version = null;
		if (bundle == null) {
			// When the bundle is absent, this returns the product bundle id wrapped in exclamation
			// marks, which distinguishes it from the !UNKNOWN! marker used for properties.
			version = "!" + PRODUCT_BUNDLE_ID + "!"; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			@SuppressWarnings("unchecked")
			Dictionary<String, String> headers = bundle.getHeaders();
			version = headers.get("Bundle-Version"); //$NON-NLS-1$
		}
		return version;
	}

	public static String getBundleSymbolicName()
	{
		// Null before start and after stop, because CONTEXT is only set between them.
		if (CONTEXT == null) return null;
		return CONTEXT.getBundle().getSymbolicName();
	}

	public static final long getStartTime()
	{
		return START_TIME;
	}

	public void start(BundleContext context) throws Exception
	{
		// Keep log4j's internal diagnostics quiet.
		LogLog.setQuietMode(true);

		// CONTEXT must be assigned before startExtensionRegistry, because
		// openBundleLocalizationServiceTracker builds its ServiceTracker from CONTEXT. The
		// registry readers start last, after ExtensionRegistryReader has its provider installed.
		startSatActivators(context);
		CONTEXT = context;
		initializeExtensionMessagesLocaleProvider();
		initializeCommonMessagesProvider();
		startExtensionRegistry();
		startExtensionRegistryReaders(context);
	}
	
	private BundleLocalization getBundleLocalization() {
		// ServiceTracker.getService returns null when no BundleLocalization service is being
		// tracked, and that null is passed on to the registry.
		return (BundleLocalization) bundleLocalizationServiceTracker.getService();
	}
	
	private void startExtensionRegistry() {
		// The tracker is opened first so the current localization service can be handed to the
		// registry before it starts. The provider installed afterwards looks up the default
		// registry on every getRegistry call.
		openBundleLocalizationServiceTracker();
		BundleLocalization service = getBundleLocalization();
		ClientLocalizingExtensionRegistry.setBundleLocalization(service);
		ClientLocalizingExtensionRegistry registry = getExtensionRegistry();
		registry.start();
		ExtensionRegistryReader.IExtensionRegistryProvider provider = new ExtensionRegistryReader.IExtensionRegistryProvider() {
			public IExtensionRegistry getRegistry() {
				return getExtensionRegistry();
			}
		};
		ExtensionRegistryReader.setExtensionRegistryProvider(provider);
	}
	
	private ClientLocalizingExtensionRegistry getExtensionRegistry() {
		return (ClientLocalizingExtensionRegistry) ClientLocalizingExtensionRegistry.getDefault();
	}
	
	private void initializeExtensionMessagesLocaleProvider() {
		InternalExtensionMessages instance = InternalExtensionMessages.getInstance();
		instance.setLocaleProvider(createExtensionMessagesLocaleProvider());
	}

	private InternalExtensionMessages.ILocaleProvider createExtensionMessagesLocaleProvider() {
		return new InternalExtensionMessages.ILocaleProvider() {
			public Enumeration<Locale> getLocales() {
				// The locale list is taken from ClientMessages on every call, so it follows
				// whatever ClientMessages reports at that moment.
				return ClientMessages.getLocales();
			}
		};
	}
	
	private InternalCommonMessages.ICommonMessagesProvider createDefaultCommanMessagesProvider() {
		return new InternalCommonMessages.ICommonMessagesProvider() {
			public String getString(Object receiver, String bundleName, String key) {
				// Every server-side common message lookup is routed through ClientMessages with
				// the receiver, bundle name and key unchanged.
				return ClientMessages.getString(receiver, bundleName, key);
			}
		};
	}
	
	private void initializeCommonMessagesProvider() {
		InternalCommonMessages.ICommonMessagesProvider provider = createDefaultCommanMessagesProvider();
		InternalCommonMessages.setServerMessages(provider);
	}
	
	private void startExtensionRegistryReaders(BundleContext context) {
		// The five registries start in this fixed order.
		ServiceProviderRegistry.INSTANCE.start();
		ItemMigrationHandlerRegistry.INSTANCE.start();
		DataMigrationHandlerRegistry.INSTANCE.start();
		CrudServiceRegistry.INSTANCE.start();
		TextIndexerRegistry.INSTANCE.start();
	}

	public void stop(BundleContext context) throws Exception
	{
		// Teardown runs the readers first, then the registry, then clears CONTEXT, then stops the
		// SAT activators, the reverse of start.
		stopExtensionRegistryReaders(context);
		stopExtensionRegistry();
		CONTEXT = null;
		stopSatActivators(context);
	}

	private void stopExtensionRegistry() {
		// The provider is cleared before the registry stops, and the tracker is closed only after
		// the registry's localization reference is dropped.
		ExtensionRegistryReader.setExtensionRegistryProvider(null);
		ClientLocalizingExtensionRegistry registry = getExtensionRegistry();
		registry.stop();
		ClientLocalizingExtensionRegistry.setBundleLocalization(null);
		closeBundleLocalizationServiceTracker();
	}
	
	private void stopExtensionRegistryReaders(BundleContext context) {
		// CrudServiceRegistry stops first and ServiceProviderRegistry last, the reverse of their
		// start order.
		CrudServiceRegistry.INSTANCE.stop();
		DataMigrationHandlerRegistry.INSTANCE.stop();
		ItemMigrationHandlerRegistry.INSTANCE.stop();
		ServiceProviderRegistry.INSTANCE.stop();
	}
	
	private void startSatActivators(BundleContext context) throws Exception {
		satActivator = new org.eclipse.soda.sat.core.internal.framework.bundle.Activator();
		satActivator.start(context);
		satCommandProviderActivator = new org.eclipse.soda.sat.equinox.console.cmdprov.internal.bundle.Activator();
		satCommandProviderActivator.start(context);
	}
	
	private void stopSatActivators(BundleContext context) throws Exception {
		// The command provider activator stops before the core activator, the reverse of their
		// start order, and both fields are reset to null.
		satCommandProviderActivator.stop(context);
		satCommandProviderActivator = null;
		satActivator.stop(context);
		satActivator = null;
	}
	
	private void openBundleLocalizationServiceTracker() {
		String name = BundleLocalization.class.getName();
		// With a null customizer, the tracker follows services registered under the
		// BundleLocalization class name using default behaviour.
		bundleLocalizationServiceTracker = new ServiceTracker(CONTEXT, name, null);
		bundleLocalizationServiceTracker.open();
	}
	
	private void closeBundleLocalizationServiceTracker() {
		bundleLocalizationServiceTracker.close();
		bundleLocalizationServiceTracker = null;
	}
}
