package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.internal.configuration.OverridablePropertyFileServerConfiguration;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Maintains a cache of known service configurations for a service registry.
 * The cache keeps a mapping from IAbstractServiceElementDescriptor to ServiceConfiguration,
 * and removes entries when service provider elements are removed
 * from the service registry.
 *
 * Access to the cache is synchronized on the cache itself.
 */
class ConfigurationManager {

    /**
     * A cache of service configuration data. The key is the
     * service element descriptor and the value is
     * the <code>ServiceConfiguration</code> created for it.
     */
    private Map<IAbstractServiceElementDescriptor, ServiceConfiguration> configs;

    /**
     * A configuration object that keeps track of property overrides.
     */
    private OverridablePropertyFileServerConfiguration configOverrides;

    /**
     * The service registry we are working with
     */
    private IServiceProviderRegistry registry;

    /**
     * Constructs a new instance of <code>ConfigurationManager</code>, specifying
     * the service registry to which the new instance's configurations belong.
     *
     * @param registry the service registry to which the new instance's configuration descriptors belong.
     */
    ConfigurationManager(IServiceProviderRegistry registry) {
        super();

        // Check for null
        if (registry == null) {
            throw new IllegalArgumentException("registry must not be null"); //$NON-NLS-1$
        }

        this.registry = registry;
        // Plain HashMap; every access in this class synchronizes on this map.
        configs = new HashMap<IAbstractServiceElementDescriptor, ServiceConfiguration>();
        // Its property file is loaded lazily on first property access.
        configOverrides = new OverridablePropertyFileServerConfiguration();

        // Registered only after the map exists, because a removal callback calls
        // removeConfiguration, which locks and uses the map.
        registry.addListener(createServiceRegistryListener());
    }

    /**
     * Adds a service configuration element to the manager's cache. If a
     * configuration for the same element already exists in
     * the cache, it will be reused for the added element.
     *
     * @param newConfigDescriptor the configuration element to be added to the cache
     *
     * @return the <code>ServiceConfiguration</code> instance that was created
     *          or reused for the service configuration element
     *
     * @see #configs
     */
    ServiceConfiguration addConfiguration(IAbstractServiceElementDescriptor newConfigDescriptor) {

        synchronized (configs) {
            // Lookup and insert share one lock, so concurrent callers with equal descriptors get a
            // single ServiceConfiguration; equality is the descriptor's equals and hashCode.
            ServiceConfiguration config = configs.get(newConfigDescriptor);
            if (config == null) {
                config = new ServiceConfiguration(newConfigDescriptor, this);
                configs.put(newConfigDescriptor, config);
            }

            return config;
        }
    }

    /**
     * Creates a service registry listener.
     *
     * @return the listener
     */
    private ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> createServiceRegistryListener() {
        return new BasicExtensionRegistryReaderListener<IServiceProviderElementDescriptor>() {

            /*
             * (non-Javadoc)
             * @see com.ibm.team.repository.common.util.ExtensionRegistryReaderListener#handleExtensionRemoved(org.eclipse.core.runtime.IConfigurationElement, java.lang.Object)
             */
            public void handleExtensionRemoved(IConfigurationElement source, IServiceProviderElementDescriptor extension) throws Exception {
                // Dropping the entry means a later lookup by class name fetches the descriptor
                // from the registry again.
                ConfigurationManager.this.removeConfiguration(extension);
            }
        };
    }

    /**
     * Gets a service configuration element, if one exists for the specified service configuration.
     *
     * @param configDescriptor a service configuration descriptor
     *
     * @return the corresponding <code>ServiceConfiguration</code> instance or
     *          <code>null</code> if none found
     *
     * @throws IllegalArgumentException if <code>configDescriptor</code> is <code>null</code>.
     */
    ServiceConfiguration getConfiguration(IAbstractServiceElementDescriptor configDescriptor) {

        // validate state
        if (configDescriptor == null) {
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
        }

        ServiceConfiguration result;

        synchronized (configs) {
            result = configs.get(configDescriptor);
        }

        return result;
    }

    /**
     * Returns, if one exists in the known service registry, the configuration
     * for the named service implementation class.
     *
     * @param serviceImplementationClassName a string containing, hopefully, the name
     *          of a service implementation class
     *
     * @return the configuration for the named service implementation class
     *          or <code>null</code> if none found
     *
     * @throws IllegalArgumentException if <code>serviceImplementationClassName</code> is
     *          <code>null</code>
     */
    ServiceConfiguration getConfiguration(String serviceImplementationClassName) {

        // validate state
        if (serviceImplementationClassName == null) {
            throw new IllegalArgumentException("serviceImplementationClassName must not be null"); //$NON-NLS-1$
        }

        // The lock is held across the scan, the registry lookup and the insert, so racing callers
        // do not add a class name twice; addConfiguration re-enters the same monitor.
        synchronized (configs) {

            // see if we have already cached the configuration
            for (Map.Entry<IAbstractServiceElementDescriptor, ServiceConfiguration> entry : configs.entrySet()) {
                // Every cached key must have a non-null implementation class attribute, since
                // equals is called on it. The first match wins if several descriptors share a
                // class name.
                if (entry.getKey().getImplementationClassAttribute().equals(serviceImplementationClassName)) {
                    return entry.getValue();
                }
            }

            // Get the service configuration if available
            IServiceProviderElementDescriptor serviceElementDescriptor =
                registry.getServiceProviderElementDescriptor(serviceImplementationClassName);
            // Unknown class names are not cached, so every miss repeats the registry lookup.
            if (serviceElementDescriptor == null) {
                return null;
            }

            return addConfiguration(serviceElementDescriptor);
        }
    }

    /**
     * Returns from the management system, if one is in place, the overriden
     * value associated with <code>propertyKey</code>.
     *
     * @param propertyKey a string that names a property
     *
     * @return the overriden value associated with the property key
     *          or <code>null</code> if no value is overriden at
     *          this point
     */
    String getOverrideString(String propertyKey) {
        return configOverrides.getString(propertyKey);
    }

    /**
     * Loads the override properties from the configuration file found at the
     * specified location.
     *
     * @param location the server configuration file location
     *
     * @throws IOException if unable to load any value from the configuration file.
     *
     * @throws IllegalArgumentException if <code>location</code> is <code>null</code>.
     */
    void loadProperties(String location) throws IOException {
        configOverrides.loadProperties(location);
    }

    /**
     * Removes the service configuration cached for the specified descriptor.
     *
     * @param configDescriptor the service configuration descriptor
     */
    void removeConfiguration(IAbstractServiceElementDescriptor configDescriptor) {
        synchronized (configs) {
            // Removing a descriptor that is not cached has no effect.
            configs.remove(configDescriptor);
        }
    }



    /**
     * Sets an override value for a property. If a system property with the
     * same key exists, it is updated as well, or cleared if the value is <code>null</code>.
     *
     * @param key a non-null, non-empty key
     * @param overrideValue the new value for the key
     */
    void setOverrideValue(String key, String overrideValue) {
        configOverrides.setProperty(key, overrideValue);
        // An existing system property is updated too, because system properties are read before
        // the file table in OverridablePropertyFileServerConfiguration and would hide the new
        // override. None is created when absent.
        String systemValue = System.getProperty(key);
        if (systemValue != null) {
            // A null override clears the system property, since System.setProperty rejects null
            // values.
            if (overrideValue == null)
                System.clearProperty(key);
            else
                System.setProperty(key, overrideValue);
        }
    }
}
