/*
 * Declares public static final String keys for error messages in the reporting model, on top of
 * those inherited from the common ErrorMsgWithCode parent, so callers can name both sets through
 * this one class. There is no behavior: each member here is a string literal, and for most of them
 * the literal is the same text as the field name. Because the fields are compile-time constants,
 * Java copies each value into the classes that use it, so a changed value reaches a caller only
 * after that caller is recompiled.
 */
package com.ibm.team.integration.reporting.model.messages;

/**
 * Error message constants.
 *
 */
public class ErrorMsgWithCode extends
		com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode {

	// from BaseContextBuilder
	public static final String BaseContextBuilder_dbDirCreationErr = "BaseContextBuilder_dbDirCreationErr"; //$NON-NLS-1$
	/**
	 * The trailing NON-NLS marker is the Eclipse convention saying the first string literal on the
	 * line is not meant for translation; it has to stay on the same line as that literal to apply.
	 */
	public static final String BaseContextBuilder_metadataDirCreationErr = "BaseContextBuilder_metadataDirCreationErr"; //$NON-NLS-1$
	
	// from TDBResourceStore
	public static final String TDBResourceStore_ModelCanNotInit = "TDBResourceStore_ModelCanNotInit"; //$NON-NLS-1$
	
	// from ResultBaseService
	public static final String ResultBaseService_Query_MissingEndpoint = "ResultBaseService_Query_MissingEndpoint"; //$NON-NLS-1$
	
	// from Individual
	public static final String BeyondEndpointIndividual_Put_MedthodNotAllowed = "BeyondEndpointIndividual_Put_MedthodNotAllowed"; //$NON-NLS-1$
	/**
	 * A field declared here with the same name as one in the parent hides the parent's field for
	 * code that names it through this class, while code naming the parent class still gets the
	 * parent's value.
	 */
	public static final String BeyondQueryIndividual_Put_MedthodNotAllowed = "BeyondQueryIndividual_Put_MedthodNotAllowed"; //$NON-NLS-1$
	public static final String Individual_CannotPost = "Individual_CannotPost"; //$NON-NLS-1$
	public static final String Individual_CannotDelete = "Individual_CannotDelete"; //$NON-NLS-1$
	/**
	 * Unlike its neighbours, this key's value has no class-name prefix; a prefix is only part of
	 * the string and gives a constant no link to the class it names.
	 */
	public static final String NoPermissionsToDelete = "NoPermissionsToDelete"; //$NON-NLS-1$

	// from Service
	public static final String Service_UpdateService_catchAnException = "Service_UpdateService_catchAnException"; //$NON-NLS-1$
	
	// from TDBResourceStore
	public static final String TDBResourceStore_AddEndPoint_ErrorWhenReadInRDF = "TDBResourceStore_AddEndPoint_ErrorWhenReadInRDF"; //$NON-NLS-1$
	/**
	 * Field names are referenced verbatim at compile time, so renaming one breaks every caller
	 * until it is updated, whereas changing only the value compiles without error and just alters
	 * the key those callers emit once recompiled.
	 */
	public static final String TDBResourceStore_AddEndPoint_missing_endpointURL = "TDBResourceStore_AddEndPoint_missing_endpointURL"; //$NON-NLS-1$
	/**
	 * The numeric suffixes 1, 2 and 3 only make the keys distinct; nothing in this class gives
	 * them an order or meaning, so a caller selects one by its field name.
	 */
	public static final String TDBResourceStore_ValidateURL_endpointURL1 = "TDBResourceStore_ValidateURL_endpointURL1"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_endpointURL2 = "TDBResourceStore_ValidateURL_endpointURL2"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_endpointURL3 = "TDBResourceStore_ValidateURL_endpointURL3"; //$NON-NLS-1$
	
	/**
	 * The same 1-to-3 numbered pattern repeats for the request-token, authorization and
	 * access-token URL groups below; each group is three independent strings with no shared
	 * structure in code.
	 */
	public static final String TDBResourceStore_ValidateURL_oauthRequestTokenURL1 = "TDBResourceStore_ValidateURL_oauthRequestTokenURL1"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_oauthRequestTokenURL2 = "TDBResourceStore_ValidateURL_oauthRequestTokenURL2"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_oauthRequestTokenURL3 = "TDBResourceStore_ValidateURL_oauthRequestTokenURL3"; //$NON-NLS-1$
	
	public static final String TDBResourceStore_ValidateURL_oauthAuthorizationURL1 = "TDBResourceStore_ValidateURL_oauthAuthorizationURL1"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_oauthAuthorizationURL2 = "TDBResourceStore_ValidateURL_oauthAuthorizationURL2"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_oauthAuthorizationURL3 = "TDBResourceStore_ValidateURL_oauthAuthorizationURL3"; //$NON-NLS-1$
	
	public static final String TDBResourceStore_ValidateURL_oauthAccessTokenURL1 = "TDBResourceStore_ValidateURL_oauthAccessTokenURL1"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_oauthAccessTokenURL2 = "TDBResourceStore_ValidateURL_oauthAccessTokenURL2"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_oauthAccessTokenURL3 = "TDBResourceStore_ValidateURL_oauthAccessTokenURL3"; //$NON-NLS-1$
	
	public static final String TDBResourceStore_RemoveEndpoint_ReferentialIntegrity = "TDBResourceStore_RemoveEndpoint_ReferentialIntegrity"; //$NON-NLS-1$
	
	// from Endpoint
	public static final String Endpoint_AddEndPoint_missing_endpointTitle = "Endpoint_AddEndPoint_missing_endpointTitle"; //$NON-NLS-1$
	/**
	 * Java string equality is case-sensitive, so this value and
	 * Endpoint_AddEndpoint_DuplicateTitle further down are different keys even though their names
	 * are close.
	 */
	public static final String Endpoint_AddEndPoint_duplicate_endpointTitle = "Endpoint_AddEndPoint_duplicate_endpointTitle"; //$NON-NLS-1$
	public static final String Endpoint_AddEndPoint_catchAnException = "Endpoint_AddEndPoint_catchAnException"; //$NON-NLS-1$
	public static final String Endpoint_UpdateEndPoint_catchAnException = "Endpoint_UpdateEndPoint_catchAnException"; //$NON-NLS-1$
	public static final String Endpoint_UpdateEndPointList_catchAnException = "Endpoint_UpdateEndPointList_catchAnException"; //$NON-NLS-1$
	
	/**
	 * These discovery and OAuth keys sit under the Endpoint heading but carry the TDBResourceStore
	 * prefix; headings and prefixes are only layout and text, and the order of constant fields has
	 * no effect on behavior.
	 */
	public static final String TDBResourceStore_ValidateURL_discoveryURL1 = "TDBResourceStore_ValidateURL_discoveryURL1"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_discoveryURL2 = "TDBResourceStore_ValidateURL_discoveryURL2"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_discoveryURL3 = "TDBResourceStore_ValidateURL_discoveryURL3"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL1 = "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL1"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL2 = "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL2"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL3 = "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL3"; //$NON-NLS-1$
	/**
	 * discoveryURL4 is placed after other groups instead of next to its 1-to-3 siblings; moving it
	 * would change nothing, since these literal initializers do not depend on one another.
	 */
	public static final String TDBResourceStore_ValidateURL_discoveryURL4 = "TDBResourceStore_ValidateURL_discoveryURL4"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateOAuth_keyIsEmpty = "TDBResourceStore_ValidateOAuth_keyIsEmpty"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateOAuth_secretIsEmpty = "TDBResourceStore_ValidateOAuth_secretIsEmpty"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_authServerURL1 = "TDBResourceStore_ValidateURL_authServerURL1"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_authServerURL2 = "TDBResourceStore_ValidateURL_authServerURL2"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_authServerURL3 = "TDBResourceStore_ValidateURL_authServerURL3"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateOAuth_clientIDIsEmpty = "TDBResourceStore_ValidateOAuth_clientIDIsEmpty"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateOAuth_clientSecretIsEmpty = "TDBResourceStore_ValidateOAuth_clientSecretIsEmpty"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_auth_discoveryURL1 = "TDBResourceStore_ValidateURL_auth_discoveryURL1"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_auth_discoveryURL2 = "TDBResourceStore_ValidateURL_auth_discoveryURL2"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateURL_auth_discoveryURL3 = "TDBResourceStore_ValidateURL_auth_discoveryURL2"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateDiscovery_noEndpoint = "TDBResourceStore_ValidateDiscovery_noEndpoint"; //$NON-NLS-1$
	public static final String Endpoint_AddEndpoint_DuplicateTitle = "Endpoint_AddEndpoint_DuplicateTitle"; //$NON-NLS-1$
	
	/**
	 * Names with unusual spellings, such as noLocationPassowrd, are used as they stand, because
	 * the spelling is part of both the identifier callers write and the string they emit.
	 */
	public static final String TDBResourceStore_ValidateEndpoint_invalidLocation = "TDBResourceStore_ValidateEndpoint_invalidLocation"; //$NON-NLS-1$
	public static final String TDBResourceStore_ValidateEndpoint_noLocationPassowrd = "TDBResourceStore_ValidateEndpoint_noLocationPassowrd"; //$NON-NLS-1$
	
	public static final String TestSQLCOnnection_Invalid = "TestSQLCOnnection_Invalid"; //$NON-NLS-1$
	
	// from EndPoint
	public static final String EndPoint_NoRequestTokenInResponse = "EndPoint_NoRequestTokenInResponse"; //$NON-NLS-1$
	/**
	 * The capital P in EndPoint is part of both the field name and the value, so callers have to
	 * use it exactly; the Endpoint-spelled keys elsewhere are separate constants.
	 */
	public static final String EndPoint_NoEndPointInCache = "EndPoint_NoEndPointInCache"; //$NON-NLS-1$
	
	// from TDBResourceStore
	public static final String TDBResourceStore_AddQuery_EndpointMissing = "TDBResourceStore_AddQuery_EndpointMissing"; //$NON-NLS-1$
	public static final String TDBResourceStore_AddQuery_ErrorWhenReadInRDF = "TDBResourceStore_AddQuery_ErrorWhenReadInRDF"; //$NON-NLS-1$
	public static final String TDBResourceStore_AddQuery_Incongruent_Variables = "TDBResourceStore_AddQuery_Incongruent_Variables"; //$NON-NLS-1$
	public static final String TDBResourceStore_Incongruent_Variables_Positons_Err = "TDBResourceStore_Incongruent_Variables_Positons_Err"; //$NON-NLS-1$
	public static final String TDBResourceStore_AddQuery_VariablesMissingFrRDF = "TDBResourceStore_AddQuery_VariablesMissingFrRDF"; //$NON-NLS-1$
	
	/**
	 * These AddQuery keys have no class prefix, unlike the TDBResourceStore keys just above;
	 * prefix or not, each is just a literal, and only its value tells it apart.
	 */
	public static final String AddQuery_CatchExceptionWhenValidateSparql = "AddQuery_CatchExceptionWhenValidateSparql"; //$NON-NLS-1$
	public static final String AddQuery_CatchExceptionWhenValidateSql = "AddQuery_CatchExceptionWhenValidateSql"; //$NON-NLS-1$
	public static final String AddQuery_SizeExceptionWhenValidateSql = "AddQuery_SizeExceptionWhenValidateSql"; //$NON-NLS-1$
		
	// from Query
	public static final String Query_AddQuery_EndpointMissingOrQuery = "Query_AddQuery_EndpointMissingOrQuery"; //$NON-NLS-1$
	public static final String Query_ReplaceQuery_IDMissing = "Query_ReplaceQuery_IDMissing"; //$NON-NLS-1$
	public static final String Query_AddQuery_catchAnException = "Query_AddQuery_catchAnException"; //$NON-NLS-1$
	public static final String Query_DeleteQuery_catchAnException = "Query_DeleteQuery_catchAnException"; //$NON-NLS-1$
	public static final String Query_UpdateQuery_catchAnException = "Query_UpdateQuery_catchAnException"; //$NON-NLS-1$
	public static final String Query_UpdateQueryList_catchAnException = "Query_UpdateQueryList_catchAnException"; //$NON-NLS-1$
	public static final String Query_AddQuery_TitleMissing = "Query_AddQuery_TitleMissing"; //$NON-NLS-1$
	public static final String Query_AddQuery_MissingQuery = "Query_AddQuery_MissingQuery"; //$NON-NLS-1$
	
	// from DataService
	public static final String DataService_invalid_template = "DataService_invalid_template"; //$NON-NLS-1$
	/**
	 * Although listed under the DataService heading, this value keeps the TDBResourceStore prefix;
	 * the string is what callers emit, so the heading has no bearing on it.
	 */
	public static final String TDBResourceStore_AddQuery_Incongruent_TempVariables = "TDBResourceStore_AddQuery_Incongruent_TempVariables"; //$NON-NLS-1$
	public static final String Query_AddQuery_MissingQueryTemplate = "Query_AddQuery_MissingQueryTemplate"; //$NON-NLS-1$
	
	// from UIResultService
	public static final String UIResultService_catch_exception = "UIResultService_catch_exception"; //$NON-NLS-1$
	
	// from TDBResourceStore
	public static final String TDBResourceStore_AddQuery_DuplicateTitle = "TDBResourceStore_AddQuery_DuplicateTitle"; //$NON-NLS-1$
	/**
	 * The referential-integrity keys for endpoints, queries and reports are three separate
	 * constants, and nothing in this class ties them together.
	 */
	public static final String TDBResourceStore_RemoveQuery_ReferentialIntegrity = "TDBResourceStore_RemoveQuery_ReferentialIntegrity"; //$NON-NLS-1$
	public static final String TDBResourceStore_RemoveReport_ReferentialIntegrity = "TDBResourceStore_RemoveReport_ReferentialIntegrity"; //$NON-NLS-1$
	
	// from Service
	public static final String Service_UpdateService_missing_Info = "Service_UpdateService_missing_Info"; //$NON-NLS-1$

	/**
	 * Because the value repeats the field name, a rename that changes only one of the two leaves
	 * callers emitting a key that no longer matches the field they wrote.
	 */
	public static final String AddEditReportDefinition_CatchExceptionWhenReportDefinitionParseException = "AddEditReportDefinition_CatchExceptionWhenReportDefinitionParseException"; //$NON-NLS-1$
	public static final String AddEditReportDefinition_RequiredInformationMissing = "AddEditReportDefinition_RequiredInformationMissing"; //$NON-NLS-1$
	public static final String AddEditReportDefinition_catchAnException = "AddEditReportDefinition_catchAnException"; //$NON-NLS-1$
	public static final String AddEditReportDefinition_ValidationErrorInfo = "AddEditReportDefinition_ValidationErrorInfo"; //$NON-NLS-1$
	
	// From validation error handling
	public static final String ValidationErrorDuplicatedResourceEntry = "ValidationErrorDuplicatedResourceEntry"; //$NON-NLS-1$
	/**
	 * The validation keys carry no class prefix, so unlike most keys here their text does not
	 * begin with a class name.
	 */
	public static final String ValidationErrorValueNotAllowed = "ValidationErrorValueNotAllowed"; //$NON-NLS-1$
	public static final String ValidationErrorMissingValue = "ValidationErrorMissingValue"; //$NON-NLS-1$
	public static final String ValidationErrorNoMultipleValue = "ValidationErrorNoMultipleValue"; //$NON-NLS-1$
	public static final String ValidationErrorNonEmptyReportDefUrl = "ValidationErrorNonEmptyReportDefUrl"; //$NON-NLS-1$
	public static final String QueryNameError = "QueryNameError"; //$NON-NLS-1$
	
	public static final String ExportReportDefinition_UnknownQueries = "ExportReportDefinition_UnknownQueries"; //$NON-NLS-1$
	
	/**
	 * RestOperationError and ErrorRetrievingEndPointMetaData below are general keys with no class
	 * prefix, and their values are exactly their field names.
	 */
	public static final String RestOperationError = "RestOperationError"; //$NON-NLS-1$
	
	public static final String ErrorRetrievingEndPointMetaData = "ErrorRetrievingEndPointMetaData"; //$NON-NLS-1$

	// From SaveQueryBuilder
	public static final String SaveQueryBuilder_Empty = "SaveQueryBuilder_Empty"; //$NON-NLS-1$
	/**
	 * The SaveQueryBuilder keys share one prefix, yet each is a separate literal; adding a key
	 * means adding a field whose value callers will emit as given.
	 */
	public static final String SaveQueryBuilder_IrrelvantFilter = "SaveQueryBuilder_IrrelvantFilter"; //$NON-NLS-1$
	public static final String SaveQueryBuilder_InvalidFilterNumber = "SaveQueryBuilder_InvalidFilterNumber"; //$NON-NLS-1$
	public static final String SaveQueryBuilder_InvalidFilterDate = "SaveQueryBuilder_InvalidFilterNumber"; //$NON-NLS-1$
	public static final String SaveQueryBuilder_MissingProperty = "SaveQueryBuilder_MissingProperty"; //$NON-NLS-1$
	public static final String SaveQueryBuilder_MissingType = "SaveQueryBuilder_MissingType"; //$NON-NLS-1$
	public static final String SaveQueryBuilder_ETagExpired = "SaveQueryBuilder_ETagExpired"; //$NON-NLS-1$
	public static final String SaveQueryBuilder_SameRelationshipTwice = "SaveQueryBuilder_SameRelationshipTwice"; //$NON-NLS-1$
	public static final String SaveQueryBuilder_DisconnectedPath = "SaveQueryBuilder_DisconnectedPath"; //$NON-NLS-1$
	public static final String SaveQueryBuilder_IrrelvantResultColumn = "SaveQueryBuilder_IrrelvantResultColumn"; //$NON-NLS-1$
	public static final String SaveQueryBuilder_InvalidModifierMIN_MAX = "SaveQueryBuilder_InvalidModifierMIN_MAX"; //$NON-NLS-1$
	public static final String SaveQueryBuilder_InvalidModifierAVG_SUM = "SaveQueryBuilder_InvalidModifierAVG_SUM"; //$NON-NLS-1$
	public static final String SaveQueryBuilder_IncompatibleRelationships = "SaveQueryBuilder_IncompatibleRelationships"; //$NON-NLS-1$
	
	// Unzip errors
	public static final String UnzipErrorSecurityIncident = "UnzipErrorSecurityIncident"; //$NON-NLS-1$
	/**
	 * Both unzip keys are plain constants like the rest, and no method in this class uses them.
	 */
	public static final String UnzipErrorInvalidDirs = "UnzipErrorInvalidDirs"; //$NON-NLS-1$
}
