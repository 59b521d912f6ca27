package org.miberel.schemas.soap.envelope.impl;

import org.eclipse.emf.ecore.EClass;
import org.miberel.schemas.soap.envelope.EnvelopePackage;
import org.miberel.schemas.soap.envelope.Header;

/**
 * The SOAP header: header entries of other schemas, and attributes of other schemas.
 */
public class HeaderImpl extends OpenContentImpl implements Header {

	protected HeaderImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return EnvelopePackage.Literals.HEADER;
	}
}
