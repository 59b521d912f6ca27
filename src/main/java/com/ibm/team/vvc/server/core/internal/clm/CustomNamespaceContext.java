package com.ibm.team.vvc.server.core.internal.clm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * 
 * a Namespace Context to be used with RDF Namespaces
 * 
 *
 */
public class CustomNamespaceContext implements NamespaceContext {
	
	private static final String GENERATED_NAMESPACE_PREFIX = "ns";
	/**
	 * Maps prefix to URI. A map passed to the constructor is stored, not copied, so later changes
	 * are shared with the caller.
	 */
	private final Map<String, String> fPrefixToUri;
	
	public CustomNamespaceContext() {
		this(new HashMap<String,String>());
	}
	
	public CustomNamespaceContext(Map<String,String> prefixToUriMap) throws IllegalArgumentException {
		fPrefixToUri = prefixToUriMap != null ? prefixToUriMap : new HashMap<String, String>();
		/*
		 * check the given namespace entries
		 */
		Iterator<Map.Entry<String,String>> iterator = fPrefixToUri.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String,String> curEntry = iterator.next();
			String curPrefix = curEntry.getKey();
			String curUri = curEntry.getValue();
			// Rejects null or empty URIs and prefixes containing ":". One prefix per URI is not
			// enforced for the initial map.
			if (isInvalidString(curUri) || isInvalidPrefix(curPrefix))
				throw new IllegalArgumentException();
		}
	}
	
	/**
	 * @param nsUriToPrefixSuggestions may be null
	 * @throws IllegalArgumentException if URIs or prefixes are invalid
	 */
	public void setPrefixSuggestions(Map<String,String> nsUriToPrefixSuggestions) throws IllegalArgumentException {
		if (nsUriToPrefixSuggestions != null) {
			Iterator<Map.Entry<String,String>> iterator = nsUriToPrefixSuggestions.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String,String> curEntry = iterator.next();
				String curUri = curEntry.getKey();
				String curPrefix = curEntry.getValue();
				if (isInvalidString(curUri) || isInvalidPrefix(curPrefix))
					throw new IllegalArgumentException();
				replaceMapping(curUri, curPrefix);
			}
		}
	}
	
	/**
	 * Add a (non-binding) suggestion for a namespace and its prefix.
	 * This information may get used by getPrefix(). 
	 * @param uri namespace URI, must NOT be null or empty
	 * @param prefix must be a valid prefix, that is it must not be null, empty, or contain a ":"
	 * @throws IllegalArgumentException if parameters are invalid 
	 */
	public void setPrefixSuggestion(String uri, String prefix) throws IllegalArgumentException {
		if (isInvalidString(uri) || isInvalidPrefix(prefix))
			throw new IllegalArgumentException();
		replaceMapping(uri, prefix);
	}
	
	/**
	 * Get a registered prefix for the given namespace URI.
	 * If no such URI is currently registered, a new prefix is created ("ns1" for the first uri, etc.)
	 * or if one of these prefix is already registered, a new prefix without skipping numbers
	 * is generated (note that there may exist more prefix than namespaces)
	 * @param nsUri may be null
	 * @return null if nsUri is null
	 */
	@Override
	public String getPrefix(String nsUri) {
		return getPrefix(nsUri, true);
	}
	
	/**
	 * Get a registered prefix for the given namespace URI.
	 * @param nsUri namespace URI, may be null
	 * @param createIfNotExists determine if a new prefix shall be generated, if the given URI is not yet registered, for details see getPrefix()
	 * @return null, if createIfNotExists is false and no such prefix could be found
	 * @see {@link CustomNamespaceContext#getPrefix(String)}
	 */
	public String getPrefix(String nsUri, boolean createIfNotExists) {
		if (nsUri != null) {
			// If several prefixes map this URI, map iteration order decides which one is returned.
			Iterator<Map.Entry<String,String>> iterator = fPrefixToUri.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> curEntry = iterator.next();
				String curUri = curEntry.getValue();
				if (nsUri.equals(curUri)) {
					return curEntry.getKey();
				}
			}
			/*
			 * not found yet, so maybe update our prefix map
			 */
			if (createIfNotExists) {
				// Takes the lowest free "nsN". With ns1 and ns2 taken, the result is ns3.
				String suggested = GENERATED_NAMESPACE_PREFIX + "1";
				int count = 2;
				while (fPrefixToUri.containsKey(suggested)) {
					suggested = GENERATED_NAMESPACE_PREFIX + count;
					count++;
				}
				// The generated prefix is registered, so later lookups for this URI return it.
				replaceMapping(nsUri, suggested);
				return suggested;
			} else {
				return null;
			}
		} 
		return null;
	}
	
	/**
	 * Get all prefixes that point to the same namespace URI 
	 * (if a URI is registered, there should always be at least one prefix)
	 * @param nsUri may be null
	 * @return an empty iterator, if no such namespace URI is registered
	 * or if nsUri is null
	 */
	@Override
	public Iterator<?> getPrefixes(String nsUri) {
		Collection<String> result = new ArrayList<String>();
		if (nsUri != null) {
			Iterator<Map.Entry<String,String>> iterator = fPrefixToUri.entrySet().iterator();
			while (iterator.hasNext()) {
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
	 * 
	 * @return the list of registered namespace URIs
	 */
	public List<String> getNamespaceURIs() {
		// A URI registered under several prefixes appears once per prefix.
		return new ArrayList<String>(fPrefixToUri.values());
	}
	
	/**
	 * Get the namespace URI for the given prefix, as long as that prefix is registered.
	 * @param nsPrefix may be null
	 * @return the URI or an empty String (never null)
	 */
	@Override
	public String getNamespaceURI(String nsPrefix) {
		// An unknown or null prefix yields "", never null.
		String ns = fPrefixToUri.get(nsPrefix);
		if (ns != null) {
			return ns;
		} else {
			return "";
		}
	}
	
	public boolean contains(String namespaceUri) {
		return fPrefixToUri.containsValue(namespaceUri);
	}
	
	/**
	 * Creates a qualified name via {@link CustomNamespaceContext#qualify(String, String)}
	 * @param property must be non-null
	 * @return a qualified name that must contain a ":"
	 * @throws IllegalArgumentException if the property's namespace URI or name is empty or null
	 */
	public String qualify(Property property) throws IllegalArgumentException {
		return qualify(property.getNamespaceURI(), property.getName());
	}
	
	/**
	 * 
	 * @param nsUri
	 * @param localName
	 * @return a qualified name that must contain a ":"
	 * @throws IllegalArgumentException if one of the parameters is empty or null
	 */
	public String qualify(String nsUri, String localName) throws IllegalArgumentException {
		if (isInvalidString(nsUri) || isInvalidString(localName))
			throw new IllegalArgumentException();
		// An unknown URI is registered here, so qualifying it with "title" while ns1 is free gives
		// "ns1:title" and changes the map.
		String prefix = getPrefix(nsUri, true); //assert: prefix must not be null
		return String.format("%s:%s", prefix, localName);
	}

	private boolean isInvalidString(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param prefix the prefix to be checked, it must neither be null nor empty nor contain a ":"
	 * @return true if the given prefix is invalid
	 */
	private boolean isInvalidPrefix(String prefix) {
		if (isInvalidString(prefix)) {
			return true;
		} else {
			// A ":" is rejected because it separates prefix and local name in qualified names.
			return prefix.contains(":");
		}
	}
	
	/**
	 * Internal put (and replace) method.
	 * Additionally, check whether the given Namespace URI was already registered (in another prefix mapping).
	 * If so, remove that other registration to
	 * guarantee that there exists at most one prefix for each URI.
	 * Then execute put on the internal map.
	 * @param curUri must NOT be null or empty
	 * @param curPrefix must be a valid prefix
	 * @return the replaced Namespace URI for the given prefix or null if there was none
	 */
	private String replaceMapping(String curUri, String curPrefix) {
		// The loop stops at the first match, so it relies on at most one prefix already mapping
		// curUri.
		if (fPrefixToUri.containsValue(curUri)) {
			/*
			 * remove a different prefix for the same Namespace URI, if one exists
			 */
			Iterator<Map.Entry<String, String>> it = fPrefixToUri.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> cur = it.next();
				if (cur.getValue().equals(curUri)) {
					it.remove();
					break;
				}
			}
		}
		/*
		 * the URI is no longer mapped by any other prefix, so the put keeps one prefix per URI
		 */
		return fPrefixToUri.put(curPrefix, curUri);
	}
	
}
