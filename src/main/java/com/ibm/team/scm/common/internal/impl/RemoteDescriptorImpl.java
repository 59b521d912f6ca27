/*
 * Holds where a remote repository is: its root UUID and its URI string, each in a field with a bit
 * in eSetFlags that records whether it was set. Setters, unsetters and the reflective eGet, eSet,
 * eUnset and eIsSet keep field and bit in step and notify listeners with SET or UNSET;
 * FlowEntryImpl reads both values through its remote repository id and URI methods.
 */
package com.ibm.team.scm.common.internal.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.internal.RemoteDescriptor;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * The RemoteDescriptor of the scm metamodel, with its features kept in fields.
 */
public class RemoteDescriptorImpl extends HelperImpl implements RemoteDescriptor {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * An unset repo root reads as null, so getRepoRoot alone cannot tell an unset root from one
	 * set to null.
	 */
	protected static final UUID REPO_ROOT_EDEFAULT = null;

	protected UUID repoRoot = REPO_ROOT_EDEFAULT;

	/**
	 * Bit 0 marks the root and bit 1 the URI; with both set eSetFlags is 3, and unsetting the URI
	 * leaves 3 & ~2 = 1.
	 */
	private static final int REPO_ROOT_ESETFLAG = 1 << 0;

	protected static final String REPO_URI_EDEFAULT = null;

	protected String repoURI = REPO_URI_EDEFAULT;

	private static final int REPO_URI_ESETFLAG = 1 << 1;

	protected RemoteDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.REMOTE_DESCRIPTOR;
	}

	public UUID getRepoRoot() {
		return repoRoot;
	}

	/**
	 * Old value and old bit are read before the write; the notification's last argument is true
	 * only on the first set after construction or after an unset.
	 */
	public void setRepoRoot(UUID newValue) {
		UUID old = repoRoot;
		repoRoot = newValue;
		boolean oldESet = (eSetFlags & REPO_ROOT_ESETFLAG) != 0;
		eSetFlags |= REPO_ROOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.REMOTE_DESCRIPTOR__REPO_ROOT, old, repoRoot, !oldESet));
	}

	/**
	 * Puts back the null default and clears only this bit; the UNSET notification's last argument
	 * is true only if the root had been set.
	 */
	public void unsetRepoRoot() {
		UUID old = repoRoot;
		boolean oldESet = (eSetFlags & REPO_ROOT_ESETFLAG) != 0;
		repoRoot = REPO_ROOT_EDEFAULT;
		eSetFlags &= ~REPO_ROOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.REMOTE_DESCRIPTOR__REPO_ROOT, old, REPO_ROOT_EDEFAULT, oldESet));
	}

	public boolean isSetRepoRoot() {
		return (eSetFlags & REPO_ROOT_ESETFLAG) != 0;
	}

	public String getRepoURI() {
		return repoURI;
	}

	public void setRepoURI(String newValue) {
		String old = repoURI;
		repoURI = newValue;
		boolean oldESet = (eSetFlags & REPO_URI_ESETFLAG) != 0;
		eSetFlags |= REPO_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.REMOTE_DESCRIPTOR__REPO_URI, old, repoURI, !oldESet));
	}

	public void unsetRepoURI() {
		String old = repoURI;
		boolean oldESet = (eSetFlags & REPO_URI_ESETFLAG) != 0;
		repoURI = REPO_URI_EDEFAULT;
		eSetFlags &= ~REPO_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.REMOTE_DESCRIPTOR__REPO_URI, old, REPO_URI_EDEFAULT, oldESet));
	}

	public boolean isSetRepoURI() {
		return (eSetFlags & REPO_URI_ESETFLAG) != 0;
	}

	/**
	 * Ids other than the two repository features fall through to the helper class.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmPackage.REMOTE_DESCRIPTOR__REPO_ROOT:
			return getRepoRoot();
		case ScmPackage.REMOTE_DESCRIPTOR__REPO_URI:
			return getRepoURI();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Routes to the typed setters so reflective writes keep the set bits and notifications; the
	 * root must be a UUID and the URI a String, or the cast throws.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmPackage.REMOTE_DESCRIPTOR__REPO_ROOT:
			setRepoRoot((UUID) newValue);
			return;
		case ScmPackage.REMOTE_DESCRIPTOR__REPO_URI:
			setRepoURI((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmPackage.REMOTE_DESCRIPTOR__REPO_ROOT:
			unsetRepoRoot();
			return;
		case ScmPackage.REMOTE_DESCRIPTOR__REPO_URI:
			unsetRepoURI();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmPackage.REMOTE_DESCRIPTOR__REPO_ROOT:
			return isSetRepoRoot();
		case ScmPackage.REMOTE_DESCRIPTOR__REPO_URI:
			return isSetRepoURI();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy prints only the inherited form; otherwise each value prints as itself when set, else
	 * as <unset>, e.g. " (repoRoot: <unset>, repoURI: null)" after setting only the URI to null.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (repoRoot: "); //$NON-NLS-1$
		if ((eSetFlags & REPO_ROOT_ESETFLAG) != 0) result.append(repoRoot); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", repoURI: "); //$NON-NLS-1$
		if ((eSetFlags & REPO_URI_ESETFLAG) != 0) result.append(repoURI); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
