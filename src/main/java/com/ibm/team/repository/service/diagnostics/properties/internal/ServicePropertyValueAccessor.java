package com.ibm.team.repository.service.diagnostics.properties.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.diagnostics.properties.internal.nls.Messages;
import com.ibm.team.repository.service.internal.IServerConfigurationRestService;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An instance of this class obtains values of service properties.
 */
class ServicePropertyValueAccessor {
	/**
	 * Key of an NLS-enabled message used to construct a value for {@link ServicePropertyColumn#VALUE} when the service
	 * configuration is unavailable.
	 * <p>
	 * where: <br/>
	 * {0} = a fully qualified service provider property name
	 * </p>
	 */
	private static final String NLS_FAILED_TO_GET_SERVICE_PROPERTY_VALUE =
			"ServicePropertyValueAccessor.FailedToGetServicePropertyValue"; //$NON-NLS-1$

	/**
	 * Key of an NLS-enabled message used to construct a value for {@link ServicePropertyColumn#VALUE} when getting the
	 * service configuration failed with an exception.
	 * <p>
	 * where: <br/>
	 * {0} = a fully qualified service property name <br/>
	 * {1} = a reason derived from the caught exception via {@link Exception#getMessage()}
	 * </p>
	 */
	private static final String NLS_FAILED_TO_GET_SERVICE_PROPERTY_VALUE_WITH_REASON =
			"ServicePropertyValueAccessor.FailedToGetServicePropertyValueWithReason"; //$NON-NLS-1$

	/**
	 * The service used to look up service configurations.
	 */
	private IServerConfigurationRestService serverConfigurationRestService;

	/**
	 * Creates an instance associated with the specified service configuration REST service.
	 * 
	 * @param serverConfigurationRestService
	 *            a service configuration REST service, must not be null
	 */
	ServicePropertyValueAccessor(
			IServerConfigurationRestService serverConfigurationRestService) {
		// Rejected here so that every later lookup can use the service without a null check.
		if (serverConfigurationRestService == null) {
			throw new IllegalArgumentException("serverConfigurationRestService must not be null"); //$NON-NLS-1$
		}

		setServerConfigurationRestService(serverConfigurationRestService);
	}

	/**
	 * Creates a parameter object having only the <code>implementationClassName</code> field set to the specified
	 * implementation class name.
	 * 
	 * @param implementationClassName
	 *            an implementation class name, must not be null
	 * 
	 * @return a parameter object initialized with just the specified implementation class name
	 */
	private IServerConfigurationRestService.ParamsGetServiceConfiguration createParamsGetServiceConfiguration(
			String implementationClassName) {
		IServerConfigurationRestService.ParamsGetServiceConfiguration params =
				new IServerConfigurationRestService.ParamsGetServiceConfiguration();
		params.implementationClassName = implementationClassName;
		return params;
	}

	/**
	 * Finds the first configuration property found having the same short property name as the specified configuration
	 * property descriptor.
	 * 
	 * @param serviceConfiguration
	 *            a service configuration, must not be null
	 * @param serviceProperty
	 *            a service configuration property, must not be null
	 * 
	 * @return the first configuration property found having a property name that matches the short name of the
	 *         specified property descriptor, or null if no such property found
	 */
	private ConfigurationPropertyDTO findConfigurationPropertyDTO(
			ServiceConfigurationDTO serviceConfiguration,
			IConfigurationPropertyElementDescriptor serviceProperty) {
		// Matching is by the short name attribute, not by the qualified name.
		String propertyName = serviceProperty.getNameAttribute();

		boolean match = false;
		ConfigurationPropertyDTO configurationProperty = null;
		// This element type is shown as ConfigurationPropertyDTO and the loop casts every element
		// to it. Any other element type raises ClassCastException.
		Iterator<Object> iterator = getPropertiesIterator(serviceConfiguration);

		// Stops at the first match, so later properties with a duplicate name are ignored.
		while (!match && iterator.hasNext()) {
			configurationProperty = (ConfigurationPropertyDTO) iterator.next();
			String name = configurationProperty.getName();
			// A DTO whose name is null never matches.
			match = propertyName.equals(name);
		}

		// After a failed search the variable still holds the last element examined, so the match
		// flag, not a null check, decides the result.
		return match ? configurationProperty : null;
	}

	/**
	 * Gets the value of the <code>implementationClass</code> attribute of the service provider element of the
	 * specified descriptor.
	 * 
	 * @param serviceProvisonDescriptor
	 *            an IConfigurationPropertyElementDescriptor instance
	 * 
	 * @return a dot-delimited implementation class name
	 */
	private String getImplementationClassName(
			IConfigurationPropertyElementDescriptor serviceProvisonDescriptor) {
		IConfigurationElement element = serviceProvisonDescriptor.getServiceProviderElement();
		return element.getAttribute("implementationClass"); //$NON-NLS-1$
	}

	/**
	 * Gets an iterator over the properties of the specified service configuration.
	 * 
	 * @param serviceConfiguration
	 *            a service configuration instance, must not be null
	 * 
	 * @return an iterator over the properties of this service configuration instance
	 */
	@SuppressWarnings("unchecked")
	private Iterator<Object> getPropertiesIterator(ServiceConfigurationDTO serviceConfiguration) {
		// The list type is unchecked, so element types are only verified by the cast in the search
		// loop.
		List<Object> properties = (List<Object>) serviceConfiguration.getProperties();
		return properties.iterator();
	}

	/**
	 * Gets the service used to look up service configurations.
	 * 
	 * @return an implementation of <code>IServerConfigurationRestService</code>
	 */
	private IServerConfigurationRestService getServerConfigurationRestService() {
		return serverConfigurationRestService;
	}

	/**
	 * Gets a <code>ServiceConfigurationDTO</code> instance for the specified service property.
	 * 
	 * @param serviceProperty
	 *            a service configuration property, must not be null
	 * 
	 * @return a <code>ServiceConfigurationDTO</code> instance, or null when unavailable
	 * 
	 * @throws TeamRepositoryException
	 *             when the service configuration can't be obtained
	 */
	private ServiceConfigurationDTO getServiceConfigurationDTO(
			IConfigurationPropertyElementDescriptor serviceProperty) throws TeamRepositoryException {
		String implementationClassName = getImplementationClassName(serviceProperty);
		IServerConfigurationRestService.ParamsGetServiceConfiguration params =
				createParamsGetServiceConfiguration(implementationClassName);
		IServerConfigurationRestService service = getServerConfigurationRestService();
		// The configuration is looked up by implementation class name alone, so all properties of
		// one service provider resolve against the same configuration.
		return service.getServiceConfiguration(params);
	}

	/**
	 * Gets a <code>String</code> value for the specified service property.
	 * 
	 * @param serviceProperty
	 *            a service configuration property, must not be null
	 * 
	 * @return a <code>String</code> value for the specified service property
	 */
	String getValue(IConfigurationPropertyElementDescriptor serviceProperty) {
		String propertyValue;

		// Checked before anything else, so a null descriptor fails fast instead of surfacing later
		// as a less specific error.
		if (serviceProperty == null) {
			throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
		}

		// Null doubles as a flag: it stays null after the try block only if no exception was
		// caught.
		propertyValue = null;

		ServiceConfigurationDTO serviceConfiguration = null;

		try {
			serviceConfiguration = getServiceConfigurationDTO(serviceProperty);
		} catch (TeamRepositoryException exception) {
			String pattern = Messages.getClientString(NLS_FAILED_TO_GET_SERVICE_PROPERTY_VALUE_WITH_REASON);
			String qualifiedName = serviceProperty.getQualifiedName();
			String reason = exception.getMessage();

			// For example a pattern of "{0}: {1}" would give the qualified name followed by the
			// exception message, which may itself be null.
			propertyValue = NLS.bind(pattern, qualifiedName, reason);
		}

		// A found configuration takes precedence. The result may still be null when the property
		// has no override.
		if (serviceConfiguration != null) {
			propertyValue = getValue(serviceConfiguration, serviceProperty);
		} else if (propertyValue == null) {
			String pattern = Messages.getClientString(NLS_FAILED_TO_GET_SERVICE_PROPERTY_VALUE);
			String qualifiedName = serviceProperty.getQualifiedName();

			propertyValue = NLS.bind(pattern, qualifiedName);
		}

		return propertyValue;
	}

	/**
	 * Gets a <code>String</code> representation of the value of the specified configuration property.
	 * 
	 * @param serviceConfiguration
	 *            a service configuration instance, must not be null
	 * @param serviceProperty
	 *            a service property instance, must not be null
	 * 
	 * @return a <code>String</code> value of the specified service property instance, or null if not found
	 */
	private String getValue(ServiceConfigurationDTO serviceConfiguration,
			IConfigurationPropertyElementDescriptor serviceProperty) {
		String propertyValue;
		ConfigurationPropertyDTO configurationProperty =
				findConfigurationPropertyDTO(serviceConfiguration, serviceProperty);

		// Null covers both a property missing from the configuration and one without an override.
		// VALUE treats both as showing the default.
		propertyValue = configurationProperty != null
				? configurationProperty.getOverrideValue()
				: null;

		return propertyValue;
	}

	/**
	 * Sets the service used to look up service configurations.
	 * 
	 * @param serverConfigurationRestService
	 *            an implementation of <code>IServerConfigurationRestService</code>
	 */
	private void setServerConfigurationRestService(
			IServerConfigurationRestService serverConfigurationRestService) {
		this.serverConfigurationRestService = serverConfigurationRestService;
	}
}
