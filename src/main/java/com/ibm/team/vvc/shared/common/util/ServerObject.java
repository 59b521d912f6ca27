/*
 * Declares paired getters and setters for an object's entity tag, creator, creation and
 * modification dates, security context, and request headers typed as HttpCore Header arrays,
 * leaving storage to implementations.
 */
package com.ibm.team.vvc.shared.common.util;

import java.util.Date;

import org.apache.http.Header;

/**
 * Exposes the concurrency, security and audit metadata of a server object.
 *
 */
public interface ServerObject {
	public String getETag();

	public void setETag(String etag);

	public String getCreator();

	public void setCreator(String creator);

	public Date getCreated();

	public void setCreated(Date created);

	public Date getModified();

	public void setModified(Date modified);

	public String getSecurityContext();

	public void setSecurityContext(String securityContext);

	public Header[] getHeadersForRequest();

	public void setHeadersForRequest(Header[] headersForRequest);
}
