/*
 * Forwards GET and POST requests to the absolute address given in the "uri" query parameter, then
 * copies the upstream status, headers and body back to the caller. proxyRequest picks an HTTP
 * client for the caller's principal and builds a context from configuration and caches stored in
 * the servlet context. It then builds the outgoing request, copies most incoming headers, executes
 * it, and streams the response back. A missing parameter yields 400, and a failure during
 * execution or copying yields 500.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpContextFactory;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Fields are all static constants, so each call builds its own client lookup, context and outgoing
 * request.
 */
public class WebProxyServlet extends AbstractServlet {
	
	private static final long serialVersionUID = 1L;

	private static final Log logger = LogFactory.getLog(WebProxyServlet.class.getName());
	
	// Incoming headers that are not forwarded to the proxied request
	private static final String[] hopByHopHeaders = new String[] {"Host", "Authorization", "Content-Length", "Cookie", "Cache-Control", "Vary", "Expires"};
	
	/**
	 * GET and POST share one path, and proxyRequest chooses the outgoing method from
	 * request.getMethod().
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		proxyRequest(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException {
		proxyRequest(request, response);
	}
	
	private void proxyRequest(HttpServletRequest request, HttpServletResponse response) 
			throws IOException {
		
		String uri = request.getParameter("uri");
		if(uri != null) {
			
			//
			// 1. Create the Apache HTTP client containing the resource proxy logic.
			//
			
			Configuration config = (Configuration) getServletContext().getAttribute("lqe.configuration");
			URI proxyUri = URI.create(uri);
			
			Principal principal = request.getUserPrincipal();
			// getUserPrincipal returns null for unauthenticated requests, so the client lookup
			// receives that null as it is.
			HttpClient client = HttpClientManager.getUserHttpClient(principal);
			HttpContext context = null;
			ServletContext sc = getServletContext();
			ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config");
			ILQEDatabaseConfiguration userprefconfig = SCUtil.lookupConfigByName(sc, "lqe.config.userprefs");
			// These unchecked casts hold only if the attributes were stored with these generic
			// types; otherwise a ClassCastException appears where the caches are used.
			ICache<String, String> hashCache = (ICache<String, String>) sc.getAttribute("lqe.hashCache");
			ICache<String, byte[]> blobCache = (ICache<String, byte[]>) sc.getAttribute("lqe.blobCache");
			try {
				// The factory is given both the target uri and the principal, so the context it
				// builds can depend on each of them.
				context = new HttpContextFactory(config, dbconfig, userprefconfig, hashCache, blobCache).createContext(uri, principal);
			} catch (IOException e1) {
				logger.error("A storage error occurred while attempting to create an HTTP context for the user.", e1);
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				response.setContentType("text/plain");
				response.getWriter().write(Messages.getClientString("A storage error occurred while attempting to create an HTTP context for the user.", request));
			}
			// URI.getPort returns -1 when the uri has no explicit port, and HttpHost treats -1 as
			// the scheme's default port.
			HttpHost host = new HttpHost(proxyUri.getHost(), proxyUri.getPort(), proxyUri.getScheme());
			
			//
			// 2. Create the outgoing HTTP request
			//
			
			HttpRequest outgoing = null;
			
			if(request.getMethod().equalsIgnoreCase(HttpConstants.HttpMethod.GET.name())) {
				
				outgoing = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), 
						proxyUri.toString(), HttpVersion.HTTP_1_1);
				
			} else if(request.getMethod().equalsIgnoreCase(HttpConstants.HttpMethod.POST.name())) {
				
				outgoing = new BasicHttpEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), 
						proxyUri.toString(), HttpVersion.HTTP_1_1);
				
				//
				// Send on the HTTP body, with the incoming Content-Length.
				//
				
				((BasicHttpEntityEnclosingRequest)outgoing).setEntity(new InputStreamEntity(request.getInputStream(), Long.parseLong(request.getHeader("Content-Length"))));
				
			}
			
			//
			// 3. Forward headers
			//
			
			Enumeration<String> headerNames = request.getHeaderNames();
			while(headerNames.hasMoreElements()) {
				String headerName = headerNames.nextElement();
				
				//
				// Ignore certain hop-by-hop headers.
				//
				
				boolean ignore = false;
				// Matching ignores case, so an incoming "cookie" header is dropped just like
				// "Cookie".
				for(String ignoreHeader : hopByHopHeaders) {
					if(ignoreHeader.equalsIgnoreCase(headerName)) {
						ignore = true;
						break;
					}
				}
				
				if(!ignore) {
					// getHeaders returns each value of a repeated header, so every value is
					// forwarded as its own header line rather than joined.
					Enumeration<String> headerValues = request.getHeaders(headerName);
					while(headerValues.hasMoreElements()) {
						outgoing.addHeader(headerName, headerValues.nextElement());
					}
				}
			}
			
			//
			// 4. Execute the request
			//
			
			HttpResponse proxyResp = null;
			try {
				
				proxyResp = client.execute(host, outgoing, context);
				// The status is set before any body bytes are written, because the response is
				// committed once the body is flushed.
				response.setStatus(proxyResp.getStatusLine().getStatusCode());
				
				//
				// 5. Forward the entire capture of the response headers
				//
				
				for(Header h : proxyResp.getAllHeaders()) {
					// addHeader is used rather than setHeader so that repeated upstream headers,
					// such as several Set-Cookie values, all reach the caller.
					response.addHeader(h.getName(), h.getValue());
				}
				
				// The body is copied in 4096-byte chunks, so it is never held in memory as a
				// whole.
				byte[] buffer = new byte[4096];
				
				//
				// 6. Forward the entire capture of the response body
				//
				
				HttpEntity entity = proxyResp.getEntity();
				if(entity != null) {
					
					InputStream is = entity.getContent();
					OutputStream os = response.getOutputStream();
					
					int bytesRead;
					while((bytesRead = is.read(buffer)) > 0) {
						os.write(buffer, 0, bytesRead);
					}
					
					response.flushBuffer();
					is.close();
					
				}
				
			} catch (Exception e) {
				// Any exception from executing the request or copying the response ends here, with
				// a 500 plain-text status and no body.
				response.setStatus(500);
				response.setHeader("Content-Type", "text/plain");
				e.printStackTrace();
			} finally {
				if(proxyResp != null && proxyResp.getEntity() != null) {
					// Consuming the entity reads any remaining content and closes its stream,
					// which frees the connection whether or not the body was fully copied.
					EntityUtils.consume(proxyResp.getEntity());
				}
			}
			
		} else {
			//
			// Bad request, no URI query parameter provided.
			//
			
			response.setStatus(400);
		}
	}

	/**
	 * These match the two overridden handlers above.
	 */
	@Override
	protected String[] getAllowedMethods() {
		return new String[] {
			"GET", "POST" //$NON-NLS-1$ //$NON-NLS-2$
		};
	}
}
