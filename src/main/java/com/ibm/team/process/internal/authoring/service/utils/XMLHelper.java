/*
 * Gives service code parsing, expression queries, escaping and serialization of XML by delegating
 * to the common XmlUtil and XMLHelper, and turns their parser and I/O failures into
 * TeamRepositoryException so callers handle one exception type. A typical flow parses text with
 * constructDocument, queries the resulting nodes with a namespace context such as
 * atomNamespaceContext, and writes nodes back out with toXML.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.xml.util.IterableNodeList;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
 * XML utilities for the service side, delegating to the common XML helpers.
 */
public class XMLHelper {

    /**
     * The same instance as the common helper's, so both sides resolve the same prefixes.
     */
    public static final NamespaceContext atomNamespaceContext = com.ibm.team.process.internal.authoring.common.utils.XMLHelper.atomNamespaceContext;

    /**
     * Parse XML content and return Document
     * 
     * @param xmlDocumentContent
     *            the XML content
     * @return the parsed document
     * @throws TeamRepositoryException
     */
    public static Document constructDocument(String xmlDocumentContent) throws TeamRepositoryException {
        // IllegalArgumentException and DOMException are unchecked but are wrapped as well, so
        // every parse failure reaches callers as TeamRepositoryException.
        try {
            return XmlUtil.constructDocument(xmlDocumentContent);
        } catch (IllegalArgumentException exception) {
            throw new TeamRepositoryException(exception);
        } catch (DOMException exception) {
            throw new TeamRepositoryException(exception);
        } catch (ParserConfigurationException exception) {
            throw new TeamRepositoryException(exception);
        } catch (SAXException exception) {
            throw new TeamRepositoryException(exception);
        } catch (IOException exception) {
            throw new TeamRepositoryException(exception);
        }
    }
    
    public static IterableNodeList query(Node node, String expression, NamespaceContext namespaceContext) throws TeamRepositoryException {
        NodeList nodeList = null;
        try {
            // Any exception from the query, checked or not, is wrapped with its cause kept.
            nodeList = XmlUtil.query(node, expression, namespaceContext);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
        // A null node list is passed on as null rather than as an empty iterable, so callers must
        // check for it.
        if (nodeList != null)
            return new IterableNodeList(nodeList);
        else
            return null;
    }

    public static String escapeXML(String data) {
        return com.ibm.team.process.internal.authoring.common.utils.XMLHelper.escapeXML(data);
    }

    public static String toXML(Node node) throws TeamRepositoryException {
        try {
            return XmlUtil.toXML(node);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

}
