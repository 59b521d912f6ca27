/*
 * Collects a reply in memory (header values, an optional status, an optional error code and
 * optional text content) and writes it to an HttpServletResponse in one processOutput call. A
 * shared sentinel marks status and error as unset so they are skipped. cleanup returns the object
 * to its empty state for the next request.
 */
package com.ibm.team.repository.service.rdf.api.services.impl;

import com.ibm.team.repository.service.rdf.api.services.IOutputExchangeProtocol;
import com.ibm.team.repository.service.rdf.utils.StreamUtils;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class OutputExchangeProtocol implements IOutputExchangeProtocol {

	/**
	 * @param params
	 */
	public OutputExchangeProtocol(Map<String, String[]> params) {
		super();
		this.params = params;
	}

	public OutputExchangeProtocol() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repository.service.rdf.api.services.IOutputExchangeProtocol#processOutput(javax.servlet.http.HttpServletResponse)
	 */
	public void processOutput(HttpServletResponse response) throws IOException {
		// Each header's values are joined with commas, so {"a","b"} becomes the single value
		// "a,b". setHeader replaces any earlier header of the same name.
		for (String key : params.keySet()) {
			response.setHeader(key, String.join(",", params.get(key)));
		}
		if (status!=DEFAULT_STATUS)
		{
			response.setStatus(status);
		}
		// The content goes through the response writer, and flushBuffer then commits the headers
		// and status set above.
		if (content != null) {
			 writeString(response.getWriter());
			 response.flushBuffer();
		}
		if (error!=DEFAULT_ERROR)
		{
			response.sendError(error);
		}
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setParamters(Map<String, String[]> params) {
		this.params = params;
	}

	private Map<String, String[]> params = new HashMap<String, String[]>(10);
	/**
	 * Sentinel meaning "not set"; processOutput compares status and error against it.
	 */
	private static int DEFAULT_STATUS = -9999999;
	private static int DEFAULT_ERROR = -9999999;
	private int status = DEFAULT_STATUS;
	private int error = DEFAULT_ERROR;

	/**
	 * @return the error
	 */
	public int getError() {
		return error;
	}

	/**
	 * @param error the error to set
	 */
	public void setError(int error) {
		this.error = error;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.rdf.api.services.IOutputExchangeProtocol#cleanup()
	 */
	public void cleanup()
	{
		// clear empties the map in place, so a map passed to the constructor or to setParamters is
		// emptied for its owner too.
		params.clear();
		status= DEFAULT_STATUS;
		error = DEFAULT_ERROR;
		content = null;
	}
	
	public void writeString(Writer w)
			throws IOException {
		if (content == null )
		{
			throw new IOException("Content is empty");
		}
        StreamUtils.writeString(w, content);
    }

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	private String content;

	/**
	 * Appends rather than replaces: with {"a"} stored, adding {"b","c"} stores a new array
	 * {"a","b","c"} of length 1+2.
	 */
	public void setParamter(String key, String[] values) {
		String[] exValues = params.get(key);
		if (exValues == null)
		{
			params.put(key, values);
		}
		else
		{
			String[] newArr = (String[]) Array.newInstance(String.class,exValues.length+values.length);
			System.arraycopy(exValues, 0, newArr, 0, exValues.length);
			System.arraycopy(values, 0, newArr, exValues.length, values.length);
			params.put(key, newArr);
		}
		
	}
	
	public void setParamter(String key, String values) {
		setParamter(key, new String[]{values});
		
	}


}
