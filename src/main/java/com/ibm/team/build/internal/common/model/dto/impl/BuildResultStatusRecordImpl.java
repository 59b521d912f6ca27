package com.ibm.team.build.internal.common.model.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.dto.BuildResultStatusRecord;
import com.ibm.team.build.internal.common.model.dto.DtoPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * The label, state, status and start time of one build result, as the server sends it in a status trend.
 */
public class BuildResultStatusRecordImpl extends HelperImpl implements BuildResultStatusRecord {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String LABEL_EDEFAULT = "";

	protected String label = LABEL_EDEFAULT;

	private static final int LABEL_ESETFLAG = 1 << 0;

	protected static final String INTERNAL_STATUS_EDEFAULT = "";

	protected String internalStatus = INTERNAL_STATUS_EDEFAULT;

	private static final int INTERNAL_STATUS_ESETFLAG = 1 << 1;

	protected static final long START_TIME_EDEFAULT = 0L;

	protected long startTime = START_TIME_EDEFAULT;

	private static final int START_TIME_ESETFLAG = 1 << 2;

	protected static final IBuildResultHandle BUILD_RESULT_EDEFAULT = null;

	protected IBuildResultHandle buildResult = BUILD_RESULT_EDEFAULT;

	private static final int BUILD_RESULT_ESETFLAG = 1 << 3;

	protected static final String INTERNAL_STATE_EDEFAULT = "";

	protected String internalState = INTERNAL_STATE_EDEFAULT;

	private static final int INTERNAL_STATE_ESETFLAG = 1 << 4;

	protected static final boolean PERSONAL_BUILD_EDEFAULT = false;

	protected boolean personalBuild = PERSONAL_BUILD_EDEFAULT;

	private static final int PERSONAL_BUILD_ESETFLAG = 1 << 5;


	protected BuildResultStatusRecordImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.BUILD_RESULT_STATUS_RECORD;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String newValue) {
		String old = label;
		label = newValue;
		boolean oldESet = (eSetFlags & LABEL_ESETFLAG) != 0;
		eSetFlags |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_STATUS_RECORD__LABEL, old, label, !oldESet));
	}

	public void unsetLabel() {
		String old = label;
		boolean oldESet = (eSetFlags & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		eSetFlags &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_STATUS_RECORD__LABEL, old, LABEL_EDEFAULT, oldESet));
	}

	public boolean isSetLabel() {
		return (eSetFlags & LABEL_ESETFLAG) != 0;
	}

	public String getInternalStatus() {
		return internalStatus;
	}

	public void setInternalStatus(String newValue) {
		String old = internalStatus;
		internalStatus = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_STATUS_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_STATUS_RECORD__INTERNAL_STATUS, old, internalStatus, !oldESet));
	}

	public void unsetInternalStatus() {
		String old = internalStatus;
		boolean oldESet = (eSetFlags & INTERNAL_STATUS_ESETFLAG) != 0;
		internalStatus = INTERNAL_STATUS_EDEFAULT;
		eSetFlags &= ~INTERNAL_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_STATUS_RECORD__INTERNAL_STATUS, old, INTERNAL_STATUS_EDEFAULT, oldESet));
	}

	public boolean isSetInternalStatus() {
		return (eSetFlags & INTERNAL_STATUS_ESETFLAG) != 0;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long newValue) {
		long old = startTime;
		startTime = newValue;
		boolean oldESet = (eSetFlags & START_TIME_ESETFLAG) != 0;
		eSetFlags |= START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_STATUS_RECORD__START_TIME, old, startTime, !oldESet));
	}

	public void unsetStartTime() {
		long old = startTime;
		boolean oldESet = (eSetFlags & START_TIME_ESETFLAG) != 0;
		startTime = START_TIME_EDEFAULT;
		eSetFlags &= ~START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_STATUS_RECORD__START_TIME, old, START_TIME_EDEFAULT, oldESet));
	}

	public boolean isSetStartTime() {
		return (eSetFlags & START_TIME_ESETFLAG) != 0;
	}

	public IBuildResultHandle getBuildResult() {
		return buildResult;
	}

	public void setBuildResult(IBuildResultHandle newValue) {
		IBuildResultHandle old = buildResult;
		buildResult = newValue;
		boolean oldESet = (eSetFlags & BUILD_RESULT_ESETFLAG) != 0;
		eSetFlags |= BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_STATUS_RECORD__BUILD_RESULT, old, buildResult, !oldESet));
	}

	public void unsetBuildResult() {
		IBuildResultHandle old = buildResult;
		boolean oldESet = (eSetFlags & BUILD_RESULT_ESETFLAG) != 0;
		buildResult = BUILD_RESULT_EDEFAULT;
		eSetFlags &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_STATUS_RECORD__BUILD_RESULT, old, BUILD_RESULT_EDEFAULT, oldESet));
	}

	public boolean isSetBuildResult() {
		return (eSetFlags & BUILD_RESULT_ESETFLAG) != 0;
	}

	public String getInternalState() {
		return internalState;
	}

	public void setInternalState(String newValue) {
		String old = internalState;
		internalState = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_STATE_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_STATUS_RECORD__INTERNAL_STATE, old, internalState, !oldESet));
	}

	public void unsetInternalState() {
		String old = internalState;
		boolean oldESet = (eSetFlags & INTERNAL_STATE_ESETFLAG) != 0;
		internalState = INTERNAL_STATE_EDEFAULT;
		eSetFlags &= ~INTERNAL_STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_STATUS_RECORD__INTERNAL_STATE, old, INTERNAL_STATE_EDEFAULT, oldESet));
	}

	public boolean isSetInternalState() {
		return (eSetFlags & INTERNAL_STATE_ESETFLAG) != 0;
	}

	public boolean isPersonalBuild() {
		return personalBuild;
	}

	public void setPersonalBuild(boolean newValue) {
		boolean old = personalBuild;
		personalBuild = newValue;
		boolean oldESet = (eSetFlags & PERSONAL_BUILD_ESETFLAG) != 0;
		eSetFlags |= PERSONAL_BUILD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_STATUS_RECORD__PERSONAL_BUILD, old, personalBuild, !oldESet));
	}

	public void unsetPersonalBuild() {
		boolean old = personalBuild;
		boolean oldESet = (eSetFlags & PERSONAL_BUILD_ESETFLAG) != 0;
		personalBuild = PERSONAL_BUILD_EDEFAULT;
		eSetFlags &= ~PERSONAL_BUILD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_STATUS_RECORD__PERSONAL_BUILD, old, PERSONAL_BUILD_EDEFAULT, oldESet));
	}

	public boolean isSetPersonalBuild() {
		return (eSetFlags & PERSONAL_BUILD_ESETFLAG) != 0;
	}

	public BuildState getState() {
		String state = getInternalState();
		return state == null || state.length() == 0 ? null : BuildState.valueOf(state);
	}

	public BuildStatus getStatus() {
		String status = getInternalStatus();
		return status == null || status.length() == 0 ? null : BuildStatus.valueOf(status);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__LABEL:
			return getLabel();
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__INTERNAL_STATUS:
			return getInternalStatus();
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__START_TIME:
			return getStartTime();
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__BUILD_RESULT:
			return getBuildResult();
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__INTERNAL_STATE:
			return getInternalState();
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__PERSONAL_BUILD:
			return isPersonalBuild();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__LABEL:
			setLabel((String) newValue);
			return;
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__INTERNAL_STATUS:
			setInternalStatus((String) newValue);
			return;
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__START_TIME:
			setStartTime(((Long) newValue).longValue());
			return;
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__BUILD_RESULT:
			setBuildResult((IBuildResultHandle) newValue);
			return;
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__INTERNAL_STATE:
			setInternalState((String) newValue);
			return;
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__PERSONAL_BUILD:
			setPersonalBuild(((Boolean) newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__LABEL:
			unsetLabel();
			return;
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__INTERNAL_STATUS:
			unsetInternalStatus();
			return;
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__START_TIME:
			unsetStartTime();
			return;
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__BUILD_RESULT:
			unsetBuildResult();
			return;
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__INTERNAL_STATE:
			unsetInternalState();
			return;
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__PERSONAL_BUILD:
			unsetPersonalBuild();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__LABEL:
			return isSetLabel();
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__INTERNAL_STATUS:
			return isSetInternalStatus();
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__START_TIME:
			return isSetStartTime();
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__BUILD_RESULT:
			return isSetBuildResult();
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__INTERNAL_STATE:
			return isSetInternalState();
		case DtoPackage.BUILD_RESULT_STATUS_RECORD__PERSONAL_BUILD:
			return isSetPersonalBuild();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (label: "); //$NON-NLS-1$
		if ((eSetFlags & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", internalStatus: "); //$NON-NLS-1$
		if ((eSetFlags & INTERNAL_STATUS_ESETFLAG) != 0) result.append(internalStatus); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", startTime: "); //$NON-NLS-1$
		if ((eSetFlags & START_TIME_ESETFLAG) != 0) result.append(startTime); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", internalState: "); //$NON-NLS-1$
		if ((eSetFlags & INTERNAL_STATE_ESETFLAG) != 0) result.append(internalState); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", personalBuild: "); //$NON-NLS-1$
		if ((eSetFlags & PERSONAL_BUILD_ESETFLAG) != 0) result.append(personalBuild); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
