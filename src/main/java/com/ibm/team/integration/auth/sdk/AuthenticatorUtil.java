package com.ibm.team.integration.auth.sdk;

import com.ibm.team.integration.auth.sdk.internal.AuthenticatorResponseWriter;
import com.ibm.team.integration.auth.sdk.nls.Messages;
import com.ibm.team.integration.core.common.http.JSONEntity;
import com.ibm.team.integration.core.common.json.JSONObject;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.net.URLCodec;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.HttpClientUtils;

/**
 * Contains some static methods that seem useful, but do not depend on the preference of an implementation of the client.
 */
public final class AuthenticatorUtil {

  /**
   * One writer per loaded class. AuthenticatorException obtains this same instance through
   * getAuthenticatorResponseWriter.
   */
  private static final IAuthenticatorResponseWriter authenticatorResponseWriter;

  static {
    authenticatorResponseWriter = new AuthenticatorResponseWriter();
  }

  private static final MessageBundle _messages = Messages.bundle;

  public static IAuthenticatorResponseWriter getAuthenticatorResponseWriter() {
    return authenticatorResponseWriter;
  }

  /**
   * Each part is URL-encoded before joining, so a colon in the user id cannot move the split
   * point. Example: user "a:b" with password "p" becomes "a%3Ab:p" before Base64. The result has
   * no "Basic " prefix.
   */
  public static String createEncodedBasicCredentials(final String userId, final String password) {
    final URLCodec codec = new URLCodec();
    final String creds;
    try {
      creds = String.format("%s:%s", codec.encode(userId, "UTF-8"), codec.encode(password, "UTF-8"));
    } catch (final UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    // UTF-8 is always supported by the platform, so these catches exist only to satisfy the
    // checked exception.
    try {
      final String encodedCreds = Base64.encodeBase64String(creds.getBytes("UTF-8"));
      return encodedCreds;
    } catch (final UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }

  }

  /**
   * Requires a 200 response with a non-empty JSON object from the URL plus
   * "/.well-known/openid-configuration". The suffix is appended as is, so a trailing slash in the
   * URL produces a double slash.
   */
  public static void checkForValidAndRunningAuthorizationServer(final HttpClient httpClient, final String authServerUrl) throws AuthenticatorException {

    if (authServerUrl == null) {
      final IMessage msg = _messages.message("Authenticator.InvalidAuthorizationServerUrl", "NOT_PROVIDED");
      final String developerMessage = String.format("The authorization discovery url cannot be null");
      throw new AuthenticatorException(msg, AuthenticatorErrorCodes._INVALID_AUTH_SERVER_URI, 500, developerMessage);
    }

    // Confirm that the well-known endpoint is working
    URI discoveryUrl = null;
    try {
      discoveryUrl = new URI(authServerUrl + "/.well-known/openid-configuration");
    } catch (final URISyntaxException e) {
      final IMessage msg = _messages.message("Authenticator.InvalidAuthorizationServerUrl", authServerUrl);
      final String developerMessage = String.format("The authorization discovery url \"%s\" has syntactic problems", authServerUrl + "/.well-known/openid-configuration");
      throw new AuthenticatorException(msg, AuthenticatorErrorCodes._INVALID_AUTH_SERVER_URI, 500, e, developerMessage);
    }
    final HttpGet request = new HttpGet(discoveryUrl);
    request.setHeader("Accept", "application/json");
    HttpResponse response = null;
    try {
      response = httpClient.execute(request, HttpClientContext.create());
      // A non-200 or unusable answer is reported as 502, since the remote side failed. A bad URL
      // or a client failure is reported as 500.
      int status = response.getStatusLine().getStatusCode();

      // Verify that the status is 200
      if (status != HttpStatus.SC_OK) {
        final IMessage msg = _messages.message("Authenticator.InvalidAuthorizationServerUrl", authServerUrl);
        // For a non-JSON body this is an empty object, so the logged error code and description
        // may be absent.
        final JSONObject errorResponse = getJSONResponse(response);
        final String _errorCode = (String) errorResponse.get("error");
        final String _errorDescription = (String) errorResponse.get("error_description");

        final String developerMessage = String.format("The authorization discovery url \"%s\" is not returning an expected response. " + "It has error code %s and description \"%s\"", authServerUrl
            + "/.well-known/openid-configuration", _errorCode, _errorDescription);
        // AuthenticatorException is not an IOException, so it passes the catch clauses below
        // unchanged. The finally block still closes the response.
        throw new AuthenticatorException(msg, AuthenticatorErrorCodes._INVALID_AUTH_SERVER_URI, 502, developerMessage);
      } else {
        final JSONObject result;

        try {
          result = JSONEntity.getJSONObject(response);
        } catch (final IOException e) {
          final IMessage msg = _messages.message("Authenticator.InvalidAuthorizationServerUrl", authServerUrl);
          final String developerMessage = String.format("The authorization discovery url \"%s\" is producing an IOException", authServerUrl + "/.well-known/openid-configuration");
          throw new AuthenticatorException(msg, AuthenticatorErrorCodes._INVALID_AUTH_SERVER_URI, 502, e, developerMessage);
        }

        if (result == null || result.size() == 0) {
          final IMessage msg = _messages.message("Authenticator.InvalidAuthorizationServerUrl", authServerUrl);
          final String developerMessage = String.format("The authorization discovery url \"%s\" is not returning entries", authServerUrl + "/.well-known/openid-configuration");
          throw new AuthenticatorException(msg, AuthenticatorErrorCodes._INVALID_AUTH_SERVER_URI, 502, developerMessage);
        }

        // The check is okay: at this point in time, the authorization server is operating fine

      }
    } catch (final ClientProtocolException e) {
      final IMessage msg = _messages.message("Authenticator.HttpClientCommunicationException");
      throw new AuthenticatorException(msg, AuthenticatorErrorCodes._HTTP_CLIENT_PROTOCOL_EXCEPTION, 500, e);
    } catch (final IOException e) {
      final IMessage msg = _messages.message("Authenticator.HttpClientCommunicationException");
      throw new AuthenticatorException(msg, AuthenticatorErrorCodes._HTTP_CLIENT_IO_EXCEPTION, 500, e);
    } finally {
      // Runs on every path, including when execute threw and the response is still null.
      HttpClientUtils.closeQuietly(response);
    }
  }

  /**
   * Reads the JSON body of a response.
   * 
   * @param response
   *          the http response
   * @return the JSON body, or an empty JSON object if the response is not of a JSON content type
   * @throws AuthenticatorException
   *           if the body cannot be read
   */
  public static JSONObject getJSONResponse(final HttpResponse response) throws AuthenticatorException {
    // Starts empty, so a missing or non-JSON content type returns an empty object rather than
    // null.
    JSONObject jsonObject = new JSONObject();

    final Header contentTypeHeader = response.getFirstHeader(HttpHeaders.CONTENT_TYPE);
    // The prefix match accepts parameters such as "; charset=UTF-8". It is case-sensitive, so a
    // differently cased media type is not read.
    if (contentTypeHeader != null && contentTypeHeader.getValue().startsWith("application/json")) {
      try {
        jsonObject = JSONEntity.getJSONObject(response);
      } catch (final IOException e) {
        final IMessage msg = _messages.message("Authenticator.HttpClientCommunicationException");
        throw new AuthenticatorException(msg, AuthenticatorErrorCodes._HTTP_CLIENT_IO_EXCEPTION, 500, e);
      }
    }

    return jsonObject;
  }

  /**
   * This method sometimes throws an exception: it does not throw anything if the bearer challenge package was correctly executed and is to be ignored by the client.
   * 
   * @param response
   *          the http response to inspect
   * @throws BearerException
   *           if the processing of the response was correct, but if the authorization of the bearer token failed
   */
  public static void verifyBearerResponse(final HttpResponse response) throws BearerException {
    // Only the statuses listed below are inspected. Any other status, including 200, returns
    // without throwing.
    int status = response.getStatusLine().getStatusCode();
    switch (status) {
    // After the rewrite to 500, execution deliberately falls through into the shared handling, so
    // a BearerException never carries 401.
    case HttpStatus.SC_UNAUTHORIZED:
      // A 401 is reported as an internal server error
      status = HttpStatus.SC_INTERNAL_SERVER_ERROR;
    /* List of special errors that get a response body */
    case HttpStatus.SC_FORBIDDEN:
    case HttpStatus.SC_INTERNAL_SERVER_ERROR:
    case HttpStatus.SC_BAD_GATEWAY:
    case HttpStatus.SC_SERVICE_UNAVAILABLE:
    case HttpStatus.SC_GATEWAY_TIMEOUT:
      // Maybe this is the response to a bearer challenge? Check the WWW-Authenticate header
      final Header[] authenticateHeaders = response.getHeaders(HttpHeaders.WWW_AUTHENTICATE);
      // The first header containing a bearer realm element throws. Headers without one are
      // skipped, and if none has it the method returns normally.
      for (final Header authenticateHeader : authenticateHeaders) {
        final HeaderElement[] headerElements = authenticateHeader.getElements();

        boolean isBearerRealm = false;
        String errorCode = null;
        String errorDescription = null;
        for (final HeaderElement headerElement : headerElements) {
          final String name = headerElement.getName().toLowerCase(Locale.ENGLISH).trim();
          final String value = headerElement.getValue();

          // The header parser splits only on commas and "=", so the scheme and the realm parameter
          // arrive together as one element name. The comparison therefore includes the space.
          if ("bearer realm".equals(name)) {
            isBearerRealm = true;
          } else if ("error".equals(name)) {
            errorCode = value;
          } else if ("error_description".equals(name)) {
            errorDescription = value;
          }
        }

        if (isBearerRealm) {
          throw new BearerException(status, errorCode, errorDescription);
        }
      }
      break;

    default:
      break;
    }
  }
}
