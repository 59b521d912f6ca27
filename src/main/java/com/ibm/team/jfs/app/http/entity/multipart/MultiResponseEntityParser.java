package com.ibm.team.jfs.app.http.entity.multipart;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.ProtocolException;
import org.apache.http.StatusLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicLineParser;

/**
 * Reads the parts of a bulk response (multipart/http;version=1.1;msgtype=response;boundary=...),
 * one at a time, in the order the service wrote them. Each part is "--" and the boundary, the
 * part's headers (its Content-ID), an empty line, and an HTTP response: status line, headers, an
 * empty line and the body. The body of each part is read into memory, so a part's response stays
 * readable after the next part is read. Header text is read in the charset the content type
 * names, UTF-8 when it names none.
 */
public class MultiResponseEntityParser {

	private static final String MULTIPART_HTTP = "multipart/http"; //$NON-NLS-1$
	private static final String MSGTYPE = "msgtype"; //$NON-NLS-1$
	private static final String RESPONSE = "response"; //$NON-NLS-1$
	private static final String BOUNDARY = "boundary"; //$NON-NLS-1$
	private static final String CHARSET = "charset"; //$NON-NLS-1$
	private static final String CONTENT_ID = "Content-ID"; //$NON-NLS-1$
	private static final String CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$
	private static final String CONTENT_ENCODING = "Content-Encoding"; //$NON-NLS-1$
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	private final InputStream input;
	private final byte[] delimiter;
	private final Charset charset;
	private boolean more;

	/**
	 * Reads up to the first part.
	 *
	 * @throws IOException when the response has no entity, its content type names no boundary, or
	 *             the body holds no boundary
	 */
	public MultiResponseEntityParser(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			throw new IOException("The response has no entity"); //$NON-NLS-1$
		}
		HeaderElement type = getContentType(response);
		NameValuePair boundary = type == null ? null : type.getParameterByName(BOUNDARY);
		if (boundary == null || boundary.getValue() == null || boundary.getValue().length() == 0) {
			throw new IOException("The response's content type names no boundary"); //$NON-NLS-1$
		}
		NameValuePair charsetName = type.getParameterByName(CHARSET);
		Charset partCharset;
		try {
			partCharset = Charset.forName(charsetName == null || charsetName.getValue() == null ? UTF_8 : charsetName.getValue());
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
		this.charset = partCharset;
		this.delimiter = ("\r\n--" + boundary.getValue()).getBytes(partCharset); //$NON-NLS-1$
		this.input = new BufferedInputStream(entity.getContent());
		// The first delimiter may also stand at the very start of the body.
		more = readUntilDelimiter(new ByteArrayOutputStream(), true) && readAfterDelimiter();
	}

	/**
	 * @return whether the response is a bulk response: its content type is multipart/http with
	 *         msgtype=response and a boundary
	 */
	public static boolean isResponseMultipart(HttpResponse response) {
		if (response == null) {
			return false;
		}
		HeaderElement type = getContentType(response);
		if (type == null || !MULTIPART_HTTP.equalsIgnoreCase(type.getName())) {
			return false;
		}
		NameValuePair msgtype = type.getParameterByName(MSGTYPE);
		NameValuePair boundary = type.getParameterByName(BOUNDARY);
		return msgtype != null && RESPONSE.equalsIgnoreCase(msgtype.getValue()) && boundary != null && boundary.getValue() != null;
	}

	/**
	 * The content type of the response's entity, or of the response itself when the entity names
	 * none.
	 */
	private static HeaderElement getContentType(HttpResponse response) {
		Header header = null;
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			header = entity.getContentType();
		}
		if (header == null) {
			header = response.getFirstHeader(CONTENT_TYPE);
		}
		if (header == null) {
			return null;
		}
		try {
			HeaderElement[] elements = header.getElements();
			return elements.length == 0 ? null : elements[0];
		} catch (ParseException e) {
			return null;
		}
	}

	public boolean hasNext() {
		return more;
	}

	/**
	 * Reads the next part.
	 *
	 * @throws IOException when the body ends inside the part, or no part follows
	 * @throws HttpException when the part holds no valid HTTP response
	 */
	public IResponsePartDescriptor next() throws IOException, HttpException {
		if (!more) {
			throw new EOFException("No more parts in the response"); //$NON-NLS-1$
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		if (!readUntilDelimiter(buffer, false)) {
			throw new EOFException("The response ends inside a part"); //$NON-NLS-1$
		}
		more = readAfterDelimiter();
		byte[] part = buffer.toByteArray();
		return parsePart(part, part.length);
	}

	private IResponsePartDescriptor parsePart(byte[] part, int length) throws HttpException {
		int[] position = { 0 };
		String contentID = null;
		// The part's own headers, up to the empty line.
		for (String line = readLine(part, length, position); line != null && line.length() > 0; line = readLine(part, length, position)) {
			int colon = line.indexOf(':');
			if (colon > 0 && CONTENT_ID.equalsIgnoreCase(line.substring(0, colon).trim())) {
				contentID = line.substring(colon + 1).trim();
			}
		}
		String statusText = readLine(part, length, position);
		while (statusText != null && statusText.length() == 0) {
			statusText = readLine(part, length, position);
		}
		if (statusText == null) {
			throw new ProtocolException("The part " + contentID + " holds no response"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		StatusLine statusLine;
		List<Header> headers = new ArrayList<Header>();
		try {
			statusLine = BasicLineParser.parseStatusLine(statusText, null);
			for (String line = readLine(part, length, position); line != null && line.length() > 0; line = readLine(part, length, position)) {
				headers.add(BasicLineParser.parseHeader(line, null));
			}
		} catch (ParseException e) {
			throw new ProtocolException(e.getMessage(), e);
		}
		BasicHttpResponse response = new BasicHttpResponse(statusLine);
		for (Header header : headers) {
			response.addHeader(header);
		}
		int start = Math.min(position[0], length);
		byte[] body = new byte[length - start];
		System.arraycopy(part, start, body, 0, body.length);
		ByteArrayEntity entity = new ByteArrayEntity(body);
		Header contentType = response.getFirstHeader(CONTENT_TYPE);
		if (contentType != null) {
			entity.setContentType(contentType);
		}
		Header contentEncoding = response.getFirstHeader(CONTENT_ENCODING);
		if (contentEncoding != null) {
			entity.setContentEncoding(contentEncoding);
		}
		response.setEntity(entity);
		return new ResponsePart(contentID, response);
	}

	/**
	 * Reads a line ended by CRLF (or LF alone) from <code>position[0]</code> on and moves past it.
	 *
	 * @return the line without its line break; null at the end
	 */
	private String readLine(byte[] part, int length, int[] position) {
		int start = position[0];
		if (start >= length) {
			return null;
		}
		int end = start;
		while (end < length && part[end] != '\n') {
			end++;
		}
		position[0] = end < length ? end + 1 : length;
		int stop = end;
		if (stop > start && part[stop - 1] == '\r') {
			stop--;
		}
		return new String(part, start, stop - start, charset);
	}

	/**
	 * Copies the body into <code>buffer</code> up to the next delimiter (a line break, "--" and
	 * the boundary), which is read but not copied. <code>atStart</code>: the body is read from its
	 * start, where a delimiter needs no line break before it.
	 *
	 * @return false when the body ended before a delimiter
	 */
	private boolean readUntilDelimiter(ByteArrayOutputStream buffer, boolean atStart) throws IOException {
		int last = delimiter[delimiter.length - 1] & 0xff;
		byte[] read = new byte[1024];
		int size = 0;
		int skip = 0;
		if (atStart) {
			read[size++] = '\r';
			read[size++] = '\n';
			skip = 2;
		}
		int b;
		while ((b = input.read()) != -1) {
			if (size == read.length) {
				byte[] larger = new byte[size * 2];
				System.arraycopy(read, 0, larger, 0, size);
				read = larger;
			}
			read[size++] = (byte) b;
			if (b == last && size >= delimiter.length && endsWithDelimiter(read, size)) {
				if (size - delimiter.length > skip) {
					buffer.write(read, skip, size - delimiter.length - skip);
				}
				return true;
			}
		}
		buffer.write(read, skip, size - skip);
		return false;
	}

	private boolean endsWithDelimiter(byte[] read, int size) {
		int offset = size - delimiter.length;
		for (int i = 0; i < delimiter.length; i++) {
			if (read[offset + i] != delimiter[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads what follows a delimiter: "--" ends the body, a line break starts a part.
	 *
	 * @return whether a part follows
	 */
	private boolean readAfterDelimiter() throws IOException {
		int first = input.read();
		if (first == -1) {
			return false;
		}
		if (first == '-') {
			int second = input.read();
			if (second == '-' || second == -1) {
				return false;
			}
		}
		// Skip the rest of the delimiter's line (padding and the line break).
		int b = first;
		while (b != '\n') {
			b = input.read();
			if (b == -1) {
				return false;
			}
		}
		return true;
	}

	private static final class ResponsePart implements IResponsePartDescriptor {
		private final String contentID;
		private final HttpResponse response;

		ResponsePart(String contentID, HttpResponse response) {
			this.contentID = contentID;
			this.response = response;
		}

		public String getContentID() {
			return contentID;
		}

		public HttpResponse getResponse() {
			return response;
		}
	}
}
