package com.ibm.team.repository.service.permission;

import com.ibm.team.jfs.app.servlet.util.RequestStringAdapter;
import com.ibm.team.repository.common.CSRFException;
import com.ibm.team.repository.common.transport.HostUtil;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.internal.permission.Messages;
import com.ibm.team.repository.service.internal.util.Template;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Helpers for CSRF checks and for looking up security related annotations on services.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class SecurityHelper {

    private static final String XML_HTTP_REQUEST_VALUE = "XMLHttpRequest"; //$NON-NLS-1$
    private static final String X_REQUESTED_WITH = "X-Requested-With"; //$NON-NLS-1$

    /** The HTTP header name to prevent CSRF */
    public static final String CSRF_PREVENT_HEADER = "X-Jazz-CSRF-Prevent"; //$NON-NLS-1$

    /**
     * Per-thread override of the value of the {@link #CSRF_PREVENT_HEADER} header
     */
    private static ThreadLocal<String> preventCSRFHeaderValue = new ThreadLocal<String>();

    /**
     * Thread local to override the default CSRF check
     */
    private static ThreadLocal<Boolean> couldBeCSRFAttack = new ThreadLocal<Boolean>() {
        protected Boolean initialValue() {
            return null;
        };
    };

    private final static org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(SecurityHelper.class);

    /**
     * Checks whether the current request could be a CSRF attack. Returns false if there is no current HTTP request.
     */
    public static boolean couldBeCSRFAttack() {
        final TeamServiceContext context = TeamServiceContext.getCurrent();
        final HttpServletRequest httpRequest = context.getHttpServletRequest();

        if (httpRequest == null) {
            return false;
        }
        boolean result = couldBeCSRFAttack(httpRequest);
        return result;
    }

    /**
     * This thread local is used to allow some servlets to override the CSRF check. Returns the previous value.
     */
    public static Boolean setCouldBeSCRFAttack(Boolean possibleAttack) {
        final Boolean bool = couldBeCSRFAttack.get();
        couldBeCSRFAttack.set(possibleAttack);
        return bool;
    }

    private static boolean couldBeCSRFAttack(HttpServletRequest httpRequest) {
        if (couldBeCSRFAttack.get() != null) {
            if (couldBeCSRFAttack.get()) {
                debugLogCSRFAttack("A CSRF attack warning was triggered.", httpRequest); //$NON-NLS-1$
            }
            return couldBeCSRFAttack.get();
        }

        String PreventCSRFValue = preventCSRFHeaderValue.get();
        if (PreventCSRFValue == null) {
            PreventCSRFValue = httpRequest.getHeader(CSRF_PREVENT_HEADER);
        }
        if ((PreventCSRFValue != null) && assertCorrectSessionId(httpRequest, PreventCSRFValue)) {
            return false;
        }

        /* Requests carrying an 'x-com-ibm-team-' header or sent as XMLHttpRequest are trusted */
        for (Enumeration headerNames = httpRequest.getHeaderNames(); headerNames.hasMoreElements();) {
            final String headerName = (String)headerNames.nextElement();
            if (headerName.toLowerCase(Locale.ROOT).startsWith("x-com-ibm-team-")) { //$NON-NLS-1$
                return false;
            } else if ((headerName.equals(X_REQUESTED_WITH)) && (XML_HTTP_REQUEST_VALUE.equals(httpRequest.getHeader(X_REQUESTED_WITH)))) {
                return false;
            }
        }
        if (isReferedFromSameApplication(httpRequest)) {
            return false;
        }
        HttpSession session = httpRequest.getSession();
        String sessionId = session != null ? session.getId() : "<no session>"; //$NON-NLS-1$
        String msg = String.format("A CSRF attack warning was triggered. SessionId: \"%s\", PreventCSRFValue: \"%s\"", sessionId, PreventCSRFValue); //$NON-NLS-1$
        debugLogCSRFAttack(msg, httpRequest);

        return true;
    }

    public static String setPreventCSRFHeaderOverride(String value) {
        final String oldValue = preventCSRFHeaderValue.get();
        preventCSRFHeaderValue.set(value);
        return oldValue;
    }

    private static boolean assertCorrectSessionId(HttpServletRequest httpRequest, String PreventCSRFValue) {
        String sessionId = httpRequest.getSession().getId();
        return PreventCSRFValue.contains(sessionId);
    }

    /**
     * This method checks whether the content type should be overridden in order to protect against CSRF attacks 
     * @param preferredType the prefered MIME type for a request
     */
    public static String getContentTypeForUntrustedRequest(String preferredType) {
        if (couldBeCSRFAttack()) {
            return "application/octet-stream"; //$NON-NLS-1$
        }
        return preferredType;
    }

    /**
     * This method checks whether content requested by the given request is safe for direct fetch.
     * 
     * @see SecurityHelper#isSafeToAllowDirectContentFetch(Class)
     * @param httpRequest a HTTP servlet request
     * @return true if the request could not be a CSRF attack, false otherwise.
     */
    public static boolean isSafeToAllowDirectContentFetch(HttpServletRequest httpRequest) {
        boolean prevent = couldBeCSRFAttack(httpRequest);
        if (prevent) {
            return false;
        }
        return true;
    }

    private static boolean isReferedFromSameApplication(HttpServletRequest httpRequest) {
        final String referer = httpRequest.getHeader("Referer"); //$NON-NLS-1$
        if (referer == null) {
            return false;
        }
        final URI referrerUri;
        try {
            referrerUri = new URI(referer);
        } catch (URISyntaxException e) {
            return false;
        }
        if (!HostUtil.hostsEquiv(referrerUri.getHost(), httpRequest.getServerName())) {
            return false;
        }
        return true;
    }

    /** 
     * Check if a service interface is marked with the directly accessible by browser annotation.
     * @param servletClass the interface class 
     * @return true if the service is directly accessible by the web browser, false otherwise.
     */
    public static boolean isSafeToAllowDirectContentFetch(Class servletClass) {
        // check if the class or one of its interfaces has been marked as OK
        if (classContainsAnnotation(servletClass, com.ibm.team.repository.common.AllowDirectContentFetch.class)) {
            return true;
        }
        if (classContainsAnnotation(servletClass, AllowDirectContentFetch.class)) {
            return true;
        }

        return false;
    }

    /** 
     * Check if a service interface is marked with the authenticating proxy service annotation.  
     * @param servletClass the interface class
     * @return true if the service is an authenticating proxy service, false otherwise.
     */
    public static boolean isAuthenticatingProxyService(Class servletClass) {
        // check if service interface contains annotation
        if (classContainsAnnotation(servletClass, com.ibm.team.repository.common.AuthenticatingProxyService.class)) {
            return true;
        }
        if (classContainsAnnotation(servletClass, AuthenticatingProxyService.class)) {
            return true;
        }
        return false;
    }

    /** 
     * Check if the service named by the request has an interface marked with the authenticating proxy service annotation.  
     * @param httpRequest the http request
     * @return true if the service is an authenticating proxy service, false otherwise.
     */
    public static boolean isAuthenticatingProxyService(HttpServletRequest httpRequest) {
        String serviceName = TeamServletUtil.getServiceName(httpRequest);
        Class<?> interfaceCls;
        try {
            interfaceCls = OsgiServicesManager.INSTANCE.getClassForInterface(serviceName);
        } catch (TeamServiceRegistryException e) {
            return false;
        }
        return isAuthenticatingProxyService(interfaceCls);
    }

    /**
     * Check if a class has the annotation or has an interface that has the annotation.  
     * @param cls the subject matter of the annotation check
     * @param myAnnotation the class to check the subject for
     * @return true if the class or one of its interfaces has the annotation, false otherwise.
     */
    private static boolean classContainsAnnotation(Class cls, Class<? extends Annotation> myAnnotation) {
        if (cls.isAnnotationPresent(myAnnotation)) {
            return true;
        }

        // check if servlet interface has been marked as OK
        Class[] interfaces = cls.getInterfaces();
        for (Class interfase : interfaces) {
            if (interfase.isAnnotationPresent(myAnnotation)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Display a warning for the Web UI that the user attempts to view potentially dangerous content.
     * The access can be allowed explicitly by activating a link.
     *
     * @param httpRequest The original request made by the user to view the content
     * @param httpResponse The response that must be modified to display the warning
     */
    public static void showContentWarningDialog(final HttpServletRequest httpRequest, final HttpServletResponse httpResponse) throws IOException {

        httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        httpResponse.setContentType(HttpUtil.contentTypeHeader(HttpUtil.MediaType.HTML.toString(), HttpUtil.CharsetEncoding.UTF8.toString()));

        Template contentAccessTemplate = Template.loadTemplate("allow-access.html", SecurityHelper.class); //$NON-NLS-1$

        contentAccessTemplate.substitute("context_root", httpRequest.getContextPath()); //$NON-NLS-1$
        contentAccessTemplate.substitute("title", Messages.getClientString("_NoId.SecurityHelper_ContentWarning_Title"));//$NON-NLS-1$ //$NON-NLS-2$
        contentAccessTemplate.substitute("warning_message", Messages.getClientString("_NoId.SecurityHelper_ContentWarning_Description")); //$NON-NLS-1$ //$NON-NLS-2$
        contentAccessTemplate.substitute("link_text", Messages.getClientString("_NoId.SecurityHelper.ContentWarning_LinkText")); //$NON-NLS-1$ //$NON-NLS-2$
        StringBuffer url = httpRequest.getRequestURL();
        String queryString = httpRequest.getQueryString();
        if (queryString != null) {
            url.append('?');
            url.append(queryString);
        }
        contentAccessTemplate.substitute("link_url", url.toString()); //$NON-NLS-1$
        ServletOutputStream out = httpResponse.getOutputStream();
        try {
            byte[] result = contentAccessTemplate.getBytes(HttpUtil.CharsetEncoding.UTF8.toString());
            out.write(result);
        } finally {
            out.close();
        }
    }

    private static void debugLogCSRFAttack(String msg, HttpServletRequest httpRequest) {
        try {
            if (!LOGGER.isDebugEnabled()) {
                return;
            }
            Object requestString = RequestStringAdapter.getInstance(httpRequest, TeamServiceContext.getCurrent().getHttpServlet());
            LOGGER.debug(String.format("%s\n%s", msg, requestString));
        } catch (Exception ex) {
            LOGGER.debug(String.format("Error formatting request info: %s", ex.getMessage())); //$NON-NLS-1$
        }
    }

     /**
     * Throws a {@link CSRFException} if the current request could be a CSRF attack.
     */
    public static void preventCSRF() throws CSRFException {
        if( couldBeCSRFAttack() ) {
            throw new CSRFException(
                "The user has the roles required to perform this operation, but the permission has been denied because this request might have been forged by a malicious website. To prove that this request is not part of a CSRF attack add a new HTTP header with the name 'X-Jazz-CSRF-Prevent' and use the current JSESSIONID value as the value."); //$NON-NLS-1$
        }
    }
}
