package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChangeHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Delivered Change</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliveredChangeImpl#getCreationTime <em>Creation Time</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliveredChangeImpl#getTargetStream <em>Target Stream</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliveredChangeImpl#getChangeSet <em>Change Set</em>}</li>
 * </ul>
 *
 * @generated
 */
public class DeliveredChangeImpl extends SimpleItemImpl implements DeliveredChange {
	/**
	 * The cached model of all isSet flags.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCreationTime()
	 * @generated
	 * @ordered
	 */
	protected static final Timestamp CREATION_TIME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCreationTime()
	 * @generated
	 * @ordered
	 */
	protected Timestamp creationTime = CREATION_TIME_EDEFAULT;

	/**
	 * The flag representing whether the Creation Time attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int CREATION_TIME_ESETFLAG = 1 << 11;

	/**
	 * The cached value of the '{@link #getTargetStream() <em>Target Stream</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetStream()
	 * @generated
	 * @ordered
	 */
	protected IConfigurationHandle targetStream;

	/**
	 * The flag representing whether the Target Stream reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int TARGET_STREAM_ESETFLAG = 1 << 12;

	/**
	 * The cached value of the '{@link #getChangeSet() <em>Change Set</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getChangeSet()
	 * @generated
	 * @ordered
	 */
	protected IChangeSetHandle changeSet;

	/**
	 * The flag representing whether the Change Set reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int CHANGE_SET_ESETFLAG = 1 << 13;

	/**
	 * The offset correction constant.
	 * <!-- begin-user-doc -->
	 * Used for internal reflection services.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliveredChangeImpl#eGet(int, boolean, boolean)
	 * @see com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliveredChangeImpl#eSet(int, java.lang.Object)
	 * @see com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliveredChangeImpl#eUnset(int)
	 * @see com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliveredChangeImpl#eIsSet(int)
	 * @generated NOT
	 * @ordered
	 */
	private static final int EOFFSET_CORRECTION = VvcmodelPackage.Literals.DELIVERED_CHANGE.getFeatureID(VvcmodelPackage.Literals.DELIVERED_CHANGE__CREATION_TIME) - 17;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected DeliveredChangeImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return VvcmodelPackage.Literals.DELIVERED_CHANGE;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Timestamp getCreationTime() {
		return creationTime;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setCreationTime(Timestamp newCreationTime) {
		Timestamp oldCreationTime = creationTime;
		creationTime = newCreationTime;
		boolean oldCreationTimeESet = (ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= CREATION_TIME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldCreationTime, creationTime, !oldCreationTimeESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetCreationTime() {
		Timestamp oldCreationTime = creationTime;
		boolean oldCreationTimeESet = (ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0;
		creationTime = CREATION_TIME_EDEFAULT;
		ALL_FLAGS &= ~CREATION_TIME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldCreationTime, CREATION_TIME_EDEFAULT, oldCreationTimeESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetCreationTime() {
		if ((ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0) { return true; }
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public IConfigurationHandle getTargetStream() {
		if (targetStream != null && ((EObject)targetStream).eIsProxy()) {
			InternalEObject oldTargetStream = (InternalEObject)targetStream;
			targetStream = (IConfigurationHandle)eResolveProxy(oldTargetStream);
			if (targetStream != oldTargetStream) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 18 + EOFFSET_CORRECTION, oldTargetStream, targetStream));
			}
		}
		return targetStream;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public IConfigurationHandle basicGetTargetStream() {
		return targetStream;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setTargetStream(IConfigurationHandle newTargetStream) {
		IConfigurationHandle oldTargetStream = targetStream;
		targetStream = newTargetStream;
		boolean oldTargetStreamESet = (ALL_FLAGS & TARGET_STREAM_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_STREAM_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldTargetStream, targetStream, !oldTargetStreamESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetTargetStream() {
		IConfigurationHandle oldTargetStream = targetStream;
		boolean oldTargetStreamESet = (ALL_FLAGS & TARGET_STREAM_ESETFLAG) != 0;
		targetStream = null;
		ALL_FLAGS &= ~TARGET_STREAM_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldTargetStream, null, oldTargetStreamESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetTargetStream() {
		if ((ALL_FLAGS & TARGET_STREAM_ESETFLAG) != 0) { return true; }
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public IChangeSetHandle getChangeSet() {
		if (changeSet != null && ((EObject)changeSet).eIsProxy()) {
			InternalEObject oldChangeSet = (InternalEObject)changeSet;
			changeSet = (IChangeSetHandle)eResolveProxy(oldChangeSet);
			if (changeSet != oldChangeSet) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 19 + EOFFSET_CORRECTION, oldChangeSet, changeSet));
			}
		}
		return changeSet;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public IChangeSetHandle basicGetChangeSet() {
		return changeSet;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setChangeSet(IChangeSetHandle newChangeSet) {
		IChangeSetHandle oldChangeSet = changeSet;
		changeSet = newChangeSet;
		boolean oldChangeSetESet = (ALL_FLAGS & CHANGE_SET_ESETFLAG) != 0;
		ALL_FLAGS |= CHANGE_SET_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldChangeSet, changeSet, !oldChangeSetESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetChangeSet() {
		IChangeSetHandle oldChangeSet = changeSet;
		boolean oldChangeSetESet = (ALL_FLAGS & CHANGE_SET_ESETFLAG) != 0;
		changeSet = null;
		ALL_FLAGS &= ~CHANGE_SET_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldChangeSet, null, oldChangeSetESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetChangeSet() {
		if ((ALL_FLAGS & CHANGE_SET_ESETFLAG) != 0) { return true; }
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getCreationTime();
			case 18:
				if (resolve) return getTargetStream();
				return basicGetTargetStream();
			case 19:
				if (resolve) return getChangeSet();
				return basicGetChangeSet();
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
			case 17:
				setCreationTime((Timestamp)newValue);
				return;
			case 18:
				setTargetStream((IConfigurationHandle)newValue);
				return;
			case 19:
				setChangeSet((IChangeSetHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetCreationTime();
				return;
			case 18:
				unsetTargetStream();
				return;
			case 19:
				unsetChangeSet();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetCreationTime();
			case 18:
				return isSetTargetStream();
			case 19:
				return isSetChangeSet();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == DeliveredChangeHandle.class) {
			return -1;
		}
		if (baseClass == DeliveredChange.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (creationTime: ");
		if ((ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0) result.append(creationTime); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // DeliveredChangeImpl
