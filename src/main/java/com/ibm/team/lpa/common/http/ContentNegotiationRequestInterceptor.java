/*
 * Negotiates the response content type and charset for each outgoing request from its Accept and
 * Accept-Charset headers, and writes the chosen values into the request's own HttpParams through
 * ContentNegotiationParams. The supported and default values are read once, in the constructor.
 * Matching is delegated to ContentNegotiationUtil. A header that matches nothing aborts the
 * request, and an absent header falls back to the default.
 */
package com.ibm.team.lpa.common.http;

import com.ibm.team.jfs.app.http.HttpNotAcceptableException;
import com.ibm.team.lpa.common.internal.nls.Messages;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class ContentNegotiationRequestInterceptor implements HttpRequestInterceptor {

  public final String[]
    SUPPORTED_RESPONSE_CONTENT_TYPES,
    SUPPORTED_RESPONSE_CONTENT_CHARSETS,
    SUPPORTED_RESPONSE_CONTENT_LANGUAGES,
    SUPPORTED_RESPONSE_CONTENT_ENCODINGS,
    SUPPORTED_REQUEST_CONTENT_TYPES;
  
  /**
   * Applied as-is when the request has no Accept or Accept-Charset header, without matching
   * against the supported lists.
   */
  public final String 
    DEFAULT_RESPONSE_CONTENT_TYPE,
    DEFAULT_RESPONSE_CONTENT_CHARSET,
    DEFAULT_RESPONSE_CONTENT_LANGUAGE,
    DEFAULT_RESPONSE_CONTENT_ENCODING;
  
  public ContentNegotiationRequestInterceptor(HttpParams params, HttpContext context) {
    //construct from the HttpParams at the time of construction
    SUPPORTED_RESPONSE_CONTENT_TYPES = ContentNegotiationParams.getSupportedResponseContentTypes(params);
    SUPPORTED_RESPONSE_CONTENT_CHARSETS = ContentNegotiationParams.getSupportedResponseContentCharsets(params);
    SUPPORTED_RESPONSE_CONTENT_LANGUAGES = ContentNegotiationParams.getSupportedResponseContentLanguages(params);
    SUPPORTED_RESPONSE_CONTENT_ENCODINGS = ContentNegotiationParams.getSupportedResponseContentEncodings(params);
    SUPPORTED_REQUEST_CONTENT_TYPES = ContentNegotiationParams.getSupportedRequestContentTypes(params);
    
    DEFAULT_RESPONSE_CONTENT_TYPE = ContentNegotiationParams.getDefaultResponseContentType(params);
    DEFAULT_RESPONSE_CONTENT_CHARSET = ContentNegotiationParams.getDefaultResponseContentCharset(params);
    DEFAULT_RESPONSE_CONTENT_LANGUAGE = ContentNegotiationParams.getDefaultResponseContentLanguage(params);
    DEFAULT_RESPONSE_CONTENT_ENCODING = ContentNegotiationParams.getDefaultResponseContentEncoding(params);
  }

  @Override
  public void process(HttpRequest request, HttpContext context)
      throws HttpException, IOException {
    
    // The enable check reads the request's params, not the constructor's, and the negotiated
    // results are written there too, so negotiation can be switched per request.
    HttpParams params = request.getParams();
    
    //if conneg is not enabled get out of the way
    if(!ContentNegotiationParams.isConnegEnabled(params))
      return;
    
    //Negotiate the response content type and charset
    if(request.containsHeader("Accept")) { //$NON-NLS-1$
      String negotiatedType = ContentNegotiationUtil.getAcceptableResponseContentType(request,SUPPORTED_RESPONSE_CONTENT_TYPES);
      // A null or empty result means no supported type is acceptable, so the request fails instead
      // of using the default.
      if(negotiatedType != null && negotiatedType.length() > 0) {
        ContentNegotiationParams.setNegotiatedContentType(params, negotiatedType);
      } else {
        throw new HttpNotAcceptableException(Messages.getClientString("ContentNegotiationRequestInterceptor.UnsupportedAccept", request)); //$NON-NLS-1$  
      }
    } else {
      ContentNegotiationParams.setNegotiatedContentType(params, DEFAULT_RESPONSE_CONTENT_TYPE); //default
    }
    
    // Reached only after the content type succeeded, so an unacceptable Accept header throws
    // before Accept-Charset is examined.
    if(request.containsHeader("Accept-Charset")) { //$NON-NLS-1$
      String negotiatedCharset = ContentNegotiationUtil.getAcceptableResponseCharset(request,SUPPORTED_RESPONSE_CONTENT_CHARSETS);
      if(negotiatedCharset != null && negotiatedCharset.length() > 0) {
        ContentNegotiationParams.setNegotiatedContentCharset(params, negotiatedCharset);
      } else {
        throw new HttpNotAcceptableException(Messages.getClientString("ContentNegotiationRequestInterceptor.UnsupportedAcceptCharset", request)); //$NON-NLS-1$  
      }
    } else {
      ContentNegotiationParams.setNegotiatedContentCharset(params, DEFAULT_RESPONSE_CONTENT_CHARSET); //default
    }

  }
 
}
