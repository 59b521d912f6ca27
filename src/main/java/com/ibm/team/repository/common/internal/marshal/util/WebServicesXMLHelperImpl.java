/*
 * XML helper for the web-services resource that decodes control characters in the string values of
 * one data type before the standard EMF conversion.
 */
package com.ibm.team.repository.common.internal.marshal.util;

import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLHelperImpl;

public class WebServicesXMLHelperImpl extends XMLHelperImpl {

	public WebServicesXMLHelperImpl() {
		super();
	}

	public WebServicesXMLHelperImpl(XMLResource resource) {
		super(resource);
	}
	
	protected Object createFromString(EFactory eFactory, EDataType eObjectType, String value) {
		// Only the data type with classifier ID 50 is decoded; every other value is converted
		// unchanged.
		if (eObjectType.getClassifierID() == 50) {
			value = XMLEscapeUtil.decodeControlChars(value);
		}
		return doCreateFromString(eFactory, eObjectType, value);
	}
	
	/**
	 * A separate hook, so a subclass can change the conversion while keeping the decoding step in
	 * createFromString.
	 */
	protected Object doCreateFromString(EFactory eFactory, EDataType eObjectType, String value) {
		return super.createFromString(eFactory, eObjectType, value);
	}
}
