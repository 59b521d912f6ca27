/*
 * Creates instances of each envelope model class. The shared eINSTANCE is built by
 * EnvelopeFactoryImpl.init() when the interface is first initialized.
 */
package org.miberel.schemas.soap.envelope;

import org.eclipse.emf.ecore.EFactory;
import org.miberel.schemas.soap.envelope.impl.EnvelopeFactoryImpl;

public interface EnvelopeFactory extends EFactory {
	EnvelopeFactory eINSTANCE = EnvelopeFactoryImpl.init();


	Body createBody();


	Detail createDetail();


	DocumentRoot createDocumentRoot();


	Envelope createEnvelope();


	Fault createFault();


	Header createHeader();


	EnvelopePackage getEnvelopePackage();

}
