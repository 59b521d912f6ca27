/*
 * Holds the header names, the content type and the UTF-8 byte forms of the separators used to
 * write multipart/http batch responses. A static initializer encodes the byte arrays once when the
 * class loads, so response writers can output them without encoding them again.
 */
package com.ibm.team.repository.servlet;

import java.io.UnsupportedEncodingException;

/**
 * Constants used for batch requests and responses.
 */
public class BatchRequestConstants {
    public static final String S_LOWER_BOUNDARY = "boundary";
    public static final String S_HEADER_CONTENT_ID = "Content-ID";
    public static final String S_HEADER_CONTENT_TYPE = "Content-Type";
    public static final String S_HEADER_FORCE_ORDERING = "X-Jazz-Force-Ordering";
    public static final String S_CONTENT_TYPE_MULTIPART_HTTP = "multipart/http";
	/**
	 * A boundary value goes right after the '='. For example, appending "abc" gives
	 * "multipart/http;version=1.1;msgtype=response;boundary=abc".
	 */
	public static final String S_BATCH_RESPONSE_CONTENT_TYPE = S_CONTENT_TYPE_MULTIPART_HTTP + ";version=1.1;msgtype=response;" + S_LOWER_BOUNDARY + '=';
	public static final String S_BATCH_RESPONSE_ENCODING = "UTF-8";
	// Equivalent sequences of bytes
	public static byte[] BATCH_RESPONSE_CRLF;   // = "\r\n"
	public static byte[] BATCH_RESPONSE_DASHDASH;   // = "--"
	public static byte[] BATCH_RESPONSE_COLON;     //  = ":"
	public static byte[] BATCH_RESPONSE_COMMA;     //  = ","
	public static byte[] BATCH_RESPONSE_SPACE;     //  = " "
	public static byte[] BATCH_RESPONSE_SLASH;     //  = "/"
	public static byte[] BATCH_RESPONSE_BOUNDARY;  //  = S_LOWER_BOUNDARY
    public static byte[] BATCH_RESPONSE_HEADER_CONTENT_ID;   //  = S_HEADER_CONTENT_ID
	static {
        try {
            BATCH_RESPONSE_CRLF = "\r\n".getBytes(S_BATCH_RESPONSE_ENCODING);
            BATCH_RESPONSE_DASHDASH = "--".getBytes(S_BATCH_RESPONSE_ENCODING);
            BATCH_RESPONSE_COLON = ":".getBytes(S_BATCH_RESPONSE_ENCODING);
            BATCH_RESPONSE_COMMA = ",".getBytes(S_BATCH_RESPONSE_ENCODING);
            BATCH_RESPONSE_SPACE = " ".getBytes(S_BATCH_RESPONSE_ENCODING);
            BATCH_RESPONSE_SLASH = "/".getBytes(S_BATCH_RESPONSE_ENCODING);
            // These are the bytes of the word "boundary" itself, not of a boundary value.
            BATCH_RESPONSE_BOUNDARY = S_LOWER_BOUNDARY.getBytes(S_BATCH_RESPONSE_ENCODING);
            BATCH_RESPONSE_HEADER_CONTENT_ID = S_HEADER_CONTENT_ID.getBytes(S_BATCH_RESPONSE_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // should never happen
        }
    }
    
}
