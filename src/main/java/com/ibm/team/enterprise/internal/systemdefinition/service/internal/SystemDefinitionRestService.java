/*
 * Serves read-only HTTP GET requests for build report resources: cached GIF images, a locale-aware
 * XSL stylesheet, and a build's components XML read from the build result's stored contributions.
 * perform_GET first checks that a storage client can be built, records the caller's locales, then
 * dispatches on the request path to one of the send methods. Each send method ends in one of the
 * two buildResponse overloads, or sends an error status with a localized message that names the
 * path.
 */
package com.ibm.team.enterprise.internal.systemdefinition.service.internal;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.internal.systemdefinition.service.ISystemDefinitionRestService;
import com.ibm.team.enterprise.internal.systemdefinition.service.JfsSystemDefinitionClient;
import com.ibm.team.enterprise.internal.systemdefinition.service.nls.Messages;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

@SuppressWarnings("serial")
public class SystemDefinitionRestService extends TeamRawService implements
		ISystemDefinitionRestService {

	public static Log logger = LogFactory.getLog(SystemDefinitionRestService.class);

	private static final String UTF_8 = "UTF-8";

	private static final String GIF_EXTENSION = ".gif";

	/**
	 * Classpath location of the stylesheet; it is read through Utils with the recorded locales so
	 * that the stylesheet comes back localized.
	 */
	private static final String COMPONENTSREPORT_XSL_RESOURCE_PATH = "/com/ibm/team/enterprise/internal/systemdefinition/service/internal/buildComponents.xsl";
	/**
	 * Image bytes keyed by the request path, filled on first request and shared by every instance
	 * of this service.
	 */
	private static HashMap<String, byte[]> imageDataMap = new HashMap<String, byte[]>();
	
	/**
	 * Static, so the list set by one request is shared with later requests and instances until a
	 * request with an Accept-Language header replaces it.
	 */
	private static Vector<Locale> locales;
	
	/*
	 * Create client to talk to the JFS system definition storage
	 */
	private JfsSystemDefinitionClient makeJfsClient() throws Exception {
		// Each call builds a new client bound to this service and its component id.
		return new JfsSystemDefinitionClient(JfsClientUtil.makeDefaultClient(this, getComponentId()));
	}
	
	
	/**
	 * Matching of the three fixed paths ignores case, but the ".gif" suffix test is case-sensitive
	 * and runs first, so a path ending in ".gif" always goes to the image branch.
	 */
	public void perform_GET(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		try {
			// Building the client is a precondition here: if it throws, the request ends with a
			// 500 and nothing else is served.
			makeJfsClient();
		} catch (Exception e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					NLS.bind(
							Messages.getClientString("BuildMapRestService_ACCESS_TOKEN_FAILED"), //$NON-NLS-1$
							uri));
			return;
		}

		// Remember the client's preferred locales; they are used to localize the report XSL.
	    Enumeration<String> acceptLanguage = request.getHeaders("Accept-Language");  //$NON-NLS-1$
		  // Without this header the stored list is left as it was, so the stylesheet uses whatever
		  // an earlier request recorded, or null if none did.
		  if(acceptLanguage != null && acceptLanguage.hasMoreElements())
		    {
			locales = new Vector<Locale>();
		    Enumeration<Locale> e = request.getLocales();
		    while(e.hasMoreElements())
		    {
		      locales.add(e.nextElement());
		    }
		  }
		  
		if (uri.endsWith(GIF_EXTENSION)) {
			sendImage(uri, response);
		} else if (uri.equalsIgnoreCase("buildComponent")) {
			String queryStr = request.getQueryString();
			// The raw query string is passed on; the report method parses it itself.
			sendComponentsBuildReport(uri, response, queryStr);
		} else
		if (uri.equalsIgnoreCase("buildComponents.xsl")) {
			sendComponentsReportXsl(uri, response, locales);
		} else
			// if the user tried to internal browser preview in external browser
			// 
			// error - 501 - The functionality required to fulfill the request is not supported. 
			if (uri.equalsIgnoreCase("systemdefinitions")) {
				response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED ,
					Messages.getClientString("SystemDefinitionService_CANT_DISPLAY_SYSDEF_IN_EXTERNAL_BROWSER")); //$NON-NLS-1$
				return;
			}
	}

	private void sendImage(String uri, HttpServletResponse response) throws IOException {
		if (uri != null) {
			// A cache miss loads the image from resources and stores it, so later requests for the
			// same path skip the resource read.
			byte[] buf = imageDataMap.get(uri);
			if (buf == null) {
				buf = Utils.getImageFromResource(uri);
				imageDataMap.put(uri, buf);
			}
			buildResponse(response, buf);
		}
	}

	private void sendComponentsReportXsl(String uri, HttpServletResponse response, Vector<Locale> locales) throws UnsupportedEncodingException, IOException {
		// A null result means the stylesheet could not be read, which is answered with a 500.
		String buildreport_xsl_string = Utils.getStringFromResource(
				COMPONENTSREPORT_XSL_RESOURCE_PATH, true, locales);
		if (buildreport_xsl_string != null) {
			buildResponse(response, buildreport_xsl_string);
		} else {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					NLS.bind(
							Messages.getClientString("BuildMapRestService_DOES_NOT_EXIST_EXCEPTION"), //$NON-NLS-1$
							uri));
		}
	}

	private void buildResponse(HttpServletResponse response, String xml)
			throws UnsupportedEncodingException, IOException {
		// Last-Modified is set to the time of sending, not to when the content changed.
		Http.setLastModified(response, new Date(System.currentTimeMillis()));
		// Characters are encoded as UTF-8 here, whatever encoding the source content had.
		PrintStream printStream = new PrintStream(response.getOutputStream(),	false, UTF_8);
		printStream.append(xml);
		printStream.flush();
		printStream.close();
		response.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Writes the bytes unchanged, with no character encoding step.
	 */
	private void buildResponse(HttpServletResponse response, byte[] xml)
			throws UnsupportedEncodingException, IOException {
		Http.setLastModified(response, new Date(System.currentTimeMillis()));
		OutputStream os = response.getOutputStream();
		os.write(xml);
		os.flush();
		os.close();
		response.setStatus(HttpServletResponse.SC_OK);
	}

	private void sendComponentsBuildReport(String uri, HttpServletResponse response, String queryStr) throws IOException {
		// Only a query that starts with this exact key is handled; for example
		// "buildResultUUID=_a1" leaves "_a1" after the 16-character prefix is cut off.
		if (queryStr != null && queryStr.startsWith("buildResultUUID=")) {
			IRepositoryItemService fRepositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IInternalTeamBuildService fInternalTeamBuildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
			IContentService fContentService = (IContentService) getService(IContentService.class);
			String buildResultUUID = queryStr.substring("buildResultUUID=".length());
			IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE
					.createItemHandle(UUID.valueOf(buildResultUUID), null);
			IBuildResult buildResult;
			try {
				buildResult = (IBuildResult) fRepositoryItemService
						.fetchItem(buildResultHandle,
								IRepositoryItemService.COMPLETE);
				IBuildResultContribution[] contributions = fInternalTeamBuildService
						.getBuildResultContributions(
								buildResult,
								new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });
				if (contributions.length > 0) {
					// The first contribution named buildComponents.xml is served and the method
					// returns, so any later contributions with that name are ignored.
					for (IBuildResultContribution contribution : contributions) {
						String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
						if ("buildComponents.xml".equals(fileName)) { //$NON-NLS-1$
							IContent content = contribution.getExtendedContributionData();
							ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
									8 * 1024);
							fContentService
									.retrieveContent(content, outputStream);
							// fetch encoding from the content
							// if unavailable, we'll assume using UTF-8
							String encoding = content.getCharacterEncoding();
							if (encoding == null) {
								encoding = UTF_8;
							}
							String fileContent = "";//$NON-NLS-1$
							fileContent = outputStream.toString(encoding);
							buildResponse(response, fileContent);
							return;
						}
					}
				}
			} catch (TeamRepositoryException e) {
			}
		}
		// Reached when the query is missing or has a different key, when no contribution has the
		// expected file name, or when a repository call throws.
		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
				NLS.bind(
						Messages.getClientString("BuildMapRestService_DOES_NOT_EXIST_EXCEPTION"), //$NON-NLS-1$
						uri));
	}
}
