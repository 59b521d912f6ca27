package com.ibm.rational.doors.rrbridge.util.transformer;

import com.ibm.rational.doors.rrbridge.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This base class provides a generic pluggable XML transformer.
 * It's based on a pull event model.
 */
public abstract class BaseXmlTransformer {
	
	/**
	 * toString() supplies the tag name: it is the lookup key for the translation map and the
	 * element name written to the output.
	 */
	public static interface ElementTag {
		public String toString();
	}

	/**
	 * Called with the reader on the element's START_ELEMENT. Afterwards the main loop lowers its
	 * depth count, treating that element's END_ELEMENT as already consumed by the processor.
	 */
	protected static interface ElementProcessor {
		public void transformElement(XMLStreamReader in, XMLStreamWriter out) throws XMLStreamException;
	}
	
	/**
	 * Bean to store a translation spec.
	 *
	 */
	protected final static class ElementTranslation {

		/**
		 * fromTag.toString() is the map key. Normally one of toTag or elementProcessor is set. If
		 * both are null, the tag is dropped and its content is still transformed.
		 */
		final ElementTag fromTag;
		final ElementTag toTag;
		final ElementProcessor elementProcessor;
		/**
		 * When true, the element is written empty and everything up to the matching end tag is
		 * discarded.
		 */
		final boolean writeEmptyElement;
		
		public ElementTranslation(
				ElementTag fromTag,
				ElementTag toTag) {
			this.fromTag = fromTag;
			this.toTag = toTag;
			elementProcessor = null;
			writeEmptyElement = false;
		}
		
		public ElementTranslation(
				ElementTag fromTag,
				ElementProcessor elementProcessor) {
			this.fromTag = fromTag;
			toTag = null;
			this.elementProcessor = elementProcessor;
			writeEmptyElement = false;
		}
		
		public ElementTranslation(
				ElementTag fromTag,
				ElementTag toTag,
				boolean writeEmpty) {
			this.fromTag = fromTag;
			this.toTag = toTag;
			elementProcessor = null;
			writeEmptyElement = writeEmpty;
		}
	}
	
	/**
	 * Map holding the list of XML tag translations.
	 * Typically a HashMap.
	 */
	protected final static class ElementTranslationMap {

		private final Map<String, ElementTranslation> map;
		
		/**
		 * Keys are unique, so a later translation with the same fromTag name replaces an earlier
		 * one.
		 */
		public ElementTranslationMap(ElementTranslation[] translations) {
			Map<String, ElementTranslation> map = new HashMap<String, ElementTranslation>(translations.length);
			for (ElementTranslation translation : translations) {
				map.put(translation.fromTag.toString(), translation);
			}
			// Read-only, so all transformers that share this map see the same entries.
			this.map = Collections.unmodifiableMap(map);
		}
		
		private final Map<String, ElementTranslation> getMap() {
			return map;
		}
	}
	
	private final Logger logger;
	private ElementTag outputWrapperTag = null;
	/**
	 * Must be set before transforming markup. Only tag lookups read it, and those are skipped
	 * while suppressAllMarkup is true.
	 */
	private Map<String, ElementTranslation> translationMap;
	/**
	 * When true, every element is dropped and only text is written. The newline-to-br conversion
	 * is also disabled.
	 */
	protected boolean suppressAllMarkup = false;
	/**
	 * Per-transform state held on the instance, so one instance cannot run two transforms at once.
	 * The value carries across text events, so a "\r" ending one event and a "\n" starting the
	 * next give a single br.
	 */
	protected char prevChar;
	
	// Whether to convert tabs to non breaking spaces or not
	private boolean tabsToNonBreakingSpaces = false;

	// Whether to convert carriage returns to [br] tags
	private boolean carriageReturnToBRTag = false;
	
	// Whether to convert consecutive whitespace to non breaking spaces
	private boolean whitespaceToNonBreakingSpaces = false;

	protected BaseXmlTransformer(Logger logger) {
		this.logger = logger;
	}
	protected BaseXmlTransformer(ElementTranslationMap translationMap, Logger logger) {
		setTranslationMap(translationMap);
		this.logger = logger;
	}

	/**
	 * Wraps the transformInternal(XMLStreamReader in, XMLStreamWriter out)
	 * method which is the actual transformer, for easy of use with strings.
	 * @param inString
	 * @return outString
	 * @throws Exception
	 */
	protected String transformInternal(String inString) throws Exception {

		// The input must be a single well-formed document with one root element. Each checked
		// failure is rethrown as a plain Exception carrying only its message.
		try {
			// Create a new Dom Document Builder Factory and a new Document Builder
			DocumentBuilder documentBuilder = PlatformXmlFactories.newDocumentBuilderFactory().newDocumentBuilder();

			// The parser is given bytes rather than chars. UTF-8 matches the XML default when no
			// declaration names another encoding.
			byte[] htmlUtf8Bytes = inString.getBytes(Encoding.UTF8);
			InputStream inStream = new ByteArrayInputStream(htmlUtf8Bytes);

			// Create the new Document from the input stream
			Document document = documentBuilder.parse(inStream);
			
			return transformInternal(document);
		} 
		catch (ParserConfigurationException pce) {
			// this is most likely due to a developer/installation error, so a generic
			// exception is
			// thrown with the originating exception in it, for debugging without
			// revealing implementation details to the users

			throw new Exception(pce.getMessage());
		} catch (SAXException saxe) {
			// this is most likely due to a developer/installation error, so a generic
			// exception is
			// thrown with the originating exception in it, for debugging without
			// revealing implementation details to the users

			throw new Exception(saxe.getMessage());
		} catch (IOException ioe) {
			// this is most likely due to a developer/installation error, so a generic
			// exception is
			// thrown with the originating exception in it, for debugging without
			// revealing implementation details to the users

			throw new Exception(ioe.getMessage());
		}
		catch (XMLStreamException xmle) {
			// this is most likely due to an error in the DRML being translated,
			// so we want to make the message available, without exceptions that
			// tell the user anything about the service

			throw new Exception(xmle.getMessage());
		}
	}	
	
	protected String transformInternal(Document document) throws XMLStreamException, IOException {

		XMLInputFactory xmlInputFactory = PlatformXmlFactories.newXmlInputFactory();
		XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(new DOMSource(document));

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		XMLOutputFactory outputFactory = PlatformXmlFactories.newXmlOutputFactory();
		XMLStreamWriter outputWriter = outputFactory.createXMLStreamWriter(outStream);

		// Add the wrapper start tag before the document that will be written 
		if (null != outputWrapperTag) {
			// The wrapper keeps the output a single element even when the transform emits several
			// siblings or bare text.
			outputWriter.writeStartElement(outputWrapperTag.toString());
		}
		
		// The reader starts before the root, so the root counts as depth 1 and the loop ends on
		// END_DOCUMENT at depth 0.
		transformInternal(xmlStreamReader, outputWriter);

		// Add the end tag
		if (null != outputWrapperTag) {
			outputWriter.writeEndElement();
		}

		// The writer must be flushed and closed before the bytes are read, or buffered output can
		// be missing.
		outputWriter.flush();
		outputWriter.close();
		outStream.flush();
		String outString = outStream.toString(Encoding.UTF8);
		outStream.close();

		return outString;
	}

	/**
	 * Stops at the first END_ELEMENT with this local name, so a nested element of the same name
	 * ends the skip early. With no match, it stops at END_DOCUMENT.
	 */
	protected static void skipToCloseOfElement(XMLStreamReader in, String elementName) throws XMLStreamException {
		int event;
		while ((event = in.next()) != XMLStreamConstants.END_DOCUMENT) {
			if (event == XMLStreamConstants.END_ELEMENT && elementName.equals(in.getLocalName())) {
				break;
			}
		}
	}

	/**
	 * Depth is counted from the reader's current position. An END_ELEMENT that brings it to -1
	 * ends the loop and is not written. For example, starting on <p> and calling this method
	 * transforms the children and consumes </p>.
	 */
	protected void transformInternal(XMLStreamReader in, XMLStreamWriter out)
			throws XMLStreamException {
		
		boolean isExitDepthReached  = false;
		
		int elementNestingDepth = 0;
		
		// Set after an empty element is written. All output is dropped until the END_ELEMENT of a
		// translated tag equal to this one. A nested tag of the same name clears it at its own
		// end.
		ElementTag noOutputUntilEndTag = null;
		
		// Reset so the first character of this stream is not compared with text from an earlier
		// call.
		prevChar='\0'; //  init to null

		int event;
		while (!isExitDepthReached && (event = in.next()) != XMLStreamConstants.END_DOCUMENT) {

			switch (event) {

			//----------------------------------------------------------------------------------------------
			case XMLStreamConstants.START_ELEMENT:

				// Counted before any skip, so every start balances against its END_ELEMENT even
				// when nothing is written.
				++elementNestingDepth;
				
				if (suppressAllMarkup) {
					continue;
				}
				
				String inElemTag = in.getLocalName();
				ElementTranslation translation = translationMap.get(inElemTag);
				// Unknown tags are dropped, but their content is still processed. Their end tag
				// fails the same lookup below.
				if (null == translation) {
					logger.info(getClass().toString() + "Unrecognised tag in XML {0}" + inElemTag);
					continue;
				}

				if (null != noOutputUntilEndTag) {
					continue;
				}

				if (null != translation.toTag) {
					
					// Standard tag translation
					if (translation.writeEmptyElement) {
						/* This method writes a start and end tag but does not write anything
						 * between the tags. If we are writing an empty element we don't need to
						 * proccess the associated end tag, so record this in noOutputUntilEndTag
						 */ 
						out.writeEmptyElement(translation.toTag.toString());
						noOutputUntilEndTag = translation.fromTag;
					} else {
						out.writeStartElement(translation.toTag.toString());
					}
				} else if (null != translation.elementProcessor) {

					// Special tag processing
					translation.elementProcessor.transformElement(in, out);

					// The call to transformElement above swallows the matching END_ELEMENT
					// which was read from in.next in order to invoke the ElementProcessor
					// so reduce the nestingDepth to reflect this.
					--elementNestingDepth;
				}
				break;

			//----------------------------------------------------------------------------------------------
			case XMLStreamConstants.END_ELEMENT:
				
				// Decremented before any other check, mirroring the START_ELEMENT count.
				if ( --elementNestingDepth == -1 ) {

					// This will be the terminating END_ELEMENT
					isExitDepthReached = true;
					continue;
				}
				if (suppressAllMarkup) {
					continue;
				}

				inElemTag = in.getLocalName();
				translation = translationMap.get(inElemTag);
				if (null == translation) {
					continue;
				}

				// The suppressing tag's own end is not written, because writeEmptyElement already
				// closed it.
				if ( noOutputUntilEndTag != null ) {
					if (noOutputUntilEndTag.equals(translation.fromTag)) {
						noOutputUntilEndTag = null;
					}
					continue;
				}
					
				if (null != translation.toTag) {
					// Standard tag translation
					out.writeEndElement();
				} else if (null != translation.elementProcessor) {
					// The call to transformElement above swallows the matching END_ELEMENT
					// which was read from in.next in order to invoke the ElementProcessor
					// so a new end element is being written here
					out.writeEndElement();
				}
				
				break;

			//----------------------------------------------------------------------------------------------
			
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.SPACE:
				// Text inside an empty-element span is discarded.
				if ( noOutputUntilEndTag != null ) {
					continue;
				}
				writeText(in, out);
				break;
				 
			//----------------------------------------------------------------------------------------------
			
			case XMLStreamConstants.PROCESSING_INSTRUCTION:
			// These events produce no output, so CDATA sections, comments and processing
			// instructions are dropped.
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.START_DOCUMENT:
			case XMLStreamConstants.ENTITY_REFERENCE:
			case XMLStreamConstants.ATTRIBUTE:
			case XMLStreamConstants.DTD:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.NAMESPACE:
			case XMLStreamConstants.NOTATION_DECLARATION:
			case XMLStreamConstants.ENTITY_DECLARATION:
				break;

			//----------------------------------------------------------------------------------------------
			
			default:
				// With assertions enabled, this raises an AssertionError after logging.
				logger.error(getClass().toString() + "Unknown Event Type: {0}" + event);
				assert false : event;
				break;
			}
		}
		
		// These balance checks run only when assertions are enabled.
		if (isExitDepthReached == false) {
			
			// Reached end document without an END_ELEMENT event to terminate any
			// START_ELEMENT events
			assert elementNestingDepth == 0 : "unbalanced DRML:" + elementNestingDepth;
		} else {
			
			// Exiting at depth of -1 means DRML was balanced
			assert elementNestingDepth == -1 : "unbalanced DRML:" + elementNestingDepth;
		}
	}
	
	protected void setXHTMLCharacterHandling () {
		this.setCarriageReturnToBRTag(true);
		this.setWhitespaceToNonBreakingSpaces(true);
		this.setTabsToNonBreakingSpaces(true);
	}		

	/**
	 * Text is copied in blocks. Each converted character flushes the block before it, writes its
	 * replacement, then restarts on a copy of the remaining buffer at index 0. For example, "a\tb"
	 * with tabs on becomes "a", four &nbsp; and "b".
	 */
	private void writeText(XMLStreamReader reader, XMLStreamWriter writer) throws XMLStreamException {

		// make sure we are called with an appropriate event type
		assert (reader.getEventType() == XMLStreamConstants.CHARACTERS || reader.getEventType() == XMLStreamConstants.SPACE) : "Invalid event for reading text";

		final int REWIND_TO_CURRENT_POS = 1; 
		
		// get the buffer containing the text (may contain tags, so we have
		// to process)
		char[] buffer = reader.getTextCharacters();

		// The reader's buffer can be larger than this event. Only [textStart, textEnd) belongs to
		// the current text.
		int textStart = reader.getTextStart();

		// make textEnd the index one past the last char we want to look at
		int textEnd = textStart + reader.getTextLength();

		int blockStart = textStart; // record position of start of area not
									// looked at
		
		int curIndex = textStart; // beginning of text we now have to process
		// curIndex restarts at 0 after every copy, so this tracks progress through the event's
		// text.
		int totalIndexes  = textStart; // beginning of text we now have to process

		// curIndex is reset whenever the buffer is replaced, so totalIndexes
		// tracks the overall progress towards textEnd
		while (curIndex < buffer.length && totalIndexes < textEnd) {
			char curChar = buffer[curIndex]; // get current character
			++totalIndexes;
			++curIndex; // move along

			switch (curChar) {

			// A "\n" directly after "\r" adds nothing, so CRLF yields one br. The newline itself
			// is never written, only the br.
			case '\n':
				// a line break - simply record the fact, since this is
				// appropriate either within <pre> or an ordinary tag
				if ((prevChar != '\r') && (!suppressAllMarkup) && (carriageReturnToBRTag)) {

					// we write out [br] code etc. prior to a carriage return?
					// This is done if running in a markup enabled area
					writeBlock(writer, buffer, blockStart, curIndex - 1);

					// write the line break break code
					writer.writeEmptyElement(XhtmlConstants.XhtmlElement.BR.toString());

					// and restart log from char after the
					// carriage return
					buffer = getCharsWithUnicodeProtection(buffer, curIndex, buffer.length);
					blockStart = 0;
					curIndex = 0;
				}
				
				break;
				
			// Every "\r" becomes a br when enabled. A following "\n" is then skipped by the
			// prevChar check.
			case '\r':

				if ((!suppressAllMarkup) && (carriageReturnToBRTag)) {

					// we write out [br] code etc. prior to a carriage return?
					// This is done if running in a markup enabled area
					writeBlock(writer, buffer, blockStart, curIndex - 1);

					// write the line break break code
					writer.writeEmptyElement(XhtmlConstants.XhtmlElement.BR.toString());

					// and restart log from char after the
					// carriage return
					buffer = getCharsWithUnicodeProtection(buffer, curIndex, buffer.length);
					blockStart = 0;
					curIndex = 0;
				}
				break;

			// &nbsp; is not one of XML's predefined entities, so the output needs a consumer that
			// knows the XHTML entity set.
			case '\t':

				/**
				 * If converting tabs to non breaking spaces (to preserve table
				 * cells) then write the previous block and replace the tab char
				 * with 4 x &nbsp;
				 **/
				if (tabsToNonBreakingSpaces) {

					// we write out the block and any markup code etc. prior to
					// the non-breaking space
					writeBlock(writer, buffer, blockStart, curIndex - 1);

					// write 4 non breaking spaces that together represent the
					// tab
					writer.writeEntityRef("nbsp");
					writer.writeEntityRef("nbsp");
					writer.writeEntityRef("nbsp");
					writer.writeEntityRef("nbsp");

					// and restart log from char after the tab character
					buffer = getCharsWithUnicodeProtection(buffer, curIndex, buffer.length);
					blockStart = 0;
					curIndex = 0;
				}
				break;

			// Only the second and later whitespace in a run is replaced. For example, "a  b"
			// becomes "a &nbsp;b". A space after a tab or newline also counts.
			case ' ':
				

				/**
				 * If current space is a consecutive space with the last space
				 * and we are writing xhtml then treat this space as a
				 * non-breaking space
				 **/
				if ((Character.isWhitespace(prevChar)) && (whitespaceToNonBreakingSpaces)) {

					// we write out the block and any markup code
					// etc. prior to the non-breaking space
					writeBlock(writer, buffer, blockStart, curIndex - 1);

					// write a non breaking space
					writer.writeEntityRef("nbsp");

					// and restart log from char after the space
					buffer = getCharsWithUnicodeProtection(buffer, curIndex, buffer.length);
					blockStart = 0;
					curIndex = 0;
				}
				break;

			default:
				// normal character - record it and press on
				break;
			}// end of switch

			// Kept after the loop so the next text event sees this character.
			prevChar = curChar; // put prev. character val in prevChar, for
								// next time round the loop
		}// end of while

		// if we have gone right through the buffer, write it to end, otherwise
		// only write up to the character that updated the index to a new value
		writeBlock(writer, buffer, 0, buffer.length > curIndex ? curIndex : buffer.length);
	}
	
	/**
	 * Copies the characters from startIndex to the end of the array into a new
	 * array of length endIndex - startIndex.
	 */
	private char[] getCharsWithUnicodeProtection(char[] charsToModify, int startIndex, int endIndex) {
		char[] modifiedChars = new char[endIndex - startIndex];

		String tmpString = new String(charsToModify);
		tmpString.getChars(startIndex, tmpString.length(), modifiedChars, 0);

		return modifiedChars;
	}	


	/**
	 * Writes out a block of text (block meaning no attributes or other related
	 * information)
	 */
	protected void writeBlock(XMLStreamWriter writer, char[] buffer, int start, int end) throws XMLStreamException {

		// if block is empty, no action needed
		if (start == end)
			return;

		// Empty blocks return above. start > end is caught only when assertions are enabled.
		assert (end > start) : "illegal start and end for text block";

		// Write out characters start at start index up to end index
		writer.writeCharacters(buffer, start, end - start);
	}
	
	//used when translation map is known at runtime
	protected final void setTranslationMap(BaseXmlTransformer.ElementTranslationMap translationMap) {
		// Affects subsequent transforms only. Passing null throws NullPointerException.
		this.translationMap = translationMap.getMap();
	}

	/**
	 * Null means the output is written without a surrounding element.
	 */
	protected void setOutputWrapperTag(ElementTag outputWrapperTag) {
		this.outputWrapperTag = outputWrapperTag;
	}	

	public void setTabsToNonBreakingSpaces(boolean tabsToNonBreakingSpaces) {
		this.tabsToNonBreakingSpaces = tabsToNonBreakingSpaces;
	}

	public void setCarriageReturnToBRTag(boolean carriageReturnToBRTag) {
		this.carriageReturnToBRTag = carriageReturnToBRTag;
	}
	
	public void setWhitespaceToNonBreakingSpaces(boolean whitespaceToNonBreakingSpaces) {
		this.whitespaceToNonBreakingSpaces = whitespaceToNonBreakingSpaces;
	}
}
