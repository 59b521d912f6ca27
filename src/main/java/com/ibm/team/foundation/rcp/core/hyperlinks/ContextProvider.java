package com.ibm.team.foundation.rcp.core.hyperlinks;

import com.ibm.team.foundation.common.ILinkDetectorContextProvider;
import com.ibm.team.foundation.common.URIReference;

import java.net.URI;

/**
 * An ILinkDetectorContextProvider which can be used directly, but more likely
 * will be subclassed to some specific context.
 */
public abstract class ContextProvider implements ILinkDetectorContextProvider {
	/**
	 * The parent context provider.  This is used to provide context services
	 * for the URI if it doesn't resolve itself.
	 */
	private ContextProvider fParent;
	
	/**
	 * Create a new context provider with a given parent.
	 * 
	 * @param parent The parent context provider.
	 */
	public ContextProvider(ContextProvider parent) {
		fParent = parent;
	}
	
	/**
	 * Find the first URIReference context provided by this ContextProvider
	 * or its ancestry.
	 * 
	 * @return The first URIReference provided by this context provider or its
	 * ancestry.
	 */
	public URIReference findContext() {
		// The nearest provider with a non-null context wins, checking itself before its parent.
		// The parent chain must be acyclic, or this recursion never ends.
		URIReference context = getContext();
		if (context != null) return context;
		ContextProvider parent = getParent();
		if (parent != null) {
			return parent.findContext();
		}
		return null;
	}
	
	/**
	 * Find the first provider (starting with this one) that provides
	 * URIReference context and return its parent.
	 * 
	 * @return The parent of the first provider in the ancestry (or self) able
	 * to provide URIReference context, or null if there is none.
	 */
	public ContextProvider findParent() {
		ContextProvider parent = getParent();
		// This returns the parent of the provider that supplies the context, not that provider
		// itself. It is also null when that provider is the root, so a null result can mean either
		// case.
		if (getContext() != null) return parent;
		if (parent != null) {
			return parent.findParent();
		}
		return null;
	}
	
	/**
	 * Find the first UIContext that can be provided from this context
	 * provider or its ancestry.
	 *    
	 * @return The first UI context provided by this context provider or its
	 * ancestry.
	 */
	public Object findUIContext() {
		// This walks the chain separately from findContext, so the UI context and the URI context
		// may come from different ancestors.
		Object context = getUIContext();
		if (context != null) return context;
		ContextProvider parent = getParent();
		if (parent != null) {
			return parent.findUIContext();
		}
		return null;
	}
	
	/**
	 * Return a URIReference context.
	 * 
	 * @return A URIReference context.
	 */
	abstract public URIReference getContext();
	
	/**
	 * Return the parent ContextProvider for this provider.
	 * 
	 * @return The parent ContextProvider for this provider.
	 */
	public ContextProvider getParent() {
		return fParent;
	}
	
	/**
	 * Return a UI Context.
	 * 
	 * @return A UI Context.
	 */
	public Object getUIContext() {
		return null;
	}

	/**
	 * Return the URI of the first context found in this provider's ancestry.
	 */
	public URI getBaseURI() {
		// Null when no provider in the ancestry has a context.
		URIReference context = findContext();
		if (context != null) {
			return context.getURI();
		}
		return null;
	}
}
