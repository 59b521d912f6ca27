/*
 * EMF resource for web-service messages that wires in WebServicesXMLLoadImpl and
 * WebServicesXMLHelperImpl and allows its encoding to be set only once.
 */
package com.ibm.team.repository.common.internal.marshal.util;

import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

public class WebServicesXMLResourceImpl extends XMLResourceImpl {

	/**
	 * Becomes true on the first setEncoding call and is read by the loader through isEncodingSet.
	 */
	private boolean haveSetEncoding = false;
	
	/**
	 * Creates an instance with no URI.
	 */
	public WebServicesXMLResourceImpl() {
		super();
	}

	/**
	 * Creates an instance with the specified URI.
	 * 
	 * @param uri the resource URI
	 */
	public WebServicesXMLResourceImpl(URI uri) {
		super(uri);
	}

	protected XMLLoad createXMLLoad() {
		// Each load gets a new loader with a fresh helper bound to this resource.
		return new WebServicesXMLLoadImpl(this, createXMLHelper());
	}

	public String getEncoding() {
		return super.getEncoding();
	}

	public void setEncoding(String encoding) {
		// After the first call, the same encoding is accepted silently; a different one prints a
		// localized message to System.err and the old encoding is kept.
		if (haveSetEncoding) {
			String oldEncoding = super.getEncoding();
			if (oldEncoding.equals(encoding)) {
				// setting it to the same encoding again is ok
				return;
			} 
			
			String pattern = Messages.getServerString("WebServicesXMLResourceImpl.CantChangeEncoding"); //$NON-NLS-1$
			String msg = NLS.bind(pattern, oldEncoding, encoding);
			System.err.println(msg);
		} else {
			super.setEncoding(encoding);
			haveSetEncoding = true;
		}
	}

	public boolean isEncodingSet() {
		return haveSetEncoding;
	}

	protected XMLHelper createXMLHelper() {
		return new WebServicesXMLHelperImpl(this);
	}
}
