/*
 * Holds a repository root's name, reset-required flag and license-state content in plain fields.
 * It keeps one bit per feature in eSetFlags, so a feature can be told apart as set or unset even
 * while it holds its default. The typed setters and unsetters change the field, update the bit
 * and, when listeners are attached, send an EMF notification. The license state is a contained
 * object, so its setter and unsetter also detach the old content, attach the new one and send the
 * resulting notifications as one chain. The reflective eGet, eSet, eUnset and eIsSet route this
 * class's feature IDs to those accessors and pass any other ID to the superclass.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRoot;

/**
 * The RepositoryRoot of the repository metamodel, with its features kept in fields.
 */
public class RepositoryRootImpl extends AuditableImpl implements RepositoryRoot {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * The value name takes again on unset is null. A never-set name, an unset name and a name
	 * explicitly set to null all read as null, and only isSetName tells them apart.
	 */
	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	/**
	 * Bit 1 of eSetFlags; resetRequired uses bit 2 and licenseState bit 4. Setting name and then
	 * resetRequired gives eSetFlags 3, and a later unsetName leaves 2.
	 */
	private static final int NAME_ESETFLAG = 1 << 0;

	/**
	 * false is both the initial value and the value unsetResetRequired restores, so
	 * isResetRequired alone cannot show whether false was set on purpose.
	 */
	protected static final boolean RESET_REQUIRED_EDEFAULT = false;

	protected boolean resetRequired = RESET_REQUIRED_EDEFAULT;

	private static final int RESET_REQUIRED_ESETFLAG = 1 << 1;

	/**
	 * Contained content with no EDEFAULT constant, because unsetting it always stores null.
	 */
	protected IContent licenseState;

	private static final int LICENSE_STATE_ESETFLAG = 1 << 2;

	protected RepositoryRootImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.REPOSITORY_ROOT;
	}

	public String getName() {
		return name;
	}

	/**
	 * Marks name as set even when newValue is null or equal to the current name, and the
	 * notification still goes out. Its last argument is true only when this call turns the feature
	 * from unset to set.
	 */
	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.REPOSITORY_ROOT__NAME, old, name, !oldESet));
	}

	/**
	 * The old set-state is read before the bit is cleared, so the UNSET notification reports a
	 * set-state change only if the name had been set.
	 */
	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.REPOSITORY_ROOT__NAME, old, NAME_EDEFAULT, oldESet));
	}

	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}

	public boolean isResetRequired() {
		return resetRequired;
	}

	public void setResetRequired(boolean newValue) {
		boolean old = resetRequired;
		resetRequired = newValue;
		boolean oldESet = (eSetFlags & RESET_REQUIRED_ESETFLAG) != 0;
		eSetFlags |= RESET_REQUIRED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.REPOSITORY_ROOT__RESET_REQUIRED, old, resetRequired, !oldESet));
	}

	public void unsetResetRequired() {
		boolean old = resetRequired;
		boolean oldESet = (eSetFlags & RESET_REQUIRED_ESETFLAG) != 0;
		resetRequired = RESET_REQUIRED_EDEFAULT;
		eSetFlags &= ~RESET_REQUIRED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.REPOSITORY_ROOT__RESET_REQUIRED, old, RESET_REQUIRED_EDEFAULT, oldESet));
	}

	public boolean isSetResetRequired() {
		return (eSetFlags & RESET_REQUIRED_ESETFLAG) != 0;
	}

	public IContent getLicenseState() {
		return licenseState;
	}

	/**
	 * Stores the field and bit without touching either object's container link. The notification
	 * becomes the chain if msgs is null, or is appended otherwise, and the caller must dispatch
	 * what is returned.
	 */
	public NotificationChain basicSetLicenseState(IContent newValue, NotificationChain msgs) {
		IContent old = licenseState;
		licenseState = newValue;
		boolean oldESet = (eSetFlags & LICENSE_STATE_ESETFLAG) != 0;
		eSetFlags |= LICENSE_STATE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, RepositoryPackage.REPOSITORY_ROOT__LICENSE_STATE, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setLicenseState(IContent newValue) {
		// Only a different object triggers the detach and attach steps.
		if (newValue != licenseState) {
			NotificationChain msgs = null;
			// By EMF convention, an offset below EOPPOSITE_FEATURE_BASE names a containment link
			// with no declared opposite. The old content is detached from this container before
			// the new one is attached, and both calls add their notifications to msgs.
			if (licenseState != null)
				msgs = ((InternalEObject) licenseState).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.REPOSITORY_ROOT__LICENSE_STATE, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.REPOSITORY_ROOT__LICENSE_STATE, null, msgs);
			msgs = basicSetLicenseState(newValue, msgs);
			// The collected notifications are dispatched together, after the field has been
			// updated, so listeners see the final state.
			if (msgs != null) msgs.dispatch();
		} else {
			// For the same object, including null while unset, no container link changes. The
			// feature is still marked set, and a SET notification with equal old and new values is
			// sent.
			boolean oldESet = (eSetFlags & LICENSE_STATE_ESETFLAG) != 0;
			eSetFlags |= LICENSE_STATE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.REPOSITORY_ROOT__LICENSE_STATE, newValue, newValue, !oldESet));
		}
	}

	/**
	 * Counterpart of basicSetLicenseState: nulls the field and clears bit 4 without contacting the
	 * old content.
	 */
	public NotificationChain basicUnsetLicenseState(NotificationChain msgs) {
		IContent old = licenseState;
		licenseState = null;
		boolean oldESet = (eSetFlags & LICENSE_STATE_ESETFLAG) != 0;
		eSetFlags &= ~LICENSE_STATE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.REPOSITORY_ROOT__LICENSE_STATE, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetLicenseState() {
		if (licenseState != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) licenseState).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.REPOSITORY_ROOT__LICENSE_STATE, null, msgs);
			msgs = basicUnsetLicenseState(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			// Nothing is contained, so only the bit is cleared. A null stored through
			// setLicenseState counts as set until this runs.
			boolean oldESet = (eSetFlags & LICENSE_STATE_ESETFLAG) != 0;
			eSetFlags &= ~LICENSE_STATE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.REPOSITORY_ROOT__LICENSE_STATE, null, null, oldESet));
		}
	}

	public boolean isSetLicenseState() {
		return (eSetFlags & LICENSE_STATE_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		// Reached when the other side detaches the contained license content from this object.
		// Only the local field and bit are cleared, since the other end handles its own side.
		case RepositoryPackage.REPOSITORY_ROOT__LICENSE_STATE:
			return basicUnsetLicenseState(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.REPOSITORY_ROOT__NAME:
			return getName();
		case RepositoryPackage.REPOSITORY_ROOT__RESET_REQUIRED:
			// The primitive boolean is boxed into a Boolean here.
			return isResetRequired();
		case RepositoryPackage.REPOSITORY_ROOT__LICENSE_STATE:
			return getLicenseState();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.REPOSITORY_ROOT__NAME:
			setName((String) newValue);
			return;
		case RepositoryPackage.REPOSITORY_ROOT__RESET_REQUIRED:
			// A null or non-Boolean value fails here with a NullPointerException or
			// ClassCastException.
			setResetRequired(((Boolean) newValue).booleanValue());
			return;
		case RepositoryPackage.REPOSITORY_ROOT__LICENSE_STATE:
			setLicenseState((IContent) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.REPOSITORY_ROOT__NAME:
			unsetName();
			return;
		case RepositoryPackage.REPOSITORY_ROOT__RESET_REQUIRED:
			unsetResetRequired();
			return;
		case RepositoryPackage.REPOSITORY_ROOT__LICENSE_STATE:
			unsetLicenseState();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.REPOSITORY_ROOT__NAME:
			return isSetName();
		case RepositoryPackage.REPOSITORY_ROOT__RESET_REQUIRED:
			return isSetResetRequired();
		case RepositoryPackage.REPOSITORY_ROOT__LICENSE_STATE:
			return isSetLicenseState();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy stands for an unresolved object, so only the base text is printed.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		// The bit, not the value, decides what is printed, so an explicit null name prints as
		// null; licenseState is never printed. Example: name set to main and resetRequired never
		// set gives " (name: main, resetRequired: <unset>)" after the base text.
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", resetRequired: "); //$NON-NLS-1$
		if ((eSetFlags & RESET_REQUIRED_ESETFLAG) != 0) result.append(resetRequired); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
