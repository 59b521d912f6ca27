/*
 * Holds the code, string, detail and extra-data map of a SOAP fault model object and exposes them
 * both through typed accessors and through EMF's reflective eGet, eSet, eUnset and eIsSet, which
 * switch on the feature ID and hand any other ID to the superclass. The three single values are
 * plain fields: the code and string setters pass the old and new value to notifySet, while the
 * detail goes through setContained, and store is the only code here that writes the detail field.
 * The map is built on first access, so the reflective methods reach it through getExtraData, while
 * eIsSet reads the field so as not to create it.
 */
package org.miberel.schemas.soap.envelope.impl;

import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;
import com.ibm.team.repository.common.transport.internal.services.impl.EStringToEObjectMapEntryImpl;

import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.miberel.schemas.soap.envelope.Detail;
import org.miberel.schemas.soap.envelope.EnvelopePackage;
import org.miberel.schemas.soap.envelope.Fault;

/**
 * A SOAP fault: its code, its string (which carries the encoded exception), its detail, and the
 * model objects that go with the exception, keyed by name.
 */
public class FaultImpl extends EnvelopeObjectImpl implements Fault {

	protected QName faultcode;

	protected String faultstring;

	protected Detail detail;

	protected EMap<String, EObject> extraData;

	protected FaultImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return EnvelopePackage.Literals.FAULT;
	}

	public QName getFaultcode() {
		return faultcode;
	}

	public void setFaultcode(QName newFaultcode) {
		QName oldFaultcode = faultcode;
		faultcode = newFaultcode;
		notifySet(EnvelopePackage.FAULT__FAULTCODE, oldFaultcode, faultcode);
	}

	public String getFaultstring() {
		return faultstring;
	}

	public void setFaultstring(String newFaultstring) {
		String oldFaultstring = faultstring;
		faultstring = newFaultstring;
		notifySet(EnvelopePackage.FAULT__FAULTSTRING, oldFaultstring, faultstring);
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail newDetail) {
		setContained(EnvelopePackage.FAULT__DETAIL, detail, newDetail);
	}

	public EMap<String, EObject> getExtraData() {
		if (extraData == null) {
			// Built once, on the first call, with this fault as owner and FAULT__EXTRA_DATA as its
			// feature; its entries are EStringToEObjectMapEntryImpl objects.
			extraData = new EcoreEMap<String, EObject>(ServicesPackage.Literals.ESTRING_TO_EOBJECT_MAP_ENTRY,
					EStringToEObjectMapEntryImpl.class, this, EnvelopePackage.FAULT__EXTRA_DATA);
		}
		return extraData;
	}

	@Override
	protected EObject store(int featureID, EObject newValue) {
		// The detail is the only single-valued containment, so any other feature ID throws with
		// the ID as message; the previous detail, possibly null, is returned.
		if (featureID == EnvelopePackage.FAULT__DETAIL) {
			EObject oldValue = detail;
			detail = (Detail) newValue;
			return oldValue;
		}
		throw new IllegalArgumentException(String.valueOf(featureID));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case EnvelopePackage.FAULT__FAULTCODE:
			return getFaultcode();
		case EnvelopePackage.FAULT__FAULTSTRING:
			return getFaultstring();
		case EnvelopePackage.FAULT__DETAIL:
			return getDetail();
		case EnvelopePackage.FAULT__EXTRA_DATA:
			// The core type is the list of entries; the map is the view of it.
			if (coreType) {
				return getExtraData();
			}
			return getExtraData().map();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case EnvelopePackage.FAULT__FAULTCODE:
			setFaultcode((QName) newValue);
			return;
		case EnvelopePackage.FAULT__FAULTSTRING:
			setFaultstring((String) newValue);
			return;
		case EnvelopePackage.FAULT__DETAIL:
			setDetail((Detail) newValue);
			return;
		// The map is set through its Setting view, which takes the new value as the whole content
		// rather than adding to it.
		case EnvelopePackage.FAULT__EXTRA_DATA:
			((EStructuralFeature.Setting) getExtraData()).set(newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case EnvelopePackage.FAULT__FAULTCODE:
			setFaultcode(null);
			return;
		case EnvelopePackage.FAULT__FAULTSTRING:
			setFaultstring(null);
			return;
		case EnvelopePackage.FAULT__DETAIL:
			setDetail(null);
			return;
		case EnvelopePackage.FAULT__EXTRA_DATA:
			getExtraData().clear();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case EnvelopePackage.FAULT__FAULTCODE:
			return faultcode != null;
		case EnvelopePackage.FAULT__FAULTSTRING:
			return faultstring != null;
		case EnvelopePackage.FAULT__DETAIL:
			return detail != null;
		case EnvelopePackage.FAULT__EXTRA_DATA:
			// A map never created and an empty one both count as unset, so calling getExtraData
			// alone leaves the feature unset.
			return extraData != null && !extraData.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
