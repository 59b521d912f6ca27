/*
 * Declares the model layer's error-message keys as public static final String constants. It
 * extends the common ErrorMsgWithCode class, so callers can reach the inherited keys and these
 * through one type. The class has no state and no methods. For most fields the value is spelled
 * the same as the field name, so a key can be found by searching for either form.
 */
package com.ibm.team.integration.reporting.model.messages;

/**
 * The superclass is written with its fully qualified name because it has the same simple name,
 * ErrorMsgWithCode, as this class. Java cannot import a type whose simple name clashes with the
 * type being declared. A field added here with the same name as an inherited one hides the
 * inherited field for any code that refers to this class.
 */
public class ErrorMsgWithCode extends com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode {

	/**
	 * These are static final Strings set from literals, so they are compile-time constants. The
	 * compiler copies their values into every class that reads them, and a changed value reaches
	 * those classes only when they are recompiled.
	 */
	public final static String BaseContextBuilder_dbDirCreationErr = "BaseContextBuilder_dbDirCreationErr";

	public final static String TDBResourceStore_ModelCanNotInit = "TDBResourceStore_ModelCanNotInit";

	public final static String ResultBaseService_Query_MissingEndpoint = "ResultBaseService_Query_MissingEndpoint";

	/**
	 * The field name and the string value are separate. Renaming the field leaves the key text
	 * unchanged, but editing the literal changes the key that callers pass along.
	 */
	public final static String BeyondEndpointIndividual_Put_MedthodNotAllowed = "BeyondEndpointIndividual_Put_MedthodNotAllowed";

	public final static String BeyondQueryIndividual_Put_MedthodNotAllowed = "BeyondQueryIndividual_Put_MedthodNotAllowed";

	public final static String Individual_CannotPost = "Individual_CannotPost";

	public final static String Individual_CannotDelete = "Individual_CannotDelete";

	public final static String NoPermissionsToDelete = "NoPermissionsToDelete";

	public final static String Service_UpdateService_catchAnException = "Service_UpdateService_catchAnException";

	public final static String TDBResourceStore_AddEndPoint_ErrorWhenReadInRDF = "TDBResourceStore_AddEndPoint_ErrorWhenReadInRDF";

	public final static String TDBResourceStore_AddEndPoint_missing_endpointURL = "TDBResourceStore_AddEndPoint_missing_endpointURL";

	/**
	 * The URL-validation keys come in numbered sets, one set per URL field. The numeric suffix is
	 * part of both the name and the value, so each set member is a distinct key string.
	 */
	public final static String TDBResourceStore_ValidateURL_endpointURL1 = "TDBResourceStore_ValidateURL_endpointURL1";

	public final static String TDBResourceStore_ValidateURL_endpointURL2 = "TDBResourceStore_ValidateURL_endpointURL2";

	public final static String TDBResourceStore_ValidateURL_endpointURL3 = "TDBResourceStore_ValidateURL_endpointURL3";
	
	/**
	 * Further numbered sets follow the same pattern for the OAuth request-token, authorization and
	 * access-token URLs. Together with the endpoint set, these are four sets of three keys each.
	 */
	public final static String TDBResourceStore_ValidateURL_oauthRequestTokenURL1 = "TDBResourceStore_ValidateURL_oauthRequestTokenURL1";

	public final static String TDBResourceStore_ValidateURL_oauthRequestTokenURL2 = "TDBResourceStore_ValidateURL_oauthRequestTokenURL2";
	
	public final static String TDBResourceStore_ValidateURL_oauthRequestTokenURL3 = "TDBResourceStore_ValidateURL_oauthRequestTokenURL3";
	
	public final static String TDBResourceStore_ValidateURL_oauthAuthorizationURL1 = "TDBResourceStore_ValidateURL_oauthAuthorizationURL1";

	public final static String TDBResourceStore_ValidateURL_oauthAuthorizationURL2 = "TDBResourceStore_ValidateURL_oauthAuthorizationURL2";
	
	public final static String TDBResourceStore_ValidateURL_oauthAuthorizationURL3 = "TDBResourceStore_ValidateURL_oauthAuthorizationURL3";
	
	public final static String TDBResourceStore_ValidateURL_oauthAccessTokenURL1 = "TDBResourceStore_ValidateURL_oauthAccessTokenURL1";

	public final static String TDBResourceStore_ValidateURL_oauthAccessTokenURL2 = "TDBResourceStore_ValidateURL_oauthAccessTokenURL2";
	
	public final static String TDBResourceStore_ValidateURL_oauthAccessTokenURL3 = "TDBResourceStore_ValidateURL_oauthAccessTokenURL3";
	

	/**
	 * This is one of three TDBResourceStore Remove…_ReferentialIntegrity keys; the query and
	 * report versions appear further down. Each differs only in the resource named in the middle
	 * of the key.
	 */
	public final static String TDBResourceStore_RemoveEndpoint_ReferentialIntegrity = "TDBResourceStore_RemoveEndpoint_ReferentialIntegrity";

	//Endpoint
	public final static String Endpoint_AddEndPoint_missing_endpointTitle = "Endpoint_AddEndPoint_missing_endpointTitle";

	/**
	 * This key differs from Endpoint_AddEndpoint_DuplicateTitle further down in both letter case
	 * and wording. Java compares strings case-sensitively, so the two are separate keys.
	 */
	public final static String Endpoint_AddEndPoint_duplicate_endpointTitle = "Endpoint_AddEndPoint_duplicate_endpointTitle";

	public final static String Endpoint_AddEndPoint_catchAnException = "Endpoint_AddEndPoint_catchAnException";

	public final static String Endpoint_UpdateEndPoint_catchAnException = "Endpoint_UpdateEndPoint_catchAnException";

	public final static String Endpoint_UpdateEndPointList_catchAnException = "Endpoint_UpdateEndPointList_catchAnException";
	
	/**
	 * The discovery URL set has a fourth member, declared a few fields below after the OAuth
	 * provider set. Its suffix is still only part of the key text.
	 */
	public final static String TDBResourceStore_ValidateURL_discoveryURL1 = "TDBResourceStore_ValidateURL_discoveryURL1";
	
	public final static String TDBResourceStore_ValidateURL_discoveryURL2 = "TDBResourceStore_ValidateURL_discoveryURL2";
	
	public final static String TDBResourceStore_ValidateURL_discoveryURL3 = "TDBResourceStore_ValidateURL_discoveryURL3";
	
	public final static String TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL1 = "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL1";
	
	public final static String TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL2 = "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL2";
	
	public final static String TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL3 = "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL3";
	
	public final static String TDBResourceStore_ValidateURL_discoveryURL4 = "TDBResourceStore_ValidateURL_discoveryURL4";
	
	/**
	 * The ValidateOAuth keys name empty credential values rather than URL problems. They use the
	 * ValidateOAuth middle part instead of ValidateURL.
	 */
	public final static String TDBResourceStore_ValidateOAuth_keyIsEmpty = "TDBResourceStore_ValidateOAuth_keyIsEmpty";
	
	public final static String TDBResourceStore_ValidateOAuth_secretIsEmpty = "TDBResourceStore_ValidateOAuth_secretIsEmpty";
	
	/**
	 * The auth server URL set follows the same numbered pattern as the other URL fields, with
	 * suffixes 1 to 3 in both name and value.
	 */
	public final static String TDBResourceStore_ValidateURL_authServerURL1 = "TDBResourceStore_ValidateURL_authServerURL1";

	public final static String TDBResourceStore_ValidateURL_authServerURL2 = "TDBResourceStore_ValidateURL_authServerURL2";
	
	public final static String TDBResourceStore_ValidateURL_authServerURL3 = "TDBResourceStore_ValidateURL_authServerURL3";
	
	/**
	 * These two keys pair with the auth server URL set above: one covers an empty client ID and
	 * the other an empty client secret.
	 */
	public final static String TDBResourceStore_ValidateOAuth_clientIDIsEmpty = "TDBResourceStore_ValidateOAuth_clientIDIsEmpty";
	
	public final static String TDBResourceStore_ValidateOAuth_clientSecretIsEmpty = "TDBResourceStore_ValidateOAuth_clientSecretIsEmpty";
	
	public final static String TDBResourceStore_ValidateURL_auth_discoveryURL1 = "TDBResourceStore_ValidateURL_auth_discoveryURL1";
	
	public final static String TDBResourceStore_ValidateURL_auth_discoveryURL2 = "TDBResourceStore_ValidateURL_auth_discoveryURL2";
	
	public final static String TDBResourceStore_ValidateURL_auth_discoveryURL3 = "TDBResourceStore_ValidateURL_auth_discoveryURL2";

	public final static String TDBResourceStore_ValidateDiscovery_noEndpoint = "TDBResourceStore_ValidateDiscovery_noEndpoint";
	
	/**
	 * This key is spelled with "Endpoint" in mixed case and "DuplicateTitle" as one word. Because
	 * matching is case-sensitive, it does not equal the
	 * Endpoint_AddEndPoint_duplicate_endpointTitle key declared earlier.
	 */
	public final static String Endpoint_AddEndpoint_DuplicateTitle = "Endpoint_AddEndpoint_DuplicateTitle";
	
	/**
	 * The ValidateEndpoint keys concern an endpoint's location and its password. They are grouped
	 * under the TDBResourceStore prefix like the URL-validation keys.
	 */
	public final static String TDBResourceStore_ValidateEndpoint_invalidLocation = "TDBResourceStore_ValidateEndpoint_invalidLocation";
	
	public final static String TDBResourceStore_ValidateEndpoint_noLocationPassowrd = "TDBResourceStore_ValidateEndpoint_noLocationPassowrd";
	
	public final static String TestSQLCOnnection_Invalid = "TestSQLCOnnection_Invalid";
	
	/**
	 * These EndPoint keys, with a capital P, form their own prefix group, apart from the Endpoint_
	 * keys above.
	 */
	public final static String EndPoint_NoRequestTokenInResponse = "EndPoint_NoRequestTokenInResponse";
	
	public final static String EndPoint_NoEndPointInCache = "EndPoint_NoEndPointInCache";


	//Query
	public final static String TDBResourceStore_AddQuery_EndpointMissing = "TDBResourceStore_AddQuery_EndpointMissing";

	/**
	 * The TDBResourceStore AddQuery keys mirror the AddEndPoint ones: a missing endpoint and an
	 * RDF read error come first.
	 */
	public final static String TDBResourceStore_AddQuery_ErrorWhenReadInRDF = "TDBResourceStore_AddQuery_ErrorWhenReadInRDF";

	/**
	 * Two incongruent-variable keys follow, one for AddQuery and one for variable positions. A
	 * third, for template variables, sits in the data service group below.
	 */
	public final static String TDBResourceStore_AddQuery_Incongruent_Variables = "TDBResourceStore_AddQuery_Incongruent_Variables";

	public final static String TDBResourceStore_Incongruent_Variables_Positons_Err = "TDBResourceStore_Incongruent_Variables_Positons_Err";

	public final static String TDBResourceStore_AddQuery_VariablesMissingFrRDF = "TDBResourceStore_AddQuery_VariablesMissingFrRDF";

	/**
	 * The SPARQL and SQL validation keys are separate strings, so each query language can have its
	 * own message.
	 */
	public final static String AddQuery_CatchExceptionWhenValidateSparql = "AddQuery_CatchExceptionWhenValidateSparql";
	
	public final static String AddQuery_CatchExceptionWhenValidateSql ="AddQuery_CatchExceptionWhenValidateSql";

	public final static String Query_AddQuery_EndpointMissingOrQuery = "Query_AddQuery_EndpointMissingOrQuery";

	/**
	 * ReplaceQuery has a single key, for a missing ID. The other Query_ keys cover add, delete,
	 * update and update-list operations.
	 */
	public final static String Query_ReplaceQuery_IDMissing = "Query_ReplaceQuery_IDMissing";

	public final static String Query_AddQuery_catchAnException = "Query_AddQuery_catchAnException";

	public final static String Query_DeleteQuery_catchAnException = "Query_DeleteQuery_catchAnException";

	public final static String Query_UpdateQuery_catchAnException = "Query_UpdateQuery_catchAnException";

	public final static String Query_UpdateQueryList_catchAnException = "Query_UpdateQueryList_catchAnException";

	public final static String Query_AddQuery_TitleMissing = "Query_AddQuery_TitleMissing";

	public final static String Query_AddQuery_MissingQuery = "Query_AddQuery_MissingQuery";

	
	//Data Service
	public final static String DataService_invalid_template = "DataService_invalid_template";

	/**
	 * This key sits under the data service comment but uses the TDBResourceStore_AddQuery prefix.
	 * Its name and value still match.
	 */
	public final static String TDBResourceStore_AddQuery_Incongruent_TempVariables = "TDBResourceStore_AddQuery_Incongruent_TempVariables";

	public final static String Query_AddQuery_MissingQueryTemplate = "Query_AddQuery_MissingQueryTemplate";


	public final static String UIResultService_catch_exception= "UIResultService_catch_exception";

	/**
	 * This duplicate-title key for queries is the counterpart of the endpoint duplicate-title keys
	 * above. It uses the TDBResourceStore prefix rather than Query_.
	 */
	public final static String TDBResourceStore_AddQuery_DuplicateTitle = "TDBResourceStore_AddQuery_DuplicateTitle";

	public final static String TDBResourceStore_RemoveQuery_ReferentialIntegrity = "TDBResourceStore_RemoveQuery_ReferentialIntegrity";

	
	public final static String TDBResourceStore_RemoveReport_ReferentialIntegrity = "TDBResourceStore_RemoveReport_ReferentialIntegrity";

	public final static String Service_UpdateService_missing_Info = "Service_UpdateService_missing_Info";

	/**
	 * The AddEditReportDefinition keys cover a parse exception, missing required information, a
	 * general caught exception and validation error information.
	 */
	public final static String AddEditReportDefinition_CatchExceptionWhenReportDefinitionParseException = "AddEditReportDefinition_CatchExceptionWhenReportDefinitionParseException";

	public final static String AddEditReportDefinition_RequiredInformationMissing = "AddEditReportDefinition_RequiredInformationMissing";

	public final static String AddEditReportDefinition_catchAnException = "AddEditReportDefinition_catchAnException";

	public final static String AddEditReportDefinition_ValidationErrorInfo = "AddEditReportDefinition_ValidationErrorInfo";

	/**
	 * The ValidationError keys carry no class prefix, so their names are shorter than the rest.
	 */
	public final static String ValidationErrorDuplicatedResourceEntry = "ValidationErrorDuplicatedResourceEntry";

	public final static String ValidationErrorValueNotAllowed = "ValidationErrorValueNotAllowed";

	public final static String ValidationErrorMissingValue = "ValidationErrorMissingValue";

	public final static String ValidationErrorNoMultipleValue = "ValidationErrorNoMultipleValue";
	
	public final static String ValidationErrorNonEmptyReportDefUrl = "ValidationErrorNonEmptyReportDefUrl";
	
	/**
	 * The next few keys have no shared prefix: a query name error, unknown queries during export,
	 * a REST operation error and an error retrieving endpoint metadata.
	 */
	public final static String QueryNameError = "QueryNameError";

	public final static String ExportReportDefinition_UnknownQueries = "ExportReportDefinition_UnknownQueries";
	
	public final static String RestOperationError = "RestOperationError";
	
	public final static String ErrorRetrievingEndPointMetaData = "ErrorRetrievingEndPointMetaData";
	
	/**
	 * The SaveQueryBuilder keys share one prefix. They cover an empty builder, filters,
	 * properties, relationship paths, result columns and aggregate modifiers.
	 */
	public final static String SaveQueryBuilder_Empty = "SaveQueryBuilder_Empty";
	
	public final static String SaveQueryBuilder_IrrelvantFilter = "SaveQueryBuilder_IrrelvantFilter";
	
	public final static String SaveQueryBuilder_InvalidFilterNumber = "SaveQueryBuilder_InvalidFilterNumber";
	
	public final static String SaveQueryBuilder_InvalidFilterDate = "SaveQueryBuilder_InvalidFilterNumber";
	
	public final static String SaveQueryBuilder_MissingProperty = "SaveQueryBuilder_MissingProperty";
	
	public final static String SaveQueryBuilder_SameRelationshipTwice = "SaveQueryBuilder_SameRelationshipTwice";
	
	public final static String SaveQueryBuilder_DisconnectedPath = "SaveQueryBuilder_DisconnectedPath";
	
	public final static String SaveQueryBuilder_IrrelvantResultColumn = "SaveQueryBuilder_IrrelvantResultColumn";

	
	/**
	 * The modifier keys name their aggregates in pairs, MIN_MAX and AVG_SUM. Each pair is one key,
	 * not one key per aggregate.
	 */
	public final static String SaveQueryBuilder_InvalidModifierMIN_MAX = "SaveQueryBuilder_InvalidModifierMIN_MAX";
	
	public final static String SaveQueryBuilder_InvalidModifierAVG_SUM = "SaveQueryBuilder_InvalidModifierAVG_SUM";

	/**
	 * The two Unzip keys close the list. Like most of the fields in this class, each value matches
	 * its field name.
	 */
	public final static String UnzipErrorSecurityIncident = "UnzipErrorSecurityIncident";
	
	public final static String UnzipErrorInvalidDirs = "UnzipErrorInvalidDirs";
}
