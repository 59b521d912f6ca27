/*
 * Rewrites a streamed Atom feed using the values held in a CollectionData. The constructor grafts
 * four feed paths into the forest: id, author name, the link rel attribute and updated.
 * startElement records matched path names and swaps the href of edit and self links, and
 * endElement writes the stored id, author or updated value before the element closes. Each value
 * is set to null once written, so at the closing feed tag processRemainingActions appends only
 * what was not placed in the original feed, then the paging links, the collection size and the
 * content writer's output. reset supplies the CollectionData that every override reads, and that
 * object is changed during a pass.
 */
package com.ibm.team.jrs.internal.xml;

import com.ibm.team.jfs.app.xml.xtree.XmlPath;
import com.ibm.team.jfs.app.xml.xtree.XmlTreeNode;
import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.service.internal.AtomCollectionService;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.OutputStream;
import java.util.List;

import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Takes an original Atom feed and outputs a transformed version of it with edits applied
 * (to id, author, updated and links).
 * <p>
 * The {@link CollectionWriter.CollectionData} class should be modified to add any new elements you want to
 * overwrite. You also need to modify the class' processRemainingActions method accordingly.
 * 
 */
public class CollectionWriter extends AtomWriter {


    /**
     * The id, author, updated, edit and self link values are set to null by the writer once they
     * are output; first, last, next, previous and collectionSize are only read.
     */
    public static class CollectionData {
        private AtomCollection collection;
        private ContentWriter contentWriter;
        private String first;
        private String last;
        private String next;
        private String previous;
        private String author;
        private String id;
        private String editLink;
        private String selfLink;
        private String updated;
        private String collectionSize;

        /**
         * The id and edit link get defaults, so both are written unless a caller sets them to
         * null; a collection URI of "abc" gives an edit link of "/jazz/resources/abc".
         */
        public CollectionData(AtomCollection collection) {
            this.collection = collection;
            // by default, we have the JAZZ value id (full URI) and the edit link
            this.id = Atom.getJazzIdIRI(collection.getItemId());
            this.editLink = "/jazz/resources/" + collection.getUri();
        }

        public String getFirst() {
            return first;
        }

        public void setFirst(String first) {
            this.first = first;
        }

        public String getLast() {
            return last;
        }

        public void setLast(String last) {
            this.last = last;
        }

        public String getNext() {
            return next;
        }

        public void setNext(String next) {
            this.next = next;
        }

        public String getPrevious() {
            return previous;
        }

        public void setPrevious(String previous) {
            this.previous = previous;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEditLink() {
            return editLink;
        }

        public void setEditLink(String editLink) {
            this.editLink = editLink;
        }

        public String getUpdated() {
            return updated;
        }

        public void setUpdated(String updated) {
            this.updated = updated;
        }

        public ContentWriter getContentWriter() {
            return contentWriter;
        }

        public void setContentWriter(ContentWriter contentWriter) {
            this.contentWriter = contentWriter;
        }

        public AtomCollection getCollection() {
            return collection;
        }

        public void setCollection(AtomCollection collection) {
            this.collection = collection;
        }

        public String getSelfLink() {
            return selfLink;
        }

        public void setSelfLink(String selfLink) {
            this.selfLink = selfLink;
        }

        public String getCollectionSize() {
            return collectionSize;
        }

        public void setCollectionSize(String collectionSize) {
            this.collectionSize = collectionSize;
        }

        /**
         * Stores the decimal text of the size, so 25 becomes "25".
         */
        public void setCollectionSize(int size) {
            setCollectionSize(Integer.toString(size));
        }

    }

    /**
     * Called after all generated feed metadata and before the feed end tag; it writes the
     * collection's content straight to the serializer.
     */
    public static interface ContentWriter {
        void writeTo(XMLSerializer serializer) throws TeamRepositoryException;
    }
    

    /**
     * The names pushed for matched nodes are compared against these same strings in
     * processContentActions.
     */
    private static final String pathToAuthor       = "/feed/author/name";
    private static final String pathToID           = "/feed/id";
    private static final String pathToLinkRel      = "/feed/link/@rel";
    private static final String pathToUpdated      = "/feed/updated";

    /**
     * Built once and shared; each new writer grafts them into its own forest.
     */
    private static final XmlPath xmlPathToAuthor = xmlPath(pathToAuthor);
    private static final XmlPath xmlPathToID = xmlPath(pathToID);
    private static final XmlPath xmlPathToLinkRel = xmlPath(pathToLinkRel);
    private static final XmlPath xmlPathToUpdated = xmlPath(pathToUpdated);
    
    private CollectionData collectionData;

    /**
     * Grafting registers the paths so that matches are reported for elements and attributes on
     * them.
     */
    public CollectionWriter() {
        forest.graft(xmlPathToAuthor);
        forest.graft(xmlPathToID);
        forest.graft(xmlPathToLinkRel);
        forest.graft(xmlPathToUpdated);
    }

    /**
     * Must run before each document is streamed, since the data object is consumed while writing.
     */
    public void reset(CollectionData collectionData, OutputStream os, String encoding) throws Exception {
        super.reset(os, encoding);
        this.collectionData = collectionData;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // first, check for content sections in the forest
        List<XmlTreeNode> matches = handleStartElementMatches(uri, localName, name, attributes);
        // Starts as the original attributes and is replaced only when an attribute matches a
        // grafted path.
        Attributes actualAttributes = attributes;
        // Every name of every matched node is pushed, so processContentActions can act on it when
        // an element closes.
        for (XmlTreeNode match : matches) {
            for (String matchName : match.getNames()) {
                currentContentAction.push(matchName);
            }
        }

        // Each attribute is tested as an "@" child of the matched nodes; for a feed link element,
        // "@rel" matches the grafted /feed/link/@rel path.
        for (int i = 0; i < attributes.getLength(); i++) {
            // attributes without a namespace take the element's namespace
            String attrUri = attributes.getURI(i);
            if (attrUri == null || "".equals(attrUri)) {
                // An attribute with no namespace is compared using the element's namespace.
                attrUri = uri;
            }
            XmlTreeNode current = new XmlTreeNode("@" + attributes.getLocalName(i), attrUri);
            List<XmlTreeNode> attrMatches = forest.matches(matches, current);
            if (attrMatches.size() > 0) {
                // since we had a match, we now want to process the attributes in regards
                // to our edit action
                actualAttributes = processAttributeActions(attrMatches, localName, attributes);
            }
        }
        super.startElement(uri, localName, name, actualAttributes);
    }

    private Attributes processAttributeActions(List<XmlTreeNode> attrMatches, String elementName, Attributes originalAttributes) throws SAXException {
        // Only link elements are edited; all other elements keep their original attributes.
        if (elementName.equals("link")) {
            return updateLinkAttributes(originalAttributes);
        }
        return originalAttributes;
    }

    private Attributes updateLinkAttributes(Attributes attributes) throws SAXException {
        AttributesImpl ret = new AttributesImpl(attributes);
        // we handle updates to the 'self' and 'edit' link
        int relIndex = attributes.getIndex(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "rel"); 
        if(relIndex < 0){
        	relIndex = attributes.getIndex("", "rel");
        }
        int hrefIndex = attributes.getIndex(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "href"); 
        if(hrefIndex < 0){
        	hrefIndex = attributes.getIndex("", "href");
        }
        // Only reached after @rel matched, so relIndex normally points at a real attribute.
        String relName = attributes.getValue(relIndex);
        // The edit link is replaced only while the data still holds one, and it is then cleared,
        // so only the first edit link in the feed is rewritten and processRemainingActions does
        // not add a second one.
        if ("edit".equals(relName) && collectionData.getEditLink() != null) {
            if (hrefIndex >= 0) {
            	// Keeps the attribute's qualified name and type and changes only its namespace and
            	// value.
            	ret.setAttribute(hrefIndex, DefaultNamespaceContext.ATOM_NAMESPACE_URI, "", attributes.getQName(hrefIndex), attributes.getType(hrefIndex), collectionData.getEditLink());
            }
            else{
                // When the link has no href, one is added instead.
                ret.addAttribute(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "href", "", "ENTITY", collectionData.getEditLink());
            }
            collectionData.setEditLink(null);
        }
        else if ("self".equals(relName) && collectionData.getSelfLink() != null) {
            if (hrefIndex >= 0) {
            	ret.setAttribute(hrefIndex, DefaultNamespaceContext.ATOM_NAMESPACE_URI, "", attributes.getQName(hrefIndex), attributes.getType(hrefIndex), collectionData.getSelfLink());
            }
            else{
                ret.addAttribute(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "href", "", "ENTITY", collectionData.getSelfLink());
            }
            collectionData.setSelfLink(null);
        }
        
        return ret;
    }

    @Override
    protected void processContentActions() throws SAXException {
        while (!currentContentAction.isEmpty()) {
            String name = currentContentAction.pop();
            if (name.equals(pathToID)) {
                characters(collectionData.getId());
                collectionData.setId(null);
            }
            else if (name.equals(pathToAuthor)) {
                characters(collectionData.getAuthor());
                collectionData.setAuthor(null);
            }
            else if (name.equals(pathToUpdated)) {
                characters(collectionData.getUpdated());
                collectionData.setUpdated(null);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // Pending values are written before the end tag, so they land inside the element being
        // closed.
        processContentActions();
        matchStack.pop();
        // At the feed end tag, the leftover values are appended before the tag itself is written,
        // so they stay inside the feed.
        if ("feed".equals(name)) {
            processRemainingActions();
        }
        else if ("author".equals(name)) {
            // Adds a name element inside an author element while an author value is still set,
            // which happens when no /feed/author/name was matched.
            processAuthorName(collectionData.getAuthor());
        }
        super.endElement(uri, localName, name);
    }

    /**
     * Appends, in this order, the id, author and updated values that were not written in place,
     * then the edit and self links not rewritten, the collection size, the first, previous, next
     * and last links, and finally the content writer's output.
     */
    private void processRemainingActions() throws SAXException {
        if (collectionData.getId() != null) {
            Attributes attr = new AttributesImpl();
            super.startElement(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "id", "id", attr);
            this.characters(collectionData.getId());
            super.endElement(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "id", "id");
        }
      
        if (collectionData.getAuthor() != null) {
            Attributes attr = new AttributesImpl();
            super.startElement(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "author", "author", attr);
            processAuthorName(collectionData.getAuthor());
            super.endElement(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "author", "author");
        }

        if (collectionData.getUpdated() != null) {
            Attributes attr = new AttributesImpl();
            super.startElement(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "updated", "updated", attr);
            this.characters(collectionData.getUpdated());
            super.endElement(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "updated", "updated");
        }

        // output the links that were not already updated in place
        if (collectionData.getEditLink() != null) {
            outputLink("edit", collectionData.getEditLink(), AtomCollectionService.CONTENT_TYPE_COLLECTION);
        }

        if (collectionData.getSelfLink() != null) {
            outputLink("self", collectionData.getSelfLink(), AtomCollectionService.CONTENT_TYPE_COLLECTION);
        }

        if (collectionData.getCollectionSize() != null) {
            AttributesImpl attr = new AttributesImpl();
            // The collectionSize element declares the JRS namespace as its default namespace.
            attr.addAttribute(null, "xmlns", "xmlns", "ENTITY", DefaultNamespaceContext.JRS_NAMESPACE_URI);
            super.startElement(DefaultNamespaceContext.JRS_NAMESPACE_URI, "collectionSize", null, attr);
            characters(collectionData.getCollectionSize());
            super.endElement(DefaultNamespaceContext.JRS_NAMESPACE_URI, "collectionSize", null);
        }
        
        if (collectionData.getFirst() != null) {
            outputLink("first", collectionData.getFirst(), AtomCollectionService.CONTENT_TYPE_COLLECTION);
        }

        if (collectionData.getPrevious() != null) {
            outputLink("previous", collectionData.getPrevious(), AtomCollectionService.CONTENT_TYPE_COLLECTION);
        }

        if (collectionData.getNext() != null) {
            outputLink("next", collectionData.getNext(), AtomCollectionService.CONTENT_TYPE_COLLECTION);
        }
        
        if (collectionData.getLast() != null) {
            outputLink("last", collectionData.getLast(), AtomCollectionService.CONTENT_TYPE_COLLECTION);
        }

        // now, let the content writer output the collection's content
        if (collectionData.getContentWriter() != null) {
            try {
                // The content writer writes straight to the serializer, so its output does not
                // pass through this processor's element handlers.
                collectionData.getContentWriter().writeTo(serializer);
            }
            catch (TeamRepositoryException e) {
                // Wrapped so the failure can pass through the SAX callback signature.
                throw new SAXException(e);
            }
        }

    }
}
