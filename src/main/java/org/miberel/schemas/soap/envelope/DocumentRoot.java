package org.miberel.schemas.soap.envelope;

import org.eclipse.emf.ecore.EObject;

/**
 * The document root of the SOAP envelope schema: the object an XML resource with extended
 * metadata reads a whole document into. Its features (the root elements Envelope, Header, Body
 * and Fault, and the global attributes actor, encodingStyle and mustUnderstand) are reached
 * through the package's DOCUMENT_ROOT__ features.
 */
public interface DocumentRoot extends EObject {

}
