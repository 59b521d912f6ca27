/*
 * Serves Cognos reports to the report framework. Report paths come from the stored report design,
 * which getCognosReportDescriptor parses. getCustomParameterUI and getRenderedReport return HTML
 * with an iframe that points at either a prompt or run operation of ICognosReportService, or
 * straight at the Cognos viewer. rawRenderReport either redirects the request to the Jazz Team
 * Server or runs the report as PDF through CognosReportServiceHelper and streams the decoded
 * bytes. Embed-viewer, host and namespace settings are asked of ICognosReportService on every
 * call, and report views get neither prompts nor raw rendering.
 */
package com.ibm.team.reports.service.cognos.internal;

import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.org.apache.axis.encoding.Base64;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.dto.IReportEngineDescriptor;
import com.ibm.team.reports.common.internal.dto.CustomParamsDTO;
import com.ibm.team.reports.service.AbstractReportEngineService;
import com.ibm.team.reports.service.IReportEngineService;
import com.ibm.team.reports.service.IReportJobProgressMonitor;
import com.ibm.team.reports.service.cognos.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthServiceProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Report Engine Service which integrates reports from Cognos
 */
public class CognosReportEngineService  extends AbstractReportEngineService implements IReportEngineService {
		
	/**
	 * Sent as the __reportEngine value in the query string that rawRenderReport builds for a
	 * redirect.
	 */
	private String COGNOS_FILE_EXTENSION = "cognos";

	/**
	 * Saves a temporary query descriptor that holds the given parameters, then returns an iframe
	 * that loads the Cognos prompt for that descriptor's UUID. getCognosReportDescriptor runs
	 * outside the try, so its failure propagates without being logged here.
	 */
	@Override
	public CustomParamsDTO getCustomParameterUI(IReportDescriptor reportDescriptor, IReportQueryDescriptor queryDescriptor) throws TeamRepositoryException {

		CognosReportDescriptor cognosDescriptor;
		cognosDescriptor = getCognosReportDescriptor( reportDescriptor );

		try
		{
			CustomParamsDTO params = createCustomParams();

			String id = reportDescriptor.getItemId().getUuidValue();
			String reportPath = cognosDescriptor.getReportPath();

			// For report views the params come back as created: no HTML, no temporary query saved,
			// and missingRequired left unset.
			if(CognosReportServiceHelper.isReportView(reportPath)) {
				return params;
			}
			
			IReportQueryDescriptor tempQueryDescriptor = (IReportQueryDescriptor) IReportQueryDescriptor.ITEM_TYPE.createItem();
			tempQueryDescriptor.setReport((IReportDescriptorHandle) reportDescriptor.getItemHandle());
			// A null descriptor or an empty parameter map marks required answers as missing.
			// Otherwise the answers are copied into the temporary descriptor so they travel with
			// its UUID.
			if(queryDescriptor == null || queryDescriptor.getParameters().isEmpty()) {
				params.setMissingRequired(true);
			} else {
				tempQueryDescriptor.getParameters().putAll(queryDescriptor.getParameters()); // set params related to the promptAnswers
				params.setMissingRequired(false);
			}
			
			
			// Saved before the URL is built, because the URL carries this descriptor's UUID as
			// queryUUID.
			getReportService().saveTempReportQueryDescriptor(tempQueryDescriptor);

			String srcBase = getPublicRepositoryURL();
			String src = srcBase + "service/com.ibm.team.reports.service.cognos.internal.ICognosReportService?redirect=true&op=prompt&report="+ reportPath + 
									"&queryUUID=" + tempQueryDescriptor.getItemId().getUuidValue();
			
			String html =  "<div style=\"text-align:left;font-size:8pt;padding-left:19px;color:#999999\">"+Messages.getString("CognosReportEngineService_1")+"</div>"
					+ "<iframe id=\""+ id +"\" data-dojo-attach-point=\"promptFrame\" " +
					" frameborder=\"0\" name=\""+ id +"\" scrolling=AUTO src=\"" + src + "\"" +
					"style=\"height:100%;width:100%;border:hidden;\" >${messages.loading}</iframe>";	
			
			// With no internal host configured, a message replaces the iframe. The temporary query
			// is still saved and its UUID is still set on params.
			if ( getLatestInternalHostAndPort() == null ) {
				html = "<div style='font-size: 12px; color: black; font-family: Arial,Helvetica,sans-serif;'>"+Messages.getString("CognosReportEngineService_0")+"</div>";
			}
			
			params.setHtml( html );
			params.setTempQueryUUID( tempQueryDescriptor.getItemId() );

			return params;

		}
		catch (Exception e) {
			getLog().error(e.getMessage(), e);
			throw new TeamRepositoryException(e);
		}
	}




	/**
	 * Builds the iframe for a rendered report. Without the embedded viewer, the URL goes to the
	 * run operation on the Jazz Team Server, or on the context root when that URI is null. With
	 * the embedded viewer, it targets the Cognos viewer on the external host.
	 */
	@Override
	public String getRenderedReport(IReportDescriptor reportDescriptor,
			Map<String, String> parameters, boolean showArchived, boolean rcpCall, String urlPrefix, String serverURL,
			String requestId, IReportJobProgressMonitor job, String globalConfig) throws TeamRepositoryException {

		CognosReportDescriptor cognosDescriptor;
		cognosDescriptor = getCognosReportDescriptor( reportDescriptor );

		try
		{
			String id = reportDescriptor.getItemId().getUuidValue();

			String src = null;
			String reportPath = cognosDescriptor.getReportPath();

			if(!getLatestEmbedViewer()){				 							 							 			
	        	String srcBase = getServerDescriptionService().getJazzTeamServerURI();
	            if(srcBase==null)
	            {
	                srcBase = getRepositoryContextRoot();
	            }
				src = srcBase + "service/com.ibm.team.reports.service.cognos.internal.ICognosReportService?op=run&report=" + reportPath;

				// Every entry is appended URL-encoded, including Zoom, which also sets the frame
				// height below.
				for ( Map.Entry<String,String> param: parameters.entrySet() ) {
					src += '&' +URLEncoder.encode(param.getKey(), "UTF-8") + '=' + URLEncoder.encode(param.getValue(), "UTF-8");
				}	
			}else{
				src = getLatestExternalHostAndPort();					
				String action = null;
				String object = null;

				String additionalParams = null;

				// A report is run with prompting off and its parameters attached. A view shows
				// defaultOutput of its path and passes no parameters. Example: path /r with x=1
				// ends
				// "...ui.action=run&ui.object=/r...&oauth_consumer=com.ibm.rational.reporting&run.prompt=false&x=1".
				if ( !CognosReportServiceHelper.isReportView(reportPath)) {
					// Action run for a report
					action = "run";
					object = reportPath;
					additionalParams = "run.prompt=false";

					// Add the parameters
					for ( Map.Entry<String,String> param: parameters.entrySet() ) {
						additionalParams += '&' + URLEncoder.encode(param.getKey(), "UTF-8") + '=' + URLEncoder.encode(param.getValue(), "UTF-8");
					}
				}
				else {
					// Action view for a View Template
					action = "view";
					object = "defaultOutput("+reportPath+")";
				}

				src += "?b_action=cognosViewer&ui.action=" + action + "&ui.object=" + object;	 

				// Hide the report Header and toolbar
				src += "&cv.header=false&cv.toolbar=false";

				// Add the namespace
				src += "&CAMNamespace=" + getNamespace();

				src += "&async.primaryWaitThreshold=0&async.secondaryWaitThreshold=0";
				src += "&application=clm";
				src += "&oauth_consumer=com.ibm.rational.reporting";

				if ( additionalParams != null ) {
					src += '&' + additionalParams;
				}
			}

			String height = null;

			// Zoom is compared without regard to case: "false" gives 310px, "true" gives 500px,
			// and anything else, including an absent key, gives 710px.
			String zoomState = parameters.get("Zoom");
			if("false".equalsIgnoreCase(zoomState)){
				height = "310";
			}else if("true".equalsIgnoreCase(zoomState)){
				height = "500";
			}else{ // default
				height = "710";
			}


			String html = "<iframe id=\"" + id + "\" data-dojo-attach-point=\"reportFrame\" " +
					" frameborder=\"0\" name=\"reportFrame\" scrolling=AUTO src=\"" + src + "\""+ 
					"style=\"height:"+height+"px;width:100%;border:hidden;\" >${messages.loading}</iframe>";		

			// The internal host is checked only in embedded mode, even though the embedded URL
			// itself uses the external host.
			if ( getLatestEmbedViewer() ) {
				if (getLatestInternalHostAndPort() == null) {
					html = "<div style='font-size: 12px; color: black; font-family: Arial,Helvetica,sans-serif;'>"+Messages.getString("CognosReportEngineService_0")+"</div>";
				}
			}
			
			return html;

		}
		catch (Exception e) {
			getLog().error(e.getMessage(), e);
			throw new TeamRepositoryException(e);
		}
	}


  

    /**
     * Redirects when isThisApplication() is true and the public URI, with a trailing slash added,
     * differs from the Jazz Team Server URI, ignoring case. Otherwise it runs the report here and
     * writes PDF bytes to the response.
     */
    public void rawRenderReport(IReportDescriptor reportDescriptor, String format, 	Map<String, String> parameters,
    		boolean showArchived, String urlPrefix, HttpServletRequest request, HttpServletResponse response, IReportJobProgressMonitor job, String globalConfiguration
    ) throws TeamRepositoryException {
    	
    	// redirect to the Jazz Team Server when its URI differs from our public URI
    	boolean doRedirect  = getServerDescriptionService().isThisApplication();
    	if (doRedirect) {
    		String publicUri =  getServerDescriptionService().getPublicUriRoot();
    		if (!publicUri.endsWith("/"))
    			publicUri += "/";
    		doRedirect = (publicUri.compareToIgnoreCase( getServerDescriptionService().getJazzTeamServerURI()) != 0);
    	}
    	if (doRedirect) {
    		// without a descriptor, look it up by the UUID passed in the URL
    		if (reportDescriptor == null) {
    			String reportUUID = request.getParameter("__reportUUID");
    			if (reportUUID != null) 
    				reportDescriptor = getReportService().fetchReportDescriptor(null, reportUUID);
    		}
    		if (reportDescriptor == null)
    			return;
    		
    		// Redirect to the Jazz Team Server to get the report
    		String reportPath = getCognosReportDescriptor(reportDescriptor).getReportPath();
    		String jtsUrl = getServerDescriptionService().getJazzTeamServerURI();
    		// The original query is kept, then __reportEngine, the encoded __reportPath and each
    		// parameter are appended, with "&" added only after a non-empty query.
    		String queryString = request.getQueryString();
    		if (queryString == null) queryString = "";
    		if (queryString.length() > 0) queryString += "&";
    		queryString += "__reportEngine="+COGNOS_FILE_EXTENSION ;
    		try {
    			queryString += "&__reportPath="+URLEncoder.encode(reportPath, "UTF-8");
    			for ( Map.Entry<String,String> param: parameters.entrySet() ) {
    				queryString +=  '&' +URLEncoder.encode(param.getKey(), "UTF-8") + '=' + URLEncoder.encode(param.getValue(), "UTF-8");
    			}
    		} catch (UnsupportedEncodingException e) {
    			// UTF-8 is a charset Java must support, so this branch is not expected to run. It
    			// appends the values unencoded.
    			queryString += "&__reportPath="+reportPath;
    			for ( Map.Entry<String,String> param: parameters.entrySet() ) {
    				queryString +=  '&' + param.getKey() + '=' + param.getValue();
    			}    			
    		}

    		// request path relative to the context root
    		String reqPath = request.getRequestURI().substring( request.getContextPath().length() );
    		if ( reqPath.startsWith("/")) {
    			reqPath = reqPath.substring(1);
    		}
    		try {
    			response.sendRedirect( response.encodeRedirectURL(jtsUrl + reqPath + "?"+queryString));
			} catch (IOException e) {  			
				try {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
				} catch (IOException e1) { 
				}
			}
    		
    	}
    	else {
    		try {

    			// Get our HTTP Response output stream....
    			OutputStream outStream = response.getOutputStream();

    			String reportPath = null;

    			Map<String,String[]> parameterMap = request.getParameterMap();
    			// The path comes from the descriptor, or else from __reportPath as set by the
    			// redirect branch, and is URL-decoded either way. A request with neither fails,
    			// and the outer catch wraps the failure.
    			if (reportDescriptor != null ) 
    				reportPath = URLDecoder.decode(getCognosReportDescriptor(reportDescriptor).getReportPath(), "UTF-8");
    			else
    				reportPath = URLDecoder.decode(parameterMap.get("__reportPath")[0], "UTF-8");

    			try {
    				// Report views are refused for raw rendering.
    				if(CognosReportServiceHelper.isReportView(reportPath)) {
    					throw new TeamRepositoryException(Messages.getString("CognosReportEngineService_2"));
    				}
    			} catch (UnsupportedEncodingException e) {
    				throw new TeamRepositoryException(e);
    			}

    			String hostAndPort = getLatestInternalHostAndPort();

    			Credentials c = getCognosReportService().getCredentials();

    			// Prepare the option
    			Option[] options = CognosReportServiceHelper.getRunOptions(request.getParameterMap(),"PDF", request.getLocale().toString());

    			// Prepare the parameters
    			ParameterValue[] params = CognosReportServiceHelper.getParameters(parameters, null);

    			// The helper returns the output as Base64 text, which is decoded and written to
    			// the response as raw bytes.
    			String outputFromCognos =  getHelper().runReport(reportPath, params, options, "PDF", hostAndPort, c, null);
    			byte[] decoded = Base64.decode(outputFromCognos);
    			outStream.write(decoded);

    		} catch (Exception e) {
    			throw new TeamRepositoryException(e);
    		} 
    	}
    	
    }

	/**
	 * Declares that custom parameters are supported and that PDF is the only export, matching the
	 * PDF-only output of rawRenderReport.
	 */
	@Override
	public IReportEngineDescriptor getReportEngineDescriptor() {
		IReportEngineDescriptor retVal = createReportEngineDescriptor();
		retVal.setHasCustomParams(true);
		retVal.getExportValues().add("pdf");
		retVal.getExportLabels().add("PDF");
		return retVal;
	}
	
	/**
	 * Reads the design as text with the platform default charset. The first line is skipped, then
	 * each line holding "=" is split at the first "=" and both sides are trimmed. Example:
	 * "reportPath = /content/a=b" gives "/content/a=b". When the key repeats, the last one wins,
	 * and when it is absent the path is "". The stream is closed in finally, and errors on close
	 * are ignored.
	 */
	private CognosReportDescriptor getCognosReportDescriptor(IReportDescriptor reportDescriptor) throws TeamRepositoryException {
		CognosReportDescriptor ret;
		InputStream is = null;
		try {
			is = getReportService().openReportDesign(reportDescriptor);
			
			String key, value;
			String reportPath = "";
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String temp = null;

			// skip the first line
			br.readLine();
			while ((temp = br.readLine()) != null) {
				int equalPos = temp.indexOf('=');
				if (equalPos != -1) {
					key = temp.substring(0, equalPos).trim();
					value = temp.substring(equalPos + 1, temp.length()).trim();
					if (key.equals("reportPath")) {
						reportPath = value;
					}
				}

			}
			ret = new CognosReportDescriptor(reportPath);
			return ret;
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			if (is != null) {				
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * These accessors look up ICognosReportService and ask it on each call, so this class keeps no
	 * copy of the settings.
	 */
	private Boolean getLatestEmbedViewer() {
		ICognosReportService cognosReportService = getCognosReportService();
		return cognosReportService.getEmbedViewer();
	}

	private String getLatestExternalHostAndPort() {
		ICognosReportService cognosReportService = getCognosReportService();
		return cognosReportService.getLatestExternalHostAndPort();
	}

	private String getLatestInternalHostAndPort() {
		ICognosReportService cognosReportService = getCognosReportService();
		return cognosReportService.getLatestInternalHostAndPort();
	}

	
	
	private String getNamespace() {
		ICognosReportService cognosReportService = getCognosReportService();
		return cognosReportService.getLatestNamespace();

	}

	private IServerDescriptionService getServerDescriptionService() {
		return getService(IServerDescriptionService.class);
	}

	private ICognosReportService getCognosReportService() {
		return getService(ICognosReportService.class);
	}

	/**
	 * Parses the text as any JSON value and casts it to an array, returning its first element as
	 * an object, or null when the array is empty. Only IOException is wrapped, so input that is
	 * not an array fails with a cast exception.
	 */
	protected JSONObject toJSONObject(String jsonString)
			throws TeamRepositoryException {
		try {

			JSONArray prefJSONArray = (JSONArray) JSONObject.parseAny(
					new StringReader(jsonString));
			if (prefJSONArray.size() <= 0)
				return null;

			JSONObject jobObj = (JSONObject) prefJSONArray.get(0);
			return jobObj;
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	
	/**
	 * Holds the report path read from the design file.
	 */
	private static class CognosReportDescriptor {
		
		private final String reportPath;

		public CognosReportDescriptor(String reportPath) {
			this.reportPath = reportPath;
		}
		
		public String getReportPath() {
			return reportPath;
		}
		
	}
	/**
	 * Creates a new helper on each call, wired to the internal OAuth provider and this service's
	 * log.
	 */
	private final CognosReportServiceHelper getHelper() {
		return new CognosReportServiceHelper(this.<IInternalOAuthServiceProvider>getService(IInternalOAuthServiceProvider.class), this.getLog());
	}
	
}
