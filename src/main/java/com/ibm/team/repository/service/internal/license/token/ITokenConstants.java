package com.ibm.team.repository.service.internal.license.token;

/**
 * Constants for the license token framework.
 * 
 * <p><b>This interface is not part of an API. It may be changed or removed without any notice.</b></p> 
 */
public interface ITokenConstants {

    /**
     * Names of query parameters and JSON members. Changing a value changes what is sent to, or
     * read from, the token server.
     */
    public final static String ACTION = "action"; //$NON-NLS-1$
    /**
     * Values of ACTION. JazzTokenClient sends CHECKOUT, CHECKIN and RENEW.
     */
    public final static String CHECKOUT = "checkout"; //$NON-NLS-1$
    public final static String CHECKIN = "checkin"; //$NON-NLS-1$
    /**
     * Sent as the decimal text of the requested count.
     */
    public final static String NUM_TOKENS = "numTokens"; //$NON-NLS-1$
    public final static String LICENSE_ID = "licenseId"; //$NON-NLS-1$
    /**
     * Identifies a lease. It is sent with checkin and renew and read from a checkout response.
     */
    public final static String UUID = "uuid"; //$NON-NLS-1$
    public final static String REVOKE = "revoke"; //$NON-NLS-1$
    public final static String RESTORE = "restore"; //$NON-NLS-1$
    public final static String GROUP = "group"; //$NON-NLS-1$
    public final static String TOKEN_LICENSE = "tokenLicense"; //$NON-NLS-1$
    public final static String TIMEOUT = "timeout"; //$NON-NLS-1$
    public final static String RENEW = "renew"; //$NON-NLS-1$
    public final static String CONFIGURE_PROVIDER = "configureProvider"; //$NON-NLS-1$
    public final static String PROVIDER_ID = "providerId";	 //$NON-NLS-1$
    public final static String FREE_TOKENS = "freeTokens"; //$NON-NLS-1$
    public final static String USED_TOKENS = "usedTokens"; //$NON-NLS-1$
    public final static String NUM_LICENSES = "numLicenses"; //$NON-NLS-1$
    public final static String USAGE = "usage"; //$NON-NLS-1$
    public final static String DESCRIPTION = "description"; //$NON-NLS-1$
    public final static String NAME = "name"; //$NON-NLS-1$
    public final static String IMPL_CLASS = "implClass"; //$NON-NLS-1$
    public final static String ID = "id"; //$NON-NLS-1$
    public final static String PROVIDER = "provider"; //$NON-NLS-1$
    public final static String LICENSE_TOKEN_PROVIDERS = "licenseTokenProviders"; //$NON-NLS-1$
    /**
     * JSON member of a failed response body. When present, it replaces the status-line message.
     */
    public final static String ERROR_MSG = "errorMessage"; //$NON-NLS-1$
    public final static String POLICY_ID = "policyId"; //$NON-NLS-1$
    public final static String TOKEN_ID = "tokenId"; //$NON-NLS-1$
    public final static String AVAILABLE_TOKENS = "availableTokens"; //$NON-NLS-1$
    public final static String INSTALLED_TOKENS = "installedTokens"; //$NON-NLS-1$

    public final static String UPLOADED_TOKEN_LICENSE_POLICIES = "uploadedPolicies"; //$NON-NLS-1$

    /**
     * JSON member with the lease expiration in checkout and renew responses, read as a Long.
     */
    public final static String EXPIRATION = "expiration"; //$NON-NLS-1$

    public final static String STATUS = "status";  //$NON-NLS-1$

    public final static String HAS_CONFIG = "hasConfig"; //$NON-NLS-1$

    public final static String STATUS_CODE = "code"; //$NON-NLS-1$
    public final static String STATUS_MESSAGE = "message"; //$NON-NLS-1$
    public final static String CONFIGURED_PROVIDER_ID = "configuredProviderId"; //$NON-NLS-1$
    /**
     * Substituted when a checkout response has no expiration. It must stay distinct from any
     * expiration the server returns.
     */
    public final static Long TOKENS_NEVER_EXPIRE = -1l;
    

    public final static String NAMESPACE_PREFIX = "tk"; //$NON-NLS-1$
    public final static String NAMESPACE_URI = "http://www.ibm.com/team/license/token/";  //$NON-NLS-1$

    /**
     * Name and display label of the storage area that holds token leases.
     */
    public final static String STORAGE_AREA_NAME = "com.ibm.team.internal.license.token.leases"; //$NON-NLS-1$
    public final static String STORAGE_AREA_LABEL = "Jazz Token License Leases"; //$NON-NLS-1$
    public final static String TOKEN_POOL_NAME = "tokenPool"; //$NON-NLS-1$
}
