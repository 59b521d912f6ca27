/*
 * Activates the repository service bundle under OSGi and keeps bundle-wide state in static fields
 * for other code to read. On start it quiets log4j, sets a default SAT log level, registers
 * distributed serializers and starts two SAT activators. It then stores the bundle context and
 * installs message and locale providers. Next it starts the localizing extension registry and a
 * fixed sequence of extension registry readers, and finally opens a tracker that keeps the current
 * cookie filter. Stop undoes these steps in roughly reverse order. Static getters expose the
 * context, load time, cookie filter and product data.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.config.IDefaultConfigurationLocation;
import com.ibm.team.jfs.app.distributed.objectgrid.internal.AgentSerializerHelper;
import com.ibm.team.jfs.app.util.oauth.ICookieFilter;
import com.ibm.team.repository.common.internal.InternalCommonMessages;
import com.ibm.team.repository.common.internal.util.InternalExtensionMessages;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.consolidation.internal.registry.RepoConsolidationHandlerRegistry;
import com.ibm.team.repository.migration.internal.textindex.TextIndexerRegistry;
import com.ibm.team.repository.migration.internal.util.DataMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.FinalizeHybridApplicationMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.ItemMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.MigrationStatusChangeListenerRegistry;
import com.ibm.team.repository.migration.internal.util.NewTypeHandlerRegistry;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.internal.crud.CrudServiceRegistry;
import com.ibm.team.repository.service.internal.eTagProvider.ItemETagProviderRegistry;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ChangeEventContextResolverRegistry;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ComponentPermissionParticipantRegistry;
import com.ibm.team.repository.service.internal.rdb.TransactionalCache;
import com.ibm.team.repository.service.internal.rdb.TransactionalCollection;
import com.ibm.team.repository.service.internal.registry.ClientLocalizingExtensionRegistry;
import com.ibm.team.repository.service.internal.util.UUIDValueSerializer;
import com.ibm.team.repository.service.mapping.RenameComponentURLExtensionRegistryReader;
import com.ibm.team.repository.service.mapping.internal.GlobalServerRenameHandlerRegistry;
import com.ibm.team.repository.service.mapping.internal.ServerRenameHandlerRegistry;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.util.Enumeration;
import java.util.Locale;

import org.apache.log4j.helpers.LogLog;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.osgi.service.localization.BundleLocalization;
import org.eclipse.soda.sat.core.internal.framework.bundle.Activator;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Serves as its own ServiceTrackerCustomizer, but only the cookie filter tracker passes it in, so
 * the callbacks at the bottom act on ICookieFilter services alone.
 */
public class RepoServiceBundleActivator
    implements BundleActivator, ServiceTrackerCustomizer {

    /**
     * Captured during class initialization, so it records when the class was loaded rather than
     * when start ran.
     */
    private static long START_TIME = System.currentTimeMillis();

    /**
     * Null before start assigns it and after stop clears it; getBundleSymbolicName checks for
     * this, but registerDefaultConfigurationLocationService and the trackers dereference it
     * directly.
     */
    private static BundleContext CONTEXT;
    /**
     * Written only by the tracker callbacks, so it stays null while no ICookieFilter service is
     * registered.
     */
    private static ICookieFilter cookieFilter;

    /**
     * Both SAT activators are kept so stop can stop the same instances that start created.
     */
    private BundleActivator satActivator;
    private BundleActivator satCommandProviderActivator;

    private ServiceTracker bundleLocalizationServiceTracker;
    private ServiceTracker cookieFilterServiceTracker;

    /**
     * Static so the static register method can set it; stop unregisters it and resets it to null.
     */
    private static ServiceRegistration defaultConfigLocationRegistration;

    /**
     * @return Returns the context.
     */
    public static BundleContext getBundleContext() {
        return CONTEXT;
    }

    /**
     * @return Returns the build id.
     */
    public static String getBuildId() {
        return ProductRegistry.getBuildId();
    }

    /**
     * @return Returns the cookie filter instance
     */
    public static ICookieFilter getCookieFilter() {
        return cookieFilter;
    }

    /**
     * @return Returns the product version.
     */
    public static String getProductVersion() {
        return ProductRegistry.getProductVersion();
    }

    /**
     * @return Returns the product bundle version.
     */
    public static String getProductBundleVersion() {
        return ProductRegistry.getProductBundleVersion();
    }

    /**
     * @return Returns the symbolic name of this service's bundle.
     */
    public static String getBundleSymbolicName() {
        // Returns null while the bundle is not started, instead of failing on the missing context.
        if (CONTEXT == null) return null;
        return CONTEXT.getBundle().getSymbolicName();
    }


    /**
     * @return Returns the system time (ms) at which this class was loaded.
     */
    public static final long getStartTime() {
        return START_TIME;
    }

    /**
     * The numbered steps run in a fixed order: everything after the context assignment reads
     * CONTEXT, so the SAT activators started before it see getBundleContext() return null.
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // turn off logging output
        LogLog.setQuietMode(true);

        // turn off SAT logging by default
        String key = "org.eclipse.soda.sat.core.util.logLevel"; //$NON-NLS-1$
        // An explicit non-empty setting is left alone; only an unset or empty property gets the
        // WARNING default.
        String value = System.getProperty(key);
        if (value == null || "".equals(value)) { //$NON-NLS-1$
            System.setProperty(key, "WARNING"); //$NON-NLS-1$
        }

        registerAgentSerializers();

        startSatActivators(context);

        /**
         * Assign the context to record that the service has been started.
         */
        CONTEXT = context;
        // Both providers route text and locales through ClientMessages, and they are installed
        // before the registry and readers start.
        initializeExtensionMessagesLocaleProvider();
        initializeCommonMessagesProvider();
        // This call installs the ExtensionRegistryReader provider, so it has to run before the
        // readers in the next call start.
        startExtensionRegistry();
        startExtensionRegistryReaders(context);
        // Opened last, so the cookie filter can be set only once the rest of the service is
        // initialized.
        openCookieFilterServiceTracker();
    }

    /**
     * Register the agent serializers.
     */
    private void registerAgentSerializers() {
        // Registers three nested or helper serializer classes, covering the transactional cache
        // values, transactional collections and UUID values.
        AgentSerializerHelper.registerSerializer(TransactionalCache.DistributedValueSerializer.class);
        AgentSerializerHelper.registerSerializer(TransactionalCollection.TransactionalCollectionSerializer.class);
        AgentSerializerHelper.registerSerializer(UUIDValueSerializer.class);
    }


    private BundleLocalization getBundleLocalization() {
        // Returns null when no BundleLocalization service is registered; the tracker must already
        // be open or this call fails.
        return (BundleLocalization) bundleLocalizationServiceTracker.getService();
    }


    private void startExtensionRegistry() {
        // The tracker is opened right before the lookup, so the registry gets whatever
        // localization service exists at this moment, possibly null.
        openBundleLocalizationServiceTracker();

        BundleLocalization service = getBundleLocalization();
        ClientLocalizingExtensionRegistry.setBundleLocalization(service);

        ClientLocalizingExtensionRegistry registry = getExtensionRegistry();
        registry.start();

        // Configure the extension registry ready for use
        ExtensionRegistryReader.IExtensionRegistryProvider provider = new ExtensionRegistryReader.IExtensionRegistryProvider() {
            // Looks the registry up through getDefault on every call rather than holding a
            // reference, so readers always get the current default instance.
            public IExtensionRegistry getRegistry() {
                return getExtensionRegistry();
            }
        };
        ExtensionRegistryReader.setExtensionRegistryProvider(provider);
    }

    public static void registerDefaultConfigurationLocationService() {
        // Throws NullPointerException if called while CONTEXT is null, that is, before start or
        // after stop; the registration has no properties.
        defaultConfigLocationRegistration = CONTEXT.registerService(IDefaultConfigurationLocation.class.getName(),
        new DefaultRepoConfigLocation(), null);
    }

    private ClientLocalizingExtensionRegistry getExtensionRegistry() {
        // The cast assumes getDefault returns a ClientLocalizingExtensionRegistry in this runtime.
        return (ClientLocalizingExtensionRegistry)ClientLocalizingExtensionRegistry.getDefault();
    }

    private void initializeExtensionMessagesLocaleProvider() {
        final InternalExtensionMessages messages = InternalExtensionMessages.getInstance();
        InternalExtensionMessages.ILocaleProvider clientLocaleProvider = createExtensionMessagesLocaleProvider();
        // Replaces any locale provider already set on the shared InternalExtensionMessages
        // instance.
        messages.setLocaleProvider(clientLocaleProvider);
    }

    private InternalExtensionMessages.ILocaleProvider createExtensionMessagesLocaleProvider() {
        return new InternalExtensionMessages.ILocaleProvider() {
            public Enumeration<Locale> getLocales() {
                return ClientMessages.getLocales();
            }
        };
    }

    private InternalCommonMessages.ICommonMessagesProvider createDefaultCommanMessagesProvider() {
        return new  InternalCommonMessages.ICommonMessagesProvider() {
            public String getString(Object receiver, String messageBundleClassName, String id) {
                // Delegates every lookup unchanged to ClientMessages, which resolves the message
                // bundle class and id.
                return ClientMessages.getString(receiver, messageBundleClassName, id);
            }
        };
    }


    private void initializeCommonMessagesProvider() {
        InternalCommonMessages.ICommonMessagesProvider commonMessageProvider = createDefaultCommanMessagesProvider();
        InternalCommonMessages.setServerMessages(commonMessageProvider);
    }

    private void startExtensionRegistryReaders(BundleContext context) {
        // ServiceProviderRegistry starts first because the OsgiServicesManager built next wraps
        // that same instance.
        ServiceProviderRegistry.INSTANCE.start();
        initalizeOsgiServicesManager(context);
        MigrationStatusChangeListenerRegistry.INSTANCE.start();
        ItemMigrationHandlerRegistry.INSTANCE.start();
        NewTypeHandlerRegistry.INSTANCE.start();
        DataMigrationHandlerRegistry.INSTANCE.start();
        RepoConsolidationHandlerRegistry.INSTANCE.start();
        CrudServiceRegistry.INSTANCE.start();
        TextIndexerRegistry.INSTANCE.start();
        ComponentPermissionParticipantRegistry.INSTANCE.start();
        ChangeEventContextResolverRegistry.INSTANCE.start();
        ItemETagProviderRegistry.INSTANCE.start();
        ServerRenameHandlerRegistry.INSTANCE.start();
        GlobalServerRenameHandlerRegistry.INSTANCE.start();
        FinalizeHybridApplicationMigrationHandlerRegistry.INSTANCE.start();
        RenameComponentURLExtensionRegistryReader.INSTANCE.start();
    }

    private void initalizeOsgiServicesManager(BundleContext context) {
        // Installed as the static manager instance; stopExtensionRegistryReaders sets it back to
        // null after the registry stops.
        OsgiServicesManager servicesManager = new OsgiServicesManager(ServiceProviderRegistry.INSTANCE, context);
        OsgiServicesManager.setInstance(servicesManager);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Closing the tracker calls removedService for the tracked filter, which sets cookieFilter
        // back to null.
        closeCookieFilterServiceTracker();
        // Readers stop before the registry they read from is stopped.
        stopExtensionRegistryReaders();
        stopExtensionRegistry();

        /**
         * Remove the service record.
         */
        CONTEXT = null;

        // Runs after CONTEXT is cleared, mirroring start, where the SAT activators started before
        // it was set.
        stopSatActivators(context);

        // Only unregisters when registerDefaultConfigurationLocationService was called during this
        // bundle's lifetime.
        if (defaultConfigLocationRegistration != null) {
            defaultConfigLocationRegistration.unregister();
            defaultConfigLocationRegistration = null;
        }
    }

    private void stopExtensionRegistry() {
        // The provider is cleared before the registry stops, so ExtensionRegistryReader cannot
        // return a registry that is shutting down.
        ExtensionRegistryReader.setExtensionRegistryProvider(null);
        ClientLocalizingExtensionRegistry registry = getExtensionRegistry();
        registry.stop();
        ClientLocalizingExtensionRegistry.setBundleLocalization(null);
        closeBundleLocalizationServiceTracker();
    }

    private void stopExtensionRegistryReaders() {
        // Mostly the reverse of the start sequence; RenameComponentURLExtensionRegistryReader is
        // stopped just before ServiceProviderRegistry instead of first.
        FinalizeHybridApplicationMigrationHandlerRegistry.INSTANCE.stop();
        GlobalServerRenameHandlerRegistry.INSTANCE.stop();
        ServerRenameHandlerRegistry.INSTANCE.stop();
        ItemETagProviderRegistry.INSTANCE.stop();
        ChangeEventContextResolverRegistry.INSTANCE.stop();
        ComponentPermissionParticipantRegistry.INSTANCE.stop();
        CrudServiceRegistry.INSTANCE.stop();
        RepoConsolidationHandlerRegistry.INSTANCE.stop();
        DataMigrationHandlerRegistry.INSTANCE.stop();
        ItemMigrationHandlerRegistry.INSTANCE.stop();
        MigrationStatusChangeListenerRegistry.INSTANCE.stop();
        RenameComponentURLExtensionRegistryReader.INSTANCE.stop();
        ServiceProviderRegistry.INSTANCE.stop();
        OsgiServicesManager.setInstance(null);
    }

    private void startSatActivators(BundleContext context) throws Exception {
        // The SAT core activator starts before the command provider activator, and
        // stopSatActivators stops them in the opposite order.
        satActivator = new Activator();
        satActivator.start(context);
        satCommandProviderActivator = new org.eclipse.soda.sat.internal.equinox.console.cmdprov.bundle.Activator();
        satCommandProviderActivator.start(context);
    }

    private void stopSatActivators(BundleContext context) throws Exception{
        // Fields are nulled after stopping, so a second stop without a new start throws
        // NullPointerException.
        satCommandProviderActivator.stop(context);
        satCommandProviderActivator = null;
        satActivator.stop(context);
        satActivator = null;
    }

    private void openBundleLocalizationServiceTracker() {
        String name = BundleLocalization.class.getName();
        // With a null customizer the tracker keeps the service itself and calls none of the
        // callbacks in this class.
        bundleLocalizationServiceTracker = new ServiceTracker(CONTEXT, name, null);
        bundleLocalizationServiceTracker.open();
    }

    private void closeBundleLocalizationServiceTracker() {
        bundleLocalizationServiceTracker.close();
        bundleLocalizationServiceTracker = null;
    }

    private void openCookieFilterServiceTracker() {
        String name = ICookieFilter.class.getName();
        // Passing this makes the tracker call addingService and removedService, which keep the
        // static cookieFilter field in step.
        cookieFilterServiceTracker = new ServiceTracker(CONTEXT, name, this);
        cookieFilterServiceTracker.open();
    }

    private void closeCookieFilterServiceTracker() {
        cookieFilterServiceTracker.close();
        cookieFilterServiceTracker = null;
    }

    public Object addingService(ServiceReference reference) {
        // The object returned is what the tracker records; a non-ICookieFilter object is still
        // tracked but not stored. With several filters, each addition overwrites the field.
        Object service = CONTEXT.getService(reference);
        if (service instanceof ICookieFilter)
            cookieFilter = (ICookieFilter) service;
        return service;
    }

    /**
     * Property changes on a tracked service leave the stored filter as it is.
     */
    public void modifiedService(ServiceReference reference, Object service) {
    }

    public void removedService(ServiceReference reference, Object service) {
        // Any removed ICookieFilter clears the field, even if another filter is still registered.
        if (service instanceof ICookieFilter)
            cookieFilter = null;
    }
}
