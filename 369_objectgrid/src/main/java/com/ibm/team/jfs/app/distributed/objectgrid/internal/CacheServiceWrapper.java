/*
 * Wraps the distributed data service so a component runtime can start and stop it. activate
 * chooses the backing implementation: a grid cache service reached through a catalog server, one
 * found through a cluster id and multicast address, or an in-memory service when neither applies
 * or configuration cannot be read. Every map, value, signal and cluster query is then delegated to
 * that service. Failures inside activate are not thrown; they are kept in activationThrowable and
 * rethrown by the first delegated call. activate reads the bound config service and, for a grid
 * service, the config location and provision service, while deactivate shuts the grid down and
 * clears the state, all under activationLock.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.config.IDefaultConfigurationLocation;
import com.ibm.team.jfs.app.config.internal.ActivationException;
import com.ibm.team.jfs.app.config.internal.ActivationUtil;
import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer;
import com.ibm.team.jfs.app.distributed.IDistributedSignal;
import com.ibm.team.jfs.app.distributed.IDistributedValue;
import com.ibm.team.jfs.app.distributed.InMemoryDataService;
import com.ibm.team.jfs.app.distributed.internal.AbstractDistributedDataService;
import com.ibm.team.jfs.app.distributed.objectgrid.CacheService;
import com.ibm.team.jfs.app.distributed.objectgrid.CacheService.BackingMapReplicationCategory;
import com.ibm.team.jfs.app.distributed.objectgrid.CacheService.BackingMapReplicationConfigurations;
import com.ibm.team.jfs.app.distributed.objectgrid.CacheServiceFactory;
import com.ibm.team.jfs.app.distributed.objectgrid.CacheServiceFactory.LocalContainerConfiguration;
import com.ibm.team.repository.provision.IProvisionService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.FileLocator;

/**
 * This service wraps a {@link CacheService} so that it can be started and stopped by the component activation and deactivation.  Additionally,
 * if no CacheService is configured, this wrapper will back the distributed map with an instance of {@link InMemoryDataService}.
 */
public class CacheServiceWrapper extends AbstractDistributedDataService implements IExtremeScaleVersionChecker {
    /**
     * System property read by getApplicationName; only the exact value "false" disables the
     * application-name lookup, which makes getGridName fall back to the cluster id.
     */
    private static final String CHECK_GRIDS = "com.ibm.team.jfs.app.distributed.objectgrid.CacheService.checkGrids"; //$NON-NLS-1$

    /**
     * Parsed by getIntegerProperty, with DEFAULT_TX_TIMEOUT used when the value is absent, not a
     * number or not positive.
     */
    private static final String CLUSTER_TRANSACTION_TIMEOUT = "com.ibm.team.repository.cluster.transactionTimeout"; //$NON-NLS-1$

    /**
     * Copied into the local container configuration with no fallback, so a non-numeric value makes
     * activation fail.
     */
    private static final String CLUSTER_LOCK_TIMEOUT = "com.ibm.team.repository.cluster.lockTimeout"; //$NON-NLS-1$

    private static final String CLUSTER_TRANSACTION_RETRY_TIMEOUT = "com.ibm.team.repository.cluster.transactionRetryTimeout"; //$NON-NLS-1$

    private static final String CLUSTER_ID_PROPERTY = "com.ibm.team.repository.cluster.id"; //$NON-NLS-1$

    private static final String CLUSTER_MULTICAST_PROPERTY = "com.ibm.team.repository.cluster.multicastAddress"; //$NON-NLS-1$

    /**
     * Legacy name for the catalog server setting; still read, but CATALOG_SERVER_PROPERTY wins
     * when both are set.
     */
    private static final String OLD_CATALOG_SERVER_PROPERTY = "com.ibm.team.repository.cluster.catalogServerURL"; //$NON-NLS-1$

    private static final String CATALOG_SERVER_PROPERTY = "com.ibm.team.repository.cluster.catalogServer"; //$NON-NLS-1$

    /**
     * Only consulted on the catalog-server path; the cluster-id path builds a local container
     * configuration regardless of this value.
     */
    private static final String USE_LOCAL_CONTAINER_PROPERTY = "com.ibm.team.repository.cluster.createLocalContainer"; //$NON-NLS-1$

    private static final String PARITIONS = "com.ibm.team.repository.cluster.partitions"; //$NON-NLS-1$

    private static final String USE_DEVELOPMENT_MODE = "com.ibm.team.repository.cluster.useDevelopmentMode"; //$NON-NLS-1$

    private static final String GRID_NAME_PROPERTY = "com.ibm.team.repository.cluster.gridName"; //$NON-NLS-1$

    private static final String DEFAULT_REPLICATION_POLICY_PROPERTY = "com.ibm.team.repository.cluster.defaultReplicationPolicy"; //$NON-NLS-1$

    private static final String DEFAULT_REPLICATION_CATEGORY_PROPERTY = "com.ibm.team.repository.cluster.defaultReplicationCategory"; //$NON-NLS-1$

    /**
     * Suffixes appended to a map name to form per-map properties; the category suffix is looked up
     * before the policy suffix.
     */
    private static final String REPLICATION_PROPERTY_SUFFIX = ".replicationPolicy"; //$NON-NLS-1$

    private static final String REPLICATION_CATEGORY_SUFFIX = ".replicationCategory"; //$NON-NLS-1$

    private static final String IS_CUSTOM_MAP_PROPERTY_SUFFIX = ".isCustomMap"; //$NON-NLS-1$

    private static final String IS_IN_CLUSTER = "com.ibm.team.repository.cluster.isInCluster"; //$NON-NLS-1$

    /**
     * Logs under CacheServiceFactory's category, so these messages appear alongside the factory's
     * own.
     */
    private static final Log LOG = LogFactory.getLog(CacheServiceFactory.class);

    /**
     * Fallbacks used by getIntegerProperty for the transaction and retry timeouts.
     */
    private static final int DEFAULT_TX_TIMEOUT = 5;
    private static final int DEFAULT_RETRY_TIMEOUT = 60;

    /**
     * Feature name checked by ActivationUtil in the configuration directory, and only when a grid
     * service was created.
     */
    private static final String ACTIVATION_FEATURE = "ClusterSupport"; //$NON-NLS-1$
    private static final String NLS_MISSING_ACTIVATION_CODE = "CacheServiceWrapper.MissingActivationCode"; //$NON-NLS-1$
    private static final String NLS_MISSING_GRID_NAME = "CacheServiceWrapper.MissingGridname"; //$NON-NLS-1$

    /**
     * Guards the service state fields; it is held while the realService and activationThrowable fields are read or changed and
     * while calls are delegated to the realService.
     */
    private final ReadWriteLock activationLock = new ReentrantReadWriteLock();

    /**
     * Either an InMemoryDataService or a CacheService once activate succeeds; null after
     * deactivate, which makes ensureServiceActivated reject delegated calls.
     */
    private IDistributedDataService realService;
    private IConfigurationPropertiesService configService;
    private IDefaultConfigurationLocation configLocation;
    /**
     * Failure captured by activate; rethrown, wrapped, by ensureServiceActivated on each delegated
     * call until the next activate or deactivate clears it.
     */
    private Throwable activationThrowable;
    /**
     * Set only when a grid service was created; deactivate runs it once to shut that service down
     * and then drops it.
     */
    private Runnable onDeactivateRunnable;
    private IProvisionService provisionService;
    /**
     * Created and started by activate only on the grid path, read by the replication overrides,
     * and stopped by deactivate.
     */
    private BackingMapConfigExtensionRegistryReader backingMapConfigRegistry;

    /**
     * Takes the write lock so the binding cannot change while activate or a delegated call is
     * running.
     */
    public void setConfigService(IConfigurationPropertiesService config) {
        Lock writeLock = activationLock.writeLock();
        writeLock.lock();
        try {
            configService = config;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Clears the reference whatever instance is passed; a later activate then cannot read
     * properties and falls back to the in-memory service.
     */
    public void unsetConfigService(IConfigurationPropertiesService config) {
        Lock writeLock = activationLock.writeLock();
        writeLock.lock();
        try {
            configService = null;
        } finally {
            writeLock.unlock();
        }
    }

    public void setConfigLocation(IDefaultConfigurationLocation configLocation) {
        Lock writeLock = activationLock.writeLock();
        writeLock.lock();
        try {
            this.configLocation = configLocation;
        } finally {
            writeLock.unlock();
        }
    }

    public void unsetConfigLocation(IDefaultConfigurationLocation configLocation) {
        Lock writeLock = activationLock.writeLock();
        writeLock.lock();
        try {
            this.configLocation = null;
        } finally {
            writeLock.unlock();
        }
    }

    public void setProvisionService(IProvisionService ps) {
        Lock writeLock = activationLock.writeLock();
        writeLock.lock();
        try {
            provisionService = ps;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Without a provision service, getApplicationName derives the name from the configuration
     * location instead.
     */
    public void unsetProvisionService(IProvisionService ps) {
        Lock writeLock = activationLock.writeLock();
        writeLock.lock();
        try {
            provisionService = null;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Absent or blank means no local container; otherwise Boolean.parseBoolean applies, so only
     * "true" in any case gives true and a value such as "yes" gives false.
     */
    private boolean shouldStartLocalContainer() {
        String value = configService.getString(USE_LOCAL_CONTAINER_PROPERTY);
        if (null == value || 0 == value.trim().length()) {
            return false;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * Returns null when no local container was requested, which is what the catalog-server factory
     * call receives in that case.
     */
    private CacheServiceFactory.LocalContainerConfiguration getLocalContainerConfig() {
        if (!shouldStartLocalContainer()) {
            return null;
        }
        return createLocalCacheConfig();
    }

    /**
     * Runs entirely under the write lock; every Throwable, including those from the catalog retry
     * loop, is caught at the end and stored, so activate itself never throws.
     */
    public void activate() {
        Lock writeLock = activationLock.writeLock();
        writeLock.lock();
        try {
            // Clean up any previously set state
            this.activationThrowable = null;

            // Decided by a JVM system property read through Boolean.getBoolean.
            if (isExecutingLocalRepotoolsCommand()) {
                // Local repotools commands run against an in-memory data service; anything written to it is lost.
                this.realService = new InMemoryDataService();
                return;
            }

            // Probes the configuration first; if it cannot be read, none of the cluster properties
            // below can be, so the in-memory service is used and activation succeeds.
            try {
                // Lookup is executed to see if the configuration service has the configuration loaded. If an exception is thrown we
                // are not going to configure the grid.
                configService.getAllProperties();
            } catch (Throwable e) {
                LOG.debug("Configuration properties cannot be fetched, so the distributed data service cannot be configured:", //$NON-NLS-1$
                        e);
                LOG.debug("Using the in-memory distributed data service implementation instead"); //$NON-NLS-1$
                this.realService = new InMemoryDataService();
                return;
            }

            // Null outside WAS; the helpers below treat a non-null class as running in WAS.
            Class WASAdminServiceFactory = getWASAdminServiceFactory();
            boolean isInCluster = isRunningInCluster(WASAdminServiceFactory);
            // These three are looked up only when in a cluster; otherwise all stay null, neither
            // connection branch runs and the in-memory service is chosen.
            String clusterId = isInCluster ? lookupStringConfig(CLUSTER_ID_PROPERTY) : null;
            String gridName = isInCluster ? getGridName(clusterId, WASAdminServiceFactory) : null;
            String catalogServerURL = isInCluster ? getCatalogServerConfigValue() : null;
            // The catalog path is taken when a catalog URL is configured, or when a grid name
            // exists in WAS; in WAS the URL passed on is null because a configured one is rejected
            // just below.
            boolean startServerFromCatalogURL = (null != catalogServerURL)
                    || (null != gridName && isInWAS(WASAdminServiceFactory));

            CacheService mapService = null;
            if (startServerFromCatalogURL) {
                // In WAS the catalog server must come from the server's own configuration, so a
                // configured URL aborts activation.
                if (isInWAS(WASAdminServiceFactory) && null != catalogServerURL) {
                    throw new IllegalStateException(
                            "Manually specifying the catalog server through configuration properties is not supported when deploying into WAS. The catalog server used by eXtreme Scale should be configured by following the eXtreme Scale documentation to specify the catalog server from the deployment manager."); //$NON-NLS-1$
                }
                // Each failed attempt waits one second, and once more than 60000 ms have passed
                // since startTime the failure is rethrown; with instant failures that is about 61
                // attempts. The rethrown exception, like an interrupted sleep, is wrapped in a
                // RuntimeException by the inner catch. The write lock stays held throughout, so
                // delegated calls wait.
                long startTime = System.currentTimeMillis();
                while (true) {
                    try {
                        mapService = CacheServiceFactory.createCacheServiceFromCatalogURL(gridName, catalogServerURL,
                                getLocalContainerConfig());
                        break;
                    } catch (Exception e) {
                        LOG.warn(MessageFormat
                                .format("The catalog server at {0} was not available.  Another attempt to connect to the server will happen in 1 second.", //$NON-NLS-1$
                                        catalogServerURL));
                        try {
                            Thread.sleep(1000);
                            if ((System.currentTimeMillis() - startTime > 60000L)) {
                                LOG.error("The catalog server was not available after 60 seconds of waiting."); //$NON-NLS-1$
                                throw e;
                            }
                        } catch (Throwable e1) {
                            throw new RuntimeException(e1);
                        }
                    }
                }
            } else if (clusterId != null) {
                // May be null, since lookupStringConfig turns a missing or blank value into null.
                String multicastAddress = lookupStringConfig(CLUSTER_MULTICAST_PROPERTY);
                try {
                    // Unlike the catalog path, always passes a local container configuration.
                    mapService = CacheServiceFactory.createCacheServiceFromClusterId(gridName, clusterId,
                            multicastAddress, createLocalCacheConfig());
                } catch (IOException e) {
                    String message = MessageFormat
                            .format(Messages
                                    .getServerString("CacheServiceFactory.FailureConnectingToDistributedCache"), clusterId); //$NON-NLS-1$
                    // The message names the cluster id; activate's outer catch then stores this
                    // exception.
                    throw new RuntimeException(message, e);
                }
            }

            // Neither branch produced a grid service, so the in-memory service is used.
            if (null == mapService) {
                // use in-memory data service
                realService = new InMemoryDataService();
            } else {
                // The application name can be null when the grid check system property is "false".
                mapService.setApplicationName(getApplicationName());

                // Check for the activation code
                try {
                    // FileLocator.toFileURL resolves the location to a local file URL; spaces are
                    // encoded because the URI constructor rejects raw spaces, and the activation
                    // check runs in the directory holding the configuration file. A non-file URL
                    // skips the check.
                    URL configFile = this.configLocation.getLocation();
                    configFile = FileLocator.toFileURL(configFile);
                    if (configFile.getProtocol().equalsIgnoreCase("file")) { //$NON-NLS-1$
                        URI configFileURI = new URI(configFile.toString().replace(" ", "%20")); //$NON-NLS-1$ //$NON-NLS-2$
                        File f = new File(configFileURI);
                        ActivationUtil.ensureFeatureIsActive(f.getParentFile(), ACTIVATION_FEATURE);
                    }
                } catch (ActivationException e) {
                    // Wrapping keeps the ActivationException as the cause, so
                    // ensureServiceActivated reports its localized message.
                    throw new RuntimeException(Messages.getServerString(NLS_MISSING_ACTIVATION_CODE), e);
                } catch (Exception e) {
                    LOG.warn("Exception occurred while checking for activation code.", e); //$NON-NLS-1$
                    // Capture and ignore, if exception isn't an ActivationException, then attempt to continue and see the result
                }

                // The replication overrides installed below read this registry, so it is created
                // and started first.
                backingMapConfigRegistry = new BackingMapConfigExtensionRegistryReader();
                backingMapConfigRegistry.start();

                // For example, an unset or "0" transaction timeout gives 5 and "10" gives 10.
                mapService.setTxTimeout(getIntegerProperty(CLUSTER_TRANSACTION_TIMEOUT, DEFAULT_TX_TIMEOUT));
                mapService.setRetryTimeout(getIntegerProperty(CLUSTER_TRANSACTION_RETRY_TIMEOUT, DEFAULT_RETRY_TIMEOUT));

                configureObjectGridReplication(mapService);

                // Assigned only after all setup steps complete; a throw before this point is
                // stored in activationThrowable instead.
                this.realService = mapService;
                final CacheService finalMapService = mapService;
                // Captures the service through a final local so deactivate can shut it down
                // without a cast.
                this.onDeactivateRunnable = new Runnable() {
                    public void run() {
                        finalMapService.shutdown();
                    }
                };
            }
        } catch (Throwable e) {
            this.activationThrowable = e;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * For each map, an override checks configuration properties, then the extension registry's
     * descriptor, then the superclass default. The default category comes from the category
     * property or the legacy policy property; an unknown name is logged and the default is not
     * changed.
     */
    private void configureObjectGridReplication(CacheService mapService) {
        BackingMapReplicationConfigurations mapConfigs = new BackingMapReplicationConfigurations() {
            // A configured value goes through Boolean.parseBoolean, so anything other than "true"
            // in any case means false.
            protected boolean getConfiguredIsCustomMap(String jazzName, boolean defaultIsCustomMap) {
                String customMapPropertyName = jazzName + IS_CUSTOM_MAP_PROPERTY_SUFFIX;
                String isCustomMap = getProperty(customMapPropertyName);
                if (isCustomMap != null) {
                    return Boolean.parseBoolean(isCustomMap);
                }

                IBackingMapDescriptor desc = backingMapConfigRegistry.getDescriptorFor(jazzName);
                if (desc != null) {
                    return desc.isCustomMap();
                }
                return super.getConfiguredIsCustomMap(jazzName, defaultIsCustomMap);
            }

            protected BackingMapReplicationCategory getConfiguredCategory(String jazzName,
                    BackingMapReplicationCategory defaultPolicy) {
                // The category suffix is tried before the policy suffix, and both go through
                // getProperty's shortening search.
                String policyPropertyName = jazzName + REPLICATION_CATEGORY_SUFFIX;
                String policyName = getProperty(policyPropertyName);
                if (policyName == null) {
                    policyPropertyName = jazzName + REPLICATION_PROPERTY_SUFFIX;
                    policyName = getProperty(policyPropertyName);
                }
                if (null != policyName) {
                    return BackingMapReplicationCategory.fromString(policyName);
                }

                IBackingMapDescriptor desc = backingMapConfigRegistry.getDescriptorFor(jazzName);
                if (desc != null) {
                    return desc.getReplicationCategory();
                }
                return super.getConfiguredCategory(jazzName, defaultPolicy);
            }

            // Tries the full name, then drops leading segments up to each dot; for
            // "a.b.replicationPolicy" it tries that, then "b.replicationPolicy", then
            // "replicationPolicy", and returns null when no dot is left.
            private String getProperty(String propertyName) {
                int offset;

                String name = propertyName;
                // A name ending in a dot is shortened to the empty string, which ends the loop
                // with null.
                while (name.isEmpty() == false) {
                    String value = lookupStringConfig(name);
                    if (value != null) {
                        return value;
                    }

                    offset = name.indexOf('.');
                    if (offset < 0) {
                        break;
                    }
                    name = name.substring(offset + 1);
                }
                return null;
            }
        };
        // The category property takes precedence; the policy property is read only when the
        // category one is absent or blank.
        String defaultPolicyString = lookupStringConfig(DEFAULT_REPLICATION_CATEGORY_PROPERTY);
        if (defaultPolicyString == null) {
            defaultPolicyString = lookupStringConfig(DEFAULT_REPLICATION_POLICY_PROPERTY);
        }
        if (null != defaultPolicyString) {
            BackingMapReplicationCategory defaultPolicy = BackingMapReplicationCategory.fromString(defaultPolicyString);
            if (null != defaultPolicy) {
                mapConfigs.setDefaultCategory(defaultPolicy);
            } else {
                LOG.error("Unknown replication category: " + defaultPolicyString); //$NON-NLS-1$
            }
        }

        // The overrides are handed to the cache service, which calls them with each map name.
        mapService.setBackingMapConfigurations(mapConfigs);
    }

    /**
     * WAS is detected solely from whether the WAS admin factory class could be loaded.
     */
    private boolean isInWAS(Class WASAdminServiceFactory) {
        if (WASAdminServiceFactory != null) {
            return true;
        }
        return false;

    }

    private boolean isRunningInCluster(Class WASAdminServiceFactory) {
        String isInClusterStr = lookupStringConfig(IS_IN_CLUSTER);
        isInClusterStr = Boolean.FALSE.toString();
        if (isInClusterStr != null) {
            return Boolean.parseBoolean(isInClusterStr);
        }

        if (!isInWAS(WASAdminServiceFactory)) {
            return false;
        }

        if (!isWithWXS()) {
            return false;
        }

        return true;
    }

    /**
     * A configured grid name is used as is. Otherwise the application name "jts" becomes
     * "JTS_Grid" and, in WAS with cell "c1", "c1_JTS_Grid"; with no application name the cluster
     * id is used.
     */
    private String getGridName(String clusterId, Class WASAdminServiceFactory) {
        String gridName = lookupStringConfig(GRID_NAME_PROPERTY);
        if (gridName != null) {
            LOG.info("com.ibm.team.repository.cluster.gridName is used to define grid name: \"" + gridName + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            return gridName;
        }
        gridName = getApplicationName();
        if (gridName == null) {
            gridName = clusterId;
        } else {
            // String.toUpperCase without an argument uses the default locale.
            gridName = gridName.toUpperCase() + "_Grid"; //$NON-NLS-1$
        }
        // In a WAS environment, the cell name is added as a prefix to the grid name.
        if (isInWAS(WASAdminServiceFactory) && gridName != null) {
            try {
                String cellName = getCellName(WASAdminServiceFactory);
                if (cellName != null) {
                    gridName = cellName + "_" + gridName; //$NON-NLS-1$
                }
            } catch (Exception e) {
                // If the cell name cannot be read, the grid name stays without a prefix and
                // activation continues.
                LOG.warn("Failed to retrieve cell name from " + WASAdminServiceFactory.getCanonicalName(), e); //$NON-NLS-1$
            }
        }

        // Reached only when neither a grid name, an application name nor a cluster id was
        // available.
        if (gridName == null) {
            throw new RuntimeException(Messages.getServerString(NLS_MISSING_GRID_NAME));
        }
        LOG.info("Auto Grid name is calculated as " + gridName); //$NON-NLS-1$
        return gridName;
    }

    /**
     * Calls getCellName reflectively on the admin service, because the WAS types are only looked
     * up at run time.
     */
    private String getCellName(Class WASAdminServiceFactory) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        Object adminService = getAdminService(WASAdminServiceFactory);
        Method getCellNameMethod = adminService.getClass().getMethod("getCellName"); //$NON-NLS-1$
        String cellName = (String) getCellNameMethod.invoke(adminService);
        return cellName;
    }

    /*
     * Returns the WAS AdminServiceFactory class object if that exists.
     */
    private Class getWASAdminServiceFactory() {
        // Both classes must load; catching Throwable means linkage errors also count as not
        // running in WAS.
        try {
            Class.forName("com.ibm.websphere.management.AdminService"); //$NON-NLS-1$
            return Class.forName("com.ibm.websphere.management.AdminServiceFactory"); //$NON-NLS-1$
        } catch (Throwable e) {
            // Referenced class was not available, so this isn't running in WAS
            return null;
        }
    }

    /**
     * Requires the grid manager class and this package's LocalContainerListener to load; any
     * failure, linkage errors included, gives false.
     */
    private boolean isWithWXS() {
        try {
            // If these classes exist, then the grid can be configured and
            // started, so continue processing.
            Class.forName("com.ibm.websphere.objectgrid.ObjectGridManagerFactory"); //$NON-NLS-1$
            Class.forName("com.ibm.team.jfs.app.distributed.objectgrid.internal.LocalContainerListener"); //$NON-NLS-1$
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private Object getAdminService(Class WASAdminServiceFactory) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        // Invoked with a null receiver, so getAdminService is called as a static factory method.
        Method getAdminServiceMethod = WASAdminServiceFactory.getDeclaredMethod("getAdminService"); //$NON-NLS-1$
        Object adminService = getAdminServiceMethod.invoke(null);
        return adminService;
    }

    /**
     * Only new set gives the new value, only old set gives the old value with a warning, and both
     * set gives the new value with a warning.
     */
    private String getCatalogServerConfigValue() {
        String oldCatalogServer = lookupStringConfig(OLD_CATALOG_SERVER_PROPERTY);
        String catalogServer = lookupStringConfig(CATALOG_SERVER_PROPERTY);

        if (null == oldCatalogServer) {
            return catalogServer;
        }
        if (null == catalogServer) {
            LOG.warn(MessageFormat
                    .format("The property name {0} has been renamed to {1} but your configuration still uses the property name {0}.  The old name will be accepted for now, but please update the appliation configuration file to use the new name to avoid broken configurations in the future.", //$NON-NLS-1$
                            OLD_CATALOG_SERVER_PROPERTY, CATALOG_SERVER_PROPERTY));
            return oldCatalogServer;
        }
        LOG.warn(MessageFormat
                .format("The property name {0} has been renamed to {1} but your configuration has both configuration properties defined.  The new name will be used, and the old value will be ignored.  Please update the appliation configuration file to use the new name to avoid confusion about which property should be used.", //$NON-NLS-1$
                        OLD_CATALOG_SERVER_PROPERTY, CATALOG_SERVER_PROPERTY));
        return catalogServer;
    }

    /**
     * Trims the value and maps blank to null, so "  " gives null and " x " gives "x"; callers test
     * only for null.
     */
    private String lookupStringConfig(String configPropertyName) {
        String value = configService.getString(configPropertyName);
        if (value != null) {
            value = value.trim();
            if (value.length() == 0) {
                value = null;
            }
        }
        return value;
    }

    /**
     * Absent gives the default, "abc" gives the default with a warning, "-3" or "0" gives the
     * default with a warning, and "10" gives 10.
     */
    private int getIntegerProperty(String propertyName, int defaultValue) {
        String valueString = lookupStringConfig(propertyName);
        if (null == valueString) {
            return defaultValue;
        }
        try {
            int value = Integer.parseInt(valueString);
            if (value <= 0) {
                LOG.warn(MessageFormat
                        .format("The configuration property {0} value {1} was less than or equal to 0 so the default value {2} will be used", //$NON-NLS-1$
                                propertyName, value, defaultValue));
                return defaultValue;
            }
            return value;
        } catch (NumberFormatException e) {
            LOG.warn(MessageFormat
                    .format("The configuration property {0} value {1} was not a number so the default value {2} will be used", //$NON-NLS-1$
                            propertyName, valueString, defaultValue));
            return defaultValue;
        }
    }

    /**
     * Fields whose properties are absent keep LocalContainerConfiguration's defaults; a
     * non-numeric partitions or lock timeout value throws NumberFormatException, which activate
     * stores as the activation failure.
     */
    private LocalContainerConfiguration createLocalCacheConfig() {
        LocalContainerConfiguration localConfig = new LocalContainerConfiguration();
        String useDevelopmentModeString = lookupStringConfig(USE_DEVELOPMENT_MODE);
        if (null != useDevelopmentModeString) {
            localConfig.useDevelopmentMode = Boolean.parseBoolean(useDevelopmentModeString);
        }
        String paritionsString = lookupStringConfig(PARITIONS);
        if (null != paritionsString) {
            localConfig.partitions = Integer.parseInt(paritionsString);
        }
        String lockTimeoutString = lookupStringConfig(CLUSTER_LOCK_TIMEOUT);
        if (null != lockTimeoutString) {
            localConfig.lockTimeout = Integer.parseInt(lockTimeoutString);
        }

        return localConfig;
    }

    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case.
     */
    private boolean isExecutingLocalRepotoolsCommand() {
        return Boolean.getBoolean("com.ibm.team.repository.service.internal.executingLocalRepotoolsCommand"); //$NON-NLS-1$
    }

    /**
     * Callers hold activationLock. A stored failure is reported before the not-activated check,
     * and a failure caused by ActivationException keeps that exception's message as the top
     * message.
     */
    private void ensureServiceActivated() {
        if (this.activationThrowable != null) {
            Throwable cause = this.activationThrowable.getCause();
            if (cause != null && cause instanceof ActivationException) {
                throw new RuntimeException(cause.getLocalizedMessage(), this.activationThrowable);
            }
            throw new RuntimeException("Error activating IDistributedDataService. See exception details for more information.", //$NON-NLS-1$
                    this.activationThrowable);
        }
        if (realService == null) {
            throw new IllegalStateException(
                    "This IDistributedDataService cannot be used because this service is not activated"); //$NON-NLS-1$
        }
    }

    /**
     * Shuts the grid service down before clearing the references, so the service is unusable until
     * the next activate; the bound config, location and provision services are kept.
     */
    public void deactivate() {
        Lock writeLock = activationLock.writeLock();
        writeLock.lock();
        try {
            if (onDeactivateRunnable != null) {
                onDeactivateRunnable.run();
                onDeactivateRunnable = null;
            }
            activationThrowable = null;
            realService = null;
            if (backingMapConfigRegistry != null) {
                backingMapConfigRegistry.stop();
                backingMapConfigRegistry = null;
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Holds activationLock so the service cannot be swapped or shut down while the call is
     * delegated; throws the stored activation failure or an IllegalStateException when not
     * activated.
     */
    public <K, V> IDistributedMap<K, V, DistributedOperationException> getMap(String cacheName,
            com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<K, String> keySerializer,
            com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<V, byte[]> valueSerializer)
            throws DistributedOperationException {
        Lock readLock = activationLock.writeLock();
        readLock.lock();
        try {
            ensureServiceActivated();
            return realService.getMap(cacheName, keySerializer, valueSerializer);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Same locking and activation checks as the other getMap overload, with the key serializer
     * left to the backing service.
     */
    public <V> IDistributedMap<String, V, DistributedOperationException> getMap(String cacheName,
            com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<V, byte[]> valueSerializer)
            throws DistributedOperationException {
        Lock readLock = activationLock.writeLock();
        readLock.lock();
        try {
            ensureServiceActivated();
            return realService.getMap(cacheName, valueSerializer);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Delegates under activationLock after the activation check, like the map lookups.
     */
    public <V> IDistributedValue<V, DistributedOperationException> getValueHolder(String valueName,
            Serializer<V, byte[]> serializer) throws DistributedOperationException {
        Lock readLock = activationLock.writeLock();
        readLock.lock();
        try {
            ensureServiceActivated();
            return realService.getValueHolder(valueName, serializer);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Delegates under activationLock after the activation check.
     */
    public IDistributedSignal<DistributedOperationException> getSignal(String signalName)
            throws DistributedOperationException {
        Lock readLock = activationLock.writeLock();
        readLock.lock();
        try {
            ensureServiceActivated();
            return realService.getSignal(signalName);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Answers from the backing service, so the in-memory fallback decides for itself; it throws if
     * activation failed or has not happened.
     */
    public boolean isInCluster() {
        Lock readLock = activationLock.writeLock();
        readLock.lock();
        try {
            ensureServiceActivated();
            return realService.isInCluster();
        } finally {
            readLock.unlock();
        }
    }

    private String getApplicationName() {
        String appName = null;
        // Only the literal "false" disables the lookup; an unset property defaults to "true".
        if ("false".equals(System.getProperty(CHECK_GRIDS, "true"))) { //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
        if (provisionService != null) {
            try {
                // Removes one leading and one trailing slash, so "/app/" becomes "app"; a
                // provision service without getContextPath is tolerated through NoSuchMethodError.
                appName = provisionService.getContextPath();
                if (appName != null && appName.length() > 0) {
                    if (appName.charAt(0) == '/') {
                        // discard leading '/'
                        appName = appName.substring(1);
                    }
                    if (appName.endsWith("/")) { //$NON-NLS-1$
                        // discard trailing '/'
                        appName = appName.substring(0, appName.length() - 1);
                    }
                }
            } catch (NoSuchMethodError e) {
                // getContextPath() isn't supported, keep going.
            }
        }
        // Falls back to the parent directory name of the configuration location, so
        // "file:/a/conf/app/x.properties" gives "app"; a location with no slash is used whole.
        if (appName == null) {
            appName = configLocation.getLocation().toString();
            int index = appName.lastIndexOf('/');
            if (index != -1) {
                appName = appName.substring(0, index);
                index = appName.lastIndexOf('/');
                if (index != -1) {
                    appName = appName.substring(index + 1);
                }
            }
        }
        LOG.debug("CacheServiceWrapper: found application name=\"" + appName + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        return appName;
    }

    /**
     * isInCluster first runs the activation check and throws if the service is unusable; the call
     * is delegated only when in a cluster and the backing service also implements
     * IExtremeScaleVersionChecker, otherwise IllegalStateException is thrown.
     */
    public boolean has_7111_WS_WXS_IFPM69146_fix() throws IllegalStateException {
        if (isInCluster() && (realService instanceof IExtremeScaleVersionChecker)) {
            return ((IExtremeScaleVersionChecker) realService).has_7111_WS_WXS_IFPM69146_fix();
        }
        throw new IllegalStateException();
    }

    /**
     * Applies the same checks as the method above but returns null instead of throwing when they
     * are not met.
     */
    public String getExplanation(Enumeration<Locale> locales) {
        if (isInCluster() && (realService instanceof IExtremeScaleVersionChecker)) {
            return ((IExtremeScaleVersionChecker) realService).getExplanation(locales);
        } else {
            return null;
        }
    }
}
