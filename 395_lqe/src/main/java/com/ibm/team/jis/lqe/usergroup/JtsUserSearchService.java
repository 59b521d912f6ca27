/*
 * Searches the JTS users service for people whose display name or nickname matches a pattern, and
 * turns the Atom/RDF XML it returns into IUser objects. executeUserQuery builds two query URLs
 * through constructQueryUrl and processQueryString, runs each through executeQueryInternal, and
 * merges the two result sets. executeQueryInternal sends the GET with the admin HTTP client,
 * parses the feed and walks each entry down to one rdf:Description. xmlToUser and
 * getChildNodeValue then read the nick, name and archived values. Only the constructor-injected
 * context factory and discovery helper are held, so calls share no mutable state.
 */
package com.ibm.team.jis.lqe.usergroup;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpErrorHandler;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.usergroup.IUser;
import com.ibm.team.integration.lqe.lib.usergroup.IUserSearchService;
import com.ibm.team.integration.lqe.lib.usergroup.JtsUser;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupConstants;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException;
import com.ibm.team.integration.lqe.lib.usergroup.UserQuery;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpResponseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implementation of {@link IUserSearchService} that executes search queries
 * using the JTS users service.
 */
public class JtsUserSearchService implements IUserSearchService {

    private static final String ASTERISK = "*"; //$NON-NLS-1$

    // XML namespaces
    private static final Map<String, String> xmlNsMap = new HashMap<String, String>();
    static {
        xmlNsMap.put("atom", "http://www.w3.org/2005/Atom"); //$NON-NLS-1$ //$NON-NLS-2$
        xmlNsMap.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
        xmlNsMap.put("foaf", "http://xmlns.com/foaf/0.1/"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // query parameters to construct search URL
    private static final String USER_ID_QUERY_FMT_STRING = "foaf:nick=\"{0}\"/limit={1}"; //$NON-NLS-1$
    private static final String USER_NAME_QUERY_FMT_STRING = "foaf:name=\"{0}\"/limit={1}"; //$NON-NLS-1$
    private static final String IGNORE_CASE_QUERY_PARAM = "&ignoreCase=true"; //$NON-NLS-1$

    // XML document node names used to parse search results
    private static final String USER_ID_NODE = "foaf:nick"; //$NON-NLS-1$
    private static final String USER_NAME_NODE = "foaf:name"; //$NON-NLS-1$
    private static final String IS_ARCHIVED_NODE = "archived"; //$NON-NLS-1$

    private static final String CHARSET_UTF8 = UserGroupConstants.CHARSET_UTF8.name();

    private static final Log logger = LogFactory.getLog(JtsUserSearchService.class);

    private final IHttpContextFactory httpContextFactory;
    private final JtsDiscoveryHelper discoveryHelper;

    /**
     * Both collaborators are required; a null for either one throws IllegalArgumentException.
     */
    public JtsUserSearchService(IHttpContextFactory httpContextFactory, JtsDiscoveryHelper dh) {
        this.httpContextFactory = httpContextFactory;
        this.discoveryHelper = dh;
        
        if (httpContextFactory == null) {
            throw new IllegalArgumentException("null httpContextFactory"); //$NON-NLS-1$
        }
        if (dh == null) {
            throw new IllegalArgumentException("null discovery helper"); //$NON-NLS-1$
        }
    }

    @Override
    public Set<IUser> executeUserQuery(UserQuery query) throws IOException {
        // Both searches go into one set, so an entry found by name and by nick is kept once if
        // IUser's equality treats the two objects as equal.
        Set<IUser> results = new HashSet<IUser>();
        String userNameQueryUrl = constructQueryUrl(query, USER_NAME_QUERY_FMT_STRING);
        String userIdQueryUrl = constructQueryUrl(query, USER_ID_QUERY_FMT_STRING);
        results.addAll(executeQueryInternal(userNameQueryUrl));
        results.addAll(executeQueryInternal(userIdQueryUrl));
        return results;
    }

    private Set<IUser> executeQueryInternal(String userQueryUrl) throws IOException {
        HttpResponse response = null;
        try {
            // Each request runs as the client-credentials principal on the admin HTTP client, not
            // as the user who made the search.
            HttpClient httpClient = HttpClientManager.getAdminHttpClient();
            Principal principal = HttpContextConstants.CLIENT_CREDS_USER;
            HttpGet request = new HttpGet(userQueryUrl);
            response = httpClient.execute(request, httpContextFactory.createContext(principal));
            // Any status other than 200 is handed to HttpErrorHandler before the body is read.
            if (response.getStatusLine().getStatusCode() != 200) {
                HttpErrorHandler.responseToException(response, null);
            }
            InputStream in = response.getEntity().getContent();
                
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // do not resolve external entities or DTDs from the response
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            factory.setExpandEntityReferences(false);

            // parse results; find the "atom:entry" node
            Document responseDoc = factory.newDocumentBuilder().parse(in);
            NodeList entries = responseDoc.getElementsByTagNameNS(xmlNsMap.get("atom"), "entry");
            Set<IUser> users = new HashSet<IUser>();

            for (int i = 0; i < entries.getLength(); i++) {
                Node entry = entries.item(i);
                if (!(entry instanceof Element)) {
                    continue;
                }

                // find the "atom:content" node, then the rdf:RDF node
                NodeList content = ((Element) entry).getElementsByTagNameNS(xmlNsMap.get("atom"), "content");
                if (content.getLength() != 1) {
                    continue;
                }
                Node contentNode = content.item(0);
                if (!(contentNode instanceof Element)) {
                    continue;
                }

                NodeList rdf = ((Element) contentNode).getElementsByTagNameNS(xmlNsMap.get("rdf"), "RDF");
                if (rdf.getLength() != 1) {
                    continue;
                }
                Node rdfNode = rdf.item(0);
                if (!(rdfNode instanceof Element)) {
                    continue;
                }

                // find the rdf:Description node
                NodeList desc = ((Element) rdfNode).getElementsByTagNameNS(xmlNsMap.get("rdf"), "Description");
                if (desc.getLength() == 1) {
                    IUser user = xmlToUser(desc.item(0));
                    if (user != null) {
                        users.add(user);
                    }
                }
            }
            return users;
        } catch (SAXException e) {
            // no results, or problem parsing results
            logger.debug("SAX problem processing user query results: " +e.getMessage());
        } catch (ParserConfigurationException e) {
            logger.debug("XML config problem processing user query results: " +e.getMessage());
        } finally {
            // finalize HttpResponse
            HttpResponseUtil.finalize(response);
        }
        return new HashSet<IUser>();
    }


    /**
     * For pattern "bob", a limit of 25 and the name format, the query text is
     * foaf:name="*bob*"/limit=25; it is URL-encoded as UTF-8, appended after "?query=", and then
     * "&ignoreCase=true" is added.
     */
    private String constructQueryUrl(UserQuery query, String queryFmtString) throws IOException {
        String queryUrl = discoveryHelper.getUsersServiceUrl() + "?query=";

        String userPattern = processQueryString(query.getUserPattern());
        String queryStr = MessageFormat.format(queryFmtString, userPattern, query.getMaxResults());
        queryUrl += URLEncoder.encode(queryStr, CHARSET_UTF8);
        queryUrl += IGNORE_CASE_QUERY_PARAM;

        return queryUrl;
    }

    private static String processQueryString(String s) {
        // escape special characters: '/' and '"'
        s = s.replaceAll("/", "\\\\/");
        s = s.replaceAll("\"", "\\\\\"");
        // An empty pattern gets no wildcards. Any other pattern is wrapped in asterisks unless it
        // already starts or ends with one, so "bob" becomes "*bob*" and "bob*" becomes "*bob*".
        if (!s.isEmpty()) {
            if (!s.startsWith(ASTERISK)) {
                s = ASTERISK +s;
            }
            if (!s.endsWith(ASTERISK)) {
                s += ASTERISK;
            }
        }
        return s;
    }


    /**
     * Returns null if the nick is missing, if archived reads "true" (case-insensitive, and a
     * missing value counts as false), or if JtsUser rejects the JSON. The name is optional.
     */
    private static IUser xmlToUser(Node userNode) {
        String userId = getChildNodeValue(userNode, USER_ID_NODE);
        String userName = getChildNodeValue(userNode, USER_NAME_NODE);
        String isArchived = getChildNodeValue(userNode, IS_ARCHIVED_NODE);

        if (userId == null) {
            logger.debug("skipping user query result: missing user id");
            return null;
        } else if (Boolean.valueOf(isArchived)) {
            logger.debug("skipping user query result: archived user: " + userName);
            return null;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("id", userId);
            if (userName != null) {
                json.put("name", userName);
            }
            return JtsUser.createNew(json);
        } catch (UserGroupException.UserGroupInvalidInputException e) {
            logger.debug("skipping user query result: " +e.getMessage());
        } catch (JSONException e) {
            logger.debug("skipping user query result: " + e.getMessage());
        }
        return null;
    }


    /**
     * Looks only at direct children and returns the first one whose qualified name contains the
     * given text. That covers prefixed names such as any "…:archived" element. The value is
     * trimmed, and blank text returns null.
     */
    private static String getChildNodeValue(Node parentNode, String childNodeName) {
        NodeList childNodes = parentNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child.getNodeName().contains(childNodeName)) {
                String value = child.getTextContent();
                return (value == null) ? null : (value.trim().isEmpty() ? null : value.trim());
            }
        }
        return null;
    }

}
