/*
 * Holds the header names, content type and encoded byte sequences used to read and write
 * multipart/http batch requests and responses.
 */
package com.ibm.team.repository.servlet;

import java.io.UnsupportedEncodingException;

public class BatchRequestConstants {

    public final static String S_LOWER_BOUNDARY = "boundary";
    public final static String S_HEADER_CONTENT_ID = "Content-ID";
    public final static String S_HEADER_CONTENT_TYPE = "Content-Type";
    public final static String S_HEADER_FORCE_ORDERING = "X-Jazz-Force-Ordering";
    public final static String S_HEADER_IGNORE_RESPONSE_STATUS = "X-Jazz-Ignore-Response-Status";
    public final static String S_HEADER_RECORD_HEADERS = "X-Jazz-Record-Headers";
    public final static String S_CONTENT_TYPE_MULTIPART_HTTP = "multipart/http";

    /**
     * The boundary value is appended directly after "boundary=" when a response content type is
     * built.
     */
    public final static String S_BATCH_RESPONSE_CONTENT_TYPE = "multipart/http;version=1.1;msgtype=response;boundary=";
    public final static String S_BATCH_RESPONSE_ENCODING = "UTF-8";
    /**
     * These byte arrays are filled once in the static block below from their string forms, so
     * writers can copy them into a stream without encoding each time.
     */
    public static byte[] BATCH_RESPONSE_CRLF;
    public static byte[] BATCH_RESPONSE_DASHDASH;
    public static byte[] BATCH_RESPONSE_COLON;
    public static byte[] BATCH_RESPONSE_COMMA;
    public static byte[] BATCH_RESPONSE_SPACE;
    public static byte[] BATCH_RESPONSE_SLASH;
    public static byte[] BATCH_RESPONSE_BOUNDARY;
    public static byte[] BATCH_RESPONSE_HEADER_CONTENT_ID;

    static {
        // Java platforms must support UTF-8, so getBytes does not throw here and every array is
        // set; were it to throw, the arrays after the failing line would stay null.
        try {
            BATCH_RESPONSE_CRLF = "\r\n".getBytes(S_BATCH_RESPONSE_ENCODING);
            BATCH_RESPONSE_DASHDASH = "--".getBytes(S_BATCH_RESPONSE_ENCODING);
            BATCH_RESPONSE_COLON = ":".getBytes(S_BATCH_RESPONSE_ENCODING);
            BATCH_RESPONSE_COMMA = ",".getBytes(S_BATCH_RESPONSE_ENCODING);
            BATCH_RESPONSE_SPACE = " ".getBytes(S_BATCH_RESPONSE_ENCODING);
            BATCH_RESPONSE_SLASH = "/".getBytes(S_BATCH_RESPONSE_ENCODING);
            // Byte forms of the lower-case word "boundary" and the Content-ID header name.
            BATCH_RESPONSE_BOUNDARY = S_LOWER_BOUNDARY.getBytes(S_BATCH_RESPONSE_ENCODING);
            BATCH_RESPONSE_HEADER_CONTENT_ID = S_HEADER_CONTENT_ID.getBytes(S_BATCH_RESPONSE_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // It should never happen
        }
    }

}
