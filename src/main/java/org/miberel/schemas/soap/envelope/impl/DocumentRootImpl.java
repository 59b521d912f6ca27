/*
 * Answers EMF's reflective get, set, unset and isSet calls for the document root by feature ID.
 * The four root-element features own no fields. isRootElement picks them out by an ID range, and
 * every reflective call for them goes to the mixed feature map. For the same reason store rejects
 * every ID, and eInverseRemove clears a moved root element in the mixed map before falling back to
 * the inherited handling. The mixed content and the two string maps are built on first access and
 * owned by this object. The attributes sit in fields, and mustUnderstand carries its own set flag
 * so that eIsSet can report it as unset.
 */
package org.miberel.schemas.soap.envelope.impl;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EStringToStringMapEntryImpl;
import org.eclipse.emf.ecore.util.BasicFeatureMap;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.miberel.schemas.soap.envelope.DocumentRoot;
import org.miberel.schemas.soap.envelope.EnvelopePackage;

/**
 * The document root of the envelope schema. The root element read (Envelope, Header, Body or
 * Fault) stands in the mixed content, with the text around it; the namespace prefixes and schema
 * locations of the document are kept in their own maps, and the global attributes (actor,
 * encodingStyle, mustUnderstand) in fields.
 */
public class DocumentRootImpl extends EnvelopeObjectImpl implements DocumentRoot {

	/**
	 * Created lazily by getMixed and left null until first asked for, which lets eIsSet report it
	 * unset without allocating.
	 */
	protected FeatureMap mixed;

	/**
	 * Built by getXMLNSPrefixMap with this object as owner, so its changes are reported under the
	 * prefix-map feature ID.
	 */
	protected EMap<String, String> xMLNSPrefixMap;

	protected EMap<String, String> xSISchemaLocation;

	protected String actor;

	/**
	 * A set replaces the whole list reference, and null means unset.
	 */
	protected List<String> encodingStyle;

	/**
	 * Meaningful only together with mustUnderstandESet; an unset leaves it false.
	 */
	protected boolean mustUnderstand;

	/** Whether mustUnderstand has been set: false and unset differ. */
	protected boolean mustUnderstandESet;

	protected DocumentRootImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return EnvelopePackage.Literals.DOCUMENT_ROOT;
	}

	private FeatureMap getMixed() {
		if (mixed == null) {
			mixed = new BasicFeatureMap(this, EnvelopePackage.DOCUMENT_ROOT__MIXED);
		}
		return mixed;
	}

	private EMap<String, String> getXMLNSPrefixMap() {
		if (xMLNSPrefixMap == null) {
			xMLNSPrefixMap = new EcoreEMap<String, String>(EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY,
					EStringToStringMapEntryImpl.class, this, EnvelopePackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP);
		}
		return xMLNSPrefixMap;
	}

	private EMap<String, String> getXSISchemaLocation() {
		if (xSISchemaLocation == null) {
			xSISchemaLocation = new EcoreEMap<String, String>(EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY,
					EStringToStringMapEntryImpl.class, this, EnvelopePackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION);
		}
		return xSISchemaLocation;
	}

	/**
	 * @return whether the feature is one of the root elements, which are held in the mixed content
	 */
	private static boolean isRootElement(int featureID) {
		// Depends on Body, Envelope, Fault and Header having consecutive IDs, which holds because
		// the package creates these four features one after another. A feature created between
		// them would be routed to the mixed content.
		return featureID >= EnvelopePackage.DOCUMENT_ROOT__BODY && featureID <= EnvelopePackage.DOCUMENT_ROOT__HEADER;
	}

	/**
	 * Looks the feature up by ID in this class's static metadata, giving the key under which the
	 * mixed content stores a root element.
	 */
	private EStructuralFeature feature(int featureID) {
		return eStaticClass().getEStructuralFeature(featureID);
	}

	/**
	 * The root elements are kept in the mixed content, never in fields of their own.
	 */
	@Override
	protected EObject store(int featureID, EObject newValue) {
		throw new IllegalArgumentException(String.valueOf(featureID));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Root elements are handled before super because the inherited eInverseRemove treats a
		// single-valued containment as a field and calls store, which throws here. basicAdd with
		// null clears the element's entry in the mixed content, and the notification joins msgs
		// for the caller to dispatch.
		if (isRootElement(featureID)) {
			return ((FeatureMap.Internal) getMixed()).basicAdd(feature(featureID), null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	private void setEncodingStyle(List<String> newEncodingStyle) {
		List<String> oldEncodingStyle = encodingStyle;
		encodingStyle = newEncodingStyle;
		notifySet(EnvelopePackage.DOCUMENT_ROOT__ENCODING_STYLE, oldEncodingStyle, encodingStyle);
	}

	private void setMustUnderstand(boolean newMustUnderstand, boolean isSet) {
		boolean oldMustUnderstand = mustUnderstand;
		boolean oldMustUnderstandESet = mustUnderstandESet;
		mustUnderstand = newMustUnderstand;
		mustUnderstandESet = isSet;
		if (eNotificationRequired()) {
			// UNSET is sent when isSet is false. The last flag records whether the set state
			// itself changed. For example, a first eSet(true) on an unset feature gives SET with
			// true, an eUnset after it gives UNSET with true, and a second eUnset gives UNSET with
			// false.
			eNotify(new ENotificationImpl(this, isSet ? Notification.SET : Notification.UNSET,
					EnvelopePackage.DOCUMENT_ROOT__MUST_UNDERSTAND, oldMustUnderstand, mustUnderstand,
					isSet ? !oldMustUnderstandESet : oldMustUnderstandESet));
		}
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		if (isRootElement(featureID)) {
			// Root elements are read from the mixed content with resolve true, giving null when
			// that element is absent.
			return getMixed().get(feature(featureID), true);
		}
		switch (featureID) {
		case EnvelopePackage.DOCUMENT_ROOT__MIXED:
			return FeatureMaps.get(getMixed(), coreType);
		case EnvelopePackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
			// With coreType the EMap itself is returned; otherwise callers get its java.util.Map
			// view.
			return coreType ? getXMLNSPrefixMap() : getXMLNSPrefixMap().map();
		case EnvelopePackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
			return coreType ? getXSISchemaLocation() : getXSISchemaLocation().map();
		case EnvelopePackage.DOCUMENT_ROOT__ACTOR:
			return actor;
		case EnvelopePackage.DOCUMENT_ROOT__ENCODING_STYLE:
			return encodingStyle;
		case EnvelopePackage.DOCUMENT_ROOT__MUST_UNDERSTAND:
			return mustUnderstand;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		// Setting a root element replaces its entry in the mixed content rather than any field.
		if (isRootElement(featureID)) {
			((FeatureMap.Internal) getMixed()).set(feature(featureID), newValue);
			return;
		}
		switch (featureID) {
		case EnvelopePackage.DOCUMENT_ROOT__MIXED:
			FeatureMaps.set(getMixed(), newValue);
			return;
		case EnvelopePackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
			((EStructuralFeature.Setting) getXMLNSPrefixMap()).set(newValue);
			return;
		case EnvelopePackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
			((EStructuralFeature.Setting) getXSISchemaLocation()).set(newValue);
			return;
		case EnvelopePackage.DOCUMENT_ROOT__ACTOR:
			String oldActor = actor;
			actor = (String) newValue;
			notifySet(featureID, oldActor, actor);
			return;
		case EnvelopePackage.DOCUMENT_ROOT__ENCODING_STYLE:
			setEncodingStyle((List<String>) newValue);
			return;
		case EnvelopePackage.DOCUMENT_ROOT__MUST_UNDERSTAND:
			// Unboxing means a null value throws NullPointerException; clearing goes through
			// eUnset.
			setMustUnderstand(((Boolean) newValue).booleanValue(), true);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		if (isRootElement(featureID)) {
			((FeatureMap.Internal) getMixed()).set(feature(featureID), null);
			return;
		}
		switch (featureID) {
		case EnvelopePackage.DOCUMENT_ROOT__MIXED:
			getMixed().clear();
			return;
		case EnvelopePackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
			getXMLNSPrefixMap().clear();
			return;
		case EnvelopePackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
			getXSISchemaLocation().clear();
			return;
		case EnvelopePackage.DOCUMENT_ROOT__ACTOR:
			// Goes through eSet, so clearing the actor sends an ordinary SET notification with
			// null as the new value.
			eSet(featureID, null);
			return;
		case EnvelopePackage.DOCUMENT_ROOT__ENCODING_STYLE:
			setEncodingStyle(null);
			return;
		case EnvelopePackage.DOCUMENT_ROOT__MUST_UNDERSTAND:
			// Resets both the value and the flag, so eIsSet then returns false and eGet returns
			// false.
			setMustUnderstand(false, false);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		if (isRootElement(featureID)) {
			return getMixed().get(feature(featureID), true) != null;
		}
		switch (featureID) {
		case EnvelopePackage.DOCUMENT_ROOT__MIXED:
			// Reads the fields rather than the lazy getters so that asking creates no empty maps;
			// null and empty both count as unset.
			return mixed != null && !mixed.isEmpty();
		case EnvelopePackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
			return xMLNSPrefixMap != null && !xMLNSPrefixMap.isEmpty();
		case EnvelopePackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
			return xSISchemaLocation != null && !xSISchemaLocation.isEmpty();
		case EnvelopePackage.DOCUMENT_ROOT__ACTOR:
			return actor != null;
		case EnvelopePackage.DOCUMENT_ROOT__ENCODING_STYLE:
			return encodingStyle != null;
		case EnvelopePackage.DOCUMENT_ROOT__MUST_UNDERSTAND:
			// Only the flag is consulted, so an explicit false still counts as set.
			return mustUnderstandESet;
		}
		return super.eIsSet(featureID);
	}
}
