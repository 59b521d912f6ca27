package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueParser;

public interface IHttpAccess {
	public boolean isModifyingResponse();
	public void setModifyingResponse(boolean doModification);
	public String encodeURL(final String uri);
	public String encodeURL(final String uri, final String errorMessage);

	// Http methods
	public Response performGet(final String uri, final Map<String, String> headers) throws TeamRepositoryException;
	public Response performGet(final String uri, final String acceptType) throws TeamRepositoryException;
	public Response performPut(final String uri, final String updateText, final String contentType, final Map<String, String> headers) throws TeamRepositoryException;
	public Response performPost(final String uri, final String updateText, final String contentType, final Map<String, String> headers) throws TeamRepositoryException;
	public Response performGetWithExtraParameters(final String uri, final String lang, final String country, final String accept) throws TeamRepositoryException;

	/**
	 * Holds either a content string or a stream. The content is read from the stream once, on
	 * first request, and then cached.
	 */
	public static class Response implements IHttpClient.IResponse{
		private final int fStatusCode; 
		private final HttpHeaders fHeaders;
		private String fContent;
		private InputStream fStream;
		/**
		 * This constructor wraps an IResponse, copying its status code, headers and content.
		 * @param original the IResponse object to be wrapped
		 */
		public Response(IHttpClient.IResponse original) throws TeamRepositoryException {
			this.fStatusCode = original.getStatusCode();
			this.fHeaders = original.getResponseHeaders();
			this.fContent = original.getContent();
			this.fStream = null;
		}
		public Response(final int statusCode, final Map<String, String> headers, final String content) {
			this.fStatusCode = statusCode;
			this.fHeaders = new HttpHeaders(headers);
			this.fContent = content;
			this.fStream = null;
		}
		public Response(final int statusCode, final Map<String, String> headers, final InputStream stream) {
			this.fStatusCode = statusCode;
			this.fHeaders = new HttpHeaders(headers);
			this.fStream = stream;
			this.fContent = null;
		}
		public int getStatusCode() {
			return fStatusCode;
		}
		/**
		 * The first call drains and closes the stream. With neither content nor stream, each call
		 * returns null.
		 */
		public String getContent() throws TeamRepositoryException{
			if (fContent == null) {
				this.fContent = readResponse();
			}
			return fContent;
		}
		public String getResponseHeader(String header) {
			return fHeaders.getValue(header);
		}
		public HttpHeaders getResponseHeaders()  {
			return fHeaders;
		}
		public InputStream getResponseStream()  {
			if (fStream == null && fContent != null) {
				// These bytes use the platform default charset, whatever the Content-Type
				// declares.
				return new ByteArrayInputStream(fContent.getBytes());
			}
			return fStream;
		}
		public Reader getResponseReader() throws TeamRepositoryException {

			// Order of preference: cached content, then the stream decoded with the declared
			// charset (UTF-8 by default), then an empty reader. The result is never null.
			if (fStream == null && fContent != null) {
				return new StringReader(fContent);
			}
			if (fStream != null) {
				try {
					// A charset name from Content-Type that the JVM does not know raises an
					// IOException, which is reported as TeamRepositoryException.
					return new InputStreamReader(fStream, getEncoding("UTF-8")); //$NON-NLS-1$
				} catch (IOException e) {
					throw new TeamRepositoryException(e.getMessage(), e);
				}
			}
			return new StringReader(String.valueOf("")); //$NON-NLS-1$
		}
		/**
		 * Simple reading.
		 * @return the content of the response stream, or null if there is no stream. 
		 * @throws TeamRepositoryException
		 */
		private String readResponse() throws TeamRepositoryException {
			try {
				if (fStream == null) {
					return null;
				}
				//copy the reader into the buffer
				ByteArrayOutputStream buffer = new ByteArrayOutputStream(8192);
				byte [] bytes = new byte[8192];
				try {

					// Reads in 8192-byte chunks until -1. The stream is closed in finally, even if
					// a read fails.
					int ch = fStream.read(bytes);
					while (ch != -1) {
						buffer.write(bytes, 0, ch);
						ch = fStream.read(bytes);
					}

				} finally {
					if (fStream != null) {
						fStream.close();
					}
				}
				return buffer.toString(getEncoding("UTF-8")); //$NON-NLS-1$
			}
			catch (IOException ex) {
				throw new TeamRepositoryException(ex.getMessage(), ex);
			}

		}
		/**
		 * Retrieves the encoding as declared in the content-type header of the response. <code>defaultCharset</code>
		 * is returned if the Content-Type is null or does not specify a charset.
		 * @param defaultCharset the default char set to use. This is used if the header does not declare one or no
		 * header is present at all.
		 * @return the charset name
		 */
		private String getEncoding(String defaultCharset) {
			// Only the first header element is checked. For example, "text/xml;
			// charset=ISO-8859-1" gives "ISO-8859-1", and "application/rdf+xml" gives the default.
			String contentTypeHeader = this.getResponseHeaders().getValue("Content-Type"); 
			if (contentTypeHeader != null) {
				HeaderElement[] values = BasicHeaderValueParser.parseElements(contentTypeHeader, null);
				if (values.length > 0) {
					NameValuePair param = values[0].getParameterByName("charset"); //$NON-NLS-1$ //$NON-NLS-2$
					if (param != null) {
						return param.getValue();
					}
				}
			}
			return defaultCharset;
		}
		/**
		 * Always null; failures surface as thrown exceptions.
		 */
		public Throwable getException() {
			return null;
		}

	}

	public static class HttpAccessUtil {

		/**
		 * Helper method that returns the correct locale value for an Accept-Language header from the passed locale value.
		 * @param locale the locale (typically {@link Locale#getDefault()}
		 * @return the value for the Accept-Language header for the passed in locale
		 */
		static public String getAcceptLanguageHeader(final Locale locale) {
			final StringBuilder buffer = new StringBuilder(locale.getLanguage());

			final String country = locale.getCountry();
			if (country.length() > 0) {
				buffer.append('-').append(country);
			}

			final String variant = locale.getVariant();
			if (variant.length() > 0) {
				buffer.append('-').append(variant);
			}

			return buffer.toString();
		}

	}
}
