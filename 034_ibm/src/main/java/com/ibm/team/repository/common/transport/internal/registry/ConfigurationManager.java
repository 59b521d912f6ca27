/*
 * Keeps one ServiceConfiguration per service descriptor, creating each on first request and
 * dropping it when the provider registry reports the extension removed. The OSGi configuration
 * properties service is acquired lazily under the instance lock, after a default configuration
 * location service has been registered if none exists, and a change listener is attached to it at
 * that time. When properties change, the listener maps each changed key to the services that
 * declare it and acts on each property's update policy: it logs a warning, restarts the imported
 * services of started owners, or updates the owner in place. Before changes are persisted, the
 * listener adds updates for stored sensitive values that are not yet encoded and rewrites changes
 * so sensitive values are stored encoded. shutdown detaches the listener and releases the service,
 * so a later call acquires it again.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.jfs.app.config.AbstractConfigurationPropertyChangeListener;
import com.ibm.team.jfs.app.config.ConfigurationOutOfSyncException;
import com.ibm.team.jfs.app.config.ConfigurationPropertyChangeFactory;
import com.ibm.team.jfs.app.config.ConfigurationPropertyException;
import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.config.IConfigurationPropertyChange;
import com.ibm.team.jfs.app.config.IConfigurationPropertyChangeListener;
import com.ibm.team.jfs.app.config.IDefaultConfigurationLocation;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.ExtensionServiceLocatorExtensionRegistry;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Manager of all service configuration.
 */
public class ConfigurationManager
{
	private static final Log LOG = LogFactory.getLog(ConfigurationManager.class);

	/*
	 * NLS keys for parameterized strings
	 */
	private static final String NLS_FAILED_TO_UPDATE_CONFIGURATION_PROPERTIES = "ConfigurationManager.FailedToUpdateConfigurationProperties"; //$NON-NLS-1$
	private static final String NLS_SERVER_RESTART_REQUIRED = "ConfigurationManager.ServerRestartRequired"; //$NON-NLS-1$

	// Access to this map is synchronized on the map itself
	private Map<IAbstractServiceElementDescriptor, ServiceConfiguration> configs;

    /**
     * Null until getConfigPropertyService acquires it, and set back to null by shutdown; only read
     * through that method except in shutdown.
     */
    private IConfigurationPropertiesService configProperties;

	private final IServiceProviderRegistry registry;

	private final OsgiServicesManager manager;

	private final BundleContext context;

	/**
	 * Kept so shutdown can unget the same reference that the service was obtained from.
	 */
	private ServiceReference configPropertyServiceReference;

	/**
	 * Kept so shutdown can remove exactly the listener added at acquisition time.
	 */
	private IConfigurationPropertyChangeListener propertyChangeListener;

	/**
	 * Only the registry is checked for null. The registry listener added here drops a descriptor's
	 * configuration when its extension is removed, so the configs map does not keep removed
	 * providers.
	 */
	public ConfigurationManager(final OsgiServicesManager manager, IServiceProviderRegistry registry, BundleContext context)
	{
        if (registry == null)
        {
            throw new IllegalArgumentException("registry must not be null"); //$NON-NLS-1$
        }
        this.manager = manager;
        this.registry = registry;
		configs = new HashMap<IAbstractServiceElementDescriptor, ServiceConfiguration>();
		this.context = context;
		registry.addListener(createServiceRegistryListener());
	}

    /**
     * Get the configuration property service. The configuration should have an
     * up to date view of the configuration
     * @return the configuration property service
     */
	private IConfigurationPropertiesService getConfigPropertyService()
	{
		// The whole check-and-acquire runs under the instance lock, so concurrent callers acquire
		// the service and attach the listener once per acquisition.
		synchronized (this)
        {
            if (configProperties == null)
            {
                ServiceReference existingDefaultLocation = context
                    .getServiceReference(IDefaultConfigurationLocation.class
                        .getName());
                // The default location service is registered here, before the properties service
                // is looked up, when the framework has none yet.
                if (existingDefaultLocation == null)
                {
                	// register it now
                    RepoServiceBundleActivator
                        .registerDefaultConfigurationLocationService();
                }

                configPropertyServiceReference = context
                    .getServiceReference(IConfigurationPropertiesService.class
                        .getName());

                if (configPropertyServiceReference == null)
                {
                	throw new IllegalStateException(
                			NLS.bind("No OSGi service was found with the registered name {0}","com.ibm.team.jfs.app.config.IConfigurationPropertiesService"));
                }

                configProperties = (IConfigurationPropertiesService) context
                    .getService(configPropertyServiceReference);

                // getService yields null when the service went away after the reference was found;
                // clearing the reference makes the next call start the lookup over.
                if (configProperties == null)
                {
                	configPropertyServiceReference = null;
                	throw new IllegalStateException(
                			NLS.bind("The service {0} was found but was unregistered before it could be acquired.","com.ibm.team.jfs.app.config.IConfigurationPropertiesService"));
                }

                // The listener is attached only on a successful first acquisition, so each
                // acquisition registers exactly one listener.
                propertyChangeListener = createConfigurationPropertyChangeListener();
                configProperties.addPropertyChangeListener(propertyChangeListener);
            }
            return configProperties;
        }
	}

	/**
	 * After this runs, the next call to getConfigPropertyService looks the service up again and
	 * attaches a fresh listener.
	 */
	void shutdown()
	{
		if (configProperties != null)
		{
			if (propertyChangeListener != null)
			{
				configProperties.removePropertyChangeListener(propertyChangeListener);
			}
			configProperties = null;
		}
		if (configPropertyServiceReference != null)
		{
			context.ungetService(configPropertyServiceReference);
			configPropertyServiceReference = null;
		}
	}

	private IConfigurationPropertyChangeListener createConfigurationPropertyChangeListener()
	{
		return new AbstractConfigurationPropertyChangeListener()
		{
			// Gathers the affected services first, then acts in three phases: release of services
			// needing a restart with activation disabled, their reacquisition, then in-place
			// updates for services needing no restart. Update failures are collected and thrown
			// after all services have been tried.
			public void configurationChanged(Collection<IConfigurationPropertyChange> changes) throws ConfigurationPropertyException
			{
				List<ConfigurationPropertyException> failures = null;
				boolean needsFrameworkRestart = false;
				Set<IAbstractServiceElementDescriptor> needsServiceRestart = new HashSet<IAbstractServiceElementDescriptor>();
				Set<IAbstractServiceElementDescriptor> needsNoRestart = new HashSet<IAbstractServiceElementDescriptor>();

				// Covers only services that currently have a configuration in the configs map,
				// keyed by qualified property name.
				Map<String, Set<ServicePropertyPair>> configurationProperties = getAllKnownConfigurationProperties();
				for (Iterator iterator = configurationProperties.entrySet().iterator(); iterator.hasNext();)
				{
					Map.Entry<String, Set<ServicePropertyPair>> entry = (Map.Entry<String, Set<ServicePropertyPair>>) iterator.next();
					String qualifiedKey = entry.getKey();
					// A property counts as changed when any change in the batch affects its
					// qualified name; all other properties are ignored.
					if (keyChanged(qualifiedKey, changes))
					{
						Set<ServicePropertyPair> value = entry.getValue();
						for (ServicePropertyPair pair : value)
						{
							IAbstractServiceElementDescriptor serviceDescriptor = pair.service;
							IConfigurationPropertyElementDescriptor.UpdatePolicy updatePolicy = pair.config.getUpdatePolicy();
							switch (updatePolicy)
							{
								case FRAMEWORK_RESTART_REQUIRED:
								{
									// No restart is performed here; a framework restart is only
									// reported through the log.
									needsFrameworkRestart = true;
									break;
								}
								case SERVICE_RESTART_REQUIRED:
								{
									// Sets remove duplicates, so a service with two changed
									// restart-requiring properties is restarted once.
									needsServiceRestart.add(serviceDescriptor);
									break;
								}
								case NO_RESTART_REQUIRED:
								{
									// A service can land in both sets when its changed properties
									// have different policies; it is then restarted and also
									// updated in place.
									needsNoRestart.add(serviceDescriptor);
									break;
								}
								// Thrown before any service is released or updated, so a batch
								// with an unknown policy changes nothing here.
								default:
								{
									String pattern = "Unknown update policy \"{0}\".";
									String message = NLS.bind(pattern, updatePolicy);
									throw new UnsupportedOperationException(message);
								}
							}
						}
					}
				}
				if (needsFrameworkRestart)
				{
					String message = Messages.getServerString(NLS_SERVER_RESTART_REQUIRED);
					LOG.warn(message);
				}
				Set<IBundleActivationManager> managersToRestart = new HashSet<IBundleActivationManager>(needsServiceRestart.size() * 2);
				// Activation stays disabled while imports are released; the finally block
				// re-enables it even if a release throws.
				AbstractActivationManagerOwner.disableActivation();
				try
				{
					for (IAbstractServiceElementDescriptor descriptor : needsServiceRestart)
					{
						IActivationManagerOwner activationOwner = manager.getBundleActivationOwner(descriptor);
						// Owners that are missing or not started are skipped, so they get no
						// release and no reacquisition.
						if (activationOwner != null && activationOwner.isStarted())
						{
							IBundleActivationManager activationManager = activationOwner.getBundleActivationManager();
							// Optional imports are released before mandatory ones, and the
							// reacquisition below runs in the reverse order.
							activationManager.releaseOptionalImportedServices();
							activationManager.releaseImportedServices();
							// Collecting managers in a set means a manager shared by several
							// descriptors is reacquired only once.
							managersToRestart.add(activationManager);
						}
					}
				}
				finally
				{
					AbstractActivationManagerOwner.enableActivation();
				}
				// Reacquisition happens only after activation has been re-enabled.
				for (IBundleActivationManager activationManager : managersToRestart)
				{
					activationManager.acquireImportedServices();
					activationManager.acquireOptionalImportedServices();
				}
				for (IAbstractServiceElementDescriptor descriptor : needsNoRestart)
				{
					IActivationManagerOwner activationOwner = manager.getBundleActivationOwner(descriptor);
					if (activationOwner != null)
					{
						try
						{
							// Any Throwable from one owner is logged and recorded, and the loop
							// moves on to the remaining owners.
							activationOwner.updateConfigurationProperties();
						}
						catch (Throwable e)
						{
							String serverPattern = Messages.getServerString(NLS_FAILED_TO_UPDATE_CONFIGURATION_PROPERTIES);
							String serverMessage = NLS.bind(serverPattern, activationOwner.getImplementationClassName());
							LOG.warn(serverMessage, e);
							if (failures == null)
							{
								failures = new ArrayList<ConfigurationPropertyException>();
							}
							String clientPattern = Messages.getServerString(NLS_FAILED_TO_UPDATE_CONFIGURATION_PROPERTIES);
							String clientMessage = NLS.bind(clientPattern, activationOwner.getImplementationClassName());
							failures.add(new ConfigurationPropertyException(clientMessage, e));
						}
					}
				}
				// A single failure is rethrown unchanged; with two or more, one generic exception
				// is thrown and the individual causes are only in the log.
				if (failures != null)
				{
					if (failures.size() == 1)
					{
						throw failures.get(0);
					}
					else
					{
						throw new ConfigurationPropertyException(Messages.getClientString("ServiceConfigurationUpdate.MultipleConfigurationUpdateErrors")); //$NON-NLS-1$
					}
				}
			}

			// Builds the sensitive property table from every registered service provider, not only
			// those with a configuration. Stored sensitive values untouched by the batch but not
			// yet encoded get an update of their own, then every change is rewritten so sensitive
			// values are written encoded. Example: with on-disk "a=x" unencoded and sensitive, and
			// a batch setting "b", the result holds the converted "b" change plus an encoded
			// update for "a".
			@Override
			public Collection<IConfigurationPropertyChange> prePersistHook(Map<String, String> currentValues, Collection<IConfigurationPropertyChange> changes) throws ConfigurationPropertyException
			{
				SensitiveProps configPropRegistry = new SensitiveProps(registry);
				Collection<IConfigurationPropertyChange> encodingChanges = updateUnencodedSensitiveProperties(currentValues, changes, configPropRegistry);
				Collection<IConfigurationPropertyChange> allChanges = new ArrayList<IConfigurationPropertyChange>(changes.size() + encodingChanges.size());
				allChanges.addAll(changes);
				allChanges.addAll(encodingChanges);
				final Collection<IConfigurationPropertyChange> finalChanges = convertToEncodingChanges(currentValues, allChanges, configPropRegistry);

				return finalChanges;
			}
		};
	}

	/**
	 * Links one declared property to the service that declares it; both parts are required
	 * non-null. Equality is not overridden, so each pair is distinct in a set.
	 */
	static class ServicePropertyPair
	{
		final IAbstractServiceElementDescriptor service;
		final IConfigurationPropertyElementDescriptor config;

		ServicePropertyPair(IAbstractServiceElementDescriptor service, IConfigurationPropertyElementDescriptor config)
		{
			if (service == null)
			{
				throw new IllegalArgumentException("The service cannot be null");
			}
			if (config == null)
			{
				throw new IllegalArgumentException("The config cannot be null");
			}
			this.service = service;
			this.config = config;
		}
	}

	/**
	 * The key set is copied under the lock so descriptor traversal runs without holding it.
	 * Services with no prerequisites, no configuration properties element or no property list are
	 * skipped. Example: two services declaring the same qualified name give one map entry holding
	 * two pairs.
	 */
	Map<String, Set<ServicePropertyPair>> getAllKnownConfigurationProperties()
	{
		Map<String, Set<ServicePropertyPair>> allProps = new HashMap<String, Set<ServicePropertyPair>>();

		Set<IAbstractServiceElementDescriptor> configKeys;
		synchronized (configs)
		{
			configKeys = new HashSet<IAbstractServiceElementDescriptor>(configs.keySet());
		}

		for (IAbstractServiceElementDescriptor serviceElement : configKeys)
		{
			IPrerequisitesElementDescriptor prerequisitesElementDescriptor = serviceElement.getPrerequisitesElementDescriptor();
			if (prerequisitesElementDescriptor == null)
			{
				continue;
			}
			IConfigurationPropertiesElementDescriptor configurationPropertiesElementDescriptor = prerequisitesElementDescriptor.getConfigurationPropertiesElementDescriptor();
			if (configurationPropertiesElementDescriptor == null)
			{
				continue;
			}
			List<IConfigurationPropertyElementDescriptor> descriptors = configurationPropertiesElementDescriptor.getConfigurationPropertyElementDescriptors();
			if (descriptors == null)
			{
				continue;
			}
			for (IConfigurationPropertyElementDescriptor descriptor : descriptors)
			{
				String qualifiedName = descriptor.getQualifiedName();
				Set<ServicePropertyPair> services = allProps.get(qualifiedName);
				if (services == null)
				{
					services = new HashSet<ServicePropertyPair>(2);
					allProps.put(qualifiedName, services);
				}
				services.add(new ServicePropertyPair(serviceElement, descriptor));
			}
		}

		return allProps;
	}


    /**
     * Only removals are handled; additions create configurations lazily through getConfiguration.
     */
    private ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> createServiceRegistryListener()
    {
    	return new BasicExtensionRegistryReaderListener<IServiceProviderElementDescriptor>()
    	{
            @Override
            public void handleExtensionRemoved(IConfigurationElement element, IServiceProviderElementDescriptor descriptor)
            	throws Exception
            {
            	removeConfiguration(descriptor);
            }
        };
    }

	/**
	 * Add the configuration for the descriptor
	 * <p>
	 * If one already exists for the descriptor the existing one is kept.
	 *
	 * @param descriptor
	 *            the descriptor
	 */
	void addConfiguration(IAbstractServiceElementDescriptor descriptor)
	{
		getConfiguration(descriptor);
	}

	/**
	 * Get-or-create under the map lock, so two threads asking for the same descriptor receive the
	 * same ServiceConfiguration instance.
	 */
	ServiceConfiguration getConfiguration(IAbstractServiceElementDescriptor descriptor)
	{
		if (descriptor == null)
        {
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
        }
		synchronized (configs)
		{
			ServiceConfiguration config = configs.get(descriptor);
			if (config == null)
			{
				config = new ServiceConfiguration(descriptor, this);
				configs.put(descriptor, config);
			}
			return config;
		}
	}


	/**
	 * Get the configuration given the service interface
	 *
	 * @param serviceInterfaceClassName
	 *            the fully qualified java interface class name
	 * @return the service configuration (possibly null)
	 */
	ServiceConfiguration getConfigurationForInterface(String serviceInterfaceClassName)
	{
		if (serviceInterfaceClassName == null)
		{
			throw new IllegalArgumentException("serviceInterfaceClassName must not be null"); //$NON-NLS-1$
		}

		IAbstractServiceElementDescriptor foundDescriptor = null;
		ServiceConfiguration foundConfig = null;
		// now we look through all our existing configs to find the first one that provides
		// the specified interface name
		synchronized (configs)
		{
			// Only service provider descriptors are matched; a second match makes the result
			// ambiguous and null is returned.
			for (Map.Entry<IAbstractServiceElementDescriptor, ServiceConfiguration> entry : configs.entrySet())
			{
				IAbstractServiceElementDescriptor descriptor = entry.getKey();
				if (descriptor instanceof IServiceProviderElementDescriptor)
				{
					IServiceProviderElementDescriptor serviceDescriptor = (IServiceProviderElementDescriptor) descriptor;
					if (serviceDescriptor.providesInterface(serviceInterfaceClassName))
					{
						if (foundDescriptor == null)
						{
							foundDescriptor = descriptor;
							foundConfig = entry.getValue();
						}
						else
						{
							// More than one config provides the interface, so the result is ambiguous
							return null;
						}
					}
				}
			}
			if (foundConfig != null)
			{
				return foundConfig;
			}
			// nothing currently loaded, get the service descriptor to create a new config
			IServiceProviderElementDescriptor descriptor = registry.getServiceProviderElementDescriptorForInterface(serviceInterfaceClassName);
			return getConfiguration(descriptor);
		}
	}


	/**
	 * Get the configuration given the service implementation class name
	 * <p>
	 * This is a potentially expensive query, so avoid it if possible.
	 *
	 * @param serviceImplementationClassName
	 *            the fully qualified java implementation class name
	 * @return the service configuration (never null)
	 */
	ServiceConfiguration getConfiguration(String serviceImplementationClassName)
	{
		if (serviceImplementationClassName == null)
		{
			throw new IllegalArgumentException("serviceImplementationClassName must not be null"); //$NON-NLS-1$
		}
		synchronized (configs)
		{
			// Linear scan comparing implementation class attributes; with HashMap iteration order,
			// the first equal match wins.
			for (Iterator iterator = configs.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry<IAbstractServiceElementDescriptor, ServiceConfiguration> entry = (Map.Entry<IAbstractServiceElementDescriptor, ServiceConfiguration>) iterator.next();
				IAbstractServiceElementDescriptor key = entry.getKey();
				String serviceKey = key.getImplementationClassAttribute();
				if (serviceKey.equals(serviceImplementationClassName))
				{
					return entry.getValue();
				}
			}
			// nothing currently loaded, get the service descriptor to create a new config
			IAbstractServiceElementDescriptor descriptor = getServiceElementDescriptor(serviceImplementationClassName);
			return getConfiguration(descriptor);
		}
	}

	/**
	 * Tries the provider registry first and falls back to a temporary extension service locator
	 * registry, which is stopped in the finally block even when the lookup throws. When neither
	 * finds the class, the error is logged and IllegalArgumentException is thrown, so this method
	 * never returns null.
	 */
	private IAbstractServiceElementDescriptor getServiceElementDescriptor(String serviceImplementationClassName)
	{
		IAbstractServiceElementDescriptor descriptor = registry.getServiceProviderElementDescriptor(serviceImplementationClassName);
		if (descriptor == null)
		{
			ExtensionServiceLocatorExtensionRegistry extensionServiceLocatorRegistry = new ExtensionServiceLocatorExtensionRegistry();
			try
			{
				extensionServiceLocatorRegistry.start();
				descriptor = extensionServiceLocatorRegistry.getExtensionServiceDescriptor(serviceImplementationClassName);
			}
			finally
			{
				extensionServiceLocatorRegistry.stop();
			}
		}
		if (descriptor == null)
		{
			String message = String.format("Internal Error: The service configuration for %s could not be found." +
					" If the service is an extension service, consider using " +
					"/com.ibm.team.repository.service/schema/extensionServiceLocator.exsd" +
					" for a quick and easy fix to this problem.", serviceImplementationClassName);
			LOG.error(message);
			throw new IllegalArgumentException(message);
		}
		return descriptor;
	}

	/**
	 * Triggers lazy acquisition of the properties service, so this can throw IllegalStateException
	 * when the service is unavailable.
	 */
	String getOverrideString(String key)
	{
		return getConfigPropertyService().getString(key);
	}

	/**
	 * Loading goes through the same lazily acquired service; any listener attached on acquisition
	 * receives the resulting change notifications.
	 */
	void loadProperties(String url) throws IOException
	{
		getConfigPropertyService().loadProperties(url);
	}

	/**
	 * Removing a descriptor that has no configuration leaves the map unchanged.
	 */
	void removeConfiguration(IAbstractServiceElementDescriptor descriptor)
	{
		synchronized (configs)
		{
			configs.remove(descriptor);
		}
	}

	/**
	 * Table of every configuration property declared by any registered service provider. When two
	 * providers declare the same qualified name, the one seen last overwrites the earlier entry.
	 */
	private static class SensitiveProps
	{
		// Keyed by qualified property name
		private final Map<String, PropDescriptor> _propTable;

		static class PropDescriptor
		{
			final IConfigurationPropertyElementDescriptor _configPropDesc;

			PropDescriptor(IConfigurationPropertyElementDescriptor configPropDesc)
			{
				_configPropDesc = configPropDesc;

			}
		}

		SensitiveProps(IServiceProviderRegistry registry)
		{
			List<IServiceProviderElementDescriptor> descriptors = registry.getServiceProviderElementDescriptors();
			// Integer arithmetic sizes the table from the provider count; for 10 providers it is
			// 10 / 2 * 4 / 3 + 1 = 7.
			_propTable = new HashMap<String, PropDescriptor>((descriptors.size() / 2 * 4 / 3) + 1);
			for (IServiceProviderElementDescriptor serviceDesc : descriptors)
			{
				IPrerequisitesElementDescriptor preReqDesc = serviceDesc.getPrerequisitesElementDescriptor();
				if (preReqDesc == null)
				{
					continue;
				}
				IConfigurationPropertiesElementDescriptor configPropsDesc = preReqDesc.getConfigurationPropertiesElementDescriptor();
				if (configPropsDesc == null)
				{
					continue;
				}
				for (IConfigurationPropertyElementDescriptor configPropDesc : configPropsDesc.getConfigurationPropertyElementDescriptors())
				{
					PropDescriptor propDescriptor = new PropDescriptor(configPropDesc);
					_propTable.put(configPropDesc.getQualifiedName(), propDescriptor);
				}
			}

		}

		/**
		 * True for any declared property whatever its access policy; null or undeclared names give
		 * false.
		 */
		boolean isSensitive(String propName)
		{
			if (propName == null)
			{
				return false;
			}
			return _propTable.containsKey(propName);
		}

		/**
		 * Null for undeclared names, which callers treat as having no registered policy.
		 */
		IConfigurationPropertyElementDescriptor.AccessPolicy getAccessPolicy(String propName)
		{
			PropDescriptor desc = getDescriptor(propName);
			if (desc == null)
			{
				return null;
			}
			return desc._configPropDesc.getAccessPolicy();
		}

		PropDescriptor getDescriptor(String propName)
		{
			return _propTable.get(propName);
		}
	}

	/**
	 * Replace every change to a property with a registered access policy by a
	 * replacement change, encoding the values of sensitive properties.
	 *
	 * @param allProperties the default view of all the properties on disk
	 * @param changes the proposed changes
	 * @param configPropRegistry the registered configuration properties and their descriptors
	 * @return a new Collection of IConfigurationPropertyChange
	 */
	private Collection<IConfigurationPropertyChange> convertToEncodingChanges(Map<String, String> allProperties, Collection<IConfigurationPropertyChange> changes, final SensitiveProps configPropRegistry) throws ConfigurationOutOfSyncException
	{
		// Changes are applied in order to this copy of the stored values, so each change sees the
		// effects of the ones before it. The one-element array lets the anonymous map report the
		// replacement built for the current change.
		final Map<String, String> temp = new HashMap<String, String>(allProperties);
		final IConfigurationPropertyChange[] replacedChange = new IConfigurationPropertyChange[1];
		// Map view that decodes sensitive values on read and records an encoded replacement change on write
		Map<String, String> mapWatcher = new Map<String, String>()
		{
			@Override
			public void clear()
			{
				throw new UnsupportedOperationException();
			}

			// Non-null SENSITIVE values are decoded; a null SENSITIVE value falls through to the
			// default branch and is returned as is, as are values under any other policy.
			private String toUnencodedValue(String key, String value)
			{
			    IConfigurationPropertyElementDescriptor.AccessPolicy accessPolicy = configPropRegistry.getAccessPolicy(key);
			    if (accessPolicy != null) {
				    switch (accessPolicy) {
				        case SENSITIVE:
				            if (value != null)
				            	return ServiceConfiguration.decodeValue(key, value);
				        default:
				            return value;
				    }
			    }
			    return value;
			}

			public boolean containsKey(Object key)
			{
				return temp.containsKey(key);
			}

			// Compares against the stored form, which is encoded for sensitive properties.
			public boolean containsValue(Object value)
			{
				return temp.containsValue(value);
			}

			public Set<java.util.Map.Entry<String, String>> entrySet()
			{
				throw new UnsupportedOperationException();
			}

			public String get(Object key)
			{
				return toUnencodedValue((String) key, temp.get(key));
			}

			public boolean isEmpty()
			{
				return temp.isEmpty();
			}

			public Set<String> keySet()
			{
				throw new UnsupportedOperationException();
			}

			// For a declared property, a non-null SENSITIVE value is encoded and then falls
			// through, so every declared property gets a replacement change carrying the stored
			// form. Undeclared properties produce only a debug message and no replacement, so the
			// original change is kept. The previous value is returned decoded.
			public String put(String key, String value)
			{
				IConfigurationPropertyElementDescriptor.AccessPolicy accessPolicy = configPropRegistry.getAccessPolicy(key);
			    if (accessPolicy != null) {
			        switch (accessPolicy) {
				        case SENSITIVE:
				            if (value != null)
				            	value = ServiceConfiguration.encodeValue(key, value);
				        default:
				            replacedChange[0] = ConfigurationPropertyChangeFactory.createPropertyReplacement(key, value);
				    }
			    } else {
			        LOG.debug(String.format("No access policy registered for the property named \"%s\", so the server will assume that it is not a sensitive property", key));
			    }
				return toUnencodedValue(key, temp.put(key, value));
			}

			// Removal records no replacement, so changes that only remove keys pass through
			// unchanged.
			public String remove(Object key)
			{
				return toUnencodedValue((String) key, temp.remove(key));
			}

			public int size()
			{
				return temp.size();
			}

			public Collection<String> values()
			{
				throw new UnsupportedOperationException();
			}

			public void putAll(Map<? extends String, ? extends String> map)
			{
				throw new UnsupportedOperationException();

			}
		};
		Collection<IConfigurationPropertyChange> newChanges = new ArrayList<IConfigurationPropertyChange>();
		// The marker is reset before each change so a replacement never leaks into the next one.
		// Example: a change setting sensitive key k to v is replaced by a replacement of k with
		// the encoded v; a change on an undeclared key is kept as given.
		for (IConfigurationPropertyChange change : changes)
		{
			replacedChange[0] = null;
			change.applyChange(mapWatcher);
			if (replacedChange[0] != null)
			{
				newChanges.add(replacedChange[0]);
			}
			else
			{
				newChanges.add(change);
			}
		}
		return newChanges;
	}

	/**
	 * Scans stored values for declared properties that are not yet encoded and are untouched by
	 * the batch. Each gets an update whose old and new values are equal; convertToEncodingChanges
	 * later turns it into an encoded replacement. Properties affected by the batch are skipped
	 * because their own changes are converted already.
	 */
	private Collection<IConfigurationPropertyChange> updateUnencodedSensitiveProperties(Map<String, String> allProps, Collection<IConfigurationPropertyChange> changes, SensitiveProps configPropRegistry)
	{
		Collection<IConfigurationPropertyChange> encodingChanges = new ArrayList<IConfigurationPropertyChange>();
		for (Iterator<Map.Entry<String, String>> iterator = allProps.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
			String propName = entry.getKey();
			if (keyChanged(propName, changes))
			{
				continue;
			}
			String propValue = entry.getValue();
			if (configPropRegistry.isSensitive(propName) && !ServiceConfiguration.isEncoded(propValue))
			{
				encodingChanges.add(ConfigurationPropertyChangeFactory.createPropertyUpdate(propName, propValue, propValue));
			}
		}
		return encodingChanges;
	}

	/**
	 * Returns on the first change that affects the key; an empty collection gives false.
	 */
	static boolean keyChanged(String key, Collection<IConfigurationPropertyChange> changes)
	{
		for (Iterator<IConfigurationPropertyChange> it = changes.iterator(); it.hasNext();)
		{
			IConfigurationPropertyChange change = (IConfigurationPropertyChange) it.next();
			if (change.affectsKey(key))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Acquires the properties service first if needed, so this can throw IllegalStateException.
	 */
	ServiceConfigurationUpdate createConfigurationUpdate(boolean persistChanges)
	{
		return new ServiceConfigurationUpdate(getConfigPropertyService(), persistChanges);
	}

	/**
	 * Also acquires the properties service on first use, which attaches the change listener before
	 * the sync check.
	 */
	void ensureUpToDate() throws ConfigurationPropertyException
	{
	    getConfigPropertyService().ensureUpToDate();
	}
}
