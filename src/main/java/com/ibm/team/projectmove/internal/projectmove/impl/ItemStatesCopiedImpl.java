package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesCopiedHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Item States Copied</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmove.impl.ItemStatesCopiedImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmove.impl.ItemStatesCopiedImpl#getCopiedItemId <em>Copied Item Id</em>}</li>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmove.impl.ItemStatesCopiedImpl#getCopiedStateId <em>Copied State Id</em>}</li>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmove.impl.ItemStatesCopiedImpl#getProjectMoveStatus <em>Project Move Status</em>}</li>
 * </ul>
 * </p>
 * 
 */
public class ItemStatesCopiedImpl extends SimpleItemImpl implements ItemStatesCopied {
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected static final long ID_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see #getId()
	 * @generated NOT
	 * @ordered
	 */
	protected long id = ID_EDEFAULT;

	/**
	 * This is true if the Id attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int ID_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getCopiedItemId() <em>Copied Item Id</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getCopiedItemId()
	 * @generated
	 * @ordered
	 */
	protected static final UUID COPIED_ITEM_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCopiedItemId() <em>Copied Item Id</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getCopiedItemId()
	 * @generated
	 * @ordered
	 */
	protected UUID copiedItemId = COPIED_ITEM_ID_EDEFAULT;

	/**
	 * This is true if the Copied Item Id attribute has been set. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int COPIED_ITEM_ID_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getCopiedStateId() <em>Copied State Id</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getCopiedStateId()
	 * @generated
	 * @ordered
	 */
	protected static final UUID COPIED_STATE_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCopiedStateId() <em>Copied State Id</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getCopiedStateId()
	 * @generated
	 * @ordered
	 */
	protected UUID copiedStateId = COPIED_STATE_ID_EDEFAULT;

	/**
	 * This is true if the Copied State Id attribute has been set. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int COPIED_STATE_ID_ESETFLAG = 1 << 13;

	/**
	 * The cached value of the '{@link #getProjectMoveStatus() <em>Project Move Status</em>}'
	 * reference. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getProjectMoveStatus()
	 * @generated
	 * @ordered
	 */
	protected IProjectMoveStatusHandle projectMoveStatus;

	/**
	 * This is true if the Project Move Status reference has been set. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int PROJECT_MOVE_STATUS_ESETFLAG = 1 << 14;

	/**
	 * Construct an item.
	 * @generated NOT
	 */
	protected ItemStatesCopiedImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ProjectmovePackage.Literals.ITEM_STATES_COPIED;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public long getId() {
		return id;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public void setId(long newId) {
		long oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 17, oldId, id, !oldIdESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public void unsetId() {
		long oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 17, oldId, ID_EDEFAULT, oldIdESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public boolean isSetId() {
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public UUID getCopiedItemId() {
		return copiedItemId;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public void setCopiedItemId(UUID newCopiedItemId) {
		UUID oldCopiedItemId = copiedItemId;
		copiedItemId = newCopiedItemId;
		boolean oldCopiedItemIdESet = (ALL_FLAGS & COPIED_ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= COPIED_ITEM_ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 18, oldCopiedItemId, copiedItemId, !oldCopiedItemIdESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public void unsetCopiedItemId() {
		UUID oldCopiedItemId = copiedItemId;
		boolean oldCopiedItemIdESet = (ALL_FLAGS & COPIED_ITEM_ID_ESETFLAG) != 0;
		copiedItemId = COPIED_ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~COPIED_ITEM_ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 18, oldCopiedItemId, COPIED_ITEM_ID_EDEFAULT, oldCopiedItemIdESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public boolean isSetCopiedItemId() {
		if ((ALL_FLAGS & COPIED_ITEM_ID_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public UUID getCopiedStateId() {
		return copiedStateId;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public void setCopiedStateId(UUID newCopiedStateId) {
		UUID oldCopiedStateId = copiedStateId;
		copiedStateId = newCopiedStateId;
		boolean oldCopiedStateIdESet = (ALL_FLAGS & COPIED_STATE_ID_ESETFLAG) != 0;
		ALL_FLAGS |= COPIED_STATE_ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 19, oldCopiedStateId, copiedStateId, !oldCopiedStateIdESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public void unsetCopiedStateId() {
		UUID oldCopiedStateId = copiedStateId;
		boolean oldCopiedStateIdESet = (ALL_FLAGS & COPIED_STATE_ID_ESETFLAG) != 0;
		copiedStateId = COPIED_STATE_ID_EDEFAULT;
		ALL_FLAGS &= ~COPIED_STATE_ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 19, oldCopiedStateId, COPIED_STATE_ID_EDEFAULT, oldCopiedStateIdESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public boolean isSetCopiedStateId() {
		if ((ALL_FLAGS & COPIED_STATE_ID_ESETFLAG) != 0) {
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
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, EOFFSET_CORRECTION + 20, oldProjectMoveStatus, projectMoveStatus));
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
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 20, oldProjectMoveStatus, projectMoveStatus, !oldProjectMoveStatusESet));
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
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 20, oldProjectMoveStatus, null, oldProjectMoveStatusESet));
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
			return new Long(getId());
		case 18:
			return getCopiedItemId();
		case 19:
			return getCopiedStateId();
		case 20:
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
			setId(((Long) newValue).longValue());
			return;
		case 18:
			setCopiedItemId((UUID) newValue);
			return;
		case 19:
			setCopiedStateId((UUID) newValue);
			return;
		case 20:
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
			unsetId();
			return;
		case 18:
			unsetCopiedItemId();
			return;
		case 19:
			unsetCopiedStateId();
			return;
		case 20:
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
			return isSetId();
		case 18:
			return isSetCopiedItemId();
		case 19:
			return isSetCopiedStateId();
		case 20:
			return isSetProjectMoveStatus();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * @generated
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ItemStatesCopiedHandle.class) {
			return -1;
		}
		if (baseClass == ItemStatesCopied.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 17:
				return EOFFSET_CORRECTION + 17;
			case 18:
				return EOFFSET_CORRECTION + 18;
			case 19:
				return EOFFSET_CORRECTION + 19;
			case 20:
				return EOFFSET_CORRECTION + 20;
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
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", copiedItemId: ");
		if ((ALL_FLAGS & COPIED_ITEM_ID_ESETFLAG) != 0)
			result.append(copiedItemId);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", copiedStateId: ");
		if ((ALL_FLAGS & COPIED_STATE_ID_ESETFLAG) != 0)
			result.append(copiedStateId);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/**
	 * Offset between the runtime feature ids and the local ids 17 (id) to 20 (project move status).
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */ 
	 private static final int EOFFSET_CORRECTION = ProjectmovePackage.Literals.ITEM_STATES_COPIED.getFeatureID(ProjectmovePackage.Literals.ITEM_STATES_COPIED__ID) - 17;

}
