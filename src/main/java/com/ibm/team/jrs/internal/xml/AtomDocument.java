/*
 * Reads and edits Atom elements below a DOM node through XPath. Missing elements are created in
 * the Atom namespace and appended to the node, or to the root element when the node is a Document.
 * Lookups use an "atom:" prefix only when the node itself has a namespace. Lookups return null
 * when nothing matches or evaluation fails, and XPath errors are logged through the service's log.
 */
package com.ibm.team.jrs.internal.xml;

import com.ibm.team.repository.service.AbstractService;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides access to certain elements of an Atom document.
 *
 */
public class AtomDocument {

    /**
     * Context node for every XPath lookup and the parent of newly created elements.
     */
    private Node node;
    private AbstractService service;

    public AtomDocument(Node node, AbstractService service) {
        this.node = node;
        this.service = service;
    }
    
    public Node getRootNode() {
        return node;
    }
    
    public String getTitle() {
        return getText("title");
    }

    public String getId() {
        return getText("id");
    }

    public String getUpdated() {
        return getText("updated");
    }

    public String getAuthor() {
        return getText("author");
    }

    /**
     * An unnamespaced node is queried with bare names, since "atom:title" would not match elements
     * that have no namespace.
     */
    private String getPrefix() {
        String prefix = "atom:";
        if (node.getNamespaceURI() == null || "".equals(node.getNamespaceURI())) {
            prefix = "";
        }
        return prefix;
    }

    private XPathExpression getTagExpr(String tagName) {
        String exprStr = getPrefix() + tagName;
        return XPathExpressions.getExpression(exprStr);
    }

    /**
     * Returns the text content of the first match, which includes all descendant text; for author
     * that is the name's text plus any whitespace between child elements. Returns null when
     * nothing matches.
     */
    private String getText(String tagName) {
        XPathExpression expr = getTagExpr(tagName);
        try {
            NodeList nodes = (NodeList) expr.evaluate(node, XPathConstants.NODESET);
            if (nodes.getLength() <= 0) {
                return null;
            }
            return ((Element)nodes.item(0)).getTextContent();
        }
        catch (XPathExpressionException e) {
            service.getLog().error("XPath expression error: " + e);
            return null;
        }
    }
    
    public void setTitle(String title) {
        setText("title", title);
    }

    public void setId(String id) {
        setText("id", id);
    }

    public void setUpdated(String modified) {
        setText("updated", modified);
    }
    
    /**
     * Reuses the first author element or appends a new one. Its name child is reused only when
     * exactly one exists; with none or several, a new name element is appended and set.
     */
    public void setAuthor(String author) {
        XPathExpression expr = getTagExpr("author");
        try {
            // Get the author element
            Element authorTag = null;
            Node authorNode = (Node)expr.evaluate(node, XPathConstants.NODE);
            if (authorNode != null) {
                authorTag = (Element)authorNode;
            }
            else {
                authorTag = createElement(node, "author");
                append(node, authorTag);
            }
            // get the name
            Element nameTag = null;
            NodeList nodes = null;
            // A namespaced author is searched by Atom namespace and local name, an unnamespaced
            // one by tag name. Both searches cover all descendants, not only direct children.
            if(authorTag.getNamespaceURI() != null) {
            	nodes = authorTag.getElementsByTagNameNS(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "name");
            }
            else{
            	nodes = authorTag.getElementsByTagName("name");
            }
            if (nodes.getLength() == 1) {
                nameTag = (Element) nodes.item(0);
            } else {
                nameTag = createElement(node, "name");
                append(authorTag, nameTag);
            }
            nameTag.setTextContent(author);
        }
        catch (XPathExpressionException e) {
            service.getLog().error(e);
        }        
    }
    
    public void setContent(String srcUri, String contentType) {
        setAttribute("content", "src", srcUri);
        setAttribute("content", "type", contentType);
    }

    /**
     * Writes the size as decimal text, so 7 becomes "7", in a jrs:collectionSize element that is
     * created when missing.
     */
    public void setCollectionSize(int size) {
        Element element = getCollectionSizeElement(true);
        if (element != null) {
            element.setTextContent(String.valueOf(size));
        }
    }
    
    public void clearCollectionSize() {
        Element element = getCollectionSizeElement(false);
        if (element != null) {
            Node parent = element.getParentNode();
            parent.removeChild(element);
        }
    }

    private Element getCollectionSizeElement(boolean create) {
        // Evaluated relative to node with the fixed jrs prefix, whatever the node's own namespace.
        XPathExpression expr = XPathExpressions.getExpression("jrs:collectionSize");
        try {
            NodeList nodes = (NodeList) expr.evaluate(node, XPathConstants.NODESET);
            if (nodes.getLength() > 0) {
                return (Element) nodes.item(0);
            } else if (!create) {
                return null;
            } else {
                // We need to create the collectionSize element
                Document document = node instanceof Document ? (Document) node : node.getOwnerDocument();
                Element e = document.createElementNS(DefaultNamespaceContext.JRS_NAMESPACE_URI, "collectionSize");
                e.setPrefix("jrs");
                document.getDocumentElement().appendChild(e);
                return e;
            }
        }
        catch (XPathExpressionException e) {
            service.getLog().error(e);
            return null;
        }
    }

    /**
     * Replaces all children of the element with the text, creating the element first if it is
     * missing.
     */
    private void setText(String tagName, String text) {
        Element elem = getElement(tagName, true);
        elem.setTextContent(text);
    }
    
    private void setAttribute(String tagName, String attributeName, String value) {
        Element elem = getElement(tagName, true);
        elem.setAttribute(attributeName, value);
    }

    /**
     * Returns the first match. With create set, a missing element is made and appended; after an
     * XPath error it logs and returns null.
     */
    private Element getElement(String tagName, boolean create) {
        XPathExpression expr = getTagExpr(tagName);
        try {
            NodeList nodes = (NodeList) expr.evaluate(node, XPathConstants.NODESET);
            if (nodes.getLength() > 0) {
                return (Element)nodes.item(0);
            }
            else if (!create) {
                return null;
            }
            else {
                // We need to create the element
                Element elem = createElement(node, tagName);
                append(node, elem);
                return elem;
            }
        }
        catch (XPathExpressionException e) {
            service.getLog().error(e);
            return null;
        }
    }

    private XPathExpression getLinkExpr(String rel) {
        // The rel value is placed inside double quotes in the predicate, so "next" gives
        // atom:link[@rel="next"] for a namespaced node.
        String exprStr = getPrefix() + "link[@rel=\"" + rel + "\"]";
        return XPathExpressions.getExpression(exprStr);
    }

    public String getLink(String rel) {
        XPathExpression expr = getLinkExpr(rel);
        try {
            NodeList nodes = (NodeList) expr.evaluate(node, XPathConstants.NODESET);
            // Zero matches and several matches both give null, so an href is returned only for a
            // unique rel; a link with no href gives the empty string.
            if (nodes.getLength() != 1) {
                return null;
            }
            else {
                Element elem = (Element) nodes.item(0);
                return elem.getAttribute("href");
            }
        }
        catch (XPathExpressionException e) {
            service.getLog().error(e);
        }
        
        return null;
    }
    
    public String getLinkTitle(String rel) {
        XPathExpression expr = getLinkExpr(rel);
        try {
            NodeList nodes = (NodeList) expr.evaluate(node, XPathConstants.NODESET);
            if (nodes.getLength() != 1) {
                return null;
            }
            else {
                Element elem = (Element) nodes.item(0);
                return elem.getAttribute("title");
            }
        }
        catch (XPathExpressionException e) {
            service.getLog().error(e);
        }
        
        return null;
    }

    private Element createElement(Node context, String tagName) {
        // A Document must be used directly, because getOwnerDocument returns null for a Document.
        Document document = context instanceof Document ? (Document) context : context.getOwnerDocument();
        // Created without a prefix and in the Atom namespace, whatever the context node's
        // namespace.
        return document.createElementNS(DefaultNamespaceContext.ATOM_NAMESPACE_URI, tagName);
    }
    
    private void append(Node target, Element elem) {
        // Appending to a Document would add a second root, so its root element receives the child
        // instead.
        Element element = target instanceof Document ? ((Document)target).getDocumentElement() : (Element) target; 
        element.appendChild(elem);
    }
    
    public void setLink(String rel, String href, String contentType) {
        XPathExpression expr = getLinkExpr(rel);
        try {
            NodeList nodes = (NodeList) expr.evaluate(node, XPathConstants.NODESET);
            Element elem = null;
            // An existing link is updated only when exactly one has this rel; otherwise a new link
            // is appended. A null contentType leaves any existing type attribute as it was.
            if (nodes.getLength() == 1) {
                elem = (Element) nodes.item(0);
            }
            else { // we need to create it
                elem = createElement(node, "link");
                append(node, elem);
            }

            elem.setAttribute("rel", rel);
            elem.setAttribute("href", href);
            if (contentType != null) {
                elem.setAttribute("type", contentType);
            }

        }
        catch (XPathExpressionException e) {
            service.getLog().error(e);
        }
        
    }
    
}
