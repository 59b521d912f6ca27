/*
 * Answers GET with a JSON summary of a root services document fetched from the URL given in the
 * url parameter. doGet first checks content negotiation, where application/json is the only type
 * offered, and the presence of the parameter. It then fetches the document as RDF/XML through an
 * HttpClient chosen by the caller's principal and passes the parsed Jena model to
 * getJsonForRootServicesDoc. That method collects the TRS provider URLs from both TRS
 * vocabularies, each with its first ACL URL if any, sorted by TRS URL, plus the four OAuth
 * settings when present. Any failure during the fetch or the conversion is swallowed and gives
 * status 200 with {}.
 */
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

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class RootServicesHelperServlet extends AbstractServlet {
    private static final long serialVersionUID = 1L;

    /**
     * These four properties share one namespace; getJsonForRootServicesDoc reads the first three
     * as resource URIs and oauthDomain as a literal.
     */
    private static final Property oauthRequestTokenUrlProperty =
        ResourceFactory.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthRequestTokenUrl"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final Property oauthUserAuthorizationUrlProperty =
        ResourceFactory.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthUserAuthorizationUrl"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final Property oauthAccessTokenUrlProperty =
        ResourceFactory.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthAccessTokenUrl"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final Property oauthDomainProperty =
        ResourceFactory.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthDomain"); //$NON-NLS-1$ //$NON-NLS-2$

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        MediaRange[] accepts = MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", request)); //$NON-NLS-1$

        // If req doesn't contain 'Accept' header, treat it as 'Accept: *\/*'
        if (accepts == null || accepts.length == 0) accepts = MediaRange.parse("*/*"); //$NON-NLS-1$

        // We will only return application/json responses.
        MediaRange[] offers = MediaRange.parse(ContentType.APPLICATION_JSON.toString());
        // match is non-null only when an accepted range covers application/json; for example,
        // "Accept: text/html" gives null, and the request is refused through
        // HttpErrorWriter.notAcceptable.
        MediaRange match = MediaRange.match(accepts, offers);
        if (match == null) {
            HttpErrorWriter.notAcceptable(request, response, ""); //$NON-NLS-1$
            return;
        }

        // Only a missing parameter is rejected here; any other value, malformed or not, reaches
        // the try block, where a failure leaves {} as the answer.
        String url = request.getParameter("url"); //$NON-NLS-1$
        if (url == null) {
            HttpErrorWriter.badRequest(request, response, "The request is missing the 'url' parameter"); //$NON-NLS-1$
            return;
        }

        // Get the current user Principal and user-specific HttpClient
        Principal p = request.getUserPrincipal();
        // getUserPrincipal gives null for an unauthenticated request, and that null is passed on
        // to HttpClientManager as it is.
        HttpClient client = HttpClientManager.getUserHttpClient(p);

        // Starts out empty so that any failure in the try block leaves {} to be written.
        JSONObject json = new JSONObject();
        try {
            // Create URI to the specified URL.
            URI reqUri = URI.create(url);
            // Perform the HTTP GET request, requesting an RDF/XML response.
            HttpGet get = new HttpGet(reqUri);
            get.setHeader("Accept", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
            // The handler turns the response into a Jena model; an exception from URI.create, the
            // fetch or the handler is caught below.
            Model model = client.execute(
                get,
                new RDFModelResponseHandler(reqUri.toString()),
                new BasicHttpContext());
            // json is replaced only when the conversion completes, so a JSONException partway
            // through leaves it {} rather than half filled.
            json = getJsonForRootServicesDoc(model);
        } catch (Exception e) {
            // On any failure an empty JSON object is returned.
        }

        // Set status code, headers and write out response.
        response.setStatus(HttpServletResponse.SC_OK);
        // Status 200 is sent in every case; a failed fetch can be told from an empty document only
        // because a successful conversion always adds the trsProviders key.
        try {
            json.write(response.getWriter());
        } catch (JSONException e) {
            // The JSONException is wrapped so that doGet keeps the IOException signature of a
            // servlet.
            throw new IOException(e);
        }
    }

    /**
     * Extracts the TRS, ACL, and OAuth configuration data from an RDF
     * model representing the root services document.
     *
     * @param model RDF model representing the root services document.
     *
     * @return JSONObject representing configuration data.
     * @throws JSONException
     */
    private JSONObject getJsonForRootServicesDoc(Model model) throws JSONException {
        JSONObject json = new JSONObject();

        // Assemble TRS information.
        JSONArray trsProviders = new JSONArray();
        // The trsProviders key is present even when the model has no TRS statements, with an empty
        // array.
        json.put("trsProviders", trsProviders); //$NON-NLS-1$
        // Statements of the TRS 1.0 and 2.0 properties are merged into one set; for example, two
        // 1.0 statements and one 2.0 statement give three provider entries.
        Set<Statement> trsStatements =
            model.listStatements(null, ITRS_1_0_Vocabulary.TRS_PROPERTY, (RDFNode) null).toSet();
        trsStatements.addAll(
            model.listStatements(null, ITRS_2_0_Vocabulary.TRS_PROPERTY, (RDFNode) null).toSet());
        List<JSONObject> trsProvidersList = new ArrayList<JSONObject>();
        for (Statement trsStmt : trsStatements) {
            JSONObject trsProviderJSON = new JSONObject();
            trsProvidersList.add(trsProviderJSON);
            // A literal as the TRS object makes asResource throw, which ends the whole conversion
            // and leaves {} in doGet.
            trsProviderJSON.put("trsUrl", trsStmt.getObject().asResource().getURI()); //$NON-NLS-1$
            // Add an 'aclUrl' entry if an ACL is associated.
            Iterator<Statement> iterator = model.listStatements(
                trsStmt.getSubject(), ILQEVocabulary.ACCESS_CONTEXT_LIST_PROPERTY, (RDFNode) null)
                .toSet().iterator();
            // Only one ACL statement of the subject is used; when there are several, the set's
            // iteration order decides which one.
            if (iterator.hasNext()) {
                Statement aclStmt = iterator.next();
                trsProviderJSON.put("aclUrl", aclStmt.getObject().asResource().getURI()); //$NON-NLS-1$
            }
        }
        // Sort TRS providers by TRS URL.
        JSONObject[] trsProvidersArray = trsProvidersList.toArray(
            new JSONObject[trsProvidersList.size()]);
        // The statement set has no defined order, so sorting by trsUrl gives the same output order
        // on every request for the same document.
        Arrays.sort(trsProvidersArray,
            new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject json1, JSONObject json2) {
                    return json1.optString("trsUrl").compareTo(json2.optString("trsUrl"));
                }
            }
        );
        trsProviders.addAll(Arrays.asList(trsProvidersArray));

        // Assemble OAuth configuration information, if available.
        if (model.contains((Resource) null, oauthRequestTokenUrlProperty, (RDFNode) null)) {
            json.put(
                "oauthRequestTokenUrl",
                model.listObjectsOfProperty(
                    oauthRequestTokenUrlProperty).next().asResource().getURI());
        }
        if (model.contains((Resource) null, oauthUserAuthorizationUrlProperty, (RDFNode) null)) {
            json.put(
                "oauthUserAuthorizationUrl",
                model.listObjectsOfProperty(oauthUserAuthorizationUrlProperty)
                    .next().asResource().getURI());
        }
        if (model.contains((Resource) null, oauthAccessTokenUrlProperty, (RDFNode) null)) {
            json.put(
                "oauthAccessTokenUrl",
                model.listObjectsOfProperty(oauthAccessTokenUrlProperty)
                    .next().asResource().getURI());
        }
        // oauthDomain is taken as the lexical form of a literal, unlike the three URL properties,
        // which are read as resource URIs.
        if (model.contains((Resource) null, oauthDomainProperty, (RDFNode) null)) {
            json.put(
                "oauthDomain",
                model.listObjectsOfProperty(oauthDomainProperty)
                    .next().asLiteral().getLexicalForm());
        }

        return json;
    }

    @Override
    protected String[] getAllowedMethods() {
        // GET is the only method listed, matching the only handler this servlet overrides.
        return new String[] {"GET"}; //$NON-NLS-1$
    }

}
