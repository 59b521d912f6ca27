/*
 * When the client whitelist flag is set in the request's params, rejects outgoing requests whose
 * target is not a configured friend. The request URI is first made absolute and then looked up as
 * an OAuth domain in FriendsConfig; any failure raises HttpInternalServerErrorException.
 */
package com.ibm.team.lpa.common.http;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.NLS;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class Whitelist implements HttpRequestInterceptor {

  @Override
  public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
    if (LpaParams.isClientWhitelistEnabled(request.getParams())) {
      URI uri = URI.create(request.getRequestLine().getUri());
      if (uri == null || !uri.isAbsolute()) {
        // A relative request line such as /path?q=1 has no host, so HostUtil combines it with the
        // host stored under HTTP_TARGET_HOST.
        HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
        try {
          uri = HostUtil.hostToUri(targetHost, request.getRequestLine().getUri());
        } catch (URISyntaxException ex) {
          String reason = NLS.bind(Messages.getClientString("Whitelist.FriendFailed", request), uri);//$NON-NLS-1$
          throw new HttpInternalServerErrorException(reason, ex);
        }
      }
      FriendsConfig fc = FriendsConfig.getFriendsConfig();
      // A missing FriendsConfig is treated like an unknown host, so the request is refused.
      if (fc == null || fc.getFriendMatchForOauthDomain(uri) == null) {
        String reason = NLS.bind(Messages.getClientString("Whitelist.FriendFailed", request), uri);//$NON-NLS-1$
        throw new HttpInternalServerErrorException(reason);
      }
    }
  }

}
