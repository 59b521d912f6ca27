package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.XmlUtil;

import java.io.IOException;
import java.net.URI;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This servlet is used to retrieve the RDF/XML provided by the rootservices document of an application
 * and convert it to JSON.
 */
public class RootServicesHelperServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		// Verify the accept type is json
		MediaRange[] accepts = MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", request));
        if (accepts == null || accepts.length == 0) {
            accepts = MediaRange.parse("*/*");
        }
		MediaRange[] offers = MediaRange.parse("text/json");
        MediaRange match = MediaRange.match(accepts, offers);
        if (match == null) {
        	HttpErrorWriter.notAcceptable(request, response, "");
        	return;
        }
       
		// Get the URL of the rootservices document to simplify.
		String url = request.getParameter("url");
		if (null == url) {
			HttpErrorWriter.badRequest(request, response, "The request is missing the 'url' parameter");
			return;
		}
			
		// Get a client to make the rootservices doc request
		Principal principal = request.getUserPrincipal();
		HttpClient client =  HttpClientManager.getUserHttpClient(principal);
						
			
		// Go to the rootservices document, get the RDF/XML document and convert it to JSON
		JSONObject json = new JSONObject();
		HttpResponse resp = null;
		
		try {
			URI reqUri = URI.create(url);
	        HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(), reqUri.getScheme());
	        HttpRequest req = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), url, HttpVersion.HTTP_1_1);
	        req.setHeader("Accept", "application/rdf+xml");
	        resp = client.execute(host, req, new BasicHttpContext());
	        json = getJsonForRootServicesDoc(XmlUtil.parse(resp.getEntity().getContent()));
		}
		catch (Exception e) { // Just return the empty json
		}
		finally {
			if (null != resp && null != resp.getEntity()) {
				EntityUtils.consume(resp.getEntity());
			}
		}
		
		// Return the converted rootservices data
		response.setStatus(HttpServletResponse.SC_OK);
		json.serialize(response.getWriter(), false);
	}

	/**
	 * This function converts the rootservices doc containing the application-specific information
	 * to JSON.
	 * 
	 * <rdf:Description rdf:about="https://<host>:9443/jts/rootservices">
	 *    	<trs:trackedResourceSet rdf:resource=".../foo"/>
	 *   	<trs:trackedResourceSet rdf:resource=".../bar"/>
	 *	    <jfs:oauthRequestTokenUrl rdf:resource=".../oauth/requestToken"/>
     *      <jfs:oauthAccessTokenUrl rdf:resource=".../oauth/accessToken"/>
     *      <jfs:oauthUserAuthorizationUrl rdf:resource=".../oauth/authorize"/>
     *      <jfs:oauthDomain>...</jfs:oauthDomain>
	 * <rdf:Description>
	 * 
	 */
	private JSONObject getJsonForRootServicesDoc(Document doc) {
		JSONObject json = new JSONObject();

	    // Add the trackedResourceSets
		JSONArray trsUrls = new JSONArray();
		for (String trs : this.getMultipleRdfResources(doc, "http://galbenia.net/ns/trs#", "trackedResourceSet")) {
			trsUrls.add(trs);
		}
		
		for (String trs : this.getMultipleRdfResources(doc, "http://open-services.net/ns/core/trs#", "trackedResourceSet")) {
			trsUrls.add(trs);
		}
		json.put("trs", trsUrls);
		
		// Add the oAuth urls
		json.put("oauthRequestTokenUrl", this.getSingleRdfResource(doc, "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthRequestTokenUrl"));
		json.put("oauthUserAuthorizationUrl", this.getSingleRdfResource(doc, "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthUserAuthorizationUrl"));
		json.put("oauthAccessTokenUrl", this.getSingleRdfResource(doc, "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthAccessTokenUrl"));	
		json.put("oauthDomain", this.getTextNode(doc, "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthDomain"));
		return json;
	}
	
	
	/**
	 * Gets the values of all elements from a document that uses rdf:resource="" ... as part of the element
	 * 
	 * e.g. <trs:trackedResourceSet rdf:resource=".../foo"/>  => .../foo is returned
	 * 	    such an element type can typically occur multiple times.
	 * 
	 * @param doc			The document to search
	 * @param ns			The namespace of the element to be retrieved
	 * @param localName		The local name of the element 
	 * 
	 * @return The non-null possibly empty list of resources
	 */
	private List<String> getMultipleRdfResources(Document doc, String ns, String localName) {
		List<String> values = new ArrayList<String>();
		NodeList nodes = doc.getElementsByTagNameNS(ns, localName);
		for (int i=0; i < nodes.getLength(); i++) {
			values.add(((Element)nodes.item(i)).getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"));
		}
		return values;
	}
	

	/**
	 * Gets the values of the first element from a document that uses rdf:resource="" ... as part of the 
	 * matching element. e.g. <jfs:oauthRequestTokenUrl rdf:resource=".../foo"/> => .../foo is returned
	 * 
	 * @param doc			The document to search
	 * @param ns			The namespace of the element to be retrieved
	 * @param localName		The local name of the element 
	 * 
	 * @return The resource or null if the resource does not exist.
	 */
	private String getSingleRdfResource(Document doc, String ns, String localName) {
		String value = null;
		NodeList nodes = doc.getElementsByTagNameNS(ns, localName);
		if (nodes.getLength() > 0) {
			value = ((Element)nodes.item(0)).getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
		}
		return value;
	}
	
	
	/**
	 * Gets the text content of the first matching element
	 * @param doc			The document to search
	 * @param ns			The namespace of the element to be retrieved
	 * @param localName		The local name of the element 
	 * 
	 * @return The text or null if the element does not exist.
	 */
	private String getTextNode(Document doc, String ns, String localName) {
		String value = null;
		NodeList nodes = doc.getElementsByTagNameNS(ns, localName);
		if (nodes.getLength() > 0) {
			value = nodes.item(0).getTextContent();
		}
		return value;
	}

	
	
	
	@Override
	protected String[] getAllowedMethods() {
		return new String[] { "GET" };
	}
}
