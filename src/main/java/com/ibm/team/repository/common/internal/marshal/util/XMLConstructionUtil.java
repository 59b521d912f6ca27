package com.ibm.team.repository.common.internal.marshal.util;

import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The utility class to provide an easier interface when writing XML. The
 * methods are broken up into several areas:
 * <ul>
 * <li>Basic parsing helpers
 * <li>Methods to write parts of an XML schema
 * </ul>
 */
public class XMLConstructionUtil {
	/**
	 * Writer that copies every character to a PrintStream as well as to the real writer. It is
	 * used only when printToSystemOut is on. PrintStream does not throw IOException, so only the
	 * wrapped writer can fail.
	 */
	private static class SplitWriter extends Writer {

		private final PrintStream stream;
		private final Writer writer;

		public SplitWriter(PrintStream stream, Writer writer) {
			this.stream = stream;
			this.writer = writer;
		}
		
		@Override
		public Writer append(char c) throws IOException {
			stream.append(c);
			writer.append(c);
			return this;
		}

		@Override
		public Writer append(CharSequence csq, int start, int end)
				throws IOException {
			stream.append(csq, start, end);
			writer.append(csq, start, end);
			return this;
		}

		@Override
		public Writer append(CharSequence csq) throws IOException {
			stream.append(csq);
			writer.append(csq);
			return this;
		}

		@Override
		public void close() throws IOException {
			stream.flush(); // the shared stream is only flushed, not closed
			writer.close();
		}

		@Override
		public void flush() throws IOException {
			stream.flush();
			writer.flush();
		}

		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
			// PrintStream has no (char[], off, len) write, so the slice is copied into a String
			// first.
			stream.append(new String(cbuf, off, len));
			writer.write(cbuf, off, len);
		}

		@Override
		public void write(char[] cbuf) throws IOException {
			stream.print(cbuf);
			writer.write(cbuf);
		}

		@Override
		public void write(int c) throws IOException {
			stream.write(c);
			writer.write(c);
		}

		@Override
		public void write(String str, int off, int len) throws IOException {
			// append takes an end index rather than a length, hence off+len. For example, off 2
			// and len 3 echo characters 2 to 4.
			stream.append(str, off, off+len);
			writer.write(str, off, len);
		}

		@Override
		public void write(String str) throws IOException {
			stream.print(str);
			writer.write(str);
		}
		
	}
	
	// Turn this on to echo the written XML to System.out
	private static boolean printToSystemOut = false;
	
	//XML Parsing Structure
	public static final String XML_HEADER_FMT = "<?xml version=\"1.0\" encoding=\"%s\" ?>";  //$NON-NLS-1$
	
	//Character values to prepare an XML document
	public static final String XML_NAMESPACE_TAG = "xmlns:"; //$NON-NLS-1$

	public static final String XSI_NAMESPACE_TAG = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""; //$NON-NLS-1$

	public static final String START_ELEMENT_TAG = "<"; //$NON-NLS-1$

	public static final String END_ELEMENT_TAG = ">"; //$NON-NLS-1$

	public static final String COMMENT_START_TAG = "<!--"; //$NON-NLS-1$

	public static final String COMMENT_END_TAG = "-->"; //$NON-NLS-1$

	/**
	 * This is two quote characters, the value text for an attribute with no value, not an empty
	 * Java string.
	 */
	public static final String EMPTY_STRING = "\"\""; //$NON-NLS-1$

	public static final String EQUAL_TAG = "="; //$NON-NLS-1$

	public static final String SLASH_TAG = "/"; //$NON-NLS-1$
	
	public static final String QUOTE_CHARACTER = "\""; //$NON-NLS-1$

	public static final String SPACE_CHARACTER = " "; //$NON-NLS-1$

	public static final String NEWLINE_CHARACTER = "\n"; //$NON-NLS-1$
	
	public static final String TAB_CHARACTER = "\t"; //$NON-NLS-1$
	
	//Character values for attributes
	public static final String ITEM_ID_ATTRIBUTE_NAME = "itemId"; //$NON-NLS-1$
	
	public static final String STATE_ID_ATTRIBUTE_NAME = "stateId"; //$NON-NLS-1$
	
	//This is the attribute used when references may point
	//to derived classes
	public static final String XSI_TYPE_NAME = "xsi:type"; //$NON-NLS-1$
	
	/**
	 * Used by the marshaller to allow an "element+" or other reference XSD
	 * entry to have no value for a nullable object.
	 */
	public static final String XSI_NIL = "xsi:nil=\"true\"/>"; //$NON-NLS-1$
	
	/**
	 * A regex pattern used to find a valid character for the start of an attribute name
	 */
	private static final String nameChars = "^[a-zA-Z_][a-zA-Z0-9\\-_\\.]*"; //$NON-NLS-1$
	
	/**
	 * A regex pattern matching names that are rejected as possibly reserved by XML
	 */
	private static final String xmlChars = ".*(x|Xm|Ml|L).*"; //$NON-NLS-1$
	
	/**
	 * Compiled regex pattern used to help validate Attribute names later
	 */
	private static final Pattern nameCharsPattern = Pattern.compile(nameChars);
	
	/**
	 * Compiled regex pattern used to help validate attribute names later
	 */
	private static final Pattern xmlCharsPattern = Pattern.compile(xmlChars);
	
	/**
	 * Creates the Writer to use to write out a complete XML stream.
	 * 
	 * @param outputStream
	 * 			The <i>OutputStream</i> to write to; must not be null
	 * @param charset
	 * 			The character set to specify the type of stream being generated. If <i>null</i>, UTF-8 is used.
	 * @return
	 * 			An open <i>Writer</i> in the given encoding to be used throughout marshalling. The completed 
	 * 			<i>Writer</i> needs to be closed by the process that created it.
	 * @throws UnsupportedEncodingException 
	 */
	public static Writer createWriter(OutputStream outputStream, Charset charset) throws UnsupportedEncodingException {
		// The null charset is replaced before the stream is checked. The writer is buffered, so
		// nothing reaches outputStream until the caller flushes or closes it.
		if (charset == null) {
			charset = HttpUtil.CharsetEncoding.UTF8.toCharset();
		}
		if (outputStream == null) {
			throw new IllegalArgumentException("outputStream must not be null");
		}
		Writer writer = new BufferedWriter(new OutputStreamWriter(outputStream, charset));
		// With echo on, closing the returned writer closes outputStream but only flushes
		// System.out.
		if (!printToSystemOut) {
			return writer;
		}
		// Do the split in the writer.
		return new SplitWriter(System.out, writer);
	}
	
	/**
	 * Write out the XML header information. An XML header will look like: 
	 * <?xml version="1.0" encoding="UTF-8" ?>
	 * 
	 * @param writer
	 * 			The <i>Writer</i> used to write the XML document
	 * @param charset
	 * 			The character set whose name is written as the encoding.
	 * @throws MarshallingException
	 */
	public static void writeXMLHeader(Writer writer, Charset charset)
			throws MarshallingException {
		// charset must not be null here, unlike in createWriter. Pass the charset the writer was
		// created with so the declared encoding matches the bytes.
		write(writer, String.format(XML_HEADER_FMT, charset.name()));
	}

	/**
	 * Write out the Namespace information for the passed <i>referencedNamespacesHashMap</i>.
	 * If the <i>referencedNamespacesHashMap</i> is null or empty, then nothing
	 * will be written to the resulting stream. 
	 * 
	 * This will create a list of xml namespace names formatted like:
	 * xmlns:namespacePrefix="ENCODED_NAMESPACE_URI"
	 * followed by the XMLSchema-instance namespace.
	 * 
	 * @param writer
	 * 			The <i>Writer</i> used to write to
	 * @param referencedNamespacesHashMap
	 * 			The <i>Map</i> containing <i>key</i> entries of <i>String</i> values used as the short Namespace name and values of
	 * 			type <i>String</i> that are the fully qualified Namespace URI values that will be written.
	 * @throws MarshallingException
	 */
	public static void writeNamespaceInformation(Writer writer, Map referencedNamespacesHashMap)
			throws MarshallingException {

		// Create a string to hold all of the Namespace information
		StringBuffer namespaceBuffer = new StringBuffer();
		
		// Write out all of the prefix to namespace URI entries
		if (referencedNamespacesHashMap != null && referencedNamespacesHashMap.size() > 0) {
		
			// Entries come out in the map's iteration order, each on its own line after one tab.
			// Prefix and URI are written without escaping. The xsi namespace is added only when
			// the map has entries.
			Iterator i = referencedNamespacesHashMap.entrySet().iterator();
			
			while (i.hasNext()) {
				// Write out a new line and a tab character
				writeNewLineWithTabCharacters(namespaceBuffer, 1);
				
				// Get the next entry
				Map.Entry e = (Map.Entry)i.next();
				
				// Grab the "namespace prefix" representing a short name
				String namespacePrefix = (String)e.getKey();
				
				// Grab the associated namespace URI
				String namespaceURI = (String)e.getValue();
	
				// Append the entry to be added
				namespaceBuffer.append(XML_NAMESPACE_TAG);
				namespaceBuffer.append(namespacePrefix);
				namespaceBuffer.append(EQUAL_TAG);
				namespaceBuffer.append(QUOTE_CHARACTER);	
				
				namespaceBuffer.append(namespaceURI);
						
				namespaceBuffer.append(QUOTE_CHARACTER);		
			}

			// Write out a new line and a tab character
			writeNewLineWithTabCharacters(namespaceBuffer, 1);
			
			// Now add the XMLSchema-instance namespace
			namespaceBuffer.append(XSI_NAMESPACE_TAG);
			
			// Write out the Namespace information...
			write(writer, namespaceBuffer.toString());
		}
	}

	/**
	 * Writes the comment to the passed in stream.  Calls will look like:
	 * writeComment(writer, Comment Value);
	 * An example would be writeComment(writer, "Starting Marshalling");
	 * 
	 * @param writer
	 * 			The <i>Writer</i> used to write to
	 * @param comment
	 * 			The content to be placed in the comment
	 * @throws MarshallingException
	 */
	public static void writeComment(Writer writer, String comment)
			throws MarshallingException {
		// The comment text is written unchanged. XML does not allow "--" inside a comment, so
		// callers must not pass it.
		StringBuffer commentBuffer = new StringBuffer();
		
		commentBuffer.append(COMMENT_START_TAG);
		
		commentBuffer.append(comment);
	
		commentBuffer.append(COMMENT_END_TAG);
	
		write(writer, commentBuffer.toString());
	}

	//static approximation of the overall length of STATIC characters
	private static final int ELEMENT_STATIC_LENGTH = 			
			2 * START_ELEMENT_TAG.length()	//2 of them (start and end element)
			+ 2 * END_ELEMENT_TAG.length() 	//2 of them (start and end element)
			+ SLASH_TAG.length();			//1 of them (the end element)
	
	/**
	 * Write an entire element to the passed in stream, of the form:<br>
	 * &lt;elementName&gt;elementValue&lt;/elementName&gt;<br>
	 * Nothing is written if the value is null.
	 * 
	 * @param writer
	 * 		The <i>Writer</i> used by the marshaller to write output
	 * @param elementName
	 * 		The <i>String</i> value representing an XML element
	 * @param value
	 * 		The <i>String</i> value of the element
	 * @param indentCount
	 * 			The number of tabs to use on newlines
	 * @throws MarshallingException
	 */
	public static void writeElement(Writer writer, String elementName,
			String value, int indentCount) throws MarshallingException {

		// A null value writes nothing, not even the element. An empty string writes
		// "<name></name>". Only the value is escaped; the name is written as is.
		if (value != null) {
			// Capacity guess: the fixed 5 characters of "<", ">", "</" and ">", plus the name
			// twice, plus 10% extra for escaped value characters. For example, name "id" and a
			// 10-character value give 5 + 4 + 11 = 20. The newline and tabs are not counted, so
			// the buffer may still grow.
			int allocLength = ELEMENT_STATIC_LENGTH + 2*elementName.length() +  (int)(value.length() * 1.1);
			StringBuffer elementBuffer = new StringBuffer(allocLength);
			
			writeNewLineWithTabCharacters(elementBuffer, indentCount);
			
			elementBuffer.append(START_ELEMENT_TAG);
			elementBuffer.append(elementName);
			elementBuffer.append(END_ELEMENT_TAG);
			
			elementBuffer.append(XMLEscapeUtil.convert(value));
			
			elementBuffer.append(START_ELEMENT_TAG);
			elementBuffer.append(SLASH_TAG);
			elementBuffer.append(elementName);
			elementBuffer.append(END_ELEMENT_TAG);
		
			write(writer, elementBuffer.toString());
		}
	}
	
	/**
	 * Starts writing out an xml element with its element name, of the form:<br>
	 * &lt;elementName<br>
	 * The caller should then call the writeAttribute method to write out an attribute followed by a matching call.
	 * to writeEndElementTag
	 * 
	 * @param writer
	 * 		The <i>Writer</i> used by the marshaller to write output
	 * @param elementName
	 * 		The <i>String</i> name of the element
	 * @throws MarshallingException
	 */
	public static void writeElementName(Writer writer, String elementName) throws MarshallingException {
		// Leaves the start tag open. Attributes are appended next, and writeEndElementTag must
		// close the tag.
		write(writer, START_ELEMENT_TAG + elementName);
	}
	
	/**
	 * Used to complete a start element tag. Once all the attribute information has been written, this method will write
	 * out the symbol to end a start element tag.
	 * 
	 * @param writer
	 * @throws MarshallingException
	 */
	public static void writeEndElementTag(Writer writer) throws MarshallingException {
		write(writer, END_ELEMENT_TAG);
	}
	
	/**
	 * Writes out the end element value. This consists of an EOL character, tab count (based on the
	 * indentCount value), a "&lt;" character an "/" character followed by the name of the element to close.
	 * 
	 * @param writer
	 * 			The <i>Writer</i> to write to
	 * @param elementName
	 * 			The element name ending
	 * @param indentCount
	 * 			The number of tabs to use on incremental newlines
	 * @throws MarshallingException
	 */
	public static void writeEndElementName(Writer writer, String elementName, int indentCount)
		throws MarshallingException {
		StringBuffer endElementNameBuffer = new StringBuffer();
		
		// The newline comes before the closing tag, so an element closed here ends on its own
		// indented line.
		writeNewLineWithTabCharacters(endElementNameBuffer, indentCount);
		endElementNameBuffer.append(START_ELEMENT_TAG);
		endElementNameBuffer.append(SLASH_TAG);
		endElementNameBuffer.append(elementName);
		endElementNameBuffer.append(END_ELEMENT_TAG);

		write(writer, endElementNameBuffer.toString());
	}
	
	/**
	 * Writes out an attribute to an <element> value. Calls will look like:<br>
	 * writeAttribute(writer, attributeName [without quotes!], attributeValue [also no quotes!]);
	 * 
	 * @param writer
	 * 		The <i>Writer</i> used to write output
	 * @param attributeName
	 * 		The <i>String</i> value representing the name of the attribute
	 * @param attributeValue
	 * 		The <i>String</i> value to be placed within the quotes for the attribute.
	 * @throws MarshallingException
	 */
	public static void writeAttribute(Writer writer, String attributeName,
			String attributeValue) throws MarshallingException {
		StringBuffer attributeBuffer = new StringBuffer();

		writeAttributeToAttributeBuffer(attributeBuffer,attributeName,attributeValue);

		write(writer, attributeBuffer.toString());
	}
	
	/**
	 * Adds a new attribute to the StringBuffer, specifically for creating either References or DataType elements.
	 * This will result in attributeBuffer containing a String of the form:<br>
	 *  attributeName="[attributeValue]"<br>
	 * 
	 * @param attributeBuffer
	 * @param attributeName
	 * @param attributeValue
	 */
	private static void writeAttributeToAttributeBuffer(StringBuffer attributeBuffer,
			String attributeName, String attributeValue) {
		attributeBuffer.append(SPACE_CHARACTER);
		attributeBuffer.append(attributeName);
		attributeBuffer.append(EQUAL_TAG);
		attributeBuffer.append(QUOTE_CHARACTER);
		// The value is escaped but the name is not. The leading space separates the attribute from
		// whatever precedes it.
		attributeBuffer.append(XMLEscapeUtil.convert(attributeValue));
		attributeBuffer.append(QUOTE_CHARACTER);
	}

	/**
	 * Writes out the correct text for an empty attribute, aka one with NO value set:<br>
	 * elementName=""
	 * 
	 * @param elementName
	 * 		The <i>String</i> name of the element
	 * @throws MarshallingException
	 */
	public static void writeEmptyAttribute(String elementName, Writer writer)
			throws MarshallingException {
		
		// The parameter order is name first, then writer, unlike the other write methods.
		StringBuffer emptyAttributeBuffer = new StringBuffer();
		
		emptyAttributeBuffer.append(SPACE_CHARACTER);
		emptyAttributeBuffer.append(elementName);
		emptyAttributeBuffer.append(EQUAL_TAG);
		emptyAttributeBuffer.append(EMPTY_STRING);
			
		write(writer, emptyAttributeBuffer.toString());
	}
	
	/**
	 * Writes out an EMPTY element. This ensures that when an element has no assigned value, we
	 * still write out the element name. This call creates output like:
	 * <i><tagName></tagName></i>
	 * 
	 * @param writer
	 * 		The <i>Writer</i> to write to
	 * @param elementName
	 * 		The <i>String</i> value of the element
	 * @throws MarshallingException
	 */
	public static void writeEmptyElement(Writer writer, String elementName)
			throws MarshallingException {
		
		// No newline or indentation is written, unlike in writeElement.
		StringBuffer emptyReferenceBuffer = new StringBuffer();
		
		emptyReferenceBuffer.append(START_ELEMENT_TAG);
		emptyReferenceBuffer.append(elementName);
		emptyReferenceBuffer.append(END_ELEMENT_TAG);
		
		emptyReferenceBuffer.append(START_ELEMENT_TAG);
		emptyReferenceBuffer.append(SLASH_TAG);
		emptyReferenceBuffer.append(elementName);
		emptyReferenceBuffer.append(END_ELEMENT_TAG);
		
		write(writer, emptyReferenceBuffer.toString());
	}
	
	/**
	 * Writes out an element marked as:
	 * <elementName xsi:nil="true"/>
	 * 
	 * @param writer
	 * 			The <i>Writer</i> to write to
	 * @param elementName
	 * @throws MarshallingException
	 */
	public static void writeNullElement(Writer writer, String elementName) throws MarshallingException {
		StringBuffer nullReferenceBuffer = new StringBuffer();
		
		nullReferenceBuffer.append(START_ELEMENT_TAG);
		nullReferenceBuffer.append(elementName);
		// XSI_NIL already ends with "/>", so no end tag is appended.
		nullReferenceBuffer.append(SPACE_CHARACTER);
		
		// xsi:nil="true"/>
		nullReferenceBuffer.append(XSI_NIL);
		
		write(writer, nullReferenceBuffer.toString());
	}

	/**
	 * Writes out a reference to an item, in form of:<br>
	 * &lt;referenceAttributeName itemId="[itemId]" stateId="[stateId]" xsi:type="[type]" /&gt;
	 * 
	 * @param writer
	 * 			The <i>Writer</i> used to write output
	 * @param referenceAttributeName
	 * 			The <i>String</i> name of the attribute reference
	 * @param itemId
	 * 		The <i>String</i> itemId value, or null to omit it
	 * @param stateId
	 * 		The <i>String</i> stateId value, or null to omit it
	 * @param type
	 * 		The <i>String</i> xsi:type value, or null to omit it
	 * @throws MarshallingException
	 */
	public static void writeReference(Writer writer,
			String referenceAttributeName, String itemId, String stateId,
			String type) throws MarshallingException {
		StringBuffer referenceBuffer = new StringBuffer();

		writeReferenceToReferenceBuffer(referenceBuffer,referenceAttributeName,itemId,stateId,type);		
			
		write(writer, referenceBuffer.toString());
	}

	/**
	 * Writes out a reference element (like an attribute element, but is closed correctly) to
	 * the referenceBuffer. The form here will be:<br>
	 * &lt;referenceAttributeName itemId="[itemId]" stateId="[stateId]" xsi:type="[type]" /&gt;<br>
	 * where each attribute is left out if its value is null.
	 *
	 * @param referenceBuffer
	 * 			The <i>StringBuffer</i> to add a reference to.
	 * @param referenceAttributeName
	 * 			The <i>String</i> to represent the name of the Attribute Reference to use. Will be like <action/>
	 * @param itemId
	 * 			The <i>String</i> to be added as part of the itemId attribute value
	 * @param stateId
	 * 			The <i>String</i> to be added as part of the stateId attribute value
	 * @param type
	 * 			The <i>String</i> to be added as part of the type attribute value.
	 */
	private static void writeReferenceToReferenceBuffer(
			StringBuffer referenceBuffer, String referenceAttributeName,
			String itemId, String stateId, String type) {
		referenceBuffer.append(START_ELEMENT_TAG);
				
		referenceBuffer.append(referenceAttributeName);
		
		// Each attribute already starts with a space, so parts are separated by two spaces, as in
		// <ref  itemId="a"  stateId="b" />. With all three values null the output is "<ref />".
		referenceBuffer.append(SPACE_CHARACTER);
		if (itemId != null) {
			writeAttributeToAttributeBuffer(referenceBuffer, ITEM_ID_ATTRIBUTE_NAME, itemId);
			referenceBuffer.append(SPACE_CHARACTER);
		}
		if (stateId != null) {
			writeAttributeToAttributeBuffer(referenceBuffer, STATE_ID_ATTRIBUTE_NAME, stateId);
			referenceBuffer.append(SPACE_CHARACTER);
		}
		if (type != null) {
			writeAttributeToAttributeBuffer(referenceBuffer, XSI_TYPE_NAME, type);
			referenceBuffer.append(SPACE_CHARACTER);
		}
		referenceBuffer.append(SLASH_TAG);
		referenceBuffer.append(END_ELEMENT_TAG);		
	}

	/**
	 * Writes out a new XSD type as:<br>
	 * &lt;name value /&gt;
	 * <p>
	 * 
	 * @param writer
	 * 			The <i>Writer</i> to write to
	 * @param name
	 * 		The <i>String</i> value representing the dataType name
	 * @param value
	 * 		The <i>String</i> value for the datatype, written as is
	 * @param indentCount
	 * 			The number of tab characters to use for newline indentation purposes
	 * @throws MarshallingException
	 */
	public static void writeDataType(Writer writer, String name, String value,
			int indentCount) throws MarshallingException {
		StringBuffer dataTypeBuffer = new StringBuffer();
		
		writeNewLineWithTabCharacters(dataTypeBuffer, indentCount);
		
		dataTypeBuffer.append(START_ELEMENT_TAG);
		
		dataTypeBuffer.append(name);
		
		dataTypeBuffer.append(SPACE_CHARACTER);

		// The value is appended raw, so the caller must pass well-formed attribute text with any
		// escaping already done.
		dataTypeBuffer.append(value);
		
		dataTypeBuffer.append(SPACE_CHARACTER);
		
		dataTypeBuffer.append(SLASH_TAG);
		
		dataTypeBuffer.append(END_ELEMENT_TAG);
		
		write(writer, dataTypeBuffer.toString());
	}

	/**
	 * Writes out a New Line Character ("\n").
	 * 
	 * @param writer
	 * 			The <i>Writer</i> to write the NEWLINE_CHARACTER to
	 * @throws MarshallingException
	 */
	public static void writeNewLineCharacter(Writer writer) throws MarshallingException {
		write(writer, NEWLINE_CHARACTER);
	}

	/**
	 * Writes out a Tab Character to the stream for indentation purposes.
	 * 
	 * @param writer
	 * 			The <i>Writer</i> to write to.
	 * @throws MarshallingException
	 */
	public static void writeTabCharacter(Writer writer) throws MarshallingException {
		write(writer, TAB_CHARACTER);
	}
	
	/**
	 * Creates a new line that is X number of tabs indentCount.
	 * 
	 * @param writer
	 * 			The <i>Writer</i> to write to
	 * @param indentCount
	 * @throws MarshallingException
	 */
	public static void writeNewLineWithTabCharacters(Writer writer, int indentCount)
		throws MarshallingException {
		XMLConstructionUtil.writeNewLineCharacter(writer);
		
		// A count of zero or less writes only the newline.
		for (int i=0;i<indentCount;i++) {
			XMLConstructionUtil.writeTabCharacter(writer);
		}
	}
	
	/**
	 * Creates a new line that is X number of tabs indentCount.
	 * 
	 * @param buffer
	 * 			The <i>StringBuffer</i> to write to
	 * @param indentCount
	 */
	public static void writeNewLineWithTabCharacters(StringBuffer buffer, int indentCount) {
		writeNewLineCharacter(buffer);
		
		for (int i=0;i<indentCount;i++) {
			writeTabCharacter(buffer);
		}
	}
	
	/**
	 * Writes out a New Line Character ("\n").
	 * 
	 * @param buffer
	 * 			The <i>StringBuffer</i> to write the NEWLINE_CHARACTER to
	 */
	public static void writeNewLineCharacter(StringBuffer buffer) {
		buffer.append(NEWLINE_CHARACTER);
	}
	
	/**
	 * Writes out a Tab Character to the buffer for indentation purposes.
	 * 
	 * @param buffer
	 * 			The <i>StringBuffer</i> to write to.
	 */
	public static void writeTabCharacter(StringBuffer buffer) {
		buffer.append(TAB_CHARACTER);
	}	
	
	/**
	 * Validate if the name given can be used as an XML attribute name
	 * @param name the name to validate
	 * @return true if the name can be used as an XML attribute, false if not
	 */
	public static boolean validXMLName(String name) {
		if (name == null) {
			return false;
		}
		// The reserved-name check runs first, so a name it rejects is refused even if it fits the
		// name pattern. A null name is refused before either check.
		if (xmlCharsPattern.matcher(name).matches()){
			return false;
		}
		// matches() requires the whole name to fit: a letter or underscore first, then only
		// letters, digits, '-', '_' or '.'.
		if (nameCharsPattern.matcher(name).matches()){
			return true;
		}
		return false;	
		
	}
	
	/**
	 * Utility method to provide a single source for handling the I/O exceptions.
	 * 
	 * @param writer
	 * 			The <i>Writer</i> to write output to
	 * @param output
	 * 			The <i>String</i> value to be written.
	 * @throws MarshallingException
	 */
	private static void write(Writer writer, String output) throws MarshallingException {
		try {
			// IOException becomes MarshallingException so callers handle one exception type. Each
			// builder method assembles its full text first and writes it in a single call.
			writer.write(output);
		} catch (IOException e) {
			throw new MarshallingException(e);
		}
		
	}
}
