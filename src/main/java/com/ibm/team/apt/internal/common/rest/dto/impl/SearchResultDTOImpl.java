package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.SearchResultDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.ResultDTOImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Search Result DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.SearchResultDTOImpl#getToken <em>Token</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.SearchResultDTOImpl#getResultIndex <em>Result Index</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.SearchResultDTOImpl#getTotalPlans <em>Total Plans</em>}</li>
 * </ul>
 *
 * @generated
 */
public class SearchResultDTOImpl extends ResultDTOImpl implements SearchResultDTO {
	/**
	 * The default value of the '{@link #getToken() <em>Token</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getToken()
	 * @generated
	 * @ordered
	 */
	protected static final String TOKEN_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getToken() <em>Token</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getToken()
	 * @generated
	 * @ordered
	 */
	protected String token = TOKEN_EDEFAULT;

	/**
	 * The default value of the '{@link #getResultIndex() <em>Result Index</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getResultIndex()
	 * @generated
	 * @ordered
	 */
	protected static final int RESULT_INDEX_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getResultIndex() <em>Result Index</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getResultIndex()
	 * @generated
	 * @ordered
	 */
	protected int resultIndex = RESULT_INDEX_EDEFAULT;

	/**
	 * The default value of the '{@link #getTotalPlans() <em>Total Plans</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTotalPlans()
	 * @generated
	 * @ordered
	 */
	protected static final int TOTAL_PLANS_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getTotalPlans() <em>Total Plans</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTotalPlans()
	 * @generated
	 * @ordered
	 */
	protected int totalPlans = TOTAL_PLANS_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * This is overridden to maintain 32 bits flags in a single integer.
	 * <!-- end-user-doc -->
	 * @generated
	 */
     protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc -->
	 * This is overridden to maintain 32 bits flags in a single integer.
	 * <!-- end-user-doc -->
	 * @generated
	 */
        protected static final int TOKEN_ESETFLAG = 1 << 2;

	/**
	 * <!-- begin-user-doc -->
	 * This is overridden to maintain 32 bits flags in a single integer.
	 * <!-- end-user-doc -->
	 * @generated
	 */
        protected static final int RESULT_INDEX_ESETFLAG = 1 << 3;

	/**
	 * <!-- begin-user-doc -->
	 * This is overridden to maintain 32 bits flags in a single integer.
	 * <!-- end-user-doc -->
	 * @generated
	 */
        protected static final int TOTAL_PLANS_ESETFLAG = 1 << 4;

	/**
	 * The offset correction value guarantees that the correct eGet() method
	 * is called on the correct superclass when referencing a subclass of the
	 * same model class.
	 * @generated
	 */
	private static final int EOFFSET_CORRECTION =
		RestPackage.Literals.SEARCH_RESULT_DTO.getFeatureID(RestPackage.Literals.SEARCH_RESULT_DTO__TOKEN) -
		6;

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected SearchResultDTOImpl() {
        super();
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return RestPackage.Literals.SEARCH_RESULT_DTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getToken() {
		return token;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setToken(String newToken) {
		String oldToken = token;
		token = newToken;
		boolean oldTokenESet = (ALL_FLAGS & TOKEN_ESETFLAG) != 0;
        ALL_FLAGS |= TOKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldToken, token, !oldTokenESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetToken() {
		String oldToken = token;
		boolean oldTokenESet = (ALL_FLAGS & TOKEN_ESETFLAG) != 0;
		token = TOKEN_EDEFAULT;
		ALL_FLAGS &= ~TOKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldToken, TOKEN_EDEFAULT, oldTokenESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetToken() {
        if ((ALL_FLAGS & TOKEN_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public int getResultIndex() {
		return resultIndex;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setResultIndex(int newResultIndex) {
		int oldResultIndex = resultIndex;
		resultIndex = newResultIndex;
		boolean oldResultIndexESet = (ALL_FLAGS & RESULT_INDEX_ESETFLAG) != 0;
        ALL_FLAGS |= RESULT_INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldResultIndex, resultIndex, !oldResultIndexESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetResultIndex() {
		int oldResultIndex = resultIndex;
		boolean oldResultIndexESet = (ALL_FLAGS & RESULT_INDEX_ESETFLAG) != 0;
		resultIndex = RESULT_INDEX_EDEFAULT;
		ALL_FLAGS &= ~RESULT_INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldResultIndex, RESULT_INDEX_EDEFAULT, oldResultIndexESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetResultIndex() {
        if ((ALL_FLAGS & RESULT_INDEX_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public int getTotalPlans() {
		return totalPlans;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setTotalPlans(int newTotalPlans) {
		int oldTotalPlans = totalPlans;
		totalPlans = newTotalPlans;
		boolean oldTotalPlansESet = (ALL_FLAGS & TOTAL_PLANS_ESETFLAG) != 0;
        ALL_FLAGS |= TOTAL_PLANS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldTotalPlans, totalPlans, !oldTotalPlansESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetTotalPlans() {
		int oldTotalPlans = totalPlans;
		boolean oldTotalPlansESet = (ALL_FLAGS & TOTAL_PLANS_ESETFLAG) != 0;
		totalPlans = TOTAL_PLANS_EDEFAULT;
		ALL_FLAGS &= ~TOTAL_PLANS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldTotalPlans, TOTAL_PLANS_EDEFAULT, oldTotalPlansESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetTotalPlans() {
        if ((ALL_FLAGS & TOTAL_PLANS_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 6:
				return getToken();
			case 7:
				return new Integer(getResultIndex());
			case 8:
				return new Integer(getTotalPlans());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
    public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 6:
				setToken((String)newValue);
				return;
			case 7:
				setResultIndex(((Integer)newValue).intValue());
				return;
			case 8:
				setTotalPlans(((Integer)newValue).intValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
    public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 6:
				unsetToken();
				return;
			case 7:
				unsetResultIndex();
				return;
			case 8:
				unsetTotalPlans();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
    public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 6:
				return isSetToken();
			case 7:
				return isSetResultIndex();
			case 8:
				return isSetTotalPlans();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == SearchResultDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 6: return 6 + EOFFSET_CORRECTION;
				case 7: return 7 + EOFFSET_CORRECTION;
				case 8: return 8 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
    public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (token: ");
        if ((ALL_FLAGS & TOKEN_ESETFLAG) != 0) result.append(token); else result.append("<unset>");
        result.append(", resultIndex: ");
        if ((ALL_FLAGS & RESULT_INDEX_ESETFLAG) != 0) result.append(resultIndex); else result.append("<unset>");
        result.append(", totalPlans: ");
        if ((ALL_FLAGS & TOTAL_PLANS_ESETFLAG) != 0) result.append(totalPlans); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //SearchResultDTOImpl
