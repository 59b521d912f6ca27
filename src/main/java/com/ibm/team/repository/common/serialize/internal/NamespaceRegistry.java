/*
 * Gives each namespace URI a short prefix of the form "n" plus a counter and looks the pair up in
 * either direction. One shared instance exists; its constructor registers the serializer URI and
 * its 0.3 and 0.4 forms, so these get n0, n1 and n2. getPrefix(EPackage) registers a package's URI
 * the first time it is seen, while getURI and getPrefix(String) only look up. All map access goes
 * through one lock.
 */
package com.ibm.team.repository.common.serialize.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

public class NamespaceRegistry {

	/** the singleton NamespaceRegistry instance */
	public static final NamespaceRegistry INSTANCE = new NamespaceRegistry();
	
	/** standard XSD URI */
	public static final String	NSURI_XSD				= "http://www.w3.org/2001/XMLSchema";
	/** standard XSD instance URI */
	public static final String	NSURI_XSI				= "http://www.w3.org/2001/XMLSchema-instance";
	
	/** default serializer namespace URI */
	public static final String	NSURI_SERIALIZER		= "http://www.ibm.com/team/1.0.0/Serializer";
	/** schema URI for version 0.3 */
	public static final String	NSURI_SERIALIZER_0_3	= NSURI_SERIALIZER + "/0.3";
	/** schema URI for version 0.4 */
	public static final String	NSURI_SERIALIZER_0_4	= NSURI_SERIALIZER + "/0.4";


	private final Map	uri2prefix	= new HashMap();
	private final Map	prefix2uri	= new HashMap();

	private final Object	lock	= new Object();
	/**
	 * Counter for the next prefix. Each register call uses it up, so a prefix is never handed out
	 * twice.
	 */
	private int	nsIndex = 0;

	private NamespaceRegistry() {
		registerDefaults();
	}
	
	private void registerDefaults() {
		register(NSURI_SERIALIZER);
		
		// also put in the versioned names
		register(NSURI_SERIALIZER_0_3);
		register(NSURI_SERIALIZER_0_4);
	}

	private String register(String uri) {
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null");
		}
		String prefix;
		synchronized (lock) {
			// With nsIndex at 3, the prefix is "n3" and the counter moves to 4.
			prefix = String.valueOf('n') + nsIndex;
			nsIndex ++;
			uri2prefix.put(uri, prefix);
			prefix2uri.put(prefix, uri);
		}
		return prefix;
	}

	public String getURI(String prefixValue) {
		String uri;
		synchronized (lock) {
			uri = (String) prefix2uri.get(prefixValue);
		}
		return uri;
	}

	public String getPrefix(EPackage ePackage) {
		// Lookup and register share one hold of the lock, so two threads asking for the same new
		// URI get one prefix. register takes the same lock again, which Java monitors allow.
		synchronized (lock) {
			String result = (String) uri2prefix.get(ePackage.getNsURI());
			if (result != null) {
				return result;
			}
			return register(ePackage.getNsURI());
		}
	}

	public String getPrefix(EClass eClass) {
		return getPrefix(eClass.getEPackage());
	}

	/**
	 * Returns null for an unknown URI and registers nothing.
	 */
	public String getPrefix(String nsURI) {
		String prefix;
		synchronized (lock) {
			prefix = (String) uri2prefix.get(nsURI);
		}
		return prefix;
	}

	/**
	 * A class "Foo" whose package has prefix n3 gives "n3:Foo".
	 */
	public String getPrefixedName(EClass eClass) {
		String prefix = getPrefix(eClass.getEPackage());
		StringBuffer sb = new StringBuffer();
		sb.append(prefix);
		sb.append(':');
		sb.append(eClass.getName());
		return sb.toString();
	}

	public List getAllPrefixes() {
		synchronized (lock) {
			// Returns a copy, so callers can iterate it without holding the lock.
			return new ArrayList(prefix2uri.keySet());
		}
	}

	public List getAllURIs() {
		synchronized (lock) {
			return new ArrayList(uri2prefix.keySet());
		}
	}

}
