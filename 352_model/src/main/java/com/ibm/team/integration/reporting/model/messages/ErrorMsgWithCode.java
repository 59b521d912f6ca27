/*
 * Defines message keys for error texts, grouped by the area that reports them: endpoint and URL
 * checks, OAuth settings, JDBC endpoints, queries, report definitions, general validation and the
 * web UI query builder. Each constant's value is the key used to look up a text, not the text
 * itself. Because the class extends the common ErrorMsgWithCode, callers can reach the shared keys
 * and these keys through one class name.
 */
package com.ibm.team.integration.reporting.model.messages;

/**
 * Static fields are inherited for lookup by name. ErrorMsgWithCode.X therefore resolves to the
 * parent's constant when no field here has that name. A same-named constant declared here hides
 * the parent's constant for any code that refers to this class.
 */
public class ErrorMsgWithCode extends com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode
{

	/*
	 * When adding new messages, add a new constant POINTING TO THE KEY
	 * (NOT ITS MESSAGE VALUE) in this class.
	 */
	
	
    public static final String BaseContextBuilder_dbDirCreationErr = "BaseContextBuilder_dbDirCreationErr";

    /**
     * These are static final String fields set from literals, so they are compile-time constants
     * and the compiler copies their values into each calling class. A changed literal reaches a
     * caller only after that caller is recompiled as well.
     */
    public static final String TDBResourceStore_ModelCanNotInit = "TDBResourceStore_ModelCanNotInit";

    /**
     * The literal is what gets looked up. Renaming the field leaves lookups unchanged, but editing
     * the text between the quotes changes which message entry is found.
     */
    public static final String ResultBaseService_Query_MissingEndpoint = "ResultBaseService_Query_MissingEndpoint"; //$NON-NLS-1$

    /**
     * The trailing NON-NLS marker tells Eclipse externalization checks not to flag this literal as
     * translatable text. Lines without the marker behave exactly the same at run time.
     */
    public static final String BeyondEndpointIndividual_Put_MedthodNotAllowed = "BeyondEndpointIndividual_Put_MedthodNotAllowed"; //$NON-NLS-1$
   
    public static final String BeyondQueryIndividual_Put_MedthodNotAllowed = "BeyondQueryIndividual_Put_MedthodNotAllowed"; //$NON-NLS-1$

    public static final String Individual_CannotPost = "Individual_CannotPost"; //$NON-NLS-1$

    public static final String Individual_CannotDelete = "Individual_CannotDelete"; //$NON-NLS-1$
    
    /**Service Error Message**/
    public static final String Service_UpdateService_catchAnException =  "Service_UpdateService_catchAnException";  //$NON-NLS-1$

    /**Datawarehouse Error Message**/
    public static final String TDBResourceStore_AddEndPoint_ErrorWhenReadInRDF =  "TDBResourceStore_AddEndPoint_ErrorWhenReadInRDF";  //$NON-NLS-1$
     
    /**
     * Each constant in a group under one prefix is a separate lookup key, so each one needs its
     * own message text wherever these keys are resolved.
     */
    public static final String TDBResourceStore_AddEndPoint_missing_endpointURL =  "TDBResourceStore_AddEndPoint_missing_endpointURL";  //$NON-NLS-1$
    
    /**
     * The numbered endpointURL keys 1 to 3 share one stem but are three distinct strings. The
     * field names of the OAuth request token, authorization and access token, discovery, JAuth
     * check, registry and auth discovery URL keys below follow the same stem-plus-number pattern.
     */
    public static final String TDBResourceStore_ValidateURL_endpointURL1 = "TDBResourceStore_ValidateURL_endpointURL1"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_endpointURL2 = "TDBResourceStore_ValidateURL_endpointURL2"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_endpointURL3 = "TDBResourceStore_ValidateURL_endpointURL3"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_oauthRequestTokenURL1 = "TDBResourceStore_ValidateURL_oauthRequestTokenURL1"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_oauthRequestTokenURL2= "TDBResourceStore_ValidateURL_oauthRequestTokenURL2"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_oauthRequestTokenURL3= "TDBResourceStore_ValidateURL_oauthRequestTokenURL3"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_oauthAuthorizationURL1 = "TDBResourceStore_ValidateURL_oauthAuthorizationURL1"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_oauthAuthorizationURL2= "TDBResourceStore_ValidateURL_oauthAuthorizationURL2"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_oauthAuthorizationURL3= "TDBResourceStore_ValidateURL_oauthAuthorizationURL3"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_oauthAccessTokenURL1 = "TDBResourceStore_ValidateURL_oauthAccessTokenURL1"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_oauthAccessTokenURL2= "TDBResourceStore_ValidateURL_oauthAccessTokenURL2"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_oauthAccessTokenURL3= "TDBResourceStore_ValidateURL_oauthAccessTokenURL3"; //$NON-NLS-1$
    
    /**
     * This key sits alongside TDBResourceStore_RemoveQuery_ReferentialIntegrity and
     * TDBResourceStore_RemoveReport_ReferentialIntegrity further down. The three strings differ,
     * so endpoint, query and report removals each look up their own entry.
     */
    public static final String TDBResourceStore_RemoveEndpoint_ReferentialIntegrity =  "TDBResourceStore_RemoveEndpoint_ReferentialIntegrity";  //$NON-NLS-1$

    /**Endpoint service Error Message**/
    public static final String Endpoint_AddEndPoint_missing_endpointTitle =  "Endpoint_AddEndPoint_missing_endpointTitle";  //$NON-NLS-1$
    
    /**
     * This key and Endpoint_AddEndpoint_DuplicateTitle below differ in case and wording. They are
     * two different keys and resolve to separate entries, so callers must use the exact one whose
     * text they expect.
     */
    public static final String Endpoint_AddEndPoint_duplicate_endpointTitle =  "Endpoint_AddEndPoint_duplicate_endpointTitle";  //$NON-NLS-1$
    
    /**
     * The catchAnException keys here and under Service, Query and AddEditReportDefinition are
     * distinct per operation. Add, update and list update each carry their own key instead of
     * sharing one.
     */
    public static final String Endpoint_AddEndPoint_catchAnException =  "Endpoint_AddEndPoint_catchAnException";  //$NON-NLS-1$
    
    public static final String Endpoint_UpdateEndPoint_catchAnException =  "Endpoint_UpdateEndPoint_catchAnException";  //$NON-NLS-1$
    
    public static final String Endpoint_UpdateEndPointList_catchAnException =  "Endpoint_UpdateEndPointList_catchAnException";  //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_discoveryURL1= "TDBResourceStore_ValidateURL_discoveryURL1"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_discoveryURL2= "TDBResourceStore_ValidateURL_discoveryURL2"; //$NON-NLS-1$
        
    public static final String TDBResourceStore_ValidateURL_discoveryURL3= "TDBResourceStore_ValidateURL_discoveryURL3"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL1= "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL1"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL2= "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL2"; //$NON-NLS-1$
        
    public static final String TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL3= "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL3"; //$NON-NLS-1$
    
    /**Endpoint service Error Message**/
	public static final String TDBResourceStore_ValidateURL_discoveryURL4 = "TDBResourceStore_ValidateURL_discoveryURL4"; //$NON-NLS-1$
	
	/**
	 * keyIsEmpty and secretIsEmpty are different strings from clientIDIsEmpty and
	 * clientSecretIsEmpty in the LQE group. Each pair therefore resolves to its own wording.
	 */
	public static final String TDBResourceStore_ValidateOAuth_keyIsEmpty = "TDBResourceStore_ValidateOAuth_keyIsEmpty"; //$NON-NLS-1$
	
	public static final String TDBResourceStore_ValidateOAuth_secretIsEmpty = "TDBResourceStore_ValidateOAuth_secretIsEmpty"; //$NON-NLS-1$

    
    /**LQE ENDPOINT SPECIFIC SERVICE**/
    public static final String TDBResourceStore_ValidateURL_registryURL1 = "TDBResourceStore_ValidateURL_registryURL1"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_registryURL2= "TDBResourceStore_ValidateURL_registryURL2"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_registryURL3= "TDBResourceStore_ValidateURL_registryURL3"; //$NON-NLS-1$

    public static final String TDBResourceStore_ValidateRegistry_noEndpoint="TDBResourceStore_ValidateRegistry_noEndpoint";
    
    public static final String TDBResourceStore_ValidateOAuth_clientIDIsEmpty = "TDBResourceStore_ValidateOAuth_clientIDIsEmpty"; //$NON-NLS-1$
	
	public static final String TDBResourceStore_ValidateOAuth_clientSecretIsEmpty = "TDBResourceStore_ValidateOAuth_clientSecretIsEmpty"; //$NON-NLS-1$
	
    /**LDX ENDPOINT SPECIFIC SERVICE**/
    
    public static final String TDBResourceStore_ValidateURL_auth_discoveryURL1= "TDBResourceStore_ValidateURL_auth_discoveryURL1"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_auth_discoveryURL2= "TDBResourceStore_ValidateURL_auth_discoveryURL2"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateURL_auth_discoveryURL3 = "TDBResourceStore_ValidateURL_auth_discoveryURL2"; //$NON-NLS-1$
    
    public static final String TDBResourceStore_ValidateDiscovery_noEndpoint = "TDBResourceStore_ValidateDiscovery_noEndpoint";
    
    public static final String Endpoint_AddEndpoint_DuplicateTitle =  "Endpoint_AddEndpoint_DuplicateTitle";
    
    
    /* JDBC Endpoint **/
    public static final String TDBResourceStore_ValidateEndpoint_invalidLocation = "TDBResourceStore_ValidateEndpoint_invalidLocation";
    
    public static final String TDBResourceStore_ValidateEndpoint_noLocationPassowrd = "TDBResourceStore_ValidateEndpoint_noLocationPassowrd";
    
    /**
     * Keys are matched exactly and with case. Any change to a literal's spelling, including a
     * change of case in a single letter, turns it into a different key.
     */
    public static final String TestSQLCOnnection_Invalid = "TestSQLCOnnection_Invalid";
    
    /***
     * Query
     ****/
    
    /**Datawarehouse Error Message**/
    public static final String TDBResourceStore_AddQuery_EndpointMissing =  "TDBResourceStore_AddQuery_EndpointMissing";    
    /**
     * The prefix is part of the key. The AddQuery stem appears here with TDBResourceStore_ and
     * further down with Query_ and with a bare AddQuery_, and each prefixed form is a separate
     * entry.
     */
    public static final String TDBResourceStore_AddQuery_ErrorWhenReadInRDF =  "TDBResourceStore_AddQuery_ErrorWhenReadInRDF";
    public static final String TDBResourceStore_AddQuery_Incongruent_Variables =  "TDBResourceStore_AddQuery_Incongruent_Variables";
    public static final String TDBResourceStore_Incongruent_Variables_Positons_Err =  "TDBResourceStore_Incongruent_Variables_Positons_Err";
    public static final String TDBResourceStore_AddQuery_VariablesMissingFrRDF =  "TDBResourceStore_AddQuery_VariablesMissingFrRDF";   

    public static final String AddQuery_CatchExceptionWhenValidateSparql =  "AddQuery_CatchExceptionWhenValidateSparql";  //$NON-NLS-1$
    
    public static final String AddQuery_CatchExceptionWhenValidateSql = "AddQuery_CatchExceptionWhenValidateSql"; //$NON-NLS-1$
    
    public static final String Query_AddQuery_EndpointMissingOrQuery =  "Query_AddQuery_EndpointMissingOrQuery";
    public static final String Query_ReplaceQuery_IDMissing =  "Query_ReplaceQuery_IDMissing";
    public static final String Query_AddQuery_catchAnException = "Query_AddQuery_catchAnException";
    public static final String Query_DeleteQuery_catchAnException="Query_DeleteQuery_catchAnException";
    public static final String Query_UpdateQuery_catchAnException="Query_UpdateQuery_catchAnException";
    public static final String Query_UpdateQueryList_catchAnException="Query_UpdateQueryList_catchAnException";
    public static final String Query_AddQuery_TitleMissing="Query_AddQuery_TitleMissing";
    public static final String Query_AddQuery_MissingQuery="Query_AddQuery_MissingQuery";   
    public static final String DataService_invalid_template="DataService_invalid_template";
    /**
     * This key exists side by side with TDBResourceStore_AddQuery_Incongruent_Variables. The two
     * strings differ and cannot be swapped for one another.
     */
    public static final String TDBResourceStore_AddQuery_Incongruent_TempVariables="TDBResourceStore_AddQuery_Incongruent_TempVariables";

    public static final String Query_AddQuery_MissingQueryTemplate="Query_AddQuery_MissingQueryTemplate";    

    public static final String UIResultService_catch_exception = "UIResultService_catch_exception";
    public static final String TDBResourceStore_AddQuery_DuplicateTitle = "TDBResourceStore_AddQuery_DuplicateTitle";       
    public static final String TDBResourceStore_RemoveQuery_ReferentialIntegrity =  "TDBResourceStore_RemoveQuery_ReferentialIntegrity";  //$NON-NLS-1$
    public static final String TDBResourceStore_RemoveReport_ReferentialIntegrity =  "TDBResourceStore_RemoveReport_ReferentialIntegrity";  //$NON-NLS-1$
    
    /**
     * This key is declared away from Service_UpdateService_catchAnException near the top of the
     * class. The grouping comments are layout only and have no effect on lookup.
     */
    public static final String Service_UpdateService_missing_Info =  "Service_UpdateService_missing_Info";  //$NON-NLS-1$
    
    
    /**
     * Report Definition
     **/

    public static final String AddEditReportDefinition_CatchExceptionWhenReportDefinitionParseException =  "AddEditReportDefinition_CatchExceptionWhenReportDefinitionParseException";  //$NON-NLS-1$

    public static final String AddEditReportDefinition_RequiredInformationMissing = "AddEditReportDefinition_RequiredInformationMissing";  //$NON-NLS-1$

    public static final String AddEditReportDefinition_catchAnException =  "AddEditReportDefinition_catchAnException"; //$NON-NLS-1$
    
    public static final String AddEditReportDefinition_ValidationErrorInfo =  "AddEditReportDefinition_ValidationErrorInfo"; //$NON-NLS-1$
    
    
    
    /**Validation Error Message**/
    public static final String ValidationErrorDuplicatedResourceEntry =  "ValidationErrorDuplicatedResourceEntry";  //$NON-NLS-1$
    
    /**
     * The validation keys carry no area prefix. Any caller reporting that kind of failure can use
     * them with the same text.
     */
    public static final String ValidationErrorValueNotAllowed =  "ValidationErrorValueNotAllowed";  //$NON-NLS-1$

    public static final String ValidationErrorMissingValue =  "ValidationErrorMissingValue";  //$NON-NLS-1$

    public static final String ValidationErrorNoMultipleValue = "ValidationErrorNoMultipleValue";  //$NON-NLS-1$
    
    public static final String ValidationErrorNonEmptyReportDefUrl = "ValidationErrorNonEmptyReportDefUrl"; //$NON-NLS-1$
    
    public static final String QueryNameError = "QueryNameError"; //$NON-NLS-1$

    /*****************************************************************
     * 
     * Web UI Errors
     * 
     * ****************************************************************/  
    public static final String ExportReportDefinition_UnknownQueries = "ExportReportDefinition_UnknownQueries"; //$NON-NLS-1$
  
    /**
     * Unlike the catchAnException keys, this name carries no operation. A single key serves every
     * caller that uses it.
     */
    public static final String RestOperationError = "RestOperationError"; //$NON-NLS-1$

    /**
     * The SaveQueryBuilder keys below sit under the web UI heading, but they are ordinary public
     * constants. Nothing in the code restricts their use to UI code.
     */
    public static final String SaveQueryBuilder_Empty = "SaveQueryBuilder_Empty";  //$NON-NLS-1$

    public static final String SaveQueryBuilder_IrrelvantFilter = "SaveQueryBuilder_IrrelvantFilter";  //$NON-NLS-1$

    public static final String SaveQueryBuilder_InvalidFilterNumber = "SaveQueryBuilder_InvalidFilterNumber";  //$NON-NLS-1$
    
    public static final String SaveQueryBuilder_InvalidFilterDate = "SaveQueryBuilder_InvalidFilterNumber";  //$NON-NLS-1$
    
    public static final String SaveQueryBuilder_SameRelationshipTwice = "SaveQueryBuilder_SameRelationshipTwice";  //$NON-NLS-1$

    public static final String SaveQueryBuilder_DisconnectedPath = "SaveQueryBuilder_DisconnectedPath";  //$NON-NLS-1$

    public static final String SaveQueryBuilder_IrrelvantResultColumn = "SaveQueryBuilder_IrrelvantResultColumn";  //$NON-NLS-1$

    /**
     * MIN_MAX and AVG_SUM are written into the key strings themselves, so each key covers a pair
     * of modifiers under one message.
     */
    public static final String SaveQueryBuilder_InvalidModifierMIN_MAX = "SaveQueryBuilder_InvalidModifierMIN_MAX";  //$NON-NLS-1$

    public static final String SaveQueryBuilder_InvalidModifierAVG_SUM = "SaveQueryBuilder_InvalidModifierAVG_SUM";  //$NON-NLS-1$
    
}
