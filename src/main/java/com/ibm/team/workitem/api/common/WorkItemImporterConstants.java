package com.ibm.team.workitem.api.common;

/**
 * Constants have no behaviour. Renaming a constant is harmless, but changing a value breaks any
 * client that still sends the old string.
 */
public interface WorkItemImporterConstants {

	/** The name of the importer action. */
	public String IMPORT_ACTION = "import"; //$NON-NLS-1$

	/** The ID representing the fileName parameter, in the importer form. */
	public String FILE_NAME_PARAMETER_ID = "fileName"; //$NON-NLS-1$
	/**
	 * The ID representing the separator character parameter, in the importer
	 * form.
	 */
	public String SEPARATOR_CHARACTER_PARAMETER_ID = "separator"; //$NON-NLS-1$

	/** The ID representing the project area parameter, in the importer form. */
	public String PROJECT_AREA_PARAMETER_ID = "projectArea"; //$NON-NLS-1$

	/** The ID representing the import mode, in the importer form. */
	public String IMPORT_MODE_PARAMETER_ID = "importMode"; //$NON-NLS-1$

	/** The ID representing the mapping file name, in the importer form. */
	public String MAPPING_FILE_NAME_PARAMETER_ID = "mappingFileName"; //$NON-NLS-1$

	/**
	 * The String representing the mapping preview param, in the importer form.
	 */
	public String MAPPING_PREVIEW = "mappingPreview"; //$NON-NLS-1$

	/**
	 * The String representing the update custom mapping document param, in the
	 * importer form.
	 */
	public String MAPPING_CUSTOM_DOC_ID = "customMappingDoc"; //$NON-NLS-1$

	/** The ID representing the is preview parameter, in the importer form. */
	public String IS_PREVIEW_PARAMETER_ID = "isPreview"; //$NON-NLS-1$

	/** The ID representing the mapping resource parameter for the importer. */
	public String MAPPING_RESOURCE_PARAMETER_ID = "mappingResource"; //$NON-NLS-1$

	/**
	 * The ID representing the allow save without validation parameter for the
	 * importer.
	 */
	public String ALLOW_SAVE_WITHOUT_VALIDATION_PARAMETER_ID = "allowSaveWithoutValidation"; //$NON-NLS-1$

	/** The ID representing the tag parameter, in the importer form. */
	public String TAG_PARAMETER_ID = "tag"; //$NON-NLS-1$

	/** The ID representing the actions parameter, in the importer form. */
	public String ACTION_PARAMETER_ID = "action"; //$NON-NLS-1$

	/** The ID representing the name of the operationId parameter. */
	public String OPERATION_ID_PARAMETER_ID = "operationId"; //$NON-NLS-1$

	/**
	 * The parameter name is "bypass", not the constant's name. Requests must use the value.
	 */
	public String PREVENT_CACHE_PARAMETER_ID = "bypass"; //$NON-NLS-1$

	/**
	 * A two-character literal. It contains no regular-expression metacharacters, so
	 * String.split("@@") splits on the pair itself. A single "@" inside a name is not a separator.
	 */
	public String MAPPING_SEGMENTED_NAME_SEPARATOR = "@@"; //$NON-NLS-1$

	/**
	 * constants representing the name of the cancel operation status parameter.
	 */
	public String CANCEL_OPERATION_STATUS = "cancelStatus"; //$NON-NLS-1$
	/** The name of the getCurrentTask action. */
	public String GET_CURRENT_TASK_ACTION = "getCurrentTask"; //$NON-NLS-1$

	/** The name of the getPreviewContent action. */
	public String GET_PREVIEW_CONTENT_ACTION = "getPreviewContent"; //$NON-NLS-1$

	/** The name of the getLogContent action. */
	public String GET_LOG_CONTENT_ACTION = "getLogContent"; //$NON-NLS-1$

	/** The name of the getCanUserOverrideSave action. */
	public String GET_CAN_USER_OVERRIDE_SAVE_ACTION = "getCanUserOverrideSave"; //$NON-NLS-1$

	/** The name of the getSavedMappings action. */
	public String GET_SAVED_MAPPINGS_ACTION = "getAvailableMappings"; //$NON-NLS-1$

	/** The name of the getSavedMapping action. */
	public String GET_SAVED_MAPPING_ACTION = "getMapping"; //$NON-NLS-1$

	/** The name of the displayResults action. */
	public String DISPLAY_RESULTS_ACTION = "displayResults"; //$NON-NLS-1$

	/** The name of the "do" import action. */
	public String DO_IMPORT_ACTION = "doImport"; //$NON-NLS-1$
	/**
	 * The name of the map preview action.
	 */

	public String DO_MAPPING_PREVIEW_ACTION = "doMappingPreview";

	/** The name of the "do" save mapping action. */
	public String DO_SAVE_MAPPING_ACTION = "doSaveMapping"; //$NON-NLS-1$

	/** The name of the "do" delete mapping action. */
	public String DO_DELETE_MAPPING_ACTION = "doDeleteMapping"; //$NON-NLS-1$

	/**
	 * Cancel is its own action. The resulting status comes back under the cancel status parameter
	 * declared above.
	 */
	public String DO_CANCEL_OPERATION_ACTION = "doCancelOperation"; //$NON-NLS-1$

	/**
	 * public constants representing the import modes
	 */
	public String IMPORT_MODE_CREATE = "create"; //$NON-NLS-1$
	/**
	 * Values are camelCase and shorter than the constant names. For example, UPDATE_OR_CREATE is
	 * sent as "updateCreate".
	 */
	public String IMPORT_MODE_UPDATE = "update"; //$NON-NLS-1$
	public String IMPORT_MODE_UPDATE_OR_CREATE = "updateCreate"; //$NON-NLS-1$
	public String IMPORT_MODE_UPDATE_CREATE_REPLACE = "updateCreateReplace"; //$NON-NLS-1$
	public String IMPORT_MODE_UPDATE_REPLACE = "updateReplace"; //$NON-NLS-1$

	/**
	 * The four import outcomes each need their own value so they can be told apart.
	 */
	public String IMPORT_SUCCESS = "importSuccess"; //$NON-NLS-1$
	public String IMPORT_ERROR = "importError"; //$NON-NLS-1$
	public String IMPORT_WARNING = "importWarning"; //$NON-NLS-1$
	public String IMPORT_INFO = "importInfo"; //$NON-NLS-1$

	/**
	 * Preview results use values separate from the import outcomes, so the two can be told apart.
	 */
	public String PREVIEW_COMPLETED_SUCCESS = "previewSuccess"; //$NON-NLS-1$
	public String PREVIEW_COMPLETED_WITH_ERROR = "previewError"; //$NON-NLS-1$

	public String OPERATION_CANCELED = "operationCanceled"; //$NON-NLS-1$

	/**
	 * Separators are sent as words, for example "tab", not as the characters themselves.
	 */
	public String CSV_SEPARATOR_TAB = "tab"; //$NON-NLS-1$

	public String CSV_SEPARATOR_COMMA = "comma"; //$NON-NLS-1$

	/**
	 * Field names of a saved mapping entry. They must match the keys clients read.
	 */
	public String MAPPING_ID = "id"; //$NON-NLS-1$
	public String MAPPING_DESCRIPTION = "description"; //$NON-NLS-1$
	public String MAPPING_NAME = "name"; //$NON-NLS-1$

	// JSON keys
	public String GET_SAVED_MAPPINGS_RESULT = "importerMappings"; //$NON-NLS-1$
	/**
	 * Response keys. A client looking up a renamed key finds nothing.
	 */
	public String MAPPABLE_ATTRIBUTES_KEY = "mappableAttributes"; //$NON-NLS-1$
	public String ATTRIBUTES_KEY = "attributes"; //$NON-NLS-1$
	public String ERROR_KEY = "error"; //$NON-NLS-1$

	public String MAPPING_DOWNLOAD_PATH_ID = "importermapping";

	/**
	 * This string equals a fully qualified type name. Renaming that type will not update it.
	 */
	public String MAPPING_CONTENT_SERVICE_URI = "com.ibm.team.workitem.common.internal.rest.IWorkItemImporterMappingContentService";
}
