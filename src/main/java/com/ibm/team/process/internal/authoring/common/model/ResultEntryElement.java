/*
 * Atom entry element that answers IResultEntry queries by reading its own parsed children on first
 * use. The first call to either getter runs populate, which finds the self link and the content
 * child, then turns each binding under content's first result child into a Binding. Both results
 * are cached, so children added after that first call are not seen.
 */
package com.ibm.team.process.internal.authoring.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;

public class ResultEntryElement extends AbstractElement implements IQueryResult.IResultEntry {

    private String entryUri;
    
    /**
     * Null means not yet populated; after populate runs, this is never null.
     */
    private List<IQueryResult.IBinding> bindings;
    
    protected ResultEntryElement(AbstractElement parent, String namespaceURI,
            String name, Attributes attributes) {
        super(parent, namespaceURI, name, attributes);
    }

    private void populate() {
        if (bindings != null)
            return;
        
        bindings = new ArrayList<IQueryResult.IBinding>();
        
        AbstractElement contentElement = null;
        
        for (Object child : getChildElements()) {
            AbstractElement element = (AbstractElement)child;
            // The first Atom link whose rel is self supplies the entry URI; any later self links
            // are ignored.
            if (entryUri == null
                    && element.getName().equals(IQueryResult.LINK)
                    && IQueryResult.XMLNS_ATOM.equals(element.getNamespaceURI())
                    && IQueryResult.SELF.equals(element.getAttribute(IQueryResult.REL)))
                entryUri = element.getAttribute(IQueryResult.HREF);
            
            if (contentElement == null
                    && element.getName().equals(IQueryResult.CONTENT)
                    && IQueryResult.XMLNS_ATOM.equals(element.getNamespaceURI()))
                contentElement = element;
            
            // Scanning stops as soon as both the URI and the content element have been found.
            if (entryUri != null && contentElement != null)
                break;
        }
        
        if (contentElement != null) {
            AbstractElement resultElement = null;
            for (Object child : contentElement.getChildElements()) {
                AbstractElement element = (AbstractElement)child;
                // Only the first result child is read, and it is matched by local name alone, with
                // no namespace check.
                if (element.getName().equals(IQueryResult.RESULT)) {
                    resultElement = element;
                    break;
                }
            }
            if (resultElement != null) {
                for (Object child : resultElement.getChildElements()) {
                    // Children of result, and children of each binding, are cast to
                    // PropertyElement, so they must have been built by the property builder.
                    PropertyElement element = (PropertyElement)child;
                    if (element.getName().equals(IQueryResult.BINDING)) {
                        Binding binding = new Binding();
                        bindings.add(binding);
                        binding.setName(element.getAttribute(IQueryResult.NAME));
                        for (Object o : element.getChildElements()) {
                            PropertyElement e = (PropertyElement)o;
                            // If no self link supplied the entry URI, the uri attribute of the
                            // first resource child found inside any binding is used instead.
                            if (IQueryResult.URI.equals(e.getName()))
                                binding.setUri(e.getTextContent());
                            else if (IQueryResult.LITERAL.equals(e.getName())) {
                                binding.setLexicalValue(e.getTextContent());
                                binding.setDataType(e.getAttribute(IQueryResult.DATA_TYPE));
                            } else if (entryUri == null && "resource".equals(e.getName())) //$NON-NLS-1$
                                entryUri = e.getAttribute("uri"); //$NON-NLS-1$
                            // TODO Support bnodes, etc
                        }
                    }
                }
            }
        }
        
        // An entry with no bindings returns the immutable empty list, so callers cannot add to it.
        if (bindings.isEmpty())
            bindings = Collections.emptyList();
    }
    
    @Override
    public List<IQueryResult.IBinding> getBindings() {
        populate();
        return bindings;
    }
    
    @Override
    public String getEntryUri() {
        populate();
        return entryUri;
    }

}
