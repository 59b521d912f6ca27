/*
 * Rewrites the URIs inside a dashboard RDF/XML document. A caller-supplied URIProcessor receives
 * each URI and returns its replacement. The public processURIs streams StAX events from the
 * resource's entity, through the private processURIs, into an in-memory buffer, then replaces the
 * entity with the rewritten bytes. Two static tables, built once from RDF and Dublin Core names,
 * decide what counts as a URI: listed attributes on listed elements, and the text of listed
 * elements. Each rewritten URI also has its webUIRoot query parameter passed through the processor
 * a second time.
 */
package com.ibm.team.dashboard.service.internal.jfs;

import com.ibm.team.dashboard.service.internal.names.JDB;
import com.ibm.team.dashboard.service.internal.names.JW;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.rdf.names.DC;
import com.ibm.team.jfs.app.rdf.names.RDF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.TransformerException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public final class DashboardProcessor {
    
    /**
     * Maps an element's QName to the QNames of its attributes whose values are URIs. It is filled
     * once in the static block and only read afterwards.
     */
    private static final Map<QName, Set<QName>> ELEMENT_ATTR_MAP;
    /**
     * QNames of the elements whose text content is a URI to rewrite.
     */
    private static final Set<QName> ELEMENT_TEXT_SET;
    
    static
    {
        // A flat list of pairs: each element URI is followed by the array of its URI-valued
        // attribute URIs. The loop below steps by two, so the array length must stay even.
        Object[] ELEMENT_ATTRS = new Object[] {
            JDB.DASHBOARD, new URI[] { RDF.ABOUT },
            DC.RELATION, new URI[] { RDF.RESOURCE },
            JW.DEFINITION, new URI[] { RDF.RESOURCE },
            JW.ICON, new URI[] { RDF.RESOURCE }
        };
        URI[] ELEMENT_TEXT = new URI[] { DC.SOURCE, JW.VALUE };
        
        ELEMENT_ATTR_MAP = Collections.synchronizedMap(new HashMap());
        for (int i = 0; i < ELEMENT_ATTRS.length; i += 2)
        {
            Set set = Collections.synchronizedSet(new HashSet());
            URI[] attrs = (URI[])ELEMENT_ATTRS[i + 1];
            for (int j = 0; j < attrs.length; j++)
                set.add(toQName(attrs[j]));
                
            // Both the key and the attribute names go through toQName, so they compare equal to
            // the namespace/local-name QNames the StAX reader reports.
            ELEMENT_ATTR_MAP.put(toQName((URI)ELEMENT_ATTRS[i]), set);
        }
        
        ELEMENT_TEXT_SET = Collections.synchronizedSet(new HashSet());
        for (int i = 0; i < ELEMENT_TEXT.length; i++)
            ELEMENT_TEXT_SET.add(toQName(ELEMENT_TEXT[i]));
    }
    
    /**
     * Callback applied to every URI found. It returns the replacement, which may be the same
     * string.
     */
    public static interface URIProcessor
    {
        public String processURI(String url);
    }
    
    /**
     * Reads the resource's entity as XML, writes a rewritten copy into a byte buffer, and swaps in
     * a new byte-array entity that holds it.
     */
    public static void processURIs(DashboardResource resource, URIProcessor p) throws FactoryConfigurationError, IOException, TransformerException, URISyntaxException, XMLStreamException
    {
        ByteArrayOutputStream out;
        HttpEntity entity = resource.getEntity();
        long length = entity.getContentLength();
        // A known length presizes the buffer, capped at Integer.MAX_VALUE because
        // ByteArrayOutputStream takes an int. A zero or negative (unknown) length falls back to
        // the default size.
        if (length > 0)
            out = new ByteArrayOutputStream(length < Integer.MAX_VALUE ? ((int)length) : Integer.MAX_VALUE);
        else
            out = new ByteArrayOutputStream();
        
        XMLEventReader reader = null;
        XMLEventWriter writer = null;
        try
        {
            // The charset only chooses the output encoding; with none set, the output is written
            // as UTF-8.
            String charset = resource.getCharset();
            if (charset == null)
                charset = "UTF-8";
            
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // External entities are turned off so the parser does not expand entities declared
            // outside the document.
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            reader = inputFactory.createXMLEventReader(resource.getEntity().getContent());
            writer = XMLOutputFactory.newInstance().createXMLEventWriter(out, charset);
            processURIs(reader, writer, p);
        }
        finally
        {
            // Close failures are swallowed so they cannot replace an exception from processing,
            // and consumeContent still runs to release the entity's stream.
            try { if (reader != null) reader.close(); if (writer != null) writer.close(); } catch (XMLStreamException e) { }
            try { entity.consumeContent(); } catch (IOException e) { }
        }
        // Reached only when processing finished without exception; on failure the resource keeps
        // the entity it had.
        resource.setEntity(new ByteArrayEntity(out.toByteArray()));
    }
    
    /**
     * Copies every event from reader to writer in order, replacing URI-bearing attribute values
     * and text along the way.
     */
    private static void processURIs(XMLEventReader reader, XMLEventWriter writer, URIProcessor p) throws UnsupportedEncodingException, URISyntaxException, XMLStreamException
    {
        XMLEventFactory eventFactory = XMLEventFactory.newInstance();
        
        // True from the start tag of a text-URI element until the next start or end tag, so only
        // text directly inside such an element is rewritten.
        boolean isInURLElement = false;
        while (reader.hasNext())
        {
            XMLEvent event = reader.nextEvent();
            
            switch (event.getEventType())
            {
                case XMLStreamConstants.START_ELEMENT:
                {
                    StartElement elem = event.asStartElement();

                    QName elemName = elem.getName();
                    // Elements missing from the map are written exactly as read; mapped ones are
                    // rebuilt.
                    Set<QName> attrs = ELEMENT_ATTR_MAP.get(elemName);
                    if (attrs != null)
                    {
                        List<Attribute> newAttributes = new ArrayList();
                        
                        // Attributes keep their order. Only those named in the set have their
                        // value passed through processURI; the rest are copied unchanged.
                        Iterator iter = elem.getAttributes();
                        while (iter.hasNext())
                        {
                            Attribute attr = (Attribute)iter.next();
                            QName attrName = attr.getName();
                            if (attrs.contains(attrName))
                                attr = eventFactory.createAttribute(attrName, processURI(attr.getValue(), p));
                            newAttributes.add(attr);
                        }
                        // The rebuilt start element keeps the original namespace declarations, so
                        // prefixes stay bound in the output.
                        event = eventFactory.createStartElement(elemName, newAttributes.iterator(), elem.getNamespaces());
                    }
                    
                    // Every start tag resets the flag, so a child element inside a text-URI
                    // element turns rewriting off for the rest of that parent's text.
                    isInURLElement = ELEMENT_TEXT_SET.contains(elemName);
                    break;
                }
                case XMLStreamConstants.END_ELEMENT:
                    isInURLElement = false;
                    break;
                // Each CHARACTERS event is rewritten on its own, so text split across several
                // events goes through the processor piece by piece.
                case XMLStreamConstants.CHARACTERS:
                    if (isInURLElement)
                        event = eventFactory.createCharacters(processURI(event.asCharacters().getData(), p));
                    break;
                default:
            }
            
            writer.add(event);
        }
    }
    
    private static final String WEBUI_ROOT = "webUIRoot";
    /**
     * A query written with a literal "&amp;" splits into names like this one. For example,
     * "a=1&amp;webUIRoot=x" gives "a=1" and "amp;webUIRoot=x".
     */
    private static final String WEBUI_ROOT_AMP = "amp;" + WEBUI_ROOT;
    private static final char AMPERSAND = '&';
    private static final char HASH = '#';
    private static final char SLASH = '/';
    private static final char EQUALS = '=';
    
    /**
     * Applies p to the whole URL. If the result parses as a URI, p is applied again to the decoded
     * value of each webUIRoot query parameter. Example: if p maps "x" to "y", the query
     * "a=1&webUIRoot=x" becomes "a=1&webUIRoot=" plus the encoded "y", and the URL is rebuilt.
     */
    private static String processURI(String url, URIProcessor p) throws UnsupportedEncodingException, URISyntaxException
    {
        url = p.processURI(url);
        
        // A URL that does not parse as a URI is returned just as p produced it, with no query
        // handling.
        try
        {
        URI uri = new URI(url);
        
        final String query = uri.getRawQuery();
        if (query != null)
        {
            boolean modified = false;
            // The split works on the raw query, so an encoded ampersand inside a value does not
            // split it. Parameters without '=' are kept as they are.
            final String[] params = query.split("&");
            for (int i = 0; i < params.length; i++)
            {
                String param = params[i];
                int index = param.indexOf(EQUALS);
                if (index != -1)
                {
                    String paramName = param.substring(0, index);
                    if (paramName.equals(WEBUI_ROOT) || paramName.equals(WEBUI_ROOT_AMP))
                    {
                        String value = UriUtil.decode(param.substring(index + 1));
                        
                        String newValue = p.processURI(value);
                        // Only a changed value marks the query as modified; otherwise the URL
                        // string returned by p is kept exactly, with no rebuilding.
                        if (newValue.equals(value) == false)
                        {
                            params[i] = paramName + EQUALS + UriUtil.encode(newValue);
                            modified = true;
                        }
                    }
                }
            }
            
            if (modified)
            {
                StringBuilder buf = new StringBuilder();
                for (int i = 0; i < params.length; i++)
                {
                    if (i != 0)
                        buf.append(AMPERSAND);
                    buf.append(params[i]);
                }
                // The URL is rebuilt from the parsed scheme, host, port, raw path and raw fragment
                // around the rejoined query.
                url = UriUtil.fromComponents(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getRawPath(), buf.toString(), uri.getRawFragment()).toString();
            }
        }
        }
        catch (URISyntaxException e)
        {
        }
        return url;
    }
    
    /**
     * Splits a URI after its last '#', or after its last '/' when there is no '#'. For example,
     * "a/b#c" gives namespace "a/b#" and local part "c", and "a/b/c" gives "a/b/" and "c". With
     * neither character, -1 becomes 0, leaving an empty namespace and the whole string as the
     * local part.
     */
    private static QName toQName(URI uri)
    {
        String uriStr = uri.toString();
        
        int index = uriStr.lastIndexOf(HASH);
        if (index == -1)
            index = uriStr.lastIndexOf(SLASH);
        index++;
        
        return new QName(uriStr.substring(0, index), uriStr.substring(index));
    }
}
