package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpUnauthorizedException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig.AuthType;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.http.CookieUtil;
import com.ibm.team.jis.lqe.http.ResettableHttpRequest;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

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

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;

public class InboundAuthFilter implements Filter {
	
	private FilterConfig filterConfig;

	public InboundAuthFilter() {
	}
	
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		if (!(request instanceof HttpServletRequest && response instanceof HttpServletResponse)) {
			// TODO: decide what to do with non-HTTP requests
			return;
		}
		byte[] formContentBuffer = null;
		// Wrapping first lets the body be re-installed after the form is read and after the auth
		// handler has run.
		ResettableHttpRequest req = new ResettableHttpRequest((HttpServletRequest)request);
		HttpServletResponse resp = ((HttpServletResponse)response);
		// A request carrying this attribute skips every check below, including the handler lookup.
		if (Boolean.TRUE.equals(request.getAttribute("com.ibm.team.jis.lqe.disableInboundAuth"))) { //$NON-NLS-1$
			chain.doFilter(req, resp);
			return;
		}
		ServletContext sc = filterConfig.getServletContext();
		InboundAuthConfig inboundAuthConfig;
		try {
			inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(filterConfig.getServletContext(), StoreIdFactory.Config));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		// JSA requests pass through without an InboundAuthRequestWrapper, so no principal is
		// attached here.
		if (AuthType.JSA == inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE)) {
			// do nothing
			chain.doFilter(req, resp);
			return;
		}
		IInboundAuthHandler inboundAuthHandler =
			(IInboundAuthHandler) sc.getAttribute("lqe.inboundAuthHandler"); //$NON-NLS-1$
		if (inboundAuthHandler == null) {
			// send an error to the client
			// This situation should only occur if:
			// a) The datasources were not configured and the IS servlet has not yet restarted -OR-
			// b) There was a problem setting up OAuth authentication.
			// In either case, we don't want to provide services. There is nothing we can do other than send an error
			resp.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			// TODO this should probably be HTML or XML
			resp.setContentType(ContentType.create("text/plain", Consts.UTF_8).toString()); //$NON-NLS-1$
			// No data source means the first case above; otherwise the handler setup itself
			// failed.
			if (sc.getAttribute("lqe.jdbcDataSource") == null) { //$NON-NLS-1$
				resp.getWriter().print(MessageFormat.format(Messages.getClientString(
					"InboundAuthFilter.noDataSource", req.getLocales()), //$NON-NLS-1$
					SCUtil.getAppTitle(sc)));
			} else {
				// print a message that says data sources were configured 
				// but LQE still couldn't find a valid authentication handler
				resp.getWriter().print(MessageFormat.format(Messages.getClientString(
					"InboundAuthFilter.noAuthHandler", req.getLocales()), //$NON-NLS-1$
					SCUtil.getAppTitle(sc)));
			}
			
			return;
		}
		IAppConfig appConfig;
		try {
			appConfig = ConfigUtil.getAppConfig(SCUtil.lookupReaderByName(filterConfig.getServletContext(), StoreIdFactory.Config));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		String servletPath = req.getServletPath();
		// Only the exact servlet path "/feed" is exempt, and only while anonymous feed access is
		// enabled.
		if (appConfig.get(IAppConfig.LQE_ANONYMOUS_FEED_ACCESS_ENABLED) && "/feed".equals(servletPath)) { //$NON-NLS-1$
			// skip this filter for anonymous /feed requests
			chain.doFilter(req, resp);
			return;
		}
		// Reading the form body consumes the stream. It is buffered so both the auth handler and
		// later servlets can still get the parameters and the raw bytes.
		if (req.getMethod().equalsIgnoreCase("POST") //$NON-NLS-1$
				&& req.getContentType() != null
				&& request.getContentType().toLowerCase().startsWith(ContentType.APPLICATION_FORM_URLENCODED.getMimeType())) {
			// parse form parameters and buffer bytes for use later
			BufferedReader reader = request.getReader();
			char[] buffer = new char[4096]; // 4K buffer
			int len;
			StringBuilder formContentBuilder = new StringBuilder();
			while (-1 != (len = reader.read(buffer))) {
				formContentBuilder.append(buffer, 0, len);
			}
			String formContent = formContentBuilder.toString();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			// Parameters are decoded as UTF-8 and the body is re-encoded as UTF-8, so later
			// readers see UTF-8 bytes.
			URLEncodedUtils.parse(nvps, new Scanner(formContent), Consts.UTF_8.toString());
			formContentBuffer = formContent.getBytes(Consts.UTF_8);
			// put the buffered bytes back into the request wrapper so we can get at req.getParameter... and req.getInputStream()
			req.resetContent(formContentBuffer);
			req.resetParameters(nvps);
		}
		IExtendedPrincipal principal = null;
		try {
			// On HttpUnauthorizedException the chain is never called; the handler's challenge is
			// the whole response.
			principal = inboundAuthHandler.getPrincipal(req);
		} catch (HttpUnauthorizedException e) {
			if (req.getCookies() != null) {
				for (Cookie cookie : req.getCookies()) {
					if ("lqe.authIdentifier".equals(cookie.getName())) { //$NON-NLS-1$
						// the cookie is not valid - kill it
						CookieUtil.setCookieHeader(resp, "lqe.authIdentifier", "", //$NON-NLS-1$ //$NON-NLS-2$
							req.getContextPath(), new Date(0), req.isSecure()); 
						// Only the first matching cookie is expired; Date(0) sets an expiry in the
						// past.
						break;
					}
				}
			}
			inboundAuthHandler.respondWithChallenge(req, resp, e);
			return;
		} catch (IllegalStateException e) {
			throw new IOException("An internal programming error has occured.", e); //$NON-NLS-1$
		} catch (JSONException e) {
			throw new IOException("An internal programming error has occured.", e); //$NON-NLS-1$
		} catch (VersionMismatchException e) {
			throw new IOException(Messages.getServerString("InboundAuthFilter.VersionMismatchException"), e); //$NON-NLS-1$
		} catch (KeyAlreadyExistsException e) {
			throw new IOException(Messages.getServerString("InboundAuthFilter.KeyAlreadyExistsException"), e); //$NON-NLS-1$
		} catch (KeyValueStoreException e) {
			throw new IOException(Messages.getServerString("InboundAuthFilter.KeyValueStoreException"), e); //$NON-NLS-1$
		} catch (IOException e) {
			throw new IOException(Messages.getServerString("InboundAuthFilter.IOException"), e); //$NON-NLS-1$
		}
		
		if (formContentBuffer != null) {
			// put the buffered bytes back into the request wrapper in case the auth handler consumed them
			req.resetContent(formContentBuffer);
		}
		// Downstream code sees the principal through this wrapper; the original request object is
		// never passed on from here.
		chain.doFilter(new InboundAuthRequestWrapper(principal, req), resp);
	}

	public void destroy() {
	}

}
