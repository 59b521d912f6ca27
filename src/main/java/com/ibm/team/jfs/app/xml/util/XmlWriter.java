/*
 * Serializes XML from SAX-style calls, DOM nodes or raw byte fragments into a byte sink, which is
 * either held in memory or streamed to a caller's OutputStream. Every call checks and advances a
 * single State field. startDocument is the only way out of NEW. startElement leaves its start tag
 * open so namespace declarations can still join it, and characters, comments, processing
 * instructions, CDATA and endElement finish that tag before writing. Three parallel stacks record
 * the open element names, whether each element holds text, and the prefixes bound at each level;
 * startElement pushes all three and endElement pops them together. endDocument closes whatever is
 * still open, and toString decodes what was buffered.
 */
package com.ibm.team.jfs.app.xml.util;

import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * XmlWriter is a SAX2 ContentHandler implementation that writes XML to a
 * buffer or directly to an OutputStream.
 * 
 */
@SuppressWarnings("nls")
public class XmlWriter implements ContentHandler, DTDHandler, LexicalHandler {

    private static final String XML_LT = "<";

    private static final String XML_GT = ">";

    private static final String XML_EQ = "=";

    private static final String XML_NL = "\n";

    private static final String XML_SLASH = "/";

    private static final String XML_COLON = ":";

    private static final String XML_SPACE = " ";

    private static final String XML_QUOTE = "\"";

    private static final String XML_PI_START = "<?";

    private static final String XML_PI_END = "?>";

    private static final String XML_COMMENT_START = "<!--";

    private static final String XML_COMMENT_END = "-->";

    private static final String XML_CDATA_START = "<![CDATA[";

    private static final String XML_CDATA_END = "]]>";

    private static final String XML_XMLNS = "xmlns";

    /**
     * A null namespace; the writer compares namespaceURI against it by reference, which amounts to
     * a null check.
     */
    public static final String NO_NAMESPACE = null;

    /**
     * A null list; startElement and updateNamespaceStack compare against it, so passing it skips
     * both attribute writing and xmlns tracking.
     */
    public static final List<Attribute> NO_ATTRIBUTES = null;

    /**
     * When true, startDocument writes no XML declaration, but it must still be called to leave
     * NEW, because startElement and toString reject that state.
     */
    private boolean fragment = false;

    /**
     * Charset name written into the XML declaration, used to turn text into bytes (including in
     * ByteBuffer.append(String)) and used by toString to decode the bytes again.
     */
    private String encoding = HttpUtil.CharsetEncoding.UTF8.toString();

    /*
     * elementStack records the open elements in order to match element nesting.
     */
    private Stack<String> elementStack = new Stack<String>();

    /*
     * mixedStack matches elements in elementStack and tracks whether the
     * content added inside the open element is mixed-mode (containing both
     * characters and elements).
     */
    private Stack<Boolean> mixedStack = new Stack<Boolean>();

    /*
     * namespaceStack matches elements in elementStack and tracks with a HashMap
     * namespaces that were declared at that level of nesting.
     */
    private Stack<Map<String, String>> namespaceStack = new Stack<Map<String, String>>();

    /**
     * NEW until startDocument; DOC after it, before any element (and again after insertNode
     * finishes a tree); PI after a processing instruction; ELEMENT after a start tag; IN_ELEMENT
     * once the innermost element holds text; END_ELEMENT after an end tag whose parent holds no
     * text; IN_CDATA between startCDATA and endCDATA; DONE after endDocument.
     */
    private static enum State {
        NEW, PI, DOC, ELEMENT, IN_ELEMENT, END_ELEMENT, IN_CDATA, DONE
    }

    /**
     * Every public write method checks this first and throws IllegalStateException for a state it
     * does not accept.
     */
    private State state = State.NEW;

    /**
     * Receives all output except CDATA content, which is staged in cdataBuffer2 until endCDATA.
     */
    private ByteBuffer documentBuffer = null;

    /**
     * State saved by startCDATA and restored by endCDATA.
     */
    private State cdataPrior = State.NEW;

    /**
     * In-memory buffer for CDATA characters; startCDATA creates it, and endCDATA copies it into
     * documentBuffer and sets it to null.
     */
    private ByteBuffer cdataBuffer2 = null;

    /**
     * True while the last start tag has been written without its closing '>', so
     * startPrefixMapping can still add declarations to it; closeOpenElement writes the '>' and
     * clears the flag.
     */
    private boolean closeElement = false;

    /**
     * Constructor for XmlWriter that writes the document directly to the
     * output stream as content is added.
     * 
     * @param os
     *            OutputStream where to write the document.
     */
    public XmlWriter( OutputStream os )
    {
        // Output goes straight to os as each piece is appended; toString can then return text only
        // when os is a ByteArrayOutputStream.
        this.documentBuffer = new ByteBuffer( os );
    }

    /**
     * Constructor for XmlWriter using an OutputStream for incremental output.
     * 
     * @param os
     *            OutputStream where to write the document.
     * @param fragment
     *            true if no XML PI is to be written (there is no document
     *            element or the fragment will be inserted into an existing
     *            document).
     */
    public XmlWriter( OutputStream os, boolean fragment )
    {
        this.fragment = fragment;
        this.documentBuffer = new ByteBuffer( os );
    }

    /**
     * Constructor for XmlWriter that writes to an internal ByteBuffer of
     * default size.
     * 
     * @param fragment
     *            true if no XML PI is to be written (there is no document
     *            element or the fragment will be inserted into an existing
     *            document).
     */
    public XmlWriter( boolean fragment )
    {
        this.fragment = fragment;
        // A positive size selects the in-memory ByteArrayOutputStream mode of ByteBuffer.
        this.documentBuffer = new ByteBuffer( ByteBuffer.SIZE_DEFAULT );
    }

    /**
     * Constructor for XmlWriter that writes to an internal ByteBuffer of
     * default size.
     */
    public XmlWriter()
    {
        this.documentBuffer = new ByteBuffer( ByteBuffer.SIZE_DEFAULT );
    }

    /*************************************************************************
     * ContentHandler Methods
     ************************************************************************/

    @Override
    public void startDocument() throws SAXException
    {
        // Only NEW and PI are accepted, so a second startDocument after DOC throws; with fragment
        // set nothing is written, but the state still moves to DOC.
        if( ( state == State.NEW ) || ( state == State.PI ) ) {
            if( !fragment ) {
                /*
                 * Output the XML PI.
                 */
                try {
                    // The declaration carries the encoding field, so its label names the same
                    // charset that is used to produce the bytes.
                    documentBuffer.append( XML_PI_START + "xml version" + XML_EQ + XML_QUOTE + "1.0" + XML_QUOTE + " " + "encoding"
                        + XML_EQ + XML_QUOTE + encoding + XML_QUOTE + XML_PI_END + XML_NL );
                }
                catch( IOException e ) {
                    // Only an unknown encoding name arrives here as an IOException; a stream write
                    // failure is a SAXException from ByteBuffer.append and propagates to the
                    // caller.
                    System.err.println( e.getMessage() );
                }
            }
            state = State.DOC;
        } else {
            throw new IllegalStateException( "endDocument called, state == " + state.name() );
        }
    }

    /**
     * Inserts an XML fragment into the document. The fragment must be valid XML
     * fragment with balanced nodes.
     * 
     * @param xml
     */
    public void insertFragment( byte[] xml )
    {
        try {
            // The bytes are written as given, with no state check and no change to the stacks; if
            // closeElement is still set, they land before the pending '>' of the open start tag.
            // Every failure, including a stream error, is only printed.
            documentBuffer.append( xml );
        }
        catch( Exception e ) {
            System.err.println( e.getMessage() );
        }
    }

    /**
     * Inserts an XML fragment into the document. The fragment must be valid XML
     * fragment with balanced nodes.
     * 
     * @param xml
     */
    public void insertFragment( String xml, String encoding )
    {
        try {
            // The string is encoded with the given charset, which may differ from the document's
            // encoding field.
            documentBuffer.append( xml, encoding );
        }
        catch( Exception e ) {
            System.err.println( e.getMessage() );
        }
    }

    /**
     * Replays a DOM subtree through the writer's own SAX-style methods, so the nodes pass the same
     * state checks and text escaping as content added by hand.
     */
    private void insertNodeInternal( Node existing )
        throws DOMException, SAXException
    {
        switch( existing.getNodeType() ) {
        case Node.ELEMENT_NODE:
        {
            Element element = (Element)existing;
            /*
             * Recurse the nodes, inserting actual nodes.
             */
            List<Attribute> attrs = new ArrayList<Attribute>();
            // Every DOM attribute, xmlns declarations included, becomes an Attribute that carries
            // its qName, so startElement both writes it and registers any namespace it declares.
            for( int i = 0; i < element.getAttributes().getLength(); i++ ) {
                Attr attr = (Attr)element.getAttributes().item( i );
                Attribute real = new Attribute( attr.getNamespaceURI(), attr.getLocalName(), attr.getNodeName(), attr.getNodeValue() );
                attrs.add( real );
            }
            try {
                // A SAXException from the start tag is dropped, and the children are still
                // written.
                startElement( element.getNamespaceURI(), element.getLocalName(), element.getNodeName(), attrs );
            }
            catch( SAXException e ) {
                // ignore
            }
            NodeList children = element.getChildNodes();
            for( int i = 0; i < children.getLength(); i++ ) {
                Node node = children.item( i );
                // Only these five child kinds are replayed; any other node type, such as an entity
                // reference, is skipped without notice.
                switch( node.getNodeType() ) {
                case Node.ELEMENT_NODE:
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                case Node.PROCESSING_INSTRUCTION_NODE:
                case Node.COMMENT_NODE:
                    insertNodeInternal( node );
                    break;
                }
            }
            try {
                endElement( element.getNamespaceURI(), element.getLocalName(), element.getNodeName() );
            }
            catch( SAXException e ) {
                System.err.println( e.getMessage() );
            }
            break;
        }
        case Node.TEXT_NODE:
        {
            Text text = (Text)existing;
            // The String overload escapes &, < and > before writing.
            characters( text.getTextContent() );
            break;
        }
        case Node.CDATA_SECTION_NODE:
        {
            CDATASection cdata = (CDATASection)existing;
            // The CDATA text also goes through the escaping String overload before it is staged in
            // cdataBuffer2.
            startCDATA();
            characters( cdata.getTextContent() );
            endCDATA();
            break;
        }
        case Node.PROCESSING_INSTRUCTION_NODE:
        {
            ProcessingInstruction pi = (ProcessingInstruction)existing;
            // processingInstruction refuses the target xml and leaves the writer in PI state.
            processingInstruction( pi.getTarget(), pi.getTextContent() );
            break;
        }
        case Node.COMMENT_NODE:
        {
            Comment comment = (Comment)existing;
            comment( comment.getTextContent() );
            break;
        }
        }
    }

    /**
     * Inserts a W3C DOM node into the document. The accepted node type
     * depends on the writer's current state.
     * <p>
     * If the writer is in the PI state and the node being added is not a
     * document or processing instruction node then an exception will be
     * raised.
     * 
     * @param existing
     *            The W3C DOM node to insert into the document.
     */
    public void insertNode( Node existing )
    {
        // The node type allowed depends on the state; IN_CDATA has no case, so the call then
        // returns without writing anything.
        switch( state ) {
        case NEW:
            /*
             * Only a document or processing instruction node is allowed; the
             * start of the document is added first.
             */
            if( ( existing.getNodeType() == Node.DOCUMENT_NODE ) || ( existing.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE ) ) {
                try {
                    // The declaration (unless fragment is set) is written before the root element
                    // is replayed.
                    startDocument();
                }
                catch( SAXException e ) {
                    System.err.println( e.getMessage() );
                }
                Document document = (Document)existing;
                try {
                    insertNodeInternal( document.getDocumentElement() );
                }
                catch( DOMException e ) {
                    System.err.println( e.getMessage() );
                }
                catch( SAXException e ) {
                    System.err.println( e.getMessage() );
                }
                // Resetting to DOC after the root is closed lets a following insertNode or
                // startElement take the DOC path again.
                state = State.DOC;
            } else {
                throw new IllegalStateException( "Expecting document/processing instruction node." );
            }
            break;
        case PI:
            /*
             * Only a document or processing instruction node is expected here;
             * inserting it is not supported.
             */
            if( ( existing.getNodeType() != Node.DOCUMENT_NODE ) && ( existing.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE ) ) {
                throw new IllegalStateException( "Expecting document/processing instruction node." );
            }
            throw new UnsupportedOperationException( "not implemented." );
        case DOC:
            /*
             * With an open document/no current node, the inserted node must be
             * an element.
             */
            if( existing.getNodeType() == Node.ELEMENT_NODE ) {
                try {
                    // In DOC state the element becomes a top-level element of the output.
                    insertNodeInternal( existing );
                }
                catch( DOMException e ) {
                    System.err.println( e.getMessage() );
                }
                catch( SAXException e ) {
                    System.err.println( e.getMessage() );
                }
            } else {
                throw new IllegalStateException( "Expecting element node." );
            }
            break;
        case ELEMENT:
            if( existing.getNodeType() != Node.ATTRIBUTE_NODE ) {
                throw new IllegalStateException( "Expecting attribute node." );
            }
            throw new UnsupportedOperationException( "not implemented." );
        case IN_ELEMENT:
            if( existing.getNodeType() != Node.TEXT_NODE ) {
                throw new IllegalStateException( "Expecting text node." );
            }
            throw new UnsupportedOperationException( "not implemented." );
        case END_ELEMENT:
            if( ( existing.getNodeType() != Node.ELEMENT_NODE ) && ( existing.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE ) ) {
                throw new IllegalStateException( "Expecting element/processing instruction node." );
            }
            throw new UnsupportedOperationException( "not implemented." );
        case DONE:
            /*
             * Fail straightaway.
             */
            throw new IllegalStateException( "Cannot add content after endDocument()." );
        }
    }

    @Override
    public void endDocument() throws SAXException
    {
        // IN_ELEMENT and IN_CDATA are not accepted, so the innermost element must be closed after
        // its last text, and any CDATA section finished, before the document can be ended.
        if( ( state == State.PI ) || ( state == State.DOC ) || ( state == State.ELEMENT ) || ( state == State.END_ELEMENT ) ) {
            /*
             * Close the still open elements, innermost first, so that the
             * namespaceStack is unwound as well.
             */
            List<String> closeOut = new ArrayList<String>( elementStack.size() );
            // The names are copied innermost first, because endElement pops elementStack and would
            // disturb a loop over the stack itself; for example, [root, a, b] closes b, then a,
            // then root.
            for( int i = elementStack.size() - 1; i >= 0; i-- ) {
                closeOut.add( elementStack.get( i ) );
            }
            for( String element : closeOut ) {
                // endElement(String) passes the stored qName unchanged, so each generated end tag
                // matches its stack entry exactly.
                endElement( element );
            }
            state = State.DONE;
        } else {
            throw new IllegalStateException( "endDocument called, state == " + state.name() );
        }
    }

    @Override
    public void processingInstruction( String target, String data )
        throws SAXException
    {
        if( ( state == State.PI ) || ( state == State.DOC ) || ( state == State.ELEMENT ) || ( state == State.END_ELEMENT ) ) {
            // Only the exact lowercase target xml is refused.
            if( target.equals( "xml" ) ) {
                throw new IllegalArgumentException( "not legal to create a new XML PI" );
            }
            // A pending start tag is finished with '>' and a newline, so the PI is not written
            // inside it.
            closeOpenElement( true );

            try {
                // The output has the form <?target data ?> followed by a newline, and data is
                // written unescaped.
                documentBuffer.append( XML_PI_START + target + XML_SPACE + data + XML_SPACE + XML_PI_END + XML_NL );
            }
            catch( IOException e ) {
                System.err.println( e.getMessage() );
            }
            // PI state is then accepted by startElement, comment, startCDATA, another
            // processingInstruction and endDocument, but not by characters or endElement.
            state = State.PI;
        } else {
            throw new IllegalStateException( "processingInstruction called, state == " + state.name() );
        }
    }

    /**
     * Converts a map of attribute names to values into a List of Attribute.
     * 
     * @param atts
     *            attribute names mapped to their values.
     * @return List<Attribute> converted list of attributes.
     */
    public final List<Attribute> attributes( Map<String, String> atts )
    {
        // Each entry becomes an Attribute with only a local name and a value, so it is written
        // under that name in the map's iteration order; an xmlns key is written as a plain
        // attribute without registering a namespace, because its qName is null.
        List<Attribute> attrs = new ArrayList<Attribute>( atts.size() );
        for( String key : atts.keySet() ) {
            attrs.add( new Attribute( key, atts.get( key ) ) );
        }

        return attrs;
    }

    public void startElement( String qName ) throws SAXException
    {
        // Without a namespace, the qName doubles as the local name, and the null attribute list
        // skips both attribute loops.
        startElement( NO_NAMESPACE, qName, qName, NO_ATTRIBUTES );
    }

    public void startElement( String namespaceURI, String localName )
        throws SAXException
    {
        startElement( namespaceURI, localName, localName, NO_ATTRIBUTES );
    }

    public void startElement( String namespaceURI, String localName,
                              String qName )
        throws SAXException
    {
        startElement( namespaceURI, localName, qName, NO_ATTRIBUTES );
    }

    @Override
    public void startElement( String namespaceURI, String localName, String qName, Attributes atts )
        throws SAXException
    {
        // SAX Attributes are copied into Attribute objects, so both entry points share the
        // List-based implementation.
        List<Attribute> attrs = new ArrayList<Attribute>();
        for( int i = 0; i < atts.getLength(); i++ ) {
            attrs.add( new Attribute( atts.getURI( i ), atts.getLocalName( i ), atts.getQName( i ), atts.getValue( i ) ) );
        }
        startElement( namespaceURI, localName, qName, attrs );
    }

    /**
     * With nl false the text stays right against the tag: characters passes false, so an element
     * holding text comes out as <a>text</a> on one line.
     */
    private void closeOpenElement( boolean nl )
        throws SAXException
    {
        if( closeElement ) {
            try {
                if( nl ) {
                    documentBuffer.append( ">" + XML_NL );
                } else {
                    documentBuffer.append( ">" );
                }
            }
            catch( IOException e ) {
                System.err.println( e.getMessage() );
            }
            closeElement = false;
        }
    }

    /**
     * Writes '<qName', its attributes and any needed xmlns declarations, but leaves the tag open
     * through closeElement; each of the three stacks gains one entry.
     */
    public void startElement( String namespaceURI, String localName,
                              String qName, List<Attribute> atts )
        throws SAXException
    {
        // NEW, IN_CDATA and DONE are rejected; IN_ELEMENT is accepted, which lets mixed content
        // add a child after text.
        if( state == State.PI || state == State.DOC || state == State.ELEMENT || state == State.IN_ELEMENT || state == State.END_ELEMENT ) {
            // A parent's still-open start tag is finished first, with a newline.
            closeOpenElement( true );

            /*
             * Manage the namespaces.
             */
            updateNamespaceStack( namespaceURI, qName, atts );

            /*
             * Write the opening element.
             */
            if( !validQName( qName ) ) {
                /*
                 * This will not pass muster without a definition of the
                 * namespace. Pop and fail.
                 */
                namespaceStack.pop();
                // Popping the level pushed by updateNamespaceStack keeps namespaceStack the same
                // depth as elementStack, since nothing else was pushed for the rejected name.
                throw new IllegalArgumentException( "qName not valid '" + qName + "'." );
            }

            try {
                // No '>' is written yet; closeElement records that the tag is still open.
                documentBuffer.append( XML_LT + qName );
            }
            catch( IOException e ) {
                System.err.println( e.getMessage() );
            }

            /*
             * Write out the namespaces and attributes.
             */
            Map<String, String> xmlnsWritten = new HashMap<String, String>();
            if( atts != NO_ATTRIBUTES ) {
                for( Attribute attribute : atts ) {
                    if( attribute.getQName() != null ) {
                        // A qName starting with xmlns, such as xmlns or xmlns:a, is remembered in
                        // xmlnsWritten, keyed by its text before the first colon (the empty string
                        // when there is none), so the declaration loop below can see what the
                        // attributes already bound.
                        if( attribute.getQName().startsWith( "xmlns" ) ) {
                            /*
                             * Namespace is defined. Get the prefix.
                             */
                            int colon = attribute.getQName().indexOf( XML_COLON );
                            String prefix = colon >= 0 ? attribute.getQName().substring( 0, colon ) : "";
                            xmlnsWritten.put( prefix, XmlUtil.xmlSafe( attribute.getValue() ) );
                        }
                    }

                    // Attributes without a namespace are written under their local name, falling
                    // back to qName; namespaced ones are written under qName so their prefix is
                    // kept. Example: uri null, local name id and value 7 give id="7" after
                    // XmlUtil.xmlSafe.
                    if( ( attribute.getURI() == null ) || ( attribute.getURI().equals( "" ) ) ) {
                        try {
                            String name = attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getQName();
                            documentBuffer.append( XML_SPACE + name + XML_EQ + XML_QUOTE + XmlUtil.xmlSafe( attribute.getValue() ) + XML_QUOTE );
                        }
                        catch( IOException e ) {
                            System.err.println( e.getMessage() );
                        }
                    } else {
                        try {
                            documentBuffer.append( XML_SPACE + attribute.getQName() + XML_EQ + XML_QUOTE + XmlUtil.xmlSafe( attribute.getValue() ) + XML_QUOTE );
                        }
                        catch( IOException e ) {
                            System.err.println( e.getMessage() );
                        }
                    }
                }
            }
            // Declarations come from this element's own level, which updateNamespaceStack has just
            // pushed.
            Map<String, String> namespaces = namespaceStack.peek();
            for( String prefix : namespaces.keySet() ) {
                // The lookup uses the element's namespaceURI for every prefix, so a declaration is
                // skipped only when the first binding found for that namespace, in the attributes
                // or an enclosing level, has this same prefix.
                String existingMapping = getPrefixForNamespace( namespaceURI, xmlnsWritten );
                if( ( existingMapping == null ) || !existingMapping.equals( prefix ) ) {
                    // An empty or null prefix becomes a default declaration xmlns="uri", and any
                    // other prefix becomes xmlns:prefix="uri"; for example, a level {a -> urn:a}
                    // with no outer binding writes xmlns:a="urn:a".
                    if( ( prefix == null ) || ( prefix.equals( "" ) ) ) {
                        try {
                            documentBuffer.append( XML_SPACE + XML_XMLNS + XML_EQ + XML_QUOTE + namespaces.get( prefix ) + XML_QUOTE );
                        }
                        catch( IOException e ) {
                            System.err.println( e.getMessage() );
                        }
                    } else {
                        try {
                            documentBuffer.append( XML_SPACE + XML_XMLNS + XML_COLON + prefix + XML_EQ + XML_QUOTE + namespaces.get( prefix )
                                + XML_QUOTE );
                        }
                        catch( IOException e ) {
                            System.err.println( e.getMessage() );
                        }
                    }
                }
            }
            // With namespaceStack already pushed, these pushes keep the three stacks at the same
            // depth, and the new element starts out not mixed.
            elementStack.push( qName );
            mixedStack.push( Boolean.valueOf( false ) );
            state = State.ELEMENT;
            closeElement = true;
        } else {
            throw new IllegalStateException( "startElement called, state == " + state.name() );
        }
    }

    /**
     * A map is pushed for the new level even when it stays empty, so each namespaceStack entry
     * lines up with an elementStack entry that endElement pops with it.
     */
    private void updateNamespaceStack( String namespaceURI, String qName, List<Attribute> atts )
    {
        namespaceStack.push( new HashMap<String, String>() );
        Map<String, String> current = namespaceStack.peek();

        /*
         * Is the default element namespace in effect. If so, set it.
         */
        if( ( namespaceURI != NO_NAMESPACE ) && ( !namespaceURI.equals( "" ) ) ) {
            // The prefix is the qName's text before the first colon, or the empty string. Example:
            // ("urn:a", "item", "a:item") stores a -> urn:a, while ("urn:a", "item", "item")
            // stores "" -> urn:a.
            int colon = qName.indexOf( XML_COLON );
            String prefix = colon >= 0 ? qName.substring( 0, colon ) : "";
            current.put( prefix, namespaceURI );
        }

        /*
         * Is/are there namespaces declared in the attributes that need to be
         * written? If so, set.
         */
        if( atts != NO_ATTRIBUTES ) {
            for( Attribute attribute : atts ) {
                if( attribute.getQName() != null ) {
                    if( attribute.getQName().startsWith( "xmlns" ) ) {
                        /*
                         * Namespace is defined. Get the prefix.
                         */
                        int colon = attribute.getQName().indexOf( XML_COLON );
                        String prefix = colon >= 0 ? attribute.getQName().substring( 0, colon ) : "";
                        // The values go through XmlUtil.xmlSafe before they are stored, just as
                        // they do when startElement writes them.
                        current.put( prefix, XmlUtil.xmlSafe( attribute.getValue() ) );
                    }
                }
            }
        }

    }

    /**
     * Accepts a qName when its prefix (empty for none) is bound at any level, searching from the
     * innermost outward. Because updateNamespaceStack has just bound the element's own prefix, a
     * name with a non-empty namespaceURI always passes. Example: with levels {} and {"" -> urn:x},
     * "b:c" fails (one binding in total, no b), while "c" passes.
     */
    private boolean validQName( String qName )
    {
        int total = 0;
        int colon = qName.indexOf( XML_COLON );
        String prefix = colon >= 0 ? qName.substring( 0, colon ) : "";
        for( int i = namespaceStack.size() - 1; i >= 0; i-- ) {
            Map<String, String> current = namespaceStack.get( i );
            total += current.size();
            if( current.containsKey( prefix ) ) {
                return true;
            }
        }
        // When no level binds anything, every name is accepted, so a document that never declares
        // a namespace can still use prefixed names.
        if( total == 0 ) {
            return true;
        }
        return false;
    }

    /**
     * The & is replaced first, so the ampersands introduced by &lt; and &gt; are not escaped
     * again; "a<b&c" becomes "a&lt;b&amp;c". Quotes are left unchanged.
     */
    public void characters( String ch ) throws SAXException
    {
        /*
         * Make it XML-safe.
         */
        String escaped = ch.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
        characters( escaped.toCharArray(), 0, escaped.length() );
    }

    @Override
    public void characters( char[] ch, int start, int length )
        throws SAXException
    {
        // Text is accepted only inside an element. When a child closes in a parent that had no
        // text yet, the state is END_ELEMENT, so text after that child is refused.
        if( state == State.ELEMENT || state == State.IN_ELEMENT || state == State.IN_CDATA ) {
            closeOpenElement( false );
            // The range is checked against the array before substring. Example: an array of 5 with
            // start 3 and length 3 fails, because 6 > 5.
            if( ( start < 0 ) || ( length < 0 ) || ( start > ch.length ) || ( start + length > ch.length ) ) {
                throw new IllegalArgumentException( "start/length are invalid for characters." );
            }
            String actual = new String( ch ).substring( start, start + length );

            if( state == State.IN_CDATA ) {
                /*
                 * Characters in CDATA section will not be indented or
                 * otherwise altered.
                 */
                try {
                    // CDATA text is held back unescaped until endCDATA wraps it; cdataBuffer2's
                    // append(String) uses the encoding field.
                    cdataBuffer2.append( actual );
                }
                catch( IOException e ) {
                    System.err.println( e.getMessage() );
                }
            } else {
                try {
                    documentBuffer.append( actual, encoding );
                }
                catch( IOException e ) {
                    System.err.println( e.getMessage() );
                }
                // Marking the innermost element as mixed makes endElement of a later child return
                // to IN_ELEMENT, so text may follow that child.
                state = State.IN_ELEMENT;
                mixedStack.pop();
                mixedStack.push( new Boolean( true ) );
            }
        } else {
            throw new IllegalStateException( "characters called, state == " + state.name() );
        }
    }

    public void ignorableWhitespace( String ch ) throws SAXException
    {
        ignorableWhitespace( ch.toCharArray(), 0, ch.length() );
    }

    @Override
    public void ignorableWhitespace( char[] ch, int start, int length )
        throws SAXException
    {
        // Whitespace goes through characters unchanged, so the same state rules apply and nothing
        // is escaped.
        characters( ch, start, length );
    }

    /**
     * Closes by qName alone; endDocument uses this overload to close whatever is still open.
     */
    public void endElement( String qName ) throws SAXException
    {
        endElement( NO_NAMESPACE, qName, qName );
    }

    public void endElement( String namespaceURI, String localName )
        throws SAXException
    {
        endElement( namespaceURI, localName, localName );
    }

    @Override
    public void endElement( String namespaceURI, String localName,
                            String qName )
        throws SAXException
    {
        // NEW, DOC, PI, IN_CDATA and DONE are rejected.
        if( ( state == State.ELEMENT ) || ( state == State.IN_ELEMENT ) || ( state == State.END_ELEMENT ) ) {
            /*
             * Ensure that the element being closed is currently opened.
             */
            String current = elementStack.peek();
            // Names must match exactly, prefix included; closing item while a:item is on top
            // throws. With no element open, the peek above throws EmptyStackException.
            if( !current.equals( qName ) ) {
                throw new IllegalStateException( "endElement '" + qName + "' does not match currently open node '" + current + "'." );
            }

            // An open tag is finished with a newline first, so an element with no content is
            // written as <a>, a newline and </a>, never as <a/>.
            closeOpenElement( true );
            try {
                documentBuffer.append( XML_LT + XML_SLASH + qName + XML_GT + XML_NL );
            }
            catch( IOException e ) {
                System.err.println( e.getMessage() );
            }
            // The three stacks are popped together, which also discards the prefixes declared for
            // this element.
            elementStack.pop();
            mixedStack.pop();
            namespaceStack.pop();

            boolean mixed = false;
            try {
                // The parent's mixed flag chooses the next state. After the root closes the stack
                // is empty, the EmptyStackException is swallowed, and the state becomes
                // END_ELEMENT.
                mixed = mixedStack.peek().booleanValue();
            }
            catch( EmptyStackException ex ) {
            }
            if( mixed ) {
                state = State.IN_ELEMENT;
            } else {
                state = State.END_ELEMENT;
            }
        } else {
            throw new IllegalStateException( "endElement called, state == " + state.name() );
        }
    }

    /**
     * The declaration is appended straight to documentBuffer, so it lands inside a start tag only
     * when called while that tag is still open, after startElement and before any content; the
     * mapping is stored on the innermost level.
     */
    @Override
    public void startPrefixMapping( String prefix, String uri )
        throws SAXException
    {
        /*
         * Only declare the prefix when the namespace is not already bound to
         * that same prefix.
         */
        String existingPrefix = getPrefixForNamespace( uri );
        // getPrefixForNamespace returns the outermost binding of uri, so only that binding's
        // prefix is compared before skipping.
        if( ( existingPrefix != null ) && ( existingPrefix.equals( prefix ) ) ) {
            return;
        }

        Map<String, String> mapping = namespaceStack.peek();
        mapping.put( prefix, uri );

        /*
         * Write the namespace declaration.
         */
        try {
            documentBuffer.append( XML_SPACE + XML_XMLNS + XML_COLON + prefix + XML_EQ + XML_QUOTE + uri + XML_QUOTE );
        }
        catch( IOException e ) {
            System.err.println( e.getMessage() );
        }
    }

    /**
     * The prefix stays in the map with a null value instead of being removed, so it still counts
     * in validQName's containsKey check until endElement pops the level.
     */
    @Override
    public void endPrefixMapping( String prefix ) throws SAXException
    {
        /*
         * Drop the prefix mapping for that nesting level.
         */
        Map<String, String> mapping = namespaceStack.peek();
        mapping.put( prefix, null );
    }

    /**
     * Scans the levels from outermost to innermost, since a Stack iterates from its bottom, and
     * returns the first prefix whose value equals namespace, or null when there is none.
     */
    public String getPrefixForNamespace( String namespace )
    {
        for( Map<String, String> map : namespaceStack ) {
            if( map.containsValue( namespace ) ) {
                for( String key : map.keySet() ) {
                    if( map.get( key ).equals( namespace ) ) {
                        return key;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Looks first at the declarations just written by the current start tag, then at the enclosing
     * levels. The innermost level is skipped because updateNamespaceStack has just put this
     * element's own mapping there, and that mapping would always match.
     */
    public String getPrefixForNamespace( String namespace, Map<String, String> recentlyWritten )
    {
        if( recentlyWritten.containsValue( namespace ) ) {
            for( String key : recentlyWritten.keySet() ) {
                if( recentlyWritten.get( key ).equals( namespace ) ) {
                    return key;
                }
            }
        }

        /*
         * Next search every other namespace except current.
         */
        Map<String, String> current = namespaceStack.peek();
        for( Map<String, String> map : namespaceStack ) {
            if( map != current ) {
                if( map.containsValue( namespace ) ) {
                    for( String key : map.keySet() ) {
                        if( map.get( key ).equals( namespace ) ) {
                            return key;
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void setDocumentLocator( Locator locator )
    {
        // Throws, so the writer cannot be driven by a SAX source that supplies a locator.
        throw new UnsupportedOperationException( "setDocumentLocator not implemented." );
    }

    @Override
    public void skippedEntity( String name ) throws SAXException
    {
        throw new UnsupportedOperationException( "skippedEntity not implemented." );
    }

    @Override
    public void notationDecl( String name, String publicId, String systemId )
        throws SAXException
    {
        throw new UnsupportedOperationException( "notationDecl not implemented." );
    }

    @Override
    public void unparsedEntityDecl( String name, String publicId,
                                    String systemId, String notationName )
        throws SAXException
    {
        throw new UnsupportedOperationException( "unparsedEntityDecl not implemented." );
    }

    public void comment( String ch ) throws SAXException
    {
        comment( ch.toCharArray(), 0, ch.length() );
    }

    @Override
    public void comment( char[] ch, int start, int length )
        throws SAXException
    {
        // Comments are refused before any element or PI (NEW, DOC), inside CDATA, and after
        // endDocument.
        if( state == State.NEW || state == State.DOC || state == State.IN_CDATA || state == State.DONE ) {
            throw new IllegalStateException( "comment called, state == " + state.name() );
        }
        if( ( start < 0 ) || ( length < 0 ) || ( start > ch.length ) || ( start + length > ch.length ) ) {
            throw new IllegalArgumentException( "start/length are invalid for comment." );
        }
        closeOpenElement( true );

        String actual = new String( ch );
        try {
            // Written as <!-- text --> with a space on each side and no newline; the text is
            // neither checked nor escaped, and the state is left unchanged.
            documentBuffer.append( XML_COMMENT_START + XML_SPACE + actual.substring( start, start + length ) + XML_SPACE + XML_COMMENT_END );
        }
        catch( IOException e ) {
            System.err.println( e.getMessage() );
        }
    }

    @Override
    public void startCDATA() throws SAXException
    {
        // A CDATA section may start in any state between startDocument and endDocument, including
        // DOC and PI.
        if( ( state == State.NEW ) || ( state == State.DONE ) ) {
            throw new IllegalStateException( "startCDATA called, state == " + state.name() );
        }
        closeOpenElement( true );

        // endCDATA restores this state, so a section opened right after startElement returns the
        // writer to ELEMENT.
        cdataPrior = state;
        // A fresh 1024-byte in-memory buffer each time, whose bytes toByteArray can read back.
        cdataBuffer2 = new ByteBuffer( 1024 );
        state = State.IN_CDATA;
    }

    @Override
    public void endCDATA() throws SAXException
    {
        if( state != State.IN_CDATA ) {
            throw new IllegalStateException( "endCDATA called, state == " + state.name() );
        }
        try {
            // The content is framed with newlines: <![CDATA[, a newline, the content, ]]> and a
            // newline.
            documentBuffer.append( XML_CDATA_START + XML_NL );
            documentBuffer.append( cdataBuffer2.toByteArray() );
            documentBuffer.append( XML_CDATA_END + XML_NL );
        }
        catch( IOException e ) {
            System.err.println( e.getMessage() );
        }
        cdataBuffer2 = null;
        state = cdataPrior;
    }

    @Override
    public void startDTD( String name, String publicId, String systemId )
        throws SAXException
    {
        // DTD events are refused, like the notation and unparsed-entity declarations above.
        throw new UnsupportedOperationException( "startDTD not implemented." );
    }

    @Override
    public void endDTD() throws SAXException
    {
        throw new UnsupportedOperationException( "endDTD not implemented." );
    }

    /**
     * Entity boundaries produce no output.
     */
    @Override
    public void startEntity( String name ) throws SAXException
    {
    }

    @Override
    public void endEntity( String name ) throws SAXException
    {
    }

    /**
     * Checks that the document has been started, using UTF-8. Nothing is
     * written to the stream; use <code>toString()</code> to get the XML as a
     * String representation.
     * 
     * @param os
     *            OutputStream for the XML.
     */
    public void write( OutputStream os )
    {
        write( os, HttpUtil.CharsetEncoding.UTF8.toString(), true );
    }

    /**
     * Checks that the document has been started. Nothing is written to the
     * stream; use <code>toString()</code> to get the XML as a String
     * representation.
     * 
     * @param os
     *            OutputStream for the document.
     * @param encoding
     *            The encoding to use for the XML.
     * @param indent
     *            allow indenting?
     */
    public void write( OutputStream os, String encoding, boolean indent )
    {
        if( state == State.NEW ) {
            throw new IllegalStateException( "write called before document started, state == " + state.name() );
        }
    }

    /**
     * Returns the serialized XML as a String.
     */
    public final String toString()
    {
        // Throws before startDocument; otherwise the buffer is decoded with the encoding field.
        if( state == State.NEW ) {
            throw new IllegalStateException( "write called before document started, state == " + state.name() );
        }

        try {
            // Returns null for a writer built on a caller's OutputStream, unless that stream is a
            // ByteArrayOutputStream.
            return documentBuffer.toString( encoding );
        }
        catch( UnsupportedEncodingException e ) {
            // An unknown encoding name is printed, and the empty string is returned.
            System.err.println( e.getMessage() );
        }

        return "";
    }

    /**
     * Byte sink with three modes chosen by its constructor: straight to a caller's stream, into a
     * ByteArrayOutputStream, or into a chunked list of byte arrays that is joined only in
     * toString.
     */
    private class ByteBuffer
    {
        /**
         * A size at or below this value selects the chunked list.
         */
        public final static int SIZE_CHUNKED = 0;

        public final static int SIZE_DEFAULT = 8 * 1024;

        private OutputStream os = null;

        private boolean buffered = true;

        /**
         * Used only in chunked mode; arrays are stored by reference, not copied, and the initial
         * capacity counts arrays, not bytes.
         */
        private List<byte[]> blist = null;

        /**
         * An unbuffered ByteBuffer that writes directly to the OutputStream.
         * All of the I/O occurs synchronously on the calling thread.
         * @param os OutputStream where to write the buffer.
         */
        public ByteBuffer( OutputStream os )
        {
            this.os = os;
            buffered = false;
        }

        /**
         * A buffered ByteBuffer.
         * 
         * @param size
         *            The initial size of the buffer, SIZE_CHUNKED for a
         *            chunked buffer.
         */
        public ByteBuffer( int size )
        {
            if( size > SIZE_CHUNKED ) {
                this.os = new ByteArrayOutputStream( size );
            } else {
                blist = new ArrayList<byte[]>( SIZE_DEFAULT );
            }
            buffered = true;
        }

        public void append( String string )
            throws SAXException, UnsupportedEncodingException
        {
            // Uses the enclosing XmlWriter's encoding field, since this is an inner class.
            append( string.getBytes( encoding ) );
        }

        public void append( String string, String encoding )
            throws SAXException, UnsupportedEncodingException
        {
            append( string.getBytes( encoding ) );
        }

        public void append( byte[] bytes ) throws SAXException
        {
            // Any non-null os, whether the caller's stream or the in-memory one, takes the bytes
            // at once; only chunked mode reaches the list. A write failure becomes a SAXException.
            if( os != null ) {
                try {
                    os.write( bytes );
                    return;
                }
                catch( IOException e ) {
                    throw new SAXException( "Buffer I/O error.", e );
                }
            }
            blist.add( bytes );
        }

        public String toString( String encoding )
            throws UnsupportedEncodingException
        {
            // In-memory mode decodes all bytes at once, chunked mode decodes each array in turn,
            // and stream mode returns null.
            if( ( os != null ) && ( os instanceof ByteArrayOutputStream ) ) {
                return ( (ByteArrayOutputStream)os ).toString( encoding );
            }
            if( buffered ) {
                StringBuffer buffer = new StringBuffer();
                for( byte[] item : blist ) {
                    buffer.append( new String( item, encoding ) );
                }
                return buffer.toString();
            }
            return null;
        }

        public byte[] toByteArray()
        {
            // Only in-memory mode has bytes to return; stream and chunked modes return null.
            if( !buffered ) {
                return null;
            } 
            
            if( ( os != null ) && ( os instanceof ByteArrayOutputStream ) ) {
                return ( (ByteArrayOutputStream)os ).toByteArray();
            }

            return null;
        }
    }

    /**
     * Mutable holder for one attribute's namespace URI, names and value; startElement reads uri,
     * localName, qName and value, and the writer never reads type.
     */
    public static final class Attribute
    {
        private String localName;

        private String qName;

        private String type;

        private String uri;

        private String value;

        public Attribute( String namespaceURI, String localName, String qName,
                          String value )
        {
            this.uri = namespaceURI;
            this.localName = localName;
            this.qName = qName;
            this.value = value;
        }

        /**
         * Leaves qName null, while startElement writes qName for any attribute with a non-empty
         * URI, so such an attribute gets its written name only through setQName.
         */
        public Attribute( String namespaceURI, String localName, String value )
        {
            this.uri = namespaceURI;
            this.localName = localName;
            this.value = value;
        }

        /**
         * Leaves the URI and qName null, so startElement writes the attribute under its local name
         * and never treats it as an xmlns declaration.
         */
        public Attribute( String localName, String value )
        {
            this.localName = localName;
            this.value = value;
        }

        public final String getLocalName()
        {
            return localName;
        }

        public void setLocalName( String localName )
        {
            this.localName = localName;
        }

        public final String getQName()
        {
            return qName;
        }

        public void setQName( String name )
        {
            qName = name;
        }

        public final String getType()
        {
            return type;
        }

        public void setType( String type )
        {
            this.type = type;
        }

        public final String getURI()
        {
            return uri;
        }

        public void setURI( String uri )
        {
            this.uri = uri;
        }

        public final String getValue()
        {
            return value;
        }

        public void setValue( String value )
        {
            this.value = value;
        }
    }
}
