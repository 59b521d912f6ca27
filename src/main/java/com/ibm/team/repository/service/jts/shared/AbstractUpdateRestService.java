package com.ibm.team.repository.service.jts.shared;

import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.query.QueryHelper;
import com.ibm.team.jfs.app.query.ast.Gte;
import com.ibm.team.jfs.app.query.ast.Node;
import com.ibm.team.jfs.app.query.ast.Query;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.jts.shared.internal.nls.Messages;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * I provide common infrastructure for REST services that answer JazzAdmins-only update queries.
 */
public abstract class AbstractUpdateRestService extends TeamRawService
{
    protected static Log LOGGER = LogFactory.getLog(AbstractUpdateRestService.class);

    private static final String MSGID_MISSING_QUERY_ARG = "AbstractUpdateRestService.MissingQueryArg"; //$NON-NLS-1$
    private static final String MSGID_MISSING_QUERY_DEBUG = "AbstractUpdateRestService.MissingQueryDebug"; //$NON-NLS-1$
    private static final String MSGID_MUST_BE_JAZZ_ADMINS = "AbstractUpdateRestService.MustBeJazzAdmins"; //$NON-NLS-1$
    protected static final String MSGID_NO_TIMESTAMP_IN_QUERY = "AbstractUpdateRestService.NoTimestampInQuery"; //$NON-NLS-1$
    private static final String MSGID_PERMISSION_DENIED = "AbstractUpdateRestService.PermissionDenied"; //$NON-NLS-1$
    private static final String MSGID_UNAUTHENTICATED_USER = "AbstractUpdateRestService.UnauthenticatedUser"; //$NON-NLS-1$

    public void perform_GET(String remaining, HttpServletRequest req, HttpServletResponse response)
            throws IOException
    {
        doGetOrHead(remaining, req, response);
    }

    public void perform_HEAD(String remaining, HttpServletRequest req, HttpServletResponse response)
            throws IOException
    {
        doGetOrHead(remaining, req, response);
    }

    private void doGetOrHead(String remaining, HttpServletRequest req, HttpServletResponse response)
            throws IOException
    {
        // The admin check runs before the query string is looked at, so a caller without
        // JazzAdmins gets 403 whatever arguments were sent.
        try {
            getPermissionService().assertPermission("JazzAdmins"); //$NON-NLS-1$
        } catch (PermissionDeniedException ex) {
            logPermissionDenied(req);
            String msg = Messages.getServerString(MSGID_MUST_BE_JAZZ_ADMINS);
            response.sendError(HttpServletResponse.SC_FORBIDDEN, msg);
            return;
        }

        String queryString = req.getQueryString();

        // Any query string present, even one with no "query" parameter, goes to performQuery; only
        // a request with no query string at all reaches performGet.
        if (queryString == null) {
            performGet(remaining, req, response);
        } else {
            performQuery(req, response, queryString);
        }
    }

    /**
     * I am the usual 'get' operation (without query args); the default implementation returns an error.
     */
    protected void performGet(String remaining, HttpServletRequest request, HttpServletResponse response)
            throws IOException
    {
        logMissingQuery(request);
        String message = Messages.getServerString(MSGID_MISSING_QUERY_ARG);
        response.sendError(HttpServletResponse.SC_BAD_REQUEST, message);
    }

    /**
     * I perform a query on my own (subclass) feed.
     */
    protected abstract void performQuery(HttpServletRequest req, HttpServletResponse response, String queryString)
            throws IOException;

    /**
     * I am useful only for subclasses that take little stock in errors; I parse the "since" parameter of the specified
     * query string and return the timestamp if found, or null if not found.
     */
    protected Timestamp getTimestampFromQueryString(String query, String encoding)
    {
        Node queryNode = getSingleQueryNode(query, encoding);

        // Null unless the single node is a Gte on the property "since"; other comparisons or
        // properties are not an error here.
        if (!(queryNode instanceof Gte))
            return null;

        Gte gte = (Gte) queryNode;

        if (!"since".equals(gte.getPropertyName())) //$NON-NLS-1$
            return null;

        String timestampStr = gte.getValue();

        try {
            // A malformed date yields null, the same as an absent one, so callers cannot tell the
            // two apart.
            return parseDate(timestampStr);
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * I return the single query node if there is a single "query" part in the query string, and that part contains a
     * single Node (inside the Query); otherwise I return null.
     */
    protected Node getSingleQueryNode(String query, String encoding)
    {
        String queryNode = null;

        try {
            HashMap<String, String[]> parametersMap = parseQueryString(query, encoding);

            // Exactly one "query" parameter is required; none, or a repeated one, gives null.
            String[] rawQueries = (String[]) parametersMap.get("query"); //$NON-NLS-1$
            if ((rawQueries == null) || (rawQueries.length != 1))
                return null;

            queryNode = URLDecoder.decode(rawQueries[0], encoding);
        } catch (UnsupportedEncodingException ex) {
            return null;
        }

        QueryHelper queryHelper = new QueryHelper();
        Query queriesObj = queryHelper.parseInputQueryUnencoded(queryNode);

        // A query holding more than one node, such as several conditions, gives null rather than
        // using the first.
        if (queriesObj.size() != 1)
            return null;

        return (Node) queriesObj.get(0);
    }

    /**
     * I return a map mapping parameter name to values. If the parameter's value is missing, the corresponding array of
     * values will be of length 1 (containing null). If a parameter is specified more than once, I return the parameter
     * name mapping to an array of all of the values.
     */
    private HashMap<String, String[]> parseQueryString(String queryString, String encoding)
            throws UnsupportedEncodingException
    {
        // StringTokenizer skips empty tokens, so "a&&b" gives the two parameters a and b.
        StringTokenizer tk = new StringTokenizer(queryString, "&"); //$NON-NLS-1$
        HashMap<String, String[]> result = new HashMap<String, String[]>();

        while (tk.hasMoreTokens()) {
            String currentToken = tk.nextToken();
            int equalsIndex = currentToken.indexOf('=');
            String parameterName = null;
            String parameterValue = null;

            // Token forms: "a" and "a=" both map a to a null value; "a=b=c" splits at the first
            // '=', giving a the value "b=c".
            if (equalsIndex < 0) {
                parameterName = URLDecoder.decode(currentToken, encoding);
            } else if (equalsIndex == (currentToken.length() - 1)) {
                parameterName = URLDecoder.decode(currentToken.substring(0, currentToken.length() - 1), encoding);
            } else {
                parameterName = URLDecoder.decode(currentToken.substring(0, equalsIndex), encoding);
                parameterValue = URLDecoder.decode(currentToken.substring(equalsIndex + 1), encoding);
            }

            String[] currentValues = (String[]) result.get(parameterName);

            if (currentValues == null) {
                // The map never holds a null array; every name has at least one entry, possibly
                // null.
                result.put(parameterName, new String[] { parameterValue }); // first one
            } else {
                // A repeated name keeps its values in order of appearance, e.g. "x=1&x=2" gives x
                // the values {"1","2"}.
                String[] newValues = new String[currentValues.length + 1];
                System.arraycopy(currentValues, 0, newValues, 0, currentValues.length);
                newValues[newValues.length - 1] = parameterValue;
                result.put(parameterName, newValues);
            }
        }

        return result;
    }

    private Timestamp parseDate(String timestampString) throws ParseException
    {
        String dateString = timestampString;
        int index;

        // Everything from the first '^' on is dropped, e.g. "\"abc\"^^t" becomes "\"abc\"" before
        // the quotes are stripped.
        if ((index = dateString.indexOf('^')) != -1) {
            dateString = dateString.substring(0, index);
        }

        // strip surrounding quotes
        if (dateString.startsWith("\"")) { //$NON-NLS-1$
            // Each quote is stripped on its own, so an unmatched leading or trailing quote is
            // removed as well.
            dateString = dateString.substring(1);
        }

        if (dateString.endsWith("\"")) { //$NON-NLS-1$
            dateString = dateString.substring(0, dateString.length() - 1);
        }

        // A ParseException from here is passed on to the caller.
        return DateUtil.parseTimeISO8601(dateString);
    }

    private void logMissingQuery(HttpServletRequest request)
    {
        // The remote host lookup and message formatting happen only when debug logging is enabled.
        if (LOGGER.isDebugEnabled()) {
            String requestingHost = request.getRemoteHost();
            String pattern = Messages.getServerString(MSGID_MISSING_QUERY_DEBUG);
            String message = NLS.bind(pattern, requestingHost);
            LOGGER.debug(message);
        }
    }

    private void logPermissionDenied(HttpServletRequest request)
    {
        if (LOGGER.isDebugEnabled()) {
            String requestingUser = request.getRemoteUser();

            // A request with no authenticated user is logged under a bracketed placeholder instead
            // of null.
            if (requestingUser == null) {
                requestingUser = "<" + //$NON-NLS-1$
                        Messages.getServerString(MSGID_UNAUTHENTICATED_USER) + ">"; //$NON-NLS-1$
            }

            String requestingHost = request.getRemoteHost();
            String pattern = Messages.getServerString(MSGID_PERMISSION_DENIED);
            String message = NLS.bind(pattern, requestingUser, requestingHost);
            LOGGER.debug(message);
        }
    }

    private IPermissionService getPermissionService()
    {
        return (IPermissionService) getService(IPermissionService.class);
    }

    /**
     * I build the feed of changes since the given timestamp and send it as the response.
     */
    protected abstract void buildFeedAndSendResponse(HttpServletRequest request, HttpServletResponse response,
            Timestamp timestamp) throws IOException;
}
