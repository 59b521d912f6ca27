/*
 * Redirects like its parent, keeping the header check and the 307 response, but sends the request
 * to the full-text search path /fts/single-config/ instead of the SPARQL path.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.http.HttpRequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Consts;

public class VariableConfigFtsServlet extends VariableConfigSparqlServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected String getRedirectLocation(HttpServletRequest request, String configurationContext)
            throws UnsupportedEncodingException {
        String queryString = request.getQueryString();
        String rootUrl = HttpRequestUtil.getAppRootUrl(request);
        // The configuration context is URL-encoded twice, as in the parent, and the query string
        // is appended unchanged when present.
        String redirectBase = String.format("%s/fts/single-config/%s",
                                            rootUrl,
                                            URLEncoder.encode(URLEncoder
                                                    .encode(configurationContext, Consts.UTF_8.name()),
                                                              Consts.UTF_8.name()));
        return queryString == null ? redirectBase : String.format("%s?%s", redirectBase, queryString);
    }
}
