/*
 * Shared base for code that edits XML configuration files through the DOM: it finds or creates
 * child elements, builds XPath lookups with correctly quoted literals, and writes documents back
 * through one preconfigured Transformer. The save overloads either overwrite the file (optionally
 * after a timestamped backup copy) or write to a timestamped sibling file. Every save then touches
 * the file's modification time through refreshConfig. The XPath and Transformer are created once
 * in the constructor and reused by all calls on the instance.
 */
package com.ibm.team.repository.service.jts.internal.userregistry;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ConfigHelper {

    /**
     * Callback that receives a helper and returns a result of type T, letting work run against a
     * ConfigHelper instance.
     */
    public interface ConfigTask<T> {

        T run(ConfigHelper configHelper) throws TeamRepositoryException;

    }

    private static final String YYYY_M_MDD_H_HMMSS = "yyyyMMddHHmmss"; //$NON-NLS-1$
    private static final String BACKUP = "-backup"; //$NON-NLS-1$

    /**
     * Selects text nodes at any depth whose whitespace-normalized value is empty, meaning
     * whitespace-only text.
     */
    private static final String TEXT_NORMALIZE_SPACE = "//text()[normalize-space(.) = '']"; //$NON-NLS-1$
    /**
     * Output property key that the JDK's built-in transformer reads for indent width; here it is
     * set to 4.
     */
    private static final String INDENT_AMOUNT_PROPERTY = "{http://xml.apache.org/xslt}indent-amount";
    private static final String XML = "xml";
    private static final String ENCODING = "UTF-8";
    /**
     * Setting omit-xml-declaration to "no" means the XML declaration is written.
     */
    private static final String OMIT_XML_DECLARATION = "no";
    private static final String INDENT_AMOUNT = "4";
    private static final String INDENT = "yes";
    public static final String AES = "aes";
    // ===WLP ARTIFACTS FOR SECURITY CONFIG===
    protected static final String SERVER = "server"; //$NON-NLS-1$
    protected static final String FEATURE_MANAGER = "featureManager"; //$NON-NLS-1$
    protected static final String FEATURE = "feature"; //$NON-NLS-1$
    protected static final String SLASH = "/"; //$NON-NLS-1$
    /**
     * TEXT and ATTRIBUTE_END wrap a quoted literal into a predicate, for example
     * feature[text()='x'].
     */
    protected static final String TEXT = "[text()="; //$NON-NLS-1$
    protected static final String ATTRIBUTE_END = "]"; //$NON-NLS-1$
    protected static final String NAME = "name"; //$NON-NLS-1$
    protected static final String GROUP_NAME = "group[@name="; //$NON-NLS-1$
    protected static final String GROUP = "group"; //$NON-NLS-1$

    /**
     * Compiled against relative paths in getCreateChildren, so expressions are evaluated from the
     * given parent element.
     */
    protected final XPath xPath;

    private final TransformerFactory transformerFactory;
    private final Transformer transformer;

    /**
     * Any TransformerConfigurationException is wrapped, so construction either yields a fully
     * configured transformer or fails. The single Transformer is reused by every save, and JAXP
     * Transformers are not meant for concurrent use.
     */
    public ConfigHelper() throws TeamRepositoryException {
        try {
            xPath = XPathFactory.newInstance().newXPath();
            transformerFactory = TransformerFactory.newInstance();
            transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, ENCODING);
            transformer.setOutputProperty(OutputKeys.METHOD, XML);
            transformer.setOutputProperty(OutputKeys.INDENT, INDENT);
            transformer.setOutputProperty(INDENT_AMOUNT_PROPERTY, INDENT_AMOUNT);
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, OMIT_XML_DECLARATION);
        } catch (TransformerConfigurationException e) {
            throw new TeamRepositoryException(e);
        }
    }

    private String generateNewFileName(String originalXMLFilename, String suffix) {
        // Inserts the suffix plus a 14-digit timestamp before the last '.'; for example,
        // "server.xml" with "-backup" becomes "server-backup" followed by the digits, then ".xml".
        // A name with no '.' gives index -1, and insert then throws
        // StringIndexOutOfBoundsException.
        return new StringBuffer(originalXMLFilename).insert(originalXMLFilename.lastIndexOf('.'), suffix + new SimpleDateFormat(YYYY_M_MDD_H_HMMSS).format(Calendar.getInstance().getTime())).toString();
    }

    public void refreshConfig(File file) {
        // Sets the modification time to now even though the transform has just written the file; a
        // false return from setLastModified becomes an unchecked RuntimeException naming the path.
        if (!file.setLastModified(System.currentTimeMillis())) {
            throw new RuntimeException(new StringBuilder("Could not update last modified time on ").append(file.getAbsolutePath()).toString()); //$NON-NLS-1$
        }
    }

    protected void save(Document xmlDocument, File file) throws TeamRepositoryException {
        // Delegates to the boolean overload with no backup, so whitespace-only text nodes are not
        // stripped on this path.
        this.save(xmlDocument, file, false);
    }

    private void copyFile(File in, File out) throws IOException {
        // Both channels are opened before the try block, and the finally block closes them after a
        // single transferTo covering the source's full size.
        FileChannel inChannel = new FileInputStream(in).getChannel();
        FileChannel outChannel = new FileOutputStream(out).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            throw e;
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    protected void save(Document xmlDocument, File file, boolean backup) throws TeamRepositoryException {
        try {
            if (backup) {
                // The backup copy is taken from the file on disk before it is overwritten, so the
                // file must already exist; otherwise FileInputStream throws and the exception is
                // wrapped as TeamRepositoryException.
                File backupFile = new File(file.getParent(), generateNewFileName(file.getName(), BACKUP));
                copyFile(file, backupFile);
            }
            DOMSource source = new DOMSource(xmlDocument);
            StreamResult streamResult = new StreamResult(file);
            // The content is written to disk first, and only then is the modification time
            // refreshed.
            transformer.transform(source, streamResult);
            refreshConfig(file);
        } catch (TransformerConfigurationException e) {
            throw new TeamRepositoryException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        } catch (TransformerException e) {
            throw new TeamRepositoryException(e);
        }
    }

    protected String save(Document xmlDocument, File file, String suffix) throws TeamRepositoryException {
        File outputFile = file;
        // A null suffix overwrites the given file; any other value writes to a timestamped sibling
        // and leaves the original unchanged.
        if (suffix != null) {
            outputFile = new File(file.getParent(), generateNewFileName(file.getName(), suffix));
        }
        try {
            // remove whitespace-only text nodes
            XPathFactory xpathFactory = XPathFactory.newInstance();
            // Stripping whitespace-only text lets the indenting transformer lay out the output
            // fresh, instead of mixing old whitespace nodes with new indentation; this changes the
            // caller's Document in place.
            XPathExpression xpathExp = xpathFactory.newXPath().compile(TEXT_NORMALIZE_SPACE);
            NodeList emptyTextNodes = (NodeList) xpathExp.evaluate(xmlDocument, XPathConstants.NODESET);
            for (int i = 0; i < emptyTextNodes.getLength(); i++) {
                Node emptyTextNode = emptyTextNodes.item(i);
                // Each matched node is detached from its own parent.
                emptyTextNode.getParentNode().removeChild(emptyTextNode);
            }
            // Merges adjacent text nodes left behind by the removals before serializing.
            xmlDocument.normalizeDocument();
            xmlDocument.normalize();
            DOMSource source = new DOMSource(xmlDocument);
            StreamResult streamResult = new StreamResult(outputFile);
            transformer.transform(source, streamResult);
            refreshConfig(outputFile);
            // Returns the absolute path of the file actually written, which is the timestamped one
            // when a suffix was given.
            return outputFile.getAbsolutePath();
        } catch (TransformerConfigurationException e) {
            throw new TeamRepositoryException(e);
        } catch (TransformerException e) {
            throw new TeamRepositoryException(e);
        } catch (XPathExpressionException e) {
            throw new TeamRepositoryException(e);
        }
    }

    protected Element getCreateChildren(Document xmlDocument, String tag) {
        // getElementsByTagName searches the whole document at any depth and item(0) is the first
        // match in document order.
        NodeList nodes = xmlDocument.getElementsByTagName(tag);
        int childCount = nodes.getLength();
        Node child;
        if (childCount == 0) {
            child = xmlDocument.createElement(tag);
            // The new element is appended to the Document itself, so creation only works while the
            // document has no root element yet; a DOM Document holds at most one element child.
            xmlDocument.appendChild(child);
        } else {
            child = nodes.item(0);
        }
        return (Element) child;
    }

    protected Element getCreateChildren(Document xmlDocument, Element parent, String tag, String textContent) throws TeamRepositoryException {
        try {
            // For tag "feature" and text "it's", the expression is
            // feature[text()=concat('it',"'",'s')], evaluated relative to parent, so only direct
            // children match.
            XPathExpression expression = xPath.compile(tag + TEXT + quoteStringForXpath(textContent) + ATTRIBUTE_END);
            // Evaluating as NODE yields the first match or null; null leads to creating and
            // appending a new element with that text.
            Object matchedNode = expression.evaluate(parent, XPathConstants.NODE);
            Element element = null;
            if (matchedNode == null) {
                element = xmlDocument.createElement(tag);
                element.setTextContent(textContent);
                parent.appendChild(element);
            } else {
                element = (Element) matchedNode;
            }
            return element;
        } catch (XPathExpressionException e) {
            throw new TeamRepositoryException(e);
        }
    }

    protected Element getCreateChildren(Document xmlDocument, Element parent, String tag) {
        // Unlike the XPath overload, getElementsByTagName on the parent matches descendants at any
        // depth, not just direct children.
        NodeList nodes = parent.getElementsByTagName(tag);
        int childCount = nodes.getLength();
        Node child;
        if (childCount == 0) {
            child = xmlDocument.createElement(tag);
            parent.appendChild(child);
        } else {
            child = nodes.item(0);
        }
        return (Element) child;
    }

    /**
     * Takes an arbitrary Java String and constructs an XPath string literal
     * for it. Single quotes are escaped using the concat function in
     * XPath 1.0.
     * 
     * @param s
     *            an arbitrary Java String
     * @return an appropriately escaped XPath literal
     */
    protected String quoteStringForXpath(String s) {
        // The limit -1 keeps trailing empty strings, so quotes at the end still produce a
        // separator; "it's" splits into "it" and "s".
        String[] parts = s.split("'", -1);
        // No quote present: the text goes in single quotes unchanged, for example abc becomes
        // 'abc'.
        if (parts.length == 1) {
            StringBuilder sb = new StringBuilder(s.length() + 2);
            sb.append('\'');
            sb.append(parts[0]);
            sb.append('\'');
            return sb.toString();
        } else {
            // The capacity is only an initial size estimate based on the part count; the builder
            // grows if needed.
            StringBuilder sb = new StringBuilder(8 + s.length() + parts.length * 3);
            sb.append("concat(");
            boolean needComma = false;
            for (int i = 0; i < parts.length; i++) {
                // Empty parts, produced by leading, trailing or adjacent quotes, add no literal,
                // and needComma keeps commas only between emitted items.
                if (!parts[i].isEmpty()) {
                    if (needComma) {
                        sb.append(',');
                    }
                    sb.append('\'');
                    sb.append(parts[i]);
                    sb.append('\'');
                    needComma = true;
                }
                // A double-quoted "'" goes between consecutive parts, standing for the quote
                // removed by the split; for "it's" the result is concat('it',"'",'s').
                if (i < (parts.length - 1)) {
                    if (needComma) {
                        sb.append(',');
                    }
                    sb.append('"');
                    sb.append('\'');
                    sb.append('"');
                    needComma = true;
                }
            }
            sb.append(')');
            return sb.toString();
        }
    }

}
