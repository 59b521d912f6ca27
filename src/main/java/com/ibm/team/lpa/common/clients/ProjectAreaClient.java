/*
 * Fetches project-area XML from a remote server and binds it to the ProjectArea and ProjectAreas
 * interfaces. Each method gets the authenticating client service from the current
 * LPAServiceContext and builds a GET that asks for application/xml. It takes the target host from
 * the URL and passes the response to a ProcessResponseHandler inside a callback. The parsed result
 * leaves the callback through a one-element array, because the anonymous class cannot assign a
 * local variable. URI and repository failures are both rethrown as
 * HttpInternalServerErrorException, with a message that names the URL.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;

public class ProjectAreaClient  {
   
   /**
    * Message key that is looked up in the server strings and then bound with the URL that failed.
    */
   private static final String NLS_INVALID_URI = "ProjectAreaClient.InvalidUri";

	/**
	 * Issues a GET request with the provided URL to obtain a ProjectAreas resource.
	 * 
	 * @param projectAreasUrl the URL of the project areas resource
	 * @return ProjectAreas the project areas resource
    * @throws IOException if an HTTP error occurs
	 */
   public ProjectAreas getProjectAreas(String projectAreasUrl) throws IOException {
      // The callback writes into this holder; it stays null if no response is processed.
      final ProjectAreas[] projectAreasArray = new ProjectAreas[1];
      try {
         LPAServiceContext context = LPAServiceContext.getCurrent();
         IAuthenticatingClientService authenticatingClientService = context.getAuthenticatingClientService();
         URI uri = URI.create(projectAreasUrl);
         JfsGet get = new JfsGet(projectAreasUrl, "application/xml");

         // Scheme, host and port all come from the URL; for a URL with no port, getPort gives -1,
         // which HttpHost treats as the scheme's default port.
         HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
         final ProcessResponseHandler<ProjectAreas> handler = new ProcessResponseHandler<ProjectAreas>(get);

         // The request goes out through sendAsApplication, whereas getProjectArea uses the send
         // variant with a true flag.
         authenticatingClientService.sendAsApplication(host, get, new IResponseProcessor() {
            @Override
            public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
               projectAreasArray[0] = handler.handleResponse(response);
            }
         });
      }
      catch (URISyntaxException urise) {
         // The message key and the URL are the same for both failure kinds; only the wrapped cause
         // differs.
         throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString(NLS_INVALID_URI), projectAreasUrl), urise);               
      } catch (TeamRepositoryException e) {
         throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString(NLS_INVALID_URI), projectAreasUrl), e);               
      }
      
      // The result is null when the callback never assigned a value.
      return projectAreasArray[0];
   }

	/**
	 * Issues a GET request with the provided URL to obtain a ProjectArea resource.
	 * 
	 * @param projectAreaUrl the URL of the project area resource
	 * @return ProjectArea the project area resource
    * @throws IOException if an HTTP error occurs
	 */
   public ProjectArea getProjectArea(String projectAreaUrl) throws IOException {
      final ProjectArea[] projectAreaArray = new ProjectArea[1];
      try {
         LPAServiceContext context = LPAServiceContext.getCurrent();
         IAuthenticatingClientService authenticatingClientService = context.getAuthenticatingClientService();
         URI uri = URI.create(projectAreaUrl);
         JfsGet get = new JfsGet(projectAreaUrl, "application/xml");

         HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
         final ProcessResponseHandler<ProjectArea> handler = new ProcessResponseHandler<ProjectArea>(get);

         // Uses send with a true flag rather than sendAsApplication, unlike getProjectAreas.
         authenticatingClientService.send(host, get, true, new IResponseProcessor() {
            @Override
            public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
               projectAreaArray[0] = handler.handleResponse(response);
            }
         });
      }
      catch (URISyntaxException urise) {
         throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString(NLS_INVALID_URI), projectAreaUrl), urise);               
      } catch (TeamRepositoryException e) {
         throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString(NLS_INVALID_URI), projectAreaUrl), e);               
      }
      
      // The result is null when no response reached the handler.
      return projectAreaArray[0];
	}
}
