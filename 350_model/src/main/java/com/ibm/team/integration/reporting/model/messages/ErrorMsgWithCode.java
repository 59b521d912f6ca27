/*
 * Declares a flat set of public string constants that callers use as fixed identifiers instead of
 * typing the literal, grouped by a shared stem prefix such as TDBResourceStore, Endpoint, Query or
 * SaveQueryBuilder. Most constants hold a string spelled exactly like the constant's own name. The
 * class has no methods or instance fields of its own; it only adds these identifiers to whatever
 * its same-named superclass in the common messages package declares. Every field is static final
 * and set from a literal, so each one is a compile-time constant.
 */
package com.ibm.team.integration.reporting.model.messages;

/**
 * This class shares its simple name with its superclass, so a caller's import decides which one it
 * gets. A field declared here with the same name as a superclass field would hide that field for
 * code that goes through this class.
 */
public class ErrorMsgWithCode extends com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode {

    /**
     * Java copies compile-time constant values into the class files of the code that reads them. A
     * changed value therefore reaches a caller only after that caller is recompiled as well.
     */
    public static final String BaseContextBuilder_dbDirCreationErr = "BaseContextBuilder_dbDirCreationErr";
    public static final String TDBResourceStore_ModelCanNotInit = "TDBResourceStore_ModelCanNotInit";

    /**
     * A single identifier for the query case under the ResultBaseService stem, kept apart from the
     * TDBResourceStore query identifiers further down.
     */
    public static final String ResultBaseService_Query_MissingEndpoint = "ResultBaseService_Query_MissingEndpoint";

    /**
     * Each identifier in this group pairs a class stem with the operation word in its name (Put,
     * Post, Delete). A new refused operation needs its own constant here rather than reusing one
     * of these.
     */
    public static final String BeyondEndpointIndividual_Put_MedthodNotAllowed = "BeyondEndpointIndividual_Put_MedthodNotAllowed";
    public static final String BeyondQueryIndividual_Put_MedthodNotAllowed = "BeyondQueryIndividual_Put_MedthodNotAllowed";
    public static final String Individual_CannotPost = "Individual_CannotPost";
    public static final String Individual_CannotDelete = "Individual_CannotDelete";

    /**
     * These two identifiers carry no TDBResourceStore or Endpoint prefix, so they are not tied to
     * one of the stem groups below.
     */
    public static final String NoPermissionsToDelete = "NoPermissionsToDelete";
    public static final String Service_UpdateService_catchAnException = "Service_UpdateService_catchAnException";

    /**
     * Identifiers for adding an endpoint. One is for reading RDF input and one is for a missing
     * endpoint URL.
     */
    public static final String TDBResourceStore_AddEndPoint_ErrorWhenReadInRDF = "TDBResourceStore_AddEndPoint_ErrorWhenReadInRDF";
    public static final String TDBResourceStore_AddEndPoint_missing_endpointURL = "TDBResourceStore_AddEndPoint_missing_endpointURL";
    /**
     * Each URL field named in these stems gets a family of variants numbered 1 to 3. The numbered
     * constants are separate fields, so a caller must pick one explicitly. Adding a new URL field
     * to this scheme means adding a full numbered family alongside these.
     */
    public static final String TDBResourceStore_ValidateURL_endpointURL1 = "TDBResourceStore_ValidateURL_endpointURL1";
    public static final String TDBResourceStore_ValidateURL_endpointURL2 = "TDBResourceStore_ValidateURL_endpointURL2";
    public static final String TDBResourceStore_ValidateURL_endpointURL3 = "TDBResourceStore_ValidateURL_endpointURL3";

    public static final String TDBResourceStore_ValidateURL_oauthRequestTokenURL1 = "TDBResourceStore_ValidateURL_oauthRequestTokenURL1";
    public static final String TDBResourceStore_ValidateURL_oauthRequestTokenURL2 = "TDBResourceStore_ValidateURL_oauthRequestTokenURL2";
    public static final String TDBResourceStore_ValidateURL_oauthRequestTokenURL3 = "TDBResourceStore_ValidateURL_oauthRequestTokenURL3";

    public static final String TDBResourceStore_ValidateURL_oauthAuthorizationURL1 = "TDBResourceStore_ValidateURL_oauthAuthorizationURL1";
    public static final String TDBResourceStore_ValidateURL_oauthAuthorizationURL2 = "TDBResourceStore_ValidateURL_oauthAuthorizationURL2";
    public static final String TDBResourceStore_ValidateURL_oauthAuthorizationURL3 = "TDBResourceStore_ValidateURL_oauthAuthorizationURL3";

    public static final String TDBResourceStore_ValidateURL_oauthAccessTokenURL1 = "TDBResourceStore_ValidateURL_oauthAccessTokenURL1";
    public static final String TDBResourceStore_ValidateURL_oauthAccessTokenURL2 = "TDBResourceStore_ValidateURL_oauthAccessTokenURL2";
    public static final String TDBResourceStore_ValidateURL_oauthAccessTokenURL3 = "TDBResourceStore_ValidateURL_oauthAccessTokenURL3";

    /**
     * Mixed endpoint identifiers: a referential-integrity case on removal, then title checks and
     * exception cases for add, update and list update under the Endpoint stem.
     */
    public static final String TDBResourceStore_RemoveEndpoint_ReferentialIntegrity = "TDBResourceStore_RemoveEndpoint_ReferentialIntegrity";
    public static final String Endpoint_AddEndPoint_missing_endpointTitle = "Endpoint_AddEndPoint_missing_endpointTitle";
    public static final String Endpoint_AddEndPoint_duplicate_endpointTitle = "Endpoint_AddEndPoint_duplicate_endpointTitle";
    public static final String Endpoint_AddEndPoint_catchAnException = "Endpoint_AddEndPoint_catchAnException";
    public static final String Endpoint_UpdateEndPoint_catchAnException = "Endpoint_UpdateEndPoint_catchAnException";
    public static final String Endpoint_UpdateEndPointList_catchAnException = "Endpoint_UpdateEndPointList_catchAnException";

    /**
     * The discovery URL family runs from 1 to 3 here, and its fourth variant is declared
     * separately further down.
     */
    public static final String TDBResourceStore_ValidateURL_discoveryURL1 = "TDBResourceStore_ValidateURL_discoveryURL1";
    public static final String TDBResourceStore_ValidateURL_discoveryURL2 = "TDBResourceStore_ValidateURL_discoveryURL2";
    public static final String TDBResourceStore_ValidateURL_discoveryURL3 = "TDBResourceStore_ValidateURL_discoveryURL3";

    /**
     * The fourth discoveryURL variant sits with this group. The two ValidateOAuth constants that
     * follow cover an empty key and an empty secret.
     */
    public static final String TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL1 = "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL1";
    public static final String TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL2 = "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL2";
    public static final String TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL3 = "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL3";
    public static final String TDBResourceStore_ValidateURL_discoveryURL4 = "TDBResourceStore_ValidateURL_discoveryURL4";
    public static final String TDBResourceStore_ValidateOAuth_keyIsEmpty = "TDBResourceStore_ValidateOAuth_keyIsEmpty";
    public static final String TDBResourceStore_ValidateOAuth_secretIsEmpty = "TDBResourceStore_ValidateOAuth_secretIsEmpty";

    /**
     * Another numbered URL family, followed by the client ID and client secret emptiness
     * identifiers under the ValidateOAuth stem.
     */
    public static final String TDBResourceStore_ValidateURL_authServerURL1 = "TDBResourceStore_ValidateURL_authServerURL1";
    public static final String TDBResourceStore_ValidateURL_authServerURL2 = "TDBResourceStore_ValidateURL_authServerURL2";
    public static final String TDBResourceStore_ValidateURL_authServerURL3 = "TDBResourceStore_ValidateURL_authServerURL3";

    public static final String TDBResourceStore_ValidateOAuth_clientIDIsEmpty = "TDBResourceStore_ValidateOAuth_clientIDIsEmpty";
    public static final String TDBResourceStore_ValidateOAuth_clientSecretIsEmpty = "TDBResourceStore_ValidateOAuth_clientSecretIsEmpty";

    /**
     * Numbered variants for the auth_discoveryURL stem, kept apart from the plain discoveryURL
     * family above.
     */
    public static final String TDBResourceStore_ValidateURL_auth_discoveryURL1 = "TDBResourceStore_ValidateURL_auth_discoveryURL1";
    public static final String TDBResourceStore_ValidateURL_auth_discoveryURL2 = "TDBResourceStore_ValidateURL_auth_discoveryURL2";
    public static final String TDBResourceStore_ValidateURL_auth_discoveryURL3 = "TDBResourceStore_ValidateURL_auth_discoveryURL2";

    /**
     * Endpoint-level checks on discovery, a duplicate title, a location and its password.
     * TestSQLCOnnection_Invalid is spelled as it stands, and the value must match whatever string
     * the other side of the lookup expects.
     */
    public static final String TDBResourceStore_ValidateDiscovery_noEndpoint = "TDBResourceStore_ValidateDiscovery_noEndpoint";
    public static final String Endpoint_AddEndpoint_DuplicateTitle = "Endpoint_AddEndpoint_DuplicateTitle";
    public static final String TDBResourceStore_ValidateEndpoint_invalidLocation = "TDBResourceStore_ValidateEndpoint_invalidLocation";
    public static final String TDBResourceStore_ValidateEndpoint_noLocationPassowrd = "TDBResourceStore_ValidateEndpoint_noLocationPassowrd";
    public static final String TestSQLCOnnection_Invalid = "TestSQLCOnnection_Invalid";

    /**
     * Identifiers for adding queries: a missing endpoint, RDF reading, variable mismatches and
     * variables missing from RDF. Two of the variable-related names differ only in AddQuery versus
     * a positions suffix.
     */
    public static final String TDBResourceStore_AddQuery_EndpointMissing = "TDBResourceStore_AddQuery_EndpointMissing";

    public static final String TDBResourceStore_AddQuery_ErrorWhenReadInRDF = "TDBResourceStore_AddQuery_ErrorWhenReadInRDF";
    public static final String TDBResourceStore_AddQuery_Incongruent_Variables = "TDBResourceStore_AddQuery_Incongruent_Variables";
    public static final String TDBResourceStore_Incongruent_Variables_Positons_Err = "TDBResourceStore_Incongruent_Variables_Positons_Err";

    public static final String TDBResourceStore_AddQuery_VariablesMissingFrRDF = "TDBResourceStore_AddQuery_VariablesMissingFrRDF";

    /**
     * Separate identifiers for SPARQL and SQL validation, so a caller reports which query language
     * failed.
     */
    public static final String AddQuery_CatchExceptionWhenValidateSparql = "AddQuery_CatchExceptionWhenValidateSparql";
    public static final String AddQuery_CatchExceptionWhenValidateSql = "AddQuery_CatchExceptionWhenValidateSql";

    /**
     * Identifiers for the Query stem itself, as opposed to the TDBResourceStore stem used for
     * stored queries above.
     */
    public static final String Query_AddQuery_EndpointMissingOrQuery = "Query_AddQuery_EndpointMissingOrQuery";
    public static final String Query_ReplaceQuery_IDMissing = "Query_ReplaceQuery_IDMissing";

    /**
     * One exception identifier for each of add, delete, update and list update, matching the set
     * declared for endpoints.
     */
    public static final String Query_AddQuery_catchAnException = "Query_AddQuery_catchAnException";
    public static final String Query_DeleteQuery_catchAnException = "Query_DeleteQuery_catchAnException";
    public static final String Query_UpdateQuery_catchAnException = "Query_UpdateQuery_catchAnException";
    public static final String Query_UpdateQueryList_catchAnException = "Query_UpdateQueryList_catchAnException";

    /**
     * Checks for required query input, a title and the query text. A separate identifier for a
     * missing query template follows below.
     */
    public static final String Query_AddQuery_TitleMissing = "Query_AddQuery_TitleMissing";
    public static final String Query_AddQuery_MissingQuery = "Query_AddQuery_MissingQuery";

    /**
     * Template and result identifiers, plus a duplicate-title case for stored queries that is
     * distinct from the endpoint duplicate-title constants.
     */
    public static final String DataService_invalid_template = "DataService_invalid_template";

    public static final String TDBResourceStore_AddQuery_Incongruent_TempVariables = "TDBResourceStore_AddQuery_Incongruent_TempVariables";
    public static final String Query_AddQuery_MissingQueryTemplate = "Query_AddQuery_MissingQueryTemplate";
    public static final String UIResultService_catch_exception = "UIResultService_catch_exception";
    public static final String TDBResourceStore_AddQuery_DuplicateTitle = "TDBResourceStore_AddQuery_DuplicateTitle";

    /**
     * Referential-integrity identifiers for removing queries and reports, matching the one
     * declared for endpoints.
     */
    public static final String TDBResourceStore_RemoveQuery_ReferentialIntegrity = "TDBResourceStore_RemoveQuery_ReferentialIntegrity";
    public static final String TDBResourceStore_RemoveReport_ReferentialIntegrity = "TDBResourceStore_RemoveReport_ReferentialIntegrity";

    /**
     * Identifiers for service updates and for adding or editing report definitions, split by
     * cause: a parse exception, missing required data, a general exception or validation details.
     */
    public static final String Service_UpdateService_missing_Info = "Service_UpdateService_missing_Info";
    public static final String AddEditReportDefinition_CatchExceptionWhenReportDefinitionParseException = "AddEditReportDefinition_CatchExceptionWhenReportDefinitionParseException";
    public static final String AddEditReportDefinition_RequiredInformationMissing = "AddEditReportDefinition_RequiredInformationMissing";
    public static final String AddEditReportDefinition_catchAnException = "AddEditReportDefinition_catchAnException";
    public static final String AddEditReportDefinition_ValidationErrorInfo = "AddEditReportDefinition_ValidationErrorInfo";
    /**
     * Unprefixed validation identifiers, one for each kind of rule a value can break: a duplicate
     * entry, a disallowed value, a missing value, multiple values where only one is allowed, or a
     * report definition URL that is not empty.
     */
    public static final String ValidationErrorDuplicatedResourceEntry = "ValidationErrorDuplicatedResourceEntry";
    public static final String ValidationErrorValueNotAllowed = "ValidationErrorValueNotAllowed";
    public static final String ValidationErrorMissingValue = "ValidationErrorMissingValue";
    public static final String ValidationErrorNoMultipleValue = "ValidationErrorNoMultipleValue";
    public static final String ValidationErrorNonEmptyReportDefUrl = "ValidationErrorNonEmptyReportDefUrl";
    /**
     * Identifiers for a query name, export of report definitions that reference unknown queries,
     * and a generic REST operation failure.
     */
    public static final String QueryNameError = "QueryNameError";
    public static final String ExportReportDefinition_UnknownQueries = "ExportReportDefinition_UnknownQueries";
    public static final String RestOperationError = "RestOperationError";

    /**
     * A single identifier for failure while retrieving endpoint metadata.
     */
    public static final String ErrorRetrievingEndPointMetaData = "ErrorRetrievingEndPointMetaData";

    /**
     * Identifiers under the SaveQueryBuilder stem, one for each rule a built query can break:
     * empty, a filter or result column that does not fit, a filter value, a relationship used
     * twice, a disconnected path, or aggregate modifiers.
     */
    public static final String SaveQueryBuilder_Empty = "SaveQueryBuilder_Empty";
    public static final String SaveQueryBuilder_IrrelvantFilter = "SaveQueryBuilder_IrrelvantFilter";
    public static final String SaveQueryBuilder_InvalidFilterNumber = "SaveQueryBuilder_InvalidFilterNumber";
    public static final String SaveQueryBuilder_InvalidFilterDate = "SaveQueryBuilder_InvalidFilterNumber";
    public static final String SaveQueryBuilder_SameRelationshipTwice = "SaveQueryBuilder_SameRelationshipTwice";
    public static final String SaveQueryBuilder_DisconnectedPath = "SaveQueryBuilder_DisconnectedPath";
    public static final String SaveQueryBuilder_IrrelvantResultColumn = "SaveQueryBuilder_IrrelvantResultColumn";
    public static final String SaveQueryBuilder_InvalidModifierMIN_MAX = "SaveQueryBuilder_InvalidModifierMIN_MAX";
    public static final String SaveQueryBuilder_InvalidModifierAVG_SUM = "SaveQueryBuilder_InvalidModifierAVG_SUM";

    /**
     * Identifiers for unzip failures, kept as two separate cases: one for a security incident and
     * one for invalid directories.
     */
    public static final String UnzipErrorSecurityIncident = "UnzipErrorSecurityIncident";
    public static final String UnzipErrorInvalidDirs = "UnzipErrorInvalidDirs";
}
