package com.ibm.team.repository.servlet.internal.batch;

import com.ibm.team.jfs.app.http.util.CookieUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/*
 * This class is used as the response object of the dispatched request for each individual part when processing a request in batch. All actions with
 * the response by the servlet in the part request results into corresponding actions on this response object, which keeps track of the state and
 * outputs. It basically collects the respond for the entire batch part, including headers, status and body. At the end of the process all the
 * individual part responses get aggregated into a single (batch) response in the correct format. The outputs can be stored in memory to avoid too
 * many write operations on the output stream, emulating a smart buffered output stream.
 */
public class PartServletResponse extends HttpServletResponseWrapper {

	/**
	 * Initial capacity of the in-memory part body; the byte stream grows past it as needed.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 8 * 1024;
	private static final String LOWER_CHARSET = "charset"; //$NON-NLS-1$

	private HttpServletResponse batchResponse;
	private String boundary;
	private FieldProperties headers = new FieldProperties();
	private String protocol;
	private int statusCode = HttpServletResponse.SC_OK; // 200
	private String reason;
	private String contentID;
	private ServletOutputStream outputStream;
	private PrintWriter writer;
	private String encoding;
	private boolean wasCommitted;
	private final ByteArrayOutputStream byteStream;
	private final ServletOutputStreamWrapper localOutputStream;
	private Set<Integer> statusCodesToIgnore;

	/**
	 * Constructor.
	 * 
	 * @param boundary The server defined multipart boundary string that was initially sent out with the 'Content-Type' header.
	 * @param batchResponse The hosting http response for the entire batch call.
	 * @param statusCodesToIgnore The defined status codes that need to be ignored.
	 * @throws IOException Problems during the initialization of this object.
	 */
	PartServletResponse(final String boundary, final HttpServletResponse batchResponse, final Set<Integer> statusCodesToIgnore) throws IOException {

		super(batchResponse);
		byteStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
		this.boundary = boundary;
		this.batchResponse = batchResponse;
		// May be null, in which case flushBuffer never suppresses a part because of its status
		// code.
		this.statusCodesToIgnore = statusCodesToIgnore;
		// wrap the batch response output stream, buffering up to its buffer size
		localOutputStream = new ServletOutputStreamWrapper(this.batchResponse.getOutputStream(), this.batchResponse.getBufferSize());
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#addCookie(javax.servlet.http.Cookie)
	 */
	@Override
	public void addCookie(final Cookie cookie) {

		// A null cookie is ignored rather than rejected.
		if(cookie == null) {
			return;
		}
		Date expiration = null;
		// A max age of -1 marks a session cookie, so no expiration is sent.
		if(cookie.getMaxAge() != -1) {
			// Long arithmetic keeps large ages from overflowing int; a max age of 3600 puts the
			// expiration one hour from now.
			expiration = new Date(System.currentTimeMillis() + (cookie.getMaxAge() * 1000L));
		}
		// The secure attribute is set only when the cookie asks for it and OAuthHelper allows
		// secure mode.
		final boolean userSecure = (cookie.getSecure() && OAuthHelper.shouldUseSecureModeForCookies());
		final String cookieValue = CookieUtil.createSetCookieHeader(cookie.getName(), cookie.getValue(), cookie.getPath(), expiration, userSecure);
		// Stored like any other header, so it is written in this part's header block on flush.
		addHeader("set-cookie", cookieValue); //$NON-NLS-1$
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#addDateHeader(java.lang.String, long)
	 */
	@Override
	public void addDateHeader(final String name, final long value) {

		headers.addDate(name, value);
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#addHeader(java.lang.String, java.lang.String)
	 */
	@Override
	public void addHeader(final String name, final String value) {

		headers.add(name, value);
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#addIntHeader(java.lang.String, int)
	 */
	@Override
	public void addIntHeader(final String name, final int value) {

		addHeader(name, String.valueOf(value));
	}

	/**
	 * Clears all response data of this object, forcing a reset, including the committed flag, as prepared for the next content part.
	 */
	public void clear() {

		// Must be cleared first, because reset() refuses to run on a committed response.
		wasCommitted = false;
		reset();
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#containsHeader(java.lang.String)
	 */
	@Override
	public boolean containsHeader(final String name) {

		return headers.contains(name);
	}

	/**
	 * @see javax.servlet.ServletResponse#flushBuffer()
	 */
	@Override
	public void flushBuffer() throws IOException {

		// Checked before the committed flag, so an ignored part never throws even if flushed
		// twice.
		if((statusCodesToIgnore != null) && statusCodesToIgnore.contains(statusCode)) // ignored status codes produce no output
		{
			return;
		}
		if(wasCommitted) {
			throw new IllegalStateException("The response was already committed previously");
		}
		// A part with no content ID writes nothing and is not marked committed.
		if(contentID == null) {
			return;
		}
		try {
			// Parts sharing one batch response lock it, so the bytes of one part are never
			// interleaved with another's.
			synchronized(batchResponse) {
				final OutputStream batchOutput = localOutputStream;
				// Layout: boundary delimiter, content ID line, blank line, status line such as
				// "HTTP/1.1 404 Not Found", header lines, then a blank line and the body only if
				// there is one, and a closing CRLF.
				batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_DASHDASH);
				batchOutput.write(boundary.getBytes("UTF-8")); //$NON-NLS-1$
				batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF);
				batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_HEADER_CONTENT_ID);
				batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_COLON);
				batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_SPACE);
				batchOutput.write(contentID.getBytes("UTF-8")); //$NON-NLS-1$
				batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF);
				batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF);
				batchOutput.write(protocol.getBytes("UTF-8")); //$NON-NLS-1$
				batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_SPACE);
				batchOutput.write(String.valueOf(statusCode).getBytes("UTF-8")); //$NON-NLS-1$
				// The reason phrase is optional; without it the status line ends right after the
				// code.
				if((reason != null) && (reason.length() > 0)) {
					batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_SPACE);
					batchOutput.write(reason.getBytes("UTF-8")); //$NON-NLS-1$
				}
				batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF);
				final Enumeration<String> names = headers.getNames();
				while(names.hasMoreElements()) {
					final String name = names.nextElement();
					batchOutput.write(name.getBytes("UTF-8")); //$NON-NLS-1$
					batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_COLON);
					batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_SPACE);
					final Enumeration<String> values = headers.getValues(name);
					int valueCount = 0;
					while(values.hasMoreElements()) {
						// Repeated values of one header are joined on a single line with commas,
						// so two set-cookie values become one line.
						if(valueCount++ > 0) {
							batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_COMMA);
						}
						batchOutput.write(values.nextElement().getBytes("UTF-8")); //$NON-NLS-1$
					}
					batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF);
				}
				// Pushes pending writer characters into byteStream before its size is checked.
				if(outputStream != null) {
					outputStream.flush();
				} else if(writer != null) {
					writer.flush();
				}
				if(byteStream.size() > 0) {
					batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF);
					byteStream.writeTo(batchOutput);
				}
				batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF);
			}
		} finally {
			// Marked committed even if writing failed, so a second flush throws until clear()
			// runs.
			wasCommitted = true;
			try {
				if(outputStream != null) {
					// This ends only this part's body stream; the batch output stays open for
					// later parts.
					outputStream.close();
				} else if(writer != null) {
					writer.close();
				}
			} catch(final IOException e) {
			}
		}
	}

	/**
	 * Returns the batch response output stream.
	 * 
	 * @return The batch response output stream.
	 */
	public OutputStream getBatchOutput() {

		return localOutputStream;
	}

	/**
	 * Returns the current buffer size.
	 * 
	 * @return The current buffer size.
	 */
	@Override
	public int getBufferSize() {

		// Reports the bytes collected so far for this part, not a capacity.
		return byteStream.size();
	}

	/**
	 * @see javax.servlet.ServletResponse#getCharacterEncoding()
	 */
	@Override
	public String getCharacterEncoding() {

		// An encoding set on this part wins; otherwise the batch response's encoding applies.
		if(this.encoding != null) {
			return this.encoding;
		}
		return super.getCharacterEncoding();
	}

	/**
	 * Returns the the content type header.
	 * 
	 * @return The MIME content type.
	 * @see javax.servlet.http.HttpServletResponse#getContentType()
	 */
	@Override
	public String getContentType() {

		// Read from this part's own headers, not from the batch response.
		return this.headers.getFirst("Content-Type"); //$NON-NLS-1$
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#getDateHeader(java.lang.String)
	 */
	public long getDateHeader(final String name) {

		return headers.getFirstDate(name);
	}

	/**
	 * Returns the hosting request's output stream.
	 * 
	 * @return The hosting output stream.
	 */
	ServletOutputStreamWrapper getLocalOutputStream() {

		return localOutputStream;
	}

	/**
	 * @see javax.servlet.ServletResponse#getOutputStream()
	 */
	@Override
	public ServletOutputStream getOutputStream() throws IOException {

		// Stream and writer are exclusive per part, as in the servlet API; resetBuffer() lifts
		// this.
		if(writer != null) {
			throw new IllegalStateException("Cannot use #getOutputStream() since #getWriter() was invoked already before...");
		}
		if(this.outputStream == null) {
			// The encoding is fixed when the stream is created; later encoding changes do not
			// affect print().
			final String encodingString = getCharacterEncoding();
			this.outputStream = new ServletOutputStream() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void close() throws IOException {

					byteStream.close();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void flush() throws IOException {

					byteStream.flush();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void print(final String str) throws IOException {

					write(str.getBytes(encodingString));
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void write(final byte[] b) throws IOException {

					byteStream.write(b);
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void write(final byte[] b, final int off, final int len) throws IOException {

					byteStream.write(b, off, len);
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void write(final int b) throws IOException {

					byteStream.write(b);
				}
			};
		}
		return this.outputStream;
	}

	/**
	 * @see javax.servlet.ServletResponse#getWriter()
	 */
	@Override
	public PrintWriter getWriter() throws IOException {

		if(outputStream != null) {
			throw new IllegalStateException("Cannot use #getWriter() since #getOutputStream() was invoked already before...");
		}
		if(writer == null) {
			// The writer encodes with the encoding in effect now, so setContentType or
			// setCharacterEncoding must come before this call.
			writer = new PrintWriter(new OutputStreamWriter(this.byteStream, getCharacterEncoding()));
		}
		return writer;
	}

	/**
	 * Returns the headers as local field properties.
	 * 
	 * @return The headers.
	 */
	protected FieldProperties headerProps() {

		return headers;
	}

	/**
	 * Returns an enumeration of the currently known headers.
	 * 
	 * @return An enumeration of the currently known headers.
	 */
	public Enumeration<String> headers() {

		return headers.getNames();
	}

	/**
	 * Initializes this part response based on the part request properties.
	 * 
	 * @param partRequest The corresponding part request.
	 */
	public void initialize(final PartServletRequest partRequest) {

		this.protocol = partRequest.getProtocol();
		this.contentID = partRequest.getContentID();
	}

	/**
	 * @see javax.servlet.ServletResponse#isCommitted()
	 */
	@Override
	public boolean isCommitted() {

		return wasCommitted;
	}

	/**
	 * @see javax.servlet.ServletResponse#reset()
	 */
	@Override
	public void reset() {

		if(wasCommitted) {
			throw new IllegalStateException("Cannot reset once the response got committed already");
		}
		this.headers.clear();
		this.statusCode = HttpServletResponse.SC_OK;
		this.reason = null;
		this.encoding = null;
		// Clearing the content ID keeps a reset part silent on flush until initialize() or
		// setContentID() supplies a new one.
		this.contentID = null;
		resetBuffer();
	}

	/**
	 * @see javax.servlet.ServletResponse#resetBuffer()
	 */
	@Override
	public void resetBuffer() {

		if(wasCommitted) {
			throw new IllegalStateException("Cannot reset once the response got committed already");
		}
		// Dropping both lets the next use choose either getOutputStream() or getWriter().
		outputStream = null;
		writer = null;
		this.byteStream.reset();
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#sendError(int)
	 */
	@Override
	public void sendError(final int statusCode) throws IOException {

		// Only records the status; nothing is sent until flushBuffer().
		this.statusCode = statusCode;
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#sendError(int, java.lang.String)
	 */
	@Override
	public void sendError(final int statusCode, final String reason) throws IOException {

		this.statusCode = statusCode;
		this.reason = reason;
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#sendRedirect(java.lang.String)
	 */
	@Override
	public void sendRedirect(final String location) throws IOException {

		// Sets 302 with the location as a header of this part only.
		this.statusCode = HttpServletResponse.SC_MOVED_TEMPORARILY;
		this.addHeader("Location", location); //$NON-NLS-1$
	}

	/**
	 * @see javax.servlet.ServletResponse#setBufferSize(int)
	 */
	@Override
	public void setBufferSize(final int size) {

		// nothing to do, the output is kept in memory
	}

	/**
	 * @see javax.servlet.ServletResponse#setCharacterEncoding(java.lang.String)
	 */
	@Override
	public void setCharacterEncoding(final String charset) {

		this.encoding = charset;
	}

	/**
	 * Sets the content's ID.
	 * 
	 * @param id The content ID.
	 */
	public void setContentID(final String id) {

		contentID = id;
	}

	/**
	 * @see javax.servlet.ServletResponse#setContentLength(int)
	 */
	@Override
	public void setContentLength(final int len) {

		setIntHeader("Content-Length", len); //$NON-NLS-1$
	}

	/**
	 * @see javax.servlet.ServletResponse#setContentType(java.lang.String)
	 */
	@Override
	public void setContentType(final String type) {

		// A charset parameter in the type, e.g. "text/html; charset=UTF-8", also sets the
		// encoding.
		final String charset = BatchRequestProcessor.extractContentTypeParam(type, LOWER_CHARSET);
		if(charset != null) {
			this.encoding = charset;
		}
		setHeader("Content-Type", type); //$NON-NLS-1$
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#setDateHeader(java.lang.String, long)
	 */
	@Override
	public void setDateHeader(final String name, final long date) {

		headers.setDate(name, date);
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#setHeader(java.lang.String, java.lang.String)
	 */
	@Override
	public void setHeader(final String name, final String value) {

		headers.set(name, value);
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#setIntHeader(java.lang.String, int)
	 */
	@Override
	public void setIntHeader(final String name, final int value) {

		headers.setInt(name, value);
	}

	/**
	 * @see javax.servlet.ServletResponse#setLocale(java.util.Locale)
	 */
	@Override
	public void setLocale(final Locale loc) {

		// Setting a locale is refused outright rather than ignored.
		throw new UnsupportedOperationException("not supported in batch request part servlet response");
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#setStatus(int)
	 */
	@Override
	public void setStatus(final int statusCode) {

		this.statusCode = statusCode;
	}

	/**
	 * Sets the status code and if present the reason string.
	 * 
	 * @see javax.servlet.http.HttpServletResponse#setStatus(int, java.lang.String)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setStatus(final int statusCode, final String reason) {

		this.statusCode = statusCode;
		this.reason = reason;
	}

	/**
	 * Returns a very useful string representation of this object for testing and analysis purposes.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		final StringBuilder buffer = new StringBuilder(30);
		buffer.append("PartServletResponse: [content-id:").append(this.contentID).append("]");
		buffer.append("[boundary:").append(this.boundary).append("]\n");
		buffer.append("[statusCode:").append(this.statusCode).append("]");
		buffer.append("[reason:").append(this.reason).append("]");
		buffer.append("[encoding:").append(this.encoding).append("]");
		buffer.append("[committed:").append(this.wasCommitted).append("]");
		if(headers != null) {
			buffer.append('\n').append(headers);
		}
		return buffer.toString();
	}
}
