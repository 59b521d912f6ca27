package com.ibm.team.enterprise.build.buildmap.common.model.impl;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfoHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationState;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Migration Info</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.MigrationInfoImpl#getStartTime <em>Start Time</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.MigrationInfoImpl#getRemaining <em>Remaining</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.MigrationInfoImpl#getProcessed <em>Processed</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.MigrationInfoImpl#getMigrated <em>Migrated</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.MigrationInfoImpl#getBuildDefinition <em>Build Definition</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.MigrationInfoImpl#getState <em>State</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.MigrationInfoImpl#getDuration <em>Duration</em>}</li>
 * </ul>
 *
 * @generated
 */
public class MigrationInfoImpl extends SimpleItemImpl implements MigrationInfo {
	/**
	 * The cached base flags - which include the first is set flag and all is set.
	 * @generated NOT
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getStartTime() <em>Start Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * <!-- begin-model-doc -->
	 * The time at which the migration operation began
	 * <!-- end-model-doc -->
	 * @see #getStartTime()
	 * @generated
	 * @ordered
	 */
	protected static final Timestamp START_TIME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getStartTime() <em>Start Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStartTime()
	 * @generated
	 * @ordered
	 */
	protected Timestamp startTime = MigrationInfoImpl.START_TIME_EDEFAULT;

	/**
	 * This is true if the Start Time attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int START_TIME_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getRemaining() <em>Remaining</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * <!-- begin-model-doc -->
	 * The number of objects remaining to be migrated
	 * <!-- end-model-doc -->
	 * @see #getRemaining()
	 * @generated
	 * @ordered
	 */
	protected static final int REMAINING_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getRemaining() <em>Remaining</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRemaining()
	 * @generated
	 * @ordered
	 */
	protected int remaining = MigrationInfoImpl.REMAINING_EDEFAULT;

	/**
	 * This is true if the Remaining attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int REMAINING_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getProcessed() <em>Processed</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * <!-- begin-model-doc -->
	 * The number of objects already processed for migration, but not necessarily migrated
	 * <!-- end-model-doc -->
	 * @see #getProcessed()
	 * @generated
	 * @ordered
	 */
	protected static final int PROCESSED_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getProcessed() <em>Processed</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProcessed()
	 * @generated
	 * @ordered
	 */
	protected int processed = MigrationInfoImpl.PROCESSED_EDEFAULT;

	/**
	 * This is true if the Processed attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PROCESSED_ESETFLAG = 1 << 13;

	/**
	 * The default value of the '{@link #getMigrated() <em>Migrated</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * <!-- begin-model-doc -->
	 * The number of objects successfully migrated
	 * <!-- end-model-doc -->
	 * @see #getMigrated()
	 * @generated
	 * @ordered
	 */
	protected static final int MIGRATED_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getMigrated() <em>Migrated</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMigrated()
	 * @generated
	 * @ordered
	 */
	protected int migrated = MigrationInfoImpl.MIGRATED_EDEFAULT;

	/**
	 * This is true if the Migrated attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int MIGRATED_ESETFLAG = 1 << 14;

	/**
	 * The cached value of the '{@link #getBuildDefinition() <em>Build Definition</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBuildDefinition()
	 * @generated
	 * @ordered
	 */
	protected IBuildDefinitionHandle buildDefinition;

	/**
	 * This is true if the Build Definition reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int BUILD_DEFINITION_ESETFLAG = 1 << 15;

	/**
	 * The default value of the '{@link #getState() <em>State</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * <!-- begin-model-doc -->
	 * The current state of migration processing
	 * <!-- end-model-doc -->
	 * @see #getState()
	 * @generated
	 * @ordered
	 */
	protected static final MigrationState STATE_EDEFAULT = MigrationState.PROCESSING_LITERAL;

	/**
	 * The cached value of the '{@link #getState() <em>State</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getState()
	 * @generated
	 * @ordered
	 */
	protected MigrationState state = MigrationInfoImpl.STATE_EDEFAULT;

	/**
	 * This is true if the State attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int STATE_ESETFLAG = 1 << 16;

	/**
	 * The default value of the '{@link #getDuration() <em>Duration</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * <!-- begin-model-doc -->
	 * The amount of time that the migration took to complete
	 * <!-- end-model-doc -->
	 * @see #getDuration()
	 * @generated
	 * @ordered
	 */
	protected static final long DURATION_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getDuration() <em>Duration</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDuration()
	 * @generated
	 * @ordered
	 */
	protected long duration = MigrationInfoImpl.DURATION_EDEFAULT;

	/**
	 * This is true if the Duration attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DURATION_ESETFLAG = 1 << 17;

	protected MigrationInfoImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return BuildmapPackage.Literals.MIGRATION_INFO;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp newStartTime) {
		Timestamp oldStartTime = startTime;
		startTime = newStartTime;
		boolean oldStartTimeESet = (ALL_FLAGS & MigrationInfoImpl.START_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= MigrationInfoImpl.START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldStartTime, startTime, !oldStartTimeESet));
	}

	public void unsetStartTime() {
		Timestamp oldStartTime = startTime;
		boolean oldStartTimeESet = (ALL_FLAGS & MigrationInfoImpl.START_TIME_ESETFLAG) != 0;
		startTime = MigrationInfoImpl.START_TIME_EDEFAULT;
		ALL_FLAGS &= ~MigrationInfoImpl.START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldStartTime, MigrationInfoImpl.START_TIME_EDEFAULT, oldStartTimeESet));
	}

	public boolean isSetStartTime() {
		if ((ALL_FLAGS & MigrationInfoImpl.START_TIME_ESETFLAG) != 0)
			return true;
		return false;
	}

	public int getRemaining() {
		return remaining;
	}

	public void setRemaining(int newRemaining) {
		int oldRemaining = remaining;
		remaining = newRemaining;
		boolean oldRemainingESet = (ALL_FLAGS & MigrationInfoImpl.REMAINING_ESETFLAG) != 0;
		ALL_FLAGS |= MigrationInfoImpl.REMAINING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldRemaining, remaining, !oldRemainingESet));
	}

	public void unsetRemaining() {
		int oldRemaining = remaining;
		boolean oldRemainingESet = (ALL_FLAGS & MigrationInfoImpl.REMAINING_ESETFLAG) != 0;
		remaining = MigrationInfoImpl.REMAINING_EDEFAULT;
		ALL_FLAGS &= ~MigrationInfoImpl.REMAINING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldRemaining, MigrationInfoImpl.REMAINING_EDEFAULT, oldRemainingESet));
	}

	public boolean isSetRemaining() {
		if ((ALL_FLAGS & MigrationInfoImpl.REMAINING_ESETFLAG) != 0)
			return true;
		return false;
	}

	public int getProcessed() {
		return processed;
	}

	public void setProcessed(int newProcessed) {
		int oldProcessed = processed;
		processed = newProcessed;
		boolean oldProcessedESet = (ALL_FLAGS & MigrationInfoImpl.PROCESSED_ESETFLAG) != 0;
		ALL_FLAGS |= MigrationInfoImpl.PROCESSED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldProcessed, processed, !oldProcessedESet));
	}

	public void unsetProcessed() {
		int oldProcessed = processed;
		boolean oldProcessedESet = (ALL_FLAGS & MigrationInfoImpl.PROCESSED_ESETFLAG) != 0;
		processed = MigrationInfoImpl.PROCESSED_EDEFAULT;
		ALL_FLAGS &= ~MigrationInfoImpl.PROCESSED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldProcessed, MigrationInfoImpl.PROCESSED_EDEFAULT, oldProcessedESet));
	}

	public boolean isSetProcessed() {
		if ((ALL_FLAGS & MigrationInfoImpl.PROCESSED_ESETFLAG) != 0)
			return true;
		return false;
	}

	public int getMigrated() {
		return migrated;
	}

	public void setMigrated(int newMigrated) {
		int oldMigrated = migrated;
		migrated = newMigrated;
		boolean oldMigratedESet = (ALL_FLAGS & MigrationInfoImpl.MIGRATED_ESETFLAG) != 0;
		ALL_FLAGS |= MigrationInfoImpl.MIGRATED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldMigrated, migrated, !oldMigratedESet));
	}

	public void unsetMigrated() {
		int oldMigrated = migrated;
		boolean oldMigratedESet = (ALL_FLAGS & MigrationInfoImpl.MIGRATED_ESETFLAG) != 0;
		migrated = MigrationInfoImpl.MIGRATED_EDEFAULT;
		ALL_FLAGS &= ~MigrationInfoImpl.MIGRATED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldMigrated, MigrationInfoImpl.MIGRATED_EDEFAULT, oldMigratedESet));
	}

	public boolean isSetMigrated() {
		if ((ALL_FLAGS & MigrationInfoImpl.MIGRATED_ESETFLAG) != 0)
			return true;
		return false;
	}

	public IBuildDefinitionHandle getBuildDefinition() {
		if (buildDefinition != null && ((EObject)buildDefinition).eIsProxy()) {
			InternalEObject oldBuildDefinition = (InternalEObject)buildDefinition;
			buildDefinition = (IBuildDefinitionHandle)eResolveProxy(oldBuildDefinition);
			if (buildDefinition != oldBuildDefinition) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 22 + EOFFSET_CORRECTION, oldBuildDefinition, buildDefinition));
			}
		}
		return buildDefinition;
	}

	public IBuildDefinitionHandle basicGetBuildDefinition() {
		return buildDefinition;
	}

	public void setBuildDefinition(IBuildDefinitionHandle newBuildDefinition) {
		IBuildDefinitionHandle oldBuildDefinition = buildDefinition;
		buildDefinition = newBuildDefinition;
		boolean oldBuildDefinitionESet = (ALL_FLAGS & MigrationInfoImpl.BUILD_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS |= MigrationInfoImpl.BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldBuildDefinition, buildDefinition, !oldBuildDefinitionESet));
	}

	public void unsetBuildDefinition() {
		IBuildDefinitionHandle oldBuildDefinition = buildDefinition;
		boolean oldBuildDefinitionESet = (ALL_FLAGS & MigrationInfoImpl.BUILD_DEFINITION_ESETFLAG) != 0;
		buildDefinition = null;
		ALL_FLAGS &= ~MigrationInfoImpl.BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldBuildDefinition, null, oldBuildDefinitionESet));
	}

	public boolean isSetBuildDefinition() {
		if ((ALL_FLAGS & MigrationInfoImpl.BUILD_DEFINITION_ESETFLAG) != 0)
			return true;
		return false;
	}

	public MigrationState getState() {
		return state;
	}

	public void setState(MigrationState newState) {
		MigrationState oldState = state;
		state = newState == null ? STATE_EDEFAULT : newState;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		ALL_FLAGS |= STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldState, state, !oldStateESet));
	}

	public void unsetState() {
		MigrationState oldState = state;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		state = STATE_EDEFAULT;
		ALL_FLAGS &= ~STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldState, STATE_EDEFAULT, oldStateESet));
	}

	public boolean isSetState() {
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
			return true;
		return false;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long newDuration) {
		long oldDuration = duration;
		duration = newDuration;
		boolean oldDurationESet = (ALL_FLAGS & DURATION_ESETFLAG) != 0;
		ALL_FLAGS |= DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldDuration, duration, !oldDurationESet));
	}

	public void unsetDuration() {
		long oldDuration = duration;
		boolean oldDurationESet = (ALL_FLAGS & DURATION_ESETFLAG) != 0;
		duration = DURATION_EDEFAULT;
		ALL_FLAGS &= ~DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldDuration, DURATION_EDEFAULT, oldDurationESet));
	}

	public boolean isSetDuration() {
		if ((ALL_FLAGS & DURATION_ESETFLAG) != 0)
			return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				return getStartTime();
			case 19:
				return new Integer(getRemaining());
			case 20:
				return new Integer(getProcessed());
			case 21:
				return new Integer(getMigrated());
			case 22:
				if (resolve) return getBuildDefinition();
				return basicGetBuildDefinition();
			case 23:
				return getState();
			case 24:
				return new Long(getDuration());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				setStartTime((Timestamp)newValue);
				return;
			case 19:
				setRemaining(((Integer)newValue).intValue());
				return;
			case 20:
				setProcessed(((Integer)newValue).intValue());
				return;
			case 21:
				setMigrated(((Integer)newValue).intValue());
				return;
			case 22:
				setBuildDefinition((IBuildDefinitionHandle)newValue);
				return;
			case 23:
				setState((MigrationState)newValue);
				return;
			case 24:
				setDuration(((Long)newValue).longValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				unsetStartTime();
				return;
			case 19:
				unsetRemaining();
				return;
			case 20:
				unsetProcessed();
				return;
			case 21:
				unsetMigrated();
				return;
			case 22:
				unsetBuildDefinition();
				return;
			case 23:
				unsetState();
				return;
			case 24:
				unsetDuration();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				return isSetStartTime();
			case 19:
				return isSetRemaining();
			case 20:
				return isSetProcessed();
			case 21:
				return isSetMigrated();
			case 22:
				return isSetBuildDefinition();
			case 23:
				return isSetState();
			case 24:
				return isSetDuration();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == MigrationInfoHandle.class) {
			return -1;
		}
		if (baseClass == MigrationInfo.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (startTime: "); //$NON-NLS-1$
		if ((ALL_FLAGS & START_TIME_ESETFLAG) != 0) result.append(startTime); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", remaining: "); //$NON-NLS-1$
		if ((ALL_FLAGS & REMAINING_ESETFLAG) != 0) result.append(remaining); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", processed: "); //$NON-NLS-1$
		if ((ALL_FLAGS & PROCESSED_ESETFLAG) != 0) result.append(processed); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", migrated: "); //$NON-NLS-1$
		if ((ALL_FLAGS & MIGRATED_ESETFLAG) != 0) result.append(migrated); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", state: "); //$NON-NLS-1$
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0) result.append(state); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", duration: "); //$NON-NLS-1$
		if ((ALL_FLAGS & DURATION_ESETFLAG) != 0) result.append(duration); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/**
	 * The offset correction between the runtime feature IDs and the local feature numbers.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private static final int EOFFSET_CORRECTION = BuildmapPackage.Literals.MIGRATION_INFO.getFeatureID(BuildmapPackage.Literals.MIGRATION_INFO__START_TIME) - 18;

} //MigrationInfoImpl
