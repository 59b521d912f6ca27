/*
 * Dispatches an envelope model object by classifier ID to the case method of its class, for
 * subclasses to override with a typed result. Every case method and defaultCase here returns null,
 * so an unchanged switch answers null for any object.
 */
package org.miberel.schemas.soap.envelope.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;
import org.miberel.schemas.soap.envelope.Body;
import org.miberel.schemas.soap.envelope.Detail;
import org.miberel.schemas.soap.envelope.DocumentRoot;
import org.miberel.schemas.soap.envelope.Envelope;
import org.miberel.schemas.soap.envelope.EnvelopePackage;
import org.miberel.schemas.soap.envelope.Fault;
import org.miberel.schemas.soap.envelope.Header;

/**
 * The switch of the envelope model: {@link #doSwitch(EObject)} calls the <code>caseXXX</code>
 * method of the object's class, and {@link #defaultCase(EObject)} when it answers
 * <code>null</code>. The classes of the model have no supertypes, so one case is tried for each.
 */
public class EnvelopeSwitch<T> extends Switch<T> {

	/**
	 * Static and shared by all instances: the first constructor call fills it from
	 * EnvelopePackage.eINSTANCE, and isSwitchFor compares packages against it by identity.
	 */
	protected static EnvelopePackage modelPackage;

	public EnvelopeSwitch() {
		if (modelPackage == null) {
			modelPackage = EnvelopePackage.eINSTANCE;
		}
	}

	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		return ePackage == modelPackage;
	}

	@Override
	protected T doSwitch(int classifierID, EObject theEObject) {
		T result;
		switch (classifierID) {
		case EnvelopePackage.BODY:
			result = caseBody((Body) theEObject);
			break;
		case EnvelopePackage.DETAIL:
			result = caseDetail((Detail) theEObject);
			break;
		case EnvelopePackage.DOCUMENT_ROOT:
			result = caseDocumentRoot((DocumentRoot) theEObject);
			break;
		case EnvelopePackage.ENVELOPE:
			result = caseEnvelope((Envelope) theEObject);
			break;
		case EnvelopePackage.FAULT:
			result = caseFault((Fault) theEObject);
			break;
		case EnvelopePackage.HEADER:
			result = caseHeader((Header) theEObject);
			break;
		// An ID outside the six classes goes straight to defaultCase without trying any case.
		default:
			return defaultCase(theEObject);
		}
		// A case returning null falls through to defaultCase; for example a subclass overriding
		// only caseFault gets its value for faults and defaultCase for the other five classes.
		return result == null ? defaultCase(theEObject) : result;
	}

	public T caseBody(Body object) {
		return null;
	}

	public T caseDetail(Detail object) {
		return null;
	}

	public T caseDocumentRoot(DocumentRoot object) {
		return null;
	}

	public T caseEnvelope(Envelope object) {
		return null;
	}

	public T caseFault(Fault object) {
		return null;
	}

	public T caseHeader(Header object) {
		return null;
	}

	@Override
	public T defaultCase(EObject object) {
		return null;
	}
}
