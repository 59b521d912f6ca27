package com.ibm.team.repository.servlet.internal.batch;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.servlet.internal.Messages;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * <p>
 * A class that allows successive parts of a MIME multi-part stream to be processed
 * one at a time.
 * 
 * <h3>Design Issues</h3>
 * 
 * A finite state machine structure is used to locate the MIME parts, extract their Content-ID and
 * collect the headers of the enclosed HTTP request or response.
 *
 */

public class PartIterator {
	
	/*
	 * A header buffer and an influx to the buffer
	 */
	
	private byte[] header;
	private int headerSize;
		
	/*
	 * Content-ID of the current part
	 */

	private byte[] contentID;
	private int contentIDSize;
	private String contentIDString;
	
	/*
	 * Attributes and the original input stream
	 */
	private static final String LOWER_CONTENT_ID = "content-id";
	private InputStream batchInput;
	private String encoding;
	private byte[] boundary;
	private byte dash;
	private byte colon;
	
	/*
	 * Resizeable output buffer
	 */
	
	private static final int DEFAULT_CONTENT_BUFFER_SIZE = 1024*8;
	private byte[] content;
	private int contentSize;
	
	@SuppressWarnings("unused")
	private int nextPartFirstChar;
	
	private int partCount;
	
	/*
	 * return values
	 */
	
	private static final int NONE = 0;	
	public static final int PART = 1;
	public static final int LAST = 2;

	/*
	 * States of the state machine
	 */
	
	private static final int S_OTHER = 0;
	private static final int S_CR = 1;
	private static final int S_CRLF = 2;
	private static final int S_CRLFCR = 3;
	private static final int S_HEADER_NAME = 5;
	private static final int S_CONTENT_ID_VALUE = 6;
	private static final int S_EMPTY = 7;
	private static final int S_EMPTY_DASH = 8;
	
	public PartIterator(final InputStream batchInput, final String encoding, final String boundaryString) throws IOException   {
		super();
		this.batchInput = batchInput;
		this.encoding = encoding;
		
		boundary = (new StringBuilder("\r\n--").append(boundaryString)).toString().getBytes(encoding);
		dash = boundary[2];
		colon = ":".getBytes(encoding)[0];
		partCount = 0;
		
		content = new byte[DEFAULT_CONTENT_BUFFER_SIZE];
		
		nextPartFirstChar = -1;
		header = new byte[20]; // arbitrarly small, expected to increase
		contentID = new byte[50]; // arbitrarly small, expected to increase
	}
	
	private void advanceAfterLeadingBoundary() throws IOException {
		int r, i = 2, j, k, m;
		final int l = boundary.length;
		
		while(true) {
			if( (r = batchInput.read()) == boundary[i] ) {
				if( ++i == l) 
					return;
			}
			else {
				
				/*
				 * Find a matching boundary in the input stream, ignore mismatches
				 */
				
				if( r < 0)
					throw new EOFException(
							NLS.bind(Messages.getClientString("PartIterator.NoLeadingBoundary"), 
							new String(boundary, 2, l-2, encoding)));
				if( i > 2 ) {
					search:
					for (j = i - 1; j > 2; j--) { // j is position to test
						if( boundary[j] == r ) {
							for (k = j - 1, m = i - 1; boundary[k] == boundary[m]; k--, m--) {
								if(k == 2) {
									i = j + 1;
									break search;
								}
							}
						}
					}
				}
			}
		}
	}
	
	private void appendContent(final byte b) {
		byte[] buffer;
		if(contentSize == content.length) {
			buffer = new byte[contentSize+contentSize];
			System.arraycopy(content, 0, buffer, 0, contentSize);
			content = buffer;
		}
		content[contentSize++]  = b;
	}
	
	private void appendContent(final byte[] b, final int off, final int len) {
		byte[] buffer;
		if(contentSize+len > content.length) {
			buffer = new byte[Math.max(contentSize+contentSize, contentSize+len)];
			System.arraycopy(content, 0, buffer, 0, contentSize);
			content = buffer;
		}
		System.arraycopy(b, off, content, contentSize, len);
		contentSize += len;
	}
	
	private void appendContentID(final byte b) {
		byte[] buffer;
		if(contentIDSize == contentID.length) {
			buffer = new byte[contentIDSize+contentIDSize];
			System.arraycopy(contentID, 0, buffer, 0, contentIDSize);
			contentID = buffer;
		}
		contentID[contentIDSize++]  = b;
	}
	
	private void appendHeader(final byte b) {
		byte[] buffer;
		if(headerSize == header.length) {
			buffer = new byte[headerSize+headerSize];
			System.arraycopy(header, 0, buffer, 0, headerSize);
			header = buffer;
		}
		header[headerSize++]  = b;
	}
	
	public ByteArrayInputStream getPartContent() {
		return new ByteArrayInputStream(content, 0, contentSize);
	}
	
	public String getPartContentID() throws IOException {
		if(contentIDString  == null) {
			contentIDString = new String(contentID, 0, contentIDSize,  encoding).trim();
		}
		return contentIDString.length() == 0 ? null : contentIDString;
	}

	public int getPartCount() {
		return partCount;
	}
	
	private byte read() throws IOException {
		int r;
		if( (r = batchInput.read()) == -1) {
			throw new EOFException("Unexpected end of part");
		}
		return (byte) r;
	}
	
	private void readContentUntilBoundary() throws IOException {
		int r = -1, i = 0, j;
		final int l = boundary.length;
		while(true) {
			if(r >= 0) {
				j = r;
				r = -1;
			}
			else {
				j = batchInput.read();
			}
			if( j == boundary[i] ) {
				if( ++i == l) 
					return;
			}
			else {
				
				/*
				 * If j is positive, then the last part finding where altered or repeated 
				 * characters from the boundary, so those characters must be copied
				 * to the output, before continuing the search
				 */
				
				if( j < 0)
					throw new EOFException(
							NLS.bind(Messages.getClientString("PartIterator.NoEndBoundary"), 
							new String(boundary, 2, l-2, encoding), partCount+1, getPartContentID()));
				if( i > 0 ) {
					appendContent(boundary, 0, i);
					i = 0;
					r = j;
				}
				else
					appendContent((byte)j);
			}
		}
	}
	
	/**
	 * Extract the next MIME part found in the batch input stream.
	 * Header fields are stored separately and, during processing, handed over to ServletRequest /
	 * ServletResponse objects.
	 * 
	 * @return a combination of PART (a part was read) and LAST (no part follows)
	 */

	public int readNextPart() throws IOException {
	
		int r = -1;
		int charsInLine; // count the characters in the current line;

		int state = S_EMPTY;
		int status = NONE;

		contentSize = 0;
		contentIDSize = 0;
		headerSize = 0;
		contentIDString = null;
		
		if(partCount == 0) 
			advanceAfterLeadingBoundary();
		
		/*
		 * Always start by looking at the very beginning of a line
		 */
		
		charsInLine = boundary.length; // = 1 for a part after a LF

		while(true) {
			int p = r;
			if(nextPartFirstChar >= 0) {
				r = nextPartFirstChar;
				nextPartFirstChar = -1;
			}
			else {
				if( (r = batchInput.read()) < 0) {
					String id = contentIDSize > 0 ? getPartContentID() : "n/a";
					switch(state) {
					case S_HEADER_NAME:
						throw new EOFException(
								NLS.bind(Messages.getClientString("PartIterator.UnexpectedEndOfPart1"), partCount+1));
					case S_CONTENT_ID_VALUE:
						throw new EOFException(
								NLS.bind(Messages.getClientString("PartIterator.UnexpectedEndOfPart2"), partCount+1, id));
					default:
						throw new EOFException(
								NLS.bind(Messages.getClientString("PartIterator.UnexpectedEndOfPart3"), partCount+1, id));
					}
				}
			}
			
			switch(state) {
			case S_EMPTY:
				switch (r) {
				case 13:
					state = S_CR;
					break;
				default:
					if(r == dash)
						state = S_EMPTY_DASH;
					else
						state = S_OTHER;
				}
				break;
			case S_EMPTY_DASH:
				switch (r) {
				case 13:
					state = S_CR;
					break;
				default:
					if(r == dash) {
						status |= LAST;
						return status;
					}
					else 
						state = S_OTHER;
				}
				break;
			case S_OTHER: 
				switch (r) {
				case 10:
					/*
					 * Ignoring the case "LF" on its own which is not really appropriate
					 */
					state = S_OTHER;
					charsInLine = -1;
					break;
				case 13:
					state = S_CR;
					break;
				default:
					if(contentIDSize > 0) break;
					switch(charsInLine) {
					case 0:
						/*
						 * Assume left trimmed lines are headers, but colon immediately
						 * after trim not a valid case, though it would be unlikely in a 
						 * content-id.
						 */
						headerSize = 0;
						appendHeader((byte) r);
						state = S_HEADER_NAME;
						break;
					case 1:
						switch(p) {
						case 10:
						case 13:
							break;
						default:
							/*
							 * Assume left trimmed lines are headers
							 */
							headerSize = 0;
							appendHeader((byte) p);
							appendHeader((byte) r);
							state = S_HEADER_NAME;
							break;
						}
						break;
					}
				}
				break;
			case S_CR:
				switch(r) {
				case 10:
					state = S_CRLF;
					charsInLine = -1;
					break;
				case 13:
					state = S_CR;
					break;
				default:
					state = S_OTHER;
				}
				break;
			case S_CRLF:
				switch(r) {
				case 13:
					state = S_CRLFCR;
					break;
				default:
					state = S_OTHER;
				}
				break;
			case S_CRLFCR:
				switch(r) {
				case 10:
					readContentUntilBoundary();
					status |= PART;
					partCount++;
					/*
					 * We need to know if there's a part to come.
					 * This is before the response to the current part has been sent.
					 * We can't rely on Content-length for the end of the content.
					 */
					
					nextPartFirstChar = read();
					if( nextPartFirstChar == dash ) {
						nextPartFirstChar = read();
						if(nextPartFirstChar == dash) {
							status |= LAST;
							nextPartFirstChar = -1;
						}
					}
					return status;
				default:
					state = S_OTHER;
				}
				break;
			case S_HEADER_NAME :
				switch(r) {
				case 13:
					headerSize = 0;
					state = S_CR;
					break;
				default:
					if( r == colon)  {
						@SuppressWarnings("unused")
						String headerString = (new String(header, 0, headerSize, encoding)).trim();
						if(headerString.equalsIgnoreCase(LOWER_CONTENT_ID)) {
							state = S_CONTENT_ID_VALUE;
						}
						headerSize = 0;
					}
					else {
						appendHeader((byte) r);
					}
				}
				break;
			case S_CONTENT_ID_VALUE :
				switch(r) {
				case 10:
					if( p == 13) {
						// trim the 13
						contentIDSize--;
						state = S_CRLF;
					}
					break;
				}
				appendContentID((byte) r);
			}
			charsInLine++;
		}
	}

	@SuppressWarnings("null")
	public String toString() {
		StringBuilder b = new StringBuilder(100);
		String s = null;

		try {
			s = new String(contentID, 0, contentIDSize,  encoding).trim();
		} catch (UnsupportedEncodingException e) {
			s = "unable to render content-id";
		}
		b.append("PartIterator: part no=").append(partCount).append(", content-id='").append(s).append("'");
		b.append(", boundary=").append(new String(boundary, 2, boundary.length-2)).append(", encoding=").append(encoding);
		
		if(contentSize > 0) {
			b.append('\n');
			try {
				b.append(new String(content, 0, contentSize, encoding));
			} catch (UnsupportedEncodingException e) {
				s = "unable to render content";
				b.append(s);
			}
		}
		return b.toString();
	}
}
