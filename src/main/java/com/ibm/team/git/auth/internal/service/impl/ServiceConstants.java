/*
 * Holds shared string constants for the Git auth services: relative REST service paths to forward
 * to, request path names to match, header and parameter names, and URL pieces.
 */
package com.ibm.team.git.auth.internal.service.impl;

public interface ServiceConstants {

    /**
     * Service paths are relative and are joined directly onto the public repository URL by
     * invokeService.
     */
    public static final String SERVICE_GITOPERATION_VALIDATEPUSH = "service/com.ibm.team.git.common.internal.IGitOperationRestService/ValidatePush";
    public static final String SERVICE_GITOPERATION_VALIDATE_ACCESS = "service/com.ibm.team.git.common.internal.IGitOperationRestService/ValidateAccess";
    public static final String SERVICE_GITBUILD_LINK = "service/com.ibm.team.git.common.internal.IGitBuildLinkRestService/LinkBuild";

    public static final String SERVICE_CREATE_RTC_BUILD_LINK = "service/com.ibm.team.git.common.internal.IGitBuildLinkRestService/CreateBuild";
    public static final String SERVICE_COMPLETE_RTC_BUILD_LINK = "service/com.ibm.team.git.common.internal.IGitBuildLinkRestService/CompleteBuild";
    public static final String SERVICE_UPDATE_RTC_BUILD_LINK = "service/com.ibm.team.git.common.internal.IGitBuildLinkRestService/UpdateBuild";
    public static final String SERVICE_GITWILINK_ASSOCIATEWI = "service/com.ibm.team.git.common.internal.IGitWorkItemLinkRestService/AssociateWorkItem";

    /**
     * Request path names; the invoke services compare them ignoring case, while
     * GitAuthorizeService compares them exactly.
     */
    public static final String METHOD_VALIDATE_PUSH = "ValidatePush";
    public static final String METHOD_VALIDATE_ACCESS = "ValidateAccess";
    public static final String METHOD_LINK_GIT_BUILD = "LinkBuild";

    public static final String METHOD_CREATE_RTC_BUILD = "CreateBuild";
    public static final String METHOD_COMPLETE_RTC_BUILD = "CompleteBuild";
    public static final String METHOD_UPDATE_RTC_BUILD = "UpdateBuild";

    public static final String METHOD_ASSOCIATE_WI = "AssociateWorkItem";
    public static final String METHOD_GRANT_AS_USER = "grantAsUser";
    public static final String METHOD_GRANT_AS_ADMIN = "grantAsAdmin";
    public static final String METHOD_SETUP_CONSUMER_KEY = "setupConsumerKey";

    public static final String METHOD_REVOKE = "revokeAccess";
    /**
     * The invoke services require this request header to be present, and they return the forwarded
     * body or error text in the result header.
     */
    public static final String HEADER_INVOKE_SERVICE = "x-com-ibm-team-git-auth";
    public static final String HEADER_INVOKE_RESULT = "x-git-invoke-result";

    /**
     * gitUser must appear exactly once in the POST body; impersonateAs is added only when the call
     * falls back to the admin token.
     */
    public static final String KEY_USER = "gitUser";
    public static final String PARAM_IMPERSONATE_AS = "impersonateAs";
    public static final String EMPTY_STRING = "";

    public static final String CONST_SERVICE = "service";
    public static final String CONST_SEPERATOR = "/";
    /**
     * Appended to the public repository URL to form the root services URL given to the OAuth
     * Config.
     */
    public static final String CONST_ROOT_SERVICES = "rootservices";

}
