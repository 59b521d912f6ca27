package com.ibm.team.build.internal.common.rest.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.internal.common.rest.dto.BuildActivityDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Build Activity data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildActivityDTOImpl extends VirtualImpl implements BuildActivityDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final String PARENT_ID_EDEFAULT = "";

	protected String parentId = PARENT_ID_EDEFAULT;

	protected static final int PARENT_ID_ESETFLAG = 1 << 0;

	protected static final String LABEL_EDEFAULT = null;

	protected String label = LABEL_EDEFAULT;

	protected static final int LABEL_ESETFLAG = 1 << 1;

	protected static final boolean AUTO_COMPLETE_EDEFAULT = false;

	protected static final int AUTO_COMPLETE_EFLAG = 1 << 2;

	protected static final int AUTO_COMPLETE_ESETFLAG = 1 << 3;

	protected static final String ID_EDEFAULT = null;

	protected String id = ID_EDEFAULT;

	protected static final int ID_ESETFLAG = 1 << 4;

	protected static final String BUILD_RESULT_ITEM_ID_EDEFAULT = null;

	protected String buildResultItemId = BUILD_RESULT_ITEM_ID_EDEFAULT;

	protected static final int BUILD_RESULT_ITEM_ID_ESETFLAG = 1 << 5;

	protected static final boolean COMPLETE_EDEFAULT = false;

	protected static final int COMPLETE_EFLAG = 1 << 6;

	protected static final int COMPLETE_ESETFLAG = 1 << 7;

	protected static final long START_TIME_EDEFAULT = 0L;

	protected long startTime = START_TIME_EDEFAULT;

	protected static final int START_TIME_ESETFLAG = 1 << 8;

	protected static final long TIME_TAKEN_EDEFAULT = 0L;

	protected long timeTaken = TIME_TAKEN_EDEFAULT;

	protected static final int TIME_TAKEN_ESETFLAG = 1 << 9;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_ACTIVITY_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_ACTIVITY_DTO__PARENT_ID);

	protected BuildActivityDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_ACTIVITY_DTO;
	}

	@Override
	public String getParentId() {
		return parentId;
	}

	@Override
	public void setParentId(String newValue) {
		String old = parentId;
		parentId = newValue;
		boolean oldESet = (ALL_FLAGS & PARENT_ID_ESETFLAG) != 0;
		ALL_FLAGS |= PARENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, parentId, !oldESet));
	}

	@Override
	public void unsetParentId() {
		String old = parentId;
		boolean oldESet = (ALL_FLAGS & PARENT_ID_ESETFLAG) != 0;
		parentId = PARENT_ID_EDEFAULT;
		ALL_FLAGS &= ~PARENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, PARENT_ID_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetParentId() {
		return (ALL_FLAGS & PARENT_ID_ESETFLAG) != 0;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String newValue) {
		String old = label;
		label = newValue;
		boolean oldESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, label, !oldESet));
	}

	@Override
	public void unsetLabel() {
		String old = label;
		boolean oldESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, LABEL_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetLabel() {
		return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
	}

	@Override
	public boolean isAutoComplete() {
		return (ALL_FLAGS & AUTO_COMPLETE_EFLAG) != 0;
	}

	@Override
	public void setAutoComplete(boolean newValue) {
		boolean old = (ALL_FLAGS & AUTO_COMPLETE_EFLAG) != 0;
		if (newValue) ALL_FLAGS |= AUTO_COMPLETE_EFLAG; else ALL_FLAGS &= ~AUTO_COMPLETE_EFLAG;
		boolean oldESet = (ALL_FLAGS & AUTO_COMPLETE_ESETFLAG) != 0;
		ALL_FLAGS |= AUTO_COMPLETE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, old, newValue, !oldESet));
	}

	@Override
	public void unsetAutoComplete() {
		boolean old = (ALL_FLAGS & AUTO_COMPLETE_EFLAG) != 0;
		boolean oldESet = (ALL_FLAGS & AUTO_COMPLETE_ESETFLAG) != 0;
		if (AUTO_COMPLETE_EDEFAULT) ALL_FLAGS |= AUTO_COMPLETE_EFLAG; else ALL_FLAGS &= ~AUTO_COMPLETE_EFLAG;
		ALL_FLAGS &= ~AUTO_COMPLETE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, old, AUTO_COMPLETE_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetAutoComplete() {
		return (ALL_FLAGS & AUTO_COMPLETE_ESETFLAG) != 0;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String newValue) {
		String old = id;
		id = newValue;
		boolean oldESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, old, id, !oldESet));
	}

	@Override
	public void unsetId() {
		String old = id;
		boolean oldESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, old, ID_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	@Override
	public String getBuildResultItemId() {
		return buildResultItemId;
	}

	@Override
	public void setBuildResultItemId(String newValue) {
		String old = buildResultItemId;
		buildResultItemId = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_RESULT_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, old, buildResultItemId, !oldESet));
	}

	@Override
	public void unsetBuildResultItemId() {
		String old = buildResultItemId;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ITEM_ID_ESETFLAG) != 0;
		buildResultItemId = BUILD_RESULT_ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~BUILD_RESULT_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, old, BUILD_RESULT_ITEM_ID_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetBuildResultItemId() {
		return (ALL_FLAGS & BUILD_RESULT_ITEM_ID_ESETFLAG) != 0;
	}

	@Override
	public boolean isComplete() {
		return (ALL_FLAGS & COMPLETE_EFLAG) != 0;
	}

	@Override
	public void setComplete(boolean newValue) {
		boolean old = (ALL_FLAGS & COMPLETE_EFLAG) != 0;
		if (newValue) ALL_FLAGS |= COMPLETE_EFLAG; else ALL_FLAGS &= ~COMPLETE_EFLAG;
		boolean oldESet = (ALL_FLAGS & COMPLETE_ESETFLAG) != 0;
		ALL_FLAGS |= COMPLETE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, old, newValue, !oldESet));
	}

	@Override
	public void unsetComplete() {
		boolean old = (ALL_FLAGS & COMPLETE_EFLAG) != 0;
		boolean oldESet = (ALL_FLAGS & COMPLETE_ESETFLAG) != 0;
		if (COMPLETE_EDEFAULT) ALL_FLAGS |= COMPLETE_EFLAG; else ALL_FLAGS &= ~COMPLETE_EFLAG;
		ALL_FLAGS &= ~COMPLETE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, old, COMPLETE_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetComplete() {
		return (ALL_FLAGS & COMPLETE_ESETFLAG) != 0;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public void setStartTime(long newValue) {
		long old = startTime;
		startTime = newValue;
		boolean oldESet = (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, old, startTime, !oldESet));
	}

	@Override
	public void unsetStartTime() {
		long old = startTime;
		boolean oldESet = (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
		startTime = START_TIME_EDEFAULT;
		ALL_FLAGS &= ~START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, old, START_TIME_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetStartTime() {
		return (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
	}

	@Override
	public long getTimeTaken() {
		return timeTaken;
	}

	@Override
	public void setTimeTaken(long newValue) {
		long old = timeTaken;
		timeTaken = newValue;
		boolean oldESet = (ALL_FLAGS & TIME_TAKEN_ESETFLAG) != 0;
		ALL_FLAGS |= TIME_TAKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, old, timeTaken, !oldESet));
	}

	@Override
	public void unsetTimeTaken() {
		long old = timeTaken;
		boolean oldESet = (ALL_FLAGS & TIME_TAKEN_ESETFLAG) != 0;
		timeTaken = TIME_TAKEN_EDEFAULT;
		ALL_FLAGS &= ~TIME_TAKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, old, TIME_TAKEN_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetTimeTaken() {
		return (ALL_FLAGS & TIME_TAKEN_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getParentId();
			case 1:
				return getLabel();
			case 2:
				return isAutoComplete() ? Boolean.TRUE : Boolean.FALSE;
			case 3:
				return getId();
			case 4:
				return getBuildResultItemId();
			case 5:
				return isComplete() ? Boolean.TRUE : Boolean.FALSE;
			case 6:
				return getStartTime();
			case 7:
				return getTimeTaken();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setParentId((String) newValue);
				return;
			case 1:
				setLabel((String) newValue);
				return;
			case 2:
				setAutoComplete((Boolean) newValue);
				return;
			case 3:
				setId((String) newValue);
				return;
			case 4:
				setBuildResultItemId((String) newValue);
				return;
			case 5:
				setComplete((Boolean) newValue);
				return;
			case 6:
				setStartTime((Long) newValue);
				return;
			case 7:
				setTimeTaken((Long) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetParentId();
				return;
			case 1:
				unsetLabel();
				return;
			case 2:
				unsetAutoComplete();
				return;
			case 3:
				unsetId();
				return;
			case 4:
				unsetBuildResultItemId();
				return;
			case 5:
				unsetComplete();
				return;
			case 6:
				unsetStartTime();
				return;
			case 7:
				unsetTimeTaken();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetParentId();
			case 1:
				return isSetLabel();
			case 2:
				return isSetAutoComplete();
			case 3:
				return isSetId();
			case 4:
				return isSetBuildResultItemId();
			case 5:
				return isSetComplete();
			case 6:
				return isSetStartTime();
			case 7:
				return isSetTimeTaken();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildActivityDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				case 6: return 6 + EOFFSET_CORRECTION;
				case 7: return 7 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (parentId: "); //$NON-NLS-1$
		if ((ALL_FLAGS & PARENT_ID_ESETFLAG) != 0) result.append(parentId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", label: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", autoComplete: "); //$NON-NLS-1$
		if ((ALL_FLAGS & AUTO_COMPLETE_ESETFLAG) != 0) result.append((ALL_FLAGS & AUTO_COMPLETE_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", id: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", buildResultItemId: "); //$NON-NLS-1$
		if ((ALL_FLAGS & BUILD_RESULT_ITEM_ID_ESETFLAG) != 0) result.append(buildResultItemId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", complete: "); //$NON-NLS-1$
		if ((ALL_FLAGS & COMPLETE_ESETFLAG) != 0) result.append((ALL_FLAGS & COMPLETE_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", startTime: "); //$NON-NLS-1$
		if ((ALL_FLAGS & START_TIME_ESETFLAG) != 0) result.append(startTime); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", timeTaken: "); //$NON-NLS-1$
		if ((ALL_FLAGS & TIME_TAKEN_ESETFLAG) != 0) result.append(timeTaken); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
