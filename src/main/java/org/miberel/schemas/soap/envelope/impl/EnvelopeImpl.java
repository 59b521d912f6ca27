/*
 * Holds an envelope's header and body as single-valued containments and its foreign attributes in
 * a feature map, and answers EMF's reflective calls by feature ID. The setters hand the current
 * field and the new value to the inherited setContained. That moves the objects between
 * containers, then calls store to write the field and dispatches the collected notifications at
 * once. eGet, eSet, eUnset and eIsSet route to the same accessors and fields.
 */
package org.miberel.schemas.soap.envelope.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.BasicFeatureMap;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.miberel.schemas.soap.envelope.Body;
import org.miberel.schemas.soap.envelope.Envelope;
import org.miberel.schemas.soap.envelope.EnvelopePackage;
import org.miberel.schemas.soap.envelope.Header;

/**
 * The SOAP envelope: an optional header, the body, and attributes of other schemas.
 */
public class EnvelopeImpl extends EnvelopeObjectImpl implements Envelope {

	protected Header header;

	protected Body body;

	protected FeatureMap anyAttribute;

	protected EnvelopeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return EnvelopePackage.Literals.ENVELOPE;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header newHeader) {
		// The current header is passed as the old value, so it is released from this container
		// before the new one is stored.
		setContained(EnvelopePackage.ENVELOPE__HEADER, header, newHeader);
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body newBody) {
		setContained(EnvelopePackage.ENVELOPE__BODY, body, newBody);
	}

	public FeatureMap getAnyAttribute() {
		if (anyAttribute == null) {
			// Built on first access; eIsSet reads the field so that asking does not create it.
			anyAttribute = new BasicFeatureMap(this, EnvelopePackage.ENVELOPE__ANY_ATTRIBUTE);
		}
		return anyAttribute;
	}

	@Override
	protected EObject store(int featureID, EObject newValue) {
		EObject oldValue;
		switch (featureID) {
		case EnvelopePackage.ENVELOPE__HEADER:
			oldValue = header;
			header = (Header) newValue;
			// Returned to basicSetContained, which puts it in the SET notification as the old
			// value.
			return oldValue;
		case EnvelopePackage.ENVELOPE__BODY:
			oldValue = body;
			body = (Body) newValue;
			return oldValue;
		}
		// Only header and body are stored through here; any other ID throws.
		throw new IllegalArgumentException(String.valueOf(featureID));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case EnvelopePackage.ENVELOPE__HEADER:
			return getHeader();
		case EnvelopePackage.ENVELOPE__BODY:
			return getBody();
		case EnvelopePackage.ENVELOPE__ANY_ATTRIBUTE:
			return FeatureMaps.get(getAnyAttribute(), coreType);
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case EnvelopePackage.ENVELOPE__HEADER:
			setHeader((Header) newValue);
			return;
		case EnvelopePackage.ENVELOPE__BODY:
			setBody((Body) newValue);
			return;
		case EnvelopePackage.ENVELOPE__ANY_ATTRIBUTE:
			FeatureMaps.set(getAnyAttribute(), newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case EnvelopePackage.ENVELOPE__HEADER:
			setHeader(null);
			return;
		case EnvelopePackage.ENVELOPE__BODY:
			setBody(null);
			return;
		case EnvelopePackage.ENVELOPE__ANY_ATTRIBUTE:
			getAnyAttribute().clear();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case EnvelopePackage.ENVELOPE__HEADER:
			return header != null;
		case EnvelopePackage.ENVELOPE__BODY:
			return body != null;
		case EnvelopePackage.ENVELOPE__ANY_ATTRIBUTE:
			// Null and empty both count as unset.
			return anyAttribute != null && !anyAttribute.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
