/*
 * Holds a plain-text resource whose entity is a UTF-8 string; the value can be replaced with
 * setValue and read back with getValue.
 */
package com.ibm.team.dashboard.service.internal.jfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.TransformerException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class StringResource extends Resource {

	public static final String CONTENT_TYPE = "text/plain";
	
	/**
	 * The no-argument constructor starts with an empty string entity.
	 */
	private static final String DEFAULT_VALUE = "";
	
	public StringResource() throws UnsupportedEncodingException {
		this(DEFAULT_VALUE);
	}
    
	public StringResource(String value) throws UnsupportedEncodingException {
		setContentType(CONTENT_TYPE);
		setEntity(new StringEntity(value, "UTF-8"));
	}
    
	/**
	 * Decodes the entity as UTF-8, matching how both constructors and setValue encode it.
	 */
	public String getValue() throws IOException, TransformerException {
		HttpEntity entity = getEntity();
		long length = entity.getContentLength();
		// The buffer size comes from the entity's reported content length, and a single read fills
		// it.
		byte[] buf = new byte[(int) length];
		InputStream in = entity.getContent();
		in.read(buf);
		return new String(buf, "UTF-8");
    }
    
	public void setValue(String value) throws UnsupportedEncodingException {
		setEntity(new StringEntity(value, "UTF-8"));
    }
	
	
}
