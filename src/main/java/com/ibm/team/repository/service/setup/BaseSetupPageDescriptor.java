/*
 * Builds the JSON fragments that setup pages use to describe page headers, parameters, choices,
 * options, services and configuration updates, and reads service configuration through
 * IServerConfigurationRestService. Service URLs come from getServiceUrl, relative to the request
 * repository URL. Strings of the form %name% refer to a setup parameter by name. Each create
 * helper that checks its arguments throws IllegalArgumentException through
 * handleMissingRequiredArgument when a required one is null. getScriptableServices and
 * getConditionalExpression return null here, for subclasses to override.
 */
package com.ibm.team.repository.service.setup;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.ILogoutRestService;
import com.ibm.team.repository.service.internal.IServerConfigurationRestService;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;

import java.util.Arrays;
import java.util.List;

/**
 * The base implementation of a construction page descriptor, which is used to
 * populate the fields of a Setup Page Descriptor which are common to most
 * dialog pages. Extends {@link AbstractService} to take advantage of the
 * convenience methods which it provides.
 */
public class BaseSetupPageDescriptor extends AbstractService implements
		ISetupPageDescriptor {

	/**
	 * The class name becomes the service path segment of configuration update and validation URLs.
	 */
	public static final String CONFIG_UPDATE_SERVICE_CLASS_NAME = IServerConfigurationRestService.class.getName();

	/**
	 * Appended after the class name, giving a URL ending in service/<class>/configurationUpdates.
	 */
	public static final String CONFIG_UPDATE_SERVICE_UPDATE_METHOD_NAME = "configurationUpdates";


	public static final String CONFIG_UPDATE_SERVICE_VALIDATION_METHOD_NAME = "configurationValidation";
	
	/**
	 * Keys of each entry in the "updates" argument that the configuration update service receives.
	 */
	private static final String CONFIG_UPDATE_NAME_PARAM = "name";
	private static final String CONFIG_UPDATE_VALUE_PARAM = "value";
	private static final String CONFIG_UPDATE_SERVICE_IMPLEMENTATION_NAME_PARAM = "serviceImplementationName";
	private static final String CONFIG_UPDATE_UPDATES_PARAM = "updates";
	
	/**
	 * Base implementation of {@link ISetupPageDescriptor#getScriptableServices}
	 * which is intended to be overridden by subclasses if necessary
	 */

	public JSONObject getScriptableServices(int stepNumber) throws TeamRepositoryException {
		// Null means this page adds nothing to the services container.
		return null;
	}

	/**
	 * Describes a change to be made to a configuration property of a service
	 * implementation.
	 */
	public static class ConfigurationPropertyUpdate {
		/**
		 * Name of the service configuration property to change, matched exactly against
		 * ConfigurationPropertyDTO.getName.
		 */
		final String configPropertyName;
		/**
		 * When non-null, the property value is taken from a setup page parameter of this name
		 * rather than fixed.
		 */
		final String setupParameterName;
		/**
		 * Explicit value. With a parameter name it becomes the parameter default; without one it
		 * is sent as is.
		 */
		final String value;
		
		public ConfigurationPropertyUpdate(String configPropertyName, String setupParameterName, String value) {
			this.configPropertyName = configPropertyName;
			this.setupParameterName = setupParameterName;
			this.value = value;
		}
	}
	
	/**
	 * Returns the requested service configuration property.
	 */
	protected ConfigurationPropertyDTO getServiceConfigurationProperty(String propertyName, String serviceImplemenationName) throws TeamRepositoryException {		
		// Fetches the whole property list on every call and scans it in order. The first exact
		// name match wins, and null means no such property.
		List<ConfigurationPropertyDTO> properties = getServiceConfigurationProperties(serviceImplemenationName);
		for(ConfigurationPropertyDTO property : properties) {
			if (property.getName().equals(propertyName)) {
				return property;
			}
		}
		return null;
	}
	
	/**
	 * Returns the list of service configuration properties for the given service
	 * implementation name.
	 */
	public List<ConfigurationPropertyDTO> getServiceConfigurationProperties(String serviceImplementationName) throws TeamRepositoryException {
		IServerConfigurationRestService.ParamsGetServiceConfiguration getParams = new IServerConfigurationRestService.ParamsGetServiceConfiguration();
		getParams.implementationClassName = serviceImplementationName;
		// The service implementation is matched by its implementation class name.
		ServiceConfigurationDTO serviceConfig = serverConfigurationService().getServiceConfiguration(getParams);
		List<ConfigurationPropertyDTO> configProperties = serviceConfig.getProperties();
		return configProperties;
	}
	
	/**
	 * For each of the configuration property update descriptors in the given list,
	 * a setup parameter is created, used in the service, and specified as a default
	 * value for the parameter.
	 * 
	 * Note that this method calls {@link #getServiceConfigurationProperties(String)}.
	 */
	public JSONObject createConfigurationPropertyUpdateServiceDescriptor(String serviceImplementationName, List<ConfigurationPropertyUpdate> propertyUpdates) throws TeamRepositoryException {
		// Both arguments are checked before any remote call, so bad input fails without contacting
		// the configuration service.
		if (serviceImplementationName==null || serviceImplementationName.length()==0) {
			throw new IllegalArgumentException("The serviceImplementationArgument argument must not be null or empty");
		}
		if (propertyUpdates==null || propertyUpdates.size()==0) {
			throw new IllegalArgumentException("The propertyUpdates argument must not be null or empty");
		}
		
		// The current properties supply display names and fallback values, and show which names
		// exist.
		List<ConfigurationPropertyDTO> configProperties = getServiceConfigurationProperties(serviceImplementationName);
		
		JSONObject service = new JSONObject();
		service.put("url", getServiceUrl(
				CONFIG_UPDATE_SERVICE_CLASS_NAME,
				CONFIG_UPDATE_SERVICE_UPDATE_METHOD_NAME));
		JSONArray params = new JSONArray();
		service.put("params", params);
		JSONArray serviceArgs = new JSONArray();
		
		for (ConfigurationPropertyUpdate update : propertyUpdates) {
			JSONObject serviceArg = null;
			// The inner loop does not stop at a match, so if two properties shared a name the
			// later one would supply serviceArg.
			for(ConfigurationPropertyDTO configProperty : configProperties) {
				if (configProperty.getName().equals(update.configPropertyName)) {
					String argValue = null;
					// Start with default value
					String defaultValue = configProperty.getOverrideValue();
					// An override takes precedence over the declared default. Example: override
					// null and default "8080" give "8080".
					if (defaultValue == null) {
						defaultValue = configProperty.getDefaultValue();
					}
					
					// Example: update ("port", "webPort", null) with a fallback of "8080" adds the
					// parameter {name: "webPort", default: "8080"} and sends the value
					// "%webPort%".
					if (update.setupParameterName != null) {
						// Add a setup page parameter representing the value
						JSONObject param = new JSONObject();
						param.put("displayName", configProperty.getDisplayName());
						param.put("name", update.setupParameterName);
						if (update.value != null) {
							param.put("default", update.value);
						} else if (defaultValue != null) {
							param.put("default", defaultValue);
						}
						params.add(param);
						// Refer to the setup page parameter from the update service
						argValue = String.format("%%%s%%", update.setupParameterName); //$NON-NLS-1$
					} else if (update.value != null) {
						// User supplied explicit value
						argValue = update.value;
					} else {
						// Fall back to existing configuration, overridden value or default
						argValue = defaultValue;
					}
					
					serviceArg = new JSONObject();
					serviceArg.put(CONFIG_UPDATE_NAME_PARAM, configProperty.getName());
					serviceArg.put(CONFIG_UPDATE_VALUE_PARAM, argValue);
					serviceArg.put(CONFIG_UPDATE_SERVICE_IMPLEMENTATION_NAME_PARAM, serviceImplementationName);
					
				}
			}
			// Every requested update must name an existing property, so one unknown name fails the
			// whole descriptor.
			if (serviceArg == null) {
				throw new TeamRepositoryException(NLS.bind("No configuration property named \"{0}\" for service \"{1}\"", update.configPropertyName, new Object[] {serviceImplementationName}));
			}
			serviceArgs.add(serviceArg);
		}
		JSONObject args = new JSONObject();
		service.put("args", args);
		// The updates go in as a serialized JSON string, not as a nested array as in
		// createBasicArgsConfigUpdateObject.
		args.put(CONFIG_UPDATE_UPDATES_PARAM, serviceArgs.toString(false));
		return service;
	}
	
	private IServerConfigurationRestService serverConfigurationService() {
		return this.getService(IServerConfigurationRestService.class);
	}

	/**
	 * displayName and id are required; description is put as given.
	 */
	protected JSONObject createBasicSetupPageDescriptor(String displayName, String id, String description) {
		JSONObject setupPageDescriptor = new JSONObject();
		boolean argsAreValid = displayName!=null && id!=null;
		if(argsAreValid) {
			setupPageDescriptor.put("displayName", displayName); //$NON-NLS-1$
			setupPageDescriptor.put("pageId", id); //$NON-NLS-1$
			setupPageDescriptor.put("description", description); //$NON-NLS-1$
		}
		else {
			handleMissingRequiredArgument("displayName", "pageId"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return setupPageDescriptor;
	}
	
	protected JSONObject createBasicServiceJSONObject(String urlServiceClassName, String urlServiceMethodName, String description, String method, String validationUrlServiceClassName, String validationUrlServiceMethodName) {
		JSONObject basicServiceJSONObject = createBasicServiceJSONObject(urlServiceClassName, urlServiceMethodName, description, method);
		// In this overload a validation URL is required, so a null validation class or method
		// throws.
		boolean argsAreValid = validationUrlServiceClassName!=null && validationUrlServiceMethodName!=null;
		if(argsAreValid) {
			JSONObject validation = new JSONObject();
			validation.put("url", getServiceUrl(validationUrlServiceClassName, validationUrlServiceMethodName)); //$NON-NLS-1$
			basicServiceJSONObject.put("validation", validation); //$NON-NLS-1$
		}
		else {
			handleMissingRequiredArgument("validation"); //$NON-NLS-1$
		}
		return basicServiceJSONObject;
	}
	
	/**
	 * Only the service class name is required. A null method name yields a URL without a method
	 * segment, and a null description or method leaves that key out.
	 */
	protected JSONObject createBasicServiceJSONObject(String urlServiceClassName, String urlServiceMethodName, String description, String method) {
		JSONObject basicServiceJSONObject = new JSONObject();
		boolean argsAreValid = urlServiceClassName!=null;
		if(argsAreValid) {
			basicServiceJSONObject.put("url", getServiceUrl(urlServiceClassName, urlServiceMethodName)); //$NON-NLS-1$
			if(description!=null) {
				basicServiceJSONObject.put("description", description); //$NON-NLS-1$
			}
			if(method!=null) {
				basicServiceJSONObject.put("method", method); //$NON-NLS-1$
			}
		}
		else {
			handleMissingRequiredArgument("url"); //$NON-NLS-1$
		}
		return basicServiceJSONObject;
	}

	protected JSONObject createBasicServiceConfigUpdateJSONObject(String description) {	
		// Passes the update service and method as the validation target too, so the validation URL
		// equals the update URL.
		return createBasicServiceConfigUpdateJSONObject(description, CONFIG_UPDATE_SERVICE_CLASS_NAME, CONFIG_UPDATE_SERVICE_UPDATE_METHOD_NAME);
	}
	
	protected JSONObject createBasicServiceConfigUpdateJSONObject(String description, String validationUrlServiceClassName, String validationUrlServiceMethodName) {
		JSONObject service = createBasicServiceJSONObject(CONFIG_UPDATE_SERVICE_CLASS_NAME, CONFIG_UPDATE_SERVICE_UPDATE_METHOD_NAME, description, null, validationUrlServiceClassName, validationUrlServiceMethodName); //$NON-NLS-1$
		// Tags the service as a configUpdate and carries the public repository URL along with the
		// request-relative service URL.
		service.put("type", "configUpdate"); //$NON-NLS-1$ //$NON-NLS-2$
		service.put("repositoryUrl", getPublicRepositoryURL()); //$NON-NLS-1$ 
		return service;
	}
	
	protected JSONObject createBasicChoiceJSONObject(String name, String displayName, String description, String defaultChoice) {
		JSONObject choice = new JSONObject();
		boolean argsAreValid = name!=null;
		if(argsAreValid) {
			choice.put("name", name); //$NON-NLS-1$
			if(displayName!=null) choice.put("displayName", displayName); //$NON-NLS-1$
			if(description!=null) choice.put("description", description); //$NON-NLS-1$
			if(defaultChoice!=null) choice.put("default", defaultChoice); //$NON-NLS-1$
		}
		else {
			handleMissingRequiredArgument("name"); //$NON-NLS-1$
		}
		return choice;
	}
	
	protected JSONObject createBasicChoiceConfirmationJSONObject(String name, String displayName, String description) {
		// A confirmation choice never has a default.
		JSONObject choice = createBasicChoiceJSONObject(name, displayName, description, null);
		choice.put("type", "confirmation"); //$NON-NLS-1$ //$NON-NLS-2$
		return choice;
	}
	
	protected JSONObject createBasicParamJSONObject(String name, String displayName, String description) {
		JSONObject param = new JSONObject();
		boolean argsAreValid = name!=null;
		if(argsAreValid) {
			param.put("name", name); //$NON-NLS-1$
			if(displayName!=null) param.put("displayName", displayName); //$NON-NLS-1$
			if(description!=null) param.put("description", description); //$NON-NLS-1$
		}
		else {
			handleMissingRequiredArgument("name"); //$NON-NLS-1$
		}
		return param;
	}
	
	protected JSONObject createBasicParamJSONObject(String name, String displayName, String description, Boolean global) {
		JSONObject param = createBasicParamJSONObject(name, displayName, description);
		// Only TRUE adds globallyAvailable; null or FALSE leave the key absent.
		if(global!=null && Boolean.TRUE.equals(global)) {
			param.put("globallyAvailable", global); //$NON-NLS-1$
		}
		return param;
	}

	protected JSONObject createBasicOptionJSONObject(String value, String displayName) {
		JSONObject option = new JSONObject();
		boolean argsAreValid = value!=null;
		if(argsAreValid) {
			option.put("value", value); //$NON-NLS-1$
			if(displayName!=null) option.put("displayName", displayName); //$NON-NLS-1$
		}
		else {
			handleMissingRequiredArgument("value"); //$NON-NLS-1$
		}
		return option;
	}
	
	protected JSONObject createBasicArgsConfigUpdateObject(JSONObject... configUpdates) {
		JSONObject args = new JSONObject();
		JSONArray updatesArray = new JSONArray();
		// The updates stay JSON objects inside an array, in argument order; no updates give an
		// empty array.
		updatesArray.addAll(Arrays.asList(configUpdates));
		args.put(CONFIG_UPDATE_UPDATES_PARAM, updatesArray);
		return args;
	}
	
	protected JSONObject createBasicUpdateObject(String name, String serviceImpl, String value) {
		JSONObject update = new JSONObject();
		boolean argsAreValid = name!=null;
		if(argsAreValid) {
			// A null value becomes the back-reference "%name%", so the update takes the setup
			// parameter of the same name.
			if(value==null) {
				value = createBackReferenceString(name);
			}
			update.put(CONFIG_UPDATE_NAME_PARAM, name);
			update.put(CONFIG_UPDATE_SERVICE_IMPLEMENTATION_NAME_PARAM, serviceImpl);
			update.put(CONFIG_UPDATE_VALUE_PARAM, value);
		}
		else {
			handleMissingRequiredArgument(CONFIG_UPDATE_NAME_PARAM, CONFIG_UPDATE_SERVICE_IMPLEMENTATION_NAME_PARAM);
		}
		return update;
	}
	
	protected JSONObject createBasicAuthenticateJSONObject(String userId, String password) {
		JSONObject auth = new JSONObject();
		// Trims any trailing slash before appending "/service/", so the logout URL has exactly one
		// slash whether or not the repository URL ends with one.
		auth.put("logout", new StringBuilder(String.valueOf(HttpUtil.trimTrailingSlash(getRequestRepositoryURL()))).append("/service/").append(ILogoutRestService.class.getName()).toString());
		auth.put("userId", userId);
		auth.put("password", password);
		return auth;
	}
	
	protected JSONObject createSkipStepDescriptor() {
		JSONObject skipStep = new JSONObject();
		// The flag is the string "true", not a JSON boolean.
		skipStep.put("skipStep", Boolean.toString(true));//$NON-NLS-1$
		return skipStep;
	}
	
	private void handleMissingRequiredArgument(String... requiredArgs) {
		// Always throws, so the else branches in the create helpers never return a partly filled
		// object.
		throw new IllegalArgumentException();
	}

	protected boolean isUserADMIN() {
		// Compares item ids with the well-known administrator contributor id.
		return getAuthenticatedContributor().getItemId().equals(Contributor.ADMIN_UUID);
	}
	
	protected boolean isUserGUEST() {
		return getAuthenticatedContributor().getItemId().equals(Contributor.GUEST_UUID);
	}

	protected String getUserId() throws TeamRepositoryException {
		IRepositoryItemService repositoryItemService = getService(IRepositoryItemService.class);
		// The contributor handle lacks the user id, so the full item is fetched before reading it.
		IContributor currentUser = (IContributor)repositoryItemService.fetchItem(getAuthenticatedContributor(), IRepositoryItemService.COMPLETE);
		return currentUser.getUserId();	
	}
	
	protected String getServiceUrl(String serviceClassName, String serviceMethodName) {
		// Relies on the repository URL ending in a slash. Example: "R/" with class C and method m
		// gives "R/service/C/m".
		String serviceUrl = String.format("%sservice/%s", getRequestRepositoryURL(), serviceClassName);
		if(serviceMethodName != null) {
			serviceUrl = String.format("%s/%s", serviceUrl, serviceMethodName);
		}
		return serviceUrl;
	}
	
	/**
	 * Joins the parameter names into a bracketed list of back-references. Example: ("a", "b")
	 * gives "[%a%,%b%]". No arguments throw UnsupportedOperationException.
	 */
	protected String createIsTrueValue(String... conditionals) {
		if(conditionals.length==0) {
			throw new UnsupportedOperationException();
		}
		else {
			StringBuffer isTrueValue = null;
			for(String conditional : conditionals) {
				if(isTrueValue==null) {
					isTrueValue = new StringBuffer();
					isTrueValue.append("[").append("%").append(conditional).append("%");
				}
				else {
					isTrueValue.append(",").append("%").append(conditional).append("%");
				}
			}
			isTrueValue.append("]");
			return isTrueValue.toString();
		}
	}

	protected String createBackReferenceString(String propertyName) {
		return new StringBuilder("%").append(propertyName).append("%").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public String getConditionalExpression() throws TeamRepositoryException {
		return null;
	}

	protected String createSubstitution(String key) {
		// The doubled percent signs are literal in String.format, so key "x" gives "%x%", the same
		// as createBackReferenceString.
		return String.format("%%%s%%", key);
	}

	protected JSONObject createTestFlagJSONObject(String flagName, Boolean flagValue) {
		// A test flag is always global and has no display name or description.
		JSONObject completeFlag = createBasicParamJSONObject(flagName, null, null, Boolean.TRUE);
		// flagValue must not be null. It is stored as the string "true" or "false".
		completeFlag.put("default", flagValue.toString());
		completeFlag.put("useDefaultValue", Boolean.TRUE);
		completeFlag.put("validationOnly", Boolean.TRUE);
		return completeFlag;
	}
	
}
