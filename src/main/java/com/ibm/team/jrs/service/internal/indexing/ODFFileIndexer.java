/*
 * Indexes OpenDocument files by reading the resource content as a ZIP archive and handling two
 * members, meta.xml and content.xml. Elements of meta.xml in the namespaces listed in activate
 * become string triples on one index entry for the resource. All text nodes of content.xml are
 * joined and passed to addLuceneIndex for full-text search. The namespace list is built in
 * activate and cleared in deactivate, so onPostUpdate needs the indexer to be active; creation
 * reuses the update path, and the pre-update hook deletes the resource's entries.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jfs.app.xml.util.XmlDocument;
import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ODF File Indexer
 */
public class ODFFileIndexer extends AbstractTextIndexer {

    private static final String META_NAME = "meta.xml"; //$NON-NLS-1$
    private static final String CONTENT_NAME = "content.xml"; //$NON-NLS-1$
    /**
     * Namespaces whose elements in meta.xml become triples; null outside the activate and
     * deactivate span.
     */
    private List<String> namespaces = null;

    /**
     * Starts this indexer
     */
    protected void activate() {
        super.activate();
        namespaces = new ArrayList<String>();
        namespaces.add("http://purl.org/dc/elements/1.1/"); //$NON-NLS-1$
        namespaces.add("urn:oasis:names:tc:opendocument:xmlns:meta:1.0"); //$NON-NLS-1$
    }

    /**
     * Stops this indexer
     */
    protected void deactivate() {
        super.deactivate();
        namespaces = null;
    }

    /**
     * {@inheritDoc}
     */
    public List<IIndexEntryHandle> onPostCreate(Resource modified) throws TeamRepositoryException {
        return onPostUpdate(modified);
    }
    
    /**
     * {@inheritDoc}
     */
    public List<IIndexEntryHandle> onPreUpdate(Resource indexResource) throws TeamRepositoryException {
        return deleteIndexEntries(indexResource);
    }
    
    /**
     * {@inheritDoc}
     */
    public List<IIndexEntryHandle> onPostUpdate(Resource indexResource) throws TeamRepositoryException {
        List<IIndexEntryHandle> entries = new ArrayList<IIndexEntryHandle>(); 
        InputStream inputStream = contentAsInputStream(indexResource);
        try {
            ZipInputStream zipStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry = null;
            // One reused buffer; each matching member is read fully into memory before it is
            // parsed.
            byte[] bytes = new byte[2048];
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                // Names are matched exactly, so only top-level meta.xml and content.xml are read
                // and other members are skipped by closeEntry.
                if (zipEntry.getName().equals(META_NAME) || zipEntry.getName().equals(CONTENT_NAME)) {
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    int read= 0;
                    // read returns -1 at the end of the current member, ending this loop without
                    // reading into the next one.
                    while ( (read = zipStream.read(bytes,0,2048)) > 0) {
                        content.write(bytes,0,read);
                    }
                    // Decoded with the platform default charset.
                    String xml = new String(content.toByteArray());
                    if (zipEntry.getName().equals(META_NAME)){
                        String subject = indexResource.getUri();
                        XmlDocument document = new XmlDocument(xml);
                        IndexEntry entry = null;
                        for (Iterator iterator = namespaces.iterator(); iterator.hasNext();) {
                            String namespace = (String) iterator.next();
                            // Binding the prefix "pre" to one namespace at a time lets the single
                            // query "//pre:*" find every element of that namespace anywhere in the
                            // document.
                            XmlDocument.NamespaceMap mapping = new XmlDocument.NamespaceMap("pre",namespace); //$NON-NLS-1$
                            document.setContext(mapping);
                            NodeList nodes = document.query("//pre:*"); //$NON-NLS-1$
                            for (int i=0;i<nodes.getLength();i++) {
                                Node node = nodes.item(i);
                                String predicate = new StringBuilder(namespace).append("#").append(node.getLocalName()).toString(); //$NON-NLS-1$
                                String object = node.getTextContent();
                                getLog().debug(new StringBuilder("String index s=").append(subject)
                                                      .append(", n=").append(predicate)
                                                      .append(", o=").append(object).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                if (entry == null)
                                    entry = createIndexEntry(indexResource, subject);
                                // Repeated elements accumulate: existing values for this subject
                                // and predicate are read back and the new text appended, so two
                                // title elements give a two-value triple.
                                List<String> values = entry.getStringTripleObjects(subject, predicate);
                                if (values.isEmpty())
                                    values = new ArrayList<String>(1);
                                values.add(object);
                                entry.setStringTriple(subject, predicate, values);
                            }
                        }
                        // Saved only when at least one element in the listed namespaces was found.
                        if (entry != null) {
                            entry = saveIndexEntry(entry);
                            entries.add(entry);
                        }
                    }
                    else { 
                        StringBuffer textBuffer = new StringBuffer();
                        XmlDocument document = new XmlDocument(xml);
                        // Collects every text node in document order; each is followed by a space
                        // so adjacent paragraphs do not run together.
                        NodeList nodes = document.query("/descendant-or-self::text()"); //$NON-NLS-1$
                        for (int i=0;i<nodes.getLength();i++) {
                            textBuffer.append(new StringBuilder(nodes.item(i).getTextContent()).append(" ").toString()); //$NON-NLS-1$
                        }
                        addLuceneIndex(indexResource, textBuffer.toString());
                    }
                }
                // Moves past the member whether or not it was read.
                zipStream.closeEntry();
            }
            zipStream.close();
        } catch (IOException e) {
            // An I/O error stops processing of the remaining members, but entries already saved
            // are still returned.
            getLog().error("Exception", e); //$NON-NLS-1$
        }
        return entries;
    }
}
