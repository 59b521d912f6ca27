/*
 * SAX handler that walks an XML resource and turns elements and attributes matching schema-defined
 * paths into index entries. The first time a namespace is seen, its schema's index descriptions
 * become XmlPathIndexer objects, and each indexer's first rule is grafted onto an XmlForestStack.
 * Each startElement matches the element and its attributes against the forest and lets matching
 * indexers add more paths. It pushes matches, attribute matches, a text buffer and xpath context
 * onto parallel stacks, and endElement pops them in step. Indexers call back getIndexEntry, which
 * keeps one entry per subject and property group; getIndexEntries collects them after parsing. The
 * first element is also reported to the provider as the root element.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jfs.app.xml.xtree.XPathContext;
import com.ibm.team.jfs.app.xml.xtree.XmlForestStack;
import com.ibm.team.jfs.app.xml.xtree.XmlPath;
import com.ibm.team.jfs.app.xml.xtree.XmlTreeNode;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jrs.IIndexDescription;
import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.jrs.IXMLSchema;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.internal.util.Properties;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.counters.ICounterService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @todo check handling of long string values
 * @todo consider creation of an index entry for any extra computed properties 
 */
public class XmlIndexExtractor extends DefaultHandler {
    /**
     * Everything the extractor needs from its host: schema and indexer lookup, index descriptions,
     * root-element recording, a log, counter and item services, and system local names.
     */
    public interface XmlSchemaProvider {
        public IXMLSchema getSchemaByNS (String ns);
        public IIndexerHandle queryForIndexer(IXMLSchema schema);
        public List<IIndexDescription> getIndexDescriptionsFor(IXMLSchema schema);
        public void updateRootElement(Resource resource, String rootElementNamespace,
                String rootElementLocalName);
        public Log getLog();
        public ICounterService getCounterService();
        public IRepositoryItemService getItemService();
        public List<String> getSystemLocalNames();
    }
    private XPathContext xpathContext = new XPathContext();
    private XmlSchemaProvider schemaProvider = null;
    /**
     * Holds one buffer per open element. characters appends to the top buffer, so a child's text
     * lands in the child's buffer and not in the parent's.
     */
    private Stack<StringBuffer> currentElementContent = new Stack<StringBuffer>();
    private Set<String> namespaces = new HashSet<String>();
    private XmlForestStack forest = new XmlForestStack();
    /**
     * Holds one list per open element, pushed in startElement and popped in endElement;
     * attrMatchStack below follows the same order.
     */
    private Stack<List<XmlTreeNode>> matchStack = new Stack<List<XmlTreeNode>>();
    private Stack<List<XmlTreeNode>> attrMatchStack = new Stack<List<XmlTreeNode>>();
    /**
     * Maps each path's alternate name to its indexer. Entries are added for first rules in
     * addNamespaceIndexes and for the extra paths indexers return during startElement.
     */
    private Map<String, XmlPathIndexer> pathNameToIndexer = new HashMap<String, XmlPathIndexer>();
    /**
     * Keyed by getEntryKey, meaning subjectId or subjectId/propertyGroup.
     */
    private Map<String,IndexEntry> subjectToIndexEntry = new HashMap<String,IndexEntry>();
    private boolean indexedRootElement = false;
    private Resource indexResource;
    
    public XmlIndexExtractor(XmlSchemaProvider schemaProvider, Resource resource) {
        super();
        this.schemaProvider = schemaProvider;
        indexResource = resource;
        
    }
 
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException

    {
        List<XmlTreeNode> matches = null;
        XmlTreeNode current = new XmlTreeNode(localName, uri);
       
        // Context processing runs first, so the xpath context already includes this element when
        // indexers query it.
        contextProcessing(current, attributes);
        // The first element seen becomes the forest's document root.
        if (forest.getDocumentRoot() == null) {
            forest.setDocumentRoot(current);
        }

        // addNamespaceIndexes records a namespace only when a schema exists for it, so a namespace
        // without a schema is looked up again on every element that uses it.
        if (!namespaces.contains(uri)) {
            addNamespaceIndexes(uri);
        }
        
        
        
        // find matching paths for this element
        if (matchStack.size() == 0) {
            // With no open element yet, the top-level element is matched against a null parent
            // list.
            matches = forest.matches(null, current);
        } else {
            matches = forest.matches(matchStack.peek(), current);
        }
        List<XmlPath> newPaths = new ArrayList<XmlPath>();
        for (XmlTreeNode node : matches) {
            if (node.isMatch()) {
                for (String name: node.getNames()) {
                    
                    XmlPathIndexer indexer = pathNameToIndexer.get(name);
                    // An indexer can return further paths, which are registered under their
                    // alternate names and grafted below the current element by forest.push.
                    List<XmlPath> indexerPaths = indexer.startElement(name, localName, uri,attributes);
                    for (XmlPath path : indexerPaths) {
                        pathNameToIndexer.put(path.getAlternateName(), indexer);
                    }
                    newPaths.addAll(indexerPaths);
                }
            }

        }
        // add any new paths
        matches = forest.push(newPaths, matches, current);
        matchStack.push(matches);
        List<XmlTreeNode> allAttrMatches = new ArrayList<XmlTreeNode>();
        for (int i = 0; i < attributes.getLength(); i++) {
            String attrUri = attributes.getURI(i);
            // An attribute without a namespace takes the element's namespace for matching; for
            // example, id on an element in namespace N is matched as "@id" in N.
            if (attrUri.equals("")) {
                attrUri = uri;
            }
            XmlTreeNode attrCurrent = new XmlTreeNode("@" +  attributes.getLocalName(i), attrUri);
            if (!namespaces.contains(attrUri)) {
                addNamespaceIndexes(attributes.getURI(i));
            }
            List<XmlTreeNode> attrMatches = forest.matches(matches, attrCurrent);
            allAttrMatches.addAll(attrMatches);
            for (XmlTreeNode attrMatch : attrMatches) {
                if (attrMatch.isMatch()) {
                    for (String name : attrMatch.getNames()) {
                        XmlPathIndexer indexer = pathNameToIndexer.get(name);
                        indexer.matchAttribute(name, attributes.getLocalName(i),
                                               attributes.getQName(i), attributes.getURI(i),
                                               attributes.getValue(i));
                    }
                }
            }
        }
        // Attribute matches are kept until endElement, so those indexers also receive the
        // element's text.
        attrMatchStack.push(allAttrMatches);
        
        // A fresh buffer collects this element's text until endElement.
        currentElementContent.push(new StringBuffer());
    }

    /**
     * For the first element only, reports the root element to the provider and, when no xml:base
     * is present, uses "resources/" plus the resource URI as the base. Every element then pushes
     * its name and base onto the xpath context.
     */
    private void contextProcessing (XmlTreeNode current, Attributes attributes) {
        
        String xmlBase = getXmlBase(attributes);
        
        if (!indexedRootElement) {
            indexedRootElement = true;
            schemaProvider.updateRootElement(indexResource, current.getNamespace(), current.getNodeName());
            if (xmlBase == null) {
                xmlBase = "resources/" + indexResource.getUri();
            }
        }
        
        xpathContext.push(current.toString(), xmlBase);
    }

    private String getXmlBase(Attributes attributes) {
        // Tries the XML namespace lookup first, then falls back to the qualified name "xml:base".
        String base = attributes.getValue("http://www.w3.org/XML/1998/namespace", "base");
        if (base == null) {
            base = attributes.getValue("xml:base");
        }
        return base;
    }
    
    
    /**
     * SAX can deliver one element's text in several calls, and each slice is appended to the same
     * buffer.
     */
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Slice it off for insertion
        char actual[] = new char[length];
        System.arraycopy(ch, start, actual, 0, length);

        // Append value to stack-current buffer
        currentElementContent.peek().append(actual);

    }
  
    public void endElement(String uri, String localName, String qName) 
    {
        // Pops happen in the same order as the pushes in startElement, keeping the parallel stacks
        // aligned.
        List<XmlTreeNode> matches = matchStack.pop();
        String currentContent = currentElementContent.pop().toString();
        for (XmlTreeNode node : matches) {
            if (node.isMatch()) {
                for (String name: node.getNames()) {
                    XmlPathIndexer indexer = pathNameToIndexer.get(name);
                    indexer.endElement(name, uri, localName, currentContent);
                }
            }
        }
        // Indexers matched on this element's attributes also get endElement with the element's
        // full text.
        for (XmlTreeNode node : attrMatchStack.pop()){
            if (node.isMatch()) {
                for (String name: node.getNames()) {
                    XmlPathIndexer indexer = pathNameToIndexer.get(name);
                    indexer.endElement(name, uri, localName, currentContent);
                }
            }
        }
        // The forest and xpath context are popped last, after every indexer has been notified.
        forest.pop();
        xpathContext.pop();
    }
    @SuppressWarnings("unchecked")
	IndexEntry getIndexEntry(XmlPathIndexer indexer, String subjectId, 
			     String propertyGroup, String localName, String namespace)
    {
    	String key = getEntryKey(subjectId,propertyGroup);
    	
    	IndexEntry indexEntry = subjectToIndexEntry.get(key);
    	if (indexEntry == null) {
            indexEntry = JrsFactory.eINSTANCE.createIndexEntry();
            indexEntry = (IndexEntry) indexEntry.getWorkingCopy();
            indexEntry.setContextId(IContext.PUBLIC);
            indexEntry.setIndexer( schemaProvider.queryForIndexer(indexer.getSchema()));
            indexEntry.setResource(indexResource);
            indexEntry.setSubjectId(subjectId);
            if (propertyGroup != null){
            	indexEntry.setPropertyGroup(namespace + "#" +localName);
            }
            else {
            	indexEntry.setPropertyGroup(null);
            }
            
            
            // For a secondary indexer, a grouped entry makes sure the subject's ungrouped
            // top-level entry exists and adds system properties to that entry; an ungrouped entry
            // gets them itself. This runs only when a new entry is created.
            if (indexer.isSecondary()){
            	if (propertyGroup != null){
            		String tmpkey = getEntryKey(subjectId, null);
            		IndexEntry tmpEntry = subjectToIndexEntry.get(tmpkey);
            		if (tmpEntry == null){
            			tmpEntry = JrsFactory.eINSTANCE.createIndexEntry();
            			tmpEntry = (IndexEntry) tmpEntry.getWorkingCopy();
            			tmpEntry.setContextId(IContext.PUBLIC);
            			tmpEntry.setIndexer( schemaProvider.queryForIndexer(indexer.getSchema()));
            			tmpEntry.setResource(indexResource);
            			tmpEntry.setSubjectId(subjectId);
            			tmpEntry.setPropertyGroup(null);
            			//add it to top-level
            			subjectToIndexEntry.put(tmpkey, (IndexEntry) tmpEntry );
            			
            		}
            		addSystemPropertiesToSecondary(tmpEntry, subjectId, indexResource);
            	}
            	else{
            		//the other case is that we have a secondary indexer got a rule has been matched	
            		//and add the predefined system property data to it
            		addSystemPropertiesToSecondary(indexEntry, subjectId, indexResource);
            	}
            }
            // Caching by key means later matches for the same subject and group add to this same
            // entry.
            subjectToIndexEntry.put(key, indexEntry);
            
            
           
            
    	}
    	return indexEntry;
    }

	/**
	 * Adds an isPartOf link to "/jazz/resources/<uri>" and the shared system properties. A
	 * TeamRepositoryException is logged and not rethrown, so parsing continues.
	 */
	private void addSystemPropertiesToSecondary(IndexEntry entry, String subject, Resource indexResource) {
		try {
			
            entry.setUrlTriple(subject, 
                               Properties.NAMESPACE_DC.namespacedName("isPartOf"), 
                               "/jazz/resources/" + indexResource.getUri());
            SystemPropertiesIndexer.addSharedSystemProperties(subject, entry, indexResource, getLog(), schemaProvider.getItemService());
        } catch (TeamRepositoryException e) {
        	getLog().error("An error occured attempting to add the system properties to a secondary resource index entry.", e);
        }
		
	}

    /**
     * Populate the paths associated with the namespace uri. Uses the schema mapped to the namespace  
     * to populate the paths.
     * 
     * @param uri
     */
    public void addNamespaceIndexes(String uri) 
    {
        // Does nothing unless a schema exists and the uri is new. When the schema's onlyForType is
        // set and does not match the resource content type, no paths are added, but the uri is
        // still recorded so the check is not repeated. Null descriptions are skipped.
        IXMLSchema schema = schemaProvider.getSchemaByNS(uri);
        if (schema != null && !namespaces.contains(uri)) {
            // Check that we match the content type if necessary
            if (isEmptyOrNull(schema.getOnlyForType())
                    || ContentTypes.isContentTypeMatch(indexResource.getContentType(), schema.getOnlyForType())) {
                List<IIndexDescription> descriptions = schemaProvider.getIndexDescriptionsFor(schema);
                List<XmlPath> paths = new ArrayList<XmlPath>();
                for (IIndexDescription description: descriptions) {
                    if (description != null) {
                        XmlPathIndexer indexer = XmlPathIndexer.newIndexer(this, schema, description);
                        XmlPath firstPath = indexer.getFirstMatchingRule();
                        paths.add(firstPath);
                        pathNameToIndexer.put(firstPath.getAlternateName(), indexer);
                    }
                }
                forest.graft(paths);
            }
            namespaces.add(uri);
        }
    }
    private boolean isEmptyOrNull(String str){
    	
    	if (str == null || "".equals(str)){
    		return true;
    	}
    	else return false;
    }
    
	public List<IndexEntry> getIndexEntries() {
		// Returns a new list in HashMap order, not document order.
		return new ArrayList<IndexEntry>(subjectToIndexEntry.values());
	}
	 /**
     * @return
     */
    Resource indexResource()
    {
		return indexResource;
	}
    
    private String getEntryKey(String subjectId, String propertyGroup){
		
		// For example, ("s1", null) gives "s1" and ("s1", "g") gives "s1/g".
		String ret = subjectId;
		if (propertyGroup != null ){
			ret  += "/" + propertyGroup; 
		}
		return ret;
	}

    /**
     * These package-level accessors let XmlPathIndexer read the current path, xml:base, log and
     * system local names while parsing is under way.
     */
    String xpathToCurrent() {
        return xpathContext.currentPath();
    }
    String currentXmlBase() {
        return xpathContext.currentXmlBase();
    }
    Log getLog() {
        return schemaProvider.getLog();
    }
    
    List<String> getSystemLocalNames(){
        return schemaProvider.getSystemLocalNames();
    }
}
