/*
 * Turns a query request that names its configuration in the X-OSLC-Configuration-Context header
 * into a 307 redirect to a per-configuration endpoint under the application root. Without the
 * header, it answers bad request with a localized message. Subclasses change only the target path
 * by overriding getRedirectLocation.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Consts;

public class VariableConfigSparqlServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String configurationContext = request.getHeader("X-OSLC-Configuration-Context");
        if (configurationContext == null) {
            HttpErrorWriter.badRequest(request,
                                       response,
                                       MessageFormat.format(Messages.getClientString("VariableConfigSparqlServlet.missingHeader", //$NON-NLS-1$
                                                                                     request.getLocales()),
                                                            "X-OSLC-Configuration-Context"));
        } else {
            // Under HTTP, a 307 keeps the method and body, so a POSTed query is resent as a POST
            // to the new location; no response body is written.
            response.setStatus(307);
            response.setHeader("Location", getRedirectLocation(request, configurationContext));
        }
    }

    protected String getRedirectLocation(HttpServletRequest request, String configurationContext) throws UnsupportedEncodingException
    {
        String queryString = request.getQueryString();
        String rootUrl = HttpRequestUtil.getAppRootUrl(request);
        // The configuration URI becomes a single path segment encoded twice, e.g. "a b/c" gives
        // "a+b%2Fc" and then "a%2Bb%252Fc", so even after one decode its slashes cannot split the
        // path.
        String redirectBase = String.format("%s/sparql/single-config/%s",
                                            rootUrl,
                                            URLEncoder.encode(URLEncoder.encode(configurationContext, Consts.UTF_8.name()),
                                                              Consts.UTF_8.name()));
        // The query string is appended exactly as received; when there is none, no '?' is added.
        return queryString == null ? redirectBase : String.format("%s?%s", redirectBase, queryString);
    }

    @Override
    protected String[] getAllowedMethods() {
        return new String[]{ "GET", "POST", "PUT" };
    }
}
