/*
 * Settings for inbound authentication: which scheme is in use (JTS, JSA or the container) and the
 * values each scheme needs, with setters mirroring the getters. AuthConfigHelper.isAuthConfigured
 * counts JTS as configured only when all five JTS strings are non-empty. It counts JSA as
 * configured only when the auth type, client id, secret and realm are set, plus the registry URL
 * or the discovery URL as chosen by useJsaRegistry.
 */
package com.ibm.team.jis.lqe.auth.inbound;

public interface IInboundAuthConfig {

    enum AuthType {
        JTS,
        JSA,
        CONTAINER;
    }
    
    enum JsaAuthType {
        BASIC,
        FORM;
    }
    
    boolean DEFAULT_USE_JSA_REGISTRY = false;
    
    AuthType getAuthType();

    // JTS SPECIFIC
    String getJtsConsumerKey();

    String getJtsConsumerSecret();

    String getJtsDiscoveryService();

    String getJtsRootServices();

    String getJtsRootUrl();

    // JSA SPECIFIC
    Boolean useJsaRegistry();

    JsaAuthType getJsaAuthType();

    String getJsaRegistryUrl();

    String getJsaAuthServerDiscoveryUrl();

    String getJsaAuthServerClientId();

    String getJsaAuthServerClientSecret();

    String getJsaAuthServerRealmName();

    void setAuthType(AuthType authType);

    // JTS SPECIFIC
    void setJtsConsumerKey(String newJtsConsumerKey);

    void setJtsConsumerSecret(String newJtsConsumerSecret);

    void setJtsDiscoveryService(String newJtsDiscoveryService);

    void setJtsRootServices(String newJtsRootServices);

    void setJtsRootUrl(String newJtsRootUrl);

    // JSA SPECIFIC
    void setUseJsaRegistry(Boolean newUseJsaRegistry);

    void setJsaAuthType(JsaAuthType newJsaAuthType);

    void setJsaRegistryUrl(String newJsaRegistryUrl);

    void setJsaAuthServerDiscoveryUrl(String newJsaAuthServerDiscoveryUrl);

    void setJsaAuthServerClientId(String newJsaAuthServerClientId);

    void setJsaAuthServerClientSecret(String newJsaAuthServerClientSecret);

    void setJsaAuthServerRealmName(String newJsaAuthServerRealmName);
}
