/*
 * Maps namespace prefixes to namespace URIs for prefixed names; getNamespaceURI is a plain lookup
 * in the map given to the constructor. getDefaultNamespaceContext builds one shared instance on
 * first use with the fixed set of prefixes registered below and returns that instance on every
 * later call.
 */
package com.ibm.team.calm.foundation.web.calmdialogs;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

/**
 * Mapping of namespace prefixes to namespace URIs
 *
 */
public class NamespaceContext extends DojoObject {
	/**
	 * Created on the first call to getDefaultNamespaceContext and reused afterwards.
	 */
	private static NamespaceContext fgDefault;
	
	/**
	 * Kept by reference, so later changes to the caller's map show up in lookups.
	 */
	private final JSMap<String> _prefixToURIMap;
	
	public NamespaceContext(JSMap<String> prefixToURIMap) {
		super();
		_prefixToURIMap= prefixToURIMap;
	}

	
	public String getNamespaceURI(String prefix) {
		return _prefixToURIMap.get(prefix);
	}
	
	public static NamespaceContext getDefaultNamespaceContext() {
		if (fgDefault == null) {
			JSMap<String> namespaces= new JSMap<String>();
			
			namespaces.put("oslc_cm","http://open-services.net/xmlns/cm/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
			namespaces.put("oslc_rm","http://open-services.net/xmlns/rm/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
			namespaces.put("oslc_rm2","http://open-services.net/ns/rm#"); //$NON-NLS-1$ //$NON-NLS-2$
			namespaces.put("oslc_qm", "http://open-services.net/xmlns/qm/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
			
			namespaces.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
			
			namespaces.put("calm", "http://galbenia.net/xmlns/prod/jazz/calm/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
			namespaces.put("dc","http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$
			namespaces.put("oslc_disc","http://open-services.net/xmlns/discovery/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
			namespaces.put("jp", "http://galbenia.net/xmlns/prod/jazz/process/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
			namespaces.put("jp06", "http://galbenia.net/xmlns/prod/jazz/process/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
			
			namespaces.put("oslc_pl", "http://open-services.net/ns/pl#"); //$NON-NLS-1$ //$NON-NLS-2$

			// 'oslc' is the prefix AbstractCALMDialogWidget._close uses in core protocol mode.
			namespaces.put("oslc", "http://open-services.net/ns/core#"); //$NON-NLS-1$ //$NON-NLS-2$
			
			fgDefault = new NamespaceContext(namespaces);
		}
		return fgDefault;
	}
}
