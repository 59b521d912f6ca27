package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.util.ObfuscationHelper;
import com.ibm.team.repository.service.IConfigurationPropertyValidator;
import com.ibm.team.repository.service.InvalidConfigurationPropertyException;
import com.ibm.team.repository.service.internal.Adoptions;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Processes the configuration information for a service implementation.
 * Configuration information may be available from the following locations:
 * <ol>
 * <li>as a default in the configurationProperty declaration
 * <li>as an override provided by the {@link ConfigurationManager}
 * </ol>
 * 
 */
public class ServiceConfiguration {
	private static final String NLS_PROPERTY_KEY_CHANGED = "ServiceConfiguration.PropertyKeyChanged"; //$NON-NLS-1$
	private static final String NLS_INVALID_PROPERTY_TYPE_AND_VALID = "ServiceConfiguration.InvalidPropertyTypeAndValid"; //$NON-NLS-1$
	private static final String NLS_PROPERTY_KEY_IS_NOT_REGISTERED_FOR_SERVICE = "ServiceConfiguration.PropertyKeyIsNotRegisteredForService"; //$NON-NLS-1$
	private static final String NLS_PROPERTY_VALUE_IS_NOT_VALID = "ServiceConfiguration.PropertyValueIsNotValid"; //$NON-NLS-1$
	private static final String NLS_SERVICE_IMPLEMENTATION_HAS_INVALID_PROPERTIES = "ServiceConfiguration.ServiceImplementationHasInvalidProperties"; //$NON-NLS-1$
	private static final String NLS_SERVICE_IS_MISSING_THE_REQUIRED_PROPERTY = "ServiceConfiguration.ServiceIsMissingTheRequiredProperty"; //$NON-NLS-1$

	/*
	 * Cached property overrides.
	 */
	private Map<IConfigurationPropertyElementDescriptor, String> overrides;
	private final IConfigurationPropertiesElementDescriptor configurationProperties;
	private final IAbstractServiceElementDescriptor descriptor;
	private final ConfigurationManager manager;
	
	private static Log LOGGER = LogFactory.getLog(ServiceConfiguration.class);
	
	// Markers and charset for the encoding of sensitive properties
	private final static String OPEN_ENCODING = "["; //$NON-NLS-1$
	private final static String CLOSE_ENCODING = "]"; //$NON-NLS-1$
	private static final String ENCRYPTION_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();

	/**
	 * Creates a new service configuration.
	 * 
	 * @param descriptor The service implementation descriptor
	 * @param manager The configuration manager, used to fetch overrides
	 */
	public ServiceConfiguration(IAbstractServiceElementDescriptor descriptor, ConfigurationManager manager) {
		if (descriptor == null)
			throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
		this.descriptor = descriptor;
		IPrerequisitesElementDescriptor prerequisitesElementDescriptor = descriptor.getPrerequisitesElementDescriptor();
		// Without prerequisites or configuration properties this stays null, and the public
		// getters then return empty maps.
		configurationProperties = (prerequisitesElementDescriptor != null ?
				prerequisitesElementDescriptor.getConfigurationPropertiesElementDescriptor() : null);
		// The manager is not checked for null. It is used whenever overrides are fetched.
		this.manager = manager;
	}

	/**
	 * Adds an update for a property.
	 * 
	 * @param update The update to add the new update to
	 * @param key The local name of the property, see {@link #getQualifiedKey(String)}
	 * @param value The string representation of the value of the property
	 */
	public void addUpdate(ServiceConfigurationUpdate update, String key, String value) {
		if (update == null)
			throw new IllegalArgumentException("update must not be null"); //$NON-NLS-1$
		if (key == null)
			throw new IllegalArgumentException("key must not be null"); //$NON-NLS-1$
		// The key is the local name. The update receives the qualified key together with the
		// property's access and update policies.
		IConfigurationPropertyElementDescriptor desc = findDescriptor(key);
		if (desc != null)
			update.addUpdate(descriptor, getQualifiedKey(key), desc.getAccessPolicy(), desc.getUpdatePolicy(), value);
		else {
			String pattern = Messages.getServerString(NLS_PROPERTY_KEY_IS_NOT_REGISTERED_FOR_SERVICE);
			String message = NLS.bind(pattern, new Object[]{key, descriptor.getImplementationClassAttribute()});
			// Only declared properties may be updated; an unknown key is rejected.
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Estimates how large a hashtable should be to hold the specified number of
	 * elements. This takes into account load factor.
	 * 
	 * @param capacity the number of elements
	 * @return the size of a hashtable to hold <code>capacity</code> elements
	 */
	private int estimateHashedCollectionSize(int capacity) {
		/*
		 * threshold = (capacity * load factor) + 1, where the default load
		 * factor is 3/4.
		 */
		if (capacity <= 0)
			return 0;
		// Example: 6 elements give 6 * 4 / 3 + 1 = 9 buckets, and 9 * 0.75 = 6.75, so all 6 fit
		// without a rehash.
		int size = (capacity * 4 / 3) + 1;
		return size;
	}

	/**
	 * Fetches a property override by first checking the previously-known keys
	 * of the property and then trying the current key.
	 * 
	 * @param descriptor the metadata describing the property
	 * @param propertyName the local name of the property as provided by the
	 *            descriptor
	 * @return the property override, or <code>null</code> if none
	 */
	private String fetchPropertyOverride(IConfigurationPropertyElementDescriptor descriptor, String propertyName) {
		// check for an override of a changed key name
		String key = getQualifiedKey(propertyName);
		Set<String> oldKeys = OldPropertyKeys.get(key);
		String value = null;
		if (oldKeys != null) {
			for (String oldKey : oldKeys) {
				// An old key equal to the current key is skipped, so the current key is only
				// looked up after the loop.
				if (!key.equals(oldKey)) {
					// checking this old key
					value = manager.getOverrideString(oldKey);
					if (value != null) {
						// A value found under an old key is still used, and a warning names both
						// the old and the new key.
						String msg = NLS.bind(Messages.getServerString(NLS_PROPERTY_KEY_CHANGED), new Object[]{oldKey, key});
						Adoptions.LOGGER.warn(msg);
					}
				}
			}
		}
		// if not found, then try the current key
		if (value == null) {
			value = manager.getOverrideString(key);
		}
		// Only sensitive properties are decoded. A sensitive override stored without markers
		// passes through decodeValue unchanged, so plain-text and encoded overrides are both
		// accepted.
		if (descriptor.getAccessPolicy() == IConfigurationPropertyElementDescriptor.AccessPolicy.SENSITIVE && value != null)  {
			// Decrypt the sensitive value, if necessary.
			value = decodeValue(propertyName, value);
		}
		return value;
	}

	/**
	 * Finds the descriptor for the named property.
	 * 
	 * @param propertyName the local name of the property as provided by the
	 *            descriptor
	 * @return the matching descriptor, or <code>null</code> if none found.
	 */
	private IConfigurationPropertyElementDescriptor findDescriptor(String propertyName) {
		if (configurationProperties != null) {
			for (IConfigurationPropertyElementDescriptor desc : configurationProperties.getConfigurationPropertyElementDescriptors()) {
				String name = desc.getNameAttribute();
				// The first descriptor with a matching name wins.
				if (name.equals(propertyName))
					return desc;
			}
		}
		return null;
	}

	/**
	 * Gets the value of a single property configuration. Uses the override if
	 * one is available, otherwise falls back to the default provided in the
	 * declaration of the property. Performs basic type checking of the values
	 * and throws an {@link TeamServiceRegistryException} if the property is
	 * required and not available from any source.
	 * 
	 * @param configDescriptor the descriptor providing information about the value
	 *            that can be retrieved
	 * @param overrideString the override string as provided by
	 *            {@link #fetchPropertyOverride(IConfigurationPropertyElementDescriptor, String)}
	 * @return the property value of the appropriate runtime type or
	 *         <code>null</code> if no value was available, but is not required
	 * @throws TeamServiceRegistryException if the value is required, but not set
	 */
	@SuppressWarnings("null")
	private Object getConfigurationPropertyValue(IConfigurationPropertyElementDescriptor configDescriptor, String overrideString) throws TeamServiceRegistryException {
		String propertyName = configDescriptor.getNameAttribute();
		String type = configDescriptor.getTypeAttribute();
		String defaultAttribute = configDescriptor.getDefaultAttribute();
		Object defaultValue;
		Object overrideValue;
		boolean hasDefault = defaultAttribute != null;
		// The default is parsed even when an override exists, so an unparsable default throws even
		// if the override is valid.
		if (hasDefault) {
			defaultValue = parseConfigurationValue(defaultAttribute, type);
		} else {
			defaultValue = null;
		}
		boolean hasOverride = overrideString != null;
		if (hasOverride) {
			overrideValue = parseConfigurationValue(overrideString, type);
		} else {
			overrideValue = null;
		}

		boolean required = Boolean.parseBoolean(configDescriptor.getRequiredAttribute());
		// Presence is judged on the raw strings. A required property of an unknown type can pass
		// this check and still resolve to null.
		if (required && !hasDefault && !hasOverride) {
			// given property must have a default or an override available!
			String fullyQualifiedPropertyName = getQualifiedKey(propertyName);
			String implementationClassName = this.descriptor.getImplementationClassAttribute();
			String pattern = Messages.getServerString(NLS_SERVICE_IS_MISSING_THE_REQUIRED_PROPERTY);
			String message = NLS.bind(pattern, new Object[]{implementationClassName, fullyQualifiedPropertyName});
			throw new TeamServiceRegistryException(message);
		}
		
		Object value = defaultValue;
		// When both exist, the override wins over the default.
		if (hasOverride) {
			value = overrideValue;
		}
		
		return value;
	}

	/**
	 * Gets all the property values, merging defaults and overrides.
	 * 
	 * @param updateProperties whether to update the property override cache or
	 *        reuse the last value
	 * @return the configuration values
	 * @throws TeamServiceRegistryException if any of the values cannot be
	 *             satisfactorily resolved
	 */
	private Map<String, Object> getConfigurationValues(boolean updateProperties) throws TeamServiceRegistryException {
		int numberOfProperties = getNumberOfProperties();
		// This is sized by the property count, not by estimateHashedCollectionSize.
		Map<String, Object> configuration = new HashMap<String, Object>(numberOfProperties);
		Map<IConfigurationPropertyElementDescriptor, String> propValues = getOverrides(updateProperties);
		for (Map.Entry<IConfigurationPropertyElementDescriptor, String> prop : propValues.entrySet()) {
			IConfigurationPropertyElementDescriptor propConfig = prop.getKey();
			Object value = getConfigurationPropertyValue(propConfig, prop.getValue());
			// Null values come from properties with neither a default nor an override, or of an
			// unknown type. They are left out, so a missing key means no value.
			if (value != null) {
				configuration.put(propConfig.getNameAttribute(), value);
			}
		}
		return configuration;
	}

	/**
	 * Gets the number of properties supported by this configuration.
	 * 
	 * @return the number of properties
	 */
	private int getNumberOfProperties() {
		if (configurationProperties == null) 
			return 0;
		return configurationProperties.getConfigurationPropertyElementDescriptors().size();
	}

	/**
	 * Gets the property overrides. Returns only the actual overrides, not the
	 * default values.
	 * 
	 * @return the map of descriptors to override values (may be
	 *         <code>null</code> for no override); empty if no properties exist
	 */
	public Map<IConfigurationPropertyElementDescriptor, String> getOverrides() {
		if (configurationProperties == null) {
			// Guards the private getOverrides, which dereferences configurationProperties.
			return Collections.emptyMap();
		}
		return getOverrides(false);
	}

	/**
	 * Gets the property overrides.
	 * 
	 * @param refreshAndSave whether the overrides should be fetched again and
	 *            cached
	 * @return the map of descriptors to override values (may be
	 *         <code>null</code> for no override)
	 */
	private Map<IConfigurationPropertyElementDescriptor, String> getOverrides(boolean refreshAndSave) {
		// Locking on this guards reads and writes of the cached overrides field.
		synchronized (this) {
			// A non-refresh call with an empty cache builds a fresh map without storing it. Only a
			// refresh fills the cache, and a refresh always replaces it.
			if (!refreshAndSave && overrides != null)
				return overrides;
			
			// Callers must ensure configurationProperties is non-null; it is dereferenced here
			// without a check.
			List<IConfigurationPropertyElementDescriptor> configurationDescriptors = configurationProperties.getConfigurationPropertyElementDescriptors();
			int size = estimateHashedCollectionSize(configurationDescriptors.size());
			Map<IConfigurationPropertyElementDescriptor, String> overrides = new HashMap<IConfigurationPropertyElementDescriptor, String>(size);
			for (IConfigurationPropertyElementDescriptor descriptor : configurationDescriptors) {
				String propertyName = descriptor.getNameAttribute();
				String overrideString = fetchPropertyOverride(descriptor, propertyName);
				// The value is null for properties without an override, so the map holds every
				// declared property.
				overrides.put(descriptor, overrideString);
			}
			if (refreshAndSave) {
				this.overrides = overrides;
			}
			return overrides;
		}
	}

	/**
	 * Gets the map containing the properties mentioned in the configuration.
	 * 
	 * @return the property map, empty if no config properties
	 * @throws TeamServiceRegistryException if properties cannot be satisfied
	 */
	public Map<String, Object> getPropertiesMap() throws TeamServiceRegistryException {
		IConfigurationPropertiesElementDescriptor propertiesDescriptor = this.configurationProperties;
		if (propertiesDescriptor == null) {
			return Collections.emptyMap();
		}
		IConfigurationPropertyValidator validator = getPropertiesValidator();
		// Overrides are refetched and cached here, so later getOverrides() calls see these values.
		Map<String, Object> configuration = getConfigurationValues(true);
		if (validator != null) {
			// Errors are gathered across all properties into one exception. Statuses below ERROR
			// severity are ignored.
			Map<String, IStatus> validationResults = validator.validateProperties(configuration, true);
			StringBuilder errorMessage = null;
			for (Map.Entry<String, IStatus> validationResult : validationResults
			        .entrySet()) {
				IStatus status = validationResult.getValue();
				if (status.getSeverity() == IStatus.ERROR) {
					String propertyName = validationResult.getKey();
					// This may be null when the validator reports a property that has no value in
					// the configuration.
					Object propertyValue = configuration.get(propertyName);
					if (errorMessage == null) {
						errorMessage = new StringBuilder(500);
						String pattern = Messages.getServerString(NLS_SERVICE_IMPLEMENTATION_HAS_INVALID_PROPERTIES);
						String message = NLS.bind(pattern, new Object[]{getServiceImplementationClassName()});
						errorMessage.append(message);
						errorMessage.append('\n');
					}
					String pattern = Messages.getServerString(NLS_PROPERTY_VALUE_IS_NOT_VALID);
					String message = NLS.bind(pattern, new Object[]{propertyValue, propertyName});
					errorMessage.append('\t');
					errorMessage.append(message);
					String statusMessage = status.getMessage();
					if (statusMessage != null) {
						errorMessage.append(' ');
						errorMessage.append(statusMessage);
					}
					errorMessage.append('\n');
				}
			}
			if (errorMessage != null) {
				String message = errorMessage.toString();
				throw new TeamServiceRegistryException(message);
			}
			return configuration;
		}
		return configuration;
	}

	/**
	 * Creates the {@link IConfigurationPropertyValidator} for the
	 * configuration properties element that was provided.
	 * 
	 * @return the {@link IConfigurationPropertyValidator} instance or
	 *         <code>null</code> if there is no validator
	 * @throws TeamServiceRegistryException if the instance cannot be created
	 */
	private IConfigurationPropertyValidator getPropertiesValidator()
	        throws TeamServiceRegistryException {
		IConfigurationPropertyValidator validator = null;
		// This requires configurationProperties to be non-null. A validator is only created when a
		// validator class is declared.
		if (configurationProperties.getValidatorClassAttribute() != null) {
			validator = configurationProperties.createValidatorInstance();
		}
		return validator;
	}

	/**
	 * Gets the fully qualified key of a property, used to index the overrides.
	 * This just qualifies the name with the component ID of the service
	 * descriptor.
	 * 
	 * @param propertyName the local name of the property as provided by the
	 *            descriptor
	 * @return the qualified name
	 */
	private String getQualifiedKey(String propertyName) {
		// Example: component ID "a.b" and property "size" give "a.b.size". This is the key used
		// for override lookups.
		return descriptor.getComponentIdAttribute() + '.' + propertyName;
	}

	/**
	 * Gets the implementation class of the service for this configuration.
	 * 
	 * @return the name of the implementation class
	 */
	public String getServiceImplementationClassName() {
		return descriptor.getImplementationClassAttribute();
	}

	/**
	 * Parses a configuration value according to its type.
	 * 
	 * @param configurationValue the string value to parse
	 * @param type the declared type of the property
	 * @return the configuration value of the appropriate runtime type, or
	 *         <code>null</code> for an unknown type
	 * @throws InvalidConfigurationPropertyException if the value doesn't match
	 *             the required type
	 */
	private Object parseConfigurationValue(String configurationValue, String type) throws InvalidConfigurationPropertyException {
		String pattern = Messages.getServerString(NLS_INVALID_PROPERTY_TYPE_AND_VALID);
		Object object = null;
		if ("STRING".equals(type)) { //$NON-NLS-1$
			// Only STRING values are trimmed. INTEGER and LONG input with surrounding spaces fails
			// to parse.
			object = configurationValue.trim();
		} else if ("INTEGER".equals(type)) { //$NON-NLS-1$
			try {
				object = Integer.parseInt(configurationValue);
			} catch (NumberFormatException e) {
				String message = NLS.bind(pattern, new Object[]{"INTEGER", configurationValue}); //$NON-NLS-1$
				throw new InvalidConfigurationPropertyException(message, e);
			}
		} else if ("LONG".equals(type)) { //$NON-NLS-1$
			try {
				object = Long.parseLong(configurationValue);
			} catch (NumberFormatException e) {
				String message = NLS.bind(pattern, new Object[]{"LONG", configurationValue}); //$NON-NLS-1$
				throw new InvalidConfigurationPropertyException(message, e);
			}
		} else if ("BOOLEAN".equals(type)) { //$NON-NLS-1$
			// Only the exact strings "true" and "false" are accepted. "TRUE" or " true" is
			// rejected, although Boolean.parseBoolean alone would accept "TRUE".
			if (configurationValue.equals(Boolean.TRUE.toString()) ||
				configurationValue.equals(Boolean.FALSE.toString())) {
				object = Boolean.parseBoolean(configurationValue);
			} else {
				String message = NLS.bind(pattern, new Object[]{"BOOLEAN", configurationValue}); //$NON-NLS-1$
				throw new InvalidConfigurationPropertyException(message);
			}
		}
		// An unrecognised type yields null rather than an exception.
		return object;
	}

	/**
	 * Validates a set of properties using similar validation to
	 * {@link #getPropertiesMap()}, but without requiring default and
	 * overridden value sets to be present.
	 * <p>
	 * Unrecognized properties are returned with status errors.
	 * 
	 * @param overridenValues the override values as strings (which will be
	 *            parsed according to their type)
	 * @param fast passed on to the validator's
	 *            <code>validateProperties</code> method
	 * @return the validation results
	 * @throws TeamServiceRegistryException if properties cannot be satisfied
	 */
	public Map<String, IStatus> validateProperties(Map<String, String> overridenValues,
	        boolean fast) throws TeamServiceRegistryException {
		// This map is freshly built and the cache is not refreshed, so the override values below
		// never touch the cached overrides.
		Map<String, Object> configurationValues = getConfigurationValues(false);
		if (overridenValues != null) {
			int size = estimateHashedCollectionSize(overridenValues.size());
			Map<String, IStatus> status = new HashMap<String, IStatus>(size);
			for (Map.Entry<String, String> overridenValue : overridenValues
			        .entrySet()) {
				String overridenName = overridenValue.getKey();
				IConfigurationPropertyElementDescriptor desc = findDescriptor(overridenName);
				if (desc != null) {
					// parse value
					String overridenString = overridenValue.getValue();
					try {
						Object obj = parseConfigurationValue(overridenString, desc.getTypeAttribute());
						// The parsed override replaces the current value for this key. A null from
						// an unknown type is stored as well.
						configurationValues.put(overridenName, obj);
					} catch (InvalidConfigurationPropertyException e) {
						IStatus newStatus = new Status(IStatus.ERROR,
								RepoServiceBundleActivator.getBundleSymbolicName(), e.getMessage());
						status.put(overridenName, newStatus);
					}
				} else {
					String pattern = Messages.getServerString(NLS_PROPERTY_KEY_IS_NOT_REGISTERED_FOR_SERVICE);
					String message = NLS.bind(pattern, new Object[]{overridenName, descriptor.getImplementationClassAttribute()});
					IStatus newStatus = new Status(IStatus.ERROR,
							RepoServiceBundleActivator.getBundleSymbolicName(), message);
					status.put(overridenName, newStatus);
				}
			}
			// Any parse failure or unknown key is reported on its own; the validator then does not
			// run.
			if (!status.isEmpty()) {
				return status;
			}
		}
		
		// With null overridenValues, the validator checks the current configuration only.
		IConfigurationPropertyValidator validator = getPropertiesValidator();
		if (validator != null) {
			return validator.validateProperties(configurationValues, fast);
		} else {
			return Collections.emptyMap();
		}
	}

	/**
	 * Encode a value using {@link ObfuscationHelper#encrypt(byte[])}.
	 * <p>
	 * Encoded values are enclosed in {@link #OPEN_ENCODING} and
	 * {@link #CLOSE_ENCODING} markers.
	 * 
	 * @param name the non-<code>null</code> name of the value (for logging purposes).
	 * @param value the non-<code>null</code> value to encode.
	 * @return the encoded value or <code>null</code> if it cannot be encoded.
	 * @throws IllegalArgumentException if <code>name</code> or <code>value</code> is <code>null</code>.
	 */
	protected static String encodeValue(String name, String value) {
		if (name == null)
			throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
		if (value == null)
			throw new IllegalArgumentException("value must not be null"); //$NON-NLS-1$
		
		String encodedValue = null;
		try {
			byte[] encodedBytes = ObfuscationHelper.encrypt(value.getBytes(ENCRYPTION_ENCODING));
			// The encrypted bytes are turned into a string with the same charset that decodeValue
			// and isEncoded use to turn it back into bytes.
			encodedValue = String.format("%s%s%s", OPEN_ENCODING, new String(encodedBytes, ENCRYPTION_ENCODING), CLOSE_ENCODING); //$NON-NLS-1$
		} catch (Exception e) {
			String msg = NLS.bind(Messages.getServerString("ServiceConfiguration.ErrorDataEncryption"), new Object[]{name, e.getMessage()}); //$NON-NLS-1$
			LOGGER.error(msg, e);
		}
		return encodedValue;
	}

	/**
	 * Decodes a value using {@link ObfuscationHelper#decrypt(byte[])}.
	 * 
	 * @param propName the non-<code>null</code> name of the value (for logging purposes).
	 * @param propValue the non-<code>null</code> value to decode.
	 * @return the decoded value.
	 * @throws IllegalArgumentException if <code>propName</code> or <code>propValue</code> is <code>null</code>.
	 */
	protected static String decodeValue(String propName, String propValue) {
		if (propName == null)
			throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
		if (propValue == null)
			throw new IllegalArgumentException("value must not be null"); //$NON-NLS-1$
		
		String decodedValue;
		decodedValue = propValue;
		// A value counts as encoded only when it has both markers and at least one character
		// between them. With one-character markers, "[]" has length 2 and is returned unchanged,
		// while "[x]" has length 3 and is decoded.
		if (propValue.startsWith(OPEN_ENCODING) && propValue.endsWith(CLOSE_ENCODING)  
				&& propValue.length() > OPEN_ENCODING.length() + CLOSE_ENCODING.length()) {
			try {
				// The markers are stripped before decryption. If decryption then fails, the text
				// between the markers is returned, not the original bracketed value.
				decodedValue = propValue.substring(OPEN_ENCODING.length(),
						propValue.length() - CLOSE_ENCODING.length());
				byte[] decodedBytes = decodedValue.getBytes(ENCRYPTION_ENCODING);
				decodedBytes = ObfuscationHelper.decrypt(decodedBytes);
				decodedValue = new String(decodedBytes, ENCRYPTION_ENCODING);
			} catch (Exception e) {
				String msg = NLS.bind(Messages.getServerString("ServiceConfiguration.ErrorDataDecryption"), new Object[]{propName, e.getMessage()}); //$NON-NLS-1$
				LOGGER.error(msg, e);
			}
		}
		return decodedValue;
	}
	
	/**
	 * Indicates if this value is already encoded.
	 * 
	 * @param value The value to check.
	 * @return <code>true</code> if the value is already encoded using the {@link #encodeValue(String, String)} method, <code>false</code> if it is not encoded.
	 */
	public static boolean isEncoded(String value) {
		// A null value is reported as not encoded instead of throwing.
		if (value == null)
			return false;
		boolean isEncoded = false;
		if (value.startsWith(OPEN_ENCODING) && value.endsWith(CLOSE_ENCODING)  
				&& value.length() > OPEN_ENCODING.length() + CLOSE_ENCODING.length()) {
			try {
				String decodedValue = value.substring(OPEN_ENCODING.length(),
						value.length() - CLOSE_ENCODING.length());
				byte[] decodedBytes = decodedValue.getBytes(ENCRYPTION_ENCODING);
				decodedBytes = ObfuscationHelper.decrypt(decodedBytes);
				decodedValue = new String(decodedBytes, ENCRYPTION_ENCODING);
				// Only a successful decryption marks the value as encoded. The decrypted text
				// itself is discarded.
				isEncoded = true;
			} catch (Exception e) {
				// isEncoded stays false
			}
		}
		return isEncoded;
	}
}
