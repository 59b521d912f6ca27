/*
 * Implements the stored link as an EMF object: the name holds the link type id, and the source and
 * target references are contained features, each with one set bit in eSetFlags. Setting a
 * reference first releases the old one and attaches the new one through inverse calls, then
 * gathers every resulting notification into one chain that is dispatched at the end. eGet, eSet,
 * eUnset and eIsSet switch on feature ids 20 to 22 and hand any other id to AuditableImpl. The
 * link type and its end descriptors are looked up in ILinkTypeRegistry by name on each call.
 */
package com.ibm.team.links.internal.links.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

/**
 * An auditable link, with its features kept in fields. It contains its two references, so each
 * reference finds its link as its container.
 */
public class AuditableLinkImpl extends AuditableImpl implements AuditableLink {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	/**
	 * Bits 0, 1 and 2 stand for name, source ref and target ref; a bit is turned on even when null
	 * is set, so a feature can count as set while holding null.
	 */
	private static final int NAME_ESETFLAG = 1 << 0;

	protected Reference sourceRef;

	private static final int SOURCE_REF_ESETFLAG = 1 << 1;

	protected Reference targetRef;

	private static final int TARGET_REF_ESETFLAG = 1 << 2;

	protected AuditableLinkImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return LinksPackage.Literals.AUDITABLE_LINK;
	}

	public String getName() {
		return name;
	}

	/**
	 * The old set bit is read before being turned on, so the notification's last argument is false
	 * once the name had already been set; nothing is sent unless eNotificationRequired.
	 */
	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LinksPackage.AUDITABLE_LINK__NAME, old, name, !oldESet));
	}

	public IReference getSourceRef() {
		return sourceRef;
	}

	public void setSourceRef(IReference newValue) {
		// The cast runs before setRef, so an IReference that is not a Reference fails with
		// ClassCastException before any field changes.
		setRef(LinksPackage.AUDITABLE_LINK__SOURCE_REF, SOURCE_REF_ESETFLAG, sourceRef, (Reference) newValue);
	}

	public IReference getTargetRef() {
		return targetRef;
	}

	public void setTargetRef(IReference newValue) {
		setRef(LinksPackage.AUDITABLE_LINK__TARGET_REF, TARGET_REF_ESETFLAG, targetRef, (Reference) newValue);
	}

	/**
	 * The current field is passed in as old so one body serves both features. For a new value, the
	 * old reference is released before the new one is claimed, and both inverse calls plus
	 * basicSetRef add to one chain dispatched once. EOPPOSITE_FEATURE_BASE minus the feature id is
	 * the form EMF uses for a container with no opposite feature.
	 */
	private void setRef(int featureID, int flag, Reference old, Reference newValue) {
		boolean oldESet = (eSetFlags & flag) != 0;
		if (newValue != old) {
			NotificationChain msgs = null;
			if (old != null)
				msgs = ((InternalEObject) old).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - featureID, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - featureID, null, msgs);
			msgs = basicSetRef(featureID, flag, newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			eSetFlags |= flag;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, featureID, newValue, newValue, !oldESet));
		}
	}

	private void unsetRef(int featureID, int flag, Reference old) {
		boolean oldESet = (eSetFlags & flag) != 0;
		NotificationChain msgs = null;
		if (old != null)
			msgs = ((InternalEObject) old).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - featureID, null, msgs);
		// The field is cleared directly rather than through basicSetRef, so this path builds its
		// own UNSET notification, which carries the previous set bit.
		if (featureID == LinksPackage.AUDITABLE_LINK__SOURCE_REF) sourceRef = null; else targetRef = null;
		eSetFlags &= ~flag;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, featureID, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		if (msgs != null) msgs.dispatch();
	}

	/**
	 * Swaps only the field and the bit and makes no inverse calls, so callers must already have
	 * handled the containers of the old and new references. Its SET notification is appended to
	 * msgs, or starts the chain when msgs is null, and the caller dispatches.
	 */
	private NotificationChain basicSetRef(int featureID, int flag, Reference newValue, NotificationChain msgs) {
		Reference old;
		if (featureID == LinksPackage.AUDITABLE_LINK__SOURCE_REF) {
			old = sourceRef;
			sourceRef = newValue;
		} else {
			old = targetRef;
			targetRef = newValue;
		}
		boolean oldESet = (eSetFlags & flag) != 0;
		eSetFlags |= flag;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, featureID, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Nulls the matching field through basicSetRef when a reference leaves this link from the
	 * reference's side; basicSetRef also leaves the set bit on, and no further inverse call is
	 * made.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case LinksPackage.AUDITABLE_LINK__SOURCE_REF:
			return basicSetRef(featureID, SOURCE_REF_ESETFLAG, null, msgs);
		case LinksPackage.AUDITABLE_LINK__TARGET_REF:
			return basicSetRef(featureID, TARGET_REF_ESETFLAG, null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * The link's name is the id of its link type.
	 */
	public String getLinkTypeId() {
		return getName();
	}

	/**
	 * A name the registry lacks gives null, and a null name makes LinkTypeRegistry.getLinkType
	 * throw IllegalArgumentException.
	 */
	public ILinkType getLinkType() {
		return ILinkTypeRegistry.INSTANCE.getLinkType(getLinkTypeId());
	}

	/**
	 * Picks the descriptor on the reference's own side: for the source reference of a parent link
	 * this is the "children" end that LinkTypeRegistry declares as source.
	 */
	public IEndPointDescriptor getThisEndpointDescriptor(IReference reference) {
		ILinkType linkType = getLinkType();
		return isSource(reference) ? linkType.getSourceEndPointDescriptor() : linkType.getTargetEndPointDescriptor();
	}

	/**
	 * Mirror of getThisEndpointDescriptor: for the same source reference of a parent link it gives
	 * the single-valued "parent" target end.
	 */
	public IEndPointDescriptor getOtherEndpointDescriptor(IReference reference) {
		ILinkType linkType = getLinkType();
		return isSource(reference) ? linkType.getTargetEndPointDescriptor() : linkType.getSourceEndPointDescriptor();
	}

	public IReference getOtherRef(IReference reference) {
		return isSource(reference) ? targetRef : sourceRef;
	}

	/**
	 * @throws IllegalArgumentException where the reference stands at neither end of this link
	 */
	private boolean isSource(IReference reference) {
		// Identity is checked for both ends before any detail match, so a reference object held by
		// this link maps to its own side even when its details also match the other end.
		if (reference == sourceRef)
			return true;
		if (reference == targetRef)
			return false;
		// Detail matching tries the source first, so a copy that matches both ends counts as the
		// source.
		if (reference != null && sourceRef != null && sourceRef.sameDetailsAs(reference))
			return true;
		if (reference != null && targetRef != null && targetRef.sameDetailsAs(reference))
			return false;
		// A null reference gets here only when both ends are set, since otherwise it equals the
		// null field and matches that side.
		throw new IllegalArgumentException("The reference is no end of this link"); //$NON-NLS-1$
	}

	/**
	 * For the three link features, resolve and coreType are ignored and the fields are returned as
	 * they are.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case LinksPackage.AUDITABLE_LINK__NAME:
			return getName();
		case LinksPackage.AUDITABLE_LINK__SOURCE_REF:
			return getSourceRef();
		case LinksPackage.AUDITABLE_LINK__TARGET_REF:
			return getTargetRef();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case LinksPackage.AUDITABLE_LINK__NAME:
			setName((String) newValue);
			return;
		case LinksPackage.AUDITABLE_LINK__SOURCE_REF:
			setSourceRef((IReference) newValue);
			return;
		case LinksPackage.AUDITABLE_LINK__TARGET_REF:
			setTargetRef((IReference) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case LinksPackage.AUDITABLE_LINK__NAME: {
			String old = name;
			boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
			name = NAME_EDEFAULT;
			eSetFlags &= ~NAME_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, featureID, old, NAME_EDEFAULT, oldESet));
			return;
		}
		case LinksPackage.AUDITABLE_LINK__SOURCE_REF:
			unsetRef(featureID, SOURCE_REF_ESETFLAG, sourceRef);
			return;
		case LinksPackage.AUDITABLE_LINK__TARGET_REF:
			unsetRef(featureID, TARGET_REF_ESETFLAG, targetRef);
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Only the bits are read, so after null is set, or after eInverseRemove takes a reference
	 * away, the feature still counts as set.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case LinksPackage.AUDITABLE_LINK__NAME:
			return (eSetFlags & NAME_ESETFLAG) != 0;
		case LinksPackage.AUDITABLE_LINK__SOURCE_REF:
			return (eSetFlags & SOURCE_REF_ESETFLAG) != 0;
		case LinksPackage.AUDITABLE_LINK__TARGET_REF:
			return (eSetFlags & TARGET_REF_ESETFLAG) != 0;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		// Only an unset name prints as <unset>; a name set to null prints as "(name: null)".
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
