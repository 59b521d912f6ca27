/*
 * Describes one page of a paged query result through four values: size, resultSize, startPosition
 * and a UUID token. Each value carries a bit in eSetFlags recording whether it was explicitly set,
 * because the int defaults of 0 cannot tell an explicit 0 from a missing value. Setters, unsetters
 * and the reflective eGet, eSet, eUnset and eIsSet keep each value and its bit in step and send
 * EMF notifications when listeners need them. hasNext and getNextStartPosition derive the next
 * page's offset from startPosition and size through their getters, and use resultSize as the end
 * bound.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.QueryPage;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * A query page: its place among all the results.
 */
public class QueryPageImpl extends VirtualImpl implements QueryPage {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * The three int features default to 0 and the token to null. An unset feature reads as its
	 * default, so getSize returns 0 both before any set and after unsetSize.
	 */
	protected static final int SIZE_EDEFAULT = 0;

	protected int size = SIZE_EDEFAULT;

	/**
	 * Bits are 1 for size, 2 for resultSize, 4 for startPosition and 8 for token, so a page with
	 * only size and startPosition set holds 5.
	 */
	private static final int SIZE_ESETFLAG = 1 << 0;

	protected static final int RESULT_SIZE_EDEFAULT = 0;

	protected int resultSize = RESULT_SIZE_EDEFAULT;

	private static final int RESULT_SIZE_ESETFLAG = 1 << 1;

	protected static final int START_POSITION_EDEFAULT = 0;

	protected int startPosition = START_POSITION_EDEFAULT;

	private static final int START_POSITION_ESETFLAG = 1 << 2;

	protected static final UUID TOKEN_EDEFAULT = null;

	protected UUID token = TOKEN_EDEFAULT;

	private static final int TOKEN_ESETFLAG = 1 << 3;

	/**
	 * Protected, so code outside this package and its subclasses cannot construct a page directly.
	 */
	protected QueryPageImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.QUERY_PAGE;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Raises the set bit even when newValue is 0, so setSize(0) makes isSetSize true although
	 * getSize looks unchanged. The notification's last argument is true only on the transition
	 * from unset to set.
	 */
	public void setSize(int newValue) {
		int old = size;
		size = newValue;
		boolean oldESet = (eSetFlags & SIZE_ESETFLAG) != 0;
		eSetFlags |= SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.QUERY_PAGE__SIZE, old, size, !oldESet));
	}

	/**
	 * Resets the value to 0 and clears the bit; the notification reports whether the feature was
	 * set before the call.
	 */
	public void unsetSize() {
		int old = size;
		boolean oldESet = (eSetFlags & SIZE_ESETFLAG) != 0;
		size = SIZE_EDEFAULT;
		eSetFlags &= ~SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.QUERY_PAGE__SIZE, old, SIZE_EDEFAULT, oldESet));
	}

	public boolean isSetSize() {
		return (eSetFlags & SIZE_ESETFLAG) != 0;
	}

	public int getResultSize() {
		return resultSize;
	}

	public void setResultSize(int newValue) {
		int old = resultSize;
		resultSize = newValue;
		boolean oldESet = (eSetFlags & RESULT_SIZE_ESETFLAG) != 0;
		eSetFlags |= RESULT_SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.QUERY_PAGE__RESULT_SIZE, old, resultSize, !oldESet));
	}

	public void unsetResultSize() {
		int old = resultSize;
		boolean oldESet = (eSetFlags & RESULT_SIZE_ESETFLAG) != 0;
		resultSize = RESULT_SIZE_EDEFAULT;
		eSetFlags &= ~RESULT_SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.QUERY_PAGE__RESULT_SIZE, old, RESULT_SIZE_EDEFAULT, oldESet));
	}

	public boolean isSetResultSize() {
		return (eSetFlags & RESULT_SIZE_ESETFLAG) != 0;
	}

	public int getStartPosition() {
		return startPosition;
	}

	/**
	 * startPosition carries no range check, so a negative offset is stored as given and flows into
	 * getNextStartPosition.
	 */
	public void setStartPosition(int newValue) {
		int old = startPosition;
		startPosition = newValue;
		boolean oldESet = (eSetFlags & START_POSITION_ESETFLAG) != 0;
		eSetFlags |= START_POSITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.QUERY_PAGE__START_POSITION, old, startPosition, !oldESet));
	}

	public void unsetStartPosition() {
		int old = startPosition;
		boolean oldESet = (eSetFlags & START_POSITION_ESETFLAG) != 0;
		startPosition = START_POSITION_EDEFAULT;
		eSetFlags &= ~START_POSITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.QUERY_PAGE__START_POSITION, old, START_POSITION_EDEFAULT, oldESet));
	}

	public boolean isSetStartPosition() {
		return (eSetFlags & START_POSITION_ESETFLAG) != 0;
	}

	public UUID getToken() {
		return token;
	}

	/**
	 * A null token still counts as set once passed here; only unsetToken clears the bit.
	 */
	public void setToken(UUID newValue) {
		UUID old = token;
		token = newValue;
		boolean oldESet = (eSetFlags & TOKEN_ESETFLAG) != 0;
		eSetFlags |= TOKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.QUERY_PAGE__TOKEN, old, token, !oldESet));
	}

	public void unsetToken() {
		UUID old = token;
		boolean oldESet = (eSetFlags & TOKEN_ESETFLAG) != 0;
		token = TOKEN_EDEFAULT;
		eSetFlags &= ~TOKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.QUERY_PAGE__TOKEN, old, TOKEN_EDEFAULT, oldESet));
	}

	public boolean isSetToken() {
		return (eSetFlags & TOKEN_ESETFLAG) != 0;
	}

	/**
	 * The int getters' results come back boxed as Integer, which is the type eSet expects back.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.QUERY_PAGE__SIZE:
			return getSize();
		case RepositoryPackage.QUERY_PAGE__RESULT_SIZE:
			return getResultSize();
		case RepositoryPackage.QUERY_PAGE__START_POSITION:
			return getStartPosition();
		case RepositoryPackage.QUERY_PAGE__TOKEN:
			return getToken();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * The int features need a non-null Integer: null throws NullPointerException at intValue, and
	 * any other type throws ClassCastException.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.QUERY_PAGE__SIZE:
			setSize(((Integer) newValue).intValue());
			return;
		case RepositoryPackage.QUERY_PAGE__RESULT_SIZE:
			setResultSize(((Integer) newValue).intValue());
			return;
		case RepositoryPackage.QUERY_PAGE__START_POSITION:
			setStartPosition(((Integer) newValue).intValue());
			return;
		case RepositoryPackage.QUERY_PAGE__TOKEN:
			setToken((UUID) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each unset resets the feature to its default and clears its bit; IDs not listed fall through
	 * to the superclass.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.QUERY_PAGE__SIZE:
			unsetSize();
			return;
		case RepositoryPackage.QUERY_PAGE__RESULT_SIZE:
			unsetResultSize();
			return;
		case RepositoryPackage.QUERY_PAGE__START_POSITION:
			unsetStartPosition();
			return;
		case RepositoryPackage.QUERY_PAGE__TOKEN:
			unsetToken();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.QUERY_PAGE__SIZE:
			return isSetSize();
		case RepositoryPackage.QUERY_PAGE__RESULT_SIZE:
			return isSetResultSize();
		case RepositoryPackage.QUERY_PAGE__START_POSITION:
			return isSetStartPosition();
		case RepositoryPackage.QUERY_PAGE__TOKEN:
			return isSetToken();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text, without its feature values.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (size: "); //$NON-NLS-1$
		if ((eSetFlags & SIZE_ESETFLAG) != 0) result.append(size); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", resultSize: "); //$NON-NLS-1$
		if ((eSetFlags & RESULT_SIZE_ESETFLAG) != 0) result.append(resultSize); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", startPosition: "); //$NON-NLS-1$
		if ((eSetFlags & START_POSITION_ESETFLAG) != 0) result.append(startPosition); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", token: "); //$NON-NLS-1$
		// A set token prints through its own toString, or as null if it was set to null; a
		// never-set token prints <unset>.
		if ((eSetFlags & TOKEN_ESETFLAG) != 0) result.append(token); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/**
	 * True while the next page would start before resultSize. With start 20, size 10 and
	 * resultSize 35, the test is 30 < 35, which is true; with resultSize 30 it is 30 < 30, which
	 * is false. Unset values read as 0, so a page with nothing set gives 0 < 0, which is false.
	 */
	public boolean hasNext() {
		return getNextStartPosition() < getResultSize();
	}

	/**
	 * Offset just past this page, computed as start plus size in int arithmetic; start 20 and size
	 * 10 give 30.
	 */
	public int getNextStartPosition() {
		return getStartPosition() + getSize();
	}

}
