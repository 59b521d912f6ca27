package com.ibm.team.repository.service;

import com.ibm.team.jfs.app.util.registry.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.internal.ActivationUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor;
import com.ibm.team.repository.service.productregistry.ProductRegistry;
import com.ibm.team.repository.service.vvc.IPLEEnablementCacheProvider;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Tracks available repository products and features for long term
 * configuration-awareness.
 */
public enum SimpleServerDescription {
    /**
     * Singleton holder. The constructor below starts the product registry as soon as the enum
     * class is initialized.
     */
    INSTANCE;

    /**
     * Enum constants are built before the other static fields, so this is still null while the
     * constructor runs. That is why the listener checks log for null.
     */
    private static JazzLog log = JazzLog.getLog(SimpleServerDescription.class);

    /**
     * System property to override configuration-awareness.  The property value can either be
     * "true" or "false" to override the detection and force a particular value.  The 
     * property value can also be a comma-delimited list of product IDs which, if 
     * present, will force the system to be configuration-aware.
     */
    private static final String CONFIGURATION_AWARE_OVERRIDE_PROPERTY_NAME = "com.ibm.team.repository.service.internal.configurationAware"; //$NON-NLS-1$

    /**
     * A system property to enable fine grained components.
     */
    private static final String FINE_GRAINED_COMPONENTS_ENABLE_PROPERTY_NAME = "com.ibm.team.repository.service.internal.fineGrainedComponents.enable"; //$NON-NLS-1$
    
    /**
     * A system property that controls whether only a single configuration is allowed.
     * The default (absence of setting) is "projectArea", which allows the setting 
     * to be controlled at the project area level.
     * A value of "true" prevents multi configuration support and allows single configuration
     * level artifacts to be stored in repository.
     * A value of "false" allows multi-Configuration artifacts to be stored in repository.
     */
    private static final String SINGLE_CONFIGURATION_ONLY = "com.ibm.team.repository.service.internal.singleConfigurationOnly"; //$NON-NLS-1$ 

    /**
     * The system property value to enable Fine Grained Components.
     */
    private static final String FINE_GRAINED_COMPONENTS_ENABLE_PROPERTY_VALUE = "22222222-2222-2222-2222-222222222222"; //$NON-NLS-1$

    /**
     * Property value that leaves multi-Configuration support to be decided
     * per project area.
     */
    private static final String MC_PROJECTAREA_PROPERTY_VALUE = "projectArea"; //$NON-NLS-1$

    /**
     * Determines whether the system is configuration aware
     * @return true if the system is configuration-aware, false otherwise.
     * 
     * @see #initializeConfigurationAwareSetting()
     */
    public boolean isConfigurationAware() {
        // Double-checked lazy init on a volatile field. While the result is false the registry
        // keeps running, and the listener can reset the value to null so it is computed again.
        if (configurationAware == null) {
            synchronized(this) {
                // Once registry is null, the mode has been fixed as configuration-aware and is
                // never computed again.
                if (configurationAware == null && registry != null) {
                    configurationAware = initializeConfigurationAwareSetting();
                    if (configurationAware) {
                        log.infoMsg("SimpleServerDescription.ConfigurationAwareMode", new Object[0]); //$NON-NLS-1$
                        
                        // We no longer care about changing to configuration aware mode, so stop the registry.
                        registry.stop();
                        registry = null;
                    }
                }
            }
        }
        
        return configurationAware;
    }    

    public boolean isMultipleConfigurationsEnabled() {
        return isMultipleConfigurationsEnabled(null);
    }

    public boolean isMultipleConfigurationsEnabled(IConfigurationHandle configuration) {
        
        // A configuration-unaware system never has multiple configurations, whatever the property
        // says.
        if (!isConfigurationAware()) {
            return false;
        }
        
        switch (getMultipleConfigurationsEnablement()) {
            case enabled:
                return true;
            case disabled:
                return false;
            case projectArea:
                // With no explicit configuration, the one from the current service context is
                // used. If there is none, the answer is false.
                if (configuration == null) {
                    configuration = TeamServiceContext.getCurrent().getConfiguration();
                    if (configuration == null) {
                        return false;
                    }
                }
                // Asked on every call. Only the enablement mode is cached, not the
                // per-configuration answer.
                return checkPLEEnablementCache(configuration);
            default:
                return false;
                
        }
    }

    /**
     * The property name says "single configuration only", so the values are inverted.
     * "projectArea" (exact case) maps to projectArea. Any casing of "true" maps to disabled.
     * Anything else, including "false", "yes" or "", maps to enabled.
     */
    private MultipleConfigurationsEnablement getMultipleConfigurationsEnablement() {
        if (multipleConfigurationEnabled == null) {
            String mcProperty = System.getProperty(SINGLE_CONFIGURATION_ONLY, MC_PROJECTAREA_PROPERTY_VALUE);
            if (MC_PROJECTAREA_PROPERTY_VALUE.equals(mcProperty)) {
                multipleConfigurationEnabled = MultipleConfigurationsEnablement.projectArea;
            } else if (Boolean.parseBoolean(mcProperty)) {
                multipleConfigurationEnabled = MultipleConfigurationsEnablement.disabled;
            } else {
                multipleConfigurationEnabled = MultipleConfigurationsEnablement.enabled;
            }
        }
        return multipleConfigurationEnabled;
    }

    /**
     * Asks the PLE enablement cache whether multi Configurations support is enabled
     * for the given configuration. The result is not cached here.
     * @return true if enabled, false otherwise or if the cache provider is unavailable.
     */
    private boolean checkPLEEnablementCache(IConfigurationHandle configuration) {
        try {
            // Looked up on each call. A missing provider or a registry error both count as not
            // enabled.
            IPLEEnablementCacheProvider provider = OsgiServicesManager.INSTANCE.getService(IPLEEnablementCacheProvider.class, null);
            if (provider != null) {
                return provider.getPLEEnablementCache().isConfigurationEnabled(configuration);
            } else {
                log.error("SimpleServerDescription failed to optain a reference to IPLEEnablementCacheProvider");
                return false;
            }
        } catch (TeamServiceRegistryException e) {
            log.error("SimpleServerDescription failed to optain a reference to IPLEEnablementCacheProvider", e);
            return false;
        }
    }

    
    /**
     * Not aware gives false here. An unaware system is not reported as single-configuration-only.
     */
    public boolean isSingleConfigurationOnly() {
        if (isConfigurationAware() && !isMultipleConfigurationsEnabled()) {
            return true;
        }
        return false;
    }
    
    /**
     * Reset cached singleConfigurationOnly setting
     */
    public void resetMutlipleConfigurationsEnabled() {
        // The next call reads the system property again.
        multipleConfigurationEnabled = null;
    }

    /**
     * Determines whether fine grained components are enabled.
     * 
     * @return true if fine grained components are enabled, false otherwise.
     */
    public boolean isFineGrainedComponentsEnabled() {
        // Checked before the cache, so an unaware system returns false without reading the
        // property or caching anything.
        if (!isConfigurationAware()) {
            return false;
        }
        if (fineGrainedComponentsEnabled == null) {
            synchronized(this) {
                if (fineGrainedComponentsEnabled == null) {
                    String propertyValue = System.getProperty(FINE_GRAINED_COMPONENTS_ENABLE_PROPERTY_NAME, "false"); //$NON-NLS-1$
                    // Only the exact GUID constant, in any case, enables the feature. A value of
                    // "true" does not.
                    fineGrainedComponentsEnabled = FINE_GRAINED_COMPONENTS_ENABLE_PROPERTY_VALUE.equalsIgnoreCase(propertyValue);
                    if (!fineGrainedComponentsEnabled) {
                        // Falls back to the activation feature flag when the property does not
                        // enable it.
                        fineGrainedComponentsEnabled = ActivationUtil.isFeatureEnabled("FGC"); //$NON-NLS-1$
                    }
                    if (fineGrainedComponentsEnabled) {
                        log.warn("The Fine Grained Component feature is enabled.  This feature is under active development and is not ready for production use."); //$NON-NLS-1$
                    }
                }
            }
        }
        return fineGrainedComponentsEnabled;
    }
    
    /**
     * Reset cached fine grained components enabled setting.
     */
    public void resetFineGrainedComponentsEnabled() {
        // The next call reads the property and the feature flag again.
        fineGrainedComponentsEnabled = null;
    }

    /**
     * Determines whether the registry has been stopped.  
     * 
     * Synchronize on the {@link #INSTANCE} when using this value to 
     * avoid race conditions with shutting down the registry.
     * @return true if the registry has stopped, false otherwise.
     */
    protected synchronized boolean registryHasStopped() {
        // registry becomes null only after configuration-aware mode has been fixed.
        if (registry == null) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Listens for new repository products.  If a new repository product is
     * added, then the description cache needs to be reset.  Installing a new
     * repository product may force the server to be configuration-aware, so
     * we want to take that into account in case the activation state changes
     * during runtime (without a server restart).
     */
    private static class ListenerForNewProductsAdded extends BasicExtensionRegistryReaderListener<IProductElementDescriptor>
        implements ExtensionRegistryReaderListener<IProductElementDescriptor> {
        
        /**
         * Not final. It is set once by the constructor and used as the lock shared with
         * isConfigurationAware.
         */
        SimpleServerDescription description; 
        
        public ListenerForNewProductsAdded(SimpleServerDescription desc) {
            description = desc;
        }
        
        @Override
        public void handleExtensionAdded(IConfigurationElement element,
                IProductElementDescriptor descriptor) throws Exception {
            // The log may not be initialized yet
            if (log != null) {
                log.debug("product extension added, resetting configurationAware"); //$NON-NLS-1$
            }
            // The same lock as isConfigurationAware, so a reset cannot slip in after the registry
            // was stopped. After the stop, the fixed true value is kept.
            synchronized(description) {
                if (!description.registryHasStopped()) {
                    description.configurationAware = null;
                }
            }
        }
    }
    
    private enum MultipleConfigurationsEnablement {
        enabled,
        disabled,
        projectArea
    }
    
    /**
     * Determines whether the system is configuration-aware or not.  Checks for a system property
     * override, or checks for the presence of any registered configuration-aware product.
     * @return true if configuration-aware, false otherwise.
     */
    private boolean initializeConfigurationAwareSetting() {
        // A non-null override wins. Null means no decision, and the registry scan decides.
        Boolean override = getConfigurationAwarePropertyOverride();
        if (override != null) {
            return override;
        }
        
        return areAnyConfigurationAwareProductsRegistered();
    }

    /**
     * Gets the configuration-aware override property.  Returns null if the property was not specified.
     * If there was a parsable value for the property, it can be either "true" or "false", or
     * a comma-delimited list of one or more keys in the product registry.  If one or more 
     * registered products has a matching ID, force the system to be configuration-aware.
     * 
     * @return the value of the {@link #CONFIGURATION_AWARE_OVERRIDE_PROPERTY_NAME} property, or
     * null if it was not set, the value of the property was unparsable, or no registered product matched
     */
    private Boolean getConfigurationAwarePropertyOverride() {
        // "default" is the sentinel for unset, so setting the property literally to "default" also
        // counts as unset.
        String property = System.getProperty(CONFIGURATION_AWARE_OVERRIDE_PROPERTY_NAME, "default"); //$NON-NLS-1$
        
        if ("default".equals(property)) { //$NON-NLS-1$
            log.debug("Config-aware system property unset"); //$NON-NLS-1$
            return null;
        }
        
        // "true" and "false" match in any case. Anything else is treated as a product ID list.
        if ("true".equalsIgnoreCase(property)) { //$NON-NLS-1$
            log.warn("Using config-aware system property to force the system to be configuration-aware"); //$NON-NLS-1$
            return true;
        } else if ("false".equalsIgnoreCase(property)) { //$NON-NLS-1$
            log.warn("Using config-aware system property to force the system to be configuration-unaware"); //$NON-NLS-1$
            return false;
        }
        
        // No trimming is done. "a, b" gives "a" and " b", and " b" never matches. Only an
        // all-comma value such as ",," gives length 0, because String.split drops trailing empty
        // strings.
        String[] productIdsFromProperty = property.split(","); //$NON-NLS-1$
        if (productIdsFromProperty.length == 0) {
            log.warn("Could not parse config-aware system property, ignoring.  Property value:  {0}", new Object[] { property }); //$NON-NLS-1$
            return null;
        }
        
        // registry is non-null here, since this runs only from isConfigurationAware while holding
        // the lock with registry != null.
        List<IProductElementDescriptor> descriptors = registry.getDescriptors();
        for (IProductElementDescriptor descriptor : descriptors) {
            String productId = descriptor.getIdAttribute();
            for (String productIdFromProperty : productIdsFromProperty) {
                // Exact, case-sensitive comparison with each registered product ID.
                if (productId.equals(productIdFromProperty)) {
                   log.warn("A registered product matched a value from the config-aware system property, forcing system to be config-aware."); //$NON-NLS-1$
                   return true;
                }
            }
        }
        
        log.debug("No registered product matched a value from the config-aware system property."); //$NON-NLS-1$
        // No match returns null rather than false, so the registry scan still runs.
        return null;
    }

    /**
     * Determines whether any configuration-aware products are in the product registry.
     * @return true if any registered product is configuration aware, false otherwise.
     */
    private boolean areAnyConfigurationAwareProductsRegistered() {
        
        // The first configuration-aware product found decides the result.
        List<IProductElementDescriptor> descriptors = registry.getDescriptors();
        for (IProductElementDescriptor descriptor : descriptors) {
            if ( descriptor.isConfigurationAware()) {
                log.debug("The product {0} is configuration-aware, so the system is configuration-aware", new Object[] { descriptor.getNameAttribute() }); //$NON-NLS-1$
                return true;
            }
        }

        log.debug("No configuration-aware products are enabled, system is configuration-unaware"); //$NON-NLS-1$
        return false;
    }
    
    /**
     * Gets the directory to store private component data. This is a
     * directory named after the context path under the JAZZ_HOME directory.
     * @return null if the directory cannot be determined, File directory otherwise.
     */
    public File getAppConfigDir() {

        // Cached only once non-null. Without JAZZ_HOME or a context path, every call retries the
        // lookup.
        if (appConfigDir == null) {
            //Retrieve the context path from properties set/unset at the bootstrap
            String contextPath = RepoServiceBundleActivator.getBundleContext().getProperty("jazz.contextPath"); //$NON-NLS-1$
            if (contextPath == null) {
                contextPath = System.getProperty("com.ibm.team.repository.provision.context.path"); //$NON-NLS-1$
            }
            
            // Revert back to calculating the context path from the System Property
            if (contextPath == null) {
                String serverUri = System.getProperty("server.uri", ""); //$NON-NLS-1$ //$NON-NLS-2$
                if (!serverUri.isEmpty()) {
                    int index = serverUri.lastIndexOf('/');
                    contextPath = serverUri.substring(index + 1);
                }
            }

            if (contextPath == null) {
                return null;
            }

            File jh = getJazzHome();
            if (jh != null) {
                appConfigDir = new File(jh, contextPath);
            }

            // Failure to create the directory is only logged at debug level. The File is still
            // cached and returned even if it does not exist.
            if (appConfigDir != null && !appConfigDir.exists()) {
                if (!appConfigDir.mkdirs()) {
                    log.debug("Could not create config dir " + appConfigDir.getAbsolutePath()); //$NON-NLS-1$
                }
            }
        }
        return appConfigDir;
    }
    
    /**
     * Determines the location of JAZZ_HOME directory.
     * @return The Jazz home directory, or null if it is not set.
     */
    public File getJazzHome() {
        if (jazzHome == null ) {
            String path = System.getProperty("JAZZ_HOME"); //$NON-NLS-1$

            if (path == null) {
                // Not cached, so a JAZZ_HOME set later is picked up.
                return null;
            }
            
            // Backslashes are normalized first, so a Windows path is also checked for ":/" below.
            path = path.replace('\\', '/');
            
            // A value containing ":/" is parsed as a URI and must be an absolute file: URI such as
            // "file:/opt/jazz". File(URI) throws IllegalArgumentException for anything else.
            if (path.indexOf(":/") != -1) { //$NON-NLS-1$
                jazzHome = new File(URI.create(path));
            } else {
                jazzHome = new File(path);
            }
        }
        
        return jazzHome;
    }

    /**
     * Non-null until configuration-aware mode is fixed, then null for good.
     */
    private ProductRegistry registry;
    private File appConfigDir;
    private File jazzHome;

    /**
     * Null means not yet computed. volatile is required for the double-checked locking in the
     * getters.
     */
    private volatile Boolean configurationAware = null;
    private volatile Boolean fineGrainedComponentsEnabled = null;
    private volatile MultipleConfigurationsEnablement multipleConfigurationEnabled = null;

    /**
     * Runs during enum class initialization, before log is assigned.
     */
    SimpleServerDescription() {
        registry = new ProductRegistry();
        // The listener is added before start() so that products found while the registry starts
        // are reported too.
        ListenerForNewProductsAdded listener = new ListenerForNewProductsAdded(this);
        registry.addListener(listener);
        registry.start();
    }
}
