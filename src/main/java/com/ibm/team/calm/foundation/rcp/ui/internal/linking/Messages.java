package com.ibm.team.calm.foundation.rcp.ui.internal.linking;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Provides NL strings to the linking classes.
 * 
 * 
 */
public class Messages extends NLS {

	/**
	 * Shared by NLS.initializeMessages and the ResourceBundle below. Each public field name must
	 * match a key in this bundle exactly, as spelled.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.calm.foundation.rcp.ui.internal.linking.messages"; //$NON-NLS-1$

	// Strings for ServiceProviderSelectionDialog
	public static String ServiceProviderSelectionDialog_DIALOG_TITLE;
	public static String ServiceProviderSelectionDialog_DIALOG_TITLE_ACTION;

	// Strings for ServiceProviderSelectionDialog
	public static String ServiceProviderSelectionDialog_DIALOG_TITLE_MESSAGE;
	
	public static String ServiceProviderSelectionDialog_ERROR_ACCESSING_SERVICE_DOCUMENT;
	public static String ServiceProviderSelectionDialog_ERROR_SERVICE_PROVIDER_PERMISSION_DENIED;
	public static String CALMResourcePickerDialog_ERROR_TITLE;
	
	public static String ServiceProviderSelectionDialog_INFO_UNSUPPORTED_ARTIFIACT;
	
	public static String ServiceProviderSelectionDialog_LABEL_CREATION_BUTTON;
	public static String ServiceProviderSelectionDialog_LABEL_SELECTION_BUTTON;
	public static String ServiceProviderSelectionDialog_LABEL_SERVICE_PROVIDER;
	public static String ServiceProviderSelectionDialog_LABEL_LINK_ACTION;
	public static String ServiceProviderSelectionDialog_TASK_FIND_REPOSITORY_CONNECTION;
	public static String ServiceProviderSelectionDialog_TASK_RETRIEVE_REMOTE_DIALOG_INFO;
	public static String ServiceProviderSelectionDialog_WARNING_SERVICE_PROVIDER_ACCESS_DENIED;
	public static String ServiceProviderSelectionDialog_WARNING_SERVICE_PROVIDER_CONNECTION_TIMEOUT;
	public static String CALMResourcePickerDialog_ERROR_RETRIEVE_LOCAL_DIALOG;

	// Strings for ItemPickerDialogDescription
	public static String ItemPickerDialogDescription_CREATION_PICKER_LABEL;
	public static String ItemPickerDialogDescription_CREATION_PICKER_TITLE;
	public static String ItemPickerDialogDescription_SELECTION_PICKER_LABEL;
	public static String ItemPickerDialogDescription_SELECTION_PICKER_TITLE;

	// Strings for ItemPickerDialogDescriptionElement
	public static String ItemPickerDialogDescriptionElement_FailedToCreateServiceInstance;
	public static String ItemPickerDialogDescriptionElement_ServiceImplementedDoesNotImplementIService;
	
	// Strings for OSLCPickerDialog
	public static String OSLCPickerDialog_PROGRESS_TASK;
	public static String OSLCPickerDialog_ERROR_DIALOG_RESULT;
	public static String OSLCPickerDialog_ERROR_INVALID_URL;
	public static String OSLCPickerDialog_ERROR_CANNOT_CREATE_REFERENCE_FROM_JSON;
	
	// Strings for CALMBackLinkProblemDialog
	public static String CALMBackLinkProblemDialog_BUTTON_SAVE;
	public static String CALMBackLinkProblemDialog_DIALOG_DESCRIPTION;
	public static String CALMBackLinkProblemDialog_RETRY_LABEL;
	public static String CALMBackLinkProblemDialog_REVERT_LABEL;
	public static String CALMBackLinkProblemDialog_SKIP_BACK_LINKS_INFO;
	public static String CALMBackLinkProblemDialog_SKIP_BACK_LINKS_LABEL;
	
	static {
		// initialization of all Strings within this class
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	// Lock the constructor, because this class should never be instantiated.
	private Messages() {
		// Private, so the class only holds static message fields.
		super();
	}

	/**
	 * Declared after the static block, so the NLS fields are set before this bundle loads.
	 * ResourceBundle.getBundle throws MissingResourceException if the bundle cannot be found, and
	 * class initialization then fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * This method should be used when accessing messages located in the properties file.
	 * 
	 * @param key key of the property in bundle
	 * @return Translated message, or will print "!key!" in the event the bundle cannot locate the translation
	 */
	public static String getString(String key) {

		try {
			// Looks up keys by name at runtime, including keys that have no matching field.
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e) {
			// Because key is a String, '!' + key is string concatenation, so a missing key "Foo"
			// gives "!Foo!" and not an exception.
			return '!' + key + '!';
		}
	}

}
