/*
 * Checks that the counters REST service answers GET with 200 for its root, for "all", for a
 * counter group and for a counter facet. Group and facet paths are discovered at run time: the
 * root HTML's first link gives the group, and that group page's first link gives the facet. Each
 * connection is disconnected in a finally block.
 */
package com.ibm.team.repository.client.tests.rest;

import com.ibm.team.repository.client.tests.RestTest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;

public class CounterRestTest extends RestTest {

	public CounterRestTest(String name) throws URISyntaxException {
		super(name, "com.ibm.team.repository.service.internal.counters.rest.ICountersRestService");
	}
	
	public void testGetAll() throws Exception {
		HttpURLConnection conn = openConnection(HttpMethod.GET, "all");
        conn.connect();
		try {
			assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
		}
		finally {
		    conn.disconnect();
		}

	}
	
	public void testGetLinks() throws Exception {
		HttpURLConnection conn = openConnection(HttpMethod.GET, "");
        conn.connect();
		try {
			assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
		}
		finally {
		    conn.disconnect();
		}

	}
	
	public void testGetCounterGroup() throws Exception {
		String counterGroupUrl = getCounterGroupUrl();
		HttpURLConnection conn = openConnection(HttpMethod.GET, counterGroupUrl);
        conn.connect();
		try {
			assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
		}
		finally {
		    conn.disconnect();
		}
	}
	
	public void testGetCounterFacet() throws Exception {
		String counterFacetUrl = getCounterFacetUrl();
		HttpURLConnection conn = openConnection(HttpMethod.GET, counterFacetUrl);
        conn.connect();
		try {
			assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
		}
		finally {
		    conn.disconnect();
		}
	}

	/**
	 * Keeps only the last path segment of the root's first link, so "x/y/groupA" gives "groupA";
	 * if the page has no link, the null result makes split throw NullPointerException.
	 */
	private String getCounterGroupUrl() throws IOException {
		String allLinks = getDocumentContents("");
		String completeUrl = firstHtmlLink(allLinks);
		String [] splits = completeUrl.split("/");
		return splits[splits.length-1];
	}

	/**
	 * The facet link is returned exactly as written in the group page, unlike the group link,
	 * which is cut to its last segment.
	 */
	private String getCounterFacetUrl() throws IOException {
		String counterGroupDoc = getCounterGroupContents();
		String completeUrl = firstHtmlLink(counterGroupDoc);
		return completeUrl;
	}
	
	private String getCounterGroupContents() throws IOException {
		String counterGroupUrl = getCounterGroupUrl();
		return getDocumentContents(counterGroupUrl);
	}
	
	private String getDocumentContents(String location) throws IOException {
		HttpURLConnection conn = openConnection(HttpMethod.GET, location);
        conn.connect();
		try {
			assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
			return getResponseContentAsString(conn);
		}
		finally {
		    conn.disconnect();
		}
	}
	
	/**
	 * The URL starts 9 characters after the match, the length of the opening marker, and ends at
	 * the next closing quote and bracket, so an anchor with href g1 yields "g1". Links containing
	 * OPTIONS are skipped by resuming the search at the link's end, and null is returned when no
	 * anchor remains.
	 */
	private String firstHtmlLink(String doc) {
		int loc = 0;
		while (true) {
			loc = doc.indexOf("<a href=\"", loc);
			if (loc < 0) {
				return null;
			}
			int urlStringStart = loc+9;
			int urlStringEnd = doc.indexOf("\">", urlStringStart);
			String url = doc.substring(urlStringStart, urlStringEnd);
			if (url.indexOf("OPTIONS") < 0) {
				return url;
			}
			loc = urlStringEnd;
		}
	}
	
	
	/**
	 * Prints the response body to standard output line by line, decoded as UTF-8, and closes both
	 * the reader and the stream even if reading fails.
	 */
	protected void dumpResponse(HttpURLConnection conn) throws IOException 
	{
	    InputStream is = conn.getInputStream();
	    try {
	        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	        try {
	            String line;
	            while ((line = in.readLine()) != null) {
	                System.out.println(line);
	            }
	        } finally {
	            in.close();
	        }
	    } finally {
	        is.close();
	    }
	}

}
