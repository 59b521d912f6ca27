/*
 * Starts metamodel initialization by making an HTTP GET to this application's own data service,
 * carrying an OAuth context built from the configured consumer properties. A text confirmation is
 * written back to the caller only when that call succeeds. Failures are logged, not sent to the
 * caller, and the remote response stream is closed in every case where one was received.
 */
package com.ibm.team.integration.reporting.metamodel.internal;

import com.ibm.team.integration.reporting.common.auth.HTTPClientManager;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class MetamodelAutoload extends HttpServlet{
	private static final long serialVersionUID = -3617113363424848032L;
	
	private static Logger logger = Logger.getLogger(MetamodelAutoload.class);
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		OAuthConsumerProperties oAuthConsumerProperties = AppConfiguration.getInstance().getOauthConsumerPoperties();
		// Without consumer properties no OAuth context can be built, so the request ends with
		// nothing written to the response.
		if (oAuthConsumerProperties == null) {
			return;
		}

		HttpContext context = new BasicHttpContext(); 
		OAuthContextUtil.setOAuthAccessToken(context, new OAuthAccessToken("",""));  //$NON-NLS-1$ //$NON-NLS-2$
		OAuthContextUtil.setOAuthConsumerProperties(context, oAuthConsumerProperties);
		logger.trace(SGSMessages.getString(SGSMessages.BaseService_set_accessToken_to_context));

		// The app URL is joined with no separator, so the configured value must already end with a
		// slash for the path to come out right.
		String dbServiceURL = AppConfiguration.getInstance().getAppURL() +"dataservice?metamodelInit"; //$NON-NLS-1$

		HttpGet httpGet = new HttpGet(dbServiceURL); 
		HttpClient httpClient = HTTPClientManager.getJazzHttpClient(); 
		HttpResponse jfsResponse = null; 
		try { 
			jfsResponse = httpClient.execute(httpGet, context); 
			// Success needs a response, status 200 and an entity. Any other outcome, such as a
			// 401, is only logged, and the caller gets an empty response.
			if(jfsResponse != null && jfsResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK && jfsResponse.getEntity() != null){ 
				resp.getWriter().write("Successfully initialized metamodel"); //$NON-NLS-1$
			} 
			else{  
				logger.error("Could not auto-load metamodel"); //$NON-NLS-1$
			} 
		} catch (IOException e) { 
			// The I/O failure is logged with the JTS root URL as its message argument instead of
			// being rethrown, so the servlet still returns normally.
			logger.error( ErrorMsgWithCode.getExceptionMsg("Setup_UnableToGetDWInfoFromJTS", new String[]{AppConfiguration.getInstance().getJTSRootURL()})); //$NON-NLS-1$
		} finally{
			try{ 
				// This runs after both success and failure, so the content stream is closed either
				// way. Errors while closing are only traced, so they never replace the outcome
				// above.
				if(jfsResponse != null && jfsResponse.getEntity() != null && jfsResponse.getEntity().getContent() != null){
					jfsResponse.getEntity().getContent().close(); 
					logger.trace(SGSMessages.getString("HTTPCLient_CloseIS")); //$NON-NLS-1$
				} 
			} catch (Exception ie) { 
				logger.trace("An error occurred when trying to close the http repsonse input stream", ie); //$NON-NLS-1$
			}			
		}	
	}

}
