/*
 * Gives a helper object an internal UUID with an explicit set state, and resolves its helper type
 * from the registry by the name and namespace URI of its EMF class. The setter, unsetter and set
 * test share one bit in eSetFlags. The reflective e* methods route the internal id feature to them
 * and pass any other feature id to the EObject base.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * A helper: its internal id, and its type found from its class.
 */
public class HelperImpl extends EObjectImpl implements Helper {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final UUID INTERNAL_ID_EDEFAULT = null;

	protected UUID internalId = INTERNAL_ID_EDEFAULT;

	/**
	 * Bit 0 of eSetFlags; it tells an id set to null from one never set, which toString prints as
	 * null and <unset>.
	 */
	private static final int INTERNAL_ID_ESETFLAG = 1 << 0;

	protected HelperImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.HELPER;
	}

	public UUID getInternalId() {
		return internalId;
	}

	/**
	 * Marks the feature set even when the new id is null or equal to the old one; the
	 * notification's last flag is true only when this call first sets it.
	 */
	public void setInternalId(UUID newValue) {
		UUID old = internalId;
		internalId = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_ID_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.HELPER__INTERNAL_ID, old, internalId, !oldESet));
	}

	/**
	 * Resets to the null default and clears the bit; the UNSET notice carries whether the id had
	 * been set.
	 */
	public void unsetInternalId() {
		UUID old = internalId;
		boolean oldESet = (eSetFlags & INTERNAL_ID_ESETFLAG) != 0;
		internalId = INTERNAL_ID_EDEFAULT;
		eSetFlags &= ~INTERNAL_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.HELPER__INTERNAL_ID, old, INTERNAL_ID_EDEFAULT, oldESet));
	}

	public boolean isSetInternalId() {
		return (eSetFlags & INTERNAL_ID_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.HELPER__INTERNAL_ID:
			return getInternalId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.HELPER__INTERNAL_ID:
			setInternalId((UUID) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.HELPER__INTERNAL_ID:
			unsetInternalId();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.HELPER__INTERNAL_ID:
			return isSetInternalId();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies print only the base form, without the id.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (internalId: "); //$NON-NLS-1$
		if ((eSetFlags & INTERNAL_ID_ESETFLAG) != 0) result.append(internalId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/**
	 * Looks the type up on every call rather than caching it, keyed by the class name and the
	 * namespace URI of the class's package.
	 */
	public IHelperType getHelperType() {
		return IHelperType.IRegistry.INSTANCE.getHelperType(eClass().getName(), eClass().getEPackage().getNsURI());
	}

	/**
	 * This helper for the types it is of, and its class for EClass.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == EClass.class) {
			return eClass();
		}
		// Null gives null; any class this helper is an instance of gives this helper, so
		// Helper.class returns this while String.class returns null.
		return adapter != null && adapter.isInstance(this) ? this : null;
	}

}
