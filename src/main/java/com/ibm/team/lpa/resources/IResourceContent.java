/*
 * Resource state that also carries content. The content can be read as an object, as a stream or
 * as a requested class, alongside its MIME type, charset, encoding and length.
 */
package com.ibm.team.lpa.resources;

import java.io.IOException;
import java.io.InputStream;

public interface IResourceContent extends IResourceState {
	String getContentMimeType();
	String getContentCharset();
	String getContentEncoding();
	Integer getContentLength();
	Object getContent() throws IOException;
	InputStream getContentStream()  throws IOException;
	<T> T getContentAs(Class<T> contentClass)  throws IOException;
}
