/*
 * Handles one batch POST. It first checks the method, the multipart/http content type, the
 * boundary parameter and the optional X-Jazz-Force-Ordering header, and answers any failure with
 * sendError. It then reads parts one by one from a PartIterator over a CachingInputStream. One
 * PartServletRequest and one PartServletResponse are reused for every part and handed to the
 * IRequestHandler. finalizePart records each part's response headers for substitution into later
 * parts, then clears both objects. When the part response's local buffer fills, later parts are
 * read but not serviced until the iterator reports the end of the content. Finally the closing
 * boundary is written and the input stream is closed.
 */
package com.ibm.team.repository.servlet.internal.batch;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.util.IRequestHandler;
import com.ibm.team.repository.servlet.BatchRequestConstants;
import com.ibm.team.repository.servlet.internal.Messages;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpException;

/**
 * Processes a multipart/http batch request by handing each of its parts to a request handler
 * and writing the part responses into a single multipart/http response.
 */
public class BatchRequestProcessor extends BatchRequestConstants {
	
	/**
	 * Returns <code>null</code> if unable to find the mime type param specified by <code>lowerParam</code>
	 * 
	 * @param contentType
	 * @param lowerParam is assumed to lower-cased
	 * @return the value of the param, specified after the "=" sign
	 */
	public static String extractContentTypeParam(String contentType, String lowerParam) {
		// A null content type has no parameters, so the caller sees the same null as for a missing
		// parameter.
		if(contentType == null)
			return null;
		// Only the content type is lowercased, so the match is case-insensitive only if lowerParam
		// is already lowercase.
		int index = contentType.toLowerCase().indexOf(lowerParam);
		char c = '\0';
		// Only a match after the first character is taken, since a parameter follows the media
		// type.
		if(index > 0) {
			final int length = contentType.length();
			index += lowerParam.length();
			while(index < length) {
				c = contentType.charAt(index);
				if(c != ' ' && c != '\t')
					break;
				index++;
			}
			// After any spaces or tabs the next character must be '='; otherwise no value is
			// returned.
			if(c == '=') {
				index++;
				while(index < length) {
					c = contentType.charAt(index);
					if(c != ' ' && c != '\t')
						break;
					index++;
				}
				if(index >= length)
					return null;
				// The value may be double-quoted, single-quoted or bare. For example,
				// "multipart/http; boundary=xyz;version=1" skips to the 'x', collects until ';'
				// and returns "xyz", while boundary="a b" returns "a b".
				switch(contentType.charAt(index)) {
				case '"':
					index++;
					int start = index;
					while(index < length) {
						c = contentType.charAt(index);
						if(c == '"')
							break;
						index++;
					}
					// An empty quoted value ends with index == start and gives null. An unclosed
					// quote returns the rest of the string.
					if(index > start)
						return contentType.substring(start, index);
					break;
				case '\'':
					index++;

					start = index;
					while(index < length) {
						c = contentType.charAt(index);
						if(c == '\'')
							break;
						index++;
					}
					if(index > start)
						return contentType.substring(start, index);
					break;
				default:
					// A bare value stops at ';', ',', a space or a tab, or at the end of the
					// string.
					start = index;
					while(index < length) {
						c = contentType.charAt(index);
						if(c == ';' || c == ',' || c == ' ' || c == '\t')
							break;
						index++;
					}
					if(index > start)
						return contentType.substring(start, index);
					break;
				}
			}
		}
		return null;
	}
	/**
	 * Writes the closing delimiter "--boundary--" CRLF, with the boundary encoded in the response
	 * charset that process sets to UTF-8, then flushes and closes the batch output.
	 */
	private void finalizeBatchResponse(final HttpServletResponse batchResponse, String boundary) throws IOException {
		try {
			OutputStream batchOutput = batchResponse.getOutputStream();
			batchOutput.write(BATCH_RESPONSE_DASHDASH);
			batchOutput.write(boundary.getBytes(batchResponse.getCharacterEncoding()));
			batchOutput.write(BATCH_RESPONSE_DASHDASH);
			batchOutput.write(BATCH_RESPONSE_CRLF);
			
			batchOutput.flush();
			batchOutput.close();
		} catch (IOException e) {
			// failures while writing the closing boundary are ignored
		}
	}

	/**
	 * recordHeaders must run before partRequest.clear(), because clear nulls the content id that
	 * forms each substitution key.
	 */
	private void finalizePart(PartServletRequest partRequest, PartServletResponse partResponse) throws IOException {
		if(!partResponse.isCommitted()) {
			partResponse.flushBuffer();
		}
		partRequest.recordHeaders(partResponse);
		partRequest.clear();
		partResponse.clear();
	}

	public void process(final HttpServletRequest batchRequest, final HttpServletResponse batchResponse, IRequestHandler handler) throws java.io.IOException {
		if(!"POST".equals(batchRequest.getMethod())) { //$NON-NLS-1$
			batchResponse.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, NLS.bind(Messages.getClientString("BatchRequestProcessor.PostMethodOnly"),batchRequest.getMethod())); //$NON-NLS-1$
			return;
		}
		String contentType = batchRequest.getHeader("Content-Type"); //$NON-NLS-1$
		// A missing Content-Type passes this check, but extractContentTypeParam then returns null,
		// so the request ends with 400 for the missing boundary.
		if((contentType != null) && !contentType.startsWith("multipart/http")) { //$NON-NLS-1$
			batchResponse.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, NLS.bind(Messages.getClientString("BatchRequestProcessor.MultiPartOnly"),batchRequest.getContentType())); //$NON-NLS-1$
			return;
		}
		String boundary = extractContentTypeParam(contentType, "boundary"); //$NON-NLS-1$
		if(boundary == null) {
			batchResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getClientString("BatchRequestProcessor.MissingBoundary"),batchRequest.getContentType())); //$NON-NLS-1$
			return;
		}
		
		String forceOrderingHeaderValue = batchRequest.getHeader("X-Jazz-Force-Ordering"); //$NON-NLS-1$
		boolean forceOrdering = false;
		
		// Only "true" or "false" in any letter case is accepted. An absent header gives false,
		// because Boolean.parseBoolean(null) is false.
		if(forceOrderingHeaderValue != null && !"true".equals(forceOrderingHeaderValue.toLowerCase()) && !"false".equals(forceOrderingHeaderValue.toLowerCase())) { //$NON-NLS-1$ //$NON-NLS-2$
			batchResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getClientString("BatchRequestProcessor.InvalidForceOrderingValue"),forceOrderingHeaderValue)); //$NON-NLS-1$
			return;
		} else {
			forceOrdering = Boolean.parseBoolean(forceOrderingHeaderValue);
		}
		
		// The response reuses the request's boundary, so part responses are delimited the same
		// way.
		batchResponse.setContentType("multipart/http;version=1.1;msgtype=response;boundary="+boundary); //$NON-NLS-1$
		batchResponse.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
		
		final CachingInputStream batchInput = new CachingInputStream(batchRequest.getInputStream());
		try {
			try {
				PartIterator iterator = new PartIterator(batchInput, batchRequest.getCharacterEncoding(), boundary);
					
				// Both objects live for the whole batch. The request keeps the recorded
				// substitutes across parts, while clear resets the per-part state.
				PartServletRequest partRequest = new PartServletRequest(batchRequest);
				PartServletResponse partResponse = new PartServletResponse(boundary, batchResponse);
					
				int status = 0;
				if(forceOrdering || !forceOrdering) {
					boolean parseOnly = false;
					
					while(true) {
						try {
								status = iterator.readNextPart();
								// no further part to process
								if((status & 1) == 0)
									break;
								// A part without a Content-ID aborts the whole batch with 400. The
								// finally block still finalizes the part, but no closing boundary
								// is written.
								if(iterator.getPartContentID() == null) {
									batchResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getClientString("BatchRequestProcessor.NoValidContentID"),iterator.getPartCount())); //$NON-NLS-1$
									return;
								}
								if(!parseOnly) {
									partRequest.initialize(iterator);
									partResponse.initialize(partRequest);
									handler.service(partRequest, partResponse);
								}
							} catch (URISyntaxException e) {
									// Malformed part URIs or HTTP messages become a 400 response
									// for that part only, and the loop goes on with the next part.
									// An IOException is not caught here and leaves the loop.
									partResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
							} catch (HttpException e) {
									partResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
							} catch(ServletException e) {
									// The root cause's message is preferred, so the part response
									// carries the underlying error text.
									Throwable cause = e.getRootCause() != null ? e.getRootCause() : e;
									partResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, cause.getMessage());
							} finally {
								finalizePart(partRequest,partResponse);
							}
							
							// bit 2 marks the end of the multipart content
							if(parseOnly) {
								if((status & 2) != 0) {
									partResponse.getLocalOutputStream().flush();
									iterator.parseOnly(false);
									parseOnly = false;
								}

							}
							else {
								if((status & 2) != 0) {
									partResponse.getLocalOutputStream().flush();
									break;
								} 
								else if(partResponse.getLocalOutputStream().hasReachedBufferSize()){
									iterator.parseOnly(true);
									parseOnly = true;
								}
							}
					}
				}
					
				// Reached only when the loop breaks normally, after a status without bit 1 or with
				// bit 2 in normal mode.
				finalizeBatchResponse(batchResponse,boundary);
			} catch(EOFException e) {
				// Truncated input while parsing parts ends the batch with 400.
				batchResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			}
		} finally {
			try {
				// Runs on every exit path, including the early return for a missing Content-ID.
				batchInput.close();
			} catch (IOException e) {} // don't mind a close problem
		}
	}
}
