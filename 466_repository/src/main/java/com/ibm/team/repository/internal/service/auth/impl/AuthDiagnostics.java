/*
 * Serves an HTML diagnostics page of authentication token counts in answer to a GET request.
 * perform_GET hands off to returnTokenInfo, which checks the request's Accept headers and adds the
 * total and unexpired token counts. It adds per-user counts for each "user" query parameter and a
 * per-user breakdown when "groupByUser" is present, then writes the page as UTF-8. countAllTokens
 * and groupByUser build data queries over the JAuthToken query model and run them through the
 * server query service. When expired tokens are excluded, they filter on expiration against the
 * current time, and any query failure ends the request through serializeError.
 */
package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.internal.auth.model.query.BaseJAuthTokenQueryModel;
import com.ibm.team.repository.internal.service.auth.IAuthDiagnostics;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthDiagnostics extends AuthBase implements IAuthDiagnostics
{

    // Constants -----------------------------------
    
    private static final Log _logger = LogFactory.getLog(AuthDiagnostics.class);
    
    /**
     * Query parameter that may repeat; each value adds two count lines, all tokens and unexpired
     * tokens, for that principal id.
     */
    private static final String USER_PARM = "user";  //NON-NLS-1$
    /**
     * Only the presence of this query parameter matters; its value is never read.
     */
    private static final String GROUP_BY_USER = "groupByUser";  //NON-NLS-1$
    
    
    // Constructors---------------------------------
    public AuthDiagnostics()
    {
        super();
    }

    // Interface Methods ---------------------------
    
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException
    {
        returnTokenInfo(request, response);
    }
    
    // Private Methods ------------------------------
    
    private static class UserToken implements Comparable<UserToken>
    {
        /**
         * Holds one grouped result row: the principal id and how many tokens matched it.
         */
        public UserToken(String userName, int tokenCount)
        {
            super();
            this._userName = userName;
            this._tokenCount = tokenCount;
        }
        public final String _userName;
        public final int _tokenCount;
        
        @Override
        public int compareTo(UserToken o)
        {
            // Subtracting this count from the other's puts larger counts first, so the per-user
            // lists run from most to fewest tokens; comparing a count of 3 with a count of 5 gives
            // 2, which places the 5 ahead.
            return o._tokenCount - this._tokenCount;
        }
    }

    /**
     * The page is built in a buffer and nothing is written to the response until the end, so a
     * query failure partway through returns through serializeError before any part of the page has
     * been sent.
     */
    private void returnTokenInfo(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // Rejects with 400 Bad Request unless the client accepts HTML; the charset check below
        // does the same for UTF-8, the only encoding the page is written in.
        if(!ServletRequestUtil.isMimeTypeAcceptable(request, "text/html", null)) //$NON-NLS-1$
        {
            String msg = "Only media type \"text/html\" supported"; //$NON-NLS-1$
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, msg);
            return;
        }
        
        // Check that the client can support UTF-8
        if(!ServletRequestUtil.isCharsetAcceptable(request, "UTF-8"))
        { //$NON-NLS-1$
            String msg = String.format("Only encoding type \"%s\" supported", "UTF-8");   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, msg);
            return;
            
        }

        // Both totals pass null as the user, so countAllTokens adds no principal filter; only the
        // unexpired one compares expiration against the time of its own call.
        int allTokenCount = 0;
        int allUnexpiredTokenCount = 0;
        try
        {
            allUnexpiredTokenCount = countAllTokens(getQueryService(), null, false);
            allTokenCount = countAllTokens(getQueryService(), null, true);
        }
        catch (TeamRepositoryException e)
        {
            serializeError(request, response, e);
            return;
        }
        
        StringBuffer out = new StringBuffer("<html><body>"); //$NON-NLS-1$
        out.append("<h1>Jazz Authentication Information</h1>\n"); //$NON-NLS-1$

        out.append("<h2>Auth Token Statistics</h1>\n"); //$NON-NLS-1$
        out.append("<ul>"); //$NON-NLS-1$
        out.append(String.format("<li> Number of tokens in the database: %d</li>", allTokenCount)); //$NON-NLS-1$
        out.append(String.format("<li> Number of unexpired tokens in the database: %d</li>", allUnexpiredTokenCount)); //$NON-NLS-1$
        
        // handle overall user queries
        Map<String, String[]> queryParms = UriUtil.parseQueryParameters(request.getQueryString());
        // A null array means the parameter was absent, and an empty array is treated the same way.
        String[] users = queryParms.get(USER_PARM);
        if (users != null && users.length > 0)
        {
            for (String user : users)
            {
                int userTokenCount;
                try
                {
                    // Each user is queried twice, all tokens then unexpired only; the name is
                    // escaped before it goes into the HTML because it comes straight from the
                    // query string.
                    userTokenCount = countAllTokens(getQueryService(), user, true);
                    out.append(String.format("<li> Number of tokens for user \"%s\" in the database: %d</li>", escapeHtml(user),  //$NON-NLS-1$
                        userTokenCount));
                    userTokenCount = countAllTokens(getQueryService(), user, false);
                    out.append(String.format("<li> Number of unexpired tokens for user \"%s\" in the database: %d</li>", escapeHtml(user),  //$NON-NLS-1$
                        userTokenCount));
                }
                catch (TeamRepositoryException e)
                {
                    serializeError(request, response, e);
                    return;
                }
            }
        }
        out.append("</ul>"); //$NON-NLS-1$

        // handle query for user stats
        String[] groupByUser = queryParms.get(GROUP_BY_USER);
        // Lists every principal twice, first with counts over all tokens and then with counts over
        // unexpired tokens, each list sorted by descending count.
        if (groupByUser != null && groupByUser.length > 0)
        {
            
            out.append("<h2>Auth Token Statistics By User</h1>\n"); //$NON-NLS-1$
            out.append("<ul>"); //$NON-NLS-1$
            try
            {
                groupByUser(out, true);
                groupByUser(out, false);
            }
            catch (TeamRepositoryException e)
            {
                serializeError(request, response, e);
                return;
            }
        }
        out.append("</ul>"); //$NON-NLS-1$

        out.append("</body></html>"); //$NON-NLS-1$

        // Content-Length must be the byte length of the UTF-8 encoding, not the character count; a
        // name containing "é" adds one character but two bytes.
        byte[] bytes = out.toString().getBytes("UTF-8"); //$NON-NLS-1$
        response.setHeader("Content-Length", Integer.valueOf(bytes.length).toString()); //$NON-NLS-1$
        response.setHeader("Content-Type", "text/html");  //$NON-NLS-1$//$NON-NLS-2$
        response.setHeader("Content-Encoding", "UTF-8");  //$NON-NLS-1$//$NON-NLS-2$
        response.setStatus(HttpServletResponse.SC_OK);
        OutputStream os = response.getOutputStream();
        os.write(bytes);
    }

    /**
     * 
     * @param buf the buffer on which to write
     * @param includeExpired true if you want to include expired tokens in the result, false if you only want unexpired tokens
     * @throws TeamRepositoryException
     */
    private void groupByUser(StringBuffer buf, boolean includeExpired) throws TeamRepositoryException
    {
        // Adds one list item per principal id that has at least one matching token; a grouped
        // count produces no row for a principal with no matching tokens, so such principals are
        // not listed.
        BaseJAuthTokenQueryModel.JAuthTokenQueryModel root = BaseJAuthTokenQueryModel.JAuthTokenQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(root);
    
        ArrayList<Object> argList = new ArrayList<Object>();
        
        if(!includeExpired)
        {
            // if we are not asked to include the expired ones then add an expiration check
            
            // set up the predicate.  this is a check for an expiration at or after now
            IDateTimeInputArg timeArg = query.newDateTimeArg();
            // Greater-or-equal means a token whose expiration equals the current instant still
            // counts as unexpired.
            IPredicate pred = root.queriableExpiration()._gtOrEq(timeArg);

            // record the input for later
            argList.add(new java.sql.Timestamp(System.currentTimeMillis()));
            
            // finish the query
            query.filter(pred);
        }
        
        // Each result row holds the principal id in column 0 and its token count in column 1, and
        // they are read below in that order.
        query.select(root.principalId(), query.count());
        query.groupBy(root.principalId());
        
        // argList holds either nothing or the single timestamp for the expiration argument created
        // above.
        IDataQueryResult results = getQueryService().queryData(query, argList.toArray());

        List<UserToken> userTokens = new ArrayList<UserToken>(256);
        
        try
        {
            boolean hasNext = results.hasNext();
            while(hasNext)
            {
                IDataRow dataRow = results.nextDataRow();
                String userName = dataRow.getString(0);
                int tokenCount = dataRow.getInt(1);
                userTokens.add(new UserToken(userName, tokenCount));
                

                hasNext = results.hasNext();
            }
        }
        finally
        {
            // Closed in finally so the result is released even if reading a row throws.
            results.close();
        }

        Collections.sort(userTokens);
        for(UserToken userToken : userTokens)
        {
            String msg = "<li> Number of tokens for user \"%s\" in the database: %d</li>"; //$NON-NLS-1$
            // The flag only chooses the wording; the rows were already filtered by the query.
            if(!includeExpired) msg = "<li> Number of unexpired tokens for user \"%s\" in the database: %d</li>"; //$NON-NLS-1$
            buf.append(String.format(msg, escapeHtml(userToken._userName), Integer.valueOf(userToken._tokenCount))); //$NON-NLS-1$
        }

    }

    /**
     * Returns the number of tokens, optionally limited to one principal id and to tokens not yet
     * expired. A null or blank user means no principal filter; otherwise the trimmed value is
     * matched exactly, so " bob " counts tokens for "bob". The input arguments are created in the
     * same order as their values are added to argList, user first and then the timestamp.
     */
    protected int countAllTokens(IServerQueryService queryService, String user, boolean includeExpired) throws TeamRepositoryException
    {
        if(queryService == null) throw new IllegalArgumentException("queryService must not be null"); //$NON-NLS-1$

        // set up the query.   select count(id) from JAuthToken where exp >= 'today'
        BaseJAuthTokenQueryModel.JAuthTokenQueryModel root = BaseJAuthTokenQueryModel.JAuthTokenQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(root);
        
        ArrayList<Object> argList = new ArrayList<Object>();
        
        IPredicate pred = null;
        if(user != null && user.trim().length() > 0)
        {
            // the "where" clause will be:  where principalId = user
            IStringInputArg stringArg = query.newStringArg();
            pred = root.principalId()._eq(stringArg);

            // record the input for later
            argList.add(user.trim());
        }

        
        if(!includeExpired)
        {
            // if we are not asked to include the expired ones then add an expiration check
            
            // set up the predicate.  this is a check for an expiration at or after now
            IDateTimeInputArg timeArg = query.newDateTimeArg();
            // When both filters apply they are joined with AND; with only one, that predicate is
            // used alone.
            if(pred != null)
                pred = pred._and(root.queriableExpiration()._gtOrEq(timeArg));
            else
                pred = root.queriableExpiration()._gtOrEq(timeArg);

            // record the input for later
            argList.add(new java.sql.Timestamp(System.currentTimeMillis()));
        }


        // finish the query
        query.filter(pred);
        query.select(query.count());

        
        IDataQueryResult results = queryService.queryData(query, argList.toArray());
        // Stays 0 when the query returns no row.
        int count = 0;
        try
        {
            if(results.hasNext())
            {
                IDataRow dataRow = results.nextDataRow();
                count = dataRow.getInt(0);
            }
        }
        finally
        {
            results.close();
        }
        return count;
    }

    // Escapes text for safe inclusion in the generated HTML page
    private static String escapeHtml(String text)
    {
        // Null passes through, and String.format then prints it as "null" in the page.
        if (text == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        // Replaces the five characters that carry meaning in HTML text and attribute values; for
        // example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break; //$NON-NLS-1$
                case '<': sb.append("&lt;"); break; //$NON-NLS-1$
                case '>': sb.append("&gt;"); break; //$NON-NLS-1$
                case '"': sb.append("&quot;"); break; //$NON-NLS-1$
                case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private IServerQueryService getQueryService()
    {
        // Looked up again on each call; this class caches nothing.
        IServerQueryService service = getService(IServerQueryService.class);
        return service;
    }

    @Override
    protected Log getLogger()
    {
        return _logger;
    }


}
