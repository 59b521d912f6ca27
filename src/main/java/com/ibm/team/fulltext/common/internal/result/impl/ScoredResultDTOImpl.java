/*
 * Holds one scored full-text search hit as an EMF object: a long score, one contained URI
 * reference for the hit itself and a contained list of URI references for its containers. Each
 * feature records its own "set" state, score and result value as bits in ALL_FLAGS and the
 * container list inside its unsettable list, so unset differs from a default value. The reflective
 * eGet, eSet, eUnset and eIsSet calls dispatch by feature ID 0 (score), 1 (result value) and 2
 * (container values) to the typed accessors. getResult and getContainers turn the stored DTOs into
 * URIReference values and keep them in private cache fields.
 */
package com.ibm.team.fulltext.common.internal.result.impl;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.internal.result.ResultPackage;
import com.ibm.team.fulltext.common.internal.result.ScoredResultDTO;
import com.ibm.team.fulltext.common.internal.result.URIReferenceDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Scored Result DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.fulltext.common.internal.result.impl.ScoredResultDTOImpl#getScore <em>Score</em>}</li>
 *   <li>{@link com.ibm.team.fulltext.common.internal.result.impl.ScoredResultDTOImpl#getResultValue <em>Result Value</em>}</li>
 *   <li>{@link com.ibm.team.fulltext.common.internal.result.impl.ScoredResultDTOImpl#getContainerValues <em>Container Values</em>}</li>
 * </ul>
 * </p>
 */
public class ScoredResultDTOImpl extends EObjectImpl implements ScoredResultDTO {
	/**
	 * Built on the first getResult call; later calls return this same instance.
	 */
	private URIReference fCachedResult;
	/**
	 * Built on the first getContainers call that finds a list; later calls return this same array.
	 */
	private URIReference[] fCachedContainers;

	/**
	 * Bit flags recording which features have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getScore() <em>Score</em>}' attribute.
	 * @see #getScore()
	 */
	protected static final long SCORE_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getScore() <em>Score</em>}' attribute.
	 * @see #getScore()
	 */
	protected long score = SCORE_EDEFAULT;

	/**
	 * The flag representing whether the score attribute has been set.
	 * @see #isSetScore()
	 * @see #getScore()
	 * @see #setScore(long)
	 * @see #unsetScore()
	 */
	protected static final int SCORE_ESETFLAG = 1;

	/**
	 * The cached value of the '{@link #getResultValue() <em>Result Value</em>}' containment reference.
	 * @see #getResultValue()
	 */
	protected URIReferenceDTO resultValue;

	/**
	 * The flag representing whether the resultValue reference has been set.
	 * @see #getResultValue()
	 */
	protected static final int RESULT_VALUE_ESETFLAG = 2;

	/**
	 * The cached value of the '{@link #getContainerValues() <em>Container Values</em>}' containment reference list.
	 * @see #getContainerValues()
	 */
	protected EList containerValues;

	protected ScoredResultDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ResultPackage.Literals.SCORED_RESULT_DTO;
	}

	public URIReferenceDTO getResultValue() {
		return resultValue;
	}

	/**
	 * Swaps the field and sets the flag without touching the child's container link; callers such
	 * as setResultValue handle that link first. The notification is appended to msgs rather than
	 * sent, so one dispatch can cover the detach, attach and set events together.
	 */
	public NotificationChain basicSetResultValue(URIReferenceDTO newResultValue, NotificationChain msgs) {
		URIReferenceDTO oldResultValue = resultValue;
		resultValue = newResultValue;
		boolean oldResultValueESet = (ALL_FLAGS & RESULT_VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= RESULT_VALUE_ESETFLAG;
		if (eNotificationRequired()) {
			// The last argument is true only when the feature was unset before this call, so
			// listeners can tell a first set from a change of value.
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldResultValue, newResultValue, !oldResultValueESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Feature ID EOPPOSITE_FEATURE_BASE - 1 names this containment reference from the child's
	 * side, as used for references with no opposite feature.
	 */
	public void setResultValue(URIReferenceDTO newResultValue) {
		if (newResultValue != resultValue) {
			NotificationChain msgs = null;
			if (resultValue != null)
				msgs = ((InternalEObject)resultValue).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			if (newResultValue != null)
				msgs = ((InternalEObject)newResultValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			msgs = basicSetResultValue(newResultValue, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// Setting the same object again still marks the feature set and sends a SET whose old
			// and new values are equal.
			boolean oldResultValueESet = (ALL_FLAGS & RESULT_VALUE_ESETFLAG) != 0;
			ALL_FLAGS |= RESULT_VALUE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 1, newResultValue, newResultValue, !oldResultValueESet));
		}
	}

	/**
	 * Counterpart of basicSetResultValue: clears the field and flag and queues an UNSET event
	 * whose last argument is true only if the feature had been set.
	 */
	public NotificationChain basicUnsetResultValue(NotificationChain msgs) {
		URIReferenceDTO oldResultValue = resultValue;
		resultValue = null;
		boolean oldResultValueESet = (ALL_FLAGS & RESULT_VALUE_ESETFLAG) != 0;
		ALL_FLAGS &= ~RESULT_VALUE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 1, oldResultValue, null, oldResultValueESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetResultValue() {
		if (resultValue != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)resultValue).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			msgs = basicUnsetResultValue(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// With no child to detach, the flag is still cleared and an UNSET is sent, so
			// unsetting after setResultValue(null) is reported.
			boolean oldResultValueESet = (ALL_FLAGS & RESULT_VALUE_ESETFLAG) != 0;
			ALL_FLAGS &= ~RESULT_VALUE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 1, null, null, oldResultValueESet));
		}
	}

	public boolean isSetResultValue() {
		if ((ALL_FLAGS & RESULT_VALUE_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Created on first access, so merely reading this list makes later getContainers calls return
	 * an array instead of null.
	 */
	public List getContainerValues() {
		if (containerValues == null) {
			containerValues = new EObjectContainmentEList.Unsettable(URIReferenceDTO.class, this, 2);
		}
		return containerValues;
	}

	public void unsetContainerValues() {
		if (containerValues != null) ((InternalEList.Unsettable)containerValues).unset();
	}

	/**
	 * A list that was never created counts as unset.
	 */
	public boolean isSetContainerValues() {
		if(containerValues != null) {
			return ((InternalEList.Unsettable)containerValues).isSet();
		}
		return false;
	}

	/**
	 * Called when a contained child leaves this object from its own side; only the local field or
	 * list entry is dropped, with no further inverse call back to the child.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 1:
				return basicUnsetResultValue(msgs);
			case 2:
				return ((InternalEList)getContainerValues()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * @see com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getResult()
	 */
	public URIReference getResult() {
		if(fCachedResult == null) {
			fCachedResult = resultValue.toURIReference();
		}
		return fCachedResult;
	}

	/**
	 * @see com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getContainers()
	 */
	public URIReference[] getContainers() {
		// Example: if getContainerValues was never called, this returns null; if it was called and
		// nothing was added, it returns an empty array of length 0.
		if(containerValues == null) {
			return null;
		}
		if(fCachedContainers == null) {
			fCachedContainers = new URIReference[containerValues.size()];
			for(int i=0; i<containerValues.size(); i++) {
				fCachedContainers[i] = ((URIReferenceDTO)containerValues.get(i)).toURIReference();
			}
		}
		return fCachedContainers;
	}

	public long getScore() {
		return score;
	}

	public void setScore(long newScore) {
		long oldScore = score;
		score = newScore;
		boolean oldScoreESet = (ALL_FLAGS & SCORE_ESETFLAG) != 0;
		ALL_FLAGS |= SCORE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldScore, score, !oldScoreESet));
	}

	public void unsetScore() {
		long oldScore = score;
		boolean oldScoreESet = (ALL_FLAGS & SCORE_ESETFLAG) != 0;
		score = SCORE_EDEFAULT;
		ALL_FLAGS &= ~SCORE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldScore, SCORE_EDEFAULT, oldScoreESet));
	}

	public boolean isSetScore() {
		if ((ALL_FLAGS & SCORE_ESETFLAG) != 0) return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				// The score is boxed, so reflective callers receive a Long, not a primitive.
				return new Long(getScore());
			case 1:
				return getResultValue();
			case 2:
				return getContainerValues();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// A value that is not a Long makes this cast throw ClassCastException.
				setScore(((Long)newValue).longValue());
				return;
			case 1:
				setResultValue((URIReferenceDTO)newValue);
				return;
			case 2:
				// Replaces the whole list contents, so the added elements become contained by this
				// object and the list is marked set.
				getContainerValues().clear();
				getContainerValues().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetScore();
				return;
			case 1:
				unsetResultValue();
				return;
			case 2:
				unsetContainerValues();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetScore();
			case 1:
				return isSetResultValue();
			case 2:
				return isSetContainerValues();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (score: ");
		// Uses the flag rather than the value, so an unset score prints "<unset>" although
		// getScore returns 0.
		if ((ALL_FLAGS & SCORE_ESETFLAG) != 0) result.append(score); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Folds the container list, the result value and the score into one value. Example with
		// both references null and score 5: 31*1+0 = 31, 31*31+0 = 961, then 31*961 + (5 ^ 0) =
		// 29796.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((containerValues == null) ? 0 : containerValues.hashCode());
		result = prime * result
				+ ((resultValue == null) ? 0 : resultValue.hashCode());
		// XOR with the upper 32 bits brings the high half of the long into the int hash.
		result = prime * result + (int) (score ^ (score >>> 32));
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Only objects of exactly this class can be equal; a subclass instance compares unequal.
		if (getClass() != obj.getClass())
			return false;
		final ScoredResultDTOImpl other = (ScoredResultDTOImpl) obj;
		// A list never created and an empty list compare unequal here, although both hold no
		// containers.
		if (containerValues == null) {
			if (other.containerValues != null)
				return false;
		} else if (!containerValues.equals(other.containerValues))
			return false;
		if (resultValue == null) {
			if (other.resultValue != null)
				return false;
		} else if (!resultValue.equals(other.resultValue))
			return false;
		if (score != other.score)
			return false;
		return true;
	}

} //ScoredResultDTOImpl
