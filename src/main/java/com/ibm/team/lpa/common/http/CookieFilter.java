/*
 * Strips cookies in both directions when the client cookie filter flag in the message's HttpParams
 * is set. Requests lose their Cookie and cookie2 headers, responses lose set-cookie and
 * set-cookie2, and in both cases the cookie store held in the HttpContext is emptied. With the
 * flag off, the message and context are left untouched.
 */
package com.ibm.team.lpa.common.http;

import com.ibm.team.lpa.common.LpaParams;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.HttpContext;

public class CookieFilter implements HttpRequestInterceptor, HttpResponseInterceptor {

  @Override
  public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
    if (LpaParams.isClientCookieFilterEnabled(request.getParams())) {
      request.removeHeaders("Cookie"); //$NON-NLS-1$
      request.removeHeaders("cookie2"); //$NON-NLS-1$
      // The context may hold no cookie store, so it is cleared only when present.
      CookieStore cookieStore = (CookieStore) context.getAttribute(ClientContext.COOKIE_STORE);
      if (cookieStore != null) {
        cookieStore.clear();
      }
    }
  }

  @Override
  public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
    if (LpaParams.isClientCookieFilterEnabled(response.getParams())) {
      response.removeHeaders("set-cookie"); //$NON-NLS-1$
      response.removeHeaders("set-cookie2"); //$NON-NLS-1$
      CookieStore cookieStore = (CookieStore) context.getAttribute(ClientContext.COOKIE_STORE);
      if (cookieStore != null) {
        cookieStore.clear();
      }
    }
  }

}
