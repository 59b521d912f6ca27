/*
 * Exposes service configuration properties over REST so callers can read them, validate proposed
 * changes and apply changes. A read builds one DTO per property of a service configuration. It
 * skips properties the blacklist names and masks values the caller may not see; admin status comes
 * from a JazzAdmins permission check. Validation and updates both send a JSON array of updates
 * through processConfigUpdates, which groups the updates by service configuration and passes each
 * group, plus all groups keyed by implementation class name, to a callback. The validation
 * callback collects non-OK statuses, while the update callback audits and stages each change
 * before the staged update is applied.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.internal.dto.AccessPolicy;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;
import com.ibm.team.repository.service.internal.dto.PropertyType;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.UpdatePolicy;
import com.ibm.team.repository.service.internal.property.BlacklistRegistryReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

@SuppressWarnings("deprecation")
public class ServerConfigurationRestService extends AbstractService implements IServerConfigurationRestService {

	private static final String NLS_failedToApplyConfigUpdates = "ServerConfigurationRestService.failedToApplyConfigUpdates";
	private static final String NLS_failedToValidateConfig = "ServerConfigurationRestService.failedToValidateConfig";
	private static final String NLS_permissionDenied = "ServerConfigurationRestService.permissionDenied";

	/**
	 * Mask shown in place of a non-blank default or override value when allowedToSeeValues denies
	 * the caller; blank or null values are left unset instead of masked.
	 */
	private static final String SENSITIVE_VALUE = "***********";

	private static final String ELEMENT_UPDATES = "updates";

	/**
	 * Keys read from each JSON update object: name and serviceImplementationName are required,
	 * while value may be absent and is then passed on as null.
	 */
	protected static final String ELEMENT_NAME = "name";
	protected static final String ELEMENT_VALUE = "value";
	private static final String ELEMENT_SERVICE_IMPLEMENTATION = "serviceImplementationName";

	private static JazzLog log = JazzLog.getLog(ServerConfigurationRestService.class);
	private static Messages msgs = Messages.getMessages(ServerConfigurationRestService.class);

	/**
	 * Created lazily by getBlacklistRegistryReader and stopped and cleared in deactivate; it stays
	 * null while the server description service cannot be looked up.
	 */
	private BlacklistRegistryReader blacklistRegistryReader=null;

	/**
	 * Stops the reader and clears the field, so a later read creates and starts a new reader.
	 */
	@Override
	protected void deactivate() {
		super.deactivate();
		if (blacklistRegistryReader!=null) {
			blacklistRegistryReader.stop();
			blacklistRegistryReader = null;
		}
	}

	/**
	 * Maps the descriptor's access policy one-to-one onto the DTO enum; a policy constant without
	 * a case falls through to the IllegalArgumentException.
	 */
	private AccessPolicy convertAccessPolicy(IConfigurationPropertyElementDescriptor propDesc) {
		IConfigurationPropertyElementDescriptor.AccessPolicy accessPolicy = propDesc.getAccessPolicy();
		switch (accessPolicy) {
		case OPEN:
			return AccessPolicy.OPEN_LITERAL;
		case RESTRICTED:
			return AccessPolicy.RESTRICTED_LITERAL;
		case SENSITIVE:
			return AccessPolicy.SENSITIVE_LITERAL;
		}

        throw new IllegalArgumentException(NLS.bind("The access policy \"{0}\" is unknown", accessPolicy));
	}

	/**
	 * Maps the descriptor's update policy onto the DTO enum in the same way; any constant without
	 * a case throws IllegalArgumentException.
	 */
	private UpdatePolicy convertUpdatePolicy(IConfigurationPropertyElementDescriptor propDesc) {
		IConfigurationPropertyElementDescriptor.UpdatePolicy updatePolicy = propDesc.getUpdatePolicy();
		switch (updatePolicy) {
		case NO_RESTART_REQUIRED:
			return UpdatePolicy.NO_RESTART_LITERAL;
		case SERVICE_RESTART_REQUIRED:
			return UpdatePolicy.SERVICE_RESTART_LITERAL;
		case FRAMEWORK_RESTART_REQUIRED:
			return UpdatePolicy.FRAMEWORK_RESTART_LITERAL;
		}

        throw new IllegalArgumentException(NLS.bind("The update policy \"{0}\" is unknown", updatePolicy));
	}

	
	/**
	 * Returns null instead of throwing when the lookup fails; getServiceConfiguration then treats
	 * the caller as non-admin, and postConfigurationValidation rejects the request.
	 */
	private IPermissionService getPermissionService() {
		try {
			return OsgiServicesManager.INSTANCE.getServiceByClass(IPermissionService.class);
		} catch (TeamServiceRegistryException e) {
			getLog().debug("Failed to get the permission service", e);
		}
		return null;
	}

	private ServiceConfiguration getConfiguration(String implementationClass) throws TeamRepositoryException {
		return getService(IServerConfigurationService.class).getConfiguration(implementationClass);
	}
	
	/**
	 * The caller counts as admin only if assertPermission("JazzAdmins") returns normally; a denial
	 * or a missing permission service leaves isAdmin false, so RESTRICTED values are masked and
	 * the read still succeeds.
	 */
	public ServiceConfigurationDTO getServiceConfiguration(final ParamsGetServiceConfiguration params) throws TeamRepositoryException {
		boolean isAdmin = false;
		IPermissionService permissionService = getPermissionService();
		if(permissionService != null) {
			try {
				permissionService.assertPermission("JazzAdmins");
				isAdmin = true;
			} catch(PermissionDeniedException e) {
				// swallow this exception.
			}
		}
		
		ServiceConfiguration config = getConfiguration(params.implementationClassName);
		return getServiceConfiguration(config, isAdmin);
	}
	
	/**
	 * Builds one property DTO per entry of the configuration's override map and skips entries the
	 * blacklist names for this implementation class. Descriptor metadata is copied as it is, while
	 * default and override values go through the visibility check.
	 */
	private ServiceConfigurationDTO getServiceConfiguration(ServiceConfiguration config, boolean isAdmin) {
		ServiceConfigurationDTO configDto = DtoFactory.eINSTANCE.createServiceConfigurationDTO();
		configDto.setImplementationClassName(config.getServiceImplementationClassName());
		Map<IConfigurationPropertyElementDescriptor, String> values = config.getOverrides();
		for(Map.Entry<IConfigurationPropertyElementDescriptor, String> entry: values.entrySet()) {
			IConfigurationPropertyElementDescriptor propDesc = entry.getKey();
			
			// Fetched for each entry; when it is null because the lookup failed, no property is
			// filtered out.
			BlacklistRegistryReader reader = getBlacklistRegistryReader();
			if (reader==null || !reader.isPropertyBlacklisted(config.getServiceImplementationClassName(), propDesc.getNameAttribute()))
			{
				ConfigurationPropertyDTO propertyDto = DtoFactory.eINSTANCE.createConfigurationPropertyDTO();
				propertyDto.setDescription(propDesc.getDescriptionAttribute());
				propertyDto.setDisplayName(propDesc.getDisplayableNameAttribute());
				propertyDto.setName(propDesc.getNameAttribute());
				propertyDto.setAccessPolicy(convertAccessPolicy(propDesc));
				propertyDto.setUpdatePolicy(convertUpdatePolicy(propDesc));
				propertyDto.setPropertyType(convertPropertyType(propDesc));
				String defaultValue = propDesc.getDefaultAttribute();
				String overrideValue = entry.getValue();
				
				// Example: for a RESTRICTED property with default "10" and override "", a
				// non-admin gets the mask as default and no override, since the blank override is
				// skipped; an admin gets "10" and "".
				if(allowedToSeeValues(propDesc, isAdmin)) {
					if (defaultValue != null) {
						propertyDto.setDefaultValue(defaultValue);
					}
					if (overrideValue != null) {
						propertyDto.setOverrideValue(overrideValue);
					}
				} else {
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						propertyDto.setDefaultValue(SENSITIVE_VALUE);
					}
					if (overrideValue != null && overrideValue.trim().length() > 0) {
						propertyDto.setOverrideValue(SENSITIVE_VALUE);
					}
				}
				
				configDto.getProperties().add(propertyDto);
			}
		}
		
		return configDto;
	}
	
	
	/**
	 * Creates and starts the reader once, passing whether the server provides core integration
	 * services. If the service lookup throws, the error is only logged and null is returned, so
	 * the next call tries again.
	 */
	private BlacklistRegistryReader getBlacklistRegistryReader()
	{
		try
		{
			if (blacklistRegistryReader==null)
			{
				IServerDescriptionService descService=OsgiServicesManager.INSTANCE.getServiceByClass(IServerDescriptionService.class);

				blacklistRegistryReader=new BlacklistRegistryReader(descService.providesCoreIntegrationServices());
				blacklistRegistryReader.start();
			}
		}
		catch (TeamServiceRegistryException e)
		{
			getLog().debug("Could not create the blacklist registry reader", e);
		}

		return blacklistRegistryReader;
	}
	

	/**
	 * Parses the updates JSON array, groups the updates per service configuration and then calls
	 * the processor once per group. A null string, an IOException while parsing or an empty array
	 * raises IllegalArgumentException before the processor runs, as does any update missing
	 * serviceImplementationName or name. A non-string field value fails the String cast with
	 * ClassCastException.
	 */
	private void processConfigUpdates(String updatesString, final IConfigurationUpdateProcessor processor) throws TeamServiceRegistryException, TeamRepositoryException {
		if(updatesString == null) {
            throw new IllegalArgumentException(NLS.bind("''{0}'' must be non-null and non-empty", ELEMENT_UPDATES));
		}

		JSONArray updates;
		try {
			updates = JSONArray.parse(new StringReader(updatesString));
		} catch (IOException e) {
            throw new IllegalArgumentException(NLS.bind("Error processing ''{0}''", ELEMENT_UPDATES), e);
		}
		if(updates.isEmpty()) {
            throw new IllegalArgumentException(NLS.bind("''{0}'' must be non-null and non-empty", ELEMENT_UPDATES));
		}

		Map<ServiceConfiguration, Map<String, String>> updatesByService = new HashMap<ServiceConfiguration, Map<String, String>>();
		for(JSONObject jsonUpdate: updates) {
			// Construct the property updates information.
			String implementationName = (String) jsonUpdate.get(ELEMENT_SERVICE_IMPLEMENTATION);
            if (implementationName == null) {
                throw new IllegalArgumentException(NLS.bind("Error processing update: ''{0}'' must be defined",
                                                            ELEMENT_SERVICE_IMPLEMENTATION));
            }

			String name = (String) jsonUpdate.get(ELEMENT_NAME);
			if(name == null) {
				throw new IllegalArgumentException(NLS.bind("Error processing update: ''{0}'' must be defined", ELEMENT_NAME));
			}
			
			String value = (String) jsonUpdate.get(ELEMENT_VALUE);

			// Get the service configuration that the update is associated with.
			Map<String, ServiceConfiguration> implementationToConfig = new HashMap<String, ServiceConfiguration>();
			ServiceConfiguration config = implementationToConfig.get(implementationName);
			if (config == null) {
				// Throws TeamRepositoryException for an unknown implementation name, which aborts
				// the whole batch before any processor call, because processing only starts after
				// this loop.
				config = getConfiguration(implementationName);
				implementationToConfig.put(implementationName, config);
			}

			// Add the update to the appropriate destination.
			Map<String, String> configUpdates = updatesByService.get(config);
			if (configUpdates == null) {
				configUpdates = new HashMap<String, String>();
				updatesByService.put(config, configUpdates);
			}
			// Within one configuration's map, a repeated property name keeps only the last value
			// in the array.
			configUpdates.put(name, value);
		}
		
		// Built once before the loop, so each processor call receives, besides its own group, the
		// updates for every service in the request.
		Map<String, Map<String, String>> allConfigUpdates = buildAllConfigUpdates(updatesByService);
		for(Map.Entry<ServiceConfiguration, Map<String, String>> entry: updatesByService.entrySet()) {
			ServiceConfiguration config = entry.getKey();
			Map<String, String> configUpdates = entry.getValue();
			processor.processUpdate(config, configUpdates, allConfigUpdates);
		}
	}
	
	private Map<String, Map<String, String>> buildAllConfigUpdates(Map<ServiceConfiguration, Map<String, String>> updatesByService) {
		// Sized at four thirds of the entry count to stay under HashMap's default load factor; for
		// example, 3 services give an initial capacity of 3*4/3 = 4.
		int mapSize = updatesByService.size()*4/3;
		// The updates are keyed by the implementation class name of their service configuration.
		Map<String, Map<String, String>> allConfigUpdates = new HashMap<String, Map<String, String>>(mapSize);
		for(Map.Entry<ServiceConfiguration, Map<String, String>> e: updatesByService.entrySet()) {
			String name = e.getKey().getServiceImplementationClassName();
			allConfigUpdates.put(name, e.getValue());
		}
		return allConfigUpdates;
	}
	
	/**
	 * Stages every update on one ServiceConfigurationUpdate and calls apply() only after all
	 * updates have been audited and added. The processor wraps a PermissionDeniedException from
	 * the audit in TeamServiceRegistryException, so a denial skips apply() and surfaces as
	 * TeamRepositoryException with the failed-to-apply message.
	 */
	public void postConfigurationUpdates(final ParamsConfigurationUpdates params) throws TeamRepositoryException {
		log.debug("postConfigurationUpdates: {0}", params.updates);
		
		// Get the permission service.
		final IPermissionService permissionService = getPermissionService();
		try {
			// Get the configuration update object and process the individual updates.
			final ServiceConfigurationUpdate configUpdate = OsgiServicesManager.INSTANCE.createConfigurationUpdate(true);
			processConfigUpdates(params.updates, new IConfigurationUpdateProcessor() {

				@Override
				public void processUpdate(ServiceConfiguration config, Map<String, String> updates, Map<String, Map<String, String>> allUpdates) throws TeamServiceRegistryException {					
					for(Map.Entry<String, String> update: updates.entrySet()) {
						try {
							permissionService.auditJazzAdmins(
									ServerConfigurationRestService.class.getSimpleName(),
									"Config property update: {0}.{1}={2}", 
									new Object[] {config.getServiceImplementationClassName(), update.getKey(), update.getValue()}
							);
							// Each property is audited before it is staged, so a denied audit
							// stops the loop before this property is added.
							config.addUpdate(configUpdate, update.getKey(), update.getValue());
						} catch (PermissionDeniedException e) {
							throw new TeamServiceRegistryException(e);
						}
					}
				}
			});
			
			// Apply all the updates. This is an all or nothing deal. 
			configUpdate.apply();
		} catch (TeamServiceRegistryException e) {
			// Wraps registry failures from staging or from apply(); IllegalArgumentException from
			// bad input and TeamRepositoryException from configuration lookup pass through
			// unwrapped.
			throw new TeamRepositoryException(msgs.getClientString(NLS_failedToApplyConfigUpdates), e);
		}

		return;
	}

	/**
	 * OPEN values are always visible, RESTRICTED values only to admins, and SENSITIVE values
	 * never, even to admins; any other policy is treated as hidden.
	 */
	private boolean allowedToSeeValues(IConfigurationPropertyElementDescriptor propDesc, boolean isAdmin) {
		switch (propDesc.getAccessPolicy()) {
		case OPEN:
			return true;
		case RESTRICTED:
			return isAdmin;
		case SENSITIVE:
			return false;
		}
		return false;
	}
	
	/**
	 * Collapses IStatus severity into the DTO's three codes: OK and INFO become OK, WARNING stays
	 * WARNING, and ERROR and CANCEL become ERROR; any other severity throws IllegalStateException.
	 */
	private StatusCode getStatusCode(IStatus status) {
		switch (status.getSeverity()) {
		case IStatus.CANCEL:
			return StatusCode.ERROR_LITERAL;
		case IStatus.OK:
			return StatusCode.OK_LITERAL;
		case IStatus.INFO:
			return StatusCode.OK_LITERAL;
		case IStatus.WARNING:
			return StatusCode.WARNING_LITERAL;
		case IStatus.ERROR:
			return StatusCode.ERROR_LITERAL;
		}

		throw new IllegalStateException(NLS.bind("An unkown IStatus code, {0}, was found.", status.getCode()));
	}

	/**
	 * Matches the descriptor's type attribute case-sensitively against four names, so a null
	 * value, a lower-case value such as "string" or any other value throws
	 * IllegalArgumentException.
	 */
	private PropertyType convertPropertyType(IConfigurationPropertyElementDescriptor propDesc) {
		String typeAttribute = propDesc.getTypeAttribute();
		if ("STRING".equals(typeAttribute)) {
			return PropertyType.STRING_LITERAL;
		} else if ("BOOLEAN".equals(typeAttribute)) {
			return PropertyType.BOOLEAN_LITERAL;
		} else if ("INTEGER".equals(typeAttribute)) {
			return PropertyType.INTEGER_LITERAL;
		} else if ("LONG".equals(typeAttribute)) {
			return PropertyType.LONG_LITERAL;
		} else {
            throw new IllegalArgumentException(NLS.bind("The property type \"{0}\" is unknown", typeAttribute));
		}
	}

	/**
	 * Admin-only: a missing permission service ends in the permission-denied
	 * TeamRepositoryException, and a failed assertPermission throws before any parsing. Returns
	 * one DTO per non-OK status; OK statuses are dropped.
	 */
	public PropertyStatusDTO[] postConfigurationValidation(final ParamsConfigurationValidation params) throws TeamRepositoryException {
		IPermissionService permissionService = getPermissionService();
		if(permissionService != null) {	
			permissionService.assertPermission("JazzAdmins");
			
			try {
				final List<PropertyStatusDTO> result = new ArrayList<PropertyStatusDTO>();
				processConfigUpdates(params.updates, new IConfigurationUpdateProcessor() {
					
					@Override
					public void processUpdate(ServiceConfiguration config, final Map<String, String> updates, final Map<String, Map<String, String>> allUpdates) throws TeamServiceRegistryException {
						// params.fast is passed straight through, and the validator also receives
						// allUpdates, so it sees the updates for every service in the request.
						Map<String, IStatus> validateProperties = config.validateProperties(updates, allUpdates, params.fast);
						for(Map.Entry<String, IStatus> entry: validateProperties.entrySet()) {
							IStatus status = entry.getValue();
							if(!status.isOK()) {
								// Only non-OK children of a multi-status are reported, each under
								// the parent's property name. ERROR children are inserted at the
								// front so that errors precede warnings, but repeated front
								// insertion reverses their order: children [ERROR a, WARNING b,
								// ERROR c] yield [c, a, b]. A plain non-OK status is appended at
								// the end whatever its severity.
								if(status.isMultiStatus()) {
									IStatus[] childStatuses = status.getChildren();
									for(IStatus childStatus: childStatuses) {
										if (!childStatus.isOK()) {
											PropertyStatusDTO propertyStatusDTO = createPropertyDTO(childStatus, entry.getKey(), config.getServiceImplementationClassName());
											if(childStatus.getSeverity() == IStatus.ERROR) {
												result.add(0, propertyStatusDTO);
											} else {
												result.add(propertyStatusDTO);
											}
										}
									}
								} else {
									result.add(createPropertyDTO(status, entry.getKey(), config.getServiceImplementationClassName()));
								}
							}
						}
					}
					
					private PropertyStatusDTO createPropertyDTO(IStatus status, String name, String implementationClassName) {
						PropertyStatusDTO propDto = DtoFactory.eINSTANCE.createPropertyStatusDTO();
						propDto.setName(name);
						propDto.setImplementationClassName(implementationClassName);
						propDto.setCode(getStatusCode(status));
						// The DTO id carries the status's numeric code, while the DTO code holds
						// the severity mapped by getStatusCode.
						propDto.setId(status.getCode());
						propDto.setMessage(status.getMessage());
						return propDto;
					}
				});
				
				return result.toArray(new PropertyStatusDTO[result.size()]);
			} catch (TeamServiceRegistryException e) {
				throw new TeamRepositoryException(msgs.getClientString(NLS_failedToValidateConfig), e);
			}
		} 
		throw new TeamRepositoryException(msgs.getClientString(NLS_permissionDenied));
	}
}
