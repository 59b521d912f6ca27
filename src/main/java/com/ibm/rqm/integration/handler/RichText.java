package com.ibm.rqm.integration.handler;

import com.ibm.rqm.common.service.util.XMLCleaner;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class RichText {
	
	private Log log;
	
	private DocumentBuilder docBuilder;
	private boolean shouldTidy;
	
	public RichText(Log log, DocumentBuilder docBuilder, boolean shouldTidy) {
		this.log = log;
		this.docBuilder = docBuilder;
		this.shouldTidy = shouldTidy;
	}


	/**
	 * Converts rich text bytes into an XHTML Document tree, wrapping the
	 * content in an XHTML div if needed. If parsing fails and tidying is
	 * enabled, the content is cleaned with Tidy and parsed again.
	 * 
	 * @param rawBytes
	 *            The bytes of rich text to convert. These are already in the
	 *            specified encoding.
	 * @param encoding
	 *            The declared encoding of the rich text.
	 * @param richTextContentAsString
	 *            Receives the rich text content as a string when the first
	 *            parse fails (the tidied content if Tidy was used).
	 * @return The DOM tree generated from the rich text, or null if it could
	 *         not be parsed.
	 */
	public Document toXHTML(
			byte[] rawBytes,
			String encoding,
			String[] richTextContentAsString) throws TeamRepositoryException {
		boolean debug = log.isDebugEnabled();
		
		Document document = null;

		// &nbsp; is an HTML entity that XML does not predefine, so a plain XML parse rejects it.
		// &#160; is the same character as a numeric reference. For example, "a&nbsp;b" becomes
		// "a&#160;b". This has to run before the first parse.
		rawBytes = escapeNbsp(rawBytes, encoding);

		try {
			String richTextStr = new String(rawBytes, encoding);
			if(! isWrappedInXhtmlDiv(richTextStr))
				richTextStr = wrapInXhtmlDiv(richTextStr);
			
			InputSource inputSource = new InputSource(new StringReader(richTextStr));

			document = docBuilder.parse(inputSource);
		}
		catch (Exception exception) {
			try {
				// This is filled only when the first parse fails, so the caller must pass an array
				// of length at least 1. It holds the text after &nbsp; escaping.
				richTextContentAsString[0] = new String(rawBytes, encoding);
			} catch(UnsupportedEncodingException e) {
				throw new TeamRepositoryException(e);
			}
			
			if(debug) {
				log.debug("failed to parse rich text content: " + richTextContentAsString[0], exception);
			}

			if(shouldTidy) {
				try {
					if(debug) {
						log.debug("attempting to clean rich text content using Tidy.");
					}
					String cleaned = XMLCleaner.tidyXHTML(richTextContentAsString[0]);
					// The Tidy output is always wrapped, so every fragment gets a single root
					// element.
					cleaned = wrapInXhtmlDiv(cleaned);
					
					richTextContentAsString[0] = cleaned;
					
					InputSource cleanedInputSource = new InputSource(new StringReader(cleaned));

					document = docBuilder.parse(cleanedInputSource);
					
					if(debug) {
						log.debug("successfully cleaned rich text content using Tidy.");
					}
				}
				catch(Exception secondException) {
					// A second failure is swallowed, and the method returns null.
					if(debug) {
						log.debug("failed to parse rich text content after using Tidy: " + richTextContentAsString[0], secondException);
					}
				}
			}
		}
		
		return document;
	}
	
	/**
	 * If the encoding is unsupported, the bytes are returned unchanged.
	 */
	private byte[] escapeNbsp(byte[] rawBytes, String encoding) {
		try {
			String richTextStr = new String(rawBytes, encoding);
			richTextStr = richTextStr.replaceAll("&nbsp;", "&#160;");
			rawBytes = richTextStr.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			//Nothing we can do.
			log.warn("cannot replace &nbsp; characters", e);
		}
		
		return rawBytes;
	}
	
	private boolean isWrappedInXhtmlDiv(String richText) {
		// This is an exact prefix match. Any other spelling of the same div, such as different
		// whitespace or quotes, gets wrapped again.
		return richText.startsWith("<div xmlns=\""+"http://www.w3.org/1999/xhtml"+"\">");
	}
	
	private String wrapInXhtmlDiv(String richTextStr) {
		StringBuilder sb = new StringBuilder();
		sb.append("<div xmlns=\"");
		sb.append("http://www.w3.org/1999/xhtml");
		sb.append("\">");
		sb.append(richTextStr);
		sb.append("</div>");
		return sb.toString();
	}

}
