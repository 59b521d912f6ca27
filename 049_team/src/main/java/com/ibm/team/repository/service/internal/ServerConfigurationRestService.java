/*
 * Serves reading, validating and updating server service configuration properties. Reads turn a
 * service configuration's overridden properties into DTOs and mask values the caller may not see.
 * Updates and validation both parse the same JSON update list through processConfigUpdates, which
 * groups name/value pairs by configuration and hands each group to a processor callback. The
 * update processor adds each pair to one shared ServiceConfigurationUpdate, which is applied once
 * after parsing succeeds. The validation processor collects a status DTO for each property that
 * does not validate as OK.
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
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.AccessPolicy;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;
import com.ibm.team.repository.service.internal.dto.PropertyType;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.UpdatePolicy;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class ServerConfigurationRestService extends AbstractService implements IServerConfigurationRestService {
    /**
     * Mask returned in place of a value the caller may not see; it is set only when the real value
     * is non-blank, so the mask shows that a value exists without its content.
     */
    private static final String SENSITIVE_VALUE = "***********";

    /**
     * Keys read from the JSON update list: an array of objects, each carrying these three string
     * members.
     */
    private static final String ELEMENT_UPDATES = "updates";
    private static final String ELEMENT_NAME = "name";
    private static final String ELEMENT_VALUE = "value";
    private static final String ELEMENT_SERVICE_IMPLEMENTATION = "serviceImplementationName";

    /**
     * Maps the descriptor's access policy onto the DTO enum one-to-one; any other constant throws
     * IllegalArgumentException, and that would fail the whole read in getServiceConfiguration.
     */
    private AccessPolicy convertAccessPolicy(IConfigurationPropertyElementDescriptor propDesc) {
        AccessPolicy accessPolicy;
        IConfigurationPropertyElementDescriptor.AccessPolicy midAccessPolicy = propDesc.getAccessPolicy();
        switch (midAccessPolicy) {
            case OPEN:
                accessPolicy = AccessPolicy.OPEN_LITERAL;
                break;
            case RESTRICTED:
                accessPolicy = AccessPolicy.RESTRICTED_LITERAL;
                break;
            case SENSITIVE:
                accessPolicy = AccessPolicy.SENSITIVE_LITERAL;
                break;
            default:
                throw new IllegalArgumentException(NLS.bind("The access policy \"{0}\" is unknown", new Object[] { midAccessPolicy }));
        }
        return accessPolicy;
    }

    /**
     * Maps the descriptor's update policy onto the DTO enum one-to-one; an unmapped constant
     * throws IllegalArgumentException, just as convertAccessPolicy does.
     */
    private UpdatePolicy convertUpdatePolicy(IConfigurationPropertyElementDescriptor propDesc) {
        UpdatePolicy updatePolicy;
        IConfigurationPropertyElementDescriptor.UpdatePolicy midUpdatePolicy = propDesc.getUpdatePolicy();
        switch (midUpdatePolicy) {
            case NO_RESTART_REQUIRED:
                updatePolicy = UpdatePolicy.NO_RESTART_LITERAL;
                break;
            case SERVICE_RESTART_REQUIRED:
                updatePolicy = UpdatePolicy.SERVICE_RESTART_LITERAL;
                break;
            case FRAMEWORK_RESTART_REQUIRED:
                updatePolicy = UpdatePolicy.FRAMEWORK_RESTART_LITERAL;
                break;
            default:
                throw new IllegalArgumentException(NLS.bind("The update policy \"{0}\" is unknown", new Object[] { midUpdatePolicy }));
        }
        return updatePolicy;
    }

    /**
     * Returns null rather than throwing when the registry lookup fails, logging only at debug
     * level. Callers treat null differently: the read path carries on as a non-admin, while the
     * update path refuses the request.
     */
    private IPermissionService getPermissionService() {
        IPermissionService permissionService = null;
        try {
            permissionService = OsgiServicesManager.INSTANCE.getServiceByClass(IPermissionService.class);
        } catch (TeamServiceRegistryException e) {
            getLog().debug("Failed to get the permission service", e);
        }
        return permissionService;
    }

    /**
     * Resolves a configuration by implementation class name and throws TeamRepositoryException
     * when none is registered, so callers never receive null.
     */
    private ServiceConfiguration getConfiguration(String implemenationClass) throws TeamRepositoryException {
        ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfigurationForImplementation(implemenationClass);
        if (config == null) {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("ServerConfigurationRestService.ConfigurationNotFound"), //$NON-NLS-1$
                    new Object[] { implemenationClass }));
        }
        return config;
    }

    /**
     * Checks JazzAdmins membership only to decide which values are shown. A denied check or a
     * missing permission service does not fail the read; it leaves isAdmin false, so RESTRICTED
     * values come back masked.
     */
    public ServiceConfigurationDTO getServiceConfiguration(ParamsGetServiceConfiguration params) throws TeamRepositoryException {
        boolean isAdmin = false;
        IPermissionService permissionService = getPermissionService();

        if (permissionService != null) {
            try {
                permissionService.assertPermission("JazzAdmins");
                isAdmin = true;
            } catch (PermissionDeniedException e) {
                // ignore
            }
        }

        ServiceConfiguration config = getConfiguration(params.implementationClassName);
        return getServiceConfiguration(config, isAdmin);
    }

    /**
     * Lists only the properties found in the configuration's overrides map, with their descriptor
     * metadata. Each entry's default and override values are copied or masked per
     * allowedToSeeValues.
     */
    private ServiceConfigurationDTO getServiceConfiguration(ServiceConfiguration config, boolean isAdmin) {
        ServiceConfigurationDTO configDto = DtoFactory.eINSTANCE.createServiceConfigurationDTO();
        configDto.setImplementationClassName(config.getServiceImplementationClassName());

        Map<IConfigurationPropertyElementDescriptor, String> values = config.getOverrides();
        for (Map.Entry<IConfigurationPropertyElementDescriptor, String> entry : values.entrySet()) {
            IConfigurationPropertyElementDescriptor propDesc = entry.getKey();
            String overrideValue = entry.getValue();
            ConfigurationPropertyDTO propertyDto = DtoFactory.eINSTANCE.createConfigurationPropertyDTO();
            propertyDto.setDescription(propDesc.getDescriptionAttribute());
            propertyDto.setDisplayName(propDesc.getDisplayableNameAttribute());
            propertyDto.setName(propDesc.getNameAttribute());
            propertyDto.setAccessPolicy(convertAccessPolicy(propDesc));
            propertyDto.setUpdatePolicy(convertUpdatePolicy(propDesc));
            propertyDto.setPropertyType(convertPropertyType(propDesc));

            String defaultValue = propDesc.getDefaultAttribute();

            // Visible values are copied as they are, blank ones included; a null value leaves the
            // DTO field unset.
            if (allowedToSeeValues(propDesc, isAdmin)) {
                if (defaultValue != null) {
                    propertyDto.setDefaultValue(defaultValue);
                }
                if (overrideValue != null) {
                    propertyDto.setOverrideValue(overrideValue);
                }
            } else {
                // Example: for a SENSITIVE property with default "abc" and override "  ", the
                // default becomes the mask and the override stays unset, because a blank value
                // reveals nothing.
                if (defaultValue != null && defaultValue.trim().length() > 0) {
                    propertyDto.setDefaultValue(SENSITIVE_VALUE);
                }
                if (overrideValue != null && overrideValue.trim().length() > 0) {
                    propertyDto.setOverrideValue(SENSITIVE_VALUE);
                }
            }
            configDto.getProperties().add(propertyDto);
        }
        return configDto;
    }

    /**
     * Parses and checks every entry before any processor call runs, so a malformed entry aborts
     * the call with IllegalArgumentException and no group is processed. An entry that is not a
     * JSON object, or a member that is not a string, fails its cast with ClassCastException.
     */
    private void processConfigUpdates(String updatesString, IConfigurationUpdateProcessor processor) throws TeamServiceRegistryException,
            TeamRepositoryException {
        if ((updatesString == null)) {
            throw new IllegalArgumentException(NLS.bind("''{0}'' must be non-null and non-empty", new Object[] { ELEMENT_UPDATES }));
        }
        JSONArray updates;
        try {
            updates = JSONArray.parse(new StringReader(updatesString));
        } catch (IOException e) {
            throw new IllegalArgumentException(NLS.bind("Error processing ''{0}''", new Object[] { ELEMENT_UPDATES }), e);
        }
        // An array that parses but has no entries is rejected with the same message as a null
        // input.
        if (updates.isEmpty()) {
            throw new IllegalArgumentException(NLS.bind("''{0}'' must be non-null and non-empty", new Object[] { ELEMENT_UPDATES }));
        }

        // Groups pairs by configuration so that each configuration's processor call receives all
        // its changes at once. Processor calls run in HashMap iteration order, not in input order.
        Map<ServiceConfiguration, Map<String, String>> updatesByService = new HashMap<ServiceConfiguration, Map<String, String>>();
        for (final Object ou : updates) {
            JSONObject jsonUpdate = (JSONObject) ou;

            String implementationName = (String) jsonUpdate.get(ELEMENT_SERVICE_IMPLEMENTATION);
            if (implementationName == null) {
                throw new IllegalArgumentException(NLS.bind("Error processing update: ''{0}'' must be defined", new Object[] { ELEMENT_SERVICE_IMPLEMENTATION }));
            }

            String name = (String) jsonUpdate.get(ELEMENT_NAME);
            if (name == null) {
                throw new IllegalArgumentException(NLS.bind("Error processing update: ''{0}'' must be defined", new Object[] { ELEMENT_NAME }));
            }
            String value = (String) jsonUpdate.get(ELEMENT_VALUE);
            if (value == null) {
                throw new IllegalArgumentException(NLS.bind("Error processing update: ''{0}'' must be defined", new Object[] { ELEMENT_VALUE }));
            }

            // The configuration is resolved by name for each entry, and an unknown implementation
            // name throws TeamRepositoryException from getConfiguration.
            Map<String, ServiceConfiguration> implementationToConfig = new HashMap<String, ServiceConfiguration>();
            // Get the service configuration
            ServiceConfiguration config = implementationToConfig.get(implementationName);
            if (config == null) {
                config = getConfiguration(implementationName);
                implementationToConfig.put(implementationName, config);
            }

            // Get (and cache) the updates for the service configuration
            Map<String, String> configUpdates = updatesByService.get(config);
            // Example: the entries (A, p, 1) and (A, p, 2), where both resolve to the same
            // configuration key, share one map. The later put replaces the first, so A is
            // processed once with {p=2}.
            if (configUpdates == null) {
                configUpdates = new HashMap<String, String>();
                updatesByService.put(config, configUpdates);
            }

            // Process
            configUpdates.put(name, value);
        }

        // Apply all updates, grouped by service
        for (Map.Entry<ServiceConfiguration, Map<String, String>> entry : updatesByService.entrySet()) {
            ServiceConfiguration config = entry.getKey();
            Map<String, String> configUpdates = entry.getValue();
            processor.processUpdate(config, configUpdates);
        }
    }

    /**
     * Requires JazzAdmins, and a missing permission service counts as denied. Unlike the read
     * path, a failed assertPermission propagates to the caller.
     */
    public void postConfigurationUpdates(ParamsConfigurationUpdates params) throws TeamRepositoryException {
        IPermissionService permissionService = getPermissionService();
        if (permissionService != null) {
            permissionService.assertPermission("JazzAdmins");
        } else {
            throw new TeamRepositoryException(Messages.getClientString("ServerConfigurationRestService.PermissionDenied"));
        }

        try {
            // Every pair is staged on this one update object through addUpdate, and nothing is
            // applied until all entries have parsed.
            final ServiceConfigurationUpdate configUpdate = OsgiServicesManager.INSTANCE.createConfigurationUpdate(true);
            processConfigUpdates(params.updates, new IConfigurationUpdateProcessor() {
                @Override
                public void processUpdate(ServiceConfiguration config, Map<String, String> updates) {
                    for (Map.Entry<String, String> update : updates.entrySet()) {
                        config.addUpdate(configUpdate, update.getKey(), update.getValue());
                    }
                }
            });

            // Reached only when processConfigUpdates returned normally. A parse or lookup failure
            // throws before this line, so apply is never called. Registry failures from creating,
            // staging or applying the update are rethrown as TeamRepositoryException.
            configUpdate.apply();
        } catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(Messages.getClientString("ServerConfigurationRestService.FailedToApplyConfigUpdates"), e);
        }
    }

    /**
     * OPEN values are visible to everyone, RESTRICTED values only to admins, and SENSITIVE values
     * to nobody through this service, admins included. Any other policy also gives false.
     */
    private boolean allowedToSeeValues(IConfigurationPropertyElementDescriptor propDesc, boolean isAdmin) {
        IConfigurationPropertyElementDescriptor.AccessPolicy accessPolicy = propDesc.getAccessPolicy();
        switch (accessPolicy) {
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
     * Folds the IStatus severities into three codes: INFO maps to WARNING, and CANCEL maps to
     * ERROR. A severity outside these five cases throws IllegalStateException.
     */
    private StatusCode getStatusCode(IStatus status) {
        StatusCode statusCode;
        switch (status.getSeverity()) {
            case IStatus.OK:
                statusCode = StatusCode.OK_LITERAL;
                break;
            case IStatus.INFO:
            case IStatus.WARNING:
                statusCode = StatusCode.WARNING_LITERAL;
                break;
            case IStatus.CANCEL:
            case IStatus.ERROR:
                statusCode = StatusCode.ERROR_LITERAL;
                break;
            default:
                throw new IllegalStateException(NLS.bind("An unkown IStatus code, {0}, was found.", new Object[] { status.getCode() }));
        }
        return statusCode;
    }

    /**
     * Matches the descriptor's type text exactly and case-sensitively. A null, lower-case or
     * unlisted type such as "string" throws IllegalArgumentException.
     */
    private PropertyType convertPropertyType(IConfigurationPropertyElementDescriptor propDesc) {
        String txt = propDesc.getTypeAttribute();
        PropertyType typeDto;
        if ("STRING".equals(txt)) {
            typeDto = PropertyType.STRING_LITERAL;
        } else if ("BOOLEAN".equals(txt)) {
            typeDto = PropertyType.BOOLEAN_LITERAL;
        } else if ("INTEGER".equals(txt)) {
            typeDto = PropertyType.INTEGER_LITERAL;
        } else if ("LONG".equals(txt)) {
            typeDto = PropertyType.LONG_LITERAL;
        } else {
            throw new IllegalArgumentException(NLS.bind("The property type \"{0}\" is unknown", new Object[] { txt }));
        }
        return typeDto;
    }

    /**
     * Runs each configuration's validateProperties over the parsed pairs, with params.fast passed
     * through. It returns only the failures, so an empty array means every submitted property
     * validated as OK. Nothing is staged or applied.
     */
    public PropertyStatusDTO[] postConfigurationValidation(final ParamsConfigurationValidation params) throws TeamRepositoryException {
        try {
            final List<PropertyStatusDTO> result = new ArrayList<PropertyStatusDTO>();
            processConfigUpdates(params.updates, new IConfigurationUpdateProcessor() {
                @Override
                public void processUpdate(ServiceConfiguration config, Map<String, String> updates) throws TeamServiceRegistryException {
                    Map<String, IStatus> validateProperties = config.validateProperties(updates, params.fast);
                    for (Map.Entry<String, IStatus> entry : validateProperties.entrySet()) {
                        IStatus status = entry.getValue();
                        // OK statuses are dropped. Each remaining status yields one DTO carrying
                        // the property name, its implementation class, the folded code and the
                        // status message.
                        if (status.isOK()) {
                            continue;
                        }
                        PropertyStatusDTO propDto = DtoFactory.eINSTANCE.createPropertyStatusDTO();
                        propDto.setName(entry.getKey());
                        propDto.setImplementationClassName(config.getServiceImplementationClassName());
                        StatusCode statusCode = getStatusCode(status);
                        propDto.setCode(statusCode);
                        propDto.setMessage(status.getMessage());

                        result.add(propDto);
                    }
                }
            });
            // The list is filled by the callback across all groups, so its order follows the
            // HashMap grouping order and then each validation map's iteration order.
            return result.toArray(new PropertyStatusDTO[result.size()]);
        } catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(Messages.getClientString("ServerConfigurationRestService.FailedToValidateConfig"), e);
        }
    }
}
