/*
 * Authenticates each HTTP request before it reaches the rest of the chain, using the
 * IInboundAuthHandler stored in the servlet context. Two kinds of request pass without a check:
 * those marked by the configuration-mode filters, and /feed when the app config enables anonymous
 * feed access. For the rest, a URL-encoded POST body is buffered into a resettable request and the
 * handler resolves a principal. The request then either proceeds wrapped with that principal or
 * receives the handler's challenge. Store and JSON failures from the handler are rethrown as
 * IOException.
 */
package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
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
	
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// Non-HTTP requests are dropped without a response and without calling the chain.
		if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse))
			return;
		byte[] formContentBuffer = null;
		// The wrapper lets the body and parameters be replaced, so a form body read here can be
		// replayed to the handler and later to the servlet.
		ResettableHttpRequest req = new ResettableHttpRequest((HttpServletRequest) request);
		HttpServletResponse resp = (HttpServletResponse) response;
		// Set by ConfigModeOnlyFilter or ConfigModeAllowedFilter; the request still goes on as the
		// resettable wrapper, but with no principal attached.
		if (Boolean.TRUE.equals(request.getAttribute("com.ibm.team.jis.lqe.disableInboundAuth"))) {
			chain.doFilter(req, resp);
			return;
		}

        ServletContext sc = filterConfig.getServletContext();
        IInboundAuthHandler inboundAuthHandler = (IInboundAuthHandler) sc.getAttribute("lqe.inboundAuthHandler");

		// With no handler registered in the context, authentication cannot run, so the request
		// gets 503 with a localized text message instead of being passed through.
		if (inboundAuthHandler == null) {
            resp.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            resp.setContentType(ContentType.create("text/plain", Consts.UTF_8).toString()); //$NON-NLS-1$
            resp.getWriter().print(MessageFormat.format(Messages.getClientString(
                    "InboundAuthFilter.noAuthHandler", req.getLocales()), new Object[] { "Lifecycle Query Engine" })); //$NON-NLS-1$
		    return;
		}

        IAppConfig appConfig;
        // The config is read on every request, so turning anonymous feed access on or off applies
        // without a restart.
        try {
            appConfig = ConfigUtil.getAppConfig(SCUtil
                    .lookupReaderByName(filterConfig.getServletContext(),
                            StoreIdFactory.Config));
        } catch (JSONException e) {
            throw new IOException(e);
        }

        String servletPath = req.getServletPath();
        if (appConfig.isAnonymousFeedAccessEnabled()) {
            if ("/feed".equals(servletPath)) { //$NON-NLS-1$
                // allow /feed anonymous access
                chain.doFilter(req, resp);
                return;
            }
        }

		// Reading a form body consumes the input stream; without buffering, whichever of the
		// handler or the servlet read it first would leave nothing for the other.
		if (req.getMethod().equalsIgnoreCase("POST") && req.getContentType() != null && request.getContentType().toLowerCase().startsWith(URLEncodedUtils.CONTENT_TYPE)) { //$NON-NLS-1$
			// buffer the form body so it can be re-read after authentication
			BufferedReader reader = request.getReader();
			char[] buffer = new char[4096];
			int len;
			StringBuilder formContentBuilder = new StringBuilder();
			while (-1 != (len = reader.read(buffer))) {
				formContentBuilder.append(buffer, 0, len);
			}
			String formContent = formContentBuilder.toString();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The parsed pairs become the wrapper's parameters, so getParameter still works on the
			// wrapper after the original stream has been drained.
			URLEncodedUtils.parse(nvps, new Scanner(formContent), Consts.UTF_8.toString());
			formContentBuffer = formContent.getBytes(Consts.UTF_8);
			req.resetContent(formContentBuffer);
			req.resetParameters(nvps);
		}

        IExtendedPrincipal principal = null;
        try {
            principal = inboundAuthHandler.getPrincipal(req);
        } catch (IllegalStateException ex) {
            throw new IOException("An internal programming error has occured.", ex);
        } catch (JSONException e) {
            throw new IOException("An internal programming error has occured.", e);
        } catch (VersionMismatchException e) {
            throw new IOException(Messages.getServerString("InboundAuthFilter.VersionMismatchException"), e); //$NON-NLS-1$
        } catch (KeyAlreadyExistsException e) {
            throw new IOException(Messages.getServerString("InboundAuthFilter.KeyAlreadyExistsException"), e); //$NON-NLS-1$
        } catch (KeyValueStoreException e) {
            throw new IOException(Messages.getServerString("InboundAuthFilter.KeyValueStoreException"), e); //$NON-NLS-1$
        } catch (IOException e) {
            throw new IOException(Messages.getServerString("InboundAuthFilter.IOException"), e); //$NON-NLS-1$
        }

		// A null principal means the caller is not logged in.
		if (principal == null) {
			// if the client had a non-expired cookie for an identifier, we need to clear it
			if (req.getCookies() != null) {
				for (Cookie cookie : req.getCookies()) {
					// Rewriting the cookie as empty with an expiry at the epoch, Date(0), makes
					// the browser drop it; only the first matching cookie is handled.
					if ("lqe.authIdentifier".equals(cookie.getName())) {
                        CookieUtil.setCookieHeader(resp,
                                "lqe.authIdentifier", "",
                                req.getContextPath(), new Date(0),
                                Boolean.valueOf(req.isSecure()));
						break;
					}
				}
			}
			inboundAuthHandler.respondWithChallenge(req, resp);
		} else {
		    if (formContentBuffer != null) {
		    	// The handler may have read the body while authenticating, so the buffered bytes
		    	// are loaded again before the servlet sees the request.
		    	req.resetContent(formContentBuffer);
		    }
		    chain.doFilter(new InboundAuthRequestWrapper(principal, req), resp);
		}
    }
	
	public void destroy() {
		// do nothing
	}
	
}
