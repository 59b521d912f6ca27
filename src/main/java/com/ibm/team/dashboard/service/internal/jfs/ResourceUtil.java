package com.ibm.team.dashboard.service.internal.jfs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerException;

import net.galbenia.ajax.internal.util.ServletUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

/**
 * Copies resource metadata and bodies between Resource objects and HTTP messages or servlet
 * requests and responses.
 */
public class ResourceUtil {

	private static final Log LOG = LogFactory.getLog(ResourceUtil.class);
	
	public static void buildHttpResponse(HttpServletRequest req, HttpServletResponse resp,
			Resource resource, int statusCode, boolean includeContent)
			throws IOException, IllegalStateException, TransformerException {
		// Expires 0 plus must-revalidate make clients check back with the server before reusing a
		// cached copy.
		resp.setStatus(statusCode);
		resp.addHeader("Expires", "0");
		   
		resp.addHeader("Cache-Control", "must-revalidate");
		Iterator<Header> iter = getResponseHeadersFrom(resource).iterator();
		while (iter.hasNext()) {
			Header h = iter.next();
			resp.addHeader(h.getName(), h.getValue());
		}
		if (includeContent) {
			InputStream in = resource.getEntity().getContent();
			OutputStream out = ServletUtil.negotiateOutputStream(req, resp);
			try {
				transfer(in, out);
				in.close();
			} finally {
				// The output stream is closed even if the transfer fails.
				out.close();
			}
		}
	}

	/**
	 * A null resourceClass falls back to plain Resource. The class needs an accessible no-argument
	 * constructor. Any failure while creating or filling it is logged and rethrown as
	 * RuntimeException.
	 */
	public static <T extends Resource> T getFrom(HttpMessage msg,
			Class<T> resourceClass, boolean includeContent) {
		if (resourceClass != null) {
			try {
				T resource = resourceClass.newInstance();
				updateFrom(msg, resource, includeContent);
				return resource;
			} catch (Exception e) {
				LOG.error("Error instantiating class " + resourceClass.getName(), e);
				throw new RuntimeException(e);
			}
		} else {
			return (T) getFrom(msg, Resource.class, includeContent);
		}
	}

	public static <T extends Resource> T getFrom(HttpServletRequest req, Class<T> resourceClass) {
		if (resourceClass != null) {
			try {
				T resource = resourceClass.newInstance();
				updateFrom(req, resource, true);
				return resource;
			} catch (Exception e) {
				LOG.error(
					"Error instantiating class " + resourceClass.getName(), e);
				throw new RuntimeException(e);
			}
		} else {
			return (T) getFrom(req, Resource.class);
		}
	}

	/**
	 * Turns the stored Last-Modified and ETag into If-Unmodified-Since and If-Match preconditions,
	 * so the server can refuse a write when the resource has changed since it was read.
	 */
	public static List<Header> getRequestHeadersFrom(Resource resource) {
		List<Header> headers = new ArrayList<Header>();
		String contentType = resource.getContentType();
		if (contentType != null) {
			headers.add(new BasicHeader("Content-Type", contentType));
		}
		String lastModified = resource.getLastModified();
		if (lastModified != null) {
			headers.add(new BasicHeader("If-Unmodified-Since", lastModified));
		}
		String eTag = resource.getETag();
		if (eTag != null) {
			headers.add(new BasicHeader("If-Match", eTag));
		}
		return headers;
	}

	public static List<Header> getResponseHeadersFrom(Resource resource) {
		List<Header> headers = new ArrayList<Header>();

		String contentType = resource.getContentType();
		if (contentType != null) {
			headers.add(new BasicHeader("Content-Type", contentType));
		}
		String lastModified = resource.getLastModified();
		if (lastModified != null) {
			headers.add(new BasicHeader("Last-Modified", lastModified));
		}
		String lastModifiedUser = resource.getLastModifiedUser();
		if (lastModifiedUser != null) {
			headers.add(new BasicHeader("X-Last-Modified-User", lastModifiedUser));
		}
		String lastModifiedXsd = resource.getLastModifiedXsd();
		if (lastModifiedXsd != null) {
			headers.add(new BasicHeader("X-Last-Modified-XSD", lastModifiedXsd));
		}
		String securityContext = resource.getSecurityContext();
		if (securityContext != null) {
			headers.add(new BasicHeader("X-Jazz-Owning-Context", securityContext));
		}
		String eTag = resource.getETag();
		if (eTag != null) {
			headers.add(new BasicHeader("ETag", eTag));
		}

		return headers;
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transfer(in, out);
		return out.toByteArray();
	}

	/**
	 * Reads until read() returns 0 or -1.
	 */
	public static String readString(Reader r) throws IOException {
		char[] cbuf = new char[4096];
		StringBuffer buf = new StringBuffer();
		for (int len; (len = r.read(cbuf)) > 0;) {
			buf.append(cbuf, 0, len);
		}
		return buf.toString();
	}

	/**
	 * When a header repeats, only its first value is kept. Later lookups use exact-case names, so
	 * a header named "content-type" would not match "Content-Type".
	 */
	public static void updateFrom(HttpMessage msg, Resource resource, boolean getEntity) {

		Map<String, String> headers = new HashMap<String, String>();
		for (Header h : msg.getAllHeaders()) {
			if (!headers.containsKey(h.getName())) {
				headers.put(h.getName(), h.getValue());
			}
		}
		HttpEntity entity = null;
		// Only entity-enclosing requests and responses give an entity. For any other message it
		// stays null.
		if (msg instanceof HttpEntityEnclosingRequest) {
			entity = ((HttpEntityEnclosingRequest) msg).getEntity();
		} else if (msg instanceof HttpResponse) {
			entity = ((HttpResponse) msg).getEntity();
		}
		updateFrom(headers, entity, resource, getEntity);
	}

	public static void updateFrom(HttpServletRequest request, Resource resource,
			boolean getEntity) throws IOException {
		String url = request.getRequestURL().toString();
		String queryString = request.getQueryString();
		if (queryString != null) {
			url += '?' + queryString;
		}
		resource.setUrl(url);

		Map<String, String> headers = new HashMap<String, String>();
		// Names are stored as the container reports them, and later lookups are exact-case.
		for (Enumeration<?> e = request.getHeaderNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = request.getHeader(name);
			headers.put(name, value);
		}
		InputStream in = request.getInputStream();
		// InputStreamEntity is not repeatable, so setEntity buffers the whole request body in
		// memory whenever getEntity is true.
		HttpEntity entity = new InputStreamEntity(in);

		updateFrom(headers, entity, resource, getEntity);
	}

	public static void updateFrom(Map<String, String> headers, HttpEntity entity,
			Resource resource, boolean getEntity) {
		// Parameters are dropped, so "text/plain; charset=UTF-8" becomes "text/plain".
		String contentType = headers.get("Content-Type");
		if (contentType != null) {
			int index = contentType.indexOf(';');
			if (index != -1) {
				contentType = contentType.substring(0, index);
			}
			resource.setContentType(contentType);
		}
		String eTag = headers.get("ETag");
		if (eTag != null) {
			resource.setETag(eTag);
		}
		String lastModified = headers.get("Last-Modified");
		if (lastModified != null) {
			resource.setLastModified(lastModified);
		}
		String lastModifiedUser = headers.get("X-Last-Modified-User");
		if (lastModifiedUser != null) {
			resource.setLastModifiedUser(lastModifiedUser);
		}
		String lastModifiedXsd = headers.get("X-Last-Modified-XSD");
		if (lastModifiedXsd != null) {
			resource.setLastModifiedXsd(lastModifiedXsd);
		}
		String securityContextUrl = headers.get("X-Jazz-Owning-Context");
		if (securityContextUrl != null) {
			resource.setSecurityContext(securityContextUrl);
		}
		// Headers missing from the map leave the resource's current values unchanged. The entity
		// is set only when it is requested and present.
		if (getEntity && entity != null) {
			resource.setEntity(entity);
		}
	}

	/**
	 * Copies in 4096-byte chunks until read() returns 0 or -1. Neither stream is closed here.
	 */
	private static void transfer(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
	}
}
