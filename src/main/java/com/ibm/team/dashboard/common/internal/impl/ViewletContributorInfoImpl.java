package com.ibm.team.dashboard.common.internal.impl;

import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.dashboard.common.internal.ViewletContributorInfo;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>Viewlet Contributor Info</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletContributorInfoImpl#getViewletId <em>
 * Viewlet Id</em>}</li>
 * <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletContributorInfoImpl#isCollapsed <em>
 * Collapsed</em>}</li>
 * <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletContributorInfoImpl#getMemento
 * <em>Memento</em>}</li>
 * </ul>
 * </p>
 * 
 * 
 */
public class ViewletContributorInfoImpl extends HelperImpl implements
		ViewletContributorInfo {
	/**
	 * The default value of the '{@link #getViewletId() <em>Viewlet Id</em>}' attribute.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 */
	protected static final String VIEWLET_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getViewletId() <em>Viewlet Id</em>}' attribute.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 */
	protected String viewletId = VIEWLET_ID_EDEFAULT;

	/**
	 * The default value of the '{@link #isCollapsed() <em>Collapsed</em>}' attribute.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 */
	protected static final boolean COLLAPSED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isCollapsed() <em>Collapsed</em>}' attribute.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 */
	protected static final int COLLAPSED_EFLAG = 1 << 2;

	/**
	 * The flag representing whether the Collapsed attribute has been set.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 */
	protected static final int COLLAPSED_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getMemento() <em>Memento</em>}' attribute.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 */
	protected static final String MEMENTO_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getMemento() <em>Memento</em>}' attribute.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 */
	protected String memento = MEMENTO_EDEFAULT;

	/**
	 * The flag representing whether the Memento attribute has been set.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 */
	protected static final int MEMENTO_ESETFLAG = 1 << 4;
	/**
	 * The flag representing whether the ViewletId attribute has been set.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 */
	protected static final int VIEWLET_ID_ESETFLAG = 1 << 1;


	/**
	 * The flags representing the values of attributes.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	private static final int EOFFSET_CORRECTION = DashboardPackage.Literals.VIEWLET_CONTRIBUTOR_INFO.getFeatureID(DashboardPackage.Literals.VIEWLET_CONTRIBUTOR_INFO__VIEWLET_ID) - 1;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected ViewletContributorInfoImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return DashboardPackage.Literals.VIEWLET_CONTRIBUTOR_INFO;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public String getViewletId() {
		return viewletId;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public void setViewletId(String newViewletId) {
		String oldViewletId = viewletId;
		viewletId = newViewletId;
		boolean oldViewletIdESet = (ALL_FLAGS & VIEWLET_ID_ESETFLAG) != 0;
		ALL_FLAGS |= VIEWLET_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldViewletId, viewletId, !oldViewletIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public void unsetViewletId() {
		String oldViewletId = viewletId;
		boolean oldViewletIdESet = (ALL_FLAGS & VIEWLET_ID_ESETFLAG) != 0;
		viewletId = VIEWLET_ID_EDEFAULT;
		ALL_FLAGS &= ~VIEWLET_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldViewletId, VIEWLET_ID_EDEFAULT, oldViewletIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public boolean isSetViewletId() {
		if ((ALL_FLAGS & VIEWLET_ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public boolean isCollapsed() {
		if ((ALL_FLAGS & COLLAPSED_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public void setCollapsed(boolean newCollapsed) {
		boolean oldCollapsed = (ALL_FLAGS & COLLAPSED_EFLAG) != 0;
		if (newCollapsed)
			ALL_FLAGS |= COLLAPSED_EFLAG;
		else
			ALL_FLAGS &= ~COLLAPSED_EFLAG;
		boolean oldCollapsedESet = (ALL_FLAGS & COLLAPSED_ESETFLAG) != 0;
		ALL_FLAGS |= COLLAPSED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldCollapsed, newCollapsed, !oldCollapsedESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public void unsetCollapsed() {
		boolean oldCollapsed = (ALL_FLAGS & COLLAPSED_EFLAG) != 0;
		boolean oldCollapsedESet = (ALL_FLAGS & COLLAPSED_ESETFLAG) != 0;
		ALL_FLAGS &= ~COLLAPSED_EFLAG;
		ALL_FLAGS &= ~COLLAPSED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldCollapsed, COLLAPSED_EDEFAULT, oldCollapsedESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public boolean isSetCollapsed() {
		if ((ALL_FLAGS & COLLAPSED_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public String getMemento() {
		return memento;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public void setMemento(String newMemento) {
		String oldMemento = memento;
		memento = newMemento;
		boolean oldMementoESet = (ALL_FLAGS & MEMENTO_ESETFLAG) != 0;
		ALL_FLAGS |= MEMENTO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldMemento, memento, !oldMementoESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public void unsetMemento() {
		String oldMemento = memento;
		boolean oldMementoESet = (ALL_FLAGS & MEMENTO_ESETFLAG) != 0;
		memento = MEMENTO_EDEFAULT;
		ALL_FLAGS &= ~MEMENTO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldMemento, MEMENTO_EDEFAULT, oldMementoESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public boolean isSetMemento() {
		if ((ALL_FLAGS & MEMENTO_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getViewletId();
			case 2:
				return isCollapsed() ? Boolean.TRUE : Boolean.FALSE;
			case 3:
				return getMemento();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setViewletId((String)newValue);
				return;
			case 2:
				setCollapsed(((Boolean)newValue).booleanValue());
				return;
			case 3:
				setMemento((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetViewletId();
				return;
			case 2:
				unsetCollapsed();
				return;
			case 3:
				unsetMemento();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetViewletId();
			case 2:
				return isSetCollapsed();
			case 3:
				return isSetMemento();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ViewletContributorInfo.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (viewletId: ");
		if ((ALL_FLAGS & VIEWLET_ID_ESETFLAG) != 0)
			result.append(viewletId);
		else
			result.append("<unset>");
		result.append(", collapsed: ");
		if ((ALL_FLAGS & COLLAPSED_ESETFLAG) != 0)
			result.append((ALL_FLAGS & COLLAPSED_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", memento: ");
		if ((ALL_FLAGS & MEMENTO_ESETFLAG) != 0)
			result.append(memento);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ViewletContributorInfoImpl
