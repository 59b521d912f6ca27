/*
 * Holds the names of the user-facing messages for the publish and report-generation services, one
 * public String field per message. The class extends the Eclipse NLS helper, which matches message
 * keys in a properties bundle to field names. BUNDLE_NAME names that bundle. No code here fills
 * the fields, and none formats or looks up the messages.
 */
package com.ibm.rdm.fronting.server.rrs.publish;

import org.eclipse.osgi.util.NLS;

public class PublishMessages extends NLS{
	/**
	 * The base name of the message bundle. Renaming it breaks the link to the properties file, and
	 * every message lookup then fails.
	 */
	public static final String BUNDLE_NAME = "publishMessages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the bundle exactly, including case and underscores. A
	 * field with no matching key gets no text, so renaming a field also means renaming its key.
	 */
	public String InvalidServiceRequest;
	public String ResourcePathNotFound;
	public String InitializationCompletedSuccessfully;
	public String Initialization_FailedToUploadFile;
	public String NoFeedsFoundForProject;
	public String ErrorConvertingFeedsToArtifacts;
	public String FeedNotFoundAt;
	public String RRDG_MalformedJSONRequest;
	public String RRDG_EngineConfigurationError;
	public String RRDG_ReportRequestSuccessful;
	public String RRDG_Feed_UnableDeleteReport;
	public String Print_UnableLoadTaskTrackerResponse;
	public String Print_UnableToPrint;
	public String NoArtifactsReturnedBecauseOfErrors;
	public String UserIsNotAdmin;
	public String Load_Embed_Artifact_From_Collection_failed;
	public String RRDG_Unauthorized_Report_Access_Message;
	public String RRDG_Request_ValidationMustNotEmpty;
	public String RRDG_Request_ValidationErrorOn;
	public String RRDG_Request_ValidationInvalid;
	public String RRDG_Request_ValidationRepeated;
	public String RRDG_Request_IncorrectParam;
	public String RRDG_Request_IncorrectQueryParam;
	public String RRDG_Request_ErrorOnSource;
	public String RRDG_Request_ErrorOnOutput;
	public String RRDG_Request_InvalidPath;
	public String RRDG_Request_UnableTeRetrieveOAuth;
	public String RRDG_MissingReportURL;
	public String RRDG_Missing_Configuration;
	public String RRDG_Configuration_Conflict;
	public String RRDG_MissingProjectFilter;
	public String RRDG_Bad_Configuration;
	public String RRDG_Bad_GConfiguration;
	public String RRDG_MissingRequiredFilter;
	public String RRDG_Configuration_Project_Conflict;
	public String RRDG_ProjectNotFound;
	public String RRDG_MissingResourceURI;
	public String RRDG_OutputFormatNotSupported;
	public String RRDG_UnableToDescribeResource;
	public String RRDG_RequiredViewMissing;
	public String RRDG_UnsupportedService;
	public String RRDG_SpecifiedArtifactNotFound;
	public String RRDG_IncorrectProperty;
	public String RRDG_UnableCreateConfDirectory;
	public String RRDG_Report_ParamDefault;
	public String CantCreateTemporaryDirectory;
	public String CantAccessDirectory;
	public String RRDG_ConfigurationFilesNotCopied;
	public String RRDG_CouldNotCreateResource;
	public String RRDG_UnsupportedOS;
	public String RRDG_WordTemplateIncompatibleForCustomization;
	public String RRDG_UnableToLoadWordTemplateForCustomization;
	public String RRDG_CustomFontNotFound;
	public String RRDG_CustomPaperSizeNotValid;
	/**
	 * The RRDG_Status_ fields are grouped by this shared prefix in the name only; nothing here
	 * ties them to a report run or to any order.
	 */
	public String RRDG_Status_WaitingTurn;
	public String RRDG_Status_ExecutionBegins;
	public String RRDG_Status_CachingInfo;
	public String RRDG_Status_ServiceUnavailable;
	public String RRDG_Status_UploadingOutputs;
	public String RRDG_Status_UploadingOutput;
	public String RRDG_Status_ErrorUploadingReport;
	public String RRDG_Status_ReportComplete;
	public String RRDG_ReportRunner_Unavailable;
	public String RRDG_ReportRunner_GenerationFailed;
	public String RRDG_ReportRunner_DatasourceFailed;
	public String RRDG_ReportRunner_NumberExceded;
	public String RRDG_ReportRunner_SleepError;
	public String RRDG_ReportRunner_UnexpectedError;
	public String RRDG_ReportRunner_UnableAddTags;
	public String RRDG_ReportRunner_UnableCreateBookmark;
	public String RRDG_ReportRunner_CreatedReportInChangeset;
	public String PrintView_MissingClientData;
	public String PrintView_MissingView;
	public String PrintView_MissingViewFromCache;
	public String PrintView_MissingModule;
	public String PrintView_MissingProject;
	public String PrintView_InvalidProject;
	public String PrintView_BroadTextSearch;
	public String Manifest_Invalid_Format_MissingName;
	public String Manifest_Invalid_Format_MissingLocation;
	public String Manifest_Invalid_Format_MissingLabel;
	public String RRDG_IncompatibleRequestParams;
	public String RRDG_MultipleProjectValuesNotAllowed;
	public String RRDG_MultipleConfigurationsNotAllowed;
	public String RRDG_MultipleComponentsInConflict;
	/**
	 * The three RRDG_ConfigType_ fields end the class; as with every field here, their names are
	 * the only link to the bundle text.
	 */
	public String RRDG_ConfigType_Global;
	public String RRDG_ConfigType_Baseline;
	public String RRDG_ConfigType_Local;
}
