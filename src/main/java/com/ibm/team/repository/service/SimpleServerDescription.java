package com.ibm.team.repository.service;

import com.ibm.team.jfs.app.util.registry.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.vvc.PLEEnablementCache;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor;
import com.ibm.team.repository.service.productregistry.ProductRegistry;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.io.File;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.osgi.framework.BundleContext;

/**
 * A class with cheaper access to server configuration issues.
 */
public enum SimpleServerDescription {

	/**
	 * This class has exactly one instance.
	 */
	INSTANCE;

	/**
	 * A registration listener for product extensions.
	 */
	private static class ListenerForNewProductsAdded extends
			BasicExtensionRegistryReaderListener<IProductElementDescriptor>
             implements ExtensionRegistryReaderListener<IProductElementDescriptor> {

	    SimpleServerDescription description;
		
		public ListenerForNewProductsAdded(SimpleServerDescription desc){
			this.description = desc;
		}

		@Override
		public void handleExtensionAdded(IConfigurationElement changedElement,
				IProductElementDescriptor desc) throws Exception {
			// In an enum, INSTANCE is built before static fields such as log are set, so a
			// callback fired during construction can see log as null.
			if (log != null) {
				log.debug("product extension added, resetting configurationAware"); //$NON-NLS-1$
			}

			//This  prevents a race between the notification sent in registry.stop() and its check of 
			// registyHasStopped
			synchronized(description){
				// Uses the same monitor as isConfigurationAware and registryHasStopped. Clearing
				// the flag makes the next isConfigurationAware call recompute it. After the
				// registry has stopped, the decision is final.
				if (!description.registryHasStopped()) {
					description.configurationAware = null;
				}
			}	
		}
	}
	
	private static JazzLog log = JazzLog.getLog(SimpleServerDescription.class);
	
	/**
	 * If this property is set, it will be used to decide whether the system is configuration-aware,
	 * overriding the normal behavior of basing the decision on whether any registered products are
	 * configuration-aware. If the property is not set, normal behavior will be followed.
	 * 
	 * The value of this property may be one of:
	 * 1. 'true' or 'false' (boolean)
	 * 2. a comma separated list of product ids.
	 */
	private static final String CONFIGURATION_AWARE_OVERRIDE_PROPERTY_NAME = "com.ibm.team.repository.service.internal.configurationAware";
	private static final String SINGLE_CONFIGURATION_ONLY = "com.ibm.team.repository.service.internal.singleConfigurationOnly";
	private static final String MC_PROJECTAREA_PROPERTY_VALUE = "projectArea";
	
	/**
	 * Volatile for the double-checked locking in isConfigurationAware. Null means not yet decided.
	 */
	private volatile Boolean configurationAware = null;
	/**
	 * MC_UNINITIALIZED means not yet read, ENABLED and DISABLED come from the property, and
	 * PROJECTAREA means decided per request.
	 */
	private static final int MC_UNINITIALIZED = 0;
	private static final int MC_ENABLED = 1;
	private static final int MC_DISABLED = 2;
	private static final int MC_PROJECTAREA = 3;
	
	private volatile int multipleConfigurationEnabled = MC_UNINITIALIZED;

	private ProductRegistry registry;

	private File appConfigDir;

	private File jazzHome;

	SimpleServerDescription(){
		registry = new ProductRegistry();
		ListenerForNewProductsAdded listener = new ListenerForNewProductsAdded(this);
		registry.addListener(listener);
		registry.start();
	}

	public boolean isConfigurationAware(){
		if(configurationAware == null){
			synchronized(this) {
				// need to recheck if still null just in case configurationAware was instantiated
				// and registry set to null while we were waiting for a lock
				if(configurationAware == null && registry != null) {
			        configurationAware = initializeConfigurationAwareSetting();
					// A true result stops and drops the registry, so it becomes permanent. A false
					// result stays open to reset by the product listener.
					if(configurationAware) {
						log.infoMsg("SimpleServerDescription.ConfigurationAwareMode"); //$NON-NLS-1$
						registry.stop();
						registry = null;
					}
				}
			}
		}
		return configurationAware;
	}
	
	/***
	 * This method will determine if multiple configurations have been enabled (so that more than one may exist) 
	 * for the current context root (server). It always returns false if the system is not configuration-aware.
	 * 1) If the system property com.ibm.team.repository.service.internal.singleConfigurationOnly is set, then: 
	 *    a) if this property is false then multiple configurations will be enabled. 
	 *    b) if this property is true then multiple configurations will not be enabled.
	 * 2) If the property is absent or set to projectArea then the configuration of the current context is inspected:
	 *    return true if it is enabled in the PLE enablement cache, else return false (also if there is no current configuration).
     * 
     * See also: {@link SimpleServerDescription#isSingleConfigurationOnly()}. 
	 */
	public boolean isMultipleConfigurationsEnabled() {
		if(!isConfigurationAware()) {
				return false;
		}
		
		// Not synchronized. resetMutlipleConfigurationsEnabled brings the state back here, so the
		// property is read again.
		if(multipleConfigurationEnabled == MC_UNINITIALIZED) {
			initializeMultipleConfigurationEnabled();
		}
		
		if(multipleConfigurationEnabled == MC_ENABLED) {
			return true;
		}else if (multipleConfigurationEnabled == MC_DISABLED){
			return false;
		}else {
			//MC_PROJECTAREA - now compare to the PLE enabled determination...
			return isCurrentConfigurationEnabledForMultipleConfigurations();
		}
	}

	private void initializeMultipleConfigurationEnabled(){
		// The property is named singleConfigurationOnly, so the sense is inverted. "true" in any
		// case disables, "projectArea" (also the default) defers to the current configuration, and
		// any other value, including "false" or text that is not a boolean, enables.
		String mcProperty = System.getProperty(SINGLE_CONFIGURATION_ONLY, MC_PROJECTAREA_PROPERTY_VALUE);
		if(MC_PROJECTAREA_PROPERTY_VALUE.equals(mcProperty)) {
			multipleConfigurationEnabled = MC_PROJECTAREA;
		} else if(Boolean.parseBoolean(mcProperty)) {
			multipleConfigurationEnabled = MC_DISABLED;
		} else {
			multipleConfigurationEnabled = MC_ENABLED;
		}
	}
	
	private boolean isCurrentConfigurationEnabledForMultipleConfigurations() {
		// Assumes a current TeamServiceContext, because getCurrent() is dereferenced directly.
		IConfiguration currentConfiguration = TeamServiceContext.getCurrent().getConfiguration();
		if(currentConfiguration == null) {
			//If none is requested, then none can be considered enabled.
			return false;
		} 
		
		return PLEEnablementCache.INSTANCE.isConfigurationEnabled(currentConfiguration);
	}
	
	/***
	 * Returns true if the system is configuration-aware and multiple configurations are not enabled.
	 * @return whether only a single configuration is allowed
	 */
	public boolean isSingleConfigurationOnly() {
		if(isConfigurationAware() && !isMultipleConfigurationsEnabled()) {
			return true;
		}
		return false;
	}
	
	/***
	 * Utility method to reset the enabled flag after setting the new value for reading which configurations are enabled.
	 */
	public void resetMutlipleConfigurationsEnabled() {
		multipleConfigurationEnabled = MC_UNINITIALIZED;
	}
	
	/**
	 * Synchronized so the listener reads registry under the same lock that isConfigurationAware
	 * uses to clear it.
	 */
	protected synchronized boolean registryHasStopped(){
		if(registry == null){
			return true;
		}
		return false;
	}

    /**
     * Determines whether the system is configuration-aware. Normal behavior is to base this decision on whether any registered products
     * are configuration-aware. If the {@link #CONFIGURATION_AWARE_OVERRIDE_PROPERTY_NAME} system property is set, it will be used to
     * override the normal determination.
     */
    private boolean initializeConfigurationAwareSetting() {
        Boolean override = getConfigurationAwarePropertyOverride();
        if (override != null) {
            return override;
        }

        return areAnyConfigurationAwareProductsRegistered();
    }
    
    /**
     * If there is is an override property set for determining whether the system is configuration-aware, return the value as a Boolean.
     * Otherwise, return null. The override property is {@value #CONFIGURATION_AWARE_OVERRIDE_PROPERTY_NAME}.
     */
    private Boolean getConfigurationAwarePropertyOverride() {
        // "default" is the sentinel for unset, so an explicit value of "default" is also treated
        // as unset.
        String property = System.getProperty(CONFIGURATION_AWARE_OVERRIDE_PROPERTY_NAME, "default");
        if ("default".equals(property)) {
            log.debug("Config-aware system property unset");
            return null;
        }

        if ("true".equalsIgnoreCase(property)) {
            log.warn("Using config-aware system property to force the system to be configuration-aware");
            return true;
        }

        if ("false".equalsIgnoreCase(property)) {
            log.warn("Using config-aware system property to force the system to be configuration-unaware");
            return false;
        }

        // If we're here then we think that we have a comma-separated list of product ids

        String[] productIdsFromProperty = property.split(",");
        // split drops trailing empty strings, so length 0 occurs only for a value made of commas,
        // e.g. ",,". Ids are matched exactly without trimming, so "a, b" yields " b".
        if (productIdsFromProperty.length == 0) {
            log.warn("Could not parse config-aware system property, ignoring.  Property value:  {0}", property);
            return null;
        }

        // Only reached while registry is non-null, which the guard in isConfigurationAware
        // ensures.
        List<IProductElementDescriptor> descriptors = registry.getDescriptors();
        for (IProductElementDescriptor descriptor : descriptors) {
            String productId = descriptor.getIdAttribute();

            for (String productIdFromProperty : productIdsFromProperty) {
                if (productId.equals(productIdFromProperty)) {
                    log.warn("A registered product matched a value from the config-aware system property, forcing system to be config-aware.");
                    return true;
                }
            }
        }
        log.debug("No registered product matched a value from the config-aware system property.");
        // No match returns null rather than false, so the decision falls back to scanning
        // registered products.
        return null;
    }

   private boolean areAnyConfigurationAwareProductsRegistered() {
       List<IProductElementDescriptor> descriptors = registry.getDescriptors();
       for (IProductElementDescriptor descriptor : descriptors) {
          if (descriptor.isConfigurationAware()) {
               log.debug("The product {0} is configuration-aware, so the system is configuration-aware",
                       descriptor.getNameAttribute());
               return true;
          }
       }
       log.debug("No configuration-aware products are enabled, system is configuration-unaware");
       return false;
   }

   public File getAppConfigDir() {
		if (appConfigDir == null) {
			// Context path sources in order: framework property, provisioning system property,
			// then the last segment of server.uri, e.g. "host/ccm" gives "ccm". A trailing slash
			// yields "", which places the config dir at JAZZ_HOME itself.
			BundleContext bundleContext = RepoServiceBundleActivator.getBundleContext();
			String contextPath = bundleContext == null ? null : bundleContext.getProperty("jazz.contextPath");
			if (contextPath == null) {
			    contextPath = System.getProperty("com.ibm.team.repository.provision.context.path");
			}
			
			if (contextPath == null) {
		        String serverUri = System.getProperty("server.uri", "");
			    if (!serverUri.isEmpty()) {
	                contextPath = serverUri.substring(serverUri.lastIndexOf('/') + 1);
			    }
			}
			
			if (contextPath == null) {
			    // Not cached, so a later call tries again once a property is set.
			    return null;
			}
			File jazzHomeDir = getJazzHome();
			if (jazzHomeDir != null) {
				appConfigDir = new File(jazzHomeDir, contextPath);
			}
			if (appConfigDir != null) {
				if (!appConfigDir.exists()) {
					// A failed mkdirs is only logged. The File is still cached and returned.
					if (!appConfigDir.mkdirs()) {
						log.debug("Could not create config dir " + appConfigDir.getAbsolutePath()); //$NON-NLS-1$
					}
				}
			}
		}
		
		return appConfigDir;
	}

	public File getJazzHome() {
		if (jazzHome == null) {
			String path = System.getProperty("JAZZ_HOME");
			if (path == null) {
			    return null;
			}
			// replace windows backslashes as they are illegal in URIs
			path = path.replace('\\', '/');
			// File(URI) accepts only absolute, hierarchical file: URIs, e.g. "file:/opt/jazz".
			if (path.indexOf(":/") != -1) //$NON-NLS-1$
			{
				// the value has a scheme, so resolve it as a URI
				jazzHome = new File(URI.create(path));
			} else {
				jazzHome = new File(path);
			}
		}
		return jazzHome;
	}
}
