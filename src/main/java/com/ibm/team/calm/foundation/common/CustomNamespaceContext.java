package com.ibm.team.calm.foundation.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * Custom namespace context implementation
 * supporting multiple prefixes and namespaces.
 */
public class CustomNamespaceContext implements NamespaceContext { 
    
    /**
     * Keyed by prefix, so a prefix is bound to one URI at a time. A URI may still carry several
     * prefixes if the constructor map held them.
     */
    private final Map<String, String> fPrefixToUri;    
    
    private static final String GENERATED_NAMESPACE_PREFIX = "ns"; //$NON-NLS-1$
    
   /**
    * Empty constructor
    */
   public CustomNamespaceContext() {
       this(new HashMap<String, String>());
   }
   
    /**
     * The constructor which sets up the namespace context for the
     * specified mapping of prefixes to uris.
     * 
     * @param prefixToUriMap the mapping of namespace prefixes to URIs that will be available in this context
     * @throws IllegalArgumentException if a prefix or URI is empty or a prefix contains ":"
     */
    public CustomNamespaceContext(Map<String, String> prefixToUriMap) throws IllegalArgumentException {
        // The given map is used directly, not copied. Later suggestions and generated prefixes
        // change the caller's map too.
        fPrefixToUri = prefixToUriMap != null ? prefixToUriMap : new HashMap<String, String>(); 
        
        for (Iterator<Map.Entry<String, String>> iterator = fPrefixToUri.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, String> curEntry = iterator.next();
            String curPrefix = curEntry.getKey();
            String curUri = curEntry.getValue();
            // A null or empty URI, or a null, empty or ":"-containing prefix, rejects the whole
            // map. An empty map is accepted.
            if (isInvalidString(curUri) || isInvalidPrefix(curPrefix)) {
                throw new IllegalArgumentException();
            }
        }
    } 
   
   /**
    * Adds the specified namespace prefix suggestions into this context
    * 
    * @param nsUriToPrefixSuggestions mapping each URL to the corresponding prefix suggestion
    * @throws IllegalArgumentException
    */
    public void setPrefixSuggestions(Map<String, String> nsUriToPrefixSuggestions) throws IllegalArgumentException {
        // A null map is ignored. Entries are applied one by one, so an invalid entry leaves
        // earlier entries already applied.
        if (nsUriToPrefixSuggestions != null) {
            for (Iterator<java.util.Map.Entry<String, String>> iterator = nsUriToPrefixSuggestions.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, String> curEntry = iterator.next();
                String curUri = curEntry.getKey();
                String curPrefix = curEntry.getValue();
                if (isInvalidString(curUri) || isInvalidPrefix(curPrefix)) { // incorrect consumer API usage
                    throw new IllegalArgumentException();
                }
                replaceMapping(curUri, curPrefix);
            }
        }
    }
   
    /**
     * Adds the specified namespace prefix suggestion into this context
     * @param uri non empty
     * @param prefix not containing ":" and non empty
     * @throws IllegalArgumentException
     */
    public void setPrefixSuggestion(String uri, String prefix) throws IllegalArgumentException {
        if (isInvalidString(uri) || isInvalidPrefix(prefix)) { // incorrect consumer API usage
            throw new IllegalArgumentException();
        }
        replaceMapping(uri, prefix);
    }
    
   /**
    * Returns the namespace prefix for the following input uri (namespace).
    * 
    * @param nsUri namespace uri
    * @return namespace prefix for the uri
    */
    @Override
    public String getPrefix(String nsUri) {
        return getPrefix(nsUri, true);
    }
    
   /**
    * Returns the namespace prefix for the following input uri (namespace).
    * 
    * @param nsUri namespace uri
    * @return namespace prefix found the uri; may be <code>null</code> if none was found and <code>createIfNotExists</code> set to <code>false</code>
    */
    public String getPrefix(String nsUri, boolean createIfNotExists) {
        // Linear scan. When a URI has several prefixes, which one is found depends on HashMap
        // iteration order.
        String resultPrefix = null;
        if (nsUri != null) {
            for (Iterator<Map.Entry<String, String>> iterator = fPrefixToUri.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, String> curEntry = iterator.next();
                String curUri = curEntry.getValue();
                if (nsUri.equals(curUri)) {
                    resultPrefix = curEntry.getKey();
                    break;
                }
            }
            // A lookup here can change the context. The first free "ns<n>" from 1 upward is used;
            // with ns1 and ns2 taken, ns3 is bound.
            if (resultPrefix == null && createIfNotExists) {
                 String suggested = GENERATED_NAMESPACE_PREFIX + 1;
                 int count = 2;
                 while (fPrefixToUri.containsKey(suggested)) {
                     suggested = GENERATED_NAMESPACE_PREFIX + count;
                     count++;
                 }
                 replaceMapping(nsUri, suggested);
                 resultPrefix = suggested;
            }
        }
        return resultPrefix;
    }

   /**
    * Returns an Iterator of all prefixes bound to the specified namespace URI in this namespace context.
    * The Iterator does not contain duplicate entries; the order of the
    * entries is not defined.
    *
    * @param nsUri namespace uri
    * @return Iterator for prefixes for the uri; empty if <code>null</code> is specified
    */
    @Override
    public Iterator<?> getPrefixes(String nsUri) {
        Collection<String> result = new ArrayList<String>();

        if (nsUri != null) {
            for (Iterator<Map.Entry<String, String>> iterator = fPrefixToUri.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, String> curEntry = iterator.next();
                String curUri = curEntry.getValue();
                String curPrefix = curEntry.getKey();
                if (nsUri.equals(curUri) && !result.contains(curPrefix)) {
                    result.add(curPrefix);
                }
            }
        }
        return result.iterator();
    }

    /**
     * Retrieves the namespace IRIs that are bound in this namespace context.
     * 
     * @return list of namespaces; never <em>null</em>
     */
    public List<String> getNamespaceURIs() {
        return new ArrayList<String>(fPrefixToUri.values());
    }

   /**
    * Retrieve the namespace IRI (unique) of the specified namespace prefix.
    * 
    * @param nsPrefix namespace prefix
    * @return the namespace URI, or an empty string if the prefix is not bound
    */
    @Override
    public String getNamespaceURI(String nsPrefix) {
        // An unbound or null prefix yields "" rather than null.
        String ns = (String) fPrefixToUri.get(nsPrefix);
        return ns != null ? ns : "";
    }
    
    /**
     * Retrieves whether the given namespace IRI is known by this namespace context.
     * 
     * @param namespaceUri (non null) IRI of a namespace
     * @return <code>true</code> if the namespace IRI is known, <code>false</code> otherwise
     */
    public boolean contains(String namespaceUri) {
        return fPrefixToUri.containsValue(namespaceUri);
    }


    /**
     * A null property throws NullPointerException.
     */
    public String qualify(Property property) throws IllegalArgumentException {
        return qualify(property.getNamespaceURI(), property.getName());
    }
    
    /**
     * A "qualified name" is a name with a prefix (e.g. "jp:title").
     * <p>I.e. the combination of prefix and local part makes a qualified name.
     * A prefix can be bound to different namespaces in different parts of the document.</p>
     * <p>See {@link <a href="http://www.w3.org/TR/REC-xml-names/#dt-qname">Namespaces in XML 1.0</a>}</p>
     * 
     * <p>This method automatically generates a namespace prefix for the given namespace if the context doesn't know
     * it yet.</p>
     * @param nsUri namespace IRI of the property name
     * @param localName the part of the qualified name after the prefix
     * @return qualified name including prefix and local part
     * @throws IllegalArgumentException if the namespace or local name is <code>null</code> or empty
     */
    public String qualify(String nsUri, String localName) throws IllegalArgumentException {
        if (isInvalidString(nsUri) || isInvalidString(localName)) {
            throw new IllegalArgumentException();
        }
        
        // Never null because creation is forced, though it may add a new binding.
        String prefix = getPrefix(nsUri, true);

        // Example: the presentation namespace bound to "jp" with local name "title" gives
        // "jp:title".
        return String.format("%s:%s", prefix, localName); //$NON-NLS-1$
    }
    
    private boolean isInvalidString(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }
    
    private boolean isInvalidPrefix(String prefix) {
        // ":" separates prefix and local name, so a prefix containing it could not form a
        // qualified name.
        if (isInvalidString(prefix) || prefix.contains(":")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
    
    /**
     * Drops only the first prefix found for the URI, then binds curPrefix to it. If curPrefix was
     * bound to another URI, that binding is overwritten: {a->U, b->V} with (U, b) becomes {b->U},
     * and V loses its prefix.
     */
    private String replaceMapping(String curUri, String curPrefix) {
        String prefix = curPrefix;
        if (fPrefixToUri.containsValue(curUri)) {
            for (Iterator<Map.Entry<String, String>> iterator = fPrefixToUri.entrySet().iterator(); iterator.hasNext();) { // remove the first existing prefix of the namespace
                Map.Entry<String, String> cur = iterator.next();
                if (cur.getValue().equals(curUri)) {
                    iterator.remove();
                    break;
                }
            }
        } 
        return fPrefixToUri.put(prefix, curUri);
    }
}
