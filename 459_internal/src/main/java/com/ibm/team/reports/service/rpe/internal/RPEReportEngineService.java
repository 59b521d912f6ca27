/*
 * Renders RPE report templates on the server and answers parameter queries for them. Each request
 * copies the report's template and optional .dsx specification into a per-report temp folder,
 * refreshes the RPE config and utils folders from the OSGi bundle, and loads both through
 * loadRPEReport. getParameters and getParameterDescription walk the external variables and data
 * sources, while internalRenderReport rewrites data source URIs, variable values and outputs
 * before running the generator synchronously. HTTP requests made by RPE or by parameter lookups
 * are signed with OAuth data for the local application server or a configured friend server, and a
 * friend with no stored token makes the render answer 401 with an authorization URL. Generated
 * files land in a UUID-named temp directory and are read back as HTML, streamed to the servlet
 * response, or have their images and CSS copied into the storage service, while one instance lock
 * serializes template loading and temp-file copying.
 */
package com.ibm.team.reports.service.rpe.internal;

import com.ibm.rational.rpe.api.docgen.LocalDocumentGenerator;
import com.ibm.rational.rpe.api.docspec.DocumentSpecificationBuilder;
import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEListener;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.api.docspec.RPEResult;
import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.api.docspec.RPEVariable;
import com.ibm.rational.rpe.common.auth.AuthenticationException;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.api.TemplateDocumentBuilder;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.model.ConfigurationMetadata;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.IConnectionConfigurator;
import com.ibm.rational.rpe.common.utils.Pair;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.RRDGEngine;
import com.ibm.team.datawarehouse.service.util.FriendsUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.util.oauth.OAuthAccessTokenStorageService;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.dto.IReportBaseParameter;
import com.ibm.team.reports.common.dto.IReportEngineDescriptor;
import com.ibm.team.reports.common.dto.IReportParameter;
import com.ibm.team.reports.common.dto.IReportParameterValues;
import com.ibm.team.reports.common.service.ReportContentsInvalidException;
import com.ibm.team.reports.common.util.Util;
import com.ibm.team.reports.service.AbstractReportEngineService;
import com.ibm.team.reports.service.IInternalReportStorageService;
import com.ibm.team.reports.service.IReportEngineService;
import com.ibm.team.reports.service.IReportJobProgressMonitor;
import com.ibm.team.reports.service.rpe.internal.nls.Messages;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import net.oauth.OAuthException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicHttpRequest;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Instance state is limited to the lock and the lazily cached application root URL; everything
 * else comes from the static maps, the current TeamServiceContext and inherited helpers such as
 * getReportService, getService, getLog and getPublicRepositoryURL.
 */
public class RPEReportEngineService extends AbstractReportEngineService implements IReportEngineService {

    /**
     * Names of the server-root variables that template URLs may reference as $name. Both
     * resolveVariables methods swap each one for a root URL, and together with the user input and
     * project variables they form knownParameterVariables.
     */
    private static final String PUBLIC_VARIABLE = "public"; //$NON-NLS-1$
    private static final String QM_VARIABLE = "qm"; //$NON-NLS-1$
    private static final String RM_VARIABLE = "rm"; //$NON-NLS-1$
    private static final String JTS_VARIABLE = "jts"; //$NON-NLS-1$
    private static final String CM_VARIABLE = "cm"; //$NON-NLS-1$

    /**
     * The parameter in the RPE specification property that defines the URL to
     * which a HTTP request is made to retrieve possible parameter values.
     */
    private static final String PARAM_REQUEST_URL = "requestUrl"; //$NON-NLS-1$

    /**
     * The parameter in the RPE specification property that defines the XPath expression
     * to extract the value from the HTTP response from the REST request defined by the
     * requestUrl parameter.
     */
    private static final String PARAM_IDENTIFIER_X_PATH = "identifierXPath"; //$NON-NLS-1$

    /**
     * The parameter in the RPE specification property that defines the XPath expression
     * to extract the displayed values corresponding to the values returned by the
     * identifierXPath expression.
     */
    private static final String PARAM_DISPLAY_X_PATH = "displayXPath"; //$NON-NLS-1$

    /**
     * The parameter in the RPE specification property that defines the type of Data
     * for the RPE parameter
     */
    private static final String PARAM_TYPE = "type"; //$NON-NLS-1$

    /**
     * Variable name under which getParameterValuesWithFilter passes the user's filter text to a
     * request URL; createParameterDTO gives any parameter that depends on it setting flag 1.
     */
    private static final String USER_INPUT_VARIABLE = "userInput"; //$NON-NLS-1$

    /**
     * Variable name bound to the report's project area UUID, both when resolving parameter
     * metadata and when replacing $projectAreaUUID in data source URIs.
     */
    private static final String PROJECT_UUID_VARIABLE = "projectAreaUUID"; //$NON-NLS-1$

    /**
     * Map from report format string to RPE output formats
     */
    private static final Map<String, String> formatMap = new HashMap<String, String>();

    /**
     * Shared HTTP client used for requests to the application server itself.
     */
    private static final JazzHttpClient client = new JazzHttpClient();

    /**
     * The well-known name of the RPE template file in the temporary folder
     */
    private static final String TEMPLATE_FILE = "template.dta"; //$NON-NLS-1$

    /**
     * The well-known name of the RPE specification file in the temporary folder
     */
    private static final String SPECIFICATION_FILE = "spec.dsx"; //$NON-NLS-1$

    /**
     * The prefix of the name of the directory where the generated report files are
     * placed.
     */
    private static final String OUTPUT_FILE_PREFIX = "output"; //$NON-NLS-1$

    /**
     * Highest stored attempt count that getRenderedReport still accepts for one request id.
     * Traced: calls 1 to 101 find stored counts 0 to 100 and go ahead, while call 102 finds 101
     * and is refused before any rendering work.
     */
    private static final int MAX_ATTEMPTS = 100;

    /** The map to keep track of how many times report rendering attempted. */
	private static final Map<String, Integer> reportRenderAttempts = new HashMap<String, Integer>();

    /**
     * Instance monitor that serializes template loading and every copy into the temp folders,
     * since concurrent requests for one report write the same fixed file names, template.dta and
     * spec.dsx, in the same report folder, and all requests share the rpe home folder.
     */
    private Object lock = new Object();

    static {
        // Keys are the format strings callers pass to rendering; values are compared with each
        // specification output's type property in internalRenderReport, so a format missing here
        // maps to null and every typed output is dropped.
        formatMap.put("doc", "Word"); //$NON-NLS-1$ //$NON-NLS-2$
        formatMap.put("pdf", "PDF"); //$NON-NLS-1$ //$NON-NLS-2$
        formatMap.put("html", "Html"); //$NON-NLS-1$ //$NON-NLS-2$
        formatMap.put("xslfo", "XslFo"); //$NON-NLS-1$ //$NON-NLS-2$
    };

    /**
     * Map from report format string to file extension
     */
    private static final Map<String, String> extensionMap;

    static {
        // Gives the extension that rawRenderReport appends to the output path prefix; html maps to
        // htm, matching the output.htm file getRenderedReport reads.
        extensionMap = new HashMap<String, String>();
        extensionMap.put("doc", "doc"); //$NON-NLS-1$ //$NON-NLS-2$
        extensionMap.put("pdf", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
        extensionMap.put("html", "htm"); //$NON-NLS-1$ //$NON-NLS-2$
        extensionMap.put("xslfo", "fo"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Set of parameter variable names that we understand ourselves
     */
    private static final Collection<String> knownParameterVariables = new HashSet<String>();

    static {
        // Variables that createParameterDTO does not count as dependencies on other report
        // parameters; a request URL that uses any variable outside this set gets setting flag 2.
        knownParameterVariables.add(PUBLIC_VARIABLE);
        knownParameterVariables.add(RM_VARIABLE);
        knownParameterVariables.add(JTS_VARIABLE);
        knownParameterVariables.add(QM_VARIABLE);
        knownParameterVariables.add(CM_VARIABLE);
        knownParameterVariables.add(USER_INPUT_VARIABLE);
        knownParameterVariables.add(PROJECT_UUID_VARIABLE);
    }

    /**
     * A RPE connection configurator that causes OAuth authentication to be used for
     * any HTTP request to the application server or a friend server.
     */
    private final class OAuthConnectionConfigurator implements IConnectionConfigurator {
        /**
         * Friend-to-OAuth data from getOAuthInfoForDataSources with the local entry already
         * removed, so a lookup with a null friend finds nothing here.
         */
        private final Map<IFriend, OAuthInfo> friendToOauthInfo;
        /**
         * OAuth data for requests under appRootUrl. It is null when no data source pointed at the
         * local server, and then such a request goes out without a header and an error is logged.
         */
        private final OAuthInfo localInfo;
        private final String appRootUrl;
        /**
         * Records the URL requested from each friend during generation; after a failed run
         * internalRenderReport fetches these URLs again to find out whether a friend now needs
         * authorization.
         */
        private final Map<IFriend, URL> friendToRequestedDataUrl;

        private OAuthConnectionConfigurator(String appRootUrl, OAuthInfo localInfo, Map<IFriend, OAuthInfo> configurationData) {
            this.friendToOauthInfo = configurationData;
            // Starts empty and is filled only by configureHttpRequest, so it holds just the friend
            // requests the generator actually made.
            this.friendToRequestedDataUrl = new HashMap<IFriend, URL>();
            this.localInfo = localInfo;
            this.appRootUrl = appRootUrl;
        }

        /**
         * Hook set on the generator in internalRenderReport: chooses local or friend OAuth data by
         * URL and adds the authorization header to the request in place. Every failure is logged
         * and swallowed, so a bad URL or a signing error lets the request proceed without
         * authorization instead of aborting generation.
         */
        @Override
        public void configureHttpRequest(HttpRequest request) {
            try {
                // new URL throws for anything that is not an absolute URL, and that lands in the
                // catch below with no header added.
                String uri = request.getRequestLine().getUri();
                URL urlObj = new URL(uri);
                OAuthInfo oauthInfo = null;
                if (isUnderRoot(uri, appRootUrl)) {
                    oauthInfo = localInfo;
                } else {
                    // A URL matching no friend gives a null friend; get(null) then finds nothing
                    // because the local entry was taken out of the map, and the error branch below
                    // logs it.
                    IFriend friend = FriendsConfig.getFriendsConfig().getFriendMatchForOauthDomain(uri);
                    oauthInfo = friendToOauthInfo.get(friend);
                    if (friend != null) {
                        // Overwrites any earlier URL for the same friend, so only the last one
                        // requested per friend is kept for the later authorization check.
                        friendToRequestedDataUrl.put(friend, urlObj);
                    }
                }
                if (oauthInfo != null) {
                    // URL.getPort returns -1 when no port is written, which HttpHost takes as the
                    // scheme's default port.
                    HttpHost host = new HttpHost(urlObj.getHost(), urlObj.getPort(), urlObj.getProtocol());
                    oauthInfo.addAuthorizationHeader(request, host);
                } else {
                    getLog().error(new StringBuilder("Cannot find authentication configuration data for URL ") //$NON-NLS-1$
                            .append(uri).toString());
                }
            } catch (Exception e) {
                getLog().error(e.getMessage(), e);
            }
        }
    }

    /**
     * A {@link IReportJobProgressMonitor.ICancelHelper} that stops the report
     * generator
     */
    private final static class RPECancelHelper implements IReportJobProgressMonitor.ICancelHelper {
        /**
         * The generator of one render; cancelJob stops it, which ends the run begun by publishSync
         * in internalRenderReport.
         */
        private final LocalDocumentGenerator generator;

        private RPECancelHelper(LocalDocumentGenerator generator) {
            this.generator = generator;
        }

        @Override
        public void cancelJob() {
            generator.stop();
        }

    }

    /**
     * Struct-like class to hold the RPE document specification and template after loading
     */
    private final static class RPEReport {
        /**
         * Template loaded from template.dta; internalRenderReport edits its data sources and
         * variables and installs it as the specification's only template.
         */
        RPETemplate template;
        /**
         * Specification loaded from the report's .dsx content, or newly created from the RPE
         * config when the report has none.
         */
        RPEDocumentSpecification specification;
    }

    /**
     * Struct-like class to hold the return status from a report generation run along
     * with any output from the generator.
     */
    private final static class ReportGenerationResult {
        public ReportGenerationResult(GenerationStatus generationStatus, List<String> logOutput) {
            this.generationStatus = generationStatus;
            this.logOutput = logOutput;
        }
        /**
         * SUCCESS, ERROR or AUTHENTICATION_REQUIRED. getRenderedReport turns the last two into
         * error HTML; rawRenderReport does not read it and instead fails when the output file is
         * absent.
         */
        private final GenerationStatus generationStatus;
        /**
         * Progress messages collected from the generator, shown escaped in the error HTML; null
         * when authorization was requested before generation started.
         */
        private final List<String> logOutput;

        /**
         * Enumeration describing the status of report generation.
         */
        private enum GenerationStatus {
            /** Indicates that report generation succeeded. */
            SUCCESS,
            /** Indicates that an error occurred. */
            ERROR,
            /** Indicates that report generation requires authentication. */
            AUTHENTICATION_REQUIRED
        }
    }

    /**
     * Implementation of {@link RRDGEngine} with no-op document generation hooks.
     */
    private final class RRDGEngineImpl extends RRDGEngine {
        /**
         * beginDocgen returns no data and endDocgen does no work, so this engine keeps no per-run
         * state of its own.
         */
        @Override
        protected Object beginDocgen() throws RPEException {
            return null;
        }

        @Override
        protected void endDocgen(Object docgenData) throws RPEException {
        }

        /**
         * getImplData gives the engine a Callable whose call yields a Pair of two nulls.
         */
        @Override
        protected Object getImplData() {
            // Simplest possible way to return a Callable
            return new Callable<Object>() {
                @SuppressWarnings("unchecked")
                @Override
                public Object call() throws Exception {
                    return new Pair(null, null);
                }
            };
        }

    }

    /**
     * Implementation of {@link IOAuthConsumerService.IResponseProcessor} that parse the response as XML.
     */
    private final class XmlResponseProcessor implements IOAuthConsumerService.IResponseProcessor {
        /**
         * Holds the parsed response; it stays null when processResponse is never called or fails,
         * so getDocument can return null.
         */
        private Document doc = null;

        public Document getDocument() {
            return doc;
        }

        /**
         * Parses a 200 response body into a DOM. Any other status becomes a
         * TeamRepositoryException carrying the code and reason, e.g. "404 Not Found".
         */
        @Override
        public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // With namespace awareness off, XPath expressions from parameter metadata match
                // elements by their plain names, including any prefix, without a namespace
                // context.
                factory.setNamespaceAware(false);
                try {
                    // Protect from external entity attacks
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                    // Both entity features are switched off before the builder is made, because
                    // factory settings apply only to builders created afterwards.
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    // The whole body must be well-formed XML; a parse error surfaces as
                    // SAXException and is wrapped below.
                    doc = builder.parse(response.getEntity().getContent());
                } catch (IllegalStateException e) {
                    // getContent throws IllegalStateException when the entity's stream cannot be
                    // supplied, e.g. after it was already consumed.
                    throw new TeamRepositoryException(e);
                } catch (SAXException e) {
                    throw new TeamRepositoryException(e);
                } catch (ParserConfigurationException e) {
                    throw new TeamRepositoryException(e);
                }
            } else {
                String errorMessage = new StringBuilder().
                        append(statusLine.getStatusCode()).
                        append(' ').
                        append(statusLine.getReasonPhrase()).
                        toString();
                throw new TeamRepositoryException(errorMessage);
            }
        }
    }

    /**
     * Convenience wrapper class that hold setup objects to allow OAuth authentication
     * to a particular server.
     */
    private static class OAuthInfo {
        /**
         * Either field may be null: getOAuthInfoForLocalRequest leaves consumer properties null
         * when the token comes from the incoming request.
         */
        final OAuthConsumerProperties consumerProperties;
        final OAuthAccessToken accessToken;

        /**
         * @param consumerProperties
         * @param accessToken
         */
        public OAuthInfo(OAuthConsumerProperties consumerProperties, OAuthAccessToken accessToken) {
            this.consumerProperties = consumerProperties;
            this.accessToken = accessToken;
        }

        /**
         * Signs the request with OAuth when both parts exist; with only a token it sends token and
         * secret as two cookies; with no token it adds nothing, so the request goes out
         * unauthenticated.
         */
        public void addAuthorizationHeader(HttpRequest request, HttpHost host) throws IOException, URISyntaxException {
            if (consumerProperties != null && accessToken != null) {
                OAuthHelper.addAuthorizationHeader(request, host, consumerProperties, accessToken);
            } else if (accessToken != null) {
                // We couldn't find consumer properties for some reason. Get out what we can via auth cookie.
                String cookie = new String();
                // For token abc and secret xyz this builds
                // jfs-oauth-access-token0=abc;jfs-oauth-access_token-secret0=xyz; with each pair
                // ended by a semicolon.
                cookie += "jfs-oauth-access-token0"; //$NON-NLS-1$
                cookie += "="; //$NON-NLS-1$
                cookie += accessToken.token;
                cookie += ";"; //$NON-NLS-1$
                cookie += "jfs-oauth-access_token-secret0"; //$NON-NLS-1$
                cookie += "="; //$NON-NLS-1$
                cookie += accessToken.secret;
                cookie += ";"; //$NON-NLS-1$
                // addHeader appends, so any Cookie header already on the request stays beside this
                // one.
                request.addHeader(org.apache.http.cookie.SM.COOKIE, cookie);
            }
            // Looks like we're not going to be able to authorize properly; just proceed with the request.
        }
    }

    /**
     * Return the textual value of a XML node .
     */
    private static String getTextValue(Node node) {
        // Attributes give their value, elements and text nodes their full text content, and every
        // other node type, such as a comment, gives null. A null becomes a null entry in the
        // values list or the text "null" when appended to a label.
        String value = null;

        switch (node.getNodeType()) {
            case Node.ATTRIBUTE_NODE:
                value = node.getNodeValue();
                break;
            case Node.ELEMENT_NODE:
            case Node.TEXT_NODE:
                value = node.getTextContent();
                break;
            default:
        }

        return value;
    }

    /**
     * Check is a String is set
     *
     * @param value
     *            to be checked
     *
     */
    private static boolean isSet(String value) {
        // False only for null and the empty string; a blank string such as " " counts as set.
        if (value == null || value.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check is a Value is set
     *
     * @param value
     *            to be checked
     *
     */
    private static boolean isSet(Value value) {
        // A Value counts as set only when its content and raw value are both non-null and the raw
        // value, read as a String, is non-empty.
        if (value == null || value.getContent() == null || !isSet((String) value.getRawValue())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Deletes a file and all its sub content if it is a directory
     *
     * @param file
     *            to be deleted
     *
     */
    private static boolean deleteFile(File file) {
        // Deletes depth-first so each directory is empty before its own delete; the result reports
        // only the top-level delete, so a child left behind shows up as that delete returning
        // false.
        if (file.isDirectory()) {
            String[] fileTreeElements = file.list();
            for (String fileTreeElement : fileTreeElements) {
                File fileToDelete = new File(file, fileTreeElement);
                deleteFile(fileToDelete);
            }
        }
        return file.delete();
    }

    /**
     * Find and return the plain text needed for string concatenation
     *
     * @param displaySegment
     *            that needs to be searched for plain text
     *
     */
    private static String getPlainText(String displaySegment) {
        // Treats a display segment as literal text only when it starts and ends with the same
        // quote kind, returning the inner text; e.g. ' - ' gives " - ", while //item/name gives
        // null and is evaluated as XPath instead.
        char first = displaySegment.charAt(0);
        char last = displaySegment.charAt(displaySegment.length() - 1);

        if ((first == '\"' && last == '\"') || (first == '\'' && last == '\'')) {
            return displaySegment.substring(1, displaySegment.length() - 1);
        } else {
            return null;
        }
    }

    /**
     * Rewrites the old $name syntax to the ${name} form; e.g. $public/rpt?p=$projectAreaUUID
     * becomes ${public}/rpt?p=${projectAreaUUID}. An already braced ${name} stays as it is because
     * \w cannot match the brace.
     */
    private static String replaceVariables(String value) {
        if (value == null) {
            return null;
        }
        // \w+ stops at the first non-word character, so in $public/x only public is captured.
        Pattern oldVariableFormat = Pattern.compile("\\$(\\w+)"); //$NON-NLS-1$
        // In the replacement, \$ is a literal dollar sign and $1 is the captured name.
        return oldVariableFormat.matcher(value).replaceAll("\\${$1}"); //$NON-NLS-1$
    }

    private static boolean isUnderRoot(String url, String root) {
        if (url == null || root == null || !url.startsWith(root)) {
            return false;
        }
        if (url.length() == root.length()) {
            return true;
        }
        char next = url.charAt(root.length());
        return next == '/' || next == '?' || next == '#';
    }

    /**
     * ORs the flag into the existing settings so flags 1 and 2 from createParameterDTO can both be
     * present; e.g. settings 1 plus flag 2 gives 3.
     */
    private static void addSettingFlag(IReportParameter paramDTO, int flag) {
        paramDTO.setSettings(flag | paramDTO.getSettings());
    }

    /**
     * Escapes the five XML-special characters one character at a time so generator messages show
     * as text in the error HTML; e.g. a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
     */
    private static String escapeHTML(String unescapedString) {
        StringBuilder escapedString = new StringBuilder();
        for (int i = 0; i < unescapedString.length(); i++) {
            char c = unescapedString.charAt(i);
            switch (c) {
                case '>':
                    escapedString.append("&gt;"); //$NON-NLS-1$
                    break;
                case '<':
                    escapedString.append("&lt;"); //$NON-NLS-1$
                    break;
                case '&':
                    escapedString.append("&amp;"); //$NON-NLS-1$
                    break;
                case '\'':
                    escapedString.append("&apos;"); //$NON-NLS-1$
                    break;
                case '\"':
                    escapedString.append("&quot;"); //$NON-NLS-1$
                    break;
                default:
                    escapedString.append(c);
            }
        }
        return escapedString.toString();
    }


    /**
     * On activation, hands RPE a host logger named by the rrdg.loggerID property and removes the
     * rpe/config and rpe/utils copies in the temp folder, so the next copyRPEHomeDirectory writes
     * fresh files from the bundle rather than keeping copies younger than an hour. Failures inside
     * the try are only logged.
     */
    @Override
    protected void activate() {
        super.activate();
        try {
            // Set the log used for low-level diagnostics from RPE
            AppUtils.setHostLogger(LogFactory.getLog(this.getStringConfigProperty("rrdg.loggerID"))); //$NON-NLS-1$

            // Delete the config and utils folders left over from earlier runs.
            String tempFolderString = getReportService().getTempFolder();
            // Same folders that copyRPEHomeDirectory fills under temp/rpe.
            String configFolderString = tempFolderString + "/rpe/config"; //$NON-NLS-1$
            File tempFolder = new File(configFolderString);
            if (tempFolder.exists()) {
                // A failed delete only warns; later copies then overwrite files older than an hour
                // and keep newer ones.
                boolean deleted = deleteFile(tempFolder);
                if (!deleted) {
                    getLog().warn("Could not delete RPE config temp directory"); //$NON-NLS-1$
                }
            }

            String utilFolderString = tempFolderString + "/rpe/utils"; //$NON-NLS-1$
            tempFolder = new File(utilFolderString);
            if (tempFolder.exists()) {
                boolean deleted = deleteFile(tempFolder);
                if (!deleted) {
                    getLog().warn("Could not delete RPE utils temp directory"); //$NON-NLS-1$
                }
            }
        } catch (Exception e) {
            getLog().warn(e.getMessage(), e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.reports.service.IReportEngineService#getParameters(com.ibm.team.reports.common.IReportDescriptor)
     */
    @Override
    public IReportBaseParameter[] getParameters(IReportDescriptor reportDescriptor) throws TeamRepositoryException {
        // Builds the parameter list in two passes, external template variables first and then data
        // sources, keeping that order in the LinkedList. Any failure, including a missing name
        // property, is wrapped in TeamRepositoryException.
        List<IReportBaseParameter> parameterDTOs = new LinkedList<IReportBaseParameter>();
        try {
            LocalDocumentGenerator generator = createDocumentGenerator();
            RPEReport report = loadRPEReport(reportDescriptor, generator, false);
            RPEDocumentSpecification specification = report.specification;
            RPETemplate template = report.template;

            // Get variables from template
            for (RPEVariable variable : template.getVariables()) {
                // Variables without an access property or its value are not parameters; only
                // access "external" marks one.
                Property accessProp = variable.getProperty("access"); //$NON-NLS-1$
                if (accessProp == null) {
                    continue;
                }
                Value value = accessProp.getValue();
                if (value == null) {
                    continue;
                }
                String content = (String) value.getContent();
                if ("external".equals(content)) { //$NON-NLS-1$
                    String name = (String) variable.getProperty("name").getValue().getContent(); //$NON-NLS-1$
                    // indexOf("_") != 0 keeps names with no underscore or a later one, e.g.
                    // project_id, and drops names starting with one, e.g. _internal.
                    if (name != null && name.indexOf("_") != 0) { //$NON-NLS-1$
                        parameterDTOs.add(createParameterDTO(reportDescriptor, variable));
                    }
                }
            }

            // Get dependent parameters from spec
            if (specification.getRuntime().getTemplates().size() != 0) {
                // Only the specification's first template is consulted, and only when isAvailable
                // is true; otherwise data sources come from the template file.
                RPETemplate specTemplate = specification.getRuntime().getTemplates().get(0);
                if (specTemplate.isAvailable()) {
                    template = specTemplate;
                }
            }

            for (RPEDataSource dataSource : template.getDataSources()) {
                Value value = dataSource.getProperty("name").getValue(); //$NON-NLS-1$
                if (value != null) {
                    String name = (String) value.getContent();
                    if (name != null && name.indexOf("_") != 0 ) { //$NON-NLS-1$
                        parameterDTOs.add(createParameterDTO(reportDescriptor, dataSource));
                    }
                }
            }
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
        return parameterDTOs.toArray(new IReportBaseParameter[parameterDTOs.size()]);
    }

    /**
     * Loads under the instance lock because it reads the shared template.dta, which other requests
     * for the same report may be rewriting.
     */
    private RPETemplate loadTemplate(String tempFile, String config, DocumentSpecificationBuilder builder)
            throws RPEException {
        synchronized (lock) {
            RPETemplate template = builder.loadTemplate(config, tempFile);
            return template;
        }
    }

    /**
     * Computes the choices for one parameter: its metadata is resolved with the filter, the other
     * parameter values and the project UUID, the request URL is fetched as XML, and the XPaths are
     * applied. The result is empty when no request URL is set, holds the resolved URL as sole
     * value and label when no identifier XPath is set, and otherwise has one value per node the
     * identifier XPath selects. A friend that needs authorization gives an empty result rather
     * than an error.
     */
    @Override
    public IReportParameterValues getParameterValuesWithFilter(
            IReportDescriptor reportDescriptor,
            String parameterName,
            boolean showArchived,
            String filter,
            Map<String, String> parameterValues,
            IReportJobProgressMonitor progressMonitor)
            throws TeamRepositoryException {

        IReportParameterValues dto = createReportParameterValues();
        dto.setParameterName(parameterName);
        // Reloads the report to find this parameter's metadata by name among external variables,
        // then data sources.
        ConfigurationMetadata paramMetadata = getParameterDescription(reportDescriptor, parameterName);
        Map<String, String> definedVariables = new HashMap<String, String>();
        // The filter goes in first, so a caller parameter named userInput replaces it, while the
        // project UUID is put last and so replaces any caller value of that name.
        if (filter != null) {
            definedVariables.put(USER_INPUT_VARIABLE, filter);
        }
        // putAll needs a non-null map, so callers pass an empty map when there are no other
        // values.
        definedVariables.putAll(parameterValues);
        definedVariables.put(PROJECT_UUID_VARIABLE, reportDescriptor.getProjectArea().getItemId().getUuidValue());
        paramMetadata = resolveVariables(paramMetadata, definedVariables);
        try {

            String requestUrl = paramMetadata.getRequestURL();
            if (!isSet(requestUrl)) {
                return dto;
            }

            // Without an identifier XPath the resolved URL is the only choice, matching the
            // default value createParameterDTO sets for such parameters.
            String selectionXPath = paramMetadata.getIdentifierXPath();
            if (!isSet(selectionXPath)) {
                dto.getValues().add(requestUrl);
                dto.getLabels().add(requestUrl);
                return dto;
            }

            Document doc = null;
            try {
                // doGet signs local requests itself and sends friend requests through the consumer
                // service; NotLoggedInException from it means the friend needs authorization.
                doc = doGet(requestUrl);
            } catch (NotLoggedInException e) {
                // just return an empty dto
                return dto;
            }

            XPathFactory xPathFactory = XPathFactory.newInstance();
            XPath xPath = xPathFactory.newXPath();

            /*
             * Here we find the values of the drop-down object using the specified
             * XPath. We use all nodes that the expression selects.
             */
            NodeList valueList = (NodeList) xPath.evaluate(selectionXPath, doc, XPathConstants.NODESET);
            // Values keep the document order of the node set; duplicates are not merged.
            List<String> selectionValues = new ArrayList<String>();
            for (int i = 0; i < valueList.getLength(); i++) {
                selectionValues.add(getTextValue(valueList.item(i)));
            }
            dto.getValues().addAll(selectionValues);

            /*
             * check if display XPath is specified, and just return display entries same as values
             */
            String displayXPath = paramMetadata.getDisplayXPath();
            if (!isSet(displayXPath)) {
                dto.getLabels().addAll(selectionValues);
                return dto;
            }

            // first figure out how many lables we will be processing
            StringBuilder[] labelBuffers = new StringBuilder[selectionValues.size()];
            // One builder per selected value; each display segment appends to every builder, so
            // label i is built from node i of each XPath segment plus the literal texts.
            for (int i = 0; i < labelBuffers.length; i++) {
                labelBuffers[i] = new StringBuilder();
            }

            /*
             * We have a display label to process. If it's plain text, then simply add
             * that to everything. If it's an XPath, then we evaluate and use the resulting
             * nodes to populate the label buffers.
             */
            String[] displaySegments = displayXPath.split("\\+"); //$NON-NLS-1$
            // Splits on every plus sign without regard to quotes; e.g. //name + ' (' + //id + ')'
            // gives four segments, and with names Alpha, Beta and ids 7, 9 the labels become
            // "Alpha (7)" and "Beta (9)".
            for (int i = 0; i < displaySegments.length; i++) {
                String segment = displaySegments[i].trim();
                String plainText = getPlainText(segment);
                if (plainText == null) {
                    NodeList result = (NodeList) xPath.evaluate(segment, doc, XPathConstants.NODESET);
                    // Each XPath segment must select exactly as many nodes as the identifier XPath
                    // so labels pair up with values; e.g. 3 values against 2 display nodes raises
                    // this error.
                    if (result == null || result.getLength() != labelBuffers.length) {
                        throw new TeamRepositoryException("Display expression returns invalid result"); //$NON-NLS-1$
                    }
                    int j = 0;
                    for (StringBuilder sBuilder : labelBuffers) {
                        sBuilder.append(getTextValue(result.item(j++)));
                    }
                } else {
                    for (StringBuilder sBuilder : labelBuffers) {
                        sBuilder.append(plainText);
                    }
                }
            }
            for (StringBuilder sBuilder : labelBuffers) {
                dto.getLabels().add(sBuilder.toString());
            }
        } catch (Exception e) {
            // Every failure, including XPath syntax errors and non-200 responses, surfaces as
            // TeamRepositoryException wrapping the cause.
            throw new TeamRepositoryException(e);
        }
        return dto;
    }

    /**
     * Performs a HTTP get request and returns the response as a parsed XML DOM document.
     *
     * @param url the url to request
     * @throws IOException
     * @throws TeamRepositoryException
     * @throws URISyntaxException
     */
    private Document doGet(String url) throws URISyntaxException, IOException, TeamRepositoryException {
        // URL parsing fails for relative or malformed input; the multi-argument URI constructor
        // then quotes characters that are illegal in each component, e.g. a query q=a b becomes
        // q=a%20b.
        URL urlObj = new URL(url);

        // Encode the URL by rebuilding it from its components
        URI encodedUrl = new URI(urlObj.getProtocol(), urlObj.getUserInfo(), urlObj.getHost(), urlObj.getPort(), urlObj.getPath(),
                urlObj.getQuery(), urlObj.getRef());
        // From here the encoded string is used for the request line and the isUnderRoot check,
        // while host, port and scheme still come from the parsed URL.
        url = encodedUrl.toString();

        HttpHost host = new HttpHost(urlObj.getHost(), urlObj.getPort(), urlObj.getProtocol());
        HttpRequest request = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), url);
        XmlResponseProcessor responseProcessor = new XmlResponseProcessor();

        // Local URLs bypass the consumer service: the request is signed with the current user's
        // local OAuth data and sent through the shared client.
        if (isUnderRoot(url, getAppRootURL())) {
            OAuthInfo info = getOAuthInfoForLocalRequest();
            info.addAuthorizationHeader(request, host);
            HttpResponse response = client.execute(host, request);
            // processResponse throws on any non-200 status, so a document returned on this path
            // always comes from a 200 response.
            responseProcessor.processResponse(response);
            HttpResponseUtil.finalize(response);
            return responseProcessor.getDocument();
        }

        IOAuthConsumerService consumerService = getOAuthConsumerService();
        // Friend requests go through the OAuth consumer service, which passes the response to the
        // XML processor.
        IOAuthConsumerService.ProviderStatus status = consumerService.send(host, request, true, responseProcessor);

        // PROVIDER_REQUIRES_AUTH becomes NotLoggedInException, which getParameterValuesWithFilter
        // turns into an empty result; any other status returns whatever document the processor
        // holds, possibly null.
        if (status == IOAuthConsumerService.ProviderStatus.PROVIDER_REQUIRES_AUTH) {
            throw new NotLoggedInException();
        }
        return responseProcessor.getDocument();
    }

    /**
     * Renders HTML into a fresh UUID directory and returns the contents of output.htm as a string,
     * or error HTML when generation failed or needs authorization. Attempts are counted per
     * request id in a static map: each call stores one more before rendering, a call finding a
     * stored count above MAX_ATTEMPTS is refused, and a successful read removes the entry.
     */
    @Override
    public String getRenderedReport(IReportDescriptor reportDescriptor, Map<String, String> parameters,
            boolean showArchived, boolean rcpCall, String urlPrefix, String serverURL, String requestId, IReportJobProgressMonitor job)
            throws TeamRepositoryException {
        try {
        	// Limit how often rendering is attempted for the same request.
        	Integer attempts = reportRenderAttempts.remove(requestId);
        	if (attempts == null) {
				attempts = 0;
			}
			if (attempts > MAX_ATTEMPTS) {
				throw new TeamRepositoryException("Too many attempts to render report");
			}
			// The count is stored before rendering, so a render that throws or returns error HTML
			// keeps the increment for the next call with the same id.
			reportRenderAttempts.put(requestId, attempts + 1);
            
            // we always generate HTML
            UUID reportDirectoryUUID = UUID.generate();
            // The format is fixed to html here, as this method returns page text.
            ReportGenerationResult renderResult = internalRenderReport(reportDescriptor, "html", parameters, reportDirectoryUUID, job); //$NON-NLS-1$
            if (renderResult.generationStatus == ReportGenerationResult.GenerationStatus.ERROR) {
                return getErrorHtml(renderResult.logOutput);
            } else if (renderResult.generationStatus == ReportGenerationResult.GenerationStatus.AUTHENTICATION_REQUIRED) {
                // When the check before generation asked for authorization, the 401 status and
                // authorization URL header were already written to the servlet response, so only a
                // message-free error page is returned here.
                return getErrorHtml(Collections.<String>emptyList());
            }
            String path = getPath(reportDirectoryUUID);
            // getPath gives <temp>/<uuid>/output, so the file read is output.htm, the html entry
            // of extensionMap; its bytes are decoded as UTF-8.
            FileInputStream fis = new FileInputStream(path + ".htm"); //$NON-NLS-1$
            InputStreamReader reader = new InputStreamReader(fis, "UTF-8"); //$NON-NLS-1$
            StringBuilder result = new StringBuilder();
            char[] buf = new char[1024];
            // Reads in 1024-character chunks until read returns -1.
            for (int count = reader.read(buf); count != -1; count = reader.read(buf)) {
                result.append(buf, 0, count);
            }
            reader.close();
            // Rendering succeeded, so forget the attempts for this request
            reportRenderAttempts.remove(requestId);
            return result.toString();
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }



    /**
     * Builds a div with a 16px heading from GenerateReportError.0, an intro line from
     * GenerateReportError.1 and one line per generator message; only the generator messages go
     * through escapeHTML, since they may contain markup characters.
     */
    private String getErrorHtml(List<String> publishOutput) {
        StringBuilder html = new StringBuilder();
        html.append("<div id=\"report\">"); //$NON-NLS-1$
        html.append("<span style=\"font-size:16px\">"
                + com.ibm.team.reports.service.rpe.internal.nls.Messages.getString("GenerateReportError.0") //$NON-NLS-1$
                + "</span><br><br>"); //$NON-NLS-1$
        html.append(com.ibm.team.reports.service.rpe.internal.nls.Messages.getString("GenerateReportError.1")
                + "<br>"); //$NON-NLS-1$
        for (String statusMessage : publishOutput) {
            html.append(escapeHTML(statusMessage) + "<br>"); //$NON-NLS-1$
        }
        html.append("</div>"); //$NON-NLS-1$
        return html.toString();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.reports.service.IReportEngineService#rawRenderReport(com.ibm.team.reports.common.IReportDescriptor,
     * java.lang.String, java.util.Map, boolean, java.lang.String, javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse, com.ibm.team.reports.service.IReportJobProgressMonitor)
     */
    @Override
    public void rawRenderReport(
            IReportDescriptor reportDescriptor,
            String format,
            Map<String, String> parameters,
            boolean showArchived,
            String urlPrefix,
            HttpServletRequest req,
            HttpServletResponse resp,
            IReportJobProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        // Renders in the requested format and streams output.<extension> to the servlet response
        // in 8 KB chunks. The generation status is not read, so a failed or unauthenticated run
        // shows up as a missing output file, which becomes the localized GenerateReportError.0
        // message; the outer catch then wraps that exception once more.
        try {
            UUID reportDirectoryUUID = UUID.generate();
            internalRenderReport(reportDescriptor, format, parameters, reportDirectoryUUID, progressMonitor);
            String path = getPath(reportDirectoryUUID);
            try {
                // Stream the generated file directly to the response.
                String fileExtension = getFileExtension(format);
                FileInputStream in = new FileInputStream(path + "." + fileExtension); //$NON-NLS-1$
                ServletOutputStream outputStream = resp.getOutputStream();
                try {
                    byte[] buffer = new byte[8192];
                    for (int charsRead = in.read(buffer); charsRead != -1; charsRead = in.read(buffer)) {
                        outputStream.write(buffer, 0, charsRead);
                    }
                } finally {
                    // Both streams are closed in finally, so the response is ended even when the
                    // copy fails partway.
                    in.close();
                    outputStream.close();
                }
            } catch (FileNotFoundException e) {
                throw new TeamRepositoryException(
						com.ibm.team.reports.service.rpe.internal.nls.Messages
								.getString("GenerateReportError.0"));
            }
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.reports.service.IReportEngineService#processReportDescriptor(com.ibm.team.reports.common.
     * IReportDescriptor, int)
     */
    @Override
    public void processReportDescriptor(IReportDescriptor reportDescriptor, int options) throws TeamRepositoryException {
        // Only when options has the bit with value 2 set is the report loaded in validate-only
        // mode, which throws ReportContentsInvalidException for a template version above 2, a
        // template that cannot be read as a template, or a specification that fails to load.
        if ((options & 2) != 0) {
            loadRPEReport(reportDescriptor, createDocumentGenerator(), true);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.reports.service.IReportEngineService#getReportEngineDescriptor()
     */
    @Override
    public IReportEngineDescriptor getReportEngineDescriptor() {
        // Lists PDF, Word and XSL-FO as export choices; values line up by index with labels and
        // are keys of both formatMap and extensionMap, so rawRenderReport can handle each. HTML is
        // not among them; getRenderedReport produces it.
        IReportEngineDescriptor descriptor = createReportEngineDescriptor();
        descriptor.setTitleHidden(false);

        descriptor.getExportValues().add("pdf"); //$NON-NLS-1$
        descriptor.getExportLabels().add("PDF"); //$NON-NLS-1$

        descriptor.getExportValues().add("doc"); //$NON-NLS-1$
        descriptor.getExportLabels().add("Word"); //$NON-NLS-1$

        descriptor.getExportValues().add("xslfo"); //$NON-NLS-1$
        descriptor.getExportLabels().add("XSL-FO"); //$NON-NLS-1$
        return descriptor;
    }

    /**
     * Refreshes <temp>/rpe with the bundle's utils and config folders under the lock and returns
     * that folder, whose URI loadRPEReport passes to getConfigurationPath.
     */
    private File copyRPEHomeDirectory() throws IOException, TeamRepositoryException {
        File rpeHome;
        synchronized (lock) {
            String tempFolderString = getReportService().getTempFolder();
            tempFolderString += "/rpe"; //$NON-NLS-1$
            rpeHome = new File(tempFolderString);

            copyFolderFromBundle("utils", rpeHome); //$NON-NLS-1$

            copyFolderFromBundle("config", rpeHome); //$NON-NLS-1$
        }

        return rpeHome;
    }


    private void copyFolderFromBundle(String folderName, File destFolder)
            throws IOException, FileNotFoundException, TeamRepositoryException {
        // Copies every file entry under /folderName of the service's RPE bundle into destFolder,
        // keeping the bundle path, e.g. /config/a.xml lands at rpe/config/a.xml. A file is
        // rewritten only when missing or last modified at least an hour ago, so renders within the
        // hour reuse existing copies.
        Bundle bundle = Platform.getBundle("com.ibm.team.reports.service.rpe"); //$NON-NLS-1$
        long oneHourAgo = System.currentTimeMillis() - (60 * 60 * 1000);
        ensureDirectoryExists(destFolder);

        @SuppressWarnings("unchecked")
        Enumeration<Object> bundleFiles = bundle.findEntries("/" + folderName, null, true); //$NON-NLS-1$
        while (bundleFiles.hasMoreElements()) {
            Object obj = bundleFiles.nextElement();
            if (obj instanceof URL) {
                URL url = (URL) obj;
                String path = url.getPath();
                // Paths ending in a slash are directory entries; their files arrive as separate
                // entries whose parents are created below.
                if (!path.endsWith("/")) { //$NON-NLS-1$
                    File file = new File(destFolder, path);
                    // E.g. a copy written 30 minutes ago is kept and one written 61 minutes ago is
                    // overwritten; the bundle entry's own age is not compared.
                    if (!file.exists() || file.lastModified() <= oneHourAgo) {
                        File parent = file.getParentFile();
                        // A parent that cannot be created stops the whole copy with
                        // ConfigFileNotCopied.0 naming the path.
                        if (parent != null && !parent.exists() && !parent.mkdirs()) {
                            throw new TeamRepositoryException(NLS.bind(Messages.getString("ConfigFileNotCopied.0"), //$NON-NLS-1$
                                    path));
                        }
                        InputStream in = url.openStream();
                        // false truncates an existing file before writing.
                        FileOutputStream out = new FileOutputStream(file, false);
                        try {
                            byte[] buffer = new byte[8192];
                            for (int charsRead = in.read(buffer); charsRead != -1; charsRead = in.read(buffer)) {
                                out.write(buffer, 0, charsRead);
                            }
                        } finally {
                            in.close();
                            out.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Parse the parameter description text from an RPE parameter and extract a
     * <code>ConfigurationMetadata</code>. Here's an example:
     *
     * <pre>
     * Derived from a HTTP request
     * {
     * requestUrl = https://qm.example:9443/qm/service/com.ibm.rqm1.integration.common.service.IBuildsAndLabels/buildrecord
     * identifierXPath = //build-record/original-id
     * displayXPath = concat(//build-record/a, //build-record/b)
     * }
     * </pre>
     *
     * @param params
     * @return The parameter information
     */
    private static ConfigurationMetadata parseParameters(String params) {
        // The three fields start as empty strings so that isSet checks see them as unset, not
        // null, when the description has no usable block.
        ConfigurationMetadata metadata = new ConfigurationMetadata();
        metadata.setRequestURL(""); //$NON-NLS-1$
        metadata.setIdentifierXPath(""); //$NON-NLS-1$
        metadata.setDisplayXPath(""); //$NON-NLS-1$

        Map<String, String> parameters = new LinkedHashMap<String, String>();
        if (params == null) {
            return metadata;
        }
        params = params.trim();
        // Only the text between the first { and the first } after it is read; the leading
        // description sentence and anything after the brace are ignored, and a missing brace
        // returns the empty metadata.
        int index = params.indexOf('{');
        if (index == -1) {
            return metadata;
        }

        params = params.substring(index + 1);
        index = params.indexOf('}');
        if (index == -1) {
            return metadata;
        }
        params = params.substring(0, index);
        params = params.trim();
        // Splits on \n only; a trailing \r from Windows line ends is removed by the trim below.
        String[] tokens = params.split("\n"); //$NON-NLS-1$
        for (String token : tokens) {
            token = token.trim();
            if (token.length() == 0) {
                continue;
            }
            // Splits at the first =, so a URL value with its own =, such as a?x=1, stays whole;
            // lines without = are skipped.
            index = token.indexOf('=');
            if (index == -1) {
                continue;
            }
            String name = token.substring(0, index).trim();
            String value = token.substring(index + 1).trim();
            // A repeated name keeps its last value.
            parameters.put(name, value);
        }
        // The type string is passed as found, null when the block has no type line.
        metadata.setValueType((String) parameters.get(PARAM_TYPE));

        // Each value has its old $name variables rewritten to ${name} before storing, e.g.
        // requestUrl = $qm/service/x gives ${qm}/service/x; absent keys keep the empty string.
        String value = replaceVariables(parameters.get(PARAM_REQUEST_URL));
        if (value != null) {
            metadata.setRequestURL(value);
        }
        value = replaceVariables(parameters.get(PARAM_IDENTIFIER_X_PATH));
        if (value != null) {
            metadata.setIdentifierXPath(value);
        }
        value = replaceVariables(parameters.get(PARAM_DISPLAY_X_PATH));
        if (value != null) {
            metadata.setDisplayXPath(value);
        }
        return metadata;
    }

    /**
     * Finds the template associated with the report, if any, and copies it to a temp file.
     *
     * @param reportDescriptor
     *            the report's descriptor
     * @return the path of the temp file
     * @throws TeamRepositoryException
     */
    private String streamTemplateContentToDisk(IReportDescriptor reportDescriptor)
            throws TeamRepositoryException, IOException {
        // Copies the report design to <temp>/<report uuid>/template.dta under the lock and returns
        // that path.
        synchronized (lock) {
            return copyContentToTempFile(
                    reportDescriptor,
                    getReportService().openReportDesign(reportDescriptor),
                    TEMPLATE_FILE);
        }
    }

    /**
     * Finds the report content with the given name, if any, and copies it to a temp file.
     *
     * @param reportDescriptor
     *            the report's descriptor
     * @param contentName
     *            the name of the content
     * @return the path of the temp file
     * @throws TeamRepositoryException
     */
    private String streamReportContentToDisk(IReportDescriptor reportDescriptor, String contentName)
            throws IOException, TeamRepositoryException {

        // Returns null when the report has no content entry named exactly contentName; otherwise
        // the entry is written to <temp>/<report uuid>/<contentName>. The loop only confirms that
        // the name exists, as path ends up equal to contentName.
        synchronized (lock) {
            String path = null;
            Iterator<Map.Entry<String, IContent>> iter = reportDescriptor.getContents().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, IContent> entry = iter.next();
                String key = entry.getKey();
                if (entry.getKey().equals(contentName)) {
                    path = key;
                    break;
                }
            }
            if (path == null) {
                return null;
            }
            return copyContentToTempFile(
                    reportDescriptor,
                    getReportService().openReportResource(reportDescriptor, path),
                    contentName);
        }
    }

    /**
     * Finds the specification associated with the report, if any, and copies it to a temp file.
     *
     * @param reportDescriptor
     *            the report's descriptor
     * @return the path of the temp file
     * @throws TeamRepositoryException
     */
    private String streamSpecContentToDisk(IReportDescriptor reportDescriptor)
            throws TeamRepositoryException, IOException {
        // Takes the first content entry whose name ends in .dsx, in the map's iteration order, and
        // copies it as spec.dsx; null when there is none, which makes loadRPEReport create a new
        // specification.
        synchronized (lock) {
            String path = null;
            Iterator<Map.Entry<String, IContent>> iter = reportDescriptor.getContents().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, IContent> entry = iter.next();
                String key = entry.getKey();
                if (key.endsWith(".dsx")) { //$NON-NLS-1$
                    path = key;
                    break;
                }
            }
            if (path == null) {
                return null;
            }
            return copyContentToTempFile(
                    reportDescriptor,
                    getReportService().openReportResource(reportDescriptor, path),
                    SPECIFICATION_FILE);
        }
    }

    /**
     * Copy the content from a report into a temp file and return the name of that file. Do nothing
     * if there's already a file present that's more recent than the report content and not older than 1 hour.
     *
     * @param reportDescriptor
     *            the parent report
     * @param inputStream
     *            stream to read from
     * @param fileName
     *            filename to use
     * @return The name of the file created
     * @throws FileNotFoundException
     */
    private String copyContentToTempFile(IReportDescriptor reportDescriptor, InputStream inputStream, String fileName)
            throws FileNotFoundException, TeamRepositoryException {
        // Each report gets its own folder named by its item UUID under the temp folder, shared by
        // all requests for that report.
        String folder = reportDescriptor.getItemId().getUuidValue();
        folder = getReportService().getTempFolder() + "/" + folder; //$NON-NLS-1$
        File directory = new File(folder);
        ensureDirectoryExists(directory);

        String path = directory.getAbsolutePath() + "/" + fileName; //$NON-NLS-1$
        File file = new File(path);
        long reportModified = -1;
        if (reportDescriptor.modified() != null) {
            reportModified = reportDescriptor.modified().getTime();
        }
        long oneHourAgo = System.currentTimeMillis() - (60 * 60 * 1000);
        // Reuse needs a known modification time and a copy at least as new as both that time and
        // one hour ago; e.g. report changed 50 minutes ago and copy written 40 minutes ago is
        // reused, but 30 minutes later the copy is over an hour old and is rewritten. A report
        // with no modified date is always copied.
        if (reportModified != -1
                && file.exists()
                && file.lastModified() >= reportModified
                && file.lastModified() >= oneHourAgo) {
            // nothing to do
            return path;
        }

        // proceed with copy.
        FileOutputStream outputStream = new FileOutputStream(file, false);
        try {
            Util.copy(inputStream, outputStream);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        } finally {
            // Close errors are swallowed so they do not replace a copy error or stop the path from
            // being returned.
            try {
                outputStream.close();
            } catch (IOException e) {
            }
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return path;
    }

    /**
     * Prepares the loaded template and specification for one run and drives the generator. In
     * order it switches data sources to OAuth, copies resolved URIs from the spec template, strips
     * quotes from parameter values, applies data source URIs, sets the locale, installs the
     * template as the spec's only one, fills variables and defaults, retargets outputs to the UUID
     * directory, gathers OAuth data and publishes synchronously. The engine status maps to SUCCESS
     * after images and CSS are stored, ERROR, or AUTHENTICATION_REQUIRED.
     */
    private ReportGenerationResult internalRenderReport(IReportDescriptor reportDescriptor, String format, Map<String, String> parameters, UUID reportDirectoryUUID,
            IReportJobProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        try {
            // Null for a format not in formatMap, which makes the output loop below remove every
            // output that has a type.
            String rpeFormat = formatMap.get(format);
            LocalDocumentGenerator generator = createDocumentGenerator();
            RPEReport report = loadRPEReport(reportDescriptor, generator, false);
            RPEDocumentSpecification specification = report.specification;
            RPETemplate template = report.template;

            // Give every data source a cookies property and switch it to OAuth authentication
            Property cookieProperty = PropertyUtils.makeProperty("cookies", "", " ");
            for (RPEDataSource dataSource : template.getDataSources()) {
                dataSource.addProperty(cookieProperty);

                // Only data sources that already have an authentication property with a value are
                // switched to oauth.
                Property authProperty = dataSource.getProperty("authentication"); //$NON-NLS-1$
                if (authProperty != null && authProperty.getValue() != null) {
                    authProperty.getValue().setContent("oauth"); //$NON-NLS-1$
                }
            }
            // Runs before parameters are applied, so a caller-supplied URI below still overrides
            // the URI copied from the spec.
            if (specification.getRuntime().getTemplates().size() > 0) {
                // Copy the resolved data source URIs from the template in the spec
                RPETemplate templateFromSpec = specification.getRuntime().getTemplates().get(0);
                modifyDataSourceProperties(template, templateFromSpec, reportDescriptor);
            }

            // A value wrapped in single quotes, e.g. 'abc', is stored back as abc, changing the
            // caller's map in place. put on an existing key does not change the map's structure,
            // so the iteration stays valid.
            for (Map.Entry<String, String> entry: parameters.entrySet()) {
                String param = entry.getKey();
                String value = entry.getValue();
                if (value.startsWith("'") && value.endsWith("'")) { //$NON-NLS-1$ //$NON-NLS-2$
                    value = value.substring(1, value.length() - 1);
                    parameters.put(param, value);
                }
            }

            // Data sources named like a parameter take its value as URI; the others get their
            // default when unset.
            modifyDataSourceURLs(template, parameters, reportDescriptor);
            // Uses only the language of the first client locale, e.g. fr-CA gives fr, and expects
            // the spec metadata to have an output locale property.
            setUserLocale(specification);
            // The spec's own template list is replaced by the edited template, so generation uses
            // the adjusted data sources and variables.
            specification.getRuntime().getTemplates().clear();
            specification.getRuntime().addTemplate(template);
            // Maps each variable by name; a later variable with the same name replaces an earlier
            // one.
            Map<String, RPEVariable> variablesByName = new HashMap<String, RPEVariable>();
            for (RPEVariable variable : template.getVariables()) {
                String name = (String) variable.getProperty("name").getValue().getContent(); //$NON-NLS-1$
                variablesByName.put(name, variable);
            }
            // Parameters with no matching variable have no effect here; they may still have set a
            // data source URI above.
            for (Map.Entry<String, String> entry: parameters.entrySet()) {
                String param = entry.getKey();
                String value = entry.getValue();
                if (value.startsWith("'") && value.endsWith("'")) { //$NON-NLS-1$ //$NON-NLS-2$
                    value = value.substring(1, value.length() - 1);
                }
                RPEVariable variable = variablesByName.get(param);
                if (variable != null) {
                    Property property = variable.getProperty("value"); //$NON-NLS-1$
                    if (property != null) {
                        property.getValue().setContent(value);
                    }
                }
            }
            // Set any unspecified parameter variables to their default values.
            for (Map.Entry<String, RPEVariable> entry : variablesByName.entrySet()) {
                RPEVariable variable = entry.getValue();
                Value value = variable.getProperty("value").getValue(); //$NON-NLS-1$
                // Only variables still unset after the caller's values get a default: the
                // variable's default property, or for request-URL-only parameters without one, the
                // resolved request URL; with neither they stay empty.
                if (!isSet(value)) {
                    IReportParameter param = createParameterDTO(reportDescriptor, variable);
                    String defaultValue = param.getDefaultValue();
                    if (defaultValue != null) {
                        value.setContent(defaultValue);
                    }
                }
            }

            // All outputs share the path prefix <temp>/<uuid>/output; readers append the format's
            // extension to it.
            String path = getPath(reportDirectoryUUID);
            Iterator<RPEOutput> outputs = specification.getRuntime().getOutputs().iterator();
            while (outputs.hasNext()) {
                RPEOutput output = outputs.next();
                Property outputPrefixProp = output.getProperty("prefix"); //$NON-NLS-1$
                if (outputPrefixProp == null) {
                    Value prefixValue = new Value("prefix", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    outputPrefixProp = new Property("prefix", prefixValue); //$NON-NLS-1$
                }
                // Points the output prefix at the contents service path for this UUID, matching
                // the contents/<uuid>/ keys that putOutputInContentService uses for images and
                // CSS.
                String outputPrefix = getPublicRepositoryURL()
                        + "service/com.ibm.team.reports.service.internal.IReportsContentService/contents/" //$NON-NLS-1$
                        + reportDirectoryUUID.getUuidValue() + '/';
                outputPrefixProp.getValue().setContent(outputPrefix);
                Property outputTypeProperty = output.getProperty("type"); //$NON-NLS-1$
                if (outputTypeProperty == null) {
                    continue;
                }
                String outputType = (String) outputTypeProperty.getValue().getRawValue();
                // Outputs without a type are kept as they are and so still run with their original
                // path.
                if (outputType == null || outputType.length() <= 0) {
                    continue;
                }
                // Drop outputs other than the requested format
                if (!outputType.equals(rpeFormat)) {
                    // Removal goes through the iterator, which lets the list shrink while it is
                    // being walked.
                    outputs.remove();
                    continue;
                }

                // Point the output at this report's directory
                Property outputPathProperty = output.getProperty("path"); //$NON-NLS-1$
                // A Value with a null name holds the path; an existing path property gets this new
                // value rather than having its old one edited.
                Value newOutputValue = new Value(null, path);
                if (outputPathProperty != null) {
                    outputPathProperty.setValue(newOutputValue);
                } else {
                    outputPathProperty = new Property("path", newOutputValue); //$NON-NLS-1$
                    output.addProperty(outputPathProperty);
                }

                // Check if style sheet set and needs to be in contents
                Property styleSheetProperty = output.getProperty("stylesheet"); //$NON-NLS-1$
                if(null != styleSheetProperty){
                    String styleSheetPath = (String)(styleSheetProperty.getValue().getContent());
                    if (null != styleSheetPath && !styleSheetPath.isEmpty()) {
                        // Check if content read correctly
                        String styleSheetTemp = streamReportContentToDisk(reportDescriptor, styleSheetPath);
                        if(null == styleSheetTemp){
                            getLog().warn(NLS.bind(Messages.getString("MissingStylesheetWarning.0"), styleSheetPath)); //$NON-NLS-1$
                        }
                    }
                }
            }

            // Null means a friend had no token and the 401 reply was already written, so nothing
            // is generated.
            Map<IFriend, OAuthInfo> configDataMap = getOAuthInfoForDataSources(template);
            if (configDataMap == null) {
                return new ReportGenerationResult(ReportGenerationResult.GenerationStatus.AUTHENTICATION_REQUIRED, null);
            }

            // The application server's own auth data has no friend.
            OAuthInfo localInfo = configDataMap.remove(null);
            // The local entry sits under the null key and is taken out, leaving only friend
            // entries for the configurator's friend lookup.
            OAuthConnectionConfigurator connectionConfigurator = new OAuthConnectionConfigurator(getAppRootURL(), localInfo, configDataMap);

            // Listen to the progress of the generation
            final List<String> publishStatusMessages = new ArrayList<String>();
            // Collects every progress message in order, for the error page and the result.
            RPEListener statusListener = new RPEListener() {
                @Override
                public void progress(String message) {
                    publishStatusMessages.add(message);
                }
            };

            // Listener, configurator and cancel helper are all set before publishSync, as the
            // whole run happens inside that call.
            generator.registerListener(statusListener);
            generator.setConnectionConfigurator(connectionConfigurator);

            RPECancelHelper cancelHelper = new RPECancelHelper(generator);
            progressMonitor.setCancelHelper(cancelHelper);

            RRDGEngine.EngineStatus publishStatus = generator.publishSync(specification, -1);
            // On error, a cancelled job throws from assertNotCancelled first; otherwise each
            // friend URL requested during the run is fetched again without a processor, and any
            // status other than PROVIDER_RESPONDED reports AUTHENTICATION_REQUIRED instead of
            // ERROR.
            if (publishStatus == RRDGEngine.EngineStatus.error) {
                progressMonitor.assertNotCancelled();

                // Check whether any friend data source that was requested now requires authentication.
                for (URL url : connectionConfigurator.friendToRequestedDataUrl.values()) {
                    IOAuthConsumerService consumerService = getOAuthConsumerService();
                    HttpRequest request = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), url.toString());
                    HttpHost host = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
                    IOAuthConsumerService.ProviderStatus status = consumerService.send(host, request, true, null);
                    if (status == IOAuthConsumerService.ProviderStatus.PROVIDER_RESPONDED) {
                        continue;
                    }
                    return new ReportGenerationResult(ReportGenerationResult.GenerationStatus.AUTHENTICATION_REQUIRED, publishStatusMessages);
                }
                return new ReportGenerationResult(ReportGenerationResult.GenerationStatus.ERROR, publishStatusMessages);
            } else if (publishStatus == RRDGEngine.EngineStatus.finished) {
                // Output paths are only logged at debug level; success then copies images and CSS
                // to the storage service before returning.
                if (getLog().isDebugEnabled()) {
                    for (RPEResult result : generator.getResults()) {
                        String outputPath = (String) result.getProperty("path").getValue().getRawValue(); //$NON-NLS-1$
                        getLog().debug(new StringBuilder().append("Report output written to ").append(outputPath).toString()); //$NON-NLS-1$
                    }
                }

                putOutputInContentService(reportDescriptor, reportDirectoryUUID);
                return new ReportGenerationResult(ReportGenerationResult.GenerationStatus.SUCCESS, publishStatusMessages);
            } else if (publishStatus == RRDGEngine.EngineStatus.interrupted) {
                // Interrupted counts as ERROR unless the job was cancelled, in which case
                // assertNotCancelled throws and the catch below wraps it.
                progressMonitor.assertNotCancelled();
                return new ReportGenerationResult(ReportGenerationResult.GenerationStatus.ERROR, publishStatusMessages);
            } else {
                // Any other engine status also counts as ERROR.
                return new ReportGenerationResult(ReportGenerationResult.GenerationStatus.ERROR, publishStatusMessages);
            }
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Loads a report in this order: copy the template to disk, refuse template versions above 2,
     * copy the spec and RPE home, get the config path, load or create the specification, then load
     * the template. With validateOnly it stops after the specification step and returns null,
     * without creating a spec when none exists.
     */
    private RPEReport loadRPEReport(IReportDescriptor reportDescriptor, LocalDocumentGenerator generator, boolean validateOnly) throws ReportContentsInvalidException, TeamRepositoryException {
        String templateFile;
        try {
            templateFile = streamTemplateContentToDisk(reportDescriptor);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
        // templateFile is never null here, since copyContentToTempFile returns a path or throws.
        URI templateURI = new File(templateFile).toURI();
        try {
            int templateVersion = TemplateDocumentBuilder.getTemplateVersion(templateURI, null);
            // E.g. a version 3 template is refused with InvalidTemplateVersion.0; versions 2 and
            // lower pass.
            if (templateVersion > 2) {
                throw new ReportContentsInvalidException(NLS.bind(Messages.getString("InvalidTemplateVersion.0"), //$NON-NLS-1$
                        templateVersion));
            }
        } catch (TemplateException e) {
            // Template parse problems count as invalid report contents, while an authentication
            // failure becomes a plain TeamRepositoryException.
            throw new ReportContentsInvalidException(e.getMessage());
        } catch (AuthenticationException e) {
            throw new TeamRepositoryException(e);
        }

        String docSpecPath;
        String config;
        try {
            docSpecPath = streamSpecContentToDisk(reportDescriptor);
            File rpeHome = copyRPEHomeDirectory();
            // The config path comes from the generator for the freshly refreshed RPE home folder,
            // and both the spec builder and the template loader use it.
            config = generator.getConfigurationPath(rpeHome.toURI());
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }

        DocumentSpecificationBuilder builder = new DocumentSpecificationBuilder();
        RPEDocumentSpecification specification = null;
        try {
            if (docSpecPath != null) {
                specification = builder.load(config, new File(docSpecPath).toURI().toString());
            } else {
                // In validate mode a report without a spec is accepted and no spec is created.
                if (!validateOnly) {
                    specification = builder.create(config);
                }
            }
        } catch (RPEException e) {
            // Spec load failures count as invalid report contents.
            throw new ReportContentsInvalidException(e.getMessage());
        }
        if (validateOnly) {
            return null;
        }

        RPETemplate template;

        try {
            // The same builder loads the template, under the lock.
            template = loadTemplate(templateFile, config, builder);
        } catch (RPEException e) {
            throw new TeamRepositoryException(e);
        }

        RPEReport report = new RPEReport();
        report.specification = specification;
        report.template = template;
        return report;
    }

    /**
     * Each call makes a new engine and generator, so every render or lookup has its own listener,
     * configurator and cancel target.
     */
    private LocalDocumentGenerator createDocumentGenerator() {
        RRDGEngine engine = new RRDGEngineImpl();
        LocalDocumentGenerator generator = new LocalDocumentGenerator(engine);
        return generator;
    }

    /**
     * Construct a map from each data source server for which the current user has OAuth authentication data to the data required to perform
     * an OAuth HTTP request to the data source.
     *
     * @param template
     * @return A map from {@link IFriend} to {@link OAuthInfo}; the key will be <code>null</code> for
     *         a data source representing data from the local application server. Returns <code>null</code>
     *         if authentication to a friend has to be requested first.
     * @throws TeamRepositoryException
     * @throws IOException
     */
    private Map<IFriend, OAuthInfo> getOAuthInfoForDataSources(RPETemplate template) throws TeamRepositoryException, IOException {
        // Walks every data source URI: a local URI stores local OAuth data under the null key, a
        // friend URI stores the user's stored token with the friend's consumer key and secret, and
        // a URI matching no friend throws. The first friend without a token ends the walk: the
        // reply becomes 401 with the authorization URL in X-jazz-web-oauth-url, and null is
        // returned.
        Map<IFriend, OAuthInfo> configDataMap = new HashMap<IFriend, OAuthInfo>();
        for (RPEDataSource dataSource : template.getDataSources()) {
            Value dataSourceURI = dataSource.getProperty("URI").getValue(); //$NON-NLS-1$
            // Data sources whose URI value or content is null are skipped.
            if (dataSourceURI == null) {
                continue;
            }
            Object content = dataSourceURI.getContent();
            if (content == null) {
                continue;
            }
            String url = content.toString();
            if (isUnderRoot(url, getAppRootURL())) {
                // Several local data sources just overwrite the same null-key entry.
                configDataMap.put(null, getOAuthInfoForLocalRequest());
            } else {
                IFriend friend = FriendsUtil.getFriendForUrl(url);
                if (friend == null) {
                    throw new TeamRepositoryException(new StringBuilder().append("Cannot access non-friend URI ").append(url).toString()); //$NON-NLS-1$
                }
                OAuthAccessTokenStorageService accessTokenStorageService = OAuthAccessTokenStorageService.instance();
                String userId = getCurrentUserId();
                OAuthAccessToken accessToken = accessTokenStorageService.getOAuthAccess(friend, userId, null);
                if (accessToken != null) {
                    OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(friend.getOauthConsumerKey(), friend.getOauthConsumerSecret());
                    configDataMap.put(friend, new OAuthInfo(consumerProperties, accessToken));
                } else {
                    // Initiate auth by sending annotated status and auth info down to client.
                    TeamServiceContext context = TeamServiceContext.getCurrent();
                    HttpServletResponse response = context.getHttpServletResponse();
                    response.setStatus(javax.servlet.http.HttpServletResponse.SC_UNAUTHORIZED);

                    HttpServletRequest request = context.getHttpServletRequest();
                    // legacyClient is true when the requesting client's configuration for that
                    // component is not at least 4.0; the flag is passed on to
                    // requestAuthenticationURL.
                    boolean legacyClient = !isRequestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[] { 4, 0 }); //$NON-NLS-1$
                    URI uri = URI.create(request.getRequestURL().toString());
                    String baseUrl = uri.getScheme() + "://" + uri.getRawAuthority() + request.getContextPath(); //$NON-NLS-1$
                    String oauthUrl = OAuthAccessTokenStorageService.instance().requestAuthenticationURL(friend,
                            context.getUserid(), null, baseUrl, request.getHeader("X-jazz-proxy-chained-callback"), legacyClient); //$NON-NLS-1$
                    response.setHeader("X-jazz-web-oauth-url", oauthUrl); //$NON-NLS-1$
                    response.setHeader("WWW-Authenticate", "DownstreamAuth"); //$NON-NLS-1$ //$NON-NLS-2$
                    // Flushing commits the 401 status and headers so the client receives them even
                    // though the render returns normally.
                    response.flushBuffer();
                    return null;
                }
            }
        }
        return configDataMap;
    }

    private void putOutputInContentService(IReportDescriptor reportDescriptor, UUID reportDirectoryUUID)
            throws TeamRepositoryException {
        // Stores generated images from <temp>/<uuid>/img/ under contents/<uuid>/img/<name>, then
        // each .css file directly in <temp>/<uuid> under contents/<uuid>/<name>, both in the image
        // cache area. The generated page itself is not stored; callers read it from disk.
        try {
            String outputFolder = reportDirectoryUUID.getUuidValue();
            outputFolder = getReportService().getTempFolder() + "/" + outputFolder + "/img/"; //$NON-NLS-1$ //$NON-NLS-2$
            File directory = new File(outputFolder);
            if (directory.exists()) {
                File[] tempFiles = directory.listFiles();
                for (File aFile : tempFiles) {
                    String fileName = aFile.getName();
                    FileInputStream fis = new FileInputStream(aFile);
                    IInternalReportStorageService storageService = (IInternalReportStorageService) getService(IInternalReportStorageService.class);

                    storageService.putContent(
                            "com.ibm.team.reports.image.cache", //$NON-NLS-1$
                            "contents/" + reportDirectoryUUID.getUuidValue() + "/img/" + fileName, //$NON-NLS-1$//$NON-NLS-2$
                            null, // Content type, inferred by file extension.
                            fis);
                }
            }
            outputFolder = reportDirectoryUUID.getUuidValue();
            outputFolder = getReportService().getTempFolder() + "/" + outputFolder; //$NON-NLS-1$
            directory = new File(outputFolder);
            if (directory.exists()) {
                File[] tempFiles = directory.listFiles();
                for (File aFile : tempFiles) {
                    // Subdirectories such as img were handled above and are skipped.
                    if (aFile.isDirectory()) {
                        continue;
                    }
                    String fileName = aFile.getName();
                    if (fileName.endsWith(".css")) { //$NON-NLS-1$
                        FileInputStream fis = new FileInputStream(aFile);
                        IInternalReportStorageService storageService = (IInternalReportStorageService) getService(IInternalReportStorageService.class);
                        storageService.putContent(
                                "com.ibm.team.reports.image.cache", //$NON-NLS-1$
                                "contents/" + reportDirectoryUUID.getUuidValue() + "/" + fileName, //$NON-NLS-1$//$NON-NLS-2$
                                null, // Content type, inferred by file extension.
                                fis);
                    }
                }
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        } catch (TeamRepositoryException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Does nothing when no client locale is known, leaving the spec's output locale as loaded.
     */
    private void setUserLocale(RPEDocumentSpecification specification) {
        Enumeration<Locale> locales = getClientLocales();
        if (locales != null && locales.hasMoreElements()) {
            Property localeProperty = specification.getRuntime().getMetadata().getProperty("output locale"); //$NON-NLS-1$
            Locale locale = locales.nextElement();
            String language = locale.getLanguage();
            localeProperty.getValue().setContent(language);
        }
    }

    /**
     * Prefers the OAuth token carried by the current request, in which case consumer properties
     * stay null and OAuthInfo falls back to token cookies. Otherwise it obtains an implicit key
     * and secret for the current user and builds the token and the consumer properties from them,
     * using that secret for both.
     */
    private OAuthInfo getOAuthInfoForLocalRequest() throws TeamRepositoryException {
        OAuthConsumerProperties consumerProperties = null;
        OAuthAccessToken accessToken = null;

        String userId = getCurrentUserId();

        // See if we can use info from the current request.
        accessToken = OAuthHelper.getAccessTokenFromRequest(TeamServiceContext.getCurrent().getHttpServletRequest());

        if (accessToken == null) {
            IOAuthImplicitKeyService oauthService = (IOAuthImplicitKeyService) getService(IOAuthImplicitKeyService.class);
            try {
                IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = oauthService.getKeyAndSecret("com.ibm.rational.reporting.rrdg", userId); //$NON-NLS-1$
                String tokenString = oauthService.getAccessToken(keyAndSecret.key, userId);
                accessToken = new OAuthAccessToken(tokenString, keyAndSecret.secret);
                consumerProperties = new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);
            } catch (OAuthException e) {
                throw new TeamRepositoryException(e);
            }
        }
        return new OAuthInfo(consumerProperties, accessToken);
    }

    /**
     * Fetches the full contributor item of the authenticated user to read its user id, which keys
     * both the token storage lookups and the implicit key requests.
     */
    private String getCurrentUserId() throws TeamRepositoryException {
        IContributorHandle contributorHandle = getAuthenticatedContributor();
        IContributor contributor = (IContributor) getItemService().fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
        return contributor.getUserId();
    }

    /**
     * Returns the display type defined in the RPE object by type.
     *
     * @param paramMetadata
     * @return display type for RPE parameter
     */
    private int getDisplayType(ConfigurationMetadata paramMetadata) {
        // Returns 4 only when both a request URL and an identifier XPath are set, i.e. when values
        // come from a lookup; a URL alone or nothing gives 3.
        if (isSet(paramMetadata.getRequestURL()) && isSet(paramMetadata.getIdentifierXPath())) {
            return 4;
        }
        return 3;
    }

    /**
     * Pairs data sources by position and copies each spec URI, after $-variable replacement, into
     * the template's data source. Nothing is copied when the template has none or the counts
     * differ, since positions could not then be matched.
     */
    private void modifyDataSourceProperties(RPETemplate template, RPETemplate templateFromSpec, IReportDescriptor reportDescriptor) {
        if (template.getDataSources().size() <= 0 || template.getDataSources().size() != templateFromSpec.getDataSources().size()) {
            return;
        }

        for (int i=0; i < template.getDataSources().size(); i++) {
            Value dataSourceURI = template.getDataSources().get(i).getProperty("URI").getValue(); //$NON-NLS-1$
            Value realDataSourceURI = templateFromSpec.getDataSources().get(i).getProperty("URI").getValue(); //$NON-NLS-1$
            // resolveVariables needs a non-null URI string from the spec's data source.
            dataSourceURI.setContent(resolveVariables((String) realDataSourceURI.getContent(), reportDescriptor));
        }
    }

    private String resolveVariables(String url, IReportDescriptor reportDescriptor) {
       // Only the first server variable found is replaced, checked in the order cm, jts, qm, rrc,
       // rm, public, dm, though every occurrence of it is; e.g. $jts/a?b=$qm has only $jts
       // replaced. The project UUID is handled separately afterwards, and the getAppRootURL call
       // just fills the cache.
       getAppRootURL();
       if (url.toLowerCase(Locale.ENGLISH).contains("$"+ CM_VARIABLE)) { //$NON-NLS-1$
            // getServerFriend receives the variable with its dollar sign; a null friend makes
            // getRootURLForFriend fall back to the application root.
            IFriend friend = FriendsUtil.getServerFriend("$" + CM_VARIABLE, true); //$NON-NLS-1$
            url = url.replace("$" + CM_VARIABLE, getRootURLForFriend(friend)); //$NON-NLS-1$
       } else if (url.toLowerCase(Locale.ENGLISH).contains("$"+ JTS_VARIABLE)) { //$NON-NLS-1$
            IFriend friend = FriendsUtil.getServerFriend("$" + JTS_VARIABLE, true); //$NON-NLS-1$
            url = url.replace("$" + JTS_VARIABLE, getRootURLForFriend(friend)); //$NON-NLS-1$
       } else if (url.toLowerCase(Locale.ENGLISH).contains("$"+ QM_VARIABLE)) { //$NON-NLS-1$
            IFriend friend = FriendsUtil.getServerFriend("$" + QM_VARIABLE, true); //$NON-NLS-1$
            url = url.replace("$" + QM_VARIABLE, getRootURLForFriend(friend)); //$NON-NLS-1$
       } else if (url.toLowerCase(Locale.ENGLISH).contains("$rrc")) { //$NON-NLS-1$
           IFriend friend = FriendsUtil.getServerFriend("$rrc", true); //$NON-NLS-1$
           url = url.replace("$rrc" , getRootURLForFriend(friend)); //$NON-NLS-1$
       } else if (url.toLowerCase(Locale.ENGLISH).contains("$"+ RM_VARIABLE)) { //$NON-NLS-1$
           IFriend friend = FriendsUtil.getServerFriend("$"+ RM_VARIABLE, true); //$NON-NLS-1$
           url = url.replace("$" + RM_VARIABLE, getRootURLForFriend(friend)); //$NON-NLS-1$
       } else if(url.toLowerCase(Locale.ENGLISH).contains("$"+ PUBLIC_VARIABLE)) { //$NON-NLS-1$
           url = url.replace("$" + PUBLIC_VARIABLE, getAppRootURL()); //$NON-NLS-1$
       } else if (url.toLowerCase(Locale.ENGLISH).contains("$dm")) { //$NON-NLS-1$
           IFriend friend = FriendsUtil.getServerFriend("$dm", true); //$NON-NLS-1$
           url = url.replace("$dm" , getRootURLForFriend(friend)); //$NON-NLS-1$
       }

       // Replaced independently of the server variable above, with the report's project area UUID.
       if (url.toLowerCase(Locale.ENGLISH).contains(("$" + PROJECT_UUID_VARIABLE).toLowerCase(Locale.ENGLISH))) { //$NON-NLS-1$
           String uuid = reportDescriptor.getProjectArea().getItemId().getUuidValue();
           url = url.replace("$" + PROJECT_UUID_VARIABLE, uuid); //$NON-NLS-1$
       }

       return url;
     }

    /**
     * Cached public repository URL without a trailing slash, filled on first use by getAppRootURL;
     * resolveVariables for metadata reads the field directly right after calling it.
     */
    private String appRootURL;

    private String getAppRootURL() {
        if (appRootURL == null) {
            appRootURL = getPublicRepositoryURL();
            if (appRootURL.endsWith("/")) { //$NON-NLS-1$
                appRootURL = appRootURL.substring(0, appRootURL.length() - 1);
            }
        }
        return appRootURL;
    }

    private void modifyDataSourceURLs(RPETemplate template, Map<String, String> parameters, IReportDescriptor descriptor) throws TeamRepositoryException {
        // A parameter named like a data source supplies its URI verbatim. Otherwise an unset URI
        // gets the default from createParameterDTO, which reads the URI property itself, so the
        // default is the resolved request URL for request-URL-only data sources and null for the
        // rest.
        for (RPEDataSource dataSource : template.getDataSources()) {
            String name = (String) dataSource.getProperty("name").getValue().getContent(); //$NON-NLS-1$
            Value dataSourceURI = dataSource.getProperty("URI").getValue(); //$NON-NLS-1$
            String value = parameters.get(name);
            if (value != null) {
                dataSourceURI.setContent(value);
            } else if (!isSet(dataSourceURI)) {
                // Set any unspecified data source parameters to their default values.
                IReportParameter parameter = createParameterDTO(descriptor, dataSource);
                String defaultValue = parameter.getDefaultValue();
                dataSourceURI.setContent(defaultValue);
            }
        }
    }

    /**
     * A null friend maps to the local application root, so an unmatched server variable points at
     * this server.
     */
    private String getRootURLForFriend(IFriend friend) {
        String rootURL;
        if (friend == null) {
            rootURL = getAppRootURL();
        } else {
            rootURL = FriendsUtil.getRootUrlForFriend(friend);
        }
        return rootURL;
    }

    /**
     * Returns <temp>/<uuid>/output without an extension; the same UUID names the output directory,
     * the prefix URL and the stored contents.
     */
    private String getPath(UUID reportDirectoryUUID)
            throws TeamRepositoryException {
        String outputFolder = reportDirectoryUUID.getUuidValue();
        outputFolder = getReportService().getTempFolder() + "/" + outputFolder; //$NON-NLS-1$
        File directory = new File(outputFolder);
        return directory.getAbsolutePath() + "/" + OUTPUT_FILE_PREFIX; //$NON-NLS-1$
    }

    /**
     * A null format means HTML and gives htm; other formats go through extensionMap, which returns
     * null for unknown ones.
     */
    private String getFileExtension(String format) {
        if (format == null) {
            return "htm"; //$NON-NLS-1$
        }
        return extensionMap.get(format);
    }

    /**
     * Return an {@link IReportParameter} corresponding to the given template variable.
     */
    private IReportParameter createParameterDTO(IReportDescriptor reportDescriptor, RPEVariable variable) throws TeamRepositoryException {
        // Reads the variable's metadata and name and builds the common DTO, then lets a non-empty
        // default property override any default the common builder set from a request-only URL.
        ConfigurationMetadata paramData = getConfigurationMetadata(variable);
        Property nameProp = variable.getProperty("name"); //$NON-NLS-1$
        String name = (String) nameProp.getValue().getContent();
        IReportParameter paramDTO = createParameterDTO(name, paramData, reportDescriptor);
        // Get default value for parameter, if specified.
        Property defaultProp = variable.getProperty("default"); //$NON-NLS-1$
        if (defaultProp != null) {
            Value value = defaultProp.getValue();
            if (value != null) {
                String content = (String) value.getContent();
                if (content != null && content.length() > 0) {
                    paramDTO.setDefaultValue(content);
                }
            }
        }
        return paramDTO;
    }

    /**
     * Return an {@link IReportParameter} corresponding to the given data source.
     */
    private IReportParameter createParameterDTO(IReportDescriptor reportDescriptor, RPEDataSource dataSource) throws TeamRepositoryException {
        // Same as the variable version, except the default comes from the data source's current
        // URI, so a configured URI takes precedence over the resolved request URL.
        ConfigurationMetadata paramMetadata = getConfigurationMetadata(dataSource);
        Property nameProp = dataSource.getProperty("name"); //$NON-NLS-1$
        String name = (String) nameProp.getValue().getContent();
        IReportParameter paramDTO = createParameterDTO(name, paramMetadata, reportDescriptor);
        Property defaultProp = dataSource.getProperty("URI"); //$NON-NLS-1$
        if (defaultProp != null) {
            Value value = defaultProp.getValue();
            if (value != null) {
                String content = (String) value.getContent();
                if (content != null && content.length() > 0) {
                    paramDTO.setDefaultValue(content);
                }
            }
        }
        return paramDTO;
    }

    private IReportParameter createParameterDTO(String name, ConfigurationMetadata paramMetadata, IReportDescriptor reportDescriptor)
            throws TeamRepositoryException {
        // Every parameter is marked required, with kind 1 and sort 4, and its display name equals
        // its name.
        IReportParameter paramDTO = createReportParameter();
        paramDTO.setName(name);
        paramDTO.setDisplayName(name);
        paramDTO.setRequired(true);
        paramDTO.setKind(1);
        // The display hint is the value type's toString, left unset when the metadata has no type.
        ConfigurationMetadata.ValueType type = paramMetadata.getValueType();
        if (type != null) {
            paramDTO.setDisplayHint(type.toString());
        }

        paramDTO.setDisplay(getDisplayType(paramMetadata));

        /*
         * If the parameter is defined by a request URL only, its default value is
         * the resolved request URL rather than the unresolved one.
         */
        String requestUrl = paramMetadata.getRequestURL();
        String idXPath = paramMetadata.getIdentifierXPath();

        if (isSet(requestUrl) && !isSet(idXPath)) {
            // Only the project UUID is supplied here; server variables are filled inside
            // resolveVariables.
            ConfigurationMetadata resolved = resolveVariables(paramMetadata,
                        Collections.singletonMap(PROJECT_UUID_VARIABLE, reportDescriptor.getProjectArea().getItemId().getUuidValue()));
            paramDTO.setDefaultValue(resolved.getRequestURL());
        }

        // If the parameter relies on user input, we need to set the appropriate flag for the UI.
        Collection<String> variableDependencies = paramMetadata.getVariableDependencies();
        // Flag 1 marks dependence on userInput; flag 2 below marks dependence on any variable
        // outside knownParameterVariables. Both may be set.
        if (variableDependencies.contains(USER_INPUT_VARIABLE)) {
            addSettingFlag(paramDTO, 1);
        }

        // If the parameter relies on other parameters, set the appropriate flag for the UI.
        boolean hasDependencies = false;
        // E.g. a request URL using ${public} and ${userInput} gets flag 1 only, while one also
        // using ${release} gets flags 1 and 2.
        for (String variable : variableDependencies) {
            if (!knownParameterVariables.contains(variable)) {
                hasDependencies = true;
                break;
            }
        }
        if (hasDependencies) {
            addSettingFlag(paramDTO, 2);
        }

        paramDTO.setSort(4);
        return paramDTO;
    }


    /**
     * Given the name of a parameter, return the description and information for that parameter
     */
    private ConfigurationMetadata getParameterDescription(IReportDescriptor reportDescriptor, String parameterName) throws TeamRepositoryException {
        // Searches like getParameters: external variables first, then data sources of the
        // available spec template or of the template file, returning the metadata of the first
        // name match. It does not skip underscore names, and returns null when nothing matches.
        try {
            LocalDocumentGenerator generator = createDocumentGenerator();
            RPEReport report = loadRPEReport(reportDescriptor, generator, false);
            RPEDocumentSpecification specification = report.specification;
            RPETemplate template = report.template;

            for (RPEVariable variable : template.getVariables()) {
                Property accessProp = variable.getProperty("access"); //$NON-NLS-1$
                if (accessProp == null) {
                    continue;
                }
                Value value = accessProp.getValue();
                if (value == null) {
                    continue;
                }
                String content = (String) value.getContent();
                if ("external".equals(content)) { //$NON-NLS-1$
                    String name = (String) variable.getProperty("name").getValue().getContent(); //$NON-NLS-1$
                    if (parameterName.equals(name)) {
                        return getConfigurationMetadata(variable);
                    }
                }
            }

            if (specification.getRuntime().getTemplates().size() != 0) {
                RPETemplate specTemplate = specification.getRuntime().getTemplates().get(0);
                if (specTemplate.isAvailable()) {
                    template = specTemplate;
                }
            }
            for (RPEDataSource dataSource : template.getDataSources()) {
                Value value = dataSource.getProperty("name").getValue(); //$NON-NLS-1$
                if (value != null) {
                    String name = (String) value.getContent();
                    if (parameterName.equals(name)) {
                        return getConfigurationMetadata(dataSource);
                    }
                }
            }
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
        return null;
    }

    /**
     * Get the requested configuration meta-data for an RPE template variable.
     */
    private ConfigurationMetadata getConfigurationMetadata(RPEVariable variable) throws TeamRepositoryException {
        // Uses RPE's structured metadata when it has a request URL; otherwise parses the { name =
        // value } block in the description property. With neither present, the structured
        // metadata, possibly null, is returned.
        ConfigurationMetadata metadata = variable.getConfigurationMetadata();

        // Fall back to the older format kept in the description property.
        if (metadata == null || metadata.getRequestURL() == null) {
            Property descriptionProp = variable.getProperty("description"); //$NON-NLS-1$
            if (descriptionProp != null) {
                String description = descriptionProp.getValue().getContent().toString();
                metadata = parseParameters(description);
            }
        }
        return metadata;
    }

    /**
     * Get the requested configuration meta-data for an RPE data source.
     */
    private ConfigurationMetadata getConfigurationMetadata(RPEDataSource dataSource) throws TeamRepositoryException {
        // Same fallback as for template variables.
        ConfigurationMetadata metadata = dataSource.getConfigurationMetadata();

        // Fall back to the older format kept in the description property.
        if (metadata == null || metadata.getRequestURL() == null) {
            Property descriptionProp = dataSource.getProperty("description"); //$NON-NLS-1$
            if (descriptionProp != null) {
                String description = descriptionProp.getValue().getContent().toString();
                metadata = parseParameters(description);
            }
        }
        return metadata;
    }

    private ConfigurationMetadata resolveVariables(ConfigurationMetadata configurationMetadata, Map<String, String> additionalVariables) throws TeamRepositoryException {
        // Metadata without a request URL is returned unchanged. Otherwise each dependency naming a
        // server variable gets the root URL of its friend, or this server's root when no friend
        // matches, with rm looked up as the $rrc friend. Caller values go in first and are
        // overwritten by server roots, and the resolved copy comes from
        // getResolvedConfigurationMetadata.
        if (configurationMetadata.getRequestURL() == null) {
            return configurationMetadata;
        }
        List<String> variables = configurationMetadata.getVariableDependencies();
        Map<String, String> variableValues = new HashMap<String, String>();
        if (additionalVariables != null) {
            variableValues.putAll(additionalVariables);
        }
        // Fills the appRootURL field, which the public branch reads directly.
        getAppRootURL();
        for (String variable : variables) {
            if (variable.equals(CM_VARIABLE)) {
                IFriend friend = FriendsUtil.getServerFriend("$" + CM_VARIABLE, true); //$NON-NLS-1$
                variableValues.put(variable, getRootURLForFriend(friend));
            } else if (variable.equals(PUBLIC_VARIABLE)){
                variableValues.put(variable, appRootURL);
            }else if (variable.equals(JTS_VARIABLE)){
                IFriend friend = FriendsUtil.getServerFriend("$" + JTS_VARIABLE, true); //$NON-NLS-1$
                variableValues.put(variable, getRootURLForFriend(friend));
            } else if (variable.equals(RM_VARIABLE)) {
                IFriend friend = FriendsUtil.getServerFriend("$rrc", true); //$NON-NLS-1$
                variableValues.put(variable, getRootURLForFriend(friend));
            } else if (variable.equals(QM_VARIABLE)) {
                IFriend friend = FriendsUtil.getServerFriend("$" + QM_VARIABLE, true); //$NON-NLS-1$
                variableValues.put(variable, getRootURLForFriend(friend));
            } else if (variable.equals("dm")) { //$NON-NLS-1$
                IFriend friend = FriendsUtil.getServerFriend("$dm", true); //$NON-NLS-1$
                variableValues.put(variable, getRootURLForFriend(friend));
            }
        }
        try {
            // RPEException from resolution is wrapped in TeamRepositoryException.
            return configurationMetadata.getResolvedConfigurationMetadata(variableValues);
        } catch (RPEException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * @return the {@link IOAuthConsumerService} service.
     */
    private IOAuthConsumerService getOAuthConsumerService() {
        return (IOAuthConsumerService) getService(IOAuthConsumerService.class);
    }

    /**
     * Looked up from the service registry on each call rather than through getService.
     */
    private final IRepositoryItemService getItemService() {
        return (IRepositoryItemService) TeamServiceRegistry.INSTANCE.getService(IRepositoryItemService.class);
    }
}
