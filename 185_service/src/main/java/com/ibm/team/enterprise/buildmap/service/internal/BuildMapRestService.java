package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.buildmap.service.IBuildMapRestService;
import com.ibm.team.enterprise.buildmap.service.internal.nls.Messages;
import com.ibm.team.enterprise.jfs.commons.Config;
import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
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
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import net.oauth.OAuthException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

/**
 * Public service to access build map related information.
 */
public class BuildMapRestService extends TeamRawService implements
		IBuildMapRestService {

	private static final String GIF_EXTENSION = ".gif"; //$NON-NLS-1$
	private static final String DEBUG = "DEBUG"; //$NON-NLS-1$
	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

	private static final String BUILDMAP_XSL_RESOURCE_PATH = "/com/ibm/team/enterprise/buildmap/service/internal/buildmap.xsl"; //$NON-NLS-1$
	private static final String BUILDMAP_XSL = "buildmap.xsl"; //$NON-NLS-1$

	private static final String BUILDMAP2_XSL_RESOURCE_PATH = "/com/ibm/team/enterprise/buildmap/service/internal/buildmap2.xsl"; //$NON-NLS-1$
	private static final String BUILDMAP2_XSL = "buildmap2.xsl"; //$NON-NLS-1$

	private static final String BUILDMAP3_XSL_RESOURCE_PATH = "/com/ibm/team/enterprise/buildmap/service/internal/buildmap3.xsl"; //$NON-NLS-1$
	private static final String BUILDMAP3_XSL = "buildmap3.xsl"; //$NON-NLS-1$

	private static final String BUILDREPORT_PATH = "buildReport"; //$NON-NLS-1$
	private static final String BUILDREPORT_XSL_RESOURCE_PATH = "/com/ibm/team/enterprise/buildmap/service/internal/buildReport.xsl"; //$NON-NLS-1$
	private static final String BUILDREPORT_XSL = "buildReport.xsl"; //$NON-NLS-1$

	public static Log logger = LogFactory.getLog(BuildMapRestService.class);
	
	private static Vector<Locale> locales;
	private static HashMap<String, byte[]> imageDataMap = new HashMap<String, byte[]>();

	private JfsBuildMapClient makeJfsClient() throws Exception {
        return new JfsBuildMapClient(JfsClientUtil.makeDefaultClient(this, "com.ibm.teamz.buildMap")); //$NON-NLS-1$
	}

    /**
     * Handles <code>GET</code> requests.
     * Returns the requested build map, style sheet, image or build report.
     * 
     * @param uri
     *            the requested resource
     * @param request
     *            the current HTTP request
     * @param response
     *            the HTTP response
     * @throws IOException
     *             if there is an error writing to the output
     */
	public void perform_GET(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// try and get an access token first
		JfsBuildMapClient client = null;
		try {
			client = makeJfsClient();
		} catch (Exception e) {
			logger.warn("failed to obtain access token"); //$NON-NLS-1$
			logger.warn(e.getMessage());
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					NLS.bind(Messages
							.getClientString("BuildMapRestService_ACCESS_TOKEN_FAILED"), uri)); //$NON-NLS-1$
			return;
		}
		
		@SuppressWarnings("unchecked")
		Enumeration<String> acceptLanguage = request.getHeaders("Accept-Language"); //$NON-NLS-1$
		if (acceptLanguage !=null && acceptLanguage.hasMoreElements()) {
			locales = new Vector<Locale>();
			@SuppressWarnings("unchecked")
			Enumeration<Locale> e = request.getLocales();
			while (e.hasMoreElements()) {
				locales.add(e.nextElement());
			}
		} 

		if (BUILDMAP_XSL.equals(uri)) {
			sendXsl(uri, response, locales);
			return;
		} else if (BUILDMAP2_XSL.equals(uri)) {
			sendXsl2(uri, response, locales);
			return;
		} else if (BUILDMAP3_XSL.equals(uri)) {
			sendXsl3(uri, response, locales);
			return;
		} else if (uri.endsWith(GIF_EXTENSION)) {
			sendImage(uri, response);
			return;
		} else if (uri.startsWith(BUILDREPORT_PATH)) {
			String reportUri = uri.substring(BUILDREPORT_PATH.length() + 1);
			// Is it asking for the style sheet?
			if (BUILDREPORT_XSL.equals(reportUri))
				sendReportXsl(uri, response, locales);
			else
				sendBuildReport(uri, response, reportUri);
			return;
		}

		boolean getContentString = false;
		// if this is an i/o or parser output string, we need
		// use our xml string version of unmarshalling to not
		// lose datapoint information
		if (uri.endsWith("_inputs") || uri.endsWith("_outputs") || uri.endsWith("_parserOutputs")) { //$NON-NLS-1$
			getContentString = true;
		}
		// if this is a revision file, we need
		// use our xml string version of unmarshalling to not
		// lose comments
		String queryString = request.getQueryString();
		if (queryString != null && queryString.length() > 0) {
			uri = uri + "?" + queryString; //$NON-NLS-1$
		}
		if ((uri.contains("revision") && uri.contains("revision_inputs") == false) 
				|| uri.contains(DEBUG)) { //$NON-NLS-1$
			getContentString = true;
		}

		try {
			// we need to send out either the string version of what's in JFS
			// or we want to make an EMF bean representing the string version
			// and then have the handy-dandy automatic RDF/XML marshalling
			// produce the output XML for the client
			String bmString = null;
			IBuildMap bm = null;
			if (getContentString) {
				bmString = client.retriveBuildMapContent(uri);
			} else {
				bm = client.retrieveBuildMap(uri);
				bmString = BuildMapUtil.getXmlString(bm);
			}

			if (bmString != null) {
				Http.setLastModified(response, new Date(System.currentTimeMillis()));

				PrintStream printStream = new PrintStream(
						response.getOutputStream(), false, ENCODING);
				printStream.append(bm != null ? bm.getStorageRepresentation() : bmString);
				printStream.flush();
				printStream.close();
				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				response.sendError(
						HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						NLS.bind(
								Messages.getClientString("BuildMapRestService_DOES_NOT_EXIST_EXCEPTION"), uri)); //$NON-NLS-1$
			}
		} catch (Exception e) {
			log(e.getMessage());
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					escape(e.getMessage()));
		}
	}

	private void sendXsl(String uri, HttpServletResponse response, Vector<Locale> locales) throws UnsupportedEncodingException, IOException {
		String buildmap_xsl_string = Utils.getStringFromResource(
				BUILDMAP_XSL_RESOURCE_PATH, true, locales);
		if (buildmap_xsl_string != null) {
			buildResponse(response, buildmap_xsl_string);
		} else {
			response.sendError(
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					NLS.bind(
							Messages.getClientString("BuildMapRestService_DOES_NOT_EXIST_EXCEPTION"), uri)); //$NON-NLS-1$
		}
	}

	private void sendXsl2(String uri, HttpServletResponse response, Vector<Locale> locales) throws UnsupportedEncodingException, IOException {
		String buildmap2_xsl_string = Utils.getStringFromResource(
				BUILDMAP2_XSL_RESOURCE_PATH, true, locales);
		if (buildmap2_xsl_string != null) {
			buildResponse(response, buildmap2_xsl_string);
		} else {
			response.sendError(
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					NLS.bind(
							Messages.getClientString("BuildMapRestService_DOES_NOT_EXIST_EXCEPTION"), uri)); //$NON-NLS-1$
		}
	}

	private void sendXsl3(String uri, HttpServletResponse response, Vector<Locale> locales) throws UnsupportedEncodingException, IOException {
		String buildmap3_xsl_string = Utils.getStringFromResource(
				BUILDMAP3_XSL_RESOURCE_PATH, true, locales);
		if (buildmap3_xsl_string != null) {
			buildResponse(response, buildmap3_xsl_string);
		} else {
			response.sendError(
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					NLS.bind(
							Messages.getClientString("BuildMapRestService_DOES_NOT_EXIST_EXCEPTION"), uri)); //$NON-NLS-1$
		}
	}

	private void sendReportXsl(String uri, HttpServletResponse response, Vector<Locale> locales) throws UnsupportedEncodingException, IOException {
		String buildreport_xsl_string = Utils.getStringFromResource(
				BUILDREPORT_XSL_RESOURCE_PATH, true, locales);
		if (buildreport_xsl_string != null) {
			buildResponse(response, buildreport_xsl_string);
		} else {
			response.sendError(
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					NLS.bind(
							Messages.getClientString("BuildMapRestService_DOES_NOT_EXIST_EXCEPTION"), uri)); //$NON-NLS-1$
		}
	}

	private void sendImage(String uri, HttpServletResponse response) throws IOException {
		if (uri != null) {
			int i = uri.lastIndexOf('/');
			if (i > 0) {
				String resourcePath = uri.substring(i + 1);
				byte[] buf = imageDataMap.get(resourcePath);
				if (buf == null) {
					buf = Utils.getImageFromResource(resourcePath);
					imageDataMap.put(resourcePath, buf);
				}

				buildResponse(response, buf);
			}
		}
	}

	private void sendBuildReport(String uri, HttpServletResponse response, String reportUri) throws IOException {
		if ((reportUri != null)
			& reportUri.startsWith("_buildResultUUID=")) { //$NON-NLS-1$
			IRepositoryItemService fRepositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IInternalTeamBuildService fInternalTeamBuildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
			IContentService fContentService = (IContentService) getService(IContentService.class);

			String buildResultUUID = reportUri.substring("_buildResultUUID=".length()); //$NON-NLS-1$
			IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE
				.createItemHandle(UUID.valueOf(buildResultUUID), null);
			try {
				IBuildResult buildResult = (IBuildResult) fRepositoryItemService
					.fetchItem(buildResultHandle,
							IRepositoryItemService.COMPLETE);
				
				IBuildResultContribution[] contributions = fInternalTeamBuildService
					.getBuildResultContributions(
							buildResult,
							new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });

				if (contributions.length > 0) {
					for (IBuildResultContribution contribution : contributions) {
						String fileName = contribution
								.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
						if ("buildReport.xml".equals(fileName)) { //$NON-NLS-1$
							IContent content = contribution
									.getExtendedContributionData();
							ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
									8192);
							fContentService.retrieveContent(content,
									outputStream);
							String encoding = content.getCharacterEncoding();
							if (encoding == null)
								encoding = ENCODING;
							String fileContent = ""; //$NON-NLS-1$
							fileContent = outputStream.toString(encoding);
							buildResponse(response, fileContent);
							return;
						}
					}
				}
			} catch (TeamRepositoryException e) {
				// fall through to the not-found error below
			}
		}

		 response.sendError(
				HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
				NLS.bind(
						Messages.getClientString("BuildMapRestService_DOES_NOT_EXIST_EXCEPTION"), uri)); //$NON-NLS-1$
	}

	private void buildResponse(HttpServletResponse response, String xml) throws UnsupportedEncodingException, IOException {
		Http.setLastModified(response, new Date(System.currentTimeMillis()));
		PrintStream printStream;
		printStream = new PrintStream(response.getOutputStream(), false,
				ENCODING);
		printStream.append(xml);
		printStream.flush();
		printStream.close();
		response.setStatus(HttpServletResponse.SC_OK);
	}

	private void buildResponse(HttpServletResponse response, byte[] xml) throws UnsupportedEncodingException, IOException {
		Http.setLastModified(response, new Date(System.currentTimeMillis()));
		OutputStream os = response.getOutputStream();
		os.write(xml);
		os.flush();
		os.close();
		response.setStatus(HttpServletResponse.SC_OK);
	}
	
    /**
     * Retrieves a build map.
     * 
     * @param buildableFileUUID
     * @param buildDefinitionUUID
     * @return the corresponding build map, otherwise <code>null</code>
     * @see com.ibm.team.enterprise.buildmap.service.IBuildMapRestService#getBuildMap(java.lang.String,
     *      java.lang.String)
     */
	@Override
	public IBuildMap getBuildMap(String buildableFileUUID, String buildDefinitionUUID) {
		JfsBuildMapClient client = null;
		try {
			client = makeJfsClient();
		} catch (Exception e) {
			log("failed to obtain access token"); //$NON-NLS-1$
			log(e.getMessage());
			return null;
		}
		StringBuffer slugBuffer = new StringBuffer("_buildableFileUUID="); //$NON-NLS-1$
		slugBuffer.append(buildableFileUUID);
		slugBuffer.append("_buildDefinitionUUID="); //$NON-NLS-1$
		slugBuffer.append(buildDefinitionUUID);

		IBuildMap result = null;
		try {
			result = client.retrieveBuildMap(slugBuffer.toString());
		} catch (Exception e) {
			log("enterprise failed to retrieve build map for " + slugBuffer.toString()); //$NON-NLS-1$
			log(e.getMessage());
			result = null;
		}

		if (result == null) {
			// try teamz
			try {
				com.ibm.teamz.buildmap.service.IBuildMapRestService teamzBuildMapRestService = 
					(com.ibm.teamz.buildmap.service.IBuildMapRestService) getService(com.ibm.teamz.buildmap.service.IBuildMapRestService.class);
				com.ibm.teamz.buildmap.common.IBuildMap teamzBuildMap = teamzBuildMapRestService.getBuildMap(buildableFileUUID, buildDefinitionUUID);
				result = BuildMapConversion.migrate(teamzBuildMap);				
			} catch (Exception e) {
				log("teamz failed to retrieve build map for " + slugBuffer.toString()); //$NON-NLS-1$
				log(e.getMessage());
				result = null;
			}
		}
		
		return result;
	}

	/**
     * Retrieves a build map for a given <code>slug</code>.  If the requested build map is not found in
     * enterprise, the service will fail over to try to locate the build map in teamz.
	 * 
	 * @param slug formatted as <code>_buildableFileUUID=[buildableUUID]_buildDefinitionUUID=[bdUUID]</code>.
	 * @return the build map associated with the <code>slug</code> or <code>null</code> if one
	 * can not be constructed from the slug.
	 */
	@Override
	public IBuildMap getBuildMapForSlug(String slug) {
		JfsBuildMapClient client = null;
		try {
			client = makeJfsClient();
		} catch (Exception e) {
			log("failed to obtain access token"); //$NON-NLS-1$
			log(e.getMessage());
			return null;
		}
		
		try {
			IBuildMap result = client.retrieveBuildMap(slug);
			if (result == null) {
				// failover to teamz
				com.ibm.teamz.buildmap.service.IBuildMapRestService teamzBuildMapRestService = 
						(com.ibm.teamz.buildmap.service.IBuildMapRestService) getService(com.ibm.teamz.buildmap.service.IBuildMapRestService.class);
					com.ibm.teamz.buildmap.common.IBuildMap teamzBuildMap = teamzBuildMapRestService.getBuildMapForSlug(slug);
					result = BuildMapConversion.migrate(teamzBuildMap);				
			}
			return result;
		} catch (Exception e) {
			logger.error(new StringBuilder("Failed to retrieve build map for '") //$NON-NLS-1$
					.append(slug).append("'.  The actual error is: ") //$NON-NLS-1$
					.append(e.getLocalizedMessage()).toString(), e);
			return null;
		}
	}

    /**
     * Handles <code>POST</code> requests.
     * Creates a new <code>BuildMap</code> from the XML in the request body.
     * 
     * @param uri
     * @param request
     *            the current HTTP request
     * @param response
     *            the HTTP response
     * @throws IOException 
     */
	public void perform_POST(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// try and get an access token first
		JfsBuildMapClient buildMapClient = null;
		try {
			buildMapClient = makeJfsClient();
		} catch (Exception e) {
			logger.warn("failed to obtain access token"); //$NON-NLS-1$
			logger.warn(e.getMessage());
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					NLS.bind(
							Messages.getClientString("BuildMapRestService_ACCESS_TOKEN_FAILED"), uri)); //$NON-NLS-1$
			return;
		}
		
		try {
			IBuildMap buildMap = createBuildMapFromRequest(request);
			buildMapClient.createNewBuildMap(buildMap);
			Http.setLastModified(response, new Date());
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			logger.error(new StringBuilder("failed to create the build map for ").append(uri).toString()); //$NON-NLS-1$
			logger.error(e.getMessage());
			e.printStackTrace();
			response.sendError(
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					NLS.bind(
							Messages.getClientString("BuildMapRestService_CREATE_EXCEPTION"), //$NON-NLS-1$
							new String[] { uri, e.getMessage() }));
			return;
		}
	}
	
    /**
     * Handles <code>PUT</code> requests.
     * Updates the <code>BuildMap</code> identified by the uri from the XML in the request body.
     * 
     * @param uri
     * @param request
     *            the current HTTP request
     * @param response
     *            the HTTP response
     * @throws IOException 
     */
	public void perform_PUT(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// try and get an access token first
		JfsBuildMapClient buildMapClient = null;
		try {
			buildMapClient = makeJfsClient();
		} catch (Exception e) {
			logger.warn("failed to obtain access token"); //$NON-NLS-1$
			logger.warn(e.getMessage());
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					NLS.bind(
							Messages.getClientString("BuildMapRestService_ACCESS_TOKEN_FAILED"), uri)); //$NON-NLS-1$
			return;
		}
		
		try {
			IBuildMap buildMap = createBuildMapFromRequest(request);
			buildMapClient.updateBuildMap(buildMap, uri);
			Http.setLastModified(response, new Date());
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			logger.error(new StringBuilder("failed to update the build map for ").append(uri).toString()); //$NON-NLS-1$
			logger.error(e.getMessage());
			e.printStackTrace();
			response.sendError(
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					NLS.bind(
							Messages.getClientString("BuildMapRestService_UPDATE_EXCEPTION"), //$NON-NLS-1$
							new String[] { uri, e.getMessage() }));
			return;
		}
	}
	
    /**
     * Handles <code>DELETE</code> requests.
     * Delete the <code>BuildMap</code> with the corresponding id in the JFS.
     * 
     * @param uri
     * @param request
     *            the current HTTP request
     * @param response
     *            the HTTP response
     * @throws IOException 
     */
	public void perform_DELETE(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// try and get an access token first
		JfsBuildMapClient buildMapClient = null;
		try {
			buildMapClient = makeJfsClient();
		} catch (Exception e) {
			logger.warn("failed to obtain access token"); //$NON-NLS-1$
			logger.warn(e.getMessage());
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					NLS.bind(
							Messages.getClientString("BuildMapRestService_ACCESS_TOKEN_FAILED"), uri)); //$NON-NLS-1$
			return;
		}
		
		try {
			buildMapClient.deleteBuildMap(uri);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Throwable e) {
			logger.error(new StringBuilder("failed to delete the build map for ").append(uri).toString()); //$NON-NLS-1$
			logger.error(e.getMessage());
			response.sendError(
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					NLS.bind(
							Messages.getClientString("BuildMapRestService_DELETE_EXCEPTION"), //$NON-NLS-1$
							new String[] { uri, e.getMessage() }));
			return;
		}
	}

	/**
	 * Reads the entire request input stream to obtain a complete XML document and unmarshal it into a build map object.
	 * @param request the http request
	 * @return the build map object.
	 * @throws IOException on a read failure
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	private IBuildMap createBuildMapFromRequest(HttpServletRequest request) throws IOException, SAXException, ParserConfigurationException {
		int contentLength = request.getContentLength();
		// Create a StringBuffer to efficiently create the XML string.
		// We want to avoid resizing the buffer if we can so we will construct
		// the initial StringBuffer with a capacity of the request's content length.
		StringBuffer buffer = null;
		if (contentLength != -1) {
			buffer = new StringBuffer(contentLength + 1);
		} else {
			// the content length is unknown, so start with a default capacity
			buffer = new StringBuffer(1024);
		}
		
		// read the input stream.
		ServletInputStream sis = request.getInputStream();
		String encoding = request.getCharacterEncoding();
		if (encoding == null)
			encoding = ENCODING;
		byte[] bytes = new byte[1024];
		int count = sis.read(bytes);
	    while (count != -1) {
	    	buffer.append(new String(bytes, 0, count, encoding));
	    	count = sis.read(bytes);
	    }
		return BuildMapUtil.createBuildMapFromRDFXML(buffer.toString());
	}
	
	@SuppressWarnings("unused")
	private OAuthInfo setupOAuth() throws TeamRepositoryException, IOException, URISyntaxException, JfsHttpException, HttpException, OAuthException {
		logger.debug("reading OAuth consumer properties"); //$NON-NLS-1$
		OAuthInfo oauthInfo = new OAuthInfo();
		
		// create the Config
		String repoURLString = getPublicRepositoryURL();
		Config.setRespositoryLocation(repoURLString);
		Config config = Config.getInstance();
		String userId = "ADMIN"; //$NON-NLS-1$
		IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = getOAuthImplicitKeyService().getKeyAndSecret("com.ibm.teamz.buildMap", userId); //$NON-NLS-1$
		OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);
		oauthInfo.setConsumer(consumerProperties);
		//get an authorized request token
		String token = getOAuthImplicitKeyService().getAuthorizedRequestToken(consumerProperties.consumerKey, userId);
		//Create the Request Token
		OAuthRequestToken requestToken = new OAuthRequestToken(token, consumerProperties.consumerSecret);
		//Upgrade request token to access token
		OAuthAccessToken accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(config.getProvider(), oauthInfo.getConsumer(), requestToken);
		oauthInfo.setAccessToken(accessToken);
		 
		logger.debug("obtained accessToken"); //$NON-NLS-1$
		 
		return oauthInfo;
	}
	
	@SuppressWarnings("unchecked")
	private IOAuthImplicitKeyService getOAuthImplicitKeyService() {
		return (IOAuthImplicitKeyService) getService(IOAuthImplicitKeyService.class);
	}

	private void log(String message) {
		logger.debug(message);
	}

	/**
	 * Escapes plain text as XML text for an error response
	 * 
	 * @param text
	 *            the raw plain text to process
	 * @return the escaped XML text
	 * @see XMLString#createFromPlainText(String)
	 */
	private String escape(String text) {
		return XMLString.createFromPlainText(text).getXMLText();
	}

}
