/*
 * Holds the strings used to build multipart/http batch responses, along with their UTF-8 byte
 * forms. The static block encodes those byte forms once, so response writers can emit separators
 * and header names as raw bytes without encoding them again.
 */
package com.ibm.team.repository.servlet;

import java.io.UnsupportedEncodingException;

/*
 * Contains constants used through-out the BatchRequestProcessing
 */
public class BatchRequestConstants {

	//Lower boundary string, don't use capitals as the HTTP headers are case
	//insensitive, while the multipart portions are case sensitive.
	public static final String S_LOWER_BOUNDARY = "boundary";
	
	public static final String S_HEADER_CONTENT_ID = "Content-ID";
	
	public static final String S_HEADER_CONTENT_TYPE = "Content-Type";
	
	public static final String S_CONTENT_TYPE_MULTIPART_HTTP
				= "multipart/http";
	
	/**
	 * Ends with "boundary=", and the caller appends the boundary value. The result is
	 * "multipart/http;version=1.1;msgtype=response;boundary=" followed by that value.
	 */
	public static final String S_BATCH_RESPONSE_CONTENT_TYPE = 
				S_CONTENT_TYPE_MULTIPART_HTTP+";version=1.1;msgtype=response;"+S_LOWER_BOUNDARY+"=";
	
	public static final String S_BATCH_RESPONSE_ENCODING = "UTF-8";
	
	public static byte[] BATCH_RESPONSE_CRLF;
	public static byte[] BATCH_RESPONSE_DASHDASH;
	public static byte[] BATCH_RESPONSE_COLON;
	public static byte[] BATCH_RESPONSE_COMMA;
	public static byte[] BATCH_RESPONSE_SPACE;
	public static byte[] BATCH_RESPONSE_SLASH;
	public static byte[] BATCH_RESPONSE_BOUNDARY;
	public static byte[] BATCH_RESPONSE_HEADER_CONTENT_ID;
	
	static
	{
		// UTF-8 is a charset that every Java platform must support, so the catch below is not
		// expected to run.
		try
		{
			// CRLF, "--" and the boundary are the pieces a multipart delimiter line is written
			// from.
			BATCH_RESPONSE_CRLF = "\r\n".getBytes(S_BATCH_RESPONSE_ENCODING);
			BATCH_RESPONSE_DASHDASH = "--".getBytes(S_BATCH_RESPONSE_ENCODING);
			BATCH_RESPONSE_COLON = ":".getBytes(S_BATCH_RESPONSE_ENCODING);
			BATCH_RESPONSE_COMMA = ",".getBytes(S_BATCH_RESPONSE_ENCODING);
			BATCH_RESPONSE_SPACE = " ".getBytes(S_BATCH_RESPONSE_ENCODING);
			BATCH_RESPONSE_SLASH = "/".getBytes(S_BATCH_RESPONSE_ENCODING);
			BATCH_RESPONSE_BOUNDARY = S_LOWER_BOUNDARY.getBytes(S_BATCH_RESPONSE_ENCODING);
			BATCH_RESPONSE_HEADER_CONTENT_ID = S_HEADER_CONTENT_ID.getBytes(S_BATCH_RESPONSE_ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			//Utility class - this should not occur.
		}
	}
	
}
