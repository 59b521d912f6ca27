package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;
import com.ibm.team.integration.lqe.lib.indexer.common.ILQEVocabulary;
import com.ibm.team.integration.lqe.lib.indexer.common.ITRS_1_0_Vocabulary;
import com.ibm.team.integration.lqe.lib.indexer.common.ITRS_2_0_Vocabulary;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;

import java.io.IOException;
import java.net.URI;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpHeaders;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A servlet that retrieves the following entries from a rootservices document:
 * - The OAuth request token, user authorization and access token URLs and the OAuth domain
 * - A list of pairs:
 *   - TRS provider
 *   - ACL associated with the TRS provider
 * 
 * (Servlet only supports GET. There might not always be a TRS provider.)
 * 
 * The servlet requires that the "url" parameter is set to the URL of the rootservices 
 * document to probe.
 * 
 * Sample response:       

    {
        "oauthRequestTokenUrl": "https://jts.example:7443/jts/oauth-request-token",
        "oauthUserAuthorizationUrl": "https://jts.example:7443/jts/authorizationController.do",
        "oauthAccessTokenUrl": "https://jts.example:7443/jts/oauth-access-token",
        "oauthDomain": "jtsdomain",
        "trsProviders": [
            {
                "trsUrl": "http://provider-a.example/trs",
                "aclUrl": "http://provider-a.example/trs/accesscontrol"
            },
            {
                "trsUrl": "https://provider-b.example:7443/trs/trs10",
                "aclUrl": "https://provider-b.example:7443/trs/trs10"    
            }
        ]        
    }
      
      
 * The data is retrieved using the user principal in the request context.
 * On failure to retrieve the document, an empty JSON object is returned.
 *
 */
public class RootServicesHelperServlet extends AbstractServlet {
  
    /**
     * The JFS namespace used for the OAuth properties.
     */
    private static final String JFS_URI = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";
    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 1L;

    private static final Property oauthRequestTokenUrlProperty = ResourceFactory.createProperty(JFS_URI, "oauthRequestTokenUrl");
    private static final Property oauthUserAuthorizationUrlProperty = ResourceFactory.createProperty(JFS_URI, "oauthUserAuthorizationUrl");
    private static final Property oauthAccessTokenUrlProperty = ResourceFactory.createProperty(JFS_URI, "oauthAccessTokenUrl");
    private static final Property oauthDomainProperty = ResourceFactory.createProperty(JFS_URI, "oauthDomain");


    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        MediaRange[] accepts = MediaRange.parse(HttpParseUtil.getHeaderValue(
            HttpHeaders.ACCEPT, request));
        if (accepts == null || accepts.length == 0) {
            accepts = MediaRange.parse("*/*");
        }
        MediaRange[] offers =
            MediaRange.parse(ContentType.APPLICATION_JSON.toString());

        MediaRange matched = MediaRange.match(accepts, offers);

        // If the Accept header does not match on json then deny request
        if (matched == null) {
            HttpErrorWriter.notAcceptable(request, response, ""); //$NON-NLS-1$
            return;
        }
        
        String url = request.getParameter("url");
        
        if (url == null) {
            HttpErrorWriter.badRequest(request, response, "The request is missing the 'url' parameter");
            return;
        }
        
        Principal userPrinc = request.getUserPrincipal();
        
        HttpClient client = HttpClientManager.getUserHttpClient(userPrinc);

        JSONObject json = new JSONObject();

        try {
            // Execute the request
            URI reqUri = URI.create(url);            
            HttpGet get = new HttpGet(reqUri);
            get.setHeader(HttpHeaders.ACCEPT, "application/rdf+xml");

            Model model =
                client.execute(get, new RDFModelResponseHandler(reqUri.toString()),
                    new BasicHttpContext());
            
            json = getJsonForRootServicesDoc(model);

        } catch (Exception ex) {
            // Return empty json object
        }        

        response.setStatus(HttpServletResponse.SC_OK);
        try {
            json.write(response.getWriter());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
    
    /**
     * Create a JSON version of a rootservices model.
     * 
     * @param model - the rootservices model
     * 
     * @return the JSON object
     * 
     * @throws JSONException
     */
    private JSONObject getJsonForRootServicesDoc(Model model) throws JSONException{
        JSONObject json = new JSONObject();
        
        JSONArray trsProviders = new JSONArray();
        json.put("trsProviders", trsProviders);
             
        // Search for TRS providers
        Set<Statement> trsStatements = model.listStatements( 
          null, 
          ITRS_1_0_Vocabulary.TRS_PROPERTY, 
          (RDFNode) null ).toSet();
        
        trsStatements.addAll(model.listStatements( 
                null, 
                ITRS_2_0_Vocabulary.TRS_PROPERTY, 
                (RDFNode) null ).toSet());
        
        List<JSONObject> trsProvidersList = new ArrayList<JSONObject>();
        
        for (Statement trsStmt : trsStatements) {  
            JSONObject trsProviderJSON = new JSONObject();
            trsProvidersList.add(trsProviderJSON);
            
            trsProviderJSON.put("trsUrl", trsStmt.getObject().asResource().getURI());
            
            // Search for ACL list specified on TRS provider
            Set<Statement> aclStatements = model.listStatements( 
                trsStmt.getSubject(), 
                ILQEVocabulary.ACCESS_CONTEXT_LIST_PROPERTY, 
                (RDFNode) null ).toSet();
            
            Iterator<Statement> aclIterator = aclStatements.iterator();
            if (aclIterator.hasNext()) {
                // Use the first ACL list found
                Statement aclStmt = aclIterator.next();
                trsProviderJSON.put("aclUrl", aclStmt.getObject().asResource().getURI());                
            }            
        }
        
        JSONObject[] trsProvidersArray = trsProvidersList.toArray(
                new JSONObject[trsProvidersList.size()]);
        // Sort the TRS providers to have a unique order
        Arrays.sort(trsProvidersArray, new Comparator<JSONObject>() {
            public int compare(JSONObject json1, JSONObject json2) {   
              return json1.optString("trsUrl").compareTo(json2.optString("trsUrl"));
           }
        });
            
        trsProviders.addAll(Arrays.asList(trsProvidersArray));
        
        // Get the OAuth info
        
        if (model.contains((Resource) null, oauthRequestTokenUrlProperty, (RDFNode) null)) {
            json.put("oauthRequestTokenUrl", model.listObjectsOfProperty(oauthRequestTokenUrlProperty).next().asResource().getURI());
        }
        if (model.contains((Resource) null, oauthUserAuthorizationUrlProperty, (RDFNode) null)) {
            json.put("oauthUserAuthorizationUrl", model.listObjectsOfProperty(oauthUserAuthorizationUrlProperty).next().asResource().getURI());
        }
        if (model.contains((Resource) null, oauthAccessTokenUrlProperty, (RDFNode) null)) {
            json.put("oauthAccessTokenUrl", model.listObjectsOfProperty(oauthAccessTokenUrlProperty).next().asResource().getURI());
        }
        if (model.contains((Resource) null, oauthDomainProperty, (RDFNode) null)) {  
            json.put("oauthDomain", model.listObjectsOfProperty(oauthDomainProperty).next().asLiteral().getLexicalForm());
        }
        
        return json;
    }

    @Override
    protected String[] getAllowedMethods() {
        return new String[] { "GET" };
    }

}
