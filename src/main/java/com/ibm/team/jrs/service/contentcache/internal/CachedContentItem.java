package com.ibm.team.jrs.service.contentcache.internal;

import com.ibm.team.jrs.service.contentcache.IJRSStaticContentItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.sql.Timestamp;

/**
 * Holds a file's whole contents in memory, with the URL it was read from.
 */
public class CachedContentItem implements IJRSStaticContentItem {

	private ByteArrayOutputStream os = null;
	private URL localUri = null;
	/**
	 * -1 means no modification time was set; getLastModified then returns one millisecond before
	 * the epoch.
	 */
	private long modified = -1;
	
	public CachedContentItem(ByteArrayOutputStream os) {
		this.os = os;
	}

	public CachedContentItem(URL localUri, ByteArrayOutputStream os) {
		this.os = os;
		this.localUri = localUri;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.jrs.service.contentcache.IJRSStaticContentItem#getInputStream()
	 */
	@Override
	public InputStream getInputStream() {
		// Each call wraps a fresh copy of the bytes, so callers never share read positions.
		ByteArrayInputStream is = new ByteArrayInputStream(this.os.toByteArray());
		return is;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.jrs.service.contentcache.IJRSStaticContentItem#getContent()
	 */
	@Override
	public String getContent() {
		// Decodes with the platform default charset.
		return this.os.toString();
	}

	/*
	 * Gets the timestamp when the file was last modified.
	 * @return time in milliseconds since January 1, 1970. 
	 */ 
	public long getModified() {
		return modified;
	}

	/*
	 * Sets the timestamp when the file was last modified.
	 * @param modified	the modification time in milliseconds since January 1, 1970.
	 */
	public void setModified(long modified) {
		this.modified = modified;
	}

	@Override
	public Timestamp getLastModified() {
		return new Timestamp(this.modified);
	}

	public URL getLocalUri() {
		return localUri;
	}

	public void setLocalUri(URL localUri) {
		this.localUri = localUri;
	}

	
}
