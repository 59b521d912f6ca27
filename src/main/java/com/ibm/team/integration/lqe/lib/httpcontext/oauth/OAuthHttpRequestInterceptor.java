/*
 * Adds an OAuth Authorization header to outgoing HTTP requests, using consumer properties and an
 * access token that process reads from the request's HttpContext. When both are present,
 * signOAuthRequest builds the parameter list to sign: token secret, a nonce, and, for form-encoded
 * POST bodies, the decoded form fields. The net.oauth accessor then signs the method, absolute URL
 * and those parameters. Signing errors and bad URIs are rethrown as IOException.
 */
package com.ibm.team.integration.lqe.lib.httpcontext.oauth;

import com.ibm.team.integration.lqe.lib.auth.oauth.IAccessToken;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpRequestInterceptorUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HttpRequestInterceptor that generates OAuth Authorization Headers on outgoing requests.
 *
 * <p>Requires an OAuth Consumer Key and Secret and an OAuth AccessToken to generate.</p>
 *
 */
public class OAuthHttpRequestInterceptor implements HttpRequestInterceptor {

    /**
     * Shared by every instance and used only to vary the nonce.
     */
    private static final Random randomNumberGenerator = new Random();
    /**
     * Static, so signing is serialized across all interceptor instances in the JVM, not just per
     * instance.
     */
    private static final Object OAUTH_SIG_LOCK        = new Object();

    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        // Both attributes must be stored under the factory's keys; a missing key or one holding a
        // different type yields null or a ClassCastException here.
        OAuthConsumerProperties consumerProps    = (OAuthConsumerProperties) context.getAttribute(OAuthHttpContextFactory.CONTEXT_OAUTH_CONSUMER_PROPS);
        IAccessToken            oauthToken       = (IAccessToken)            context.getAttribute(OAuthHttpContextFactory.CONTEXT_OAUTH_TOKEN);

        //  Bail if no OAuth information present
        if (consumerProps == null || oauthToken == null) {
            // The request goes out unchanged, with no Authorization header added.
            return;
        }
        signOAuthRequest(request, context, consumerProps, oauthToken);
    }

    /**
     * Sign an outgoing request with a given OAuth Token and Consumer information.
     */
    private void signOAuthRequest(HttpRequest request, HttpContext context,
            OAuthConsumerProperties props, IAccessToken token) throws IOException {

        try {
            // Resolved against the context so relative request lines still give the full URL the
            // signature covers.
            String url       = HttpRequestInterceptorUtils.getAbsoluteRequestUri(request, context);
            String method    = request.getRequestLine().getMethod();
            List<OAuth.Parameter> parameters = new ArrayList<OAuth.Parameter>();
            parameters.add(new OAuth.Parameter(OAuth.OAUTH_TOKEN_SECRET, token.getSecret()));
            // The sum can wrap past Long.MAX_VALUE; Java long addition does so silently, so the
            // nonce may be negative.
            parameters.add(new OAuth.Parameter(OAuth.OAUTH_NONCE, Long.toString(System.nanoTime() + randomNumberGenerator.nextLong())));

            /* Per the oAuth security model, we need to provide any an all parameters in any HTTP body that is
             * form encoded during the signing process. First, check if the POST body is form encoded.
             */
            if (method.equals("POST") && request instanceof HttpEntityEnclosingRequest) { //$NON-NLS-1$
                for (Header header : request.getHeaders("Content-Type")) { //$NON-NLS-1$
                    // Lower-cased so the form-encoding check matches media types whatever case the
                    // header uses.
                    String headerValue = header.getValue().toLowerCase();
                    if (OAuth.isFormEncoded(headerValue)) {
                        HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
                        HttpEntity orignalEntity = enclosingRequest.getEntity();
                        if (orignalEntity != null) {
                          // Reading a streaming entity consumes it; buffering makes it repeatable
                          // so it can still be sent after being read here.
                          BufferedHttpEntity entity = new BufferedHttpEntity(orignalEntity);
                          String content = EntityUtils.toString(entity);
                          parameters.addAll(OAuth.decodeForm(content));
                          // Swapping in the buffered copy is what keeps the body available for
                          // transmission.
                          enclosingRequest.setEntity(entity);
                        }

                        // Only evaluate the first form encoded Content-Type header
                        break;
                    }
                }
            }

            // Only key and secret are set; the null callback URL and provider are not used for
            // signing an access-token request.
            OAuthConsumer consumer = new OAuthConsumer(
                    null,
                    props.consumerKey,
                    props.consumerSecret,
                    null);
            OAuthAccessor accessor = new OAuthAccessor(consumer);
            accessor.requestToken = null;
            accessor.accessToken  = token.getToken();
            accessor.tokenSecret  = token.getSecret();
            OAuthMessage message;
            // Only message creation and signing run under the lock; building the header below does
            // not.
            synchronized (OAUTH_SIG_LOCK) {
                message = accessor.newRequestMessage(method, url, parameters);
            }
            // setHeader replaces any Authorization header already on the request rather than
            // adding a second one.
            request.setHeader("Authorization", message.getAuthorizationHeader(null)); //$NON-NLS-1$

        } catch (OAuthException e) {
            // Wrapped as IOException because process may only throw HttpException or IOException.
            throw new IOException("Exception building OAuth Authorization Header.", e); //$NON-NLS-1$
        } catch (URISyntaxException e) {
            throw new IOException("Exception building OAuth Authorization Header.", e); //$NON-NLS-1$
        }
    }
}
