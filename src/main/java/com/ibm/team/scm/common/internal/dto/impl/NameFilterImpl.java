/*
 * Holds a name filter's three values, a match pattern string and the exact and ignore-case
 * switches, each paired with a bit in eSetFlags so that a value set to its default still counts as
 * set. Setters store the value, raise its bit and notify listeners. Unsetters restore the default
 * and clear the bit. The reflective eGet, eSet, eUnset and eIsSet calls map the package's feature
 * IDs onto those accessors. toString reads the same bits to print unset features as "<unset>".
 */
package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The NameFilter of the scm data transfer metamodel, with its features kept in fields.
 */
public class NameFilterImpl extends VirtualImpl implements NameFilter {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * The pattern's default; unsetMatchPattern restores it, so an unset filter's pattern reads as
	 * null.
	 */
	protected static final String MATCH_PATTERN_EDEFAULT = null;

	protected String matchPattern = MATCH_PATTERN_EDEFAULT;

	/**
	 * Bit value 1. The exact and ignore-case bits are 2 and 4, so all three share eSetFlags
	 * without overlap.
	 */
	private static final int MATCH_PATTERN_ESETFLAG = 1 << 0;

	protected static final boolean EXACT_EDEFAULT = false;

	protected boolean exact = EXACT_EDEFAULT;

	private static final int EXACT_ESETFLAG = 1 << 1;

	protected static final boolean IGNORE_CASE_EDEFAULT = false;

	protected boolean ignoreCase = IGNORE_CASE_EDEFAULT;

	private static final int IGNORE_CASE_ESETFLAG = 1 << 2;

	/**
	 * Protected, so instances come from the package factory's createNameFilter.
	 */
	protected NameFilterImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.NAME_FILTER;
	}

	public String getMatchPattern() {
		return matchPattern;
	}

	/**
	 * Stores the value, then records whether the feature was already set before raising its bit.
	 * The notification's last argument, !oldESet, is true only when this call moves the feature
	 * from unset to set.
	 */
	public void setMatchPattern(String newValue) {
		String old = matchPattern;
		matchPattern = newValue;
		// Read before the next line raises the bit; in the other order oldESet would always be
		// true.
		boolean oldESet = (eSetFlags & MATCH_PATTERN_ESETFLAG) != 0;
		eSetFlags |= MATCH_PATTERN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.NAME_FILTER__MATCH_PATTERN, old, matchPattern, !oldESet));
	}

	/**
	 * Captures the old value and flag before clearing them, so the UNSET notification can report
	 * both. Its last argument is true only if the feature had been set.
	 */
	public void unsetMatchPattern() {
		String old = matchPattern;
		boolean oldESet = (eSetFlags & MATCH_PATTERN_ESETFLAG) != 0;
		matchPattern = MATCH_PATTERN_EDEFAULT;
		eSetFlags &= ~MATCH_PATTERN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.NAME_FILTER__MATCH_PATTERN, old, MATCH_PATTERN_EDEFAULT, oldESet));
	}

	public boolean isSetMatchPattern() {
		return (eSetFlags & MATCH_PATTERN_ESETFLAG) != 0;
	}

	public boolean isExact() {
		return exact;
	}

	/**
	 * Example: on a new filter, setExact(false) leaves exact at false but raises bit 2. isSetExact
	 * then turns true, and listeners get old false and new false, with the set-state change
	 * flagged.
	 */
	public void setExact(boolean newValue) {
		boolean old = exact;
		exact = newValue;
		boolean oldESet = (eSetFlags & EXACT_ESETFLAG) != 0;
		eSetFlags |= EXACT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.NAME_FILTER__EXACT, old, exact, !oldESet));
	}

	public void unsetExact() {
		boolean old = exact;
		boolean oldESet = (eSetFlags & EXACT_ESETFLAG) != 0;
		exact = EXACT_EDEFAULT;
		eSetFlags &= ~EXACT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.NAME_FILTER__EXACT, old, EXACT_EDEFAULT, oldESet));
	}

	/**
	 * Answers from the bit, not the value: exact being false says nothing about whether it was
	 * ever set.
	 */
	public boolean isSetExact() {
		return (eSetFlags & EXACT_ESETFLAG) != 0;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean newValue) {
		boolean old = ignoreCase;
		ignoreCase = newValue;
		boolean oldESet = (eSetFlags & IGNORE_CASE_ESETFLAG) != 0;
		eSetFlags |= IGNORE_CASE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.NAME_FILTER__IGNORE_CASE, old, ignoreCase, !oldESet));
	}

	public void unsetIgnoreCase() {
		boolean old = ignoreCase;
		boolean oldESet = (eSetFlags & IGNORE_CASE_ESETFLAG) != 0;
		ignoreCase = IGNORE_CASE_EDEFAULT;
		eSetFlags &= ~IGNORE_CASE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.NAME_FILTER__IGNORE_CASE, old, IGNORE_CASE_EDEFAULT, oldESet));
	}

	public boolean isSetIgnoreCase() {
		return (eSetFlags & IGNORE_CASE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.NAME_FILTER__MATCH_PATTERN:
			return getMatchPattern();
		case ScmDtoPackage.NAME_FILTER__EXACT:
			return isExact();
		case ScmDtoPackage.NAME_FILTER__IGNORE_CASE:
			return isIgnoreCase();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.NAME_FILTER__MATCH_PATTERN:
			setMatchPattern((String) newValue);
			return;
		case ScmDtoPackage.NAME_FILTER__EXACT:
			// The value must be a non-null Boolean; unboxing a null throws NullPointerException.
			setExact(((Boolean) newValue).booleanValue());
			return;
		case ScmDtoPackage.NAME_FILTER__IGNORE_CASE:
			setIgnoreCase(((Boolean) newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.NAME_FILTER__MATCH_PATTERN:
			unsetMatchPattern();
			return;
		case ScmDtoPackage.NAME_FILTER__EXACT:
			unsetExact();
			return;
		case ScmDtoPackage.NAME_FILTER__IGNORE_CASE:
			unsetIgnoreCase();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the set bits. After setIgnoreCase(false), this is true for ignoreCase even though
	 * the value equals its default.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.NAME_FILTER__MATCH_PATTERN:
			return isSetMatchPattern();
		case ScmDtoPackage.NAME_FILTER__EXACT:
			return isSetExact();
		case ScmDtoPackage.NAME_FILTER__IGNORE_CASE:
			return isSetIgnoreCase();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (matchPattern: "); //$NON-NLS-1$
		// The bit, not the value, decides the text: a pattern explicitly set to null prints
		// "null", while one never set prints "<unset>".
		if ((eSetFlags & MATCH_PATTERN_ESETFLAG) != 0) result.append(matchPattern); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", exact: "); //$NON-NLS-1$
		if ((eSetFlags & EXACT_ESETFLAG) != 0) result.append(exact); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", ignoreCase: "); //$NON-NLS-1$
		if ((eSetFlags & IGNORE_CASE_ESETFLAG) != 0) result.append(ignoreCase); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
