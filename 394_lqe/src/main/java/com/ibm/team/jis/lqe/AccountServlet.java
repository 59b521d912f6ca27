/*
 * Answers a GET with the current user's account data. It asks the configured discovery service for
 * the current-user endpoint, calls that endpoint as the incoming principal to learn the user's
 * URL, then fetches that URL and relays its status and body as JSON. Both outbound calls share one
 * admin HttpClient and one per-user HttpContext, and each response entity is consumed in its own
 * finally block. Exceptions raised inside the main try become an error response through
 * HttpErrorWriter.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.http.HttpErrorHandler;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.jazz.discovery.JazzDiscoveryUtil;
import com.ibm.team.jis.lqe.resource.RdfJsonEntity;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Servlet that returns account information for the current user.
 * 
 */
public class AccountServlet extends AbstractServlet
{

    private static final long serialVersionUID = 1L;
    
    @Override
    @SuppressWarnings("resource")
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        // Reads the configuration stored on the servlet context; the client, the user context and
        // the discovery lookup all take their settings from it.
        Configuration config = (Configuration) getServletContext().getAttribute("lqe.configuration"); //$NON-NLS-1$
        // The client is built before the try, so an exception thrown here is not turned into an
        // error response by the catch at the end.
        HttpClient httpClient = HttpRequestUtil.getAdminHttpClient(config);
        try
        {
            // Get a clientprotocol context, so as to represent the incoming authenticated user
            HttpContext httpContext = HttpRequestUtil.createJtsUserHttpContext(request.getUserPrincipal(), config);
            // The discovery service address comes from the jts.discoveryService key and is
            // resolved into the URL of the current-user service.
            String currentUserUri = JazzDiscoveryUtil.getCurrentUserServiceUrl(config, config.getString("jts.discoveryService")); //$NON-NLS-1$
            HttpGet whoamiRequest = new HttpGet(currentUserUri);
            HttpResponse whoamiResponse = null;
            try
            {
                // Runs under the user context, so the remote service reports the identity of the
                // caller rather than the admin account.
                whoamiResponse = httpClient.execute(whoamiRequest, httpContext);
                int sc = whoamiResponse.getStatusLine().getStatusCode();
                // Only 200 and 304 continue; any other status, such as 401 or 500, is passed with
                // the raw response to responseToException.
                if (sc != 200 && sc != 304)
                {
                    HttpErrorHandler.responseToException(whoamiResponse, null);
                }
                else
                {
                    // A success status with no body, for example a 304 without content, gives no
                    // user URL to follow, so it is reported as an internal error.
                    if (whoamiResponse.getEntity() == null)
                    {
                        HttpErrorWriter.internalError(request, response, "Unexpected response from delegated authentication provider Jazz Team Server"); //$NON-NLS-1$
                    }
                    else
                    {
                        // The response body holds the user URL
                        String userUrl = EntityUtils.toString(whoamiResponse.getEntity());
                        
                        // Return the RDF/JSON content of the user URL 
                        HttpGet userRequest = new HttpGet(userUrl);
                        HttpResponse userResponse = null;
                        try
                        {
                            userResponse = httpClient.execute(userRequest, httpContext);
                            sc = userResponse.getStatusLine().getStatusCode();
                            // The user fetch's status is copied verbatim, so a 404 from the user
                            // URL reaches the caller as a 404.
                            response.setStatus(sc);
                            HttpEntity entity = userResponse.getEntity();
                            if (entity != null)
                            {
                                // The JSON content type is set only when there is a body; without
                                // one the caller gets just the relayed status.
                                response.setContentType("application/json"); //$NON-NLS-1$
                                RdfJsonEntity jsonEntity = new RdfJsonEntity(entity, "application/json"); //$NON-NLS-1$
                                response.getWriter().write(EntityUtils.toString(jsonEntity));
                            }   
                        }
                        finally
                        {
                            // Consuming the entity releases its connection back to the shared
                            // client. Errors during cleanup are swallowed so they cannot replace
                            // the result already written.
                            if (userResponse != null && userResponse.getEntity() != null)
                            {
                                try
                                {
                                    EntityUtils.consume(userResponse.getEntity());
                                }
                                catch (Exception e) 
                                {
                                }
                            }
                        }
                    }
                }
            }
            finally
            {
                // Runs after the inner finally, so the first response's entity is released only
                // after the user request has completed.
                if (whoamiResponse != null && whoamiResponse.getEntity() != null)
                {
                    try
                    {
                        EntityUtils.consume(whoamiResponse.getEntity());
                    }
                    catch (Exception e)
                    {
                    }
                }
            }            
        }
        catch (Exception e)
        {
            // Catches every failure inside the try, including discovery, network and writer
            // errors, and writes it as an error response.
            HttpErrorWriter.writeUnknownExceptionAsError(request, response, e);
        }
    }

}
