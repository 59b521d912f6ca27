/*
 * Holds one HTTP resource's content type, body entity and metadata (ETag, modification values,
 * security context, URL) as protected fields that subclasses may set directly. getCharset reads
 * the charset parameter from the content type, setEntity keeps the body re-readable, validate is
 * an empty hook, and toString renders the non-null metadata as header-style lines.
 */
package com.ibm.team.dashboard.service.internal.jfs;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BufferedHttpEntity;
import org.xml.sax.SAXException;

public class Resource {
	protected String contentType;

	protected HttpEntity entity;

	protected String eTag;

	protected String lastModified;

	protected String lastModifiedUser;

	protected String lastModifiedXsd;
	
	protected String securityContext;

	protected String url;

	public String getCharset() {
		if (contentType != null) {
			// Example: "text/plain; charset=UTF-8; q=1" finds "charset=", skips its 8 characters,
			// and cuts at the next ';' to give "UTF-8"; with no later ';' the rest of the string
			// is taken. The match is case-sensitive, and the method returns null when there is no
			// content type or no charset parameter.
			int index = contentType.indexOf("charset=");
			if (index != -1) {
				index += "charset".length() + 1;
				int index2 = contentType.indexOf(";", index);
				return contentType.substring(index, index2 == -1 ? contentType.length()
						: index2);
			}
		}
		
		return null;
	}

	public String getContentType() {
		return contentType;
	}

	public HttpEntity getEntity() throws IOException, TransformerException {
		return entity;
	}

	public String getETag() {
		return eTag;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getLastModifiedUser() {
		return lastModifiedUser;
	}

	public String getLastModifiedXsd() {
		return lastModifiedXsd;
	}

	public String getSecurityContext() {
		return securityContext;
	}
	
	public String getUrl() {
		return url;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setEntity(HttpEntity entity) {
		// A non-repeatable entity, such as a stream, is read fully into memory by
		// BufferedHttpEntity so the body can be read more than once; an IOException during that
		// read is rethrown unchecked.
		if (entity.isRepeatable()) {
			this.entity = entity;
		} else {
			try {
				this.entity = new BufferedHttpEntity(entity);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public void setLastModifiedUser(String lastModifiedUser) {
		this.lastModifiedUser = lastModifiedUser;
	}

	public void setLastModifiedXsd(String lastModifiedXsd) {
		this.lastModifiedXsd = lastModifiedXsd;
	}

	public void setSecurityContext(String securityContext) {
		this.securityContext = securityContext;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Does nothing here, so a plain Resource always passes; the declared exceptions let overriding
	 * versions report content or parse errors.
	 */
	public void validate() throws IllegalStateException, IOException,
			ParserConfigurationException, SAXException, TransformerException {
	}
	
	@Override
	public String toString() {
		// Writes one "Name: value" line per non-null field; the entity, security context and URL
		// are never included, and the result is empty when every listed field is null.
		StringBuilder buf = new StringBuilder();
		if (contentType != null) {
			buf.append("Content-Type"); //$NON-NLS-1$
			buf.append(": ");
			buf.append(contentType);
			buf.append('\n');
		}
		if (eTag != null) {
			buf.append("ETag"); //$NON-NLS-1$
			buf.append(": ");
			buf.append(eTag);
			buf.append('\n');
		}
		if (lastModified != null) {
			buf.append("Last-Modified"); //$NON-NLS-1$
			buf.append(": ");
			buf.append(lastModified);
			buf.append('\n');
		}
		if (lastModifiedUser != null) {
			buf.append("X-Last-Modified-User"); //$NON-NLS-1$
			buf.append(": ");
			buf.append(lastModifiedUser);
			buf.append('\n');
		}
		if (lastModifiedXsd != null) {
			buf.append("X-Last-Modified-XSD"); //$NON-NLS-1$
			buf.append(": ");
			buf.append(lastModifiedXsd);
			buf.append('\n');
		}
		return buf.toString();
	}
}
