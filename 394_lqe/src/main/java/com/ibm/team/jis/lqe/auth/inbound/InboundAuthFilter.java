package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.jis.lqe.http.CookieUtil;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.http.ResettableHttpRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * An authentication filter that delegates to the user-pluggable inbound authentication handler as configured in the
 * application configuration.
 * 
 */
public class InboundAuthFilter implements Filter {

    private FilterConfig filterConfig;

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    /**
     * Do the actual inbound authentication as provided by the selected authentication delegate. The request is passed
     * on if the principal is found, otherwise the delegate responds with a challenge.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        // Non-HTTP requests fall through without the chain being called.
        if ((request instanceof HttpServletRequest) && (response instanceof HttpServletResponse)) {
            // Buffer the content in case it's a form POST
            byte[] formContentBuffer = null;
            // The wrapper lets the form body be buffered and replayed.
            ResettableHttpRequest req = new ResettableHttpRequest((HttpServletRequest) request);
            HttpServletResponse resp = (HttpServletResponse) response;

            // Disabled (e.g. for config mode)
            if (Boolean.TRUE.equals(request.getAttribute("com.ibm.team.jis.lqe.disableInboundAuth"))) {
                // The config-mode bypass still passes the wrapper on.
                chain.doFilter(req, resp);
                return;
            }

            // Look for an auth handler
            ServletContext sc = this.filterConfig.getServletContext();
            IInboundAuthHandler delegatedAuthHandler = (IInboundAuthHandler) sc
                    .getAttribute("lqe.inboundAuthHandler");
            // With no handler registered in the servlet context, every request here gets 503.
            if (delegatedAuthHandler == null) {
                HttpErrorWriter
                        .serviceUnavailable(
                                req,
                                resp,
                                "Lifecycle Query Engine is configured to delegate its authentication, but it is not yet registered with an authentication provider like Jazz Team Server.  Please register with a Jazz Team Server"); //$NON-NLS-1$
                return;
            }

            // The lqe.configuration context attribute must be set, or the next check throws.
            Configuration config = (Configuration) this.filterConfig.getServletContext().getAttribute("lqe.configuration");

            // Special case for anonymous feed access
            String servletPath = req.getServletPath();
            // Anonymous access applies only to the exact servlet path /feed, and only when
            // enabled; the default is false.
            if (config.getBoolean("lqe.anonymousFeedAccessEnabled", false) && "/feed".equals(servletPath)) {
                chain.doFilter(req, resp);
                return;
            }

            // This is a JVM system property, not application config. Boolean.valueOf is true only
            // for "true" in any case, so any other value lets /sparql and /fts skip
            // authentication.
            if (!Boolean.valueOf(System.getProperty("lqe.sparql.queryLicenseCheckEnabled", "true")) &&
                    ("/sparql".equals(servletPath) || "/fts".equals(servletPath))) {
                chain.doFilter(req, resp);
                return;
            } 

            // Buffer the content in the request if it's a form POST, before the handler reads the parameters, so it
            // can be replayed to the rest of the chain once the caller is authenticated.
            if (req.getMethod().equalsIgnoreCase("POST") && (req.getContentType() != null)
                    && request.getContentType().toLowerCase().startsWith("application/x-www-form-urlencoded")) {

                // The body is read fully before getPrincipal, because the handler reading
                // parameters would otherwise consume the stream. It is parsed as UTF-8 pairs and
                // set back into the wrapper.
                BufferedReader reader = request.getReader();
                char[] buffer = new char[4096];
                StringBuilder formContentBuilder = new StringBuilder();
                int len;
                while (-1 != (len = reader.read(buffer))) {
                    formContentBuilder.append(buffer, 0, len);
                }
                String formContent = formContentBuilder.toString();

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                URLEncodedUtils.parse(nvps, new Scanner(formContent), "UTF-8");
                // The bytes are kept so the content can be reset again after the handler has run.
                formContentBuffer = formContent.getBytes("UTF-8");
                req.resetContent(formContentBuffer);
                req.resetParameters(nvps);
            }

            // Get the principal to see if we're already authenticated.
            IExtendedPrincipal principal = delegatedAuthHandler.getPrincipal(req);

            if (principal == null) {
                // No good - clear cookies and respond with a challenge
                if (req.getCookies() != null) {
                    // Expire a stale auth identifier cookie if the request carries one.
                    for (Cookie c : req.getCookies()) {
                        // Rewrites the cookie with an empty value, expiry at epoch 0 and the same
                        // context path and secure flag, so the browser drops it; only the first
                        // match is handled.
                        if ("lqe.authIdentifier".equals(c.getName())) {
                            CookieUtil.setCookieHeader(resp, "lqe.authIdentifier", "", req.getContextPath(), new Date(
                                    0), req.isSecure());
                            break;
                        }
                    }
                }
                delegatedAuthHandler.respondWithChallenge(req, resp);
                return;
            }

            // Reset again because the handler may have read the content stream.
            if (formContentBuffer != null) {
                req.resetContent(formContentBuffer);
            }

            // Downstream code sees the authenticated principal through the wrapper.
            chain.doFilter(new InboundAuthRequestWrapper(principal, req), resp);
        }
    }

    public void destroy() {
        // NOP
    }
}
