package com.ibm.team.calm.foundation.common;

import com.ibm.team.calm.foundation.common.internal.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Use this class when you simply need to build and write the XML without the need for a document context.
 * <p/>
 * Although the interface for this class should allow it to dispatch SAX events directly to the output, this function
 * is not currently implemented. 
 *
 */
public class XMLHelper implements IResponseContent {
  
  public static final String EMPTY = ""; //$NON-NLS-1$
  
  /**
   * Thrown by getString, wrapping transformer, SAX and encoding failures.
   */
  public static class XMLSerializeException extends Exception {
    private static final long serialVersionUID = 1L;

    public XMLSerializeException(Exception e) {
      super(e);
    }

    public XMLSerializeException(String text) {
		super(text);
	}
  }
  
  /**
   * Shared by all instances. It is declared as Attributes, so callers cannot add to it through
   * this field.
   */
  public static final Attributes NO_ATTRIBUTES = new AttributesImpl();
  
  private static final int EXPECTED_SIZE = 8192;
  
  /**
   * Null until the first serialization; afterwards it holds the finished document.
   */
  private ByteArrayOutputStream fOutputStream;
  private String fDefaultNamespace;
  /**
   * Namespaces that get a prefix mapping on the root element. Being a set, repeated use declares
   * each URI once.
   */
  private final Set<String> fUsedNamespaces = new HashSet<String>();
  private final ContentType fContentType;
  private final Charset fCharset;
  /**
   * Holds Record instances for element starts and ends and String instances for text, in document
   * order.
   */
  private final List<Object> fRecords;
  private CustomNamespaceContext fNamespaceContext;
  
  /**
   * One element start (add) or end event. End events carry null attributes.
   */
  private static class Record {
    
    /**
     * True for add, false for end.
     */
    private final boolean fIdAdd;
    
    private final String fNsUri;
    
    private final String fLocalName;
    
    private final String fQName;
    
    private final Attributes fAttributes;
    
    public Record(boolean idAdd, String nsUri, String localName, String qName, Attributes attributes) {
      fIdAdd = idAdd;
      fNsUri = nsUri;
      fLocalName = localName;
      fQName = qName;
      fAttributes = attributes;
    }
    
    public boolean isAdd() {
      return fIdAdd;
    }
    
    public String getNsUri() {
      return fNsUri;
    }
    
    public String getLocalName() {
      return fLocalName;
    }
    
    public String getQName() {
      return fQName;
    }
    
    public Attributes getAttributes() {
      return fAttributes;
    }
    
  }
  
  public XMLHelper(ContentType contentType, Charset charset) {
    fContentType = contentType;
    fCharset = charset;
    fOutputStream = null;
    fRecords = new ArrayList<Object>();
    fNamespaceContext = Namespaces.createDefaultContext();
  }
  
  /**
   * This context replaces the default one and decides every prefix used in qNames and prefix
   * mappings.
   */
  public XMLHelper(ContentType contentType, Charset charset, CustomNamespaceContext namespaceContext) {
    this(contentType, charset);
    fNamespaceContext = namespaceContext;
  }
    
  public void setDefaultNamespaceURI(String nsUri) {
    fDefaultNamespace = nsUri;
  }
  
  public XMLHelper startDocument() {
    // Do nothing
    return this;
  }
  
  public XMLHelper endDocument() {
    // Do nothing
    return this;
  }
  
  /**
   * Records the event as given, without registering nsUri for a prefix mapping or computing a
   * qName; callers do both.
   */
  protected XMLHelper startElement(String nsUri, String localName, String qName, Attributes attributes) {
    fRecords.add(new Record(true, nsUri, localName, qName, attributes));
    return this;
  }

  protected XMLHelper endElement(String nsUri, String localName, String qName) {
    fRecords.add(new Record(false, nsUri, localName, qName, null));
    return this;
  }
  
  /**
   * The element will be added in whatever namespace is specified by the default namespace URI. This allows easily
   * generating unqualified element names along with generating elements in the default URI.
   * 
   * @param element
   * @param attributes
   * @return this
   */
  public XMLHelper startElement(String element, Attributes attributes) {
    // Namespace and local name are empty and the string is used as the qName, written as is. It
    // falls in whatever namespace is bound to the empty prefix.
    return startElement(EMPTY, EMPTY, element, attributes);
  }
  
  /**
   * The element will be added in whatever namespace is specified by the default namespace URI. This allows easily
   * generating unqualified element names along with generating elements in the default URI.
   * 
   * @param element
   * @return this
   */
  public XMLHelper startElement(String element) {
    return startElement(element, NO_ATTRIBUTES);
  }
  
  /**
   * Import the metamodel {@link Property} as an element name to the current {@link XMLHelper} operation. This method does
   * not set any attributes.
   */
  public XMLHelper startElement(Property property) {
    return startElement(property.getNamespaceURI(), property.getName());
  }
  
  /**
   * This operation enters a new namespace particle for the specified element. It constructs an appropriate qName from
   * the nsUri and the namespace context.
   * 
   * @see #declareNS(String...)
   * @param nsUri
   * @param element
   * @return this
   */
  public XMLHelper startElement(String nsUri, String element) {
    return startElement(nsUri, element, NO_ATTRIBUTES);
  }
  
	public XMLHelper startElement(Property property, Attributes attributes) {
		return startElement(property.getNamespaceURI(), property.getName(), attributes);
	}
	
  /**
   * This operation enters a new namespace particle for the specified element. It constructs an appropriate qName from
   * the nsUri and the namespace context.
   * 
   * @see #declareNS(String...)
   * @param nsUri
   * @param element
   * @param attributes
   * @return this
   */
  public XMLHelper startElement(String nsUri, String element, Attributes attributes) {
    // A null namespace falls back to the unqualified form instead of reaching qualify, which
    // dereferences nsUri.
    if (nsUri == null) {
      startElement(element, attributes);
      return this;
    }
    fUsedNamespaces.add(nsUri);
    final String qName = qualify(nsUri, element);
    fRecords.add(new Record(true, nsUri, element, qName, attributes));
    return this;
  }
  
  
  public XMLHelper element(Property property, Attributes attributes) {
    return element(property.getNamespaceURI(), property.getName(), attributes);
  }
  
  /**
   * Create an element using startElement(String, String, Attributes) followed by endElement(String, String).
   * 
   * @see #startElement(String, String, Attributes)
   * @see #endElement(String, String)
   * @param nsUri
   * @param element
   * @param attributes
   * @return this
   */
  public XMLHelper element(String nsUri, String element, Attributes attributes) {
    // nsUri must not be null here: there is no fallback, and qualify calls nsUri.equals.
    fUsedNamespaces.add(nsUri);
    final String qName = qualify(nsUri, element);
    
    startElement(nsUri, element, qName, attributes);
    endElement(nsUri, element, qName);
    return this;
  }
  
  
  public XMLHelper textElement(Property property, String text) {
    return textElement(property.getNamespaceURI(), property.getName(), text);
  }
  
  /**
   * Create a text element with no attributes using startElement(String,String,Attributes), characters(String), and
   * endElement(String,String).
   * 
   * @param nsUri
   * @param element
   * @param text
   * @return this
   * @see #startElement(String, String, Attributes)
   * @see #characters(String)
   * @see #endElement(String, String)
   */
  public XMLHelper textElement(String nsUri, String element, String text) {
    return textElement(nsUri, element, null, text);
  }
  
  
  public XMLHelper textElement(Property property, Attributes attributes, String text) {
    return textElement(property.getNamespaceURI(), property.getName(), attributes, text);
  }
  
  /**
   * Create a text element using startElement(String,String,Attributes), characters(String), and
   * endElement(String,String).
   * 
   * @param nsUri
   * @param element
   * @param attributes
   * @param text
   * @return this
   * @see #startElement(String, String, Attributes)
   * @see #characters(String)
   * @see #endElement(String, String)
   */
  public XMLHelper textElement(String nsUri, String element, Attributes attributes, String text) {
    fUsedNamespaces.add(nsUri);
    final String qName = qualify(nsUri, element);
    
    startElement(nsUri, element, qName, attributes);
    characters(text);
    endElement(nsUri, element, qName);
    return this;
  }
  
  public XMLHelper endElement(String element) {
    return endElement(EMPTY, EMPTY, element);
  }
  
	public XMLHelper endElement(Property property) {
		return endElement(property.getNamespaceURI(), property.getName());
	}  
  
  public XMLHelper endElement(String nsUri, String element) {
    if (nsUri == null) {
      endElement(element);
      return this;
    }
    // Gives the same qName as the matching start only while the default namespace and context stay
    // unchanged in between.
    final String qName = qualify(nsUri, element);
    endElement(nsUri, element, qName);
    return this;
  }
  
  public XMLHelper characters(final String value) {
    // Null text is dropped; an empty string is still recorded.
    if (value != null) {
      fRecords.add(value);
    }
    return this;
  }
  
  public AttributesImpl createAttribute(Property property, String value) {
    return createAttribute(property.getNamespaceURI(), property.getName(), value);
  }

  public AttributesImpl createAttribute(String nsUri, String name, String value) {
    AttributesImpl attributes = new AttributesImpl();
    addAttribute(attributes, nsUri, name, value);
    return attributes;
  }
  
  public AttributesImpl createAttribute(String name, String value) {
    AttributesImpl attributes = new AttributesImpl();
    // The attribute is unqualified, with an empty type.
    attributes.addAttribute(EMPTY, EMPTY, name, EMPTY, value);
    return attributes;
  }
  
  /**
   * The specified type must be locatable using the namespace utility to generate an appropriate qName for the
   * constructed {@link Attributes}. This name is the only variant discussed or documented since the only situation in
   * which a qName is needed is for a default namespace which we declare to have no name.
   * <p/>
   * See also {@link #startElement(String)}.
   *
   * @param attributes
   * @param property
   * @param value
   * @see #startElement(String)
   */
  public void addAttribute(AttributesImpl attributes, Property property, String value) {
    addAttribute(attributes, property.getNamespaceURI(), property.getName(), value);
  }
  
  /**
   * The specified type must be locatable using the namespace utility to generate an appropriate qName for the
   * constructed {@link Attributes}. This name is the only variant discussed or documented since the only situation in
   * which a qName is needed is for a default namespace which we declare to have no name.
   * <p/>
   * See also {@link #startElement(String)}.
   * 
   * @param attributes
   * @param nsUri
   * @param name
   * @param value
   * @see #startElement(String)
   */
  public void addAttribute(AttributesImpl attributes, String nsUri, String name, String value) {
    // Registering the URI puts its prefix mapping on the root element even if no element uses that
    // namespace.
    fUsedNamespaces.add(nsUri);
    final String qName = qualify(nsUri, name);
    attributes.addAttribute(nsUri, name, qName, EMPTY, value);
  }
  
  public void addAttribute(AttributesImpl attributes, String name, String value) {
    attributes.addAttribute(EMPTY, EMPTY, name, EMPTY, value);
  }
  
  @Override
public Charset getCharset() {
    return fCharset;
  }
  
  @Override
public ContentType getContentType() {
    return fContentType;
  }
  
  /**
   * Serializes all buffered records in one pass on the first call and caches the bytes. Elements,
   * text or namespaces added after the first write or getString are not in later output.
   */
  private ByteArrayOutputStream getOutputStream() throws TransformerConfigurationException, SAXException {
    if (fOutputStream == null) {
      fOutputStream = new ByteArrayOutputStream(EXPECTED_SIZE);
      // The writer encodes into the buffered stream, which reaches the byte array only once
      // flushed; see the close below.
      final BufferedOutputStream ensure = new BufferedOutputStream(fOutputStream);
      final OutputStreamWriter out = new OutputStreamWriter(ensure, fCharset);
      final StreamResult result = new StreamResult(out);
      final SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
      final TransformerHandler handler = tf.newTransformerHandler();
      final Transformer transformer = handler.getTransformer();
      // Keeps the encoding named in the XML declaration equal to the charset the writer really
      // uses, so declared and actual bytes agree.
      transformer.setOutputProperty(OutputKeys.ENCODING, fCharset.name());
      transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
      handler.setResult(result);
      handler.startDocument();
      // Every prefix mapping is started before the first element, so all xmlns declarations land
      // on the root element. A namespace first used deep in the tree is still declared there.
      if (fDefaultNamespace != null) {
        // The default namespace is bound to the empty prefix, which matches qualify returning the
        // bare local name for it.
        handler.startPrefixMapping(EMPTY, fDefaultNamespace);
      }
      for (String nsUri : fUsedNamespaces) {
        final String prefix = fNamespaceContext.getPrefix(nsUri);
        handler.startPrefixMapping(prefix, nsUri);
      }
      // Records replay in insertion order, so the caller must balance and nest start and end
      // calls; nothing here checks it.
      for (Object object : fRecords) {
        if (object instanceof Record) {
          final Record data = (Record) object;
          if (data.isAdd()) {
            handler.startElement(data.getNsUri(), data.getLocalName(), data.getQName(), data.getAttributes());
          } else {
            handler.endElement(data.getNsUri(), data.getLocalName(), data.getQName());
          }
          
        } else {// string
          // Text is sanitized here, at serialization time, so the stored records keep the raw
          // strings.
          final String value = sanitizeXmlString((String) object);
          handler.characters(value.toCharArray(), 0, value.length());
        }
      }
      handler.endDocument();
      // Closing flushes the writer and the buffer into the byte array; without it the tail of the
      // document could be missing. Closing a ByteArrayOutputStream has no effect, so it stays
      // readable.
      StreamUtils.silentClose(out);
    }
    return fOutputStream;
  }
  
  @Override
public void write(OutputStream outputStream) throws IOException {
    // With no records nothing is written, not even an XML declaration.
    if (!fRecords.isEmpty()) {
      try {
        getOutputStream().writeTo(outputStream);
      } catch (TransformerConfigurationException e) {
        // Only the cause's message is carried into the IOException.
        throw new IOException(e.getMessage());
      } catch (SAXException e) {
        throw new IOException(e.getMessage());
      }
    }
  }
  
  /**
   * Makes a local copy of the stream. This is a rather expensive operation.
   * 
   * @return A string representation of the document content.
   * @see #write(OutputStream)
   * @throws XMLSerializeException
   */
  public String getString() throws XMLSerializeException {
    try {
      return getOutputStream().toString(fCharset.toString());
    } catch (TransformerConfigurationException e) {
      throw new XMLSerializeException(e);
    } catch (SAXException e) {
      throw new XMLSerializeException(e);
    } catch (UnsupportedEncodingException e) {
      throw new XMLSerializeException(e);
    }
  }
  
  /**
   * The default namespace needs no prefix. With default "urn:a", qualify("urn:a", "x") gives "x".
   * Other URIs get their prefix from the context.
   */
  private String qualify(final String nsUri, final String localName) {
    if (nsUri.equals(fDefaultNamespace)) {
      return localName;
    }
    return fNamespaceContext.qualify(nsUri, localName);
  }
  
  /**
   * Signal that the full set of uris will be needed by the document being built.
   * <p/>
   * The point of this method is to guarantee that the xmlns attributes are set up on the root node for documents with
   * a root node.
   * 
   * @param nsUris
   */
  public void declareNS(String... nsUris) {
    for (String nsUri : nsUris) {
      fUsedNamespaces.add(nsUri);
    }
  }

  /**
   * Ensures that no invalid characters make it into XML.
   * 
   * @param xmlString
   * @return sanitized string that is safe to add to xml
   */
  public static String sanitizeXmlString(String xmlString) {
    // Null and empty input are returned unchanged.
    if (xmlString == null || xmlString.isEmpty()) {
      return xmlString;
    }
    
    StringBuffer result = new StringBuffer();
    
    XmlCharacterRule rule = new XmlCharacterRule();
    // Iterates UTF-16 units, so each value is below 0x10000 and the rule's supplementary branch is
    // never reached from here. Surrogate halves fall outside every removed range and pass through
    // unchanged.
    for (int index = 0; index < xmlString.length(); index++) {
      int unicodeChar = xmlString.charAt(index);
      String replacement = rule.replacement(unicodeChar);
      if (replacement != null) {
        result.append(replacement);
      } else {
        result.append((char) unicodeChar);
      }
    }
    return result.toString();
  }

  /**
   * The rule returns this to mean "drop the character"; null means keep it.
   */
  private static final String EMPTY_STRING = new String();
  
  public static class XmlCharacterRule {    
    /**
     * See http://www.w3.org/TR/REC-xml/#charsets
     * 
     * @param c the character to be evaluated
     * @return the string to replace this character with, or null if the character is kept
     */
    public String replacement(int c) {
      // Returns the empty string to drop c, or null to keep it. NUL is never allowed in XML.
      if (c == 0) { 
        return EMPTY_STRING;
      }
      
      /*
       * [2]- Char ::= #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
       */
      if (c < 0x10000) {
        if (c < 0xa0) {
          if (inRange(c, 1, 8)) { // 9 and a are legal
            return EMPTY_STRING;
          }
          if (inRange(c, 0xb, 0xc)) { // d is legal
            return EMPTY_STRING;
          }
          if (inRange(c, 0xe, 0x1f)) {  
            return EMPTY_STRING;
          }
          if (inRange(c, 0x7f, 0x84)) {// 85 is legal
            return EMPTY_STRING;
          }
          if (inRange(c, 0x86, 0x9f)) { // a0 is legal  
            return EMPTY_STRING;
          }
        } else {
          // Removes the noncharacters 0xFDD0 to 0xFDDF.
          if (inRange(c, 0xfdd0, 0xfddf)) { 
            return EMPTY_STRING;
          }
        }
      } else if (c <= 0x10ffff) {
        // verify not of form ??:1111 or ??:1110
        if ( ((c & 0xfffe) == 0xfffe) || ((c & 0xffff) == 0xffff && (c>>16) <= 0x10)) {
          // Removes the last two code points of each supplementary plane, e.g. 0x1FFFE, 0x1FFFF
          // and 0x10FFFF. Values above 0x10FFFF are kept.
          return EMPTY_STRING;
        }
      }
      
      return null;
    }
  
    /**
     * @param start
     * @param min
     * @param max
     * @return true if start is within range (inclusive) 
     */
    private boolean inRange(int start, int min, int max) {
      if (min <= start && start <= max) {
        return true;
      }
      return false;
    }

  }
  
}
