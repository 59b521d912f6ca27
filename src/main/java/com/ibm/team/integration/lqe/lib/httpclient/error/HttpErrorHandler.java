package com.ibm.team.integration.lqe.lib.httpclient.error;

/**
 * Turns error responses into exceptions: the HTTP client library's name for the query engine's
 * {@link com.ibm.team.jis.lqe.http.HttpErrorHandler}, whose static methods it shares.
 */
public class HttpErrorHandler extends com.ibm.team.jis.lqe.http.HttpErrorHandler {
}
