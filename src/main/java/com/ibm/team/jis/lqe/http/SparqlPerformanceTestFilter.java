/*
 * Rewrites JMeter performance-test requests and lets all other requests through unchanged. A
 * request is rewritten only when the lqe.performance.test system property reads as true, the
 * request and response are HTTP, the X-Jmeter-File header is exactly "1" and the method is POST.
 * For such a request the whole body is read as query text, numbered placeholders in it are filled
 * from repeated headers, and the request is forwarded inside a wrapper. That wrapper's parameters
 * hold only the query.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.jis.lqe.util.Conneg;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * When the lqe.performance.test system property is set, takes the query of a JMeter POST request from its body,
 * replaces the project and user placeholders from the request headers and passes it on as the query parameter.
 */
public class SparqlPerformanceTestFilter implements Filter {

	/**
	 * Hides every parameter of the wrapped request, including URL and form parameters, and exposes
	 * only the map built in the constructor.
	 */
	private class FilteredRequest extends HttpServletRequestWrapper {

		protected Map<String, String[]> _parmMap;

		public FilteredRequest(HttpServletRequest request, String queryString) {
			super(request);
			_parmMap = new TreeMap<String, String[]>();
			// An empty body leaves the map empty, so getParameter for the query name returns null
			// rather than an empty string.
			if (!queryString.isEmpty()) {
				_parmMap.put(Conneg.PARAM_QUERY, new String[] { queryString });
			}
		}

		@Override
		public String getParameter(String name) {
			if (_parmMap == null) {
				return super.getParameter(name);
			} else {
				String[] values = _parmMap.get(name);
				if (values == null || values.length == 0) {
					return null;
				} else {
					return values[0];
				}
			}
		}

		@Override
		public Map getParameterMap() {
			if (_parmMap == null) {
				return super.getParameterMap();
			} else {
				// The view is read-only, and the TreeMap returns names in sorted order.
				return Collections.unmodifiableMap(_parmMap);
			}
		}

		@Override
		public Enumeration getParameterNames() {
			if (_parmMap == null) {
				return super.getParameterNames();
			} else {
				// Adapts the key iterator to the Enumeration interface and throws
				// NoSuchElementException once the keys run out.
				return new Enumeration<String>() {
					Iterator<String> iterator = _parmMap.keySet().iterator();

					public boolean hasMoreElements() {
						return iterator.hasNext();
					}

					public String nextElement() {
						if (!hasMoreElements()) {
							throw new NoSuchElementException();
						}
						return iterator.next();
					}
				};
			}
		}

		@Override
		public String[] getParameterValues(String name) {
			if (_parmMap == null) {
				return super.getParameterValues(name);
			} else {
				String[] values = _parmMap.get(name);
				if (values == null) {
					return null;
				} else {
					return values;
				}
			}
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		// do nothing
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {

		String queryString = ""; //$NON-NLS-1$
		// Boolean.valueOf is true only for "true" in any letter case, so a value such as "1" or
		// "yes" leaves the request untouched.
		if (System.getProperty("lqe.performance.test") == null || !Boolean.valueOf(System.getProperty("lqe.performance.test")) || !(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)) {
			// Performance testing not enabled or not a HTTP request, let it pass
			chain.doFilter(request, response);
			return;
		}

		String jmeterFileHeader = ((HttpServletRequest) request).getHeader("X-Jmeter-File");
		if (jmeterFileHeader == null || !jmeterFileHeader.equals("1")) {
			// Not a X-Jmeter-File header, let it pass
			chain.doFilter(request, response);
			return;
		}

		String method = ((HttpServletRequest) request).getMethod();
		if (!method.equalsIgnoreCase(HttpConstants.HttpMethod.POST.name())) {
			// Not a POST query request, let it pass
			chain.doFilter(request, response);
			return;
		}

		// This reads and uses up the body, so code further down gets the query only through the
		// wrapper's parameter.
		queryString = IOUtils.toString(request.getInputStream());
		if (queryString == null || queryString.isEmpty()) {
			// Query empty, nothing to replace
			chain.doFilter(new FilteredRequest((HttpServletRequest) request, queryString), response);
			return;
		}

		// replace project
		Enumeration<String> projectIterator = ((HttpServletRequest) request).getHeaders("X-PROJECT-REPLACE"); //$NON-NLS-1$
		// Header values are numbered in the order they are received. With headers "A" then "B",
		// the text "__PROJECT1__,__PROJECT2__" becomes "A,B". Each call to replace changes every
		// occurrence of a placeholder, and the closing underscores stop __PROJECT1__ from matching
		// inside __PROJECT10__.
		if (projectIterator.hasMoreElements()) {
			int i = 1;
			while (projectIterator.hasMoreElements()) {
				String project = projectIterator.nextElement();
				queryString = queryString.replace("__PROJECT" + i + "__", project); //$NON-NLS-1$ //$NON-NLS-2$
				i++;
			}
		}

		// replace user
		Enumeration<String> userIterator = ((HttpServletRequest) request).getHeaders("X-USER-REPLACE"); //$NON-NLS-1$
		// User placeholders are replaced after project placeholders. A project value that contains
		// "__USER1__" is therefore replaced again here.
		if (userIterator.hasMoreElements()) {
			int i = 1;
			while (userIterator.hasMoreElements()) {
				String user = userIterator.nextElement();
				queryString = queryString.replace("__USER" + i + "__", user); //$NON-NLS-1$ //$NON-NLS-2$
				i++;
			}
		}

		// The wrapper carries the filled-in query as its only parameter.
		chain.doFilter(new FilteredRequest((HttpServletRequest) request, queryString), response);
	}

	public void destroy() {
		// nothing to do
	}

}
