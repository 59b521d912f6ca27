/*
 * Static helpers for HTTP requests. Most methods get their connection from ProxyUtil, then write a
 * body or set the method and return the response stream. The username/password overloads instead
 * open the connection directly and add a Basic Authorization header. Other helpers build a
 * relative "../" path and read a URI either over HTTP or from a local file.
 */
package com.ibm.team.process.ide.help.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.core.runtime.Path;

public class URLUtil {
	public static URL handleRedirects(URL url) throws IOException {
		URLConnection conn = ProxyUtil.getConnection(url);
		// The stream is discarded; opening it sends the request, so getURL then reflects any
		// redirects the connection followed.
		conn.getInputStream();
		return conn.getURL();
	}
	
	/***
	 * Return a connection for the resource defined by the argument URL.
	 */
	public static URLConnection getConnection(URL url) throws IOException {
		return ProxyUtil.getConnection(url);
	}

	public static InputStream getStream(URL url) throws IOException {
		return getConnection(url).getInputStream();
	}

	public static InputStream postStream(URL url, Properties args) throws IOException {		
		return postConnection(url, args).getInputStream();		
	}
	
	public static InputStream postStream(URL url, String body) throws IOException {		
		URLConnection conn = ProxyUtil.getConnection(url);		
		conn.setDoOutput(true);
		// PrintWriter uses the platform default charset; the writer is closed before
		// getInputStream so the body is complete when the response is read.
		PrintWriter pw = new PrintWriter(conn.getOutputStream());		 
    pw.append(body);
    pw.flush();
    pw.close();
    return conn.getInputStream();		
	}
	
	public static URLConnection postConnection(URL url, Properties args) throws IOException {
 		return postConnection(url, args, null);
 	}

 	public static URLConnection postConnection(URL url, Properties args, Properties reqHeaders) throws IOException {
 		URLConnection conn = ProxyUtil.getConnection(url);
 		String data = "";

 		// add request headers
 		if (reqHeaders != null) {
			// Headers are added before getOutputStream, because request properties cannot be
			// changed once the connection is open.
			Enumeration<Object> e = reqHeaders.keys();
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				conn.addRequestProperty(key,  reqHeaders.getProperty(key));
			}
 		}
 		// add body parameters
		Enumeration<Object> e = args.keys();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			data += "&" + URLEncoder.encode(key, "UTF-8") + 
					"=" + URLEncoder.encode(args.getProperty(key), "UTF-8");
		}
		// Drops the leading '&' added before the first pair.
		if (data.length()>0)
			data = data.substring(1);
		conn.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
		out.write(data);
		out.flush();
		out.close();
		return conn;
	}
	
	public static InputStream deleteStream(URL url) throws IOException {
		URLConnection conn = ProxyUtil.getConnection(url);		
		conn.setDoOutput(true);
		((HttpURLConnection)conn).setRequestMethod("DELETE");		
		return conn.getInputStream();		
	}
	
	public static InputStream putStream(URL url, String body) throws IOException {
		URLConnection conn = ProxyUtil.getConnection(url);		
		conn.setDoOutput(true);
		((HttpURLConnection)conn).setRequestMethod("PUT");
		
		PrintWriter pw = new PrintWriter(conn.getOutputStream());		 
	    pw.append(body);
	    pw.flush();
	    pw.close();
	    return conn.getInputStream();		
	}
	
	/**
	 * Example: "a/b/c" has 3 segments and gives "../../.."; a path with no segments gives "".
	 */
	public static String getBackpath(String path) {
		int num = new Path(path).segmentCount();
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<num; i++) {
			if (i>0) buf.append('/');
			buf.append("..");
		}
		return buf.toString();
	}

	public static URLConnection getConnection(URL url, String username, String password) throws IOException {
		// Opened directly rather than through ProxyUtil.
		URLConnection c = url.openConnection();
		if (c instanceof HttpURLConnection) {
			HttpURLConnection con = (HttpURLConnection) c;
			// Credentials are joined as "username:password", encoded with the default charset,
			// then Base64-encoded for Basic authentication.
			String encoded = new String(Base64.encodeBase64((username+":"+password).getBytes()));
			con.setRequestProperty("Authorization", "Basic " + encoded);
			return con;
		} else if (c instanceof HttpsURLConnection) {
			HttpsURLConnection con = (HttpsURLConnection) c;
			String encoded = new String(Base64.encodeBase64((username+":"+password).getBytes()));
			con.setRequestProperty("Authorization", "Basic " + encoded);
			return con;
		} else
			return c;
	}

	public static InputStream getStream(URL url, String username, String password) throws IOException {
		return getConnection(url, username, password).getInputStream();
	}

	public static InputStream getStream(URI uri) throws IOException {
		// Any URI whose text starts with "http", including https, goes over the network. Others
		// are opened as a local file from the URL's file part, e.g. file:/tmp/x reads "/tmp/x".
		if (uri.toString().startsWith("http"))
			return getStream(uri.toURL());
		else
			return new FileInputStream(uri.toURL().getFile());
	}
}
