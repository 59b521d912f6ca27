/*
 * Stores and serves file content. PUT and storeContent check the delimiter, encoding and count
 * settings, serialize them as a small property record and pass the body to the versioned content
 * service, wrapping delimited text so its delimiter count is verified at end of input. GET and
 * HEAD map a content/item/state URI to a file state, honour conditional headers and pick a
 * response charset from Accept-Charset. With a known stored charset, a trial pass converts the
 * text into each candidate to find the first clean result and its length, then a second pass
 * streams it, or raw bytes otherwise. Byte counts go to the counter service.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileContentService;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.internal.util.FileContentProperties;
import com.ibm.team.filesystem.common.util.VerifyLineDelimiterInputStream;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStream;
import com.ibm.team.internal.repository.rcp.streams.LengthCountingInputStream;
import com.ibm.team.internal.repository.rcp.streams.LengthCountingOutputStream;
import com.ibm.team.internal.repository.rcp.streams.NullOutputStream;
import com.ibm.team.internal.repository.rcp.streams.TeeWriter;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayOutputStream;
import com.ibm.team.internal.repository.rcp.util.StringCoder;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.BadRequestException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.QueryStringUtil;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.util.LargeTimeUnit;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionedContentService;
import com.ibm.team.scm.common.VersionedContentDeleted;
import com.ibm.team.scm.common.VersionedContentNotFound;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.scm.service.internal.HttpUtil;
import com.ibm.team.scm.service.internal.content.ContentHttpUtil;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements {@link IServerSideFileContentService}s service operations.
 *
 * <p><b>ATTENTION:</b> This class is a server-side class and should not be accessed from the client.</p>
 *
 * @see IFileContentService
 * @see IServerSideFileContentService
 */
public class FileContentService extends TeamRawService implements IFileContentService, IServerSideFileContentService {

	/**
	 * Group and facet labels of the range counters that receive the byte counts of PUT bodies and
	 * GET responses.
	 */
	private static final String COUNTER_GROUP = "web service"; //$NON-NLS-1$
	private static final String COUNTER_FACET_SENT = "2. bytes sent to client"; //$NON-NLS-1$
	private static final String COUNTER_FACET_RCVD = "3. bytes received from client"; //$NON-NLS-1$
	
	/**
	 * String.split drops trailing empty strings, so "content/" gives one segment and "content/a/b"
	 * gives three, while a leading slash yields an empty first segment that neither handler
	 * accepts.
	 */
	private String[] parseUri(String uri) throws BadRequestException {
		return uri.split("/"); //$NON-NLS-1$
	}
	
	/**
	 * Accepts a body only at URI "content". The query must carry exactly one hashcode and one
	 * lineDelimiter and at most one predecessorHintHash and length; lineDelimiterCount and
	 * encoding are each required once unless the delimiter is NONE, where they are optional. On
	 * success the status is 201 and the output is closed; content-service failures are serialized
	 * with 404, 410 or the exception's own status. A finally block reads and discards the rest of
	 * the body and adds the bytes read to the received counter.
	 */
	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Declared outside both try blocks so the draining finally and the counter finally can
		// reach it.
		LengthCountingInputStream in = null;
		boolean success = false;
		try {
			try {
				String[] segments = parseUri(uri);
				if(segments.length == 1 && segments[0].equals("content")) { //$NON-NLS-1$
					Map<String, List<String>> parsedQuery = QueryStringUtil.parseQueryString(request.getQueryString());
					List<String> hashCodeList = parsedQuery.get("hashcode"); //$NON-NLS-1$
					// A missing parameter and a repeated one are both rejected; the message
					// reports 0 for a missing one.
					if(hashCodeList == null || hashCodeList.size() != 1) {
						throw new IllegalArgumentException(NLS.bind(
								"Wrong number of Hash Code parameters; Only 1 is allowed but {0} were given", //$NON-NLS-1$
								hashCodeList == null ? 0 : hashCodeList.size()));
					}
					ContentHash contentHashCode = ContentHash.valueOf(hashCodeList.get(0));
					List<String> predecessorHintHashList = parsedQuery.get("predecessorHintHash"); //$NON-NLS-1$
					ContentHash predecessorHintHash = null;
					if(predecessorHintHashList != null) {
						if (predecessorHintHashList.size() != 1) {
							throw new IllegalArgumentException(NLS.bind(
									"Wrong number of predecessor hint hash parameters; Only 1 is allowed but {0} were given", //$NON-NLS-1$
									predecessorHintHashList.size()));
						}
						predecessorHintHash = ContentHash.valueOf(predecessorHintHashList.get(0));
					}
					List<String> lengthList = parsedQuery.get("length"); //$NON-NLS-1$
					long length;
					// The length query parameter wins; otherwise the Content-Length header is
					// parsed, and only without it is getContentLength used, which the servlet API
					// returns as -1 when the length is unknown.
					if (lengthList != null) {
						if (lengthList.size() != 1) {
							throw new IllegalArgumentException(NLS.bind(
									"Wrong number of length parameters; Only 1 is allowed but {0} were given", //$NON-NLS-1$
									lengthList.size()));
						}
						length = Long.parseLong(lengthList.get(0));
					} else {
						// Fall back to the standard "Content-Length" header
						String contentLengthHeader = request.getHeader("Content-Length"); //$NON-NLS-1$
						if (contentLengthHeader != null) {
							length = Long.parseLong(contentLengthHeader);
						} else {
							// Last ditch effort to get the length
							length = request.getContentLength();
						}
					}
					List<String> ldList = parsedQuery.get("lineDelimiter"); //$NON-NLS-1$
					if(ldList == null || ldList.size() != 1) {
						throw new IllegalArgumentException(NLS.bind(
								"Wrong number of line delimiter parameters; Only 1 is allowed but {0} were given", //$NON-NLS-1$
								ldList == null ? 0 : ldList.size()));
					}
					FileLineDelimiter ld = FileLineDelimiter.fromQuery(ldList.get(0));
					long ldCount = 0;
					List<String> ldCountList = parsedQuery.get("lineDelimiterCount"); //$NON-NLS-1$
					// With LINE_DELIMITER_NONE a missing count leaves ldCount at 0; for any other
					// delimiter the count is mandatory.
					if (ld == FileLineDelimiter.LINE_DELIMITER_NONE) {
						// Optional
						if (ldCountList != null && ldCountList.size() > 1) {
							throw new IllegalArgumentException(NLS.bind(
									"Wrong number of line delimiter count parameters; 0 or 1 are allowed but {0} were given", //$NON-NLS-1$
									ldCountList.size()));
						} else if (ldCountList != null && ldCountList.size() == 1) {
							ldCount = Long.parseLong(ldCountList.get(0));
						}
					} else {
						if(ldCountList == null || ldCountList.size() != 1) {
							throw new IllegalArgumentException(NLS.bind(
									"Wrong number of line delimiter count parameters; Only 1 is allowed but {0} were given", //$NON-NLS-1$
									ldCountList == null ? 0 : ldCountList.size()));
						}
						ldCount = Long.parseLong(ldCountList.get(0));
					}
					String encoding = null;
					List<String> encodingList = parsedQuery.get("encoding"); //$NON-NLS-1$
					// Same rule as the count: optional for NONE, exactly once otherwise; when
					// present, its single value is used.
					if (ld == FileLineDelimiter.LINE_DELIMITER_NONE) {
						if (encodingList != null && encodingList.size() > 1) {
							throw new IllegalArgumentException(NLS.bind(
									"Wrong number of encoding parameters; Only 0 or 1 is allowed but {0} were given", //$NON-NLS-1$
									encodingList == null ? 0 : encodingList.size()));
						}
					} else {
						if(encodingList == null || encodingList.size() != 1) {
							throw new IllegalArgumentException(NLS.bind(
									"Wrong number of encoding parameters; Only 1 is allowed but {0} were given", //$NON-NLS-1$
									encodingList == null ? 0 : encodingList.size()));
						}
					}
					if (encodingList != null) {
						encoding = encodingList.get(0);
					}
					in = new LengthCountingInputStream(request.getInputStream());
					doStoreContent(contentHashCode, length, predecessorHintHash, encoding, ld, ldCount, in, getService(IServerSideVersionedContentService.class));
					// Set only after the store returned, so a failure inside storeContent never
					// produces 201.
					response.setStatus(HttpServletResponse.SC_CREATED);
					success = true;
				} else {
					throw new BadRequestException("Invalid URI: " + uri); //$NON-NLS-1$
				}
			} finally {
				// Drain the request body before responding
				byte[] bytes = new byte[8192];
				if(in == null) {
					in = new LengthCountingInputStream(request.getInputStream());
				} 
				try {
					while(in.read(bytes) != -1) {}
				} finally {
					try {in.close();} catch(IOException e) {}
					// Only success closes the output here; after a failure it stays open for
					// serializeError in the catch blocks, which run after this inner finally.
					if(success) {
						response.getOutputStream().close();
						response.flushBuffer();
					}				
				}
			}
		} catch (VersionedContentNotFound e) {
			ContentHttpUtil.serializeError(request, response, getRequestRepositoryURL(), e, HttpServletResponse.SC_NOT_FOUND);
			return;
		} catch (VersionedContentDeleted e) {
			ContentHttpUtil.serializeError(request, response, getRequestRepositoryURL(), e, HttpServletResponse.SC_GONE);
			return;
		} catch (TeamRepositoryException e) {
			ContentHttpUtil.serializeError(request, response, getRequestRepositoryURL(), e);
			return;
		} catch (Error e) {
			ContentHttpUtil.serializeError(request, response, getRequestRepositoryURL(), e);
			throw e;
		} finally {
			// Here we will bump up counters
			ICounterService counterSvc = getService(ICounterService.class);
			// Produces a counter name such as the IFileContentService class name followed by
			// ".PUT()".
			String methodName = IFileContentService.class.getName() + "." + request.getMethod() + "()"; //$NON-NLS-1$ //$NON-NLS-2$
			if(in!=null) {
				IRangeCounter cnt = counterSvc.createRangeCounter(COUNTER_GROUP, methodName, COUNTER_FACET_RCVD);
				counterSvc.updateCounter(cnt, in.bytesRead());
			}
		}
	}
	
	/**
	 * Runs the same validation and storage as PUT without HTTP parsing; stream IOExceptions,
	 * including a delimiter-count mismatch at end of input, surface as TeamRepositoryException.
	 */
	public void storeContent(ContentHash hash, long length,
			ContentHash predecessorHintHash, String encoding,
			FileLineDelimiter ld, long ldCount, InputStream in) throws TeamRepositoryException {
		try {
			doStoreContent(hash, length, predecessorHintHash, encoding, ld, ldCount, in, getService(IServerSideVersionedContentService.class));
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}

	}
	
	/**
	 * Example: LF with encoding "UTF-8" and count 3 passes; NONE with count 2 fails; LF with a
	 * blank encoding fails; PLATFORM always fails.
	 */
	private static void validateArgumentsForStore(String characterEncoding, FileLineDelimiter lineDelimiter, long lineDelimiterCount) {
		// No platform delimiters on the store
		if (lineDelimiter == FileLineDelimiter.LINE_DELIMITER_PLATFORM) {
			throw new IllegalArgumentException("Line delimiter can not be Platform on the store"); //$NON-NLS-1$
		}
		
		if (lineDelimiter != FileLineDelimiter.LINE_DELIMITER_NONE) {
			if(characterEncoding == null || characterEncoding.trim().length() == 0) {
				throw new IllegalArgumentException("Character encoding must be supplied if line delimiters are present"); //$NON-NLS-1$
			}
		}
		
		if (lineDelimiterCount < 0) {
			throw new IllegalArgumentException("Line delimiter count must be non-negative"); //$NON-NLS-1$
		}
		
		if (lineDelimiter == FileLineDelimiter.LINE_DELIMITER_NONE) {
			// If no line delimiters, then the line Delimiter 
			// count must be zero.
			if (lineDelimiterCount != 0) {
				throw new IllegalArgumentException("Line delimiter count should be zero if there are no line delimiters"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Properties are validated before anything is read, so an invalid combination throws with the
	 * input untouched; they are then serialized by writeContentProperties into a byte array handed
	 * to the content service next to the stream.
	 */
	private void doStoreContent(ContentHash hash, long length, ContentHash predecessorHintHash, String encoding, FileLineDelimiter ld, long ldCount, InputStream in, IServerSideVersionedContentService contentService) throws TeamRepositoryException, IOException {
		FileContentProperties context = new FileContentProperties(encoding, ld);
		context.setLineDelimiterCount(ldCount);
		context.validateForStore();
		
		UnsynchronizedByteArrayOutputStream bOut = new UnsynchronizedByteArrayOutputStream();
		DataOutputStream dOut = new DataOutputStream(bOut);
		writeContentProperties(context, dOut);
		dOut.flush();
		in = wrapWithValidatingInputStream(encoding, ld, ldCount, in);
		contentService.storeContent(hash, length, predecessorHintHash, in, bOut.toByteArray());
	}

	/**
	 * For LINE_DELIMITER_NONE the stream is returned as is. Otherwise it is read as text in the
	 * given encoding by VerifyLineDelimiterInputStream and adapted back to an InputStream by
	 * ReaderToInputStream; each read variant is overridden so the end-of-input check runs
	 * whichever one the adapter calls. Example: declared count 2 but three delimiters in the text,
	 * the read that reports end of input throws "Expected 2 line delimiters but got 3".
	 */
	private static InputStream wrapWithValidatingInputStream(
			String encoding, FileLineDelimiter ld, long numDelimiters, InputStream toWrap) throws IOException {
		if (ld != FileLineDelimiter.LINE_DELIMITER_NONE) {
			// At end of stream, the number of delimiters seen must match the expected count
			VerifyLineDelimiterInputStream vIn = new VerifyLineDelimiterInputStream(toWrap, encoding, ld) {
				public int read() throws java.io.IOException {
					int result = super.read();
					if (result == -1 && getLineDelimiterCount() != numDelimiters) {
						throw new IOException("Expected " + numDelimiters + " line delimiters but got " + getLineDelimiterCount()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					return result;
				}

				public int read(char[] buffer, int off, int len) throws java.io.IOException {
					int result = super.read(buffer, off, len);
					if (result == -1 && getLineDelimiterCount() != numDelimiters) {
						throw new IOException("Expected " + numDelimiters + " line delimiters but got " + getLineDelimiterCount()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					return result;
				}

				public int read(char[] cbuf) throws java.io.IOException {
					int result = super.read(cbuf);
					if (result == -1 && getLineDelimiterCount() != numDelimiters) {
						throw new IOException("Expected " + numDelimiters + " line delimiters but got " + getLineDelimiterCount()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					return result;
				}

				public int read(CharBuffer target) throws java.io.IOException {
					int result = super.read(target);
					if (result == -1 && getLineDelimiterCount() != numDelimiters) {
						throw new IOException("Expected " + numDelimiters + " line delimiters but got " + getLineDelimiterCount()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					return result;
				}

			};
			return new ReaderToInputStream(vIn);
		}
		return toWrap;
	}
	
	/**
	 * PLATFORM becomes LF and every other delimiter passes through, so stored properties never
	 * hold PLATFORM.
	 */
	public static FileLineDelimiter getLineDelimiterForStore(FileLineDelimiter ld) {
		if (ld == FileLineDelimiter.LINE_DELIMITER_PLATFORM) {
			ld = FileLineDelimiter.LINE_DELIMITER_LF;
		}
		return ld;
	}

	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The servlet buffer size can only be changed before any body is written; at least 8192
		// bytes are then held before the response is committed.
		if(response.getBufferSize() < 8192) {
			response.setBufferSize(8192);
		}
		perform_HEAD_or_GET(uri, request, response, true);
	}

	public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// HEAD runs the same lookup, conditional checks, trial conversion and headers as GET but
		// writes no body, so the sent counter is not updated.
		perform_HEAD_or_GET(uri, request, response, false);
	}
	
	/**
	 * Orders QValues best first: higher quality first; on equal quality, charsets the client
	 * named, then registered charsets, then the stored content's charset, then lower
	 * SUPPORTED_UNICODE_CHARSETS index, unicode ones before all others. Example at equal q with
	 * neither named nor the source: UTF-8 beats UTF-16 by index 0 against 1.
	 */
	private static class QValueComparator implements Comparator<QValue> {
		
		/*
		 * Charsets the client understands
		 */
		private final Set<Charset> knownByClient;
		/*
		 * The charset of the stored content
		 */
		private final Charset sourceEncoding;
		
		public QValueComparator(Set<Charset> knownByClient, Charset sourceEncoding) {
			this. knownByClient = knownByClient;
			this.sourceEncoding = sourceEncoding;
		}

		/**
		 * Returns 1 when o1 has the lower quality, -1 when it has the higher (the final return),
		 * and on a tie walks the tie-breakers in order.
		 */
		public int compare(QValue o1, QValue o2) {
			/*
			 * Higher quality values sort first
			 */
			if(o1.qValue < o2.qValue) {
				return 1;
			} else if(o1.qValue == o2.qValue) {
				if(knownByClient.contains(o1.charset)) {
					if(!knownByClient.contains(o2.charset)) {
						return -1;
					}
				} else if(knownByClient.contains(o2.charset)) {
					return 1;
				}
				
				if(o1.charset.isRegistered()) {
					if(!o2.charset.isRegistered()) {
						return -1;
					}
				} else if(o2.charset.isRegistered()) {
					return 1;
				}
				
				/*
				 * If everything else is tied, sort against the original character encoding
				 */
				if(o1.charset.equals(sourceEncoding)) {
					if(!o2.charset.equals(sourceEncoding)) {
						return -1;
					}
				} else if(o2.charset.equals(sourceEncoding)) {
					return 1;
				}
				
				/*
				 * Finally sort against supported unicode charsets
				 */
				Integer unicodePref1 = SUPPORTED_UNICODE_CHARSETS.get(o1.charset);
				Integer unicodePref2 = SUPPORTED_UNICODE_CHARSETS.get(o2.charset);
				if(unicodePref1 != null) {
					if(unicodePref2 != null) {
						// Lower index sorts first; indexes are small non-negative counts assigned
						// by the static initializer.
						return unicodePref1 - unicodePref2;
					} else {
						return -1;
					}
				} else if(unicodePref2 != null) {
					return 1;
				}
				
				return 0;
			}
			return -1;
		}
	}
	
	/**
	 * Pairs a quality value, clamped to the range 0 to 1, with the charset it applies to.
	 */
	private static class QValue {
		public final double qValue;
		public final Charset charset;
		
		public QValue(double qValue, Charset charset) {
			this.qValue = qValue;
			this.charset = charset;
		}
	}
	
	/**
	 * Only URIs whose first segment is content go on to performGetContent. The one-element array
	 * lets performGetContent hand back the counting stream it wraps around the response, so the
	 * finally block can add the bytes actually sent; it stays null when no body was written.
	 * Failures, IOException included, are serialized as error responses, with 404 for missing and
	 * 410 for deleted content.
	 */
	private void perform_HEAD_or_GET(String uri, HttpServletRequest request, HttpServletResponse response, boolean sendBody) throws IOException {
		LengthCountingOutputStream[] out = new LengthCountingOutputStream[1];
		try {
			String[] segments = parseUri(uri);
			if(segments.length == 0) {
				throw new BadRequestException("Invalid URI: " + uri);  //$NON-NLS-1$
			} else if(segments[0].equals("content")) { //$NON-NLS-1$
				performGetContent(uri, segments, request, response, sendBody, out);
			} else {
				throw new BadRequestException("Invalid URI: " + uri); //$NON-NLS-1$
			}
			
			// Commits the buffered response; a status set by the conditional checks, such as 304,
			// goes out here without a body.
			response.flushBuffer();
		} catch (IOException e) {
			ContentHttpUtil.serializeError(request, response, getRequestRepositoryURL(), e);
			return;
		} catch (VersionedContentNotFound e) {
			ContentHttpUtil.serializeError(request, response, getRequestRepositoryURL(), e, HttpServletResponse.SC_NOT_FOUND);
			return;
		} catch (VersionedContentDeleted e) {
			ContentHttpUtil.serializeError(request, response, getRequestRepositoryURL(), e, HttpServletResponse.SC_GONE);
			return;
		} catch (TeamRepositoryException e) {
			ContentHttpUtil.serializeError(request, response, getRequestRepositoryURL(), e);
			return;
		} catch (Error e) {
			ContentHttpUtil.serializeError(request, response, getRequestRepositoryURL(), e);
			throw e;
		} finally {
			// Here we will bump up counters
			ICounterService counterSvc = getService(ICounterService.class);
			LengthCountingOutputStream o = out[0];
			
			String methodName = IVersionedContentService.class.getName() + "." + request.getMethod() + "()"; //$NON-NLS-1$ //$NON-NLS-2$
			if(o!=null) {
				IRangeCounter cnt = counterSvc.createRangeCounter(COUNTER_GROUP, methodName, COUNTER_FACET_SENT);
				counterSvc.updateCounter(cnt, o.getContentSize());
			}
		}
	}
	
	/**
	 * The tag depends only on the response charset name: the quoted encoded UTF-8 bytes of that
	 * name, or a fixed tag when it is null, so it varies with the charset chosen for a request.
	 */
	private String getEtag(String s) throws IOException {
		if (s == null) {
			return "\"N\""; //$NON-NLS-1$
		}
		return '"' + StringCoder.encode(s.getBytes("UTF-8")) + '"'; //$NON-NLS-1$
	}
	
	/**
	 * Checks for If-Modified-Since, If-Match, and if-None-Match header info.
	 * @return The response code to send back.
	 */
	private int processGetRequestCacheHeaders(HttpServletRequest request, String charset) throws IOException {
		// Checks run in the order If-Match, If-None-Match, If-Modified-Since. An If-Match list
		// lacking this tag gives 412; an unparsable list is ignored.
		String eTag = getEtag(charset);
		String header = request.getHeader("If-Match"); //$NON-NLS-1$
		if (header != null) {
			header = HttpUtil.removeWhiteSpace(header);
			if (!"*".equals(header)) { //$NON-NLS-1$
				try {
					List<String> tags = HttpUtil.parseTags(request, "If-Match"); //$NON-NLS-1$
					if (!tags.contains(eTag)) {
						return HttpServletResponse.SC_PRECONDITION_FAILED;
					}
				} catch (IllegalArgumentException e) {
					// bad tag, continue with processing the rest
				}
			}
		}
		
		// If-None-Match with * or a matching tag gives 304; a parsable list without a match
		// returns 200 at once, so If-Modified-Since is then not consulted.
		header = request.getHeader("If-None-Match"); //$NON-NLS-1$
		if (header != null) {
			header = HttpUtil.removeWhiteSpace(header);
			if ("*".equals(header)) { //$NON-NLS-1$
				return HttpServletResponse.SC_NOT_MODIFIED;
			} else {
				try {
					List<String> tags = HttpUtil.parseTags(request, "If-None-Match"); //$NON-NLS-1$
					if (tags.contains(eTag)) {
						return HttpServletResponse.SC_NOT_MODIFIED;
					} else {
						return HttpServletResponse.SC_OK;
					}
				} catch (IllegalArgumentException e) {
					// bad tag, continue with processing the rest
				}
			}
		}
		
		// getDateHeader returns -1 when the header is absent and throws IllegalArgumentException
		// when it cannot be parsed; any parsable date gives 304, matching the constant
		// Last-Modified written by writeGetResponseHeaders.
		try {
			long headerDate = request.getDateHeader("If-Modified-Since"); //$NON-NLS-1$
			if (headerDate < 0) {
				return HttpServletResponse.SC_OK;
			} else {
				return HttpServletResponse.SC_NOT_MODIFIED;
			}	
		} catch (IllegalArgumentException e) {
			// Ignore this. It means We have an invalid header.
		}
		return HttpServletResponse.SC_OK;
	}
	
	private void performGetContent(String uri, String[] segments, HttpServletRequest request, HttpServletResponse response, boolean sendBody, LengthCountingOutputStream[] out) throws IOException, TeamRepositoryException {
		// Expects exactly content, the item UUID and the state UUID, which become the file item
		// handle fetched below.
		if(segments.length != 3) {
			throw new BadRequestException("Invalid URI: " + uri);  //$NON-NLS-1$
		}
		String itemId = segments[1];
		String stateId = segments[2];

		IFileItemHandle handle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), UUID.valueOf(stateId));

		// Fetch the file item with content
		IScmItemService itemService = getService(IScmItemService.class);
		IVersionable versionable = itemService.fetchState(handle, IScmItemService.COMPLETE);
		// Only file items carry content; any other versionable kind is a bad request.
		if (!(versionable instanceof IFileItem)) {
			throw new BadRequestException("This is not a file"); //$NON-NLS-1$
		}
		IFileItem file = (IFileItem) versionable;
		
		// Fetch the file content
		IFileContent content = file.getContent();
		
		// c stays null when the stored content has no encoding or its name is illegal or
		// unsupported here; the raw bytes are then sent under the stored encoding name.
		Charset c = null;
		try {
			String charset = content.getCharacterEncoding();
			if (charset != null) {
				c = Charset.forName(charset);
			}
		} catch (UnsupportedCharsetException e) {
			// Can't convert if content character encoding is not supported
		} catch (IllegalCharsetNameException e) {
			// Can't convert if illegal
		}
		
		IServerSideVersionedContentService contentService = getService(IServerSideVersionedContentService.class);
		// No charset to convert from: the conditional checks and headers use the stored encoding
		// name and raw length, and the bytes are copied as stored.
		if (c == null) {
			int status = processGetRequestCacheHeaders(request, content.getCharacterEncoding());
			if (status != HttpServletResponse.SC_OK) {
				response.setStatus(status);
				return;
			}

			writeGetResponseHeaders(request, response, file.getContentType(), content.getCharacterEncoding(), content.getRawLength());
			if(sendBody) {
				LengthCountingOutputStream o = new LengthCountingOutputStream(response.getOutputStream());
				out[0] = o;
				contentService.fetchContentTrusted(handle, content.getHash(), o);
			}
		} else {

			HashMap<Charset, String> clientCharsetNames = new HashMap<Charset, String>();
			// Candidates in preference order, ending at the content charset or the first supported
			// unicode charset; clientCharsetNames is filled with the spelling the client used for
			// each charset it named.
			Charset[] charsets = getPossibleTargetCharsets(request, c, clientCharsetNames);
			int numEncoders = charsets.length;
			// A trailing content charset needs no conversion, so it is left out of the trial and
			// served by the raw fallback. Example: with no Accept-Charset the array is just [c],
			// numEncoders becomes 0, and the raw bytes are sent.
			if(charsets[charsets.length - 1].equals(c)) {
				// The last one will be the charset. But we only care about supported ones
				numEncoders--; 
			}
			Charset usable = null;
			long len = -1;
			
			// Trial pass: the content is fetched once, decoded from c and handed through TeeWriter
			// to one encoder per candidate, each writing into a counting null sink. This finds
			// which conversions succeed and their exact byte lengths before any header or body is
			// written. Example: content in windows-1252 with Accept-Charset utf-8 gives candidates
			// [UTF-8]; if every byte decodes, the UTF-8 encoder reports no errors and its counted
			// size becomes Content-Length.
			if(numEncoders != 0) { // No problems here, it's just that there were no supported charsets
				LengthCountingOutputStream[] lengthCountingStreams = new LengthCountingOutputStream[numEncoders];
				EncodingWriter[] encodingWriters = new EncodingWriter[numEncoders];
				// Each index pairs charsets[i] with its own encoder and counting sink, so the
				// winner's length is read by the same index.
				int i = numEncoders;
				while(i != 0) {
					i--;
					lengthCountingStreams[i] = new LengthCountingOutputStream(NullOutputStream.INSTANCE);
					encodingWriters[i] = new EncodingWriter(charsets[i], lengthCountingStreams[i]);
				}
				DecodingOutputStream dOut = new DecodingOutputStream(c, new TeeWriter(encodingWriters));
				contentService.fetchContentTrusted(handle, content.getHash(), dOut);
				dOut.close();
				
				// A decode error means the stored bytes are not valid in c, so no conversion is
				// used; otherwise the first candidate whose encoder met no unmappable characters
				// wins, keeping the preference order.
				if(!dOut.foundErrors()) {
					for (int j = 0; j < numEncoders; j++) {
						if(!encodingWriters[j].foundErrors()) {
							usable = charsets[j];
							len = lengthCountingStreams[j].getContentSize();
							break;
						}
					}
				}
			}
			// Raw fallback: the original bytes go out labelled with c, under the client's spelling
			// of its name when it listed it, with the stored raw length.
			if(usable == null) {
				// Okay, none of the translations worked, so fall back to sending out the original source;
				String charsetName = getCharsetNameToUse(c, clientCharsetNames, request);
				int status = processGetRequestCacheHeaders(request, charsetName);
				if (status != HttpServletResponse.SC_OK) {
					response.setStatus(status);
					return;
				}

				writeGetResponseHeaders(request, response, file.getContentType(), charsetName, content.getRawLength());
				if(sendBody) {
					LengthCountingOutputStream o = new LengthCountingOutputStream(response.getOutputStream());
					out[0] = o;
					contentService.fetchContentTrusted(handle, content.getHash(), o);
				}			
			} else {
				// Headers carry the chosen charset's name and the length counted in the trial
				// pass; the content is then fetched and converted a second time, this time into
				// the response.
				String charsetName = getCharsetNameToUse(usable, clientCharsetNames, request);
				int status = processGetRequestCacheHeaders(request, charsetName);
				if (status != HttpServletResponse.SC_OK) {
					response.setStatus(status);
					return;
				}

				writeGetResponseHeaders(request, response, file.getContentType(), charsetName, len);
				if(sendBody) {
					// EncodingWriter.close closes the stream beneath it; the empty close here
					// keeps that chain from closing the servlet output stream, which
					// perform_HEAD_or_GET still flushes. The array write is forwarded in one call
					// instead of byte by byte as FilterOutputStream would do.
					OutputStream nonClosing = new FilterOutputStream(response.getOutputStream()) {
						public void write(byte[] b, int off, int len) throws IOException {
							this.out.write(b, off, len);
						}
						public void close() throws IOException {}
					};
					LengthCountingOutputStream o = new LengthCountingOutputStream(nonClosing);
					out[0] = o;
					EncodingWriter w = new EncodingWriter(usable, o);
					DecodingOutputStream dOut = new DecodingOutputStream(c, w);
					contentService.fetchContentTrusted(handle, content.getHash(), dOut);
					dOut.close();
				}
			}
		}
	}

	/**
	 * Picks the charset name sent back: the client's own spelling if it named this charset; else
	 * the Java name, or for an X- or x- prefixed name its unprefixed form when that matches an
	 * alias; else the same test on the name InputStreamReader reports; else the first alias
	 * without such a prefix; else the Java name as is.
	 */
	private static String getCharsetNameToUse(Charset c, HashMap<Charset, String> clientCharsetNames, HttpServletRequest request) {
		String name = clientCharsetNames.get(c);
		if(name != null) {
			return name;
		}
		Set<String> aliases = c.aliases();
		name = getRegisteredName(c.name(), aliases);
		if(name != null) {
			if(name.equalsIgnoreCase("windows-31j") && isIE10orAbove(request)) { //$NON-NLS-1$
				/*
				 * These browsers are sent csWindows31j instead of windows-31j.
				 */
				return "csWindows31j"; //$NON-NLS-1$
			}
			return name;
		}
		// The name java has given the charset has no registered form,
		// so try the actual encoding name,
		// i.e. what you get when you create a reader with an empty input stream

		name = new InputStreamReader(EmptyInputStream.instance, c).getEncoding();
		name = getRegisteredName(name, aliases);
		if(name != null) {
			return name;
		}
		
		// Iteration follows the alias set's order, so with several unprefixed aliases the one
		// returned depends on that order.
		for (String alias : aliases) {
			/*
			 * Do not send reserved names back!
			 */
			if(alias.startsWith("X-") || alias.startsWith("x-")) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			return alias;
		}
		
		// No usable alias, fall back to the java name
		return c.name();
	}

	/**
	 * True when the user-agent header contains any of the three marker substrings below; a missing
	 * header gives false.
	 */
	private static boolean isIE10orAbove(HttpServletRequest request) {
		String agent = request.getHeader("user-agent"); //$NON-NLS-1$
		if(agent != null) {
			if(agent.indexOf("MSIE 10") != -1) { //$NON-NLS-1$
				return true;
			}
			if(agent.indexOf("Trident/7") != -1) { //$NON-NLS-1$
				return true;
			}
			if(agent.indexOf("Edge/12") != -1) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
	/**
	 * Names without an X- or x- prefix come back unchanged. A prefixed name loses its first two
	 * characters and is returned only if that remainder equals an alias ignoring case, else null;
	 * example: x-abc with an alias ABC gives abc, and without such an alias null.
	 */
	private static String getRegisteredName(String name, Set<String> aliases) {
		if(name.startsWith("X-") || name.startsWith("x-")) { //$NON-NLS-1$ //$NON-NLS-2$
			name = name.substring(2);
			for (String alias : aliases) {
				if(alias.equalsIgnoreCase(name)) {
					return name;
				}
			}
			return null;
		}
		return name;
	}

	/**
	 * Encodes chars into a charset and writes the bytes to an OutputStream, reporting bad input
	 * instead of replacing it. After the first malformed or unmappable character foundError is set
	 * and every later write is dropped, so callers check foundErrors after close to learn whether
	 * the output is complete.
	 */
	private static class EncodingWriter extends Writer {
		
		private final CharBuffer cbuf;
		private final ByteBuffer buf;
		private final byte[] bArray;
		private final CharsetEncoder encoder;
		private boolean foundError;
		private final OutputStream out;
		
		public EncodingWriter(Charset c, OutputStream out) {
			if(out == null) throw new IllegalArgumentException();
			this.out = out;
			// Both buffers hold 8192 units; bArray is buf's backing array, so encoded bytes are
			// written straight from it without copying.
			this.buf = ByteBuffer.allocate(8192);
			this.cbuf = CharBuffer.allocate(8192);
			this.bArray = buf.array();
			this.encoder = c.newEncoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT);
		}
		
		public boolean foundErrors() {
			return foundError;
		}
		
		/**
		 * OVERFLOW means buf filled up, so it is drained to out and encoding repeats; UNDERFLOW
		 * means all encodable input was consumed. compact keeps leftover chars, such as a high
		 * surrogate waiting for its pair, at the front of cbuf for the next call; with isEof true
		 * such leftovers are reported as malformed instead.
		 */
		private void doWrite(boolean isEof) throws IOException {
			cbuf.flip();
			CoderResult result;
			do {
				result = encoder.encode(cbuf, buf, isEof);
				if(result.isError()) {
					foundError = true;
					break;
				}
				buf.flip();
				if(buf.hasRemaining()) {
					int off = buf.position();
					int len = buf.limit() - off;
					out.write(bArray, off, len);
				}
				buf.clear();
			} while(!result.isUnderflow());
			cbuf.compact();
		}
		
		public void write(int c) throws java.io.IOException {
			if(foundError) return;
			cbuf.put((char) c);
			doWrite(false);
		}

		public void write(char[] c, int off, int len) throws java.io.IOException {
			if(foundError) return;
			// Copies in chunks no larger than cbuf's free space and encodes after each chunk, so
			// arrays of any length pass through the fixed buffer.
			while(len != 0) {
				int toWrite = Math.min(len, cbuf.remaining());
				cbuf.put(c, off, toWrite);
				doWrite(false);
				if(foundError) {
					break;
				}
				len -= toWrite;
				off += toWrite;
			}
		}

		public void write(String text, int off, int len) throws java.io.IOException {
			if(foundError) return;
			while(len != 0) {
				int toWrite = Math.min(len, cbuf.remaining());
				// CharBuffer.put(String, start, end) takes an end index, hence off + toWrite
				// rather than a length.
				cbuf.put(text, off, off + toWrite);
				doWrite(false);
				if(foundError) {
					break;
				}
				len -= toWrite;
				off += toWrite;
			}
		}

		/**
		 * Finishes encoding with end of input, then drains encoder.flush until it underflows;
		 * after an error both are skipped, but the finally still closes out on every path.
		 */
		public void close() throws java.io.IOException {
			try {
				if(foundError) {
					return;
				}
				
				doWrite(true);
				
				if(foundError) {
					return;
				}
				
				CoderResult result;
				do {
					result = encoder.flush(buf);
					if(result.isError()) {
						foundError = true;
						return;
					}
					buf.flip();
					if(buf.hasRemaining()) {
						int off = buf.position();
						int len = buf.limit() - off;
						out.write(bArray, off, len);
					}
					buf.clear();
				} while(!result.isUnderflow());
				
			} finally {
				out.close();
			}
		}

		
		/**
		 * Flushes only out; chars still waiting in cbuf are written at close.
		 */
		public void flush() throws IOException {
			out.flush();
		}
	}
	
	/**
	 * Decodes bytes from a charset into chars passed to a Writer, mirroring EncodingWriter: an
	 * undecodable byte sequence sets foundError, later writes are dropped, and close finishes
	 * decoding and closes the writer on every path.
	 */
	private static class DecodingOutputStream extends OutputStream {
		
		private final Writer w;
		private final ByteBuffer buf;
		private final CharBuffer cbuf;
		private final CharsetDecoder decoder;
		private final char[] cArray;
		private boolean foundError;

		public DecodingOutputStream(Charset c, Writer w) {
			if(w == null) throw new IllegalArgumentException();
			this.w = w;
			this.buf = ByteBuffer.allocate(8192);
			this.cbuf = CharBuffer.allocate(8192);
			this.cArray = cbuf.array();
			this.decoder = c.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT);
		}
		
		public boolean foundErrors() {
			return foundError;
		}
		
		public void write(int b) throws IOException {
			if(foundError) return;
			buf.put((byte) b);
			doWrite(false);
		}
		
		/**
		 * compact keeps an incomplete multi-byte sequence at the front of buf until more bytes
		 * arrive; at end of input such a trailing fragment is malformed and sets foundError.
		 * Example in UTF-8: a write ending with the first byte of a two-byte character leaves that
		 * byte buffered.
		 */
		private void doWrite(boolean isEof) throws IOException {
			buf.flip();
			CoderResult result;
			do {
				result = decoder.decode(buf, cbuf, isEof);
				if(result.isError()) {
					foundError = true;
					break;
				}
				cbuf.flip();
				if(cbuf.hasRemaining()) {
					int off = cbuf.position();
					int len = cbuf.limit() - off;
					w.write(cArray, off, len);
				}
				cbuf.clear();
			} while(!result.isUnderflow());
			buf.compact();
		}
		
		public void write(byte[] b, int off, int len) throws IOException {
			if(foundError) return;
			while(len != 0) {
				// Chunked by buf's free space; the loop stops as soon as an error is found.
				int toWrite = Math.min(len, buf.remaining());
				buf.put(b, off, toWrite);
				doWrite(false);
				if(foundError) {
					break;
				}
				len -= toWrite;
				off += toWrite;
			}
		}
		
		
		/**
		 * Flushes the writer only; bytes still waiting in buf are decoded at close.
		 */
		public void flush() throws IOException {
			w.flush();
		}
		
		public void close() throws IOException {
			try {
				if(foundError) {
					return;
				}
				
				doWrite(true);
				
				if(foundError) {
					return;
				}
				
				CoderResult result;
				do {
					result = decoder.flush(cbuf);
					if(result.isError()) {
						foundError = true;
						return;
					}
					cbuf.flip();
					if(cbuf.hasRemaining()) {
						int off = cbuf.position();
						int len = cbuf.limit() - off;
						w.write(cArray, off, len);
					}
					cbuf.clear();
				} while(!result.isUnderflow());
				
			} finally {
				w.close();
			}
		}
	}
	
	protected static final String CONTENT_DISPOSITION = "Content-Disposition"; //$NON-NLS-1$
	protected static final String ATTACHMENT = "attachment"; //$NON-NLS-1$	
	
	private void writeGetResponseHeaders(HttpServletRequest request, HttpServletResponse response, String contentType, String encoding, long length) throws IOException {
		// The body is always an octet-stream attachment; the charset, when known, is given
		// separately through setCharacterEncoding.
		response.setContentType("application/octet-stream"); //$NON-NLS-1$
		response.setHeader(CONTENT_DISPOSITION, ATTACHMENT);
		if(encoding != null) {
			response.setCharacterEncoding(encoding);
		}
		
		// Constant Last-Modified date; the ETag below identifies the representation
		response.setDateHeader("Last-Modified", 1); //$NON-NLS-1$

		// A no-cache request gets a private response with s-maxage 0; otherwise shared caches may
		// keep it for twelve months, given in seconds for s-maxage and as an absolute Expires
		// time.
		if (HttpUtil.isNoCacheRequested(request)) {
			response.setHeader("Cache-Control", String.format(Locale.ENGLISH, "%s, %s=%d", "private", "s-maxage", 0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			long maxageMillis = LargeTimeUnit.months.millis(12);
			long maxageSeconds = maxageMillis / 1000;
			long expires = System.currentTimeMillis() + maxageMillis;
			response.setDateHeader("Expires", expires); //$NON-NLS-1$
			response.setHeader("Cache-Control", String.format(Locale.ENGLISH, "%s, %s=%d", "public", "s-maxage", maxageSeconds)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// ETag and Vary tie each cached copy to the charset chosen from Accept-Charset.
		response.setHeader("ETag", getEtag(encoding)); //$NON-NLS-1$
		response.setHeader("Vary", "Accept-Charset"); //$NON-NLS-1$ //$NON-NLS-2$
		
		response.setStatus(HttpServletResponse.SC_OK);

		// Lengths above Integer.MAX_VALUE leave Content-Length unset, since setContentLength takes
		// an int.
		if (length <= Integer.MAX_VALUE) {
			response.setContentLength((int)length);
		}
	}
	
	/**
	 * Preference order for unicode charsets; the position of each one available here becomes its
	 * index in SUPPORTED_UNICODE_CHARSETS, lowest preferred.
	 */
	private static final String[] UNICODE_CHARSETS = new String[] {
		"UTF-8",
		"UTF-16",
		"UTF-16LE",
		"UTF-16BE",
		"UTF-32",
		"UTF-32LE",
		"UTF-32BE",
		"GB18030",
		"UTF-7",
	};
	
	/**
	 * Maps the listed unicode charsets, and encodable charsets that contain them, to preference
	 * indexes; filled once by the static block and read by the comparator and by
	 * getPossibleTargetCharsets to end the candidate list.
	 */
	private static final HashMap<Charset, Integer> SUPPORTED_UNICODE_CHARSETS = new HashMap<Charset, Integer>();
		
	static {
		// First the listed names that exist and can encode get indexes 0, 1, 2 and so on in list
		// order; missing ones are skipped without a gap.
		int top = 0;
		for(String encoding : UNICODE_CHARSETS) {
			try {
				Charset c = Charset.forName(encoding);
				if(c.canEncode()) {
					SUPPORTED_UNICODE_CHARSETS.put(c, top);
					top++;					
				}
			} catch (RuntimeException e) {
				// Charset not available on this runtime
			}
		}
		
		// Then, round by round, every available encodable charset that contains a charset added in
		// the previous round is added, indexes continuing upward in the name-sorted order of
		// availableCharsets. The loop ends after a round adds nothing, and containsKey keeps any
		// charset from being added twice.
		Collection<Charset> allCharsets = Charset.availableCharsets().values();
		
		// Repeatedly add charsets that contain one of the charsets added in the previous round
		ArrayList<Charset> lastAdded = new ArrayList<Charset>(SUPPORTED_UNICODE_CHARSETS.keySet());
		ArrayList<Charset> toAdd = new ArrayList<Charset>();
		
		while(!lastAdded.isEmpty()) {
			nextCharset: for (Charset c : allCharsets) {
				if(SUPPORTED_UNICODE_CHARSETS.containsKey(c)) {
					continue;
				}
				for(Charset uc : lastAdded) {
					if(c.contains(uc)) {
						if(c.canEncode()) {
							toAdd.add(c);
						}
						continue nextCharset;
					}
				}
			}
			
			for (Charset c : toAdd) {
				SUPPORTED_UNICODE_CHARSETS.put(c, top);
				top++;
			}
			// The lists swap roles so this round's additions drive the next round while the old
			// list is reused empty.
			ArrayList<Charset> tmp = lastAdded;
			lastAdded = toAdd;
			toAdd = tmp;
			toAdd.clear();
		}
	}

	/*
	 * Returns an array of charsets that we can convert to, in order that we should.
	 * The list stops at the content charset or at the first supported unicode charset.
	 */
	private Charset[] getPossibleTargetCharsets(HttpServletRequest req, Charset contentCharset, HashMap<Charset, String> clientCharsetNames) {
		// Builds a map of acceptable charsets with their highest quality, a set of charsets
		// refused with q=0, and an optional quality for *.
		List<HttpUtil.ParsedHeader> parsed = HttpUtil.parseHeader(req, "Accept-Charset"); //$NON-NLS-1$
		HashMap<Charset, QValue> encodings = new HashMap<Charset, QValue>(parsed.size() * 4 / 3 + 1);
		boolean hasEncodings = false;
		boolean hadGlobal = false;
		double globalQ = 0;
		HashSet<Charset> unacceptableCharsets = new HashSet<Charset>();
		for (HttpUtil.ParsedHeader h : parsed) {
			// Quality defaults to 1; only the first q parameter counts, clamped to the range 0 to
			// 1, and an unparsable one leaves 1.
			double q = 1;
			for (HttpUtil.Parameter p : h.params) {
				if(p.key.equals("q")) { //$NON-NLS-1$
					try {
						q = Double.parseDouble(p.value);
						if(q > 1) q = 1;
						else if(q < 0) q = 0;
					} catch (NumberFormatException e) {
						// Ignore a malformed quality value
					}
					break;
				}
			}
			// Any entry, even one skipped below, shows the client sent Accept-Charset values.
			hasEncodings = true;
			if(h.name.equals("*")) { //$NON-NLS-1$
				globalQ = q;
				hadGlobal = true;
				continue;
			}
			String charsetName = h.name;
			
			Charset c;
			try {
				c = Charset.forName(charsetName);
			} catch (IllegalCharsetNameException e) {
				// Unsupported charset
				continue;
			} catch (UnsupportedCharsetException e) {
				// Unsupported charset
				continue;
			}
			// Charsets that cannot encode are dropped unless they are the content charset, which
			// can be sent without encoding.
			if(!(c.canEncode() || c.equals(contentCharset))) {
				continue;
			}
			// When a charset is named twice, the entry with the higher accepted quality keeps its
			// spelling in clientCharsetNames.
			String oldName = clientCharsetNames.put(c, charsetName);
			if(oldName != null) {
				QValue oldVal = encodings.get(c);
				if(oldVal != null) {
					if(oldVal.qValue > q) {
						// Keep the old value. 
						clientCharsetNames.put(c, oldName);
						continue;
					}
				}
			}
			// q=0 refuses the charset unless an earlier entry already accepted it; a later
			// positive entry lifts the refusal. Example: utf-8;q=0, utf-8;q=0.5 leaves UTF-8
			// acceptable at 0.5.
			if(q == 0) {
				if(!encodings.containsKey(c)) {
					unacceptableCharsets.add(c);
				}
				continue;
			}
			QValue v = new QValue(q, c);
			QValue old = encodings.put(c, v);
			if(old != null) {
				if(old.qValue > v.qValue) {
					encodings.put(c, old);
				}
			} else {
				unacceptableCharsets.remove(c); // only if we put it back in
			}
		}
		/*
		 * Return only the charset we are sending if the client sent no
		 * Accept-Charset values.
		 */
		if(!hasEncodings) {
			return new Charset[]{contentCharset};
		}
		// A nonzero * accepts every other available charset at globalQ unless refused or neither
		// encodable nor the content charset; without *, ISO-8859-1 is added at quality 1 unless
		// the client refused or listed it.
		if(hadGlobal) {
			if(globalQ != 0) {
				for (Charset c : Charset.availableCharsets().values()) {
					if(!unacceptableCharsets.contains(c) && !encodings.containsKey(c)) {
						if(c.canEncode() || c.equals(contentCharset)) {
							QValue v = new QValue(globalQ, c);
							encodings.put(c, v);
						}
					}
				}
			}
		} else {
			// ISO-8859-1 is the implied global.
			Charset iso88591 = com.ibm.team.repository.common.transport.HttpUtil.CharsetEncoding.ISO8859.toCharset();
			if(!unacceptableCharsets.contains(iso88591) && !encodings.containsKey(iso88591)) {
				QValue v = new QValue(1, iso88591);
				encodings.put(iso88591, v);
			}
		}
		// Example: Accept-Charset utf-8, iso-8859-1;q=0.5 sorts UTF-8 first, and since UTF-8 is a
		// supported unicode charset the loop stops and the result is just [UTF-8].
		ArrayList<QValue> toSort = new ArrayList<QValue>(encodings.values());
		Collections.sort(toSort, new QValueComparator(clientCharsetNames.keySet(), contentCharset));
		ArrayList<Charset> possibleTargets = new ArrayList<Charset>(toSort.size());
		for (QValue v : toSort) {
			possibleTargets.add(v.charset);
			if(v.charset.equals(contentCharset) || SUPPORTED_UNICODE_CHARSETS.containsKey(v.charset)) {
				break;
			}
		}
		// Reached when nothing is acceptable, such as with only *;q=0; returning the content
		// charset keeps the array non-empty for performGetContent, which reads its last element.
		if(possibleTargets.isEmpty()) {
			// No supported charsets?
			return new Charset[]{contentCharset};
		}
		return possibleTargets.toArray(new Charset[possibleTargets.size()]);
	}
	
	/**
	 * PLATFORM is mapped to LF before validation, so import content declared with PLATFORM is
	 * checked and verified as LF; then the stream is wrapped to verify the delimiter count at end
	 * of input.
	 */
	public static InputStream wrapWithValidatingInputStreamForImport(InputStream in,
			FileContent content) throws TeamRepositoryException, IOException {
		String encoding = content.getCharacterEncoding();
		FileLineDelimiter ld = content.getLineDelimiter();
		long ldCount = content.getLineDelimiterCount();
		ld = getLineDelimiterForStore(ld);
		validateArgumentsForStore(encoding, ld, ldCount);
		return wrapWithValidatingInputStream(encoding, ld, ldCount, in);
	}
	
	/**
	 * Layout: a boolean for whether an encoding is present (null and empty both write false), the
	 * encoding in modified UTF-8 when present, the delimiter's dbValue as an int with PLATFORM
	 * stored as LF, and the delimiter count as a long.
	 */
	public static void writeContentProperties(FileContentProperties context, DataOutputStream out) throws IOException {
		if(context.encoding == null || context.encoding.length() == 0) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeUTF(context.encoding);
		}
			
		FileLineDelimiter ld = getLineDelimiterForStore(context.lineDelimiter);
		out.writeInt(ld.dbValue());
		
		out.writeLong(context.getLineDelimiterCount());

	}
	
	/**
	 * The parameterless overload always throws UnsupportedOperationException; storing goes through
	 * the overload taking hash, properties and stream.
	 */
	public void storeContent() {
		throw new UnsupportedOperationException();
	}
	
}
