package com.ibm.rational.brinonix.team.internal.service;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.rational.brinonix.team.internal.service.messages"; //$NON-NLS-1$
	
	/**
	 * Loaded with the default locale when the class initializes; if the bundle is missing,
	 * getBundle throws and the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Created during static initialization, before the static block at the end runs; only
	 * getClientString uses it.
	 */
	private static final Messages SELF = new Messages();

	private Messages() {
		// Only instantiated within this class
	}

	/**
	 * The method retrieves a client string.
	 * 
	 * @param key
	 *            The resource bundle key.
	 * @return The value associated with the specified resource bundle key.
	 */
	public static String getClientString(String key) {
		try {
			// Client strings are resolved through ClientMessages with this instance and the bundle
			// name, not through RESOURCE_BUNDLE.
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked instead of failing: key FOO yields "!FOO!". The char
			// '!' is joined as text because key is a String.
			return '!' + key + '!';
		}
	}

	/**
	 * The method retrieves a server string.
	 * 
	 * @param key
	 *            The resource bundle key.
	 * @return The value associated with the specified resource bundle key.
	 */
	public static String getServerString(String key) {
		try {
			// Server strings come from the bundle fixed at class load, so they use the default
			// locale in effect at that moment.
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
    /*
     * Common
     */
    public static String RTC_STACK_TRACE;
    
	/*
	 * Resource keys and values for the BrinoNixDataManager class. 
	 */
	public static String BrinoNixDataManager_ERROR_FORMING_BUILD_LABEL;
	/**
	 * NLS.initializeMessages fills each of these fields from the bundle entry with the same name,
	 * so a field and its key must be renamed together.
	 */
	public static String BrinoNixDataManager_ERROR_MARKING_BUILD_INCOMPLETE;
	public static String BrinoNixDataManager_ERROR_GETTING_RTC_EVENTS;
	public static String BrinoNixDataManager_GENERAL_ERROR_HANDLING_EVENT_FROM_SERVER;
	public static String BrinoNixDataManager_ERROR_RUNNING_EVENT_POLLER_TASK;
	public static String BrinoNixDataManager_ERROR_RUNNING_BUILD_LOOP_TASK;
	public static String BrinoNixDataManager_GENERAL_ERROR_HANDLING_BUILD_REQUEST_FROM_SERVER;
	public static String BrinoNixDataManager_ERROR_CREATING_BUILD_FORGE_BUILD_REQUEST;
	public static String BrinoNixDataManager_ERROR_FIRING_BUILD_FORGE_BUILD;
	public static String BrinoNixDataManager_ERROR_FINDING_BF_ENVIRONMENT_BY_UUID;
	public static String BrinoNixDataManager_ERROR_AUTHENTICATING_TO_BUILD_FORGE;
	public static String BrinoNixDataManager_ERROR_FINDING_BUILD_FORGE_SSL_FILES;
	public static String BrinoNixDataManager_LAUNCH_BUILD_VALIDATION_ERROR;
	public static String BrinoNixDataManager_RUNTIME_ERROR_LOG_NAME;
	public static String BrinoNixDataManager_ERROR_CREATING_BUILD_VALIDATION_LOG;
	public static String BrinoNixDataManager_ERROR_VALIDATING_PROPERTY;
	public static String BrinoNixDataManager_SCHEDULED_BUILD;
	public static String BrinoNixDataManager_BF_GENERATED_BUILD;
	
	/*
	 * Resource keys and values for the BuildEngineHelper class. 
	 */
	public static String BuildEngineHelper_INVALID_ENGINE_TYPE_SPECIFIED;
	public static String BuildEngineHelper_INVALID_CONNECTION_PROPERTIES_SPECIFIED;
	public static String BuildEngineHelper_NO_VALID_BUILD_ENGINES;
    
	/*
	 * Resource keys and values for the BrinoNixServicesLayerService
	 */
	public static String RTC_ERROR_ADDING_BUILD_UUID_TO_RESULT;
	public static String RTC_ERROR_REENTER_PASSWORD;
	public static String RTC_LOG_PASSWORD_WITH_DIFFERENT_HOST;
	public static String BrinoNixServicesLayerService_MISSING_BUILD_ENGINES;
	public static String BrinoNixServicesLayerService_NO_PROJECTS_FOUND_FOR_USER;
	
    /*
     * Resource keys and values for the BrinoNixEventPollerRunnable class 
     */
    public static String BrinoNixEventPollerRunnable_BUILD_QUEUED;
    public static String BrinoNixEventPollerRunnable_GENERIC_STEP_NAME;
    public static String BrinoNixEventPollerRunnable_STALE_BUILD_LOG_NAME;
    public static String BrinoNixEventPollerRunnable_STALE_BUILD_LOG_CONTENTS;
    public static String BrinoNixEventPollerRunnable_CUSTOM_BOM_FILE;
    public static String BrinoNixEventPollerRunnable_STEP_DESCRIPTION;
    
    /*
     * Resource keys and values for the BrinoNixBuildLoopRunnable class 
     */
	public static String BrinoNixBuildLoopRunnable_NO_ENGINE_SPECIFIED_MESSAGE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}
}
