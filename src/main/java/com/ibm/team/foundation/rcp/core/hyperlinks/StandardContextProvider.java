package com.ibm.team.foundation.rcp.core.hyperlinks;

import com.ibm.team.foundation.common.URIReference;

/**
 * The standard context provider is one which is explicitly set to
 * some value and then returns it for the getContext method.
 */
public class StandardContextProvider extends ContextProvider {
	/**
	 * The context we're currently providing.
	 */
	private URIReference fContext;
	
	/**
	 * The UI context we're currently providing.
	 */
	private Object fUIContext;
	
	/**
	 * Create a new provider with no context.
	 * 
	 * @param parent The parent context provider.
	 */
	public StandardContextProvider(ContextProvider parent) {
		// A null context makes findContext fall through to the parent.
		this(parent, null);
	}

	/**
	 * Create a new provider with a given context.
	 * 
	 * @param parent The parent context provider.
	 * @param context The current context.
	 */
	public StandardContextProvider(ContextProvider parent, URIReference context) {
		super(parent);
		// An override of setContext runs here, before the subclass's own field initializers.
		setContext(context);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider#getContext()
	 */
	@Override
	public URIReference getContext() {
		return fContext;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider#getUIContext()
	 */
	@Override
	public Object getUIContext() {
		return fUIContext;
	}
	
	public void setContext(URIReference context) {
		fContext = context;
	}

	/**
	 * The UI context has no constructor parameter. It stays null until set, and findUIContext then
	 * asks the parent.
	 */
	public void setUIContext(Object context) {
		fUIContext = context;
	}
}
