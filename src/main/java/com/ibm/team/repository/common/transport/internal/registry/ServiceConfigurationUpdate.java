/*
 * Collects configuration property changes for service elements, then applies them in one step.
 * Callers record each change with addUpdate, which files the service descriptor by its update
 * policy and keeps the new value and access policy keyed by property name. apply then optionally
 * writes the values to the local properties file named by a system property, pushes them to the
 * configuration manager as overrides, and restarts or refreshes the affected services. While
 * persisting, sensitive properties already in the file but still unencoded are found through
 * SensitiveProps and queued through addUpdate, so they are encoded on disk and also refreshed as
 * no-restart updates.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;

public class ServiceConfigurationUpdate
{
    private static final String NLS_SERVER_RESTART_REQUIRED = "ServiceConfigurationUpdate.ServerRestartRequired"; //$NON-NLS-1$

    private static final String NLS_LOCAL_FILE_NEEDED_FOR_CONFIGURATION_PERSISTENCE = "ServiceConfigurationUpdate.LocalFileNeededForConfigurationPersistence"; //$NON-NLS-1$
    
    private static final String NLS_FAILED_TO_UPDATE_CONFIGURATION_PROPERTIES = "ServiceConfigurationUpdate.FailedToUpdateConfigurationProperties"; //$NON-NLS-1$
    
    private static final String NLS_FAILED_TO_PERSIST_CONFIGURATION_CHANGES = "ServiceConfigurationUpdate.FailedToPersistConfigurationChanges"; //$NON-NLS-1$
   
    private static final String NLS_CONFIGURATION_UPDATE_REQUESTED_BY = "_NoId.ServiceConfigurationUpdate.ConfigurationUpdateRequestedBy"; //$NON-NLS-1$
    
    private static final String NLS_CONFIGURATION_UPDATE_REQUESTED_BY_UNAUTHENTICATED_USER = "_NoId.ServiceConfigurationUpdate.ConfigurationUpdateRequestedByUnauthenticatedUser"; //$NON-NLS-1$

    private static Log LOGGER = LogFactory.getLog(ServiceConfigurationUpdate.class);
   
    /**
     * Set by any FRAMEWORK_RESTART_REQUIRED update; apply only logs a warning for it and does not
     * restart anything itself.
     */
    private boolean needsFrameworkRestart;

    /**
     * Descriptors whose bundles apply releases and reacquires imported services for; being a set,
     * a descriptor updated several times is handled once.
     */
    private final Set<IAbstractServiceElementDescriptor> needsServiceRestart;

    /**
     * Descriptors whose activation owners are asked to reread their configuration properties
     * without a restart.
     */
    private final Set<IAbstractServiceElementDescriptor> needsNoRestart;

    /**
     * Kept in step with propToValue by addUpdate; persistChanges throws IllegalStateException if a
     * name in propToValue has no entry here.
     */
    private final Map<String, IConfigurationPropertyElementDescriptor.AccessPolicy> propToAccessPolicy;

    /**
     * New values by property name; a later addUpdate for the same name replaces the earlier value,
     * and a null value is accepted.
     */
    private final Map<String, String> propToValue;

    /**
     * When true, apply writes the changes to the properties file before setting overrides, so a
     * failure there stops apply before any override is set.
     */
    private final boolean persistChanges;

    private final OsgiServicesManager manager;

    private final ConfigurationManager configManager;

    /**
     * Only manager is checked here; configManager is used as given when apply sets overrides.
     */
    ServiceConfigurationUpdate(OsgiServicesManager manager, ConfigurationManager configManager, boolean persistChanges)
    {
        if (manager == null) {
            throw new IllegalArgumentException("manager must not be null"); //$NON-NLS-1$
        }

        this.manager = manager;
        this.configManager = configManager;
        this.persistChanges = persistChanges;

        this.needsFrameworkRestart = false;

        this.needsServiceRestart = new HashSet<IAbstractServiceElementDescriptor>();
        this.needsNoRestart = new HashSet<IAbstractServiceElementDescriptor>();
        this.propToAccessPolicy = new HashMap<String, IConfigurationPropertyElementDescriptor.AccessPolicy>();
        this.propToValue = new HashMap<String, String>();
    }

    /**
     * Records one property change. All four null checks run before any state changes, so a
     * rejected call leaves this update untouched. The descriptor joins one set per call, or only
     * raises the framework flag. Example: two calls for the same service, one
     * SERVICE_RESTART_REQUIRED and one NO_RESTART_REQUIRED, leave the descriptor in both sets, so
     * apply both rewires it and refreshes its properties.
     */
    void addUpdate(IAbstractServiceElementDescriptor serviceDescriptor,
                   String name,
                   IConfigurationPropertyElementDescriptor.AccessPolicy accessPolicy,
                   IConfigurationPropertyElementDescriptor.UpdatePolicy updatePolicy,
                   String value)
    {

        if (serviceDescriptor == null) {
            throw new IllegalArgumentException("The service descriptor must not be null"); //$NON-NLS-1$
        }
        if (name == null) {
            throw new IllegalArgumentException("The property name must not be null"); //$NON-NLS-1$
        }
        if (accessPolicy == null) {
            throw new IllegalArgumentException("The configuration's access policy must not be null"); //$NON-NLS-1$
        }
        if (updatePolicy == null) {
            throw new IllegalArgumentException("The configuration's update policy must not be null"); //$NON-NLS-1$
        }

        switch (updatePolicy) {
            case SERVICE_RESTART_REQUIRED: {
                this.needsServiceRestart.add(serviceDescriptor);
                break;
            }
            case NO_RESTART_REQUIRED: {
                this.needsNoRestart.add(serviceDescriptor);
                break;
            }
            case FRAMEWORK_RESTART_REQUIRED:
                this.needsFrameworkRestart = true;
                break;
            // Thrown before the value and access policy are stored, and neither set was changed,
            // so an unknown policy leaves no trace.
            default:
                String pattern = "Unknown update policy \"{0}\"."; //$NON-NLS-1$
                String message = NLS.bind(pattern, new Object[] { updatePolicy });
                throw new UnsupportedOperationException(message);
        }

        // The descriptor is not stored with the name, so repeating a name with another policy
        // keeps the descriptor's earlier set membership too.
        this.propToValue.put(name, value);
        this.propToAccessPolicy.put(name, accessPolicy);
    }

    /**
     * Runs the whole update under this object's lock, so two apply calls on the same instance
     * don't interleave. Order is persist, set overrides, warn about a framework restart, rewire
     * services, refresh no-restart owners. Persisting first means a file failure throws before any
     * override changes, and sensitive values queued while persisting are included in every later
     * step.
     */
    public void apply() throws TeamRepositoryException
    {
        synchronized (this) {
            if (this.persistChanges) {
                try {
                    persistChanges();
                }
                catch (IOException e) {
                    // Only IOException from backup, load or store is wrapped;
                    // IllegalStateException from a missing, malformed or non-file URL passes
                    // through as is.
                    String message = Messages.getServerString(NLS_FAILED_TO_PERSIST_CONFIGURATION_CHANGES);
                    throw new TeamRepositoryException(message, e);
                }
            }

            // update configuration properties with new overrides specified
            for (Map.Entry<String, String> entry : this.propToValue.entrySet()) {
                // The raw value is passed here; encoding of sensitive values happens only on the
                // copy written to the file.
                this.configManager.setOverrideValue(entry.getKey(), entry.getValue());
            }

            if (this.needsFrameworkRestart) {
                String message = Messages.getServerString(NLS_SERVER_RESTART_REQUIRED);

                LOGGER.warn(message);
            }

            // A set so that a bundle owning several changed descriptors is rewired once; the
            // initial capacity is twice the descriptor count.
            Set<IBundleActivationManager> managersToRestart = new HashSet<IBundleActivationManager>(this.needsServiceRestart.size() * 2);
            for (IAbstractServiceElementDescriptor descriptor : this.needsServiceRestart) {

                AbstractActivationManagerOwner<?> activationOwner = this.manager.getBundleActivationOwner(descriptor);
                // Owners that are absent or not started are skipped.
                if (activationOwner != null && activationOwner.isStarted()) {

                    // un-wire the service imports
                    IBundleActivationManager activationManager = activationOwner.getBundleActivationManager();
                    // Optional imports are released before mandatory ones, and the second pass
                    // below acquires them in the reverse order.
                    activationManager.releaseOptionalImportedServices();
                    activationManager.releaseImportedServices();
                    managersToRestart.add(activationManager);
                }
            }

            // Reacquisition runs as a separate pass, only after every affected bundle has released
            // its imports.
            for (IBundleActivationManager activationManager : managersToRestart) {
                activationManager.acquireImportedServices();
                activationManager.acquireOptionalImportedServices();
            }

            // Unlike the restart loop, owners here are refreshed whether or not they are started.
            for (IAbstractServiceElementDescriptor descriptor : this.needsNoRestart) {

                AbstractActivationManagerOwner<?> activationOwner = this.manager.getBundleActivationOwner(descriptor);
                if (activationOwner != null) {
                    // update all configuration properties
                    try {
                        // Any Throwable is caught and logged with the implementation class name,
                        // so one failing owner neither stops the rest nor fails apply.
                        activationOwner.updateConfigurationProperties();
                    }
                    catch (Throwable e) {
                        String pattern = Messages.getServerString(NLS_FAILED_TO_UPDATE_CONFIGURATION_PROPERTIES);
                        String message =
                                         NLS.bind(pattern, new Object[] { activationOwner.getImplementationClassName() });

                        LOGGER.warn(message, e);
                    }
                }
            }

        }
    }

    /**
     * Copies the specified file to a new, time-stamped backup file in the same directory.
     * 
     * @param file the file to back up.
     * @return the backup file that was written.
     * @throws IOException if an error occurs when reading the file or writing the backup file.
     */
    private File backupFile(File file) throws IOException {
    	// The name is the source name without its last extension, a dash, the current millis and a
    	// fixed suffix. Example: config.properties at millis 123 gives config-123bakup.properties;
    	// a name with no dot is kept whole, and .hidden becomes -123bakup.properties.
    	String backupName = file.getName();
    	int extensionIndex = backupName.lastIndexOf('.');
    	if (extensionIndex >= 0) {
    		backupName = backupName.substring(0, extensionIndex);
    	}
    	backupName = backupName + '-' + System.currentTimeMillis() + "bakup.properties"; //$NON-NLS-1$
    	// Written beside the original; a null parent makes File resolve the name against the
    	// current directory.
    	File backupFile = new File (file.getParentFile(), backupName);

        FileChannel inputChannel = new FileInputStream(file).getChannel();
        try {
            FileChannel outputChannel = new FileOutputStream(backupFile).getChannel();
            try {
                // Copies the whole file with one transferTo; the output closes first, and the
                // input still closes if opening the output fails.
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            }
            finally {
                outputChannel.close();
            }
        }
        finally {
            inputChannel.close();
        }
        return backupFile;
    }

    /**
     * Steps run in a fixed order: locate the file from the system property, back it up, load it,
     * queue unencoded sensitive entries, set the new values with sensitive ones encoded, then
     * store it with a header naming the requesting user and the backup path. A missing property or
     * non-file URL throws IllegalStateException before the file is touched.
     */
    private void persistChanges() throws IOException
    {
        String property = "com.ibm.team.server.configURL"; //$NON-NLS-1$
        String overrideUrl = System.getProperty(property);
        if (overrideUrl == null) {
            String pattern = Messages.getServerString(NLS_LOCAL_FILE_NEEDED_FOR_CONFIGURATION_PERSISTENCE);
            String message = NLS.bind(pattern, new Object[] { property });
                    
            throw new IllegalStateException(message);
        }

        try {
            URL url = new URL(overrideUrl);

            if (!"file".equals(url.getProtocol())) { //$NON-NLS-1$
                String pattern = Messages.getServerString(NLS_LOCAL_FILE_NEEDED_FOR_CONFIGURATION_PERSISTENCE);
                String message = NLS.bind(pattern, new Object[] { property });

                throw new IllegalStateException(message);
            }

            // url.getFile keeps escapes such as %20, so if that path can't be read the URL is
            // converted through a URI, which decodes them; a bad URI becomes MalformedURLException
            // to reach the handler at the end.
            File propertyFile = new File(url.getFile());
            if (!propertyFile.canRead()) {
                try {
                    propertyFile = new File(url.toURI());
                }
                catch (URISyntaxException e) {
                    throw new MalformedURLException(e.getMessage());
                }
            }

            
            // Backup copy the current properties file content into a separate, 
            // unique backup properties file.
            //
            File backupFile = backupFile(propertyFile);

            // Loaded after the backup, so the backup holds exactly the content this write
            // replaces.
            Properties properties = new Properties();
            InputStream input = new FileInputStream(propertyFile);
            try {
                properties.load(input);
            }
            finally {
                input.close();
            }

            // In case there are sensitive properties that went in unencoded, we
            // must convert them here on the fly.  Set the new override values
            // to the convenience of 'addUpdate'.
            //
            updateUnencodedSensitiveProperties(properties);

            // update any properties that had been overriden
            for (Map.Entry<String, String> entry : this.propToValue.entrySet()) {
                String propName = entry.getKey();
                String propValue = entry.getValue();
                // Iterates the map addUpdate fills, including names just queued by the scan above,
                // so those are encoded here as well.
                IConfigurationPropertyElementDescriptor.AccessPolicy accessPolicy = this.propToAccessPolicy.get(propName);
                if (accessPolicy == null) {
                    throw new IllegalStateException(String.format("No access policy registered for the property named \"%s\"", propName)); //$NON-NLS-1$
                }
                // Only non-null values of SENSITIVE properties pass through encodeValue.
                if (accessPolicy == IConfigurationPropertyElementDescriptor.AccessPolicy.SENSITIVE && propValue != null) {
                    propValue = ServiceConfiguration.encodeValue(propName, propValue);
                }
                properties.setProperty(propName, propValue);
            }

            TeamServiceContext context = TeamServiceContext.getCurrent();
            // A null user id selects the unauthenticated-user message; both messages carry the
            // backup's absolute path.
            String userId = context.getUserid();

            // Opening the stream truncates the file, which is why the backup and load must come
            // before this.
            OutputStream output = new FileOutputStream(propertyFile);
            try {
            	String path = backupFile.getAbsolutePath();
                String comment;
                if (userId != null) {
                    String pattern = Messages.getServerString(NLS_CONFIGURATION_UPDATE_REQUESTED_BY);
                    comment = NLS.bind(pattern, new Object[] { userId, path });
                }
                else {
                    String pattern = Messages.getServerString(NLS_CONFIGURATION_UPDATE_REQUESTED_BY_UNAUTHENTICATED_USER);
                    comment = NLS.bind(pattern, new Object[] { path });
                }
                // store rewrites every loaded property with the comment as a header, so comments
                // that were in the original file are not kept.
                properties.store(output, comment);
            }
            finally {
                output.close();
            }
        }
        catch (MalformedURLException e) {
            // Covers both an unparsable configURL and a failed URI conversion; the message names
            // the property and its raw value.
            String pattern = Messages.getServerString("ServiceConfigurationUpdate.ConfigurationPropertyValueIsAnInvalidUrl"); //$NON-NLS-1$
            String message =
                             NLS.bind(pattern, new Object[] { property, overrideUrl });

            throw new IllegalStateException(message);
        }
    }

    /*
     * Examines all properties that exist in the incoming properties object, but not in 'propToValue'.  
     * If a given one is sensitive and unencoded, then we want to update its information and add it to 
     * 'propToValue' before continuing.
     */
    private void updateUnencodedSensitiveProperties(final Properties props) {
    	// Built anew on each call, so it reflects the registry's descriptors at persist time.
    	final SensitiveProps configProps = new SensitiveProps();
    	final Enumeration<?> e = props.propertyNames();
    	while (e.hasMoreElements()) {
    		final String propName = (String) e.nextElement();
    		
    		if (this.propToValue.containsKey(propName)) {
    			// This property has already been updated.
    			continue;
    		}
    		
    		final String propValue = props.getProperty(propName);
    		// Already encoded values stay as they are in the file; unencoded sensitive ones are
    		// queued as NO_RESTART_REQUIRED with the registered access policy, which is SENSITIVE
    		// for every table entry, so persistChanges encodes them and apply refreshes their
    		// owners.
    		if (configProps.isSensitive(propName) && !ServiceConfiguration.isEncoded(propValue)) {
    			final SensitiveProps.PropDescriptor propDescriptor = configProps.getDescriptor(propName);
    			addUpdate(
    					propDescriptor._serviceElemDescriptor, 
    					propName,  
    					propDescriptor._accessPolicy, 
    					IConfigurationPropertyElementDescriptor.UpdatePolicy.NO_RESTART_REQUIRED, 
    					propValue);
    		}
    	}	
    }
    
    /*
     * SensitiveProps maps the name of each sensitive property to its
     * important attributes (a PropDescriptor).  This information is taken
     * from the registered service provider descriptors.
     */
    private static class SensitiveProps {
    	
       	/**
       	 * Attributes of one sensitive property, taken from the service provider descriptor that
       	 * declares it.
       	 */
       	static class PropDescriptor {
    		final IAbstractServiceElementDescriptor _serviceElemDescriptor;
    		final IConfigurationPropertyElementDescriptor.AccessPolicy _accessPolicy;
    		final IConfigurationPropertyElementDescriptor.UpdatePolicy _updatePolicy;
 
    		PropDescriptor(final IAbstractServiceElementDescriptor desc, 
    					   final IConfigurationPropertyElementDescriptor.AccessPolicy accessPolicy, 
    					   final IConfigurationPropertyElementDescriptor.UpdatePolicy updatePolicy) {
    			
    			this._serviceElemDescriptor = desc;
    			this._accessPolicy = accessPolicy;
    			this._updatePolicy = updatePolicy;
    		}
    	}
    	
    	private final Map<String, PropDescriptor> _propTable;
    	
    	SensitiveProps() {
    		final List<IServiceProviderElementDescriptor> descriptors = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptors();
    		// Integer math left to right: 10 descriptors give 10/2=5, 5*4=20, 20/3=6, plus 1 = 7;
    		// it is only an initial capacity, so the map still grows when more entries are added.
    		final int mapSize = descriptors.size()/2 * 4/3 + 1;
    		this._propTable = new HashMap<String, PropDescriptor>(mapSize);
    		for (final IServiceProviderElementDescriptor serviceDesc : descriptors) {
    			final IPrerequisitesElementDescriptor preReqDesc = serviceDesc.getPrerequisitesElementDescriptor();
   				// Providers without prerequisites or without configuration properties declare
   				// nothing to record.
   				if (preReqDesc == null) {
    				continue;
    			}
   				
   				final IConfigurationPropertiesElementDescriptor configPropsDesc = preReqDesc.getConfigurationPropertiesElementDescriptor();
   				if (configPropsDesc == null) {
   					continue;
   				}
   				
   				for (final IConfigurationPropertyElementDescriptor configPropDesc : configPropsDesc.getConfigurationPropertyElementDescriptors()) {
    				if (configPropDesc.getAccessPolicy() == IConfigurationPropertyElementDescriptor.AccessPolicy.SENSITIVE) {
    					final PropDescriptor propDescriptor = new PropDescriptor(serviceDesc,
    																configPropDesc.getAccessPolicy(),
    																configPropDesc.getUpdatePolicy());
    					// Keyed by qualified name, which is compared directly against the file's
    					// property names; a name declared by two providers keeps the later
    					// provider.
    					this._propTable.put(configPropDesc.getQualifiedName(), propDescriptor);
    				}
    			}
    		}	
    	}
    	
    	/**
    	 * A null name is reported as not sensitive.
    	 */
    	boolean isSensitive(final String propName) {
    		if (propName == null) {
    			return false;
    		}
    		
    		return this._propTable.containsKey(propName);
    	}
    	
    	/**
    	 * Returns null for names not in the table; the only caller asks after isSensitive returned
    	 * true.
    	 */
    	PropDescriptor getDescriptor(final String propName) {
    		return this._propTable.get(propName);
    	}
    }
}
