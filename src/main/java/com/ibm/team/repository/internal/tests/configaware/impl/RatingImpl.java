package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;
import com.ibm.team.repository.internal.tests.configaware.Rating;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Rating</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.configaware.impl.RatingImpl#getUserid <em>Userid</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.configaware.impl.RatingImpl#getNumStars <em>Num Stars</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class RatingImpl extends HelperImpl implements Rating {
	/**
     * The feature flags for this class.
     * @generated
     */
	protected int ALL_FLAGS = 0;
	/**
	 * The default value of the '{@link #getUserid() <em>Userid</em>}' attribute.
	 * @generated
	 * @ordered
	 */
	protected static final String USERID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUserid() <em>Userid</em>}' attribute.
	 * @generated
	 * @ordered
	 */
	protected String userid = USERID_EDEFAULT;

	/**
     * The flag indicating if this feature is set or not.
     * @generated
     */
	protected static final int USERID_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getNumStars() <em>Num Stars</em>}' attribute.
	 * @generated
	 * @ordered
	 */
	protected static final Integer NUM_STARS_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getNumStars() <em>Num Stars</em>}' attribute.
	 * @generated
	 * @ordered
	 */
	protected Integer numStars = NUM_STARS_EDEFAULT;

	/**
     * The flag indicating if this feature is set or not.
     * @generated
     */
	protected static final int NUM_STARS_ESETFLAG = 1 << 2;

	/**
	 * Offset between the feature IDs of the package and the local feature numbering.
	 */
	private static final int EOFFSET_CORRECTION = ConfigawarePackage.Literals.RATING.getFeatureID(ConfigawarePackage.Literals.RATING__USERID) - 1;

	protected RatingImpl() {
	}

	protected EClass eStaticClass() {
		return ConfigawarePackage.Literals.RATING;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String newUserid) {
		String oldUserid = userid;
		userid = newUserid;
		boolean oldUseridESet = (ALL_FLAGS & USERID_ESETFLAG) != 0;
		ALL_FLAGS |= USERID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldUserid, userid, !oldUseridESet));
	}

	public void unsetUserid() {
		String oldUserid = userid;
		boolean oldUseridESet = (ALL_FLAGS & USERID_ESETFLAG) != 0;
		userid = USERID_EDEFAULT;
		ALL_FLAGS &= ~USERID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldUserid, USERID_EDEFAULT, oldUseridESet));
	}

	public boolean isSetUserid() {
		return (ALL_FLAGS & USERID_ESETFLAG) != 0;
	}

	public Integer getNumStars() {
		return numStars;
	}

	public void setNumStars(Integer newNumStars) {
		Integer oldNumStars = numStars;
		numStars = newNumStars;
		boolean oldNumStarsESet = (ALL_FLAGS & NUM_STARS_ESETFLAG) != 0;
		ALL_FLAGS |= NUM_STARS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldNumStars, numStars, !oldNumStarsESet));
	}

	public void unsetNumStars() {
		Integer oldNumStars = numStars;
		boolean oldNumStarsESet = (ALL_FLAGS & NUM_STARS_ESETFLAG) != 0;
		numStars = NUM_STARS_EDEFAULT;
		ALL_FLAGS &= ~NUM_STARS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldNumStars, NUM_STARS_EDEFAULT, oldNumStarsESet));
	}

	public boolean isSetNumStars() {
		return (ALL_FLAGS & NUM_STARS_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1: {
				return getUserid();
			}
			case 2: {
				return getNumStars();
			}
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1: {
				setUserid((String)newValue);
				return;
			}
			case 2: {
				setNumStars((Integer)newValue);
				return;
			}
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1: {
				unsetUserid();
				return;
			}
			case 2: {
				unsetNumStars();
				return;
			}
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1: {
				return isSetUserid();
			}
			case 2: {
				return isSetNumStars();
			}
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == Rating.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: {
					return 1 + EOFFSET_CORRECTION;
				}
				case 2: {
					return 2 + EOFFSET_CORRECTION;
				}
				default: {
					return -1;
				}
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (userid: ");
		if ((ALL_FLAGS & USERID_ESETFLAG) != 0) result.append(userid); else result.append("<unset>");
		result.append(", numStars: ");
		if ((ALL_FLAGS & NUM_STARS_ESETFLAG) != 0) result.append(numStars); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //RatingImpl
