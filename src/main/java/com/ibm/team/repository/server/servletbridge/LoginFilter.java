package com.ibm.team.repository.server.servletbridge;

import com.ibm.team.repository.server.servletbridge.nls.Messages;
import com.ibm.team.repository.server.servletbridge.util.Template;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet filter used to protect the servlet from attacks
 * where an attacker lures an authenticated web user to executed
 * unintended actions of the application via a unique URL.
 * 
 * <br/>
 * An example of such an attack is when a user performs a GET request
 * using a simple link. If this link refers to an action within the application
 * that performs changes in the application and cause harmful consequences
 * (like a delete action), we call such attack as CSRF (Cross Site Request Forgery)
 * attack.
 * 
 * <br/>
 * In order to protect an application from CSRF attacks, we are checking for
 * each filtered HTTP request if the request was expected from the application.
 * If the request seems to be send from another site we are blocking such request,
 * because such request could be the result of an attack.
 */
public class LoginFilter implements Filter {
    /**
     * The system property to check if a CSRF check on login requests should be peformed.
     */
    public static final String CHECK_FOR_CSRF_ON_LOGIN_PROPERTY = "jazz.check.for.csrf.on.login";
    
    /**
     * The header name of the CSRF prevent header.
     */
    public static final String CSRF_PREVENT_HEADER = "X-Jazz-CSRF-Prevent";

    public static final String USER_AGENT = "user-agent";
    public static final String MOZILLA_USER_AGENT = "Mozilla";
    public static final String OPERA_USER_AGENT = "Opera";

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Browser requests are only allowed if they are not likely CSRF attempts
        boolean shouldCheckForCSRF = Boolean.parseBoolean(System.getProperty(CHECK_FOR_CSRF_ON_LOGIN_PROPERTY , Boolean.TRUE.toString()));
        // The check is skipped only when the property is set to something other than "true",
        // ignoring case. An absent property counts as "true", so "false" or "no" passes every
        // request straight to the chain.
        if (shouldCheckForCSRF) {
            // The casts assume an HTTP container; a non-HTTP request would throw
            // ClassCastException here.
            HttpServletRequest httpServletRequest = (HttpServletRequest) request;
            HttpServletResponse httpServletResponse = (HttpServletResponse) response;
            // Requests whose user agent does not look like a browser are never blocked, whatever
            // headers they carry.
            if(isRequestFromBrowser(httpServletRequest) && couldBeCSRFAttack(httpServletRequest)) {
                showPreventCSRFDialog(httpServletRequest, httpServletResponse);
                // Returning without calling the chain means the filtered resource never sees a
                // blocked request.
                return;
            }
        }

        chain.doFilter(request, response);
    }
    
    /**
     * Answers a blocked request with status 400 and an HTML page from "allow-access.html". The
     * context root, title and message are filled in using the request's locales. The stream is
     * closed afterwards, so nothing more can be written to the response.
     */
    private void showPreventCSRFDialog(HttpServletRequest request, HttpServletResponse response) throws IOException{
        // The login request from the browser is actually from another site
        // Put up a dialog to allow the user to confirm access from this app
        
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        // We support utf-8 only for the message pages.
        response.setContentType("text/html;UTF-8");
        Template contentAccessTemplate = Template.loadTemplate (
            "allow-access.html", LoginFilter.class);
        contentAccessTemplate.substitute("context_root", request.getContextPath());
        contentAccessTemplate.substitute("title", Messages.getClientString("_NoId.LoginFilter.CSRFWarning.Title", request)); //$NON-NLS-1$
        contentAccessTemplate.substitute("warning_message", Messages.getClientString("_NoId.LoginFilter.CSRFWarning.Description", request)); //$NON-NLS-1$
        ServletOutputStream out = response.getOutputStream();
        try {
            out.write(contentAccessTemplate.getBytes("utf-8"));
        } finally {
            out.close();
        }
    }

    public void destroy() {}

    @Override
    public void init(FilterConfig config) throws ServletException {}
    
    /**
     * Checks if the request is likely to be from a browser.
     * It might report non-browser request as browser requests if 
     * the headers are similiar to the browser headers.
     * 
     * @param request the request to be checked if it is a browser request
     * @return true if the request is likely to be from a browser
     */
    public static boolean isRequestFromBrowser(HttpServletRequest request) { 
        String userAgent = request.getHeader(USER_AGENT);
        
        if (userAgent != null) {
            // Matching is by prefix and case-sensitive. "Mozilla/5.0 ..." and "Opera/9.80 ..."
            // count as browsers; "mozilla/5.0" or a missing header do not.
            if (userAgent.startsWith(MOZILLA_USER_AGENT) || userAgent.startsWith(OPERA_USER_AGENT)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A request passes if any one of three checks holds, tried in this order. The first is a
     * prevent header containing the session id. The second is any header starting with
     * "x-com-ibm-team-". The third is a Referer whose host matches the server name.
     */
    private boolean couldBeCSRFAttack(HttpServletRequest request) {
        // Check if a request should be blocked because it migth be a CSRF attack
        String preventCSRFValue = request.getHeader(CSRF_PREVENT_HEADER);
        // The null check comes first, so the session lookup only runs when the header is present.
        if (preventCSRFValue != null && assertCorrectSessionId(request, preventCSRFValue)){
            // JS clients typically send the CSRF_PREVENT_HEADER
            // (don't trust X-COM-IBM-TEAM headers)
            // In such case it assumes the session id is part of the value.
            return false;
        }
        
        // Traditional Clients typically send at least one X-COM-IBM-TEAM header,
        // In order to accept such request we pretent that these requests cannot be CSRF attacks.
        Enumeration headers = request.getHeaderNames();
        while(headers.hasMoreElements()) {
            String headerName = (String)headers.nextElement();
            // Names are lower-cased with Locale.ROOT, so "X-Com-IBM-Team-Foo" matches and the
            // result does not depend on the default locale.
            if (headerName.toLowerCase(Locale.ROOT).startsWith("x-com-ibm-team-")) { //$NON-NLS-1$
                return false;
            }
        }
        
        // Check if the request was refered from the application itself, to allow clients
        // which cannot send headers easely to access the application.
        // It is likely that CSRF attack will target specific URL and cannot control the 
        // referer header.
        if (isReferedFromSameApplication(request)) {
            return false;
        }
        
        // oops - blocking request.
        
        return true;
    }
    
    /**
     * Only the host of the Referer is compared; scheme, port and path are ignored. A missing or
     * unparsable Referer counts as not from the same application.
     */
    private static boolean isReferedFromSameApplication(HttpServletRequest request) {
        String referer = request.getHeader("Referer");
        if (referer == null) {
            return false;
        }
        URI refererURL;
        try {
            refererURL = new URI(referer);
        } catch (URISyntaxException e) {
            return false;
        }
        
        // A relative Referer parses but has no host, and hostsEquiv then returns false.
        if (!hostsEquiv(refererURL.getHost(), request.getServerName())) {
            return false;
        }
        
        return true;
    }

    /**
     * Checks whether two host names refer to the same computer, either by name
     * or by a shared resolved address.
     *
     * @param hostNameA
     * @param hostNameB
     * @return true if the two host names refer to the same computer
     */
    public static boolean hostsEquiv(String hostNameA, String hostNameB) {
        if (hostNameA == null) {
            return false;
        }
        if (hostNameB == null) {
            return false;
        }
        // Names equal apart from case match without any lookup. Only differing names go to DNS,
        // which can block the request thread.
        if (!hostNameA.toLowerCase(Locale.ROOT).equals(hostNameB.toLowerCase(Locale.ROOT))) {
            InetAddress[] hostAAddrs = null;
            InetAddress[] hostBAddrs = null;
            try {
                hostAAddrs = InetAddress.getAllByName(hostNameA);
                hostBAddrs = InetAddress.getAllByName(hostNameB);
            } catch (UnknownHostException e) {
                // If either name cannot be resolved, the hosts are treated as different.
                return false;
            }
            if (!foundIn(hostAAddrs, hostBAddrs)) {
                return false;
            }
        }
        return true;
    }
    
    private static boolean foundIn(InetAddress[] addrs1, InetAddress[] addrs2) {
        if (addrs1 == null) {
          throw new IllegalArgumentException("addrs1 must not be null"); //$NON-NLS-1$
        }
        if (addrs2 == null) {
          throw new IllegalArgumentException("addrs2 must not be null"); //$NON-NLS-1$
        }

        boolean addrFound = false;
        for (InetAddress addr1 : addrs1) {
            for (InetAddress addr2 : addrs2) {
                if (addr1.equals(addr2)) {
                    addrFound = true;
                    break;
                }
            }
        }
        return addrFound;
    }
    
    private static boolean assertCorrectSessionId(HttpServletRequest request, String preventCSRFValue) {
        // getSession() creates a session if none exists. The match is by substring, so the header
        // value may carry the id among other text.
        String sessionId = request.getSession().getId();
        return preventCSRFValue.contains(sessionId);
    }
}
