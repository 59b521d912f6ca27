package com.ibm.team.repository.internal.service.auth;

import java.sql.Timestamp;

/**
 * Interface to the authentication configuration properties, used
 * by both internal and external services
 */
public interface IAuthConfigurationProperties {

     /**
      * @return A timestamp indicating the default expiration date for a token.
      */
     public Timestamp getDefaultAuthTokenExpiration();

     /**
      * @return the default minimum freshness for auth token in seconds.
      */
     public long getConfiguredTokenFreshness();

     /**
      * @return the default number of milliseconds to add to the created time of JAuthTokenItem to determine if the 
      * 	    authToken's expiration needs to be set. This Time needs to be less than the result of 
      * getConfiguredTokenFreshness() in order to be used. 
      */
     public long getConfiguredTokenExpirationEvalTime();    
     
     /**
      * @return A timestamp indicating the default interval for verifying a token.
      */
     public Timestamp getDefaultTokenVerificationExpiration();

     /**
      * @return A long indicating how long an application credentials can exist
      * before it is eligible for deletion.
      */
     public long getDefaultAppCredsExpirationAge();

     /**
      * @return true if existing tokens should be extended when an available
      * token is requested; false to return an existing token as-is.
      */
     public boolean getTokenExtensionPolicy();
     
     /**
      * @return if auth token issuing should reuse an existing token if available.
      */
     public boolean getTokenReusePolicy();
     
     /**
      * @return a list of absolute URIs to which authentication may proxied.
      */
     public String[] getProxyWhiteListUrls();

     /**
      * @return a list of cookie names which may be used to authenticate API calls.
      */
     public String[] getSSOCookieNames();

     /**
      * @return the list of URIs in the SSO whitelist.
      */
     public String[] getSSOWhiteListUrls();

     /**
      * @return true if authorization using a JAuth cookie token is allowed; false otherwise.
      */
     public boolean getAllowJAuthAuthorization();
     
}
