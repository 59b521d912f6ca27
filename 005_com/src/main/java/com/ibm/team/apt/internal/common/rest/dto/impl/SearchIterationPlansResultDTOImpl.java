package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.IterationPlanDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.SearchIterationPlansResultDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Search Iteration Plans Result DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.SearchIterationPlansResultDTOImpl#getToken <em>Token</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.SearchIterationPlansResultDTOImpl#getResultIndex <em>Result Index</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.SearchIterationPlansResultDTOImpl#getTotalPlans <em>Total Plans</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.SearchIterationPlansResultDTOImpl#getResults <em>Results</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.SearchIterationPlansResultDTOImpl#getReferencedItems <em>Referenced Items</em>}</li>
 * </ul>
 *
 * @generated
 */
public class SearchIterationPlansResultDTOImpl extends EObjectImpl implements SearchIterationPlansResultDTO {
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
	 * The cached value of the '{@link #getResults() <em>Results</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getResults()
	 * @generated
	 * @ordered
	 */
	protected EList/*<IterationPlanDTO>*/ results;

	/**
	 * The cached value of the '{@link #getReferencedItems() <em>Referenced Items</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getReferencedItems()
	 * @generated
	 * @ordered
	 */
	protected EList/*<UIItemDTO>*/ referencedItems;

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
     protected static final int TOKEN_ESETFLAG = 1 << 0;

	/**
	 * <!-- begin-user-doc -->
	 * This is overridden to maintain 32 bits flags in a single integer.
	 * <!-- end-user-doc -->
	 * @generated
	 */
     protected static final int RESULT_INDEX_ESETFLAG = 1 << 1;

	/**
	 * <!-- begin-user-doc -->
	 * This is overridden to maintain 32 bits flags in a single integer.
	 * <!-- end-user-doc -->
	 * @generated
	 */
     protected static final int TOTAL_PLANS_ESETFLAG = 1 << 2;

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected SearchIterationPlansResultDTOImpl() {
        super();
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return RestPackage.Literals.SEARCH_ITERATION_PLANS_RESULT_DTO;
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
		boolean oldTokenESet = (ALL_FLAGS & 1) != 0;
        ALL_FLAGS |= 1;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldToken, token, !oldTokenESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetToken() {
		String oldToken = token;
		boolean oldTokenESet = (ALL_FLAGS & 1) != 0;
		token = TOKEN_EDEFAULT;
		ALL_FLAGS &= ~1;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldToken, TOKEN_EDEFAULT, oldTokenESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetToken() {
        if ((ALL_FLAGS & 1) != 0) {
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
		boolean oldResultIndexESet = (ALL_FLAGS & 2) != 0;
        ALL_FLAGS |= 2;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldResultIndex, resultIndex, !oldResultIndexESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetResultIndex() {
		int oldResultIndex = resultIndex;
		boolean oldResultIndexESet = (ALL_FLAGS & 2) != 0;
		resultIndex = RESULT_INDEX_EDEFAULT;
		ALL_FLAGS &= ~2;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldResultIndex, RESULT_INDEX_EDEFAULT, oldResultIndexESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetResultIndex() {
        if ((ALL_FLAGS & 2) != 0) {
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
		boolean oldTotalPlansESet = (ALL_FLAGS & 4) != 0;
        ALL_FLAGS |= 4;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldTotalPlans, totalPlans, !oldTotalPlansESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetTotalPlans() {
		int oldTotalPlans = totalPlans;
		boolean oldTotalPlansESet = (ALL_FLAGS & 4) != 0;
		totalPlans = TOTAL_PLANS_EDEFAULT;
		ALL_FLAGS &= ~4;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldTotalPlans, TOTAL_PLANS_EDEFAULT, oldTotalPlansESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetTotalPlans() {
        if ((ALL_FLAGS & 4) != 0) {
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
    public List/*<IterationPlanDTO>*/ getResults() {
		if (results == null) {
			results = new EObjectResolvingEList.Unsettable(IterationPlanDTO.class, this, 3);
		}
		return results;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetResults() {
		if (results != null) ((InternalEList.Unsettable)results).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetResults() {
		return results != null && ((InternalEList.Unsettable)results).isSet();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public List/*<UIItemDTO>*/ getReferencedItems() {
		if (referencedItems == null) {
			referencedItems = new EObjectResolvingEList.Unsettable(UIItemDTO.class, this, 4);
		}
		return referencedItems;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetReferencedItems() {
		if (referencedItems != null) ((InternalEList.Unsettable)referencedItems).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetReferencedItems() {
		return referencedItems != null && ((InternalEList.Unsettable)referencedItems).isSet();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getToken();
			case 1:
				return new Integer(getResultIndex());
			case 2:
				return new Integer(getTotalPlans());
			case 3:
				return getResults();
			case 4:
				return getReferencedItems();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setToken((String)newValue);
				return;
			case 1:
				setResultIndex(((Integer)newValue).intValue());
				return;
			case 2:
				setTotalPlans(((Integer)newValue).intValue());
				return;
			case 3:
				getResults().clear();
				getResults().addAll((Collection/*<? extends IterationPlanDTO>*/)newValue);
				return;
			case 4:
				getReferencedItems().clear();
				getReferencedItems().addAll((Collection/*<? extends UIItemDTO>*/)newValue);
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
		switch (featureID) {
			case 0:
				unsetToken();
				return;
			case 1:
				unsetResultIndex();
				return;
			case 2:
				unsetTotalPlans();
				return;
			case 3:
				unsetResults();
				return;
			case 4:
				unsetReferencedItems();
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
		switch (featureID) {
			case 0:
				return isSetToken();
			case 1:
				return isSetResultIndex();
			case 2:
				return isSetTotalPlans();
			case 3:
				return isSetResults();
			case 4:
				return isSetReferencedItems();
		}
		return super.eIsSet(featureID);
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
        if ((ALL_FLAGS & 1) != 0) result.append(token); else result.append("<unset>");
        result.append(", resultIndex: ");
        if ((ALL_FLAGS & 2) != 0) result.append(resultIndex); else result.append("<unset>");
        result.append(", totalPlans: ");
        if ((ALL_FLAGS & 4) != 0) result.append(totalPlans); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //SearchIterationPlansResultDTOImpl
