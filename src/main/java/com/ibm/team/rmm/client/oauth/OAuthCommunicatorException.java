/*
 * Exception that describes either a client-side failure or an error reported by a server over
 * HTTP. For server responses whose content type is application/rdf+xml, the body is parsed into a
 * DOM. The children of its first description element are then matched by name suffix to fill the
 * status, message, sub status, details and see-also fields, and an errorCause element becomes a
 * nested exception through recursion. Any other body falls back to the HTTP status code, the
 * reason phrase and the raw body text. produceReport renders all of this as a plain text report,
 * and checked parsing or I/O failures are rethrown as RuntimeException.
 */
package com.ibm.team.rmm.client.oauth;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class OAuthCommunicatorException extends Exception {
	private static final long serialVersionUID = -7787918028274453830L;
	
    /**
     * A value of -1 marks a client-generated exception. produceReport chooses its layout by the
     * sign of this value.
     */
    private final int errorStatus;
    private final String errorMessage;
    private final String errorSubStatus;
    private final String detailedMessage;
    private final String seeAlso;
    /**
     * Set only from an errorCause element in an RDF error body. It is printed only in the server
     * branch of produceReport.
     */
    private final OAuthCommunicatorException nestedOAuthCommunicatorException;
    /**
     * Not final, and set only by the HttpResponse constructor. It stays null for every other
     * constructor.
     */
    private HttpResponse response;
           
    /**
     * The summary is the wrapped exception's message, and the details are its full stack trace as
     * text.
     */
    public OAuthCommunicatorException(Throwable embeddedException) {
    	super(embeddedException);
    	this.errorStatus = -1;
    	this.errorMessage = embeddedException.getMessage();
    	this.detailedMessage = getDetailedMessageForThrowable(embeddedException);
    	this.errorSubStatus = null;
    	this.seeAlso = null;
    	this.nestedOAuthCommunicatorException = null;
    }

    /**
     * Prints the stack trace into an in-memory buffer and returns the captured text. Both streams
     * are closed in nested finally blocks, even when printing fails.
     */
    private String getDetailedMessageForThrowable(Throwable exn) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	PrintStream ps = new PrintStream(baos);
    	try {
    		try {
    			exn.printStackTrace(ps);
    			return new String(baos.toByteArray(), "UTF-8");
    		} catch (UnsupportedEncodingException e) {
    			throw new RuntimeException (e);
    		} finally {
    			ps.close();
    		}
    	} finally {
    		try {
    			baos.close();
    		} catch (IOException e) {
    			throw new RuntimeException(e);
    		}
    	}
    }
    
    public OAuthCommunicatorException(String message) {
    	super(message);
    	this.errorStatus = -1;
    	this.errorMessage = message;
    	this.detailedMessage = null;
    	this.errorSubStatus = null;
    	this.seeAlso = null;
    	this.nestedOAuthCommunicatorException = null;
    }

    /**
     * For client errors this prints only the summary and details, so a nested cause is never
     * shown. Every level ends with "End of report", so a chain of two exceptions prints that line
     * twice.
     */
    public void produceReport(PrintStream ps) {
    	if (errorStatus < 0) {
    		ps.println("Client-generated exception");
    		ps.println(new StringBuilder(" summary : ").append(errorMessage).toString());
    		if (detailedMessage != null) {
    			ps.println(new StringBuilder(" details : ").append(detailedMessage).toString()); 
    		}
    	} else {
    		ps.println("Server-generated exception");
    		ps.println(new StringBuilder(" status code : ").append(errorStatus).toString());
    		if (errorSubStatus != null) {
    			ps.println(new StringBuilder(" sub status code : ").append(errorSubStatus).toString());
    		}
    		ps.println(new StringBuilder(" summary : ").append(errorMessage).toString());
    		if (detailedMessage != null) {
    			ps.println(new StringBuilder(" details : ").append(detailedMessage).toString()); 
    		}
    		if (seeAlso != null) {
    			ps.println(new StringBuilder(" see also : ").append(seeAlso).toString()); 
    		}
    		if (nestedOAuthCommunicatorException != null) {
    			ps.println(" ---> Caused by ");
    			nestedOAuthCommunicatorException.produceReport(ps);
    		}
    	}
    	ps.println("End of report");
    }
    
    public String produceReport() {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	try {
        	// The PrintStream encodes as UTF-8 and the buffer is decoded as UTF-8, so non-ASCII
        	// text comes back intact.
        	PrintStream ps = new PrintStream(baos, true, "UTF-8");
        	produceReport(ps);
    		return baos.toString("UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		throw new RuntimeException (e);
		}
    }

    /**
     * Here the content type must equal "application/rdf+xml" exactly, unlike the prefix test in
     * the HttpResponse constructor. The stream is read to its end but not closed here.
     */
    protected OAuthCommunicatorException(InputStream is, String contentType, int statusCode, String statusError) {
    	OAuthCommunicatorException exn = null;
    	String body = null;
		if (is != null) {
    		if (contentType != null && contentType.equals("application/rdf+xml")) {
       			try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// do not resolve external entities from the server response
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document dom = db.parse(is);
					Element rdf = dom.getDocumentElement();
					if (rdf != null) {
						// getFirstChild().getNextSibling() skips the whitespace text node that
						// sits before the first element. This expects an indented document with
						// text and elements alternating.
						Node description = rdf.getFirstChild().getNextSibling();
						if (description != null) {
							exn = new OAuthCommunicatorException(description);
						}
					}
				} catch (ParserConfigurationException e) {
					throw new RuntimeException(e);
				} catch (SAXException e) {
					throw new RuntimeException(e);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			} else {
				// Non-RDF bodies are read line by line with a newline added after each line, so
				// CRLF line endings come out as a single newline.
				StringBuilder sb = new StringBuilder();
				try {
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String line = bufferedReader.readLine();
					while (line != null) {
						sb.append(line).append('\n');
						line = bufferedReader.readLine();
					}
				} catch (IOException e) {
					throw new RuntimeException (e);
				}
				body = sb.toString();
			}
    	}
    	// The parsed RDF fields are used only when they include an errorMessage. Otherwise the
    	// given status code and status text are used, with the body as details.
    	if (exn != null && exn.errorMessage != null) {
			this.errorStatus = exn.errorStatus;
			this.errorMessage = exn.errorMessage;
			this.detailedMessage = exn.detailedMessage;
			this.errorSubStatus = exn.errorSubStatus;
			this.seeAlso = exn.seeAlso;
			this.nestedOAuthCommunicatorException = exn.nestedOAuthCommunicatorException;
	    } else {
	    	this.errorStatus = statusCode;
	    	this.errorMessage = statusError;
	    	this.detailedMessage = body;
	    	this.errorSubStatus = null;
	    	this.seeAlso = null;
	    	this.nestedOAuthCommunicatorException = null;
	    }
    }
    
    /**
     * Fills the fields from one description node. Any field whose element is missing keeps its
     * default of -1 or null.
     */
    private OAuthCommunicatorException(Node description) {
    	int errorStatus = -1;
    	String errorMessage = null;
    	String errorSubStatus = null;
    	String detailedMessage = null;
    	String seeAlso = null;
    	OAuthCommunicatorException nestedOAuthCommunicatorException = null;
		Node descriptiveElement = description.getFirstChild().getNextSibling();
		while (descriptiveElement != null) {
			// Suffix matching ignores the namespace prefix, so, for example, "oslc:errorStatus"
			// and "errorStatus" are both matched.
			if (descriptiveElement.getNodeName().endsWith("errorStatus")) {
				String statusCode = descriptiveElement.getTextContent();
				// Integer.valueOf throws NumberFormatException on non-numeric text, and nothing
				// here catches it.
				errorStatus = Integer.valueOf(statusCode);				
			} else if (descriptiveElement.getNodeName().endsWith("errorMessage")) {
				errorMessage = descriptiveElement.getTextContent();
			} else if (descriptiveElement.getNodeName().endsWith("errorSubStatus")) {
				errorSubStatus = descriptiveElement.getTextContent();
			} else if (descriptiveElement.getNodeName().endsWith("detailedMessage")) {
				detailedMessage = descriptiveElement.getTextContent();
			} else if (descriptiveElement.getNodeName().endsWith("seeAlso")) {
				seeAlso = descriptiveElement.getTextContent();
			} else if (descriptiveElement.getNodeName().endsWith("errorCause")) {
				// Recurses into the first element child of errorCause, which is again reached by
				// skipping a leading whitespace node.
				nestedOAuthCommunicatorException = new OAuthCommunicatorException(descriptiveElement.getFirstChild().getNextSibling());
				// A nested result with no status and no message is discarded, so an empty
				// errorCause adds no "Caused by" section.
				if (nestedOAuthCommunicatorException != null && nestedOAuthCommunicatorException.errorStatus < 0 && nestedOAuthCommunicatorException.errorMessage == null) {
					nestedOAuthCommunicatorException = null;
				}
			}
			// Steps over two siblings at a time, the text node and then the next element. This
			// relies on the same alternating layout.
			descriptiveElement = descriptiveElement.getNextSibling().getNextSibling();	//skip remaining white space			
		}
		this.errorStatus = errorStatus;
		this.errorMessage = errorMessage;
		this.errorSubStatus = errorSubStatus;
		this.detailedMessage = detailedMessage;
		this.seeAlso = seeAlso;
		this.nestedOAuthCommunicatorException = nestedOAuthCommunicatorException;
    }

    public OAuthCommunicatorException(HttpResponse response) {
    	try {   	
    		this.response = response;	
	   
    		String body = null;
			if (response.getEntity() != null) {
				body = getResponseBodyAsString(response.getEntity());		
				// The body has already been copied into a string, so consuming the entity here
				// only releases the underlying connection.
				EntityUtils.consume(response.getEntity());			
			}
		
			OAuthCommunicatorException exn = null;
			Header contentTypeHeader = response.getFirstHeader("Content-Type");
	     	// A prefix test, so a header such as "application/rdf+xml; charset=UTF-8" still
	     	// selects the RDF parser.
	     	if (body != null && contentTypeHeader != null && contentTypeHeader.getValue().startsWith("application/rdf+xml")) { 	
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// do not resolve external entities from the server response
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				// The body is turned back into UTF-8 bytes because the DOM parser needs a stream
				// and the entity was already consumed.
				Document dom = db.parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
				Element rdf = dom.getDocumentElement();
				if (rdf != null) {
					Node description = rdf.getFirstChild().getNextSibling();
					if (description != null) {
						exn = new OAuthCommunicatorException(description);
					}
				}
			}
			if (exn != null && exn.errorMessage != null) {
				this.errorStatus = exn.errorStatus;
				this.errorMessage = exn.errorMessage;
				this.detailedMessage = exn.detailedMessage;
				this.errorSubStatus = exn.errorSubStatus;
				this.seeAlso = exn.seeAlso;
				this.nestedOAuthCommunicatorException = exn.nestedOAuthCommunicatorException;
		    } else {
		    	// Fallback path: for example, a plain 404 response yields status 404, the message
		    	// "Not Found" and the raw body as details.
		    	this.errorStatus = response.getStatusLine().getStatusCode();
		    	this.errorMessage = response.getStatusLine().getReasonPhrase();
		    	this.detailedMessage = body;
		    	this.errorSubStatus = null;
		    	this.seeAlso = null;
		    	this.nestedOAuthCommunicatorException = null;
		    }
    	} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (IllegalStateException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
     }
    
    public OAuthCommunicatorException(int errorStatus, String errorMessage, String detailedMessage) {
    	this.errorStatus = errorStatus;
    	this.errorMessage = errorMessage;
    	this.detailedMessage = detailedMessage;
    	this.errorSubStatus = null;
    	this.seeAlso = null;
    	this.nestedOAuthCommunicatorException = null;
    }
    
    /**
     * Copies the content one byte at a time through buffered streams and decodes the result as
     * UTF-8. It returns null when the entity has no content stream.
     */
    private String getResponseBodyAsString(HttpEntity entity) {
		InputStream in;
		try {
			in = entity.getContent();
		} catch (IllegalStateException e1) {
			throw new RuntimeException(e1);
		} catch (IOException e1) {
			throw new RuntimeException(e1);
		}
		if (in == null) {
			return null;
		}
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	BufferedOutputStream bout = new BufferedOutputStream(out);
    	BufferedInputStream bin = new BufferedInputStream(in);
    	try {
    		try {
    			int c = bin.read();
    			for (int length = 0; c != -1; length++) {
    				bout.write(c);
    				c = bin.read();
    				// length counts the bytes written so far. When it reaches Integer.MAX_VALUE,
    				// the partial body is discarded and a fixed explanatory message is returned
    				// instead.
    				if (length == Integer.MAX_VALUE) {
    					// body too large for a byte array, report that instead of its content
    					return "Cannot produce a byte array for a response larger than " + Integer.MAX_VALUE + " bytes";
    				}
    			}
    			bout.flush();
    			return new String(out.toByteArray(), "UTF-8");
    		} catch (IOException e) {
    			throw new RuntimeException(e);
    		}
    	} finally {
    		// Closes all four streams. An IOException from any close is rethrown unchecked, and it
    		// skips the closes that follow.
    		try {
    			bin.close();
    			in.close();
    			out.close();
    			bout.close();
    		} catch (IOException e) {
    			throw new RuntimeException(e);
    		}
    	}
    }
    
    /**
     * @return the error status code
     */
    public int getErrorStatus() {
    	return errorStatus;
    }
    
    /**
     * @return the error message
     */
    public String getErrorMessage() {
    	return errorMessage;
    }

    /**
     * @return the error sub status code
     */
    public String getErrorSubStatus() {
    	return errorSubStatus;
    }

    /**
     * @return the error detailed message
     */
    public String getDetailedMessage() {
    	return detailedMessage;
    }

    /**
     * @return the error seeAlso
     */
    public String getSeeAlso() {
    	return seeAlso;
    }

    /**
     * @return the error response
     */
    public HttpResponse getResponse() {
    	return response;
    }
}
