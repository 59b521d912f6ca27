/*
 * Reads or writes query results as an XML file whose root results element holds one result element
 * per entry, each variable being a child element with optional xml:lang. The constructor flag
 * picks the mode: read mode opens a StAX event reader positioned past the first result start tag,
 * so hasNext and next walk entries one by one and the reader closes after the last; write mode
 * emits the header and root, then writeResultEntry appends entries until a null entry ends the
 * document. In one mode the other mode's calls return null or do nothing.
 */
package com.ibm.team.integration.reporting.data.query;

import com.ibm.team.integration.reporting.common.exceptions.QueryRunningException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Namespace;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

@SuppressWarnings("restriction")
public class FileQueryResultProcessor implements IQueryResultProcessor {

    private static final String NO_PREFIX = "";
    private static final String T_Results = "results"; //$NON-NLS-1$
    private static final String T_Result = "result"; //$NON-NLS-1$
    private static final String A_Lang = "lang"; //$NON-NLS-1$
    private static final String XML_NS_URI = "http://www.w3.org/XML/1998/namespace"; //$NON-NLS-1$
    private static final String XML_NS_PREFIX = "xml"; //$NON-NLS-1$

    /**
     * Factories are static and shared by every instance; the reader settings below are applied
     * once when the class loads.
     */
    private static XMLInputFactory inputFactory = XMLInputFactory.newInstance();
    private static XMLEventFactory eventFactory = XMLEventFactory.newInstance();
    private static XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();

    static {
        // External entities are not loaded, entity references are replaced by their text, and
        // coalescing delivers each element's text as a single Characters event, which next relies
        // on since it reads only one event after a start tag.
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        inputFactory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
        inputFactory.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, Boolean.TRUE);
        inputFactory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
    }

    private XMLEventWriter writer = null;
    private FileOutputStream writerOS = null;
    private XMLEventReader reader = null;
    /**
     * True while the reader sits just past a result start tag; set only by checkForMoreData and
     * close.
     */
    private boolean hasMoreData;

    public FileQueryResultProcessor(File file, boolean read) throws IOException, XMLStreamException {
        String charset = "UTF-8"; //$NON-NLS-1$
        if (read) {
            reader = inputFactory.createXMLEventReader(new FileInputStream(file), charset);
            // Advances to the first result element so hasNext is correct before next is ever
            // called.
            checkForMoreData();
        } else {
            writerOS = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(writerOS, charset);
            writer = outputFactory.createXMLEventWriter(osw);
            writer.add(eventFactory.createStartDocument(charset));
            List<Namespace> nsList = new ArrayList<Namespace>(2);
            nsList.add(eventFactory.createNamespace("xs", "http://www.w3.org/2001/XMLSchema-instance")); //$NON-NLS-1$ //$NON-NLS-2$
            nsList.add(eventFactory.createNamespace(XML_NS_PREFIX, XML_NS_URI));
            // Opens the root element with the xs and xml prefixes declared, so xml:lang attributes
            // written later resolve to the XML namespace.
            writer.add(eventFactory.createStartElement(NO_PREFIX, null, T_Results, null, nsList.iterator()));
            hasMoreData = false;
        }
    }

    @Override
    public boolean hasNext() {
        return hasMoreData;
    }

    @Override
    public IQueryResults.QueryResultsEntry next() throws QueryRunningException {
        IQueryResults.QueryResultsEntry resultData = null;

        if (reader != null) {

            try {

                resultData = new IQueryResults.QueryResultsEntry();
                boolean processResultData = true;

                XMLEvent event;
                while (processResultData && reader.hasNext()) {
                    event = reader.nextEvent();
                    if (event.isEndElement()) {
                        if (event.asEndElement().getName().getLocalPart().equals(T_Result)) {
                            processResultData = false;
                        }
                    } else if (event.isStartElement()) {
                        String varName = event.asStartElement().getName().getLocalPart();
                        if (varName != null && varName.length() > 0) {
                            // Namespace-aware lookup: only lang in the XML namespace counts,
                            // stored under the variable name plus LANG_VAR_SUFFIX.
                            Attribute attr = ((StartElement) event).getAttributeByName(new QName(XML_NS_URI, A_Lang));
                            if (attr != null) {
                                String language = attr.getValue();
                                if (language != null && language.length() > 0) {
                                    String varNameLang = varName + IQueryResults.LANG_VAR_SUFFIX;
                                    resultData.put(varNameLang, language);

                                }
                            }
                            // The event right after the start tag decides the value: text becomes
                            // the value, an immediate matching end tag, as for an empty element,
                            // yields the empty string.
                            event = reader.nextEvent();
                            if (event.isCharacters()) {
                                String varValue = event.asCharacters().getData();
                                resultData.put(varName, varValue);
                            } else if (event.isEndElement()) {
                                if (varName.equals(event.asEndElement().getName().getLocalPart())) {
                                    resultData.put(varName, ""); //$NON-NLS-1$
                                }
                            }
                        }
                    }
                }

            } catch (XMLStreamException e) {
                throw new QueryRunningException("QueryResults_processor_read_error", e); //$NON-NLS-1$
            } finally {
                // Runs even after a read error so the reader moves to the next result or closes,
                // keeping hasNext consistent.
                checkForMoreData();
            }
        }
        return resultData;
    }

    @Override
    public void close() {
        // Safe to call repeatedly; a close error is ignored and the reader is dropped so next
        // returns null afterwards.
        hasMoreData = false;
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (XMLStreamException e) {
        }
        reader = null;
    }

    /**
     * Skips events until the next result start tag; reaching the end or hitting a parse error
     * leaves hasMoreData false and closes the reader.
     */
    private void checkForMoreData() {
        hasMoreData = false;

        if (reader != null) {

            try {
                XMLEvent event;
                while (hasMoreData == false && reader.hasNext()) {
                    event = reader.nextEvent();
                    if (event.isStartElement()) {
                        if (event.asStartElement().getName().getLocalPart().equals(T_Result)) {
                            hasMoreData = true;
                        }
                    }
                }
            } catch (XMLStreamException e) {
                hasMoreData = false;
            }

            if (hasMoreData == false) {
                close();
            }
        }
    }

    /**
     * Appends one result element per call; a null entry instead closes the root element, ends the
     * document and flushes and closes both streams. Does nothing in read mode.
     */
    public void writeResultEntry(IQueryResults.QueryResultsEntry resultData) throws XMLStreamException {
        if (writer == null) {
            return;
        }
        if (resultData != null) {

            writer.add(eventFactory.createStartElement(NO_PREFIX, null, T_Result));

            for (String varName : resultData.keySet()) {
                // language entries are written as xml:lang attributes of their field
                if (varName.endsWith(IQueryResults.LANG_VAR_SUFFIX)) {
                    continue;
                }
                String language = resultData.get(varName + IQueryResults.LANG_VAR_SUFFIX);

                NamespaceContext nsContext = writer.getNamespaceContext();
                List<Attribute> attrs = new ArrayList<Attribute>(1);
                if (language != null) {
                    attrs.add(eventFactory.createAttribute(new QName(XML_NS_URI, A_Lang, XML_NS_PREFIX), language));
                }
                writer.add(eventFactory.createStartElement(NO_PREFIX, null, varName, attrs.iterator(), null, nsContext));
                String varValue = resultData.get(varName);
                // Values pass through the character filter so the written file only carries
                // characters XML allows.
                varValue = removeInvalidXML(varValue);
                writer.add(eventFactory.createCharacters(varValue));
                writer.add(eventFactory.createEndElement(NO_PREFIX, null, varName));
            }

            writer.add(eventFactory.createEndElement(NO_PREFIX, null, T_Result));

        } else {
            writer.add(eventFactory.createEndElement(NO_PREFIX, null, T_Results));
            writer.add(eventFactory.createEndDocument());
            try {
                writer.flush();
                writerOS.flush();
                writer.close();
                writerOS.close();
            } catch (IOException e) {
            }
        }
    }

    private static String removeInvalidXML(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder((int) (text.length() * 1.1));

        char[] chars = text.toCharArray();
        int numChars = chars.length;
        int hiSurrogateIndex = -1;
        for (int i = 0; i < numChars; ++i) {
            /* Look for Chinese, Japanese, and Korean characters and characters with accents */
            if (Character.isLetter(chars[i]) ||
                Character.isDigit(chars[i])) {
                sb.append(chars[i]);
            } else if ((chars[i] >= 0x0020 && chars[i] <= 0xD7FF) ||
                        chars[i] == 0x9 ||
                        chars[i] == 0xA ||
                        chars[i] == 0xD ||
                        (chars[i] >= 0xE000 && chars[i] <= 0xFFFD) ||
                        (chars[i] >= 0x010000 && chars[i] <= 0x10FFFF)) {
                sb.append(chars[i]);
            } else if (hiSurrogateIndex >= 0) {
                if (i == hiSurrogateIndex + 1 &&
                    chars[i] >= 0xDC00 && chars[i] <= 0xDFFF) {
                    sb.append(chars[hiSurrogateIndex]);
                    sb.append(chars[i]);
                }
                hiSurrogateIndex = -1;
            } else if (chars[i] >= 0xD800 && chars[i] <= 0xDBFF) {
                hiSurrogateIndex = i;
            } else {
                sb.append('_');
            }
        }
        return sb.toString();
    }
}
