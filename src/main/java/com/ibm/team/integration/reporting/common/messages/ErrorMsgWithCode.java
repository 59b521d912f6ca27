/*
 * Holds the message keys used to build SGGeneralException messages and resolves each key to
 * server-side or client-side text through SGSMessages. Every key constant's value is its own name,
 * so the string is exactly the resource bundle key; changing the value changes which entry is
 * read. getExceptionCode derives a short code from the start of the resolved message. The
 * getExceptionMsg and getClientExceptionMsg pairs differ only in whether substitutions are passed
 * and whether a request is supplied.
 */
package com.ibm.team.integration.reporting.common.messages;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is used to return user friendly exception
 * 
 * ErrorMsgWithCode is used when throwing SGGeneralException when
 * application wants to show error message to end user
 */
public class ErrorMsgWithCode {
    /**
     * getExceptionCode takes CODE_LENGTH + 1 characters, which is eleven. For a resolved message
     * "0123456789 text" it returns "0123456789 ", trailing space included. A resolved message
     * shorter than eleven characters makes substring throw StringIndexOutOfBoundsException.
     */
    public static final int CODE_LENGTH = 10;

    // for JLipRegistry
    public static final String JLipRegistry_Unexpected_null_response         = "JLipRegistry_Unexpected_null_response";
    /**
     * Keys thrown through SGGeneralException also need entries named key.useraction and
     * key.explanation whenever its user-action or explanation getters are called for them.
     */
    public static final String JLipRegistry_Unexpected_response_code         = "JLipRegistry_Unexpected_response_code";
    public static final String JLipRegistry_Unexpected_response_exception    = "JLipRegistry_Unexpected_response_exception";
    public static final String JLipRegistry_Unexpected_null_model            = "JLipRegistry_Unexpected_null_model";
    public static final String JLipRegistry_Unexpected_null_endpoint         = "JLipRegistry_Unexpected_null_endpoint";

    // for Front
    public static final String Front_AppNotConfigured                        = "Front_AppNotConfigured";

    // for AppConfiguration
    public static final String AppConfiguration_AppURLNotFound               = "AppConfiguration_AppURLNotFound";

    // for BaseContextBuilder
    public static final String BaseContextBuilder_configPathNotFound         = "BaseContextBuilder_configPathNotFound";
    public static final String BaseContextBuilder_configFileNotFound         = "BaseContextBuilder_configFileNotFound";
    public static final String BaseContextBuilder_configFileLoadException    = "BaseContextBuilder_configFileLoadException";
    public static final String BaseContextBuilder_createDefaultConfigFileException = "BaseContextBuilder_createDefaultConfigFileException";
    public static final String BaseContextBuilder_validateLocationException  = "BaseContextBuilder_validateLocationException";
    public static final String BaseContextBuilder_jazzHomeNotFound           = "BaseContextBuilder_jazzHomeNotFound";

    // for Manage configure
    public static final String Missing_JTS_discoveryURL                      = "Missing_JTS_discoveryURL";
    public static final String Illegal_JTS_discoveryURL                      = "Illegal_JTS_discoveryURL";
    public static final String Authorization_information_missing             = "Authorization_information_missing";

    // for JtsRegistrationServlet
    public static final String JtsRegistration_exceptionWhenGetLQESCR        = "JtsRegistration_exceptionWhenGetLQESCR";

    // for ServerRenameAction
    public static final String ServerRenameStatus_mappingEventFileIOErr      = "ServerRenameStatus_mappingEventFileIOErr";
    public static final String ServerRenameStatus_RenameInProgress           = "ServerRenameStatus_RenameInProgress";
    public static final String ServerRename_SetupTDBdirErr                   = "ServerRename_SetupTDBdirErr";
    public static final String ServerRename_UpdateTDBdirErr                  = "ServerRename_UpdateTDBdirErr";

    // for Front
    public static final String Front_AuthenticationServiceMissing            = "Front_AuthenticationServiceMissing";

    // for SPARQLQueryStore
    public static final String SPARQLQueryStore_TemplateNotFound             = "SPARQLQueryStore_TemplateNotFound";

    // FOR WhoAmIService
    public static final String WhoAmIService_catch_exception                 = "WhoAmIService_catch_exception";

    // FOR BaseService
    public static final String BaseService_URL_invalid_err                   = "BaseService_URL_invalid_err";
    public static final String BaseService_URL_syntax_err                    = "BaseService_URL_syntax_err";

    // FOR Discovery Servlet
    public static final String discovery_CannotCreateRDFContent              = "discovery_CannotCreateRDFContent";

    // FOR ResourceServlet
    public static final String ContentType_NotAcceptable                     = "ContentType_NotAcceptable";
    public static final String Oauth_exception_err                           = "Oauth_exception_err";
    public static final String Error_wrtingErrReport                         = "Error_wrtingErrReport";
    /**
     * The spelling Medthod is part of the bundle key, so the value must match the properties entry
     * exactly. The same holds for MedthodForbidden and Delete_MedthodNotAllowed.
     */
    public static final String MedthodNotAllowed                             = "MedthodNotAllowed";
    public static final String MedthodForbidden                              = "MedthodForbidden";
    public static final String MedthodForbidden_CSRFNonceExpired             = "MedthodForbidden_CSRFNonceExpired";
    /**
     * Differs from ContentType_NotAcceptable above only in the case of one letter. Bundle lookup
     * is case-sensitive, so these are two separate keys, and each needs its own entry.
     */
    public static final String ContentType_notAcceptable                     = "ContentType_notAcceptable";
    public static final String Redirect_error                                = "Redirect_error";
    /**
     * The value must match its bundle entry character for character, so changing the spelling of
     * the value alone would make the lookup miss.
     */
    public static final String Authenication_Failed                          = "Authenication_Failed";
    public static final String Delete_MedthodNotAllowed                      = "Delete_MedthodNotAllowed";

    // for http base servlet
    public static final String ResourceNonFound                              = "ResourceNonFound";

    public static final String JRS_catch_exception                           = "JRS_catch_exception";

    public static final String WhoAmIService_Cannot_find_currentUserServiceDes  = "WhoAmIService_Cannot_find_currentUserServiceDes";
    public static final String WhoAmIService_Cannot_find_currentUserServiceURL  = "WhoAmIService_Cannot_find_currentUserServiceURL";
    /**
     * The trailing digits are part of each key string, so the three keys resolve to three separate
     * bundle entries.
     */
    public static final String WhoAmIService_Unexpected_response1               = "WhoAmIService_Unexpected_response1";
    public static final String WhoAmIService_Unexpected_response2               = "WhoAmIService_Unexpected_response2";
    public static final String WhoAmIService_Unexpected_response3               = "WhoAmIService_Unexpected_response3";

    public static final String Service_Unauthorize                           = "Service_Unauthorize";

    // template processor
    public static final String StringtemplateUtil_invalid_template           = "StringtemplateUtil_invalid_template";

    public static final String StringTemplateDataType_wrongDataType          = "StringTemplateDataType_wrongDataType";
    public static final String StringTemplateDataType_FailDataTypeValidation = "StringTemplateDataType_FailDataTypeValidation";

    public static final String Setup_UnableToGetDWInfoFromJTS                = "Setup_UnableToGetDWInfoFromJTS";
    public static final String Setup_UnableToGetRoleAssertingInfoFromJTS     = "Setup_UnableToGetRoleAssertingInfoFromJTS";
    public static final String Setup_UnableToUpdateReportManagers            = "Setup_UnableToUpdateReportManagers";
    public static final String Setup_UnableToCreateHttpContext               = "Setup_UnableToCreateHttpContext";
    public static final String Setup_UnableToSearchUsersInJTS                = "Setup_UnableToSearchUsersInJTS";
    public static final String Setup_UnableToDownloadLogFile                 = "Setup_UnableToDownloadLogFile";
    public static final String Setup_addDataSources_catch_exception          = "Setup_addDataSources_catch_exception";
    public static final String Setup_importReports_catch_exception           = "Setup_importReports_catch_exception";
    public static final String Setup_manageUsers_catch_exception             = "Setup_manageUsers_catch_exception";

    // for BaseService
    public static final String BaseService_catch_exception_getOauthProviderProperties_from_discovery = "BaseService_catch_exception_getOauthProviderProperties_from_discovery";
    /**
     * Key length is not limited here, because the whole string is the lookup key. Only the first
     * eleven characters of the resolved message become the code.
     */
    public static final String BaseService_Missing_oauth_provider_properties                         = "BaseService_Missing_oauth_provider_properties";
    public static final String BaseService_Missing_oauth_consumer_properties                         = "BaseService_Missing_oauth_consumer_properties";
    public static final String BaseService_catch_exception_initialize_oauthProperties                = "BaseService_catch_exception_initialize_oauthProperties";
    public static final String BaseService_catch_exception_whenDanceWithOAuth                        = "BaseService_catch_exception_whenDanceWithOAuth";
    public static final String BaseService_catch_exception_whenReservice                             = "BaseService_catch_exception_whenReservice";
    public static final String BaseService_catch_exception_getCheckAuthUri_from_discovery            = "BaseService_catch_exception_getCheckAuthUri_from_discovery";
    public static final String BaseService_Missing_checkAuthUri_properties                           = "BaseService_Missing_checkAuthUri_properties";
    public static final String BaseService_Missing_authorization                                     = "BaseService_Missing_authorization";

    // for JlipAuthUtil
    public static final String JlipAuthUtil_catch_exception_whenObtainingUserAcc = "JlipAuthUtil_catch_exception_whenObtainingUserAcc";

    public static final String JlipAuthCallbackServlet_authError = "JlipAuthCallbackServlet_authError";

    // for logout
    public static final String logout_error                               = "logout_error";

    // for JlipAuthenticationFilter
    public static final String JlipAuth_LogoutException                   = "JlipAuth_LogoutException";

    /**
     * Get Exception Code
     * 
     * @param exceptionCode_msgKey the message key
     * @return the leading code part of the message
     */
    public static String getExceptionCode(String exceptionCode_msgKey) {
        // The code comes from the message resolved without substitutions, so placeholders in the
        // text do not change it. Every SGGeneralException constructor therefore gets the same code
        // for a given key.
        String fullMsg = getExceptionMsg(exceptionCode_msgKey);
        return fullMsg.substring(0, CODE_LENGTH + 1);
    }

    /**
     * Get Exception message based on msgKey
     * 
     * @param exceptionCode_msgKey the message key
     * @return the message
     */
    public static String getExceptionMsg(String exceptionCode_msgKey) {
        // No request is passed, so the choice of locale is left to SGSMessages.getString.
        return SGSMessages.getString(exceptionCode_msgKey);
    }

    /**
     * The request is handed on to SGSMessages.getClientString together with the key.
     */
    public static String getClientExceptionMsg(String exceptionCode_msgKey, HttpServletRequest request) {
        return SGSMessages.getClientString(exceptionCode_msgKey, request);
    }

    /**
     * Get Exception message based on msgKey
     * 
     * @param exceptionCode_msgKey the message key
     * @param substitution the message arguments
     * @return the formatted message
     */
    public static String getExceptionMsg(String exceptionCode_msgKey, String... substitution) {
        // Substitutions are typed String... here but Object... in getClientExceptionMsg. A call
        // with only a key resolves to the single-argument overload above, not to this one.
        return SGSMessages.getString(exceptionCode_msgKey, substitution);
    }

    /**
     * SGGeneralException passes its String[] substitutions here. A String[] is accepted as the
     * Object... array itself rather than being wrapped in a new array.
     */
    public static String getClientExceptionMsg(String exceptionCode_msgKey, HttpServletRequest request, Object... substitutions) {
        return SGSMessages.getClientString(exceptionCode_msgKey, request, substitutions);
    }

}
