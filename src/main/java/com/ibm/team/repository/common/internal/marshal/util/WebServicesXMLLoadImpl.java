/*
 * Loader that WebServicesXMLResourceImpl creates so that parsing goes through
 * WebServicesSAXXMLHandler, built with the resource and helper given here. It also reports the
 * encoding fixed on that resource, so a load uses it instead of the encoding EMF would otherwise
 * determine.
 */
package com.ibm.team.repository.common.internal.marshal.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class WebServicesXMLLoadImpl extends XMLLoadImpl {
	
    /**
     * Owning resource given at construction; it is handed to the SAX handler and consulted for the
     * encoding.
     */
    private WebServicesXMLResourceImpl resource;

	public WebServicesXMLLoadImpl(WebServicesXMLResourceImpl resource, XMLHelper xmiHelper) {
		super(xmiHelper);
		this.resource = resource;
	}

	protected DefaultHandler makeDefaultHandler() {
		return new WebServicesSAXXMLHandler(resource, helper, options);
	}
	
    @Override
	@Deprecated
	protected String getEncoding() throws IOException {
    	String encoding = null;
    	// Without a resource, or while the resource has no encoding set, the inherited encoding
    	// logic decides.
    	if (resource == null) {
    		encoding = super.getEncoding();
    	} else {
	    	if (resource.isEncodingSet()) {
	    		encoding = resource.getEncoding();
	    	} else {
	    		encoding = super.getEncoding();
	    	}
    	}
		return encoding;
	}

	@Override
    public void load(XMLResource resource, InputSource inputSource, Map<?, ?> options)
    throws IOException {
    	try {
        	super.load(resource, inputSource, options);
    	} finally {
    		resource = null;
    	}
   }

    @Override
    public void load(XMLResource resource, InputStream inputStream, Map<?, ?> options)
      throws IOException {
    	try {
	    	super.load(resource, inputStream, options);
    	} finally {
    		resource = null;
    	}
    }

    @Override
    public void load(XMLResource resource, Node node, Map<?, ?> options)
    	throws IOException {
    	try {
    		super.load(resource, node, options);
    	} finally {
    		resource = null;
    	}
    }
}
