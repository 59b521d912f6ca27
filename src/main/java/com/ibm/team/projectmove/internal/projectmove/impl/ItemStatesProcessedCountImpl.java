package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCount;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCountHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Item States Processed Count</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmove.impl.ItemStatesProcessedCountImpl#getProcessedItemCount <em>Processed Item Count</em>}</li>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmove.impl.ItemStatesProcessedCountImpl#getProjectMoveStatus <em>Project Move Status</em>}</li>
 * </ul>
 * </p>
 * 
 */
public class ItemStatesProcessedCountImpl extends SimpleItemImpl implements ItemStatesProcessedCount {
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getProcessedItemCount() <em>Processed Item Count</em>}' attribute. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @see #getProcessedItemCount()
	 * @generated
	 * @ordered
	 */
	protected static final long PROCESSED_ITEM_COUNT_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getProcessedItemCount() <em>Processed Item Count</em>}' attribute. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @see #getProcessedItemCount()
	 * @generated NOT
	 * @ordered
	 */
	protected long processedItemCount = PROCESSED_ITEM_COUNT_EDEFAULT;

	/**
	 * This is true if the Processed Item Count attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int PROCESSED_ITEM_COUNT_ESETFLAG = 1 << 11;

	/**
	 * The cached value of the '{@link #getProjectMoveStatus() <em>Project Move Status</em>}' reference. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getProjectMoveStatus()
	 * @generated
	 * @ordered
	 */
	protected IProjectMoveStatusHandle projectMoveStatus;

	/**
	 * This is true if the Project Move Status reference has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int PROJECT_MOVE_STATUS_ESETFLAG = 1 << 12;

	/**
	 * Construct an item.
	 * @generated NOT
	 */
	protected ItemStatesProcessedCountImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ProjectmovePackage.Literals.ITEM_STATES_PROCESSED_COUNT;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public long getProcessedItemCount() {
		return processedItemCount;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public void setProcessedItemCount(long newProcessedItemCount) {
		long oldProcessedItemCount = processedItemCount;
		processedItemCount = newProcessedItemCount;
		boolean oldProcessedItemCountESet = (ALL_FLAGS & PROCESSED_ITEM_COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= PROCESSED_ITEM_COUNT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					EOFFSET_CORRECTION + 17, oldProcessedItemCount,
					processedItemCount, !oldProcessedItemCountESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public void unsetProcessedItemCount() {
		long oldProcessedItemCount = processedItemCount;
		boolean oldProcessedItemCountESet = (ALL_FLAGS & PROCESSED_ITEM_COUNT_ESETFLAG) != 0;
		processedItemCount = PROCESSED_ITEM_COUNT_EDEFAULT;
		ALL_FLAGS &= ~PROCESSED_ITEM_COUNT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					EOFFSET_CORRECTION + 17, oldProcessedItemCount,
					PROCESSED_ITEM_COUNT_EDEFAULT, oldProcessedItemCountESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public boolean isSetProcessedItemCount() {
		if ((ALL_FLAGS & PROCESSED_ITEM_COUNT_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public IProjectMoveStatusHandle getProjectMoveStatus() {
		if (projectMoveStatus != null && ((EObject) projectMoveStatus).eIsProxy()) {
			InternalEObject oldProjectMoveStatus = (InternalEObject) projectMoveStatus;
			projectMoveStatus = (IProjectMoveStatusHandle) eResolveProxy(oldProjectMoveStatus);
			if (projectMoveStatus != oldProjectMoveStatus) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							EOFFSET_CORRECTION + 18, oldProjectMoveStatus,
							projectMoveStatus));
			}
		}
		return projectMoveStatus;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public IProjectMoveStatusHandle basicGetProjectMoveStatus() {
		return projectMoveStatus;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public void setProjectMoveStatus(IProjectMoveStatusHandle newProjectMoveStatus) {
		IProjectMoveStatusHandle oldProjectMoveStatus = projectMoveStatus;
		projectMoveStatus = newProjectMoveStatus;
		boolean oldProjectMoveStatusESet = (ALL_FLAGS & PROJECT_MOVE_STATUS_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_MOVE_STATUS_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					EOFFSET_CORRECTION + 18, oldProjectMoveStatus,
					projectMoveStatus, !oldProjectMoveStatusESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public void unsetProjectMoveStatus() {
		IProjectMoveStatusHandle oldProjectMoveStatus = projectMoveStatus;
		boolean oldProjectMoveStatusESet = (ALL_FLAGS & PROJECT_MOVE_STATUS_ESETFLAG) != 0;
		projectMoveStatus = null;
		ALL_FLAGS &= ~PROJECT_MOVE_STATUS_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					EOFFSET_CORRECTION + 18, oldProjectMoveStatus,
					null, oldProjectMoveStatusESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public boolean isSetProjectMoveStatus() {
		if ((ALL_FLAGS & PROJECT_MOVE_STATUS_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			return new Long(getProcessedItemCount());
		case 18:
			if (resolve)
				return getProjectMoveStatus();
			return basicGetProjectMoveStatus();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			setProcessedItemCount(((Long) newValue).longValue());
			return;
		case 18:
			setProjectMoveStatus((IProjectMoveStatusHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			unsetProcessedItemCount();
			return;
		case 18:
			unsetProjectMoveStatus();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			return isSetProcessedItemCount();
		case 18:
			return isSetProjectMoveStatus();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * @generated
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ItemStatesProcessedCountHandle.class) {
			return -1;
		}
		if (baseClass == ItemStatesProcessedCount.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 17:
				return EOFFSET_CORRECTION + 17;
			case 18:
				return EOFFSET_CORRECTION + 18;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (processedItemCount: ");
		if ((ALL_FLAGS & PROCESSED_ITEM_COUNT_ESETFLAG) != 0)
			result.append(processedItemCount);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * Offset between the runtime feature ids and the local ids 17 (processed item count) and 18
	 * (project move status). <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private static final int EOFFSET_CORRECTION = ProjectmovePackage.Literals.ITEM_STATES_PROCESSED_COUNT.getFeatureID(ProjectmovePackage.Literals.ITEM_STATES_PROCESSED_COUNT__PROCESSED_ITEM_COUNT) - 17;

}
