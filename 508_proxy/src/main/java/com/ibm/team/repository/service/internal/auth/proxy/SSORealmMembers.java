/*
 * Answers a GET with the SSO realm's member URLs and cookie names as a form-encoded body. It
 * answers only on the team server or a standalone server, and only when the client accepts
 * form-urlencoded UTF-8; otherwise the base class's error helpers write the response. Member URLs
 * are the application context roots read from the local discovery data, followed by the configured
 * whitelist URLs. Services are looked up again through getService on every request.
 */
package com.ibm.team.repository.service.internal.auth.proxy;

import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.repository.common.jauth.ISSORealmMembers;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.internal.service.auth.IAuthConfigurationProperties;
import com.ibm.team.repository.internal.service.auth.impl.AuthBase;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSORealmMembers extends AuthBase
  implements ISSORealmMembers
{
  private static final Log _logger = LogFactory.getLog(SSORealmMembers.class);

  public void perform_GET(String uri, HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException
  {
      if (!isJTS())
      {
          serviceNotImplemented(httpRequest, httpResponse);
          return;
      }
      // Checks run in order, so a server of the wrong kind is rejected before content negotiation
      // is tried.
      if (!ServletRequestUtil.isMimeTypeAcceptable(httpRequest, "application/x-www-form-urlencoded", null))
      {
          unacceptableMedia(httpRequest, httpResponse, "application/x-www-form-urlencoded");
          return;
      }
      if (!ServletRequestUtil.isCharsetAcceptable(httpRequest, "UTF-8"))
      {
          unacceptableCharset(httpRequest, httpResponse, "UTF-8");
          return;
      }
      IDiscoveryHelper discoveryHelper = Discovery.getLocalHelper(getDiscoveryUri(), getPublicRepositoryURL());
      
      String[] apps = discoveryHelper.getPropertyValues("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot", null);
      
      String[] realmMembers = getAuthConfigProperties().getSSOWhiteListUrls();
      // Applications come first, then the whitelist: with 2 context roots and 1 whitelist URL the
      // array has length 3, and the whitelist URL sits at index 2. Duplicates between the two
      // sources are kept.
      String[] allMembers = new String[apps.length + realmMembers.length];
      
      System.arraycopy(apps, 0, allMembers, 0, apps.length);
      System.arraycopy(realmMembers, 0, allMembers, apps.length, realmMembers.length);
      // Trimming the trailing slash makes entries from both sources take the same form.
      for (int i = 0; i < allMembers.length; i++) allMembers[i] = UriUtil.trimTrailingSlash(allMembers[i]);

      String[] cookieNames = getAuthConfigProperties().getSSOCookieNames();
      
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(httpResponse.getOutputStream(), "UTF-8"));
      // The writer buffers its output, so status and content type are set while nothing has been
      // sent yet.
      httpResponse.setStatus(200);
      httpResponse.setContentType(String.format("%s; charset=%s", new Object[] { "application/x-www-form-urlencoded", "UTF-8" }));
      
      // Each list is written as a form-encoded, comma-separated parameter
      if (allMembers.length > 0)
      {
          StringBuffer buf = new StringBuffer(127);
          boolean first = true;
          for (int i = 0; i < allMembers.length; i++)
          {
              if (first) {
                  first = false;
              }
              else buf.append(',');
              buf.append(allMembers[i]);
          }
          // The joined list is encoded as a single value, so its commas become %2C. Each parameter
          // starts with '&', so a non-empty body also starts with '&'.
          String parm = String.format("&%s=%s", new Object[] { URLEncoder.encode("sso_realm_members", "UTF-8"), URLEncoder.encode(buf.toString(), "UTF-8") });
          writer.write(parm);
      }
      
      // An empty list writes nothing for its parameter; if both lists are empty the body is empty.
      if (cookieNames.length > 0)
      {
          StringBuffer buf = new StringBuffer(127);
          boolean first = true;
          for (int i = 0; i < cookieNames.length; i++)
          {
              if (first) {
                  first = false;
              }
              else buf.append(',');
              buf.append(cookieNames[i]);
          }
          // For example, cookie names A and B produce "&sso_realm_cookie_names=A%2CB".
          String parm = String.format("&%s=%s", new Object[] { URLEncoder.encode("sso_realm_cookie_names", "UTF-8"), URLEncoder.encode(buf.toString(), "UTF-8") });
          writer.write(parm);
      }
      
      // Without this flush the buffered text could stay unwritten, since the writer is never
      // closed here.
      writer.flush();
  }

  private IServerDescriptionService getServerDescriptionService() {
    return (IServerDescriptionService)getService(IServerDescriptionService.class);
  }

  private IAuthConfigurationProperties getAuthConfigProperties()
  {
    return (IAuthConfigurationProperties)getService(IAuthConfigurationProperties.class);
  }

  protected Log getLogger() {
    return _logger;
  }

  private String getDiscoveryUri() {
    // "discovery" is appended straight to the local server URL, with no separator added.
    return new StringBuilder().append(getLocalServerURL()).append("discovery").toString();
  }

  /**
   * Returns true when the server is either the team server or standalone.
   */
  private boolean isJTS() {
    IServerDescriptionService descriptionService = getServerDescriptionService();
    if ((!descriptionService.isThisJazzTeamServer()) && (!descriptionService.isThisStandalone())) {
      return false;
    }
    return true;
  }
}
