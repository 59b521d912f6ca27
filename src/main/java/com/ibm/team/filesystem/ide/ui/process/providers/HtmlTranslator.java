/*
 * Translates description XML into HTML by running a SAX parser over the text and writing into a
 * shared output buffer. Simple tags map through a fixed table, and list picks ul or ol from its
 * type attribute. Registered tag handlers take over their own tags and receive the character data
 * inside them through the shared context. A stack of frames records each open element and what was
 * written for it, so endElement can close it and check nesting. Handlers must be registered with
 * addTagHandler before translate, and requiresLongOp reports afterwards whether any handler asked
 * for a long operation.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Converts a subset of the description oriented dialect of XML stored by RTC into its HTML representation.
 */
public class HtmlTranslator extends DefaultHandler {

    /**
     * Shared with the handlers through ctx, so they write into the same HTML.
     */
    private final StringBuffer output;

    /**
     * Maps input tag names to HTML tags. An empty value, as for description, produces no markup.
     * list is stored with a null value, so its lookup falls through to the list branch in
     * startElement.
     */
    private final Map<String, String> translation;

    /**
     * One open element: its input name for the nesting check, the HTML tag written for it, and,
     * for handler tags, the handler and its memento.
     */
    private static class TagFrame {
        public final TagDetailHandler handler;

        public final String inTag;

        public final String outTag;

        public final ITagMemento key;

        public TagFrame(TagDetailHandler handler, String in_tag, String out_tag, ITagMemento memento) {
            this.handler = handler;
            this.inTag = in_tag;
            this.outTag = out_tag;
            this.key = memento;
        }

    }

    /**
     * The innermost open element is on top; characters and endElement both depend on this order.
     */
    private final Stack<TagFrame> tags = new Stack<TagFrame>();

    private final SubMonitor monitor;

    private final TagDetailHandler.ILinkWriter linkWriter;
    /**
     * Maps each input tag name to its handler; a name can have only one handler.
     */
    private final Map<String, TagDetailHandler> tagHandlers = new HashMap<String, TagDetailHandler>();

    /**
     * Handles callbacks from the tag handlers, including markRequiringLongOp.
     */
    private final ITagDetailHandlerContext ctx = new ITagDetailHandlerContext() {
        public StringBuffer getOutputBuffer() {
            return output;
        }

        public TagDetailHandler.ILinkWriter getLinkWriter() {
            return linkWriter;
        }

        public IProgressMonitor getProgressMonitor() {
            return monitor;
        }

        // Handlers call this when their output needs a long operation; nothing in this class
        // clears the flag again.
        public void markRequiringLongOp() {
            requiresLongOp = true;
        }

    };

    protected boolean requiresLongOp = false;

    /**
     * Construct the translator
     * 
     * @param output
     *            output buffer to use
     * @param linkWriter
     * @param monitor
     */
    public HtmlTranslator(StringBuffer output, TagDetailHandler.ILinkWriter linkWriter, SubMonitor monitor) {
        this.output = output;
        this.linkWriter = linkWriter;
        this.monitor = monitor;
        // Sized for the seven table entries put below.
        this.translation = new HashMap<String, String>(6);
        translation.put("description", ""); //$NON-NLS-1$ //$NON-NLS-2$
        translation.put("em", "em"); //$NON-NLS-1$ //$NON-NLS-2$
        translation.put("b", "b"); //$NON-NLS-1$ //$NON-NLS-2$
        translation.put("list", null); //$NON-NLS-1$
        translation.put("item", "li"); //$NON-NLS-1$ //$NON-NLS-2$
        translation.put("paragraph", "p"); //$NON-NLS-1$ //$NON-NLS-2$
        translation.put("mono", "tt"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String getOutput() {
        return output.toString();
    }

    void addTagHandler(String type, TagDetailHandler h) {
        // Registering a duplicate tag name throws IllegalStateException instead of replacing the
        // earlier handler.
        if (tagHandlers.containsKey(type)) {
            throw new IllegalStateException();
        }
        tagHandlers.put(type, h);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        String mapping = translation.get(localName);
        // The tag is in the table with a real or empty mapping; list and unknown names do not
        // reach this branch.
        if (mapping != null) {
            if (mapping.length() > 0) {
                // For example, <em> writes "<em>" and pushes a frame, so endElement later writes
                // "</em>".
                tags.add(new TagFrame(null, localName, mapping, null));
                appendTag(mapping);
            } else {
                // With an empty mapping a frame is still pushed for the nesting check, but no HTML
                // is written.
                tags.add(new TagFrame(null, localName, "", null)); //$NON-NLS-1$
            }
            return;
        }
        if ("description".equals(localName)) { //$NON-NLS-1$
            tags.add(new TagFrame(null, localName, null, null));
        } else if ("list".equals(localName)) { //$NON-NLS-1$
            String value = attributes.getValue("type"); //$NON-NLS-1$
            String htmlTag;
            // A missing or unknown type falls back to a bulleted list; for example, type="numbers"
            // gives ol.
            if ("bullets".equals(value)) { //$NON-NLS-1$
                htmlTag = "ul"; //$NON-NLS-1$
            } else if ("numbers".equals(value)) { //$NON-NLS-1$
                htmlTag = "ol"; //$NON-NLS-1$
            } else {
                htmlTag = "ul"; //$NON-NLS-1$
            }
            tags.add(new TagFrame(null, localName, htmlTag, null));
            appendTag(htmlTag);
        } else if (tagHandlers.containsKey(localName)) {
            TagDetailHandler<?> handler = tagHandlers.get(localName);
            // The handler gets the shared context and returns a memento; the frame carries it to
            // the handler's characters and end calls.
            ITagMemento memento = handler.start(ctx, uri, localName, qName, attributes);
            tags.add(new TagFrame(handler, localName, null, memento));
        } else {
            // Unknown tags produce no markup but still push a frame so that end tags pair up;
            // their text still reaches the output.
            tags.add(new TagFrame(null, qName, null, null));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        TagFrame popped = tags.pop();
        // Mismatched end tags throw IllegalStateException naming both tags; closing b while em is
        // open gives "b/em".
        if (!localName.equals(popped.inTag)) {
            throw new IllegalStateException(localName + "/" + popped.inTag); //$NON-NLS-1$
        }
        String mapping = translation.get(localName);
        // Table tags close with the same mapping that startElement used.
        if (mapping != null) {
            assert popped.outTag.equals(mapping);
            // Tags mapped to an empty string, such as description, write nothing when they close.
            if (mapping.length() > 0) {
                appendTag("/", mapping); //$NON-NLS-1$
            }
            return;
        }
        if ("description".equals(localName)) { //$NON-NLS-1$
            assert popped == null;
        } else if ("list".equals(localName)) { //$NON-NLS-1$
            // list
            assert "ul".equals(popped.outTag) || "ol".equals(popped.outTag); //$NON-NLS-1$ //$NON-NLS-2$
            // Closes with the tag recorded at start, so a numbered list ends with "</ol>".
            appendTag("/", popped.outTag); //$NON-NLS-1$
        } else if (tagHandlers.containsKey(localName)) {
            TagDetailHandler handler = tagHandlers.get(localName);
            // The handler's end step receives the same memento that its start returned.
            handler.end(ctx, popped.key);
        }
    }

    private void appendTag(CharSequence... parts) {
        // Reserves room for '<', '>' and all parts at once; for example, appendTag("/", "li") adds
        // 5 characters, "</li>".
        int size = output.length() + 2;
        for (CharSequence s : parts) {
            size += s.length();
        }
        this.output.ensureCapacity(size);
        this.output.append('<');
        for (CharSequence s : parts) {
            output.append(s);
        }
        this.output.append('>');
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        // With an empty stack or a frame that has no handler, the text is copied to the output as
        // it is.
        TagFrame peek = null;
        if (!tags.isEmpty()) {
            peek = tags.peek();
        }
        // Only the innermost frame is checked. In <link><b>x</b></link>, the top frame is b, so
        // "x" goes to the output and not to the link handler.
        if (peek != null && peek.handler != null) {
            peek.handler.characters(ctx, peek.key, chars, start, length);
        } else {
            output.append(chars, start, length);
        }
        // Progress is counted in characters, matching the total that translate sets from the text
        // length.
        if (monitor != null) {
            monitor.worked(length);
        }
    }

    public void translate(String text) throws SAXException, IOException {
        if (monitor != null) {
            // One unit of work per input character; a 200-character text sets 200 units remaining.
            monitor.setWorkRemaining(text.length());
        }
        XMLReader reader = XMLReaderFactory.createXMLReader();
        // do not resolve external entities from the parsed text
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        reader.setContentHandler(this);
        // Parsing calls startElement, characters and endElement synchronously; SAX errors and
        // IllegalStateException from mismatched tags reach the caller.
        reader.parse(new InputSource(new StringReader(text)));
    }

    /**
     * Meaningful only after translate; it is true once any handler has called markRequiringLongOp.
     */
    public boolean requiresLongOp() {
        return requiresLongOp;
    }
}
