/*
 * Holds a counter as a UTF-8 decimal string in a text/plain entity, starting at 1. getValue parses
 * the entity's bytes as a long, and increment adds one and replaces the entity, so a new counter
 * incremented once returns 2 and then stores "2".
 */
package com.ibm.team.dashboard.service.internal.jfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.TransformerException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * A resource whose value is an integer value stored in plain text.
 */
public class CounterResource extends Resource {
	public static final String CONTENT_TYPE = "text/plain";

	public CounterResource() throws UnsupportedEncodingException {
		super();
		setContentType(CONTENT_TYPE);
		setEntity(new StringEntity(String.valueOf(1), "UTF-8"));
	}

	public long getValue() throws IOException, TransformerException {
		HttpEntity entity = getEntity();
		long length = entity.getContentLength();
		// The buffer is sized from the entity's reported content length, so the entity must report
		// its true length.
		byte buf[] = new byte[(int) length];
		InputStream in = entity.getContent();
		in.read(buf);
		return Long.parseLong(new String(buf, "UTF-8"));
	}

	public long increment() throws IOException, TransformerException {
		long counter = getValue();
		counter += 1;
		setEntity(new StringEntity(String.valueOf(counter), "UTF-8"));
		return counter;
	}
}
