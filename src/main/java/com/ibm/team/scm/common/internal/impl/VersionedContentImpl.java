/*
 * Holds a versioned content's hash, predecessor hint, size and original containing state in
 * fields. Each field is paired with a bit in eSetFlags that records whether it has been set, so an
 * explicit null or zero is told apart from no value. Typed setters and unsetters update field and
 * bit together and send EMF notifications when listeners exist. The reflective eGet, eSet, eUnset
 * and eIsSet map feature IDs onto them and pass other IDs to the superclass, boxing and unboxing
 * size as a Long.
 */
package com.ibm.team.scm.common.internal.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.VersionedContent;

/**
 * The VersionedContent of the scm metamodel, with its features kept in fields.
 */
public class VersionedContentImpl extends HelperImpl implements VersionedContent {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Null default: unsetHash restores it and clears bit 0, and isSetHash, not a null check, says
	 * whether a hash was given.
	 */
	protected static final ContentHash HASH_EDEFAULT = null;

	protected ContentHash hash = HASH_EDEFAULT;

	/**
	 * Bits 0 to 3 of eSetFlags belong to hash, predecessorHint, size and originalContainingState,
	 * with masks 1, 2, 4 and 8; setting hash and size gives 1 | 4 = 5.
	 */
	private static final int HASH_ESETFLAG = 1 << 0;

	protected static final ContentHash PREDECESSOR_HINT_EDEFAULT = null;

	protected ContentHash predecessorHint = PREDECESSOR_HINT_EDEFAULT;

	private static final int PREDECESSOR_HINT_ESETFLAG = 1 << 1;

	/**
	 * Zero is both the default and a valid size, so only SIZE_ESETFLAG shows whether a size of 0
	 * was set; for example setSize(0) leaves size at 0 but makes isSetSize true.
	 */
	protected static final long SIZE_EDEFAULT = 0L;

	protected long size = SIZE_EDEFAULT;

	private static final int SIZE_ESETFLAG = 1 << 2;

	protected static final IVersionableHandle ORIGINAL_CONTAINING_STATE_EDEFAULT = null;

	protected IVersionableHandle originalContainingState = ORIGINAL_CONTAINING_STATE_EDEFAULT;

	private static final int ORIGINAL_CONTAINING_STATE_ESETFLAG = 1 << 3;

	protected VersionedContentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Binds this class to the VERSIONED_CONTENT metaclass, whose feature IDs the switches
		// below use.
		return ScmPackage.Literals.VERSIONED_CONTENT;
	}

	public ContentHash getHash() {
		return hash;
	}

	/**
	 * Assigns the value, then sets bit 0; the notification's last argument is true only on the
	 * first set since creation or the last unset, letting listeners see a change of set state.
	 */
	public void setHash(ContentHash newValue) {
		ContentHash old = hash;
		hash = newValue;
		boolean oldESet = (eSetFlags & HASH_ESETFLAG) != 0;
		eSetFlags |= HASH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.VERSIONED_CONTENT__HASH, old, hash, !oldESet));
	}

	/**
	 * The old bit is read before it is cleared because the UNSET notification reports whether the
	 * set state actually changed; unsetting a hash that was never set still notifies, with that
	 * flag false.
	 */
	public void unsetHash() {
		ContentHash old = hash;
		boolean oldESet = (eSetFlags & HASH_ESETFLAG) != 0;
		hash = HASH_EDEFAULT;
		eSetFlags &= ~HASH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.VERSIONED_CONTENT__HASH, old, HASH_EDEFAULT, oldESet));
	}

	public boolean isSetHash() {
		return (eSetFlags & HASH_ESETFLAG) != 0;
	}

	public ContentHash getPredecessorHint() {
		return predecessorHint;
	}

	public void setPredecessorHint(ContentHash newValue) {
		ContentHash old = predecessorHint;
		predecessorHint = newValue;
		boolean oldESet = (eSetFlags & PREDECESSOR_HINT_ESETFLAG) != 0;
		eSetFlags |= PREDECESSOR_HINT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.VERSIONED_CONTENT__PREDECESSOR_HINT, old, predecessorHint, !oldESet));
	}

	public void unsetPredecessorHint() {
		ContentHash old = predecessorHint;
		boolean oldESet = (eSetFlags & PREDECESSOR_HINT_ESETFLAG) != 0;
		predecessorHint = PREDECESSOR_HINT_EDEFAULT;
		eSetFlags &= ~PREDECESSOR_HINT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.VERSIONED_CONTENT__PREDECESSOR_HINT, old, PREDECESSOR_HINT_EDEFAULT, oldESet));
	}

	public boolean isSetPredecessorHint() {
		return (eSetFlags & PREDECESSOR_HINT_ESETFLAG) != 0;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Same pattern on bit 2, with the notification carrying the old and new sizes as long values.
	 */
	public void setSize(long newValue) {
		long old = size;
		size = newValue;
		boolean oldESet = (eSetFlags & SIZE_ESETFLAG) != 0;
		eSetFlags |= SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.VERSIONED_CONTENT__SIZE, old, size, !oldESet));
	}

	public void unsetSize() {
		long old = size;
		boolean oldESet = (eSetFlags & SIZE_ESETFLAG) != 0;
		size = SIZE_EDEFAULT;
		// With hash and size set, eSetFlags goes from 5 to 5 & ~4 = 1, leaving hash marked, while
		// size falls back to 0.
		eSetFlags &= ~SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.VERSIONED_CONTENT__SIZE, old, SIZE_EDEFAULT, oldESet));
	}

	public boolean isSetSize() {
		return (eSetFlags & SIZE_ESETFLAG) != 0;
	}

	public IVersionableHandle getOriginalContainingState() {
		return originalContainingState;
	}

	public void setOriginalContainingState(IVersionableHandle newValue) {
		IVersionableHandle old = originalContainingState;
		originalContainingState = newValue;
		boolean oldESet = (eSetFlags & ORIGINAL_CONTAINING_STATE_ESETFLAG) != 0;
		eSetFlags |= ORIGINAL_CONTAINING_STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.VERSIONED_CONTENT__ORIGINAL_CONTAINING_STATE, old, originalContainingState, !oldESet));
	}

	public void unsetOriginalContainingState() {
		IVersionableHandle old = originalContainingState;
		boolean oldESet = (eSetFlags & ORIGINAL_CONTAINING_STATE_ESETFLAG) != 0;
		originalContainingState = ORIGINAL_CONTAINING_STATE_EDEFAULT;
		eSetFlags &= ~ORIGINAL_CONTAINING_STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.VERSIONED_CONTENT__ORIGINAL_CONTAINING_STATE, old, ORIGINAL_CONTAINING_STATE_EDEFAULT, oldESet));
	}

	public boolean isSetOriginalContainingState() {
		return (eSetFlags & ORIGINAL_CONTAINING_STATE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmPackage.VERSIONED_CONTENT__HASH:
			return getHash();
		case ScmPackage.VERSIONED_CONTENT__PREDECESSOR_HINT:
			return getPredecessorHint();
		case ScmPackage.VERSIONED_CONTENT__SIZE:
			// The primitive size is boxed with Long.valueOf because eGet returns an Object.
			return Long.valueOf(getSize());
		case ScmPackage.VERSIONED_CONTENT__ORIGINAL_CONTAINING_STATE:
			return getOriginalContainingState();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmPackage.VERSIONED_CONTENT__HASH:
			setHash((ContentHash) newValue);
			return;
		case ScmPackage.VERSIONED_CONTENT__PREDECESSOR_HINT:
			setPredecessorHint((ContentHash) newValue);
			return;
		case ScmPackage.VERSIONED_CONTENT__SIZE:
			// The value must be a non-null Long: any other type throws ClassCastException, and
			// null throws NullPointerException on unboxing.
			setSize(((Long) newValue).longValue());
			return;
		case ScmPackage.VERSIONED_CONTENT__ORIGINAL_CONTAINING_STATE:
			setOriginalContainingState((IVersionableHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Routes to the typed unsetters so reflective unsets clear the same bits and send the same
		// notifications as direct calls.
		switch (featureID) {
		case ScmPackage.VERSIONED_CONTENT__HASH:
			unsetHash();
			return;
		case ScmPackage.VERSIONED_CONTENT__PREDECESSOR_HINT:
			unsetPredecessorHint();
			return;
		case ScmPackage.VERSIONED_CONTENT__SIZE:
			unsetSize();
			return;
		case ScmPackage.VERSIONED_CONTENT__ORIGINAL_CONTAINING_STATE:
			unsetOriginalContainingState();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Answers from the set bits, so a size of 0 or a null hash can still report true.
		switch (featureID) {
		case ScmPackage.VERSIONED_CONTENT__HASH:
			return isSetHash();
		case ScmPackage.VERSIONED_CONTENT__PREDECESSOR_HINT:
			return isSetPredecessorHint();
		case ScmPackage.VERSIONED_CONTENT__SIZE:
			return isSetSize();
		case ScmPackage.VERSIONED_CONTENT__ORIGINAL_CONTAINING_STATE:
			return isSetOriginalContainingState();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (hash: "); //$NON-NLS-1$
		// Each feature prints <unset> when its bit is clear; with only size set to 42, the suffix
		// reads (hash: <unset>, predecessorHint: <unset>, size: 42). originalContainingState is
		// not printed.
		if ((eSetFlags & HASH_ESETFLAG) != 0) result.append(hash); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", predecessorHint: "); //$NON-NLS-1$
		if ((eSetFlags & PREDECESSOR_HINT_ESETFLAG) != 0) result.append(predecessorHint); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", size: "); //$NON-NLS-1$
		if ((eSetFlags & SIZE_ESETFLAG) != 0) result.append(size); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
