package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.repository.internal.tests.LogRecord;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.tests.common.ILogRecord;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Log Record</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogRecordImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogRecordImpl#getTime <em>Time</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogRecordImpl#getSummary <em>Summary</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogRecordImpl#getOwner <em>Owner</em>}</li>
 * </ul>
 * </p>
 *
 * @generated NOT
 */
public class LogRecordImpl extends VirtualImpl implements LogRecord {
	
	/**
	 * Optimized field initialization flags.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected static final com.ibm.team.repository.common.UUID ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected com.ibm.team.repository.common.UUID id = ID_EDEFAULT;

	/**
	 * This is true if the Id attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getTime() <em>Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTime()
	 * @generated
	 * @ordered
	 */
	protected static final Timestamp TIME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTime() <em>Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTime()
	 * @generated
	 * @ordered
	 */
	protected Timestamp time = TIME_EDEFAULT;

	/**
	 * This is true if the Time attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TIME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getSummary() <em>Summary</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSummary()
	 * @generated
	 * @ordered
	 */
	protected static final String SUMMARY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSummary() <em>Summary</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSummary()
	 * @generated
	 * @ordered
	 */
	protected String summary = SUMMARY_EDEFAULT;

	/**
	 * This is true if the Summary attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SUMMARY_ESETFLAG = 1 << 2;

	/**
	 * The cached value of the '{@link #getOwner() <em>Owner</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOwner()
	 * @generated
	 * @ordered
	 */
	protected IContributorHandle owner;

	/**
	 * This is true if the Owner reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int OWNER_ESETFLAG = 1 << 3;
	
	// Shift between the feature IDs of this class and the local indices used in the switches below.
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.LOG_RECORD.getFeatureID(TestsPackage.Literals.LOG_RECORD__ID) - 0;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected LogRecordImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return TestsPackage.Literals.LOG_RECORD;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public com.ibm.team.repository.common.UUID getId() {
		return id;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setId(com.ibm.team.repository.common.UUID newId) {
		com.ibm.team.repository.common.UUID oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetId() {
		com.ibm.team.repository.common.UUID oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetId() {
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Timestamp getTime() {
		return time;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setTime(Timestamp newTime) {
		Timestamp oldTime = time;
		time = newTime;
		boolean oldTimeESet = (ALL_FLAGS & TIME_ESETFLAG) != 0;
		ALL_FLAGS |= TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldTime, time, !oldTimeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetTime() {
		Timestamp oldTime = time;
		boolean oldTimeESet = (ALL_FLAGS & TIME_ESETFLAG) != 0;
		time = TIME_EDEFAULT;
		ALL_FLAGS &= ~TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldTime, TIME_EDEFAULT, oldTimeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetTime() {
		if ((ALL_FLAGS & TIME_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setSummary(String newSummary) {
		String oldSummary = summary;
		summary = newSummary;
		boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
		ALL_FLAGS |= SUMMARY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldSummary, summary, !oldSummaryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetSummary() {
		String oldSummary = summary;
		boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
		summary = SUMMARY_EDEFAULT;
		ALL_FLAGS &= ~SUMMARY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldSummary, SUMMARY_EDEFAULT, oldSummaryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetSummary() {
		if ((ALL_FLAGS & SUMMARY_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IContributorHandle getOwner() {
		if (owner != null && ((EObject)owner).eIsProxy()) {
			InternalEObject oldOwner = (InternalEObject)owner;
			owner = (IContributorHandle)eResolveProxy(oldOwner);
			if (owner != oldOwner) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 3 + EOFFSET_CORRECTION, oldOwner, owner));
			}
		}
		return owner;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IContributorHandle basicGetOwner() {
		return owner;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setOwner(IContributorHandle newOwner) {
		IContributorHandle oldOwner = owner;
		owner = newOwner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		ALL_FLAGS |= OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldOwner, owner, !oldOwnerESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetOwner() {
		IContributorHandle oldOwner = owner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		owner = null;
		ALL_FLAGS &= ~OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldOwner, null, oldOwnerESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetOwner() {
		if ((ALL_FLAGS & OWNER_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getId();
			case 1:
				return getTime();
			case 2:
				return getSummary();
			case 3:
				if (resolve) return getOwner();
				return basicGetOwner();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setId((com.ibm.team.repository.common.UUID)newValue);
				return;
			case 1:
				setTime((Timestamp)newValue);
				return;
			case 2:
				setSummary((String)newValue);
				return;
			case 3:
				setOwner((IContributorHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetId();
				return;
			case 1:
				unsetTime();
				return;
			case 2:
				unsetSummary();
				return;
			case 3:
				unsetOwner();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetId();
			case 1:
				return isSetTime();
			case 2:
				return isSetSummary();
			case 3:
				return isSetOwner();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ILogRecord.class) {
			return -1;
        }
        if (baseClass == LogRecord.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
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
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", time: ");
		if ((ALL_FLAGS & TIME_ESETFLAG) != 0) result.append(time); else result.append("<unset>");
		result.append(", summary: ");
		if ((ALL_FLAGS & SUMMARY_ESETFLAG) != 0) result.append(summary); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //LogRecordImpl
