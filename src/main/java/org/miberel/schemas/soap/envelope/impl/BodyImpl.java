/*
 * EMF model object for a SOAP body with three references: fault, request and response. Each typed
 * setter passes the feature id with the old and new value to the inherited setContained. store
 * writes one field by id and returns the value it replaced. The reflective eGet, eSet, eUnset and
 * eIsSet map the same three ids onto the typed accessors and hand any other id to the superclass.
 */
package org.miberel.schemas.soap.envelope.impl;

import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.internal.services.Response;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.miberel.schemas.soap.envelope.Body;
import org.miberel.schemas.soap.envelope.EnvelopePackage;
import org.miberel.schemas.soap.envelope.Fault;

/**
 * The SOAP body: it contains the request of a call, or the response and, when the call failed,
 * the fault.
 */
public class BodyImpl extends EnvelopeObjectImpl implements Body {

	protected Fault fault;

	protected Request request;

	protected Response response;

	protected BodyImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return EnvelopePackage.Literals.BODY;
	}

	public Fault getFault() {
		return fault;
	}

	public void setFault(Fault newFault) {
		setContained(EnvelopePackage.BODY__FAULT, fault, newFault);
	}

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request newRequest) {
		setContained(EnvelopePackage.BODY__REQUEST, request, newRequest);
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response newResponse) {
		setContained(EnvelopePackage.BODY__RESPONSE, response, newResponse);
	}

	@Override
	protected EObject store(int featureID, EObject newValue) {
		// The cast to the field's type comes before the assignment, so a wrong type for an id
		// throws ClassCastException and leaves the field unchanged; an id other than the three
		// throws IllegalArgumentException naming that id.
		EObject oldValue;
		switch (featureID) {
		case EnvelopePackage.BODY__FAULT:
			oldValue = fault;
			fault = (Fault) newValue;
			return oldValue;
		case EnvelopePackage.BODY__REQUEST:
			oldValue = request;
			request = (Request) newValue;
			return oldValue;
		case EnvelopePackage.BODY__RESPONSE:
			oldValue = response;
			response = (Response) newValue;
			return oldValue;
		}
		throw new IllegalArgumentException(String.valueOf(featureID));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case EnvelopePackage.BODY__FAULT:
			return getFault();
		case EnvelopePackage.BODY__REQUEST:
			return getRequest();
		case EnvelopePackage.BODY__RESPONSE:
			return getResponse();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case EnvelopePackage.BODY__FAULT:
			setFault((Fault) newValue);
			return;
		case EnvelopePackage.BODY__REQUEST:
			setRequest((Request) newValue);
			return;
		case EnvelopePackage.BODY__RESPONSE:
			setResponse((Response) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case EnvelopePackage.BODY__FAULT:
		case EnvelopePackage.BODY__REQUEST:
		case EnvelopePackage.BODY__RESPONSE:
			// Unsetting any of the three goes through eSet with null, the same path a typed setter
			// takes, so eIsSet then reports false.
			eSet(featureID, null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case EnvelopePackage.BODY__FAULT:
			// A feature counts as set exactly when its field is non-null; there is no separate set
			// flag, so setting null and unsetting look the same.
			return fault != null;
		case EnvelopePackage.BODY__REQUEST:
			return request != null;
		case EnvelopePackage.BODY__RESPONSE:
			return response != null;
		}
		return super.eIsSet(featureID);
	}
}
