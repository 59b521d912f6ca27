/*
 * Adds an OAuth Authorization header to each outgoing request when header handling is enabled and
 * the HTTP context holds both an access token and consumer properties. The header is built for the
 * target host taken from the execution context, with the trusted-consumer flag read from the
 * request params, which defaults to false. A URI syntax error is logged, and the request continues
 * without the header.
 */
package com.ibm.team.jis.lqe.oauth;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * An HttpRequestInterceptor that automatically adds OAuth Authorization headers to HttpRequests.
 */
public class OAuthHttpRequestInterceptor implements HttpRequestInterceptor
{
  private static final Log logger = LogFactory.getLog(OAuthHttpRequestInterceptor.class);

  @Override
  public void process(HttpRequest request, HttpContext context) throws HttpException, IOException
  {

    // The parameter defaults to true, so handling is on unless a request sets it to false.
    if (OAuthParams.getOAuthHeaderHandlingEnabled(request.getParams()))
    {
      OAuthAccessToken accessToken = OAuthContextUtil.getOAuthAccessToken(context);
      OAuthConsumerProperties consumer = OAuthContextUtil.getOAuthConsumerProperties(context);
      // If either value is absent, the request is sent unchanged.
      if (accessToken != null && consumer != null)
      {
        try {
          HttpHost targethost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
          OAuthHelper.addAuthorizationHeader(request, targethost, consumer, accessToken, OAuthParams.getOAuthConsumerTrusted(request.getParams()));
        } catch (URISyntaxException e) {
          // Logging without rethrowing lets the request proceed unsigned.
          logger.warn("Invalid URI string for the OAuth Header", e);
        }
      }
    }
  }
}
