package com.ibm.team.jis.lqe.auth.outbound;

import com.ibm.team.jis.lqe.auth.oauth10a.OAuthAccessToken;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthConsumerProperties;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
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
 * Request interceptor that performs authentication when if an appropriate
 * <code>OAuthConsumerProperties</code> and <code>OAuthAccessToken</code>
 * are present in the request's <code>HttpContext</code>.
 *
 */
public class AuthHttpRequestInterceptor implements HttpRequestInterceptor {

    private static final Random randomNumberGenerator = new Random();

    @Override
    public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
        OAuthConsumerProperties consumerProps = (OAuthConsumerProperties) context
                .getAttribute("lqe.request.oauth.consumerProperties");
        OAuthAccessToken oauthToken = (OAuthAccessToken) context
                .getAttribute("lqe.request.oauth.token");
        if (consumerProps != null && oauthToken != null) {
            signOAuthRequest(request, context, consumerProps, oauthToken);
        } else {
            String jlipToken = (String) context.getAttribute("lqe.request.jlip.token");
            if (jlipToken != null) {
                signJlipRequest(request, jlipToken);
            }
        }
    }

    /**
     * Performs OAuth Authentication with the given request object using the
     * given OAuth consumer properties and OAuth access token
     * 
     * @param request
     *            The request object to authenticate/modify
     * @param context
     *            The <code>HttpClient</code> context associated with this
     *            request
     * @param props
     *            The OAuth Consumer properties to use
     * @param token
     *            The OAuth access token to use
     * @throws IOException
     */
    private void signOAuthRequest(final HttpRequest request,
            final HttpContext context,
            final OAuthConsumerProperties props,
            final OAuthAccessToken token)
                    throws IOException {

        try {
            String url = HttpRequestUtil.getAbsoluteRequestUri(request, context);
            String method = request.getRequestLine().getMethod();

            List<OAuth.Parameter> parameters = new ArrayList<>();
            //Generate a nonce that we have not used before. Our random
            //nonce generation should suffice.
            parameters.add(new OAuth.Parameter(OAuth.OAUTH_NONCE, System.nanoTime() + randomNumberGenerator.nextLong() + ""));

            if (method.equals("POST") && request instanceof HttpEntityEnclosingRequest) {
                Header headers[] = HttpParseUtil.getContentType(request);
                for (Header header : headers) {
                    String headerValue = header.getValue().toLowerCase();
                    if (OAuth.isFormEncoded(headerValue)) {
                        HttpEntityEnclosingRequest entityEnclosingRequest = (HttpEntityEnclosingRequest) request;
                        HttpEntity orignalEntity = entityEnclosingRequest.getEntity();
                        if (orignalEntity != null) {
                            BufferedHttpEntity entity = new BufferedHttpEntity(orignalEntity);
                            String content = EntityUtils.toString(entity);
                            parameters.addAll(OAuth.decodeForm(content));
                            entityEnclosingRequest.setEntity(entity);
                        }
                        break;
                    }
                }
            }

            OAuthConsumer consumer = new OAuthConsumer(null, props.consumerKey, props.consumerSecret, null);

            OAuthAccessor accessor = new OAuthAccessor(consumer);
            accessor.requestToken = null;
            accessor.accessToken = token.token;
            accessor.tokenSecret = token.secret;

            OAuthMessage message = null;

            //Signing is serialized on a shared lock.
            synchronized (Constants.OAUTH_SIG_LOCK) {
                message = accessor.newRequestMessage(method, url, parameters);
            }

            request.setHeader("Authorization", message.getAuthorizationHeader(null));


        } catch (OAuthException e) {
            throw new IOException("Exception building OAuth Authorization Header.", e);
        } catch (URISyntaxException e) {
            throw new IOException("Exception building OAuth Authorization Header.", e);
        }

    }


    /**
     * Performs JLIP Authentication with the given request object using the
     * given JLIP token
     * @param request
     *            The request object to authenticate/modify
     * @param token
     *            The JLIP token to use
     */
    private void signJlipRequest(final HttpRequest request,
            final String token) {

        if (token == null) {
            return;
        }

        request.addHeader("Authorization",
                MessageFormat.format("X-Jazz-Session {0}", token));

    }
}
