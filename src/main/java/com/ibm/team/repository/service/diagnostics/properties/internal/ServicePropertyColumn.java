package com.ibm.team.repository.service.diagnostics.properties.internal;

import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor;
import com.ibm.team.repository.service.diagnostic.util.ITabulator;
import com.ibm.team.repository.service.diagnostics.properties.internal.nls.Messages;
import com.ibm.team.repository.service.internal.IServerConfigurationRestService;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Represents the columns of a service property.
 */
enum ServicePropertyColumn implements ITabulator.IColumn<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> {
	/**
	 * Each constant passes its localized heading to the constructor while the enum class is being
	 * initialized, so getLabel must not read enum static fields that are not compile-time
	 * constants.
	 */
	ACCESS_POLICY(getLabel("AccessPolicy")) { //$NON-NLS-1$
		public String getData(ServicePropertiesPrinter tablePrinterRestService,
				IConfigurationPropertyElementDescriptor serviceProperty) {
			return serviceProperty.getAccessPolicyAttribute();
		}

		// Names the configuration property that decides whether this column is rendered in the
		// report.
		@Override
		String getIncludeColumnConfigurationPropertyName() {
			return INCLUDE_ACCESS_POLICY_COLUMN_PROPERTY;
		}
	},

	DEFAULT(getLabel("Default")) { //$NON-NLS-1$
		public String getData(ServicePropertiesPrinter tablePrinterRestService,
				IConfigurationPropertyElementDescriptor serviceProperty) {
			return serviceProperty.getDefaultAttribute();
		}

		@Override
		String getIncludeColumnConfigurationPropertyName() {
			return INCLUDE_DEFAULT_COLUMN_PROPERTY;
		}
	},

	DESCRIPTION(getLabel("Description")) { //$NON-NLS-1$

		public String getData(ServicePropertiesPrinter tablePrinterRestService,
				IConfigurationPropertyElementDescriptor serviceProperty) {
			return serviceProperty.getDescriptionAttribute();
		}

		@Override
		String getIncludeColumnConfigurationPropertyName() {
			return INCLUDE_DESCRIPTION_COLUMN_PROPERTY;
		}
	},

	DISPLAYABLE_NAME(getLabel("DisplayableName")) { //$NON-NLS-1$
		public String getData(ServicePropertiesPrinter tablePrinterRestService,
				IConfigurationPropertyElementDescriptor serviceProperty) {
			return serviceProperty.getDisplayableNameAttribute();
		}

		@Override
		String getIncludeColumnConfigurationPropertyName() {
			return INCLUDE_DISPLAYABLE_NAME_COLUMN_PROPERTY;
		}
	},

	NAME(getLabel("Name")) { //$NON-NLS-1$
		public String getData(ServicePropertiesPrinter tablePrinterRestService,
				IConfigurationPropertyElementDescriptor serviceProperty) {
			return serviceProperty.getNameAttribute();
		}

		@Override
		String getIncludeColumnConfigurationPropertyName() {
			return INCLUDE_NAME_COLUMN_PROPERTY;
		}
	},

	REQUIRED(getLabel("Required")) { //$NON-NLS-1$
		public String getData(ServicePropertiesPrinter tablePrinterRestService,
				IConfigurationPropertyElementDescriptor serviceProperty) {
			return serviceProperty.getRequiredAttribute();
		}

		@Override
		String getIncludeColumnConfigurationPropertyName() {
			return INCLUDE_REQUIRED_COLUMN_PROPERTY;
		}
	},

	SERVICE_CLASS_NAME(getLabel("ServiceClassName")) { //$NON-NLS-1$
		public String getData(ServicePropertiesPrinter tablePrinterRestService,
				IConfigurationPropertyElementDescriptor serviceProperty) {
			// The attribute holds a dot-delimited class name read from the service provider
			// element of the descriptor.
			String value = getImplementationClassName(serviceProperty);

			// Keep only the simple class name, without the package
			int index = value.lastIndexOf('.');
			// lastIndexOf yields -1 when there is no dot, so substring(0) keeps the whole name.
			// For example "a.b.FooService" gives index 3 and the result "FooService".
			value = value.substring(index + 1);
			return value;
		}

		@Override
		String getIncludeColumnConfigurationPropertyName() {
			return INCLUDE_SERVICE_CLASS_NAME_COLUMN_PROPERTY;
		}
	},

	TYPE(getLabel("Type")) { //$NON-NLS-1$

		public String getData(ServicePropertiesPrinter tablePrinterRestService,
				IConfigurationPropertyElementDescriptor serviceProperty) {
			return serviceProperty.getTypeAttribute();
		}

		@Override
		String getIncludeColumnConfigurationPropertyName() {
			return INCLUDE_TYPE_COLUMN_PROPERTY;
		}
	},

	UPDATE_POLICY(getLabel("UpdatePolicy")) { //$NON-NLS-1$
		public String getData(ServicePropertiesPrinter tablePrinterRestService,
				IConfigurationPropertyElementDescriptor serviceProperty) {
			return serviceProperty.getUpdatePolicyAttribute();
		}

		@Override
		String getIncludeColumnConfigurationPropertyName() {
			return INCLUDE_UPDATE_POLICY_COLUMN_PROPERTY;
		}
	},

	/**
	 * Shows the configured override. When it is absent or equals the default, the default is shown
	 * in brackets instead.
	 */
	VALUE(getLabel("Value")) { //$NON-NLS-1$
		public String getData(ServicePropertiesPrinter tablePrinterRestService,
				IConfigurationPropertyElementDescriptor serviceProperty) {
			// This may be an error message built by the accessor rather than a real value. Such
			// text never equals the default, so it is shown unbracketed.
			String value = getValue(tablePrinterRestService, serviceProperty);
			String defaultValue = getDefaultValue(tablePrinterRestService, serviceProperty);

			// With no usable default (null or blank), the value is returned unchanged, which may
			// be null.
			if (defaultValue != null) {
				// A null value means no override was found, so the property takes its default and
				// counts as a match.
				boolean match = value == null ? true : value.equals(defaultValue);

				if (match) {
					// For example a default of "30" is shown as "[30]", marking it as the default
					// rather than an explicit setting.
					value = toFormattedDefaultValue(defaultValue);
				}
			}

			return value;
		}

		/**
		 * Gets the default value of the specified descriptor. If the descriptor has no default value, then answer null.
		 * 
		 * @param tablePrinterRestService
		 *            a table printer REST service instance, must not be null
		 * 
		 * @param serviceProperty
		 *            a configuration property descriptor, must not be null
		 * 
		 * @return a default value of the specified descriptor or null
		 */
		private String getDefaultValue(ServicePropertiesPrinter tablePrinterRestService,
				IConfigurationPropertyElementDescriptor serviceProperty) {
			// Reads the same attribute the DEFAULT column shows, so both columns agree on what the
			// default is.
			String defaultValue = DEFAULT.getData(tablePrinterRestService, serviceProperty);

			if (defaultValue == null) {
				return null;
			}

			// Whitespace-only defaults are treated as absent. For example "  " trims to length 0
			// and yields null.
			defaultValue = defaultValue.trim();

			int length = defaultValue.length();

			if (length == 0) {
				return null;
			}

			return defaultValue;
		}

		@Override
		String getIncludeColumnConfigurationPropertyName() {
			return INCLUDE_VALUE_COLUMN_PROPERTY;
		}

		/**
		 * Gets a <code>String</code> representation of IConfigurationPropertyElementDescriptor value.
		 * 
		 * @param tablePrinterRestService
		 *            a table printer REST service instance, must not be null
		 * @param serviceProperty
		 *            a IConfigurationPropertyElementDescriptor instance, must not be null
		 * 
		 * @return a value formatted as a <code>String</code>
		 */
		private String getValue(ServicePropertiesPrinter tablePrinterRestService,
				IConfigurationPropertyElementDescriptor serviceProperty) {
			// A new accessor is created for every cell, so every VALUE cell queries the service
			// again with nothing cached.
			IServerConfigurationRestService serverConfigurationRestService =
					tablePrinterRestService.getServerConfigurationRestService();

			ServicePropertyValueAccessor serviceProviderValueAccessor =
					new ServicePropertyValueAccessor(serverConfigurationRestService);

			return serviceProviderValueAccessor.getValue(serviceProperty);
		}

		/**
		 * Gets a <code>String</code> value for the specified default value. In this case, the default is enclosed by
		 * brackets.
		 * 
		 * @param defaultValue
		 *            a <code>String</code> instance containing the default value of some configuration property
		 * 
		 * @return the default value enclosed by brackets
		 */
		private String toFormattedDefaultValue(String defaultValue) {
			return String.format("[%s]", defaultValue); //$NON-NLS-1$
		}
	};

	/**
	 * Names of configuration properties that switch individual columns on or off in the report.
	 */
	private static final String INCLUDE_ACCESS_POLICY_COLUMN_PROPERTY =
			"diagnostic.properties.configurationProperty.include.accessPolicy.column"; //$NON-NLS-1$

	private static final String INCLUDE_DEFAULT_COLUMN_PROPERTY =
			"diagnostic.properties.configurationProperty.include.default.column"; //$NON-NLS-1$

	private static final String INCLUDE_DESCRIPTION_COLUMN_PROPERTY =
			"diagnostic.properties.configurationProperty.include.description.column"; //$NON-NLS-1$

	private static final String INCLUDE_DISPLAYABLE_NAME_COLUMN_PROPERTY =
			"diagnostic.properties.configurationProperty.include.displayableName.column"; //$NON-NLS-1$

	private static final String INCLUDE_NAME_COLUMN_PROPERTY =
			"diagnostic.properties.configurationProperty.include.name.column"; //$NON-NLS-1$

	private static final String INCLUDE_REQUIRED_COLUMN_PROPERTY =
			"diagnostic.properties.configurationProperty.include.required.column"; //$NON-NLS-1$

	private static final String INCLUDE_SERVICE_CLASS_NAME_COLUMN_PROPERTY =
			"diagnostic.properties.configurationProperty.include.serviceClassName.column"; //$NON-NLS-1$

	private static final String INCLUDE_TYPE_COLUMN_PROPERTY =
			"diagnostic.properties.configurationProperty.include.type.column"; //$NON-NLS-1$

	private static final String INCLUDE_UPDATE_POLICY_COLUMN_PROPERTY =
			"diagnostic.properties.configurationProperty.include.updatePolicy.column"; //$NON-NLS-1$

	private static final String INCLUDE_VALUE_COLUMN_PROPERTY =
			"diagnostic.properties.configurationProperty.include.value.column"; //$NON-NLS-1$

	/**
	 * Gets the value of attribute <code>implementationClass</code> for the specified service property.
	 * 
	 * @param serviceProperty
	 *            a service property, must not be null
	 * 
	 * @return an implementation class name
	 */
	private static String getImplementationClassName(IConfigurationPropertyElementDescriptor serviceProperty) {
		IConfigurationElement properties = serviceProperty.getServiceProviderElement();
		return properties.getAttribute("implementationClass"); //$NON-NLS-1$
	}

	/**
	 * Gets a localized column header label for the specified suffix.
	 * 
	 * @param suffix
	 *            a string used to suffix a property string key, must not be null
	 * 
	 * @return the localized label for the property key built from the specified suffix
	 */
	private static String getLabel(String suffix) {
		// For example the suffix "Name" gives the key "ServicePropertyPrinter.NameLabel".
		String key = String.format("ServicePropertyPrinter.%sLabel", suffix); //$NON-NLS-1$
		return Messages.getClientString(key);
	}

	private final String heading;

	/**
	 * Creates an enumeration literal with the specified heading.
	 * 
	 * @param heading
	 *            a report table column heading, must not be null
	 */
	private ServicePropertyColumn(String heading) {
		// Runs during enum class initialization. A null heading here makes the whole enum class
		// fail to initialize, not just one constant.
		if (heading == null) {
			throw new IllegalArgumentException("heading must not be null"); //$NON-NLS-1$
		}

		this.heading = heading;
	}

	/**
	 * Gets the column heading of this enumeration literal.
	 * 
	 * @see com.ibm.team.repository.service.diagnostic.util.ITabulator.IColumn#getHeading()
	 */
	public String getHeading() {
		return heading;
	}

	/**
	 * Gets the name of the configuration property that indicates whether the associated report table column is to be
	 * rendered in the report.
	 * 
	 * @return the name of the configuration property controlling this column
	 */
	abstract String getIncludeColumnConfigurationPropertyName();

	/**
	 * Gets a <code>String</code> representation of this enumeration literal.
	 * 
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		// Returns the localized heading, so code needing a stable identifier for a constant must
		// use name(), not toString().
		return getHeading();
	}
}
