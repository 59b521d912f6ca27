/*
 * Decides whether the current HTTP request may be cross-site forged and acts on that verdict:
 * preventCSRF throws, getContentTypeForUntrustedRequest falls back to application/octet-stream,
 * and showContentWarningDialog renders a page linking back to the same URL. The check tries
 * several proofs in order: a per-thread forced verdict, the session id carried in the
 * X-Jazz-CSRF-Prevent header or its per-thread override, any header starting with x-com-ibm-team-,
 * an XMLHttpRequest X-Requested-With header, and a Referer on an equivalent host. Two ThreadLocals
 * hold the overrides, and their setters return the previous value so callers can restore it.
 * Separate methods read the AllowDirectContentFetch and AuthenticatingProxyService annotations
 * from a service class or its directly declared interfaces.
 */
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
 * This class helps with various security related checks.
 */
@SuppressWarnings({"unchecked", "restriction"})
public class SecurityHelper {
	
	// A call made without an HTTP request on the current TeamServiceContext is never treated as
	// forged.
	public static boolean couldBeCSRFAttack() {
		TeamServiceContext current = TeamServiceContext.getCurrent();
		HttpServletRequest request = current.getHttpServletRequest();
		if (request == null) {
			return false;
		}
		return couldBeCSRFAttack(request);
	}
	
	// Forces the verdict for the current thread and bypasses the header checks; null returns to
	// normal checking. The old value is returned so a caller can put it back afterwards.
	public static Boolean setCouldBeSCRFAttack(Boolean possibleAttack) {
		Boolean oldValue = couldBeCSRFAttack.get();
		couldBeCSRFAttack.set(possibleAttack);
		return oldValue;
	}
	
	private static boolean couldBeCSRFAttack(javax.servlet.http.HttpServletRequest request) {
		// A forced verdict wins over every header, and a forced true is still debug-logged so
		// forced refusals show up in the log.
		if (couldBeCSRFAttack.get() != null) {
			if (couldBeCSRFAttack.get().booleanValue()) {
				debugLogCSRFAttack("A CSRF attack warning was triggered.", request);
			}
			return couldBeCSRFAttack.get().booleanValue();
		}
		// When the thread override is set, it replaces the real header value entirely.
		String preventCSRFValue = (String) preventCSRFHeaderValue.get();
		if (preventCSRFValue == null) {
			preventCSRFValue = request.getHeader(CSRF_PREVENT_HEADER);
		}
		// The value passes if it contains the session id as a substring. For example, with session
		// id abc123, both "abc123" and "x-abc123-y" pass.
		if(preventCSRFValue != null && assertCorrectSessionId(request, preventCSRFValue)) {
			return false;
		}
		// Custom headers count as proof because browsers do not let a cross-site HTML form add
		// them.
		Enumeration headerNames = request.getHeaderNames();
		while(headerNames.hasMoreElements()) {
			String headerName = (String) headerNames.nextElement();
			// Lowercasing uses Locale.ROOT so the default locale cannot change how the prefix
			// compares.
			if(headerName.toLowerCase(Locale.ROOT).startsWith("x-com-ibm-team-")) {
				return false;
			}
			if(headerName.equals("X-Requested-With") && XML_HTTP_REQUEST_VALUE.equals(request.getHeader("X-Requested-With"))) return false;
		}
		if(isReferedFromSameApplication(request)) {
			return false;
		}
		// Reaching this point means no proof was found; the session id is read only for the debug
		// message.
		HttpSession session = request.getSession();
		String sessionId = (session!=null?session.getId():"<no session>");
		String msg = String.format("A CSRF attack warning was triggered. SessionId: \"%s\", PreventCSRFValue: \"%s\"", 
				sessionId, preventCSRFValue);
		debugLogCSRFAttack(msg, request);
		
		return true;
	}
	
	public static String setPreventCSRFHeaderOverride(String value) {
		String oldValue = (String) preventCSRFHeaderValue.get();
		preventCSRFHeaderValue.set(value);
		return oldValue;
	}
	
	// request.getSession() creates a session if none exists, so there is always an id to compare
	// against.
	private static boolean assertCorrectSessionId(javax.servlet.http.HttpServletRequest request, String preventCSRFValue) {
		String sessionId = request.getSession().getId();
		return preventCSRFValue.contains(sessionId);
	}
	
	// Returns a generic binary type when the current request may be forged, and the caller's
	// preferred type unchanged otherwise.
	public static String getContentTypeForUntrustedRequest(String preferredContentType) {
		if (couldBeCSRFAttack()) {
			return "application/octet-stream";
		}
		return preferredContentType;
	}
	
	public static boolean isSafeToAllowDirectContentFetch(javax.servlet.http.HttpServletRequest request) {
		if (!couldBeCSRFAttack(request)) {
			return true;
		}
		
		return false;
	}
	
	// Only the host is compared, through HostUtil.hostsEquiv against the server name; scheme, port
	// and path are ignored. A missing or unparsable Referer counts as not coming from this
	// application.
	private static boolean isReferedFromSameApplication(HttpServletRequest request){
		String referrer = request.getHeader("Referer");
		if(referrer == null) {
			return false;
		}
		URI referrerURI;
		try {
			referrerURI = new URI(referrer);
		} catch (URISyntaxException e) {
			return false;
		}
		if(!HostUtil.hostsEquiv(referrerURI.getHost() ,request.getServerName())) {
			return false;
		}

		return true;	
	}
	
	// Accepts both the common annotation and the permission-package annotation of the same simple
	// name.
	public static boolean isSafeToAllowDirectContentFetch(Class serviceClass) {
		if (classContainsAnnotation(serviceClass, com.ibm.team.repository.common.AllowDirectContentFetch.class)) {
			return true;
		}
		if (classContainsAnnotation(serviceClass, AllowDirectContentFetch.class)) {
			return true;
		}
		return false;
	}
	
	public static boolean isAuthenticatingProxyService(Class serviceClass) {
		if (classContainsAnnotation(serviceClass, com.ibm.team.repository.common.AuthenticatingProxyService.class)) {
			return true;
		}
		if (classContainsAnnotation(serviceClass, AuthenticatingProxyService.class)) {
			return true;
		}
		return false;
	}
	
	// Resolves the service class from the request's service name; a registry failure yields false.
	public static boolean isAuthenticatingProxyService(javax.servlet.http.HttpServletRequest request) {
		String serviceName = TeamServletUtil.getServiceName(request);		
		Class<?> serviceClass;
		try {
			serviceClass = OsgiServicesManager.INSTANCE.getClassForInterface(serviceName);
		} catch (TeamServiceRegistryException e) {
			return false;
		}
		return isAuthenticatingProxyService(serviceClass);
	}
	
	// Checks the class itself, then each interface it directly declares; interfaces of those
	// interfaces are not searched.
	private static boolean classContainsAnnotation(Class serviceClass, Class<? extends Annotation> annotation) {
		if (serviceClass.isAnnotationPresent(annotation)) {
			return true;
		}
		Class[] interfaces = serviceClass.getInterfaces();
		for (Class interfase : interfaces) {
			if (interfase.isAnnotationPresent(annotation)) {
				return true;
			}
		}
		return false;
	}
	
	// Writes a 400 HTML page from the allow-access.html template, filling title, message and link
	// text from client messages. The link repeats the full request URL, including any query
	// string.
	public static void showContentWarningDialog(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setStatus(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST);
		response.setContentType(HttpUtil.contentTypeHeader(HttpUtil.MediaType.HTML.toString(), HttpUtil.CharsetEncoding.UTF8.toString()));
		Template contentAccessTemplate = Template.loadTemplate("allow-access.html", SecurityHelper.class);
		contentAccessTemplate.substitute("context_root", request.getContextPath());
		contentAccessTemplate.substitute("title", Messages.getClientString("_NoId.SecurityHelper_ContentWarning_Title"));
		contentAccessTemplate.substitute("warning_message", Messages.getClientString("_NoId.SecurityHelper_ContentWarning_Description"));
		contentAccessTemplate.substitute("link_text", Messages.getClientString("_NoId.SecurityHelper.ContentWarning_LinkText"));
		StringBuffer url = request.getRequestURL();
		String query = request.getQueryString();
		if (query != null) {
			url.append('?');
			url.append(query);
		}
		contentAccessTemplate.substitute("link_url", url.toString());
		// The stream is closed in finally, so nothing more can be written to the response after
		// this call.
		ServletOutputStream outputStream = response.getOutputStream();
		try {
			outputStream.write(contentAccessTemplate.getBytes(HttpUtil.CharsetEncoding.UTF8.toString()));
		} finally {
			outputStream.close();
		}		
	}
	
	// Returns early unless debug logging is on, which avoids formatting the request. A failure
	// while formatting is logged at debug level and not propagated into the check.
	private static void debugLogCSRFAttack(String msg, HttpServletRequest request) {
	    try {
            if(!LOGGER.isDebugEnabled()) return;
            Object requestString = RequestStringAdapter.getInstance(request, TeamServiceContext.getCurrent().getHttpServlet());
            LOGGER.debug(String.format("%s\n%s",msg,requestString));
        } catch (Exception ex) {
            LOGGER.debug(String.format("Error formatting request info: %s", ex.getMessage()));
        }
	}
	
	// Throws when the current request may be forged; the message tells the client to send the
	// session id in X-Jazz-CSRF-Prevent.
	public static void preventCSRF() throws CSRFException {
		if (couldBeCSRFAttack()) {
			throw new CSRFException("The user has the roles required to perform this operation, but the permission has been denied because this request might have been forged by a malicious website. " +
					"To prove that this request is not part of a CSRF attack add a new HTTP header with the name '" + CSRF_PREVENT_HEADER + "' and use the current JSESSIONID value as the value.");
		}
	}
    
	private static final String XML_HTTP_REQUEST_VALUE = "XMLHttpRequest";
    private static final String X_REQUESTED_WITH = "X-Requested-With";
	
	/**
	 * An HTTP header that can be used to when performing credential based
	 * authentication. By providing the current session Id in this header a
	 * malicious website will not be allowed to forge the request. If a
	 * malicious website does not know the current session Id it will not be
	 * able to retrieve it as the "unsafe" header check will prevent the
	 * non-trusted client from issuing the request.
	 */
	public static final String CSRF_PREVENT_HEADER = "X-Jazz-CSRF-Prevent";
	
	// Per-thread override for the prevention header value; null means the real header is read.
	private static ThreadLocal<String> preventCSRFHeaderValue = new ThreadLocal<String>();
	// Per-thread forced verdict; null, the initial value, means the header checks run.
	private static ThreadLocal<Boolean> couldBeCSRFAttack = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return null;
		}
	};
	
	private static final Logger LOGGER = Logger.getLogger(SecurityHelper.class);
}
