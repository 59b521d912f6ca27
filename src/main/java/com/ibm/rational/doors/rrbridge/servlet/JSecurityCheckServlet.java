package com.ibm.rational.doors.rrbridge.servlet;

import com.ibm.rational.doors.rrbridge.IConstants;
import com.ibm.rational.doors.rrbridge.client.DwaHttpsClient;
import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;
import com.ibm.rational.doors.rrbridge.logging.Message;
import com.ibm.team.repository.common.util.Base64;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.wink.client.ClientConfig;
import org.apache.wink.client.RestClient;
import org.apache.wink.client.httpclient.ApacheHttpClientConfig;

/**
 * This class authenticates with DWA and stores the <code>RestClient</code> in the 
 * <code>HttpSession</code>.
 */
public class JSecurityCheckServlet extends HttpServlet implements IConstants
{
  /**
   * The <code>logger</code> is used to log and debug error and status messages.  The
   * message format comes from the {link com.ibm.rational.doors.rrbridge.logging.Message}
   * enum.  This variable is instantiated in the constructor and never modified.
   */
  private final Logger logger;
  
  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor for the Servlet. Under the hood, the logger is initialized by using the 
   * {@link LoggerFactory} and by using this class as the specific class being logged.
   */
  public JSecurityCheckServlet()
  {
    this(LoggerFactory.getInstance().getLogger(JSecurityCheckServlet.class));
  }
  
  /**
   * Constructor for the Servlet. 
   * 
   * @param logger
   */
  JSecurityCheckServlet(Logger logger)
  {
    super();
    this.logger = logger;
  }
  
  protected void doGet(final HttpServletRequest request,
                       final HttpServletResponse response)
  throws ServletException, IOException
  {
    handleRequest(request, response);
  }

  protected void doPost(final HttpServletRequest request,
                        final HttpServletResponse response)
  throws ServletException, IOException
  {
    handleRequest(request, response);
  }
  
  private void handleRequest(final HttpServletRequest request, 
                             final HttpServletResponse response) 
  throws ServletException, IOException
  {
    try
    {
      logger.traceEntry();
      
      // Parse parameters, and create corresponding clients
      final String j_username = request.getParameter("j_username");
      final String j_password = request.getParameter("j_password");
      final URL dwaUrl = getDwaUrl(request); 
      final String sslProtocol = getSslProtocols();
      final String cipherSuites = getCipherSuites();

      // Configurable j_acegi_security_check
      String j_acegi_security_check = getServletConfig().getInitParameter("doors.dwa.j_acegi_security_check");
      if (j_acegi_security_check == null)
        j_acegi_security_check = "j_acegi_security_check";
      
      // Build the URL of the DWA security check
      final URL securityCheckUrl = new URL(dwaUrl.toString() + "/" + j_acegi_security_check);
      
      final DwaHttpsClient dwaHttpsClient = createHttpsClient(dwaUrl, sslProtocol, cipherSuites);
      
      final boolean loginSucceeded = dwaHttpsClient.login(securityCheckUrl, j_username, j_password);
      
      // If the DWA login was successful, store the rest client in the 
      // session and redirect to the originally requested URL
      if (loginSucceeded)
      {
        final RestClient restClient = createRestClient(dwaHttpsClient);
              
        // Store the DWA url and user name in RestClient properties
        final Properties properties = restClient.getConfig().getProperties();
        properties.setProperty("doors.dwa.url", dwaUrl.toString());
        properties.setProperty("j_username", j_username);

        final HttpSession session = request.getSession();
        session.setAttribute("dwa_rest_client", restClient);
        
        // Store the basic authentication string in the session if an original request URL exists
        final Object originalRequestUrl = session.getAttribute("requestUrl");
        if (originalRequestUrl != null)
        {
          // Base64 encode the authentication string (username:password)
          final byte[] base64Encoded = Base64.encode(String.format("%s:%s", j_username, j_password).getBytes("UTF8"));
          final String xdcAuthentication = new String(base64Encoded, "UTF8");
          
          session.setAttribute("dwa.rrv1.xdc.authentication", xdcAuthentication);
          
          response.sendRedirect(session.getAttribute("requestUrl").toString());
        }
      }
      else
      {
        // Send an unauthorised status if authentication fails
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      }
    }
    finally
    {
      logger.traceExit();
    }
  }
  
  /**
   * determines the URL to be used for the dwa connection. This method will determine the DWA URL
   * using the following steps:
   * <ol>
   * <li> Look for the system property <code>doors.dwa.url</code>.  If so then use this as the URL.
   * <li> else look for an initialisation parameter <code>doors.dwa.url</code>.  If is exists, use this
   * parameter as the DWA URL.
   * <li> else use the protocol, host and port of the URL to which the browser had issued the
   * request, with the path <code>/dwa</code>.
   * </ol>
   * 
   * @param request contains the HTTP servlet request.
   * @return the URL of the DWA server to be accessed.
   */
  private URL getDwaUrl(final HttpServletRequest request) throws MalformedURLException
  {
    try
    {
      String dwaUrl = System.getProperty("doors.dwa.url");
      if (dwaUrl == null)
      {
        dwaUrl = getServletConfig().getInitParameter("doors.dwa.url");
      }
    
      if (dwaUrl != null)
      {
        // remove trailing slash or slashes offered by the user
        dwaUrl = dwaUrl.replaceAll("/+$", "");

        if (logger.isInfoEnabled())
        {
          logger.info(Message.DWA_URL_PROVIDED, "doors.dwa.url", getServletName(), dwaUrl);
        }
      }
      else
      {
        final URL reqUrl = new URL(request.getRequestURL().toString());
        int port = reqUrl.getPort();
        if (port == -1)
          port = reqUrl.getDefaultPort();
        dwaUrl = new URL(reqUrl.getProtocol(), 
                         reqUrl.getHost(), 
                         reqUrl.getPort(),
                         "/dwa").toString();
        if (logger.isInfoEnabled())
        {
          logger.info(Message.DWA_URL_NOT_PROVIDED, "doors.dwa.url", getServletName(), dwaUrl.toString());
        }
      }
      return new URL(dwaUrl);
    }
    finally
    {
      logger.traceExit();
    }
  }
  
  private String getSslProtocols()
  {
    try
    {
      logger.traceEntry();

      String sslProtocols = System.getProperty("https.protocols");
      if (sslProtocols == null)
      {
        sslProtocols = getServletConfig().getInitParameter("https.protocols");
      }
      if (logger.isTraceEnabled() && sslProtocols != null)
      {
        logger.trace("Setting the https client connection ssl protocol value to ["
                  + sslProtocols + "]");
      }
      return sslProtocols;
    }
    finally
    {
      logger.traceExit();
    }
  }
  
  private String getCipherSuites()
  {
    try
    {
      logger.traceEntry();

      String cipherSuites = System.getProperty("https.cipherSuites");
      if (cipherSuites == null)
      {
        cipherSuites = getServletConfig().getInitParameter("https.cipherSuites");
      }
      if (logger.isTraceEnabled() && cipherSuites != null)
      {
        logger.trace("Setting the https client connection cipher suite value to ["
                  + cipherSuites + "]");
      }
      return cipherSuites;
    }
    finally
    {
      logger.traceExit();
    }
  }
  
  DwaHttpsClient createHttpsClient(final URL dwaUrl, final String sslProtocols, final String cipherSuites)
  {
    return new DwaHttpsClient(dwaUrl, sslProtocols, cipherSuites);
  }
  
  RestClient createRestClient(final DwaHttpsClient httpsClient)
  {
    final ClientConfig config = new ApacheHttpClientConfig(httpsClient);
    return new RestClient(config);
  }

}
