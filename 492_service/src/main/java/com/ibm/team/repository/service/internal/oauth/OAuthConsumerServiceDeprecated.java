/*
 * Keeps a registry of OAuth service providers keyed by realm URL and builds HTTP clients for a
 * registered realm. Realms are normalized to end in a slash both when stored and when looked up. A
 * realm must be registered before getConsumerKey finds it or a client can be built for it.
 * Otherwise the lookup returns null or the build throws HttpException. Each client's socket
 * factory trusts only the certificate decoded from the provider's stored public key. The
 * pre-authenticated variant also installs a supplied token and requests an access token before
 * returning the client.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;
import com.ibm.team.repository.common.oauth.IOAuthHttpClient;
import com.ibm.team.repository.common.oauth.IRemoteOAuthConsumerService;
import com.ibm.team.repository.common.oauth.OAuthHttpClient;
import com.ibm.team.repository.common.transport.ICertificateValidator;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.oauth.IOAuthConsumerServiceDeprecated;
import com.ibm.team.repository.transport.client.ITrustStoreProvider;
import com.ibm.team.repository.transport.client.SecureInterruptableSocketFactory;
import com.ibm.team.repository.transport.client.ValidatingX509TrustManager;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.HttpException;

/**
 * server implementation of the {@link IRemoteOAuthConsumerService} interface 
 */
public class OAuthConsumerServiceDeprecated
    extends AbstractService
    implements IRemoteOAuthConsumerService, IOAuthConsumerServiceDeprecated {

    public OAuthConsumerServiceDeprecated()  { }

        /**
         * A thread-safe map { realm -> OAuthProviderInfo }
         */
    private ConcurrentMap<String, OAuthServiceProviderInfo> realmToProvider =
        new ConcurrentHashMap<String, OAuthServiceProviderInfo>();

    public String getConsumerKey(String realm) {
        if (realm == null) {
            throw new IllegalArgumentException("The realm cannot be null");
        }
        realm = ensureTrailingSlash(realm);
        OAuthServiceProviderInfo info = realmToProvider.get(realm);
        return info == null ? null : info.getConsumerKey();
    }

    /**
     * Appends a slash only when one is missing, so "a" becomes "a/" and "a/" is unchanged.
     */
    private String ensureTrailingSlash(String url) {
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    /**
     * The first registration for a realm wins and later ones are silently dropped. A provider with
     * a null realm fails with a NullPointerException in ensureTrailingSlash.
     */
    public void register(OAuthServiceProviderInfo provider) {
        String realm = ensureTrailingSlash(provider.getRealm());
        // won't replace a value that's already set
        realmToProvider.putIfAbsent(realm, provider);
    }

    /**
     * The token is checked before the realm, so a null token is reported even when the realm is
     * also invalid.
     */
    public IOAuthHttpClient getAuthenticatedHttpClient(String realm, String authToken)
        throws HttpException {
        if (authToken == null) {
            throw new IllegalArgumentException("The authToken cannot be null");
        }
        return buildClient(realm, new PreAuthClientBuilder(authToken));
    }

    public IOAuthHttpClient getHttpClient(String realm) throws HttpException {
        return buildClient(realm, new ClientBuilder());
    }

    /**
     * Shared by both public getters. The builder passed in decides whether a token exchange
     * follows the client's construction.
     */
    private OAuthHttpClient buildClient(String realm, ClientBuilder clientBuilder)
        throws HttpException {
        if (realm == null) {
            throw new IllegalArgumentException("The realm cannot be null");
        }
        // realms are registered with a trailing slash
        realm = ensureTrailingSlash(realm);
        OAuthServiceProviderInfo providerInfo =
            realmToProvider.get(realm);

        if (providerInfo == null) {
            throw new HttpException(MessageFormat.format("The realm \"{0}\" has not been registered.", realm));
        }
        return clientBuilder.buildClient(providerInfo);
    }

        /**
         * Builds an OAuth HttpClient that only trusts the certificate
         * registered for the provider
         */
    class ClientBuilder {
        OAuthHttpClient buildClient(OAuthServiceProviderInfo providerInfo) throws HttpException {
            // Declared final so the anonymous validator below can capture it. Each branch assigns
            // it exactly once.
            final Certificate certificate;
            String base64Signature = providerInfo.getPublicKey();

            if (base64Signature != null) {
                try {
                    byte[]bytes = base64Signature.getBytes("ASCII");
                    byte[] signatureBytes = Base64.decode(bytes);
                    final CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    ByteArrayInputStream input =
                        new ByteArrayInputStream(signatureBytes);
                    try {
                        certificate = cf.generateCertificate(input);
                    } finally {
                        input.close();
                    }
                } catch (Exception e) {
                    // Any failure here is rethrown as an HttpException, including bad Base64, a
                    // missing ASCII charset, or bytes that are not an X.509 certificate.
                    throw new HttpException("The certificate could not be loaded for verification", e);
                }
            } else {
              certificate = null;
            }

            ICertificateValidator validator = new ICertificateValidator() {
                @Override
                public Trust validate(X509Certificate newCertificate, CertificateException problem) {
                    // With no registered public key, every certificate the server presents is
                    // rejected.
                    if (certificate == null) {
                        return Trust.REJECT;
                    }
                    // only the registered certificate is accepted
                    if (certificate.equals(newCertificate)) {
                        return Trust.ACCEPT_SESSION;
                    }
                    return Trust.REJECT;
                }
            };
            // The validator decides trust, and the trust manager wraps it together with an
            // in-memory store provider.
            ITrustStoreProvider storeProvider = new InMemoryTrustStoreProvider();
            TrustManager trustManager = new ValidatingX509TrustManager(validator, storeProvider);
            SecureInterruptableSocketFactory socketFactory = new SecureInterruptableSocketFactory(trustManager);
            return new OAuthHttpClient(providerInfo, socketFactory);
        }
    }

    /**
     * Pre Auth is when we already know the auth token for the supplied realm
     */
    class PreAuthClientBuilder extends ClientBuilder {
        /**
         * Never null here, because getAuthenticatedHttpClient rejects a null token before creating
         * this builder.
         */
        private String authToken;

        public PreAuthClientBuilder(String authToken) {
            super();
            this.authToken = authToken;
        }

        @Override
        OAuthHttpClient buildClient(OAuthServiceProviderInfo providerInfo)
                throws HttpException {
            // Reuses the base build, so this client gets the same certificate restriction.
            OAuthHttpClient client = super.buildClient(providerInfo);

            // The supplied token is installed as the request token, paired with the provider's
            // consumer secret. getAccessToken is then called before the client is returned, and
            // any HttpException it throws reaches the caller.
            client.setRequestToken(authToken, providerInfo.getConsumerSecret());
            client.getAccessToken();
            return client;
        }
    }
}
