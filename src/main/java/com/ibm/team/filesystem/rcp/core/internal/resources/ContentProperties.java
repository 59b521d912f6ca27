/*
 * Holds the content properties resolved for one piece of content: its content type, encoding, MIME
 * type, line delimiter, whether it is text, and whether it is binary by default.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.repository.common.LineDelimiter;

import org.eclipse.core.runtime.content.IContentType;

public class ContentProperties {

	/**
	 * The only field that is not final, so it can be reassigned after construction.
	 */
	public IContentType contentType;
	
	public final String encoding;
	
	public final String mimeType;
	
	public final LineDelimiter lineDelimiter;
	
	public final boolean isText;

	public final boolean isDefaultBinary;
	
	public ContentProperties(IContentType contentType, String encoding, String mimeType, LineDelimiter lineDelimiter, boolean isText, boolean isDefaultBinary) {
		super();
		this.contentType = contentType;
		this.encoding = encoding;
		this.mimeType = mimeType;
		this.lineDelimiter = lineDelimiter;
		this.isText = isText;
		this.isDefaultBinary = isDefaultBinary;
	}
}
