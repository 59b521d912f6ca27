/*
 * Serves GET, HEAD and POST requests for static files. It first looks the request path up as a
 * servlet context resource and, if that finds nothing, as a file under the directory named by the
 * JAZZ_HOME system property, joined with the context root and "resources". serveResource gathers
 * length, modification time, MIME type and an input stream from whichever source was found, builds
 * an ETag from the length and time, and runs the conditional-request checks, which may end the
 * response early with 304 or 412. When the checks pass, it sets cache headers and, for GET and
 * POST, streams the body through copy and copyRange. The settings read once in init (debug level,
 * path prefix, range advertisement and context root) are shared by every request.
 */
package com.ibm.rational.browser.extension;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves static resources from the servlet context, falling back to the
 * JAZZ_HOME/&lt;context root&gt;/resources directory.
 * <p>
 * Supported init parameters: useAcceptRanges, debug, contextPrefix.
 */
public class BrowserExtensionServlet extends HttpServlet {

  private static final long serialVersionUID = -5064681639094811295L;

  /**
   * Used both as the requested response buffer size and as the size of the byte array that
   * copyRange reads into.
   */
  private static final int BUFFER_SIZE = 8192;

  /**
   * Only chooses the Accept-Ranges header value; no Range request header is read, and the whole
   * resource is always sent.
   */
  private boolean useAcceptRanges = false;

  /**
   * Put in front of every path that getRelativePath returns, so it shifts where both the servlet
   * context lookup and the JAZZ_HOME lookup search.
   */
  private String contextPrefix = "";
  /**
   * Names the subdirectory of JAZZ_HOME that holds the fallback "resources" directory.
   */
  private String contextRoot = "";
  /**
   * At 0 nothing per request is logged; above 0 each request logs its path, validators and
   * failures; above 1 it also logs the resource URL and each JAZZ_HOME path resolution step.
   */
  private int debug = 0;

  public static final String JAZZ_HOME = "JAZZ_HOME"; //$NON-NLS-1$
  /**
   * Used as the context root only if getContextPath returns null.
   */
  private static final String DEFAULT_RM_CONTEXT_NAME = "/rm"; //$NON-NLS-1$

  private static final String RESOURCES_DIR_NAME = "resources";
  
  // HTTP date format (RFC 822 / RFC 1123), always in GMT
  protected static SimpleDateFormat format = null;
  
  static {
  	// Locale.US keeps day and month names in English, as HTTP date headers require whatever the
  	// server's default locale is.
  	format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",
  			Locale.US);
  	// With the zone fixed to GMT, the zzz field prints "GMT" and every formatted date is in that
  	// zone.
  	format.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

	/**
	 * Reads the init parameters once; the fields they set are then read by every request without
	 * further change.
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		String val = null;
		try {
			// A value that is not an integer is caught and logged, and debug keeps its default of
			// 0.
			val = getServletConfig().getInitParameter("debug");
			if (val != null)
				debug = Integer.parseInt(val);
		} catch (Exception e) {
			log(this.getClass().getSimpleName()+".init: couldn't read debug from " + val); //$NON-NLS-1$
		}

		val = getServletConfig().getInitParameter("contextPrefix"); //$NON-NLS-1$
		if (val != null) {
			contextPrefix = val;
			log(this.getClass().getSimpleName()+".init: contextPrefix is set to " + contextPrefix); //$NON-NLS-1$
		}

		val = getServletConfig().getInitParameter("useAcceptRanges"); //$NON-NLS-1$
		if (val != null)
			useAcceptRanges = Boolean.valueOf(val).booleanValue();

		log(this.getClass().getSimpleName()+".init: useAcceptRanges is set to " + useAcceptRanges); //$NON-NLS-1$

		// The context path is stored as it is, including an empty string for the root context.
		val = this.getServletContext().getContextPath();
		if (val != null) {
			contextRoot = val;
		} else {
			// no rm context
			// use DEFAULT_RM_CONTEXT_NAME
			contextRoot = DEFAULT_RM_CONTEXT_NAME;
		}
		log(this.getClass().getSimpleName()+".init: contextRoot is set to " + contextRoot); //$NON-NLS-1$
	}

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    // true asks serveResource to write the body as well as the headers.
    serveResource(request, response, true);
  }

  protected void doHead(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    // false stops serveResource after the headers and a 200 status, so no body is copied.
    serveResource(request, response, false);
  }

  protected void doOptions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // Only the Allow header is set; no body is written.
    response.setHeader("Allow", "GET, HEAD, POST"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    // POST is answered exactly like GET, including the conditional checks and the body.
    doGet(request, response);
  }

  protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException,
      IOException {
    response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  /**
   * Order matters: the source is resolved first, validators are then computed from it, the
   * conditional checks may end the response, and only after that are headers set and the body
   * copied.
   */
  protected void serveResource(HttpServletRequest request, HttpServletResponse response, boolean content)
      throws IOException, ServletException {
    // if resource is found in servlet context, then serve it from there
    // if not, then check in JAZZ_HOME/<context root>/resources/

    String relPath = '/' + getRelativePath(request);
    if (debug > 0) {
      log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: relative path is " + relPath); //$NON-NLS-1$
    }

    ServletContext context = getServletContext();

    // first check to see if resource is available in the servlet context
    URL resourceURL = context.getResource(relPath);

    long lastModified = 0;
    long contentLength = 0;
    String contentType = ""; //$NON-NLS-1$
    InputStream resourceInputStream = null;
    
    if (resourceURL != null){
      if (debug > 1) {
        log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: resourceURL is " + resourceURL); //$NON-NLS-1$
      }
      URLConnection resourceURLConnection = resourceURL.openConnection();
      lastModified = resourceURLConnection.getLastModified();
      // getContentLength returns -1 when the length is unknown, so contentLength can be negative
      // here.
      contentLength = resourceURLConnection.getContentLength();
      resourceInputStream = resourceURLConnection.getInputStream();
      // The MIME type is looked up from the relative path without the added leading slash, which
      // is enough because only the file extension normally decides the type.
      contentType = context.getMimeType(getRelativePath(request));
    } else {
      if (debug > 0) {
        log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: file " + relPath + " was not found. Searching JAZZ_HOME instead."); //$NON-NLS-1$
      }
      // resourceURL is null..see if the resource exists in the JAZZ_HOME/<context root>/resources
      // directory
      File resource = getFileInJazzHome(relPath, request, response);

      // A null result covers both a path that resolves outside the resources directory and a
      // JAZZ_HOME value that cannot be parsed.
      if (resource == null || !resource.exists()) {
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
        if (debug > 0) {
          log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: file " + relPath + " not found.");
        }
        return;
      }

      // fail if we can't get anything
      if (!resource.canRead()) {
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
        if (debug > 0) {
          log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: can not read ");
        }
        return;
      }
      // Directory listings are not produced, so a directory path gets 501 rather than 404.
      if (resource.isDirectory()) {
        response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
        if (debug > 0) {
          log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: can not list ");
        }
        return;
      }
      lastModified = resource.lastModified();
      contentLength = resource.length();
      contentType = context.getMimeType(resource.getAbsolutePath());
      resourceInputStream = new FileInputStream(resource);
    }

    // build the etag
    String eTag = "\"" + contentLength + "-" + lastModified + "\""; //$NON-NLS-1$

    if (debug > 0) {
      log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: lastModified: " + lastModified);
      log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: contentLength: " + contentLength);
      log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: eTag: " + eTag);
    }

    // When a check fails it has already set the status or sent the error, so the stream only needs
    // closing before returning.
    if (!checkIfHeaders(request, response, eTag, lastModified)) {
      if (resourceInputStream != null)
        resourceInputStream.close();
      return;
    }

    // if we have been called with a ranges req, we are in trouble.
    // We just ignore them, and assume we have been fully hit.
    if (useAcceptRanges)
      response.setHeader("Accept-Ranges", "bytes"); //$NON-NLS-1$ //$NON-NLS-2$
    else
      response.setHeader("Accept-Ranges", "none"); //$NON-NLS-1$ //$NON-NLS-2$

    // A length of 0, or -1 from an unknown URL length, leaves the Content-Length header unset.
    if (contentLength > 0) {
      // setContentLength takes an int, so any length of Integer.MAX_VALUE or more is sent as a
      // header string instead.
      if (contentLength < Integer.MAX_VALUE) {
        // fits in an integer
        response.setContentLength((int) contentLength);
      } else {
        response.setHeader("content-length", "" + contentLength); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    Date lastModifiedDate = new Date(lastModified);
    // format is a static instance shared by all requests.
    response.setHeader("Last-Modified", format.format(lastModifiedDate)); //$NON-NLS-1$

    // give a newer expiration time for servlet
    Calendar expires = Calendar.getInstance();
    // one year to expire
    expires.add(Calendar.YEAR, 1);
    
    // Expires is the current server time plus one calendar year.
    response.setHeader("Expires", format.format(expires.getTime())); //$NON-NLS-1$
    // set etag
    response.setHeader("ETag", eTag); //$NON-NLS-1$

    // set content type
    response.setContentType(contentType);

    if (debug > 0) {
      log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: content type is " + contentType);
    }

    if (content) {
      // Serve the requested content
      try {
        // The buffer size must be set before anything is written to the output stream;
        // getBufferSize is read back because the container may choose a larger buffer than the one
        // asked for.
        response.setBufferSize(BUFFER_SIZE);
        ServletOutputStream sos = response.getOutputStream();
        copy(resourceInputStream, sos, response.getBufferSize());
      } catch (Throwable t) {
        log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: internal error " + t.getMessage());
        // Once the response is committed, the status has already been sent, so the failure can
        // only be logged.
        if (!response.isCommitted())
          response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t.getMessage());
      } finally {
        // The stream is closed in finally whether the copy succeeded or failed.
        resourceInputStream.close();
      }
    } else {
      // Serve only the headers
      response.setStatus(HttpServletResponse.SC_OK);
      return;
    }
  }

  /**
   * When debug is above 0, logs each request header as its name followed by all of its values
   * joined with ", ".
   */
  protected void debugHeader(HttpServletRequest request) {
    if (debug > 0) {
      Enumeration hnames = request.getHeaderNames();
      while (hnames.hasMoreElements()) {
        String hname = (String) hnames.nextElement();
        StringBuffer sb = new StringBuffer();
        sb.append(hname);
        sb.append(": ");
        Enumeration headers = request.getHeaders(hname);
        while (headers.hasMoreElements()) {
          String header = (String) headers.nextElement();
          sb.append(header);
          if (headers.hasMoreElements()) {
            sb.append(", ");
          }
        }
        log(this.getClass().getSimpleName()+".debugHeader [" + request.getMethod() + "]: " + sb.toString());
      }
    }
  }

  /**
   * The && chain stops at the first check that returns false, so at most one check sets a status
   * or sends an error; a later check never overrides an earlier one.
   */
  protected boolean checkIfHeaders(HttpServletRequest request, HttpServletResponse response, String eTag,
      long lastModified) throws IOException {

    return
        (checkIfMatch(request, response, eTag)) &&
            (checkIfModifiedSince(request, response, eTag, lastModified)) &&
            (checkIfNoneMatch(request, response, eTag)) &&
            (checkIfUnmodifiedSince(request, response, lastModified));
  }

  /**
   * Passes when the header is absent or contains "*" anywhere; otherwise at least one listed tag
   * must match, or 412 is sent.
   */
  protected boolean checkIfMatch(HttpServletRequest request, HttpServletResponse response, String eTag)
      throws IOException {
    String hValue = request.getHeader("If-Match"); //$NON-NLS-1$
    if (hValue == null || hValue.indexOf('*') != -1)
      return true;
    boolean ok = checkIfHeaderMatchesEtag(hValue, eTag);
    if (!ok) {
      log(this.getClass().getSimpleName()+".checkIfMatch [" + request.getMethod() + "]: code: " + HttpServletResponse.SC_PRECONDITION_FAILED); //$NON-NLS-1$
      response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
      return false;
    }
    return true;
  }

  protected boolean checkIfModifiedSince(HttpServletRequest request, HttpServletResponse response, String eTag,
      long lastModified) throws IOException {
    try {
      // getDateHeader returns -1 when the header is absent and throws IllegalArgumentException
      // when it cannot be parsed, and the catch below treats that as absent.
      long hValue = request.getDateHeader("If-Modified-Since"); //$NON-NLS-1$
      if (hValue == -1)
        return true;
      // If an If-None-Match header has been specified, if modified since
      // is ignored.
      if ((request.getHeader("If-None-Match") == null) && (lastModified < (hValue + 1000))) {
        // The entity has not been modified since the date
        // specified by the client. This is not an error case.
        log(this.getClass().getSimpleName()+".checkIfModifiedSince [" + request.getMethod() + "]: code: " + HttpServletResponse.SC_NOT_MODIFIED); //$NON-NLS-1$
        // Header dates have whole-second precision, hence the extra 1000 ms. Example: a header of
        // 10000 ms and lastModified 10500 gives 10500 < 11000, so 304 is returned with the ETag.
        response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
        response.setHeader("ETag", eTag); //$NON-NLS-1$
        return false;
      }
    } catch (IllegalArgumentException illegalArgument) {
      return true;
    }
    return true;
  }

  protected boolean checkIfNoneMatch(HttpServletRequest request, HttpServletResponse response, String eTag)
      throws IOException {
    // A present header either names tags to compare or is exactly "*", which matches any resource.
    String hValue = request.getHeader("If-None-Match"); //$NON-NLS-1$
    if (hValue != null) {
      boolean ok = false;
      if (!hValue.equals("*")) { //$NON-NLS-1$
        ok = checkIfHeaderMatchesEtag(hValue, eTag);
      } else
        ok = true;
      if (ok) {
        // For GET and HEAD, we should respond with
        // 304 Not Modified.
        // For every other method, 412 Precondition Failed is sent
        // back.

        if (("GET".equals(request.getMethod())) || ("HEAD".equals(request.getMethod()))) { //$NON-NLS-1$ //$NON-NLS-2$
          log(this.getClass().getSimpleName()+".checkIfNoneMatch [" + request.getMethod() + "]: code: " + HttpServletResponse.SC_NOT_MODIFIED);
          response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
          response.setHeader("ETag", eTag); //$NON-NLS-1$
          return false;
        }
        // Methods other than GET and HEAD with a matching tag get 412 instead of 304; POST reaches
        // this branch because it is served like GET.
        log(this.getClass().getSimpleName()+".checkIfNoneMatch [" + request.getMethod() + "]: code: " + HttpServletResponse.SC_PRECONDITION_FAILED);
        response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
        return false;
      }
    }
    return true;
  }

  protected boolean checkIfUnmodifiedSince(HttpServletRequest request, HttpServletResponse response, long lastModified)
      throws IOException {
    try {
      // A missing header passes, and an unparsable one passes through the catch below.
      long hValue = request.getDateHeader("If-Unmodified-Since"); //$NON-NLS-1$
      if (hValue == -1) {
        return true;
      }
      // Example: a header of 10000 ms with lastModified 11000 gives 11000 >= 11000, so 412 is
      // sent; a lastModified of 10999 passes.
      if (lastModified >= (hValue + 1000)) {
        // The entity has been modified since the date
        // specified by the client.
        log(this.getClass().getSimpleName()+".checkIfUnmodifiedSince [" + request.getMethod() + "]: code: " + HttpServletResponse.SC_PRECONDITION_FAILED);
        response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
        return false;
      }
    } catch (IllegalArgumentException illegalArgument) {
      return true;
    }
    return true;
  }

  /**
   * Splits the header on commas, trims each tag and compares it exactly with eTag, quotes
   * included. For example, "\"1-2\", \"3-4\"" matches the tag "3-4" in quotes, but a tag written
   * as W/ followed by the same quoted value does not.
   */
  protected boolean checkIfHeaderMatchesEtag(String hValue, String eTag) {
    boolean rc = false;
    StringTokenizer st = new StringTokenizer(hValue, ","); //$NON-NLS-1$
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if (token.trim().equals(eTag)) {
        rc = true;
        break;
      }
    }
    return rc;
  }

  /**
   * Copy the contents of an input stream to the specified output stream.
   * 
   * @param istream
   *          Input stream to read from
   * @param ostream
   *          Output stream to write to
   */
  protected void copy(InputStream istream, OutputStream ostream, int bufferSize) throws Exception {
    // The end offset is whatever istream.available() reports when the copy starts, and copyRange
    // treats that end offset as inclusive.
    copyRange(istream, ostream, 0L, istream.available(), bufferSize);
  }

  /**
   * Copy the specified range of the content of an input stream to the specified output stream.
   * 
   * @param istream
   *          Input stream to read from
   * @param ostream
   *          Output stream to write to
   */
  protected void copyRange(InputStream istream, OutputStream ostream, long start, long end, int bufferSize)
      throws Exception {

    // Bytes before start are skipped; here start is always 0 when called from copy.
    istream.skip(start);
    // end is inclusive, so start 0 and end 9 give 10 bytes to read.
    long bytesToRead = end - start + 1;
    byte[] buffer = new byte[bufferSize];
    int len = buffer.length;
    // The loop ends when the byte count is used up, at end of stream, or after the first read that
    // returns less than a full buffer.
    while ((bytesToRead > 0) && (len >= buffer.length)) {
      len = istream.read(buffer);
      // end of stream
      if (len < 0)
        break;
      if (bytesToRead >= len) {
        ostream.write(buffer, 0, len);
        bytesToRead -= len;
      } else {
        // Only the bytes still needed are written from a read that returned more than the
        // remaining count.
        ostream.write(buffer, 0, (int) bytesToRead);
        bytesToRead = 0L;
      }
      // With an 8192-byte buffer, a read returning 10 bytes writes them and stops the loop here,
      // even if more bytes remain.
      if (len < buffer.length)
        break;
    }
  }

  /**
   * Uses the path info, or the servlet path when there is none, and "/" when both are empty.
   * Example: contextPrefix "web" with path info "/x.css" gives "web/x.css", and serveResource then
   * prepends a slash.
   */
  protected String getRelativePath(HttpServletRequest request) {
    String result = request.getPathInfo();
    if (result == null) {
      result = request.getServletPath();
    }
    if (result == null || result.equals("")) {
      result = "/";
    }
    return contextPrefix + result;
  }

  private File getFileInJazzHome(String relPath, HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    File resource = null;
    
    // The value comes from a JVM system property, not from an environment variable.
    String jazzHome = System.getProperty(JAZZ_HOME);
    if (debug > 1) {
      log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: jazzHome "+jazzHome);
    }

    URI jazzHomeUri = null;
    try {
      // The value is parsed as a URI so that getPath below can extract a file system path from it.
      jazzHomeUri = new URI(jazzHome);
    } catch (URISyntaxException e) {
      if (debug > 1) {
        log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: URISyntaxException while parsing jazzHome "+jazzHome+". replacing backslashes and trying again.");
      }
      // try again, replacing \ with /
      jazzHome = jazzHome.replace('\\', '/');
      if (debug > 1) {
        log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: URISyntaxException new jazzHome is "+jazzHome+".");
      }
      try {
        jazzHomeUri = new URI(jazzHome);
      } catch (URISyntaxException e2) {
        // Sends 500 itself and returns null to the caller.
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        if (debug > 0) {
          log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: error parsing " + JAZZ_HOME);
          log(e2.toString());
        }
        return null;
      }
    }

    // getPath returns the decoded path part of the URI, so percent escapes become plain
    // characters.
    String confLocation = jazzHomeUri.getPath();
    if (debug > 1) {
      log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: confLocation1 "+confLocation);
    }

    // Example: a path of "/opt/app" with contextRoot "/rm" gives "/opt/app/rm/resources".
    confLocation = new File(confLocation, contextRoot + "/" + RESOURCES_DIR_NAME).getAbsolutePath(); //$NON-NLS-1$
    
    if (debug > 1) {
      log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: confLocation2 "+confLocation);
    }
    
    // The request path is appended to the resources directory without being normalised yet, so "."
    // and ".." segments remain.
    String realPath = new File(confLocation, relPath).getAbsolutePath();
    if (debug > 1) {
      log(this.getClass().getSimpleName()+".serveResource [" + request.getMethod() + "]: realPath1 "+realPath);
    }
    
    if (realPath != null) {
      // refuse paths that resolve outside of the resources directory
      String baseCanonical = new File(confLocation).getCanonicalPath();
      String realCanonical = new File(realPath).getCanonicalPath();
      // Example: with base "/opt/app/rm/resources", a relPath of "/../x" resolves to
      // "/opt/app/rm/x", which fails the prefix test, so null is returned and serveResource
      // answers 404. Adding the separator stops a sibling such as "resources2" from passing the
      // test.
      if (!realCanonical.equals(baseCanonical) && !realCanonical.startsWith(baseCanonical + File.separator)) {
        return null;
      }
      // The file keeps the absolute but not canonical path, and serveResource checks whether it
      // exists.
      resource = new File(realPath);
    }
    return resource;
  }

}
