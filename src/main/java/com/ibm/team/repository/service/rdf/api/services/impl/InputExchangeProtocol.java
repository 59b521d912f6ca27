package com.ibm.team.repository.service.rdf.api.services.impl;

import com.ibm.team.repository.service.rdf.api.services.IInputExchangeProtocol;
import com.ibm.team.repository.service.rdf.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Holds one request's parameters and either its body bytes or its unread stream; reused across
 * requests.
 */
public class InputExchangeProtocol implements IInputExchangeProtocol {
	
	public void processInput(HttpServletRequest request) throws IOException {
		processInput(request, true); 
	}

	public void processInput(HttpServletRequest request, boolean processInput) throws IOException {
		// Drops parameters left from the previous request.
		params.clear();
	
		
		if (processInput)
		{
			// The whole body is read into memory; the stream is then consumed, so it is not handed
			// out.
			body = getContent(request.getInputStream());
			inputStream = null;
		}
		else
		{
			// Left unread for the caller; cleanup closes it.
			inputStream = request.getInputStream();
		}

		for( Object key : request.getParameterMap().keySet()){
			// Keys and values are cast to String and String[]; other types throw
			// ClassCastException.
			params.put((String) key,(String[]) request.getParameterMap().get(key));
		}
	}

	
	/**
	 * @return the params
	 */
	public Map<String, String[]> getParamters() {
		return params;
	}
	/**
	 * @return the inputStream
	 */
	public ServletInputStream getInputStream() {
		return inputStream;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repository.service.rdf.api.services.IInputExchangeProtocol#cleanup()
	 */
	public void cleanup() {
		params.clear();
		// Only set when input was processed with processInput false; close failures are ignored so
		// cleanup always finishes.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {/* Ignore */
			}
		}

	}
	
	 /**
     * Reads the stream into a byte array
     * @param input
     * @return the content of the stream
     * @throws IOException
     */
    public final static byte[] getContent(final InputStream input) throws IOException {
        // A null stream is reported as closed.
        if(input == null) {
            throw new IOException("Stream was closed");
        }
        return StreamUtils.streamToBytes(input);
    }
    /**
	 * @return the body
	 */
	public byte[] getBody() {
		return body;
	}
	
	/**
	 * @param body the body to set
	 */
	public void setBody(byte[] body) {
		this.body = body;
	}

	/**
	 * The request parameters
	 */
	private Map<String, String[]> params = new HashMap<String, String[]>(10) ;
	private ServletInputStream inputStream;
	private byte[] body;

	/**
	 * @param key to get the value from
	 * @return
	 * null if not found, first value if found
	 */
	public String getParamter(String key) {
		if (params ==null){
			return null;
		}
		String[] vals =params.get(key);
		if (vals == null)
		{
			return null;
		}
		// Only the first of several values for a key is returned.
		return vals[0];
	}
	
	/**
	 * @param key to get the value from
	 * @return
	 * empty array if not exists
	 */
	public String[] getParamters(String key) {
		if (params ==null){
			return null;
		}
		String[] vals =params.get(key);
		if (vals == null)
		{
			// A missing key gives an empty array, so callers can loop without a null check.
			return new String[]{};
		}
		return vals;
	}

}
