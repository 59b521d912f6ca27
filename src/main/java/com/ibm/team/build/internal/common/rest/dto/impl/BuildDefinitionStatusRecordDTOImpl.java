package com.ibm.team.build.internal.common.rest.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.rest.dto.BuildDefinitionStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Build Definition Status Record data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildDefinitionStatusRecordDTOImpl extends VirtualImpl implements BuildDefinitionStatusRecordDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final IBuildDefinition BUILD_DEFINITION_EDEFAULT = null;

	protected IBuildDefinition buildDefinition = BUILD_DEFINITION_EDEFAULT;

	protected static final int BUILD_DEFINITION_ESETFLAG = 1 << 0;

	protected static final String LAST_COMPLETED_BUILD_STATUS_EDEFAULT = "";

	protected String lastCompletedBuildStatus = LAST_COMPLETED_BUILD_STATUS_EDEFAULT;

	protected static final int LAST_COMPLETED_BUILD_STATUS_ESETFLAG = 1 << 1;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_DEFINITION_STATUS_RECORD_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_DEFINITION_STATUS_RECORD_DTO__BUILD_DEFINITION);

	protected BuildDefinitionStatusRecordDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_DEFINITION_STATUS_RECORD_DTO;
	}

	@Override
	public IBuildDefinition getBuildDefinition() {
		return buildDefinition;
	}

	public NotificationChain basicSetBuildDefinition(IBuildDefinition newValue, NotificationChain msgs) {
		IBuildDefinition old = buildDefinition;
		buildDefinition = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setBuildDefinition(IBuildDefinition newValue) {
		if (newValue != buildDefinition) {
			NotificationChain msgs = null;
			if (buildDefinition != null)
				msgs = ((InternalEObject) buildDefinition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (0 + EOFFSET_CORRECTION), null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (0 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicSetBuildDefinition(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
			ALL_FLAGS |= BUILD_DEFINITION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetBuildDefinition(NotificationChain msgs) {
		IBuildDefinition old = buildDefinition;
		buildDefinition = null;
		boolean oldESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS &= ~BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetBuildDefinition() {
		if (buildDefinition != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) buildDefinition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (0 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetBuildDefinition(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
			ALL_FLAGS &= ~BUILD_DEFINITION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, null, null, oldESet));
		}
	}

	@Override
	public boolean isSetBuildDefinition() {
		return (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
	}

	@Override
	public String getLastCompletedBuildStatus() {
		return lastCompletedBuildStatus;
	}

	@Override
	public void setLastCompletedBuildStatus(String newValue) {
		String old = lastCompletedBuildStatus;
		lastCompletedBuildStatus = newValue;
		boolean oldESet = (ALL_FLAGS & LAST_COMPLETED_BUILD_STATUS_ESETFLAG) != 0;
		ALL_FLAGS |= LAST_COMPLETED_BUILD_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, lastCompletedBuildStatus, !oldESet));
	}

	@Override
	public void unsetLastCompletedBuildStatus() {
		String old = lastCompletedBuildStatus;
		boolean oldESet = (ALL_FLAGS & LAST_COMPLETED_BUILD_STATUS_ESETFLAG) != 0;
		lastCompletedBuildStatus = LAST_COMPLETED_BUILD_STATUS_EDEFAULT;
		ALL_FLAGS &= ~LAST_COMPLETED_BUILD_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, LAST_COMPLETED_BUILD_STATUS_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetLastCompletedBuildStatus() {
		return (ALL_FLAGS & LAST_COMPLETED_BUILD_STATUS_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return basicUnsetBuildDefinition(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getBuildDefinition();
			case 1:
				return getLastCompletedBuildStatus();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setBuildDefinition((IBuildDefinition) newValue);
				return;
			case 1:
				setLastCompletedBuildStatus((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetBuildDefinition();
				return;
			case 1:
				unsetLastCompletedBuildStatus();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetBuildDefinition();
			case 1:
				return isSetLastCompletedBuildStatus();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildDefinitionStatusRecordDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (lastCompletedBuildStatus: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LAST_COMPLETED_BUILD_STATUS_ESETFLAG) != 0) result.append(lastCompletedBuildStatus); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
