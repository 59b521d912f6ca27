package org.miberel.schemas.soap.envelope.impl;

import org.eclipse.emf.ecore.EClass;
import org.miberel.schemas.soap.envelope.Detail;
import org.miberel.schemas.soap.envelope.EnvelopePackage;

/**
 * The detail of a SOAP fault: elements and attributes of any schema.
 */
public class DetailImpl extends OpenContentImpl implements Detail {

	protected DetailImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return EnvelopePackage.Literals.DETAIL;
	}
}
