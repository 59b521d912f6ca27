/*
 * Builds report definition URLs from the application URL and an index, and recovers indices from
 * such URLs after removing a known extension. Converts request parameter maps into
 * ReportDefinitionBean objects through overloads that fill in null defaults. Renders the OAuth
 * token and authorization URLs found through service discovery as an XML fragment.
 */
package com.ibm.team.integration.reporting.model.utils;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.exportimport.ReportDefinitionImportHelper;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.discovery.IServiceResourceProperty;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Utils for Reporting Service Implementation
 */
public class SR_Utils {

	/**
	 * The three %s slots are filled in order with the access token, request token and
	 * authorization URLs. String.format writes a null argument as "null".
	 */
	public final static String OAUTH_URLS_TEMPLATE = (
			"<OAuth>\n" +
			"  <Service>\n" +
			"    <Access url=\"%s\" method=\"GET\" />" + 
			"    <Request url=\"%s\" method=\"GET\" />" + 
			"    <Authorization url=\"%s\" method=\"GET\" />" + 
			"  </Service>" +
			"</OAuth>"
	);
	
	public static String indexToReportDefinitionUrl(int index) {
		// The app URL is joined directly to "reportdefinition", so it must end with "/" to form a
		// path; index 7 gives app URL + "reportdefinition/7".
		return AppConfiguration.getInstance().getAppURL() + "reportdefinition" +  "/" + index; 
	}

	public static String indexToReportDefinitionGadgetUrl(int index) {
		// Index 7 gives app URL + "reportdefinition/7/gadget".
		return indexToReportDefinitionUrl(index) +  "/" + "gadget";
	}

	public static ReportDefinitionBean paramToReportDefinitionBean(Map<String, String[]> params, int index, String userURL, ITDBResourceStore model) {
		return paramToReportDefinitionBean(params, index, userURL, model, null);
	}

	public static ReportDefinitionBean paramToReportDefinitionBean(Map<String, String[]> params, int index, String userURL,
			ITDBResourceStore model, ReportDefinitionImportHelper importHelper) {
		return paramToReportDefinitionBean(params, index, userURL, model, importHelper, null);
	}

	/**
	 * Builds a report definition bean from the "index" and "turtle" parameters.
	 * The "index" parameter is only read when index is -1.
	 */
	public static ReportDefinitionBean paramToReportDefinitionBean(Map<String, String[]> params, int index, String userURL,
			ITDBResourceStore model, ReportDefinitionImportHelper importHelper, HttpServletRequest request) {
		ReportDefinitionBean bean;
		String turtle = "";
		String sIndex = "";
		// With null params, the given index is kept and turtle stays "".
		if (null != params) {
			if (index == -1 && null != params.get("index")) {
				sIndex = params.get("index")[0];
				try{
					index = Integer.parseInt(sIndex);
				} catch (NumberFormatException e){
					// An unparsable "index" parameter leaves index at -1, so the bean is built
					// without a URL.
					index = -1;
				}
			}
			if (null != params.get("turtle")) {
				turtle = params.get("turtle")[0];
			}
		}
		// Only a positive index produces a URL, so 0 and every negative value build an unaddressed
		// bean.
		if(index>0){
			bean =  new ReportDefinitionBean(turtle, indexToReportDefinitionUrl(index));
		} else {
			bean = new ReportDefinitionBean(turtle);
		}
		bean.setRequest(request);
		bean.setImportHelper(importHelper);
		// The same userURL sets the modifier properties and is passed to fixupModel along with the
		// store.
		bean.setModifierProperties(userURL);
		bean.fixupModel(userURL, model);
		return bean;
	}

	/**
	 * "a/b/report.ttl" gives the last segment "report.ttl" and returns "ttl". "a/b/file.txt"
	 * returns "na", because only the five listed extensions are recognised and the match is
	 * case-sensitive.
	 */
	public static String getFileExtensionfromURL(String url) {
		String extension = "na";
		String[] parts = url.split("/");
		String lastPart = parts[parts.length - 1];
		String[] resource = lastPart.split("\\."); // split by . for extension

		if (resource.length > 1) {
			String last = resource[resource.length - 1]; 
			if ( last.equals("ttl") || 
				 last.equals("rdf") || 
				 last.equals("json") || 
				 last.equals("png") || 
				 last.equals("html") ){
				extension = last; 
			}
		}
		return extension;
	}

	public static String urlWithoutExtension(String url) {
		String urlWithout = url; 
		String extension = getFileExtensionfromURL(url); // "na" if not found
		if (!extension.equals("na") ) { // then we have and need to strip it
			// Removes the extension and its dot: "x/reportdefinition/5.json" has length minus 5
			// characters kept, giving "x/reportdefinition/5".
			urlWithout = url.substring(0, url.length() - extension.length() - 1); 
		}
		return urlWithout; 
	}

	public static int urlWithExtensionToIndex(String url) {
		//remove extension
		String urlWithout = urlWithoutExtension(url);
		
		// The extension is removed first so that Utils.urlToIndex sees a URL ending in the index.
		return Utils.urlToIndex(urlWithout); 
	}

	/**
	 * Looks up the OAuth service through discovery at the configured discovery URL. Returns
	 * "<OAuth/>" when the service is absent or an IOException occurs.
	 */
	public static String getOAuthServiceUrlSection() {
		String oauth_access_token_url = null;
		String oauth_request_token_url = null;
		String oauth_authorize_url= null;
		try {
			AppConfiguration appConfig = AppConfiguration.getInstance();
			String discoveryURL = appConfig.getJts_discovery();
			IDiscoveryHelper discoveryHelper = Discovery.getHelper(discoveryURL);
			/*
			 * OAuth service URLs: access token, request token and user authorization
			 */
			IServiceResource oauthservice = discoveryHelper.getService("http://galbenia.net/xmlns/foundation/1.0/OAuth", null);
			// Without an OAuth service, the empty element is returned instead of a filled
			// template.
			if (oauthservice == null) return "<OAuth/>";
			
			IServiceResourceProperty accessTokenProp = oauthservice.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthAccessTokenUrl");
			if(null != accessTokenProp){
				oauth_access_token_url = accessTokenProp.getResourceURI();
			}
			IServiceResourceProperty requestTokenProp = oauthservice.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthRequestTokenUrl");
			if(null != requestTokenProp){
				oauth_request_token_url = requestTokenProp.getResourceURI();
			}
			IServiceResourceProperty userAuthorizationProp = oauthservice.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthUserAuthorizationUrl");
			if(null != userAuthorizationProp){
				oauth_authorize_url= userAuthorizationProp.getResourceURI();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "<OAuth/>";
		}
		// Any property that is absent leaves its URL null, which appears as "null" in the output.
		return String.format(OAUTH_URLS_TEMPLATE, oauth_access_token_url, oauth_request_token_url, oauth_authorize_url);
	}
}
