/*
 * Writes a Jena model as RDF/XML with nested elements. Each subject that no statement points to
 * becomes a child of rdf:RDF, named by its rdf:type URI. generateElement and addProperty recurse
 * through the graph, nesting any object that has statements of its own and referring to other
 * objects by rdf:resource or rdf:nodeID. After the tree is built, the namespaces the root reports
 * are declared as xmlns attributes, and SimpleXMLWriter writes the document.
 */
package com.ibm.team.rtc.service.internal.oslc.representations;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFErrorHandler;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.RDFDefaultErrorHandler;
import com.hp.hpl.jena.util.FileUtils;
import com.ibm.team.rtc.service.internal.oslc.xmlutil.SimpleXMLWriter;
import com.ibm.team.rtc.service.internal.oslc.xmlutil.XMLDocument;
import com.ibm.team.rtc.service.internal.oslc.xmlutil.XMLElement;
import com.ibm.team.rtc.service.internal.oslc.xmlutil.XMLFactory;
import com.ibm.team.rtc.service.internal.oslc.xmlutil.XMLName;
import com.ibm.team.rtc.service.oslc.IOslcNamespace;
import com.ibm.team.rtc.service.oslc.Namespace;
import com.ibm.team.rtc.service.oslc.Namespaces;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.util.ArrayListMultimap;
import com.ibm.team.rtc.service.oslc.util.Factories;
import com.ibm.team.rtc.service.oslc.util.JenaUtils;
import com.ibm.team.rtc.service.oslc.util.Multimap;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Map;

public final class OslcRDFWriter implements RDFWriter {

    public static final String RDF_LANG = "RDF/XML"; //$NON-NLS-1$
    public static final String OSLC_XML_LANG = "OSLC/XML"; //$NON-NLS-1$
    public static final String RDF_ABBREV_LANG = "RDF/XML-ABBREV"; //$NON-NLS-1$

    private static final XMLName ROOT_ELEMENT_NAME = XMLFactory.createQName(Namespaces.RDF, "RDF"); //$NON-NLS-1$
    private static final XMLName ABOUT_ATTRIBUTE_NAME = XMLFactory.createQName(Namespaces.RDF, "about"); //$NON-NLS-1$
    private static final XMLName RESOURCE_ATTRIBUTE_NAME = XMLFactory.createQName(Namespaces.RDF, "resource"); //$NON-NLS-1$
    private static final XMLName NODE_ID_ATTRIBUTE_NAME = XMLFactory.createQName(Namespaces.RDF, "nodeID"); //$NON-NLS-1$
    private static final IOslcNamespace XMLNS = Namespace.create("http://www.w3.org/2000/xmlns/", "xmlns"); //$NON-NLS-1$ //$NON-NLS-2$

    private final Map<String, Object> properties = Factories.hashMap();
    /**
     * Receives, as a warning, any IOException raised when the XML writer is closed.
     */
    private RDFErrorHandler errorHandler = new RDFDefaultErrorHandler();

    /**
     * Set the err handler value.
     * 
     * @param errHandler
     *            value to set
     * @return the previous error handler
     */
    public RDFErrorHandler setErrorHandler(RDFErrorHandler errHandler) {
        // Null is refused, so errorHandler is never null when write reports a close failure.
        if (errHandler == null)
            throw new NullPointerException();
        RDFErrorHandler original = errorHandler;
        errorHandler = errHandler;
        return original;
    }

    public Object setProperty(String propName, Object propValue) {
        return properties.put(propName, propValue);
    }

    public void write(Model model, OutputStream out, String base) {
        // Wraps the byte stream as a UTF-8 writer and delegates to the Writer overload.
        write(model, FileUtils.asUTF8(out), base);
    }

    public void write(Model model, Writer out, String base) {
        XMLElement root = XMLFactory.createXMLElement(ROOT_ELEMENT_NAME);
        // A subject that is the object of some statement is skipped here. Because it has
        // statements of its own, addProperty writes it inline under each property that points to
        // it. Example: with A p B and B q "x", only A is a child of rdf:RDF, and B appears inside
        // A's p element.
        for (ResIterator ri = model.listSubjects(); ri.hasNext();) {
            Resource r = ri.next();
            if (isReferenced(r)) {
                continue;
            }
            XMLElement e = generateElement(r);
            root.addContent(e);
        }
        // This runs only after every top-level element has been added, so the namespaces the root
        // reports reflect the finished tree.
        for (IOslcNamespace n : root.getNamespaces()) {
            addNamespaceDeclaration(root, n);
        }
        XMLDocument doc = XMLFactory.createXMLDocument(root);
        SimpleXMLWriter xmlWriter = new SimpleXMLWriter(out);
        xmlWriter.writeDocument(doc);
        // A close failure goes to the error handler as a warning instead of being thrown, since
        // write declares no IOException.
        try {
            xmlWriter.close();
        } catch (IOException e) {
            errorHandler.warning(e);
        }
    }

    /**
     * Groups every statement that has r as its subject by predicate, so a repeated predicate gives
     * one key with several values.
     */
    private Multimap<Property, RDFNode> processResource(Resource r) {
        Model model = r.getModel();
        Multimap<Property, RDFNode> resourceMap = ArrayListMultimap.create();
        for (StmtIterator si = model.listStatements(r, null, (RDFNode) null); si.hasNext();) {
            Statement s = si.next();
            resourceMap.put(s.getPredicate(), s.getObject());
        }
        return resourceMap;
    }

    private static void addNamespaceDeclaration(XMLElement root, IOslcNamespace n) {
        root.addAttribute(XMLFactory.createXMLAttribute(XMLFactory.createQName(XMLNS, n.getNamespacePrefix()), n.getNamespaceUri().toString()));
    }

    private XMLElement generateElement(Resource r) {
        // getType returns null for a resource with no rdf:type, and that null is passed on as the
        // element name.
        String resourceName = getType(r);
        XMLElement e = XMLFactory.createXMLElement(resourceName, r.getModel());
        // A URI resource gets rdf:about. A blank node gets rdf:nodeID only when two or more
        // statements point to it, so that its other references can name it.
        if (r.isURIResource()) {
            e.addAttribute(XMLFactory.createXMLAttribute(ABOUT_ATTRIBUTE_NAME, r.getURI()));
        } else if (isMultiReferenced(r)) {
            e.addAttribute(XMLFactory.createXMLAttribute(NODE_ID_ATTRIBUTE_NAME, r.getId().getLabelString()));
        }

        Multimap<Property, RDFNode> resourceMap = processResource(r);
        for (Map.Entry<Property, RDFNode> entry : resourceMap.entries()) {
            addProperty(e, entry.getKey(), entry.getValue());
        }
        return e;
    }

    private void addProperty(XMLElement e, Property property, RDFNode value) {
        XMLElement propertyNode = XMLFactory.createXMLElement(property);
        // Literals become CDATA text from their lexical form. Language tags and datatypes are not
        // written.
        if (value.isLiteral()) {
            propertyNode.addContent(XMLFactory.createXMLCDATA(value.asLiteral().getString()));
        } else {
            Resource r = value.asResource();
            // An object with statements of its own is nested as a full element, so a node
            // referenced from several subjects is written once under each. An object with no
            // statements becomes an rdf:nodeID or rdf:resource reference.
            if (shouldInline(r)) {
                XMLElement inline = generateElement(r);
                propertyNode.addContent(inline);
            } else if (value.isAnon()) {
                propertyNode.addAttribute(XMLFactory.createXMLAttribute(NODE_ID_ATTRIBUTE_NAME, r.getId().getLabelString()));
            } else {
                propertyNode.addAttribute(XMLFactory.createXMLAttribute(RESOURCE_ATTRIBUTE_NAME, r.getURI()));
            }
        }
        e.addContent(propertyNode);
    }

    /**
     * True when r is the subject of at least one statement.
     */
    private boolean shouldInline(Resource r) {
        Model m = r.getModel();
        StmtIterator si = m.listStatements(r, null, (RDFNode) null);
        return si.hasNext();
    }

    /**
     * True when any statement has r as its object, including a statement r makes about itself.
     */
    private boolean isReferenced(Resource r) {
        Model m = r.getModel();
        StmtIterator si = m.listStatements(null, null, r);
        return si.hasNext();
    }

    /**
     * Reads at most two matches and returns true only when a second exists. For example, one
     * reference gives false and three give true.
     */
    private boolean isMultiReferenced(Resource r) {
        Model m = r.getModel();
        StmtIterator si = m.listStatements(null, null, r);
        if (si.hasNext()) {
            si.next();
            if (si.hasNext()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first rdf:type statement the model returns is used, so for a resource with several
     * types the element name depends on the model's iteration order.
     */
    private String getType(Resource r) {
        Model m = r.getModel();
        Property type = JenaUtils.toJena(m, Properties.TYPE);
        StmtIterator si = m.listStatements(r, type, (RDFNode) null);
        if (si.hasNext()) {
            Statement s = si.next();
            return s.getObject().asResource().getURI();
        } else {
            return null;
        }
    }
}
