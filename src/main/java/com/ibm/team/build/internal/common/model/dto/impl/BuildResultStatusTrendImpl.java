package com.ibm.team.build.internal.common.model.dto.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.dto.BuildResultStatusTrend;
import com.ibm.team.build.internal.common.model.dto.DtoPackage;
import com.ibm.team.build.internal.common.model.dto.IBuildResultStatusRecord;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * The builds before and after a build result of its definition, as status records.
 */
public class BuildResultStatusTrendImpl extends HelperImpl implements BuildResultStatusTrend {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final IBuildResultHandle CURRENT_BUILD_RESULT_EDEFAULT = null;

	protected IBuildResultHandle currentBuildResult = CURRENT_BUILD_RESULT_EDEFAULT;

	private static final int CURRENT_BUILD_RESULT_ESETFLAG = 1 << 0;

	protected EList<IBuildResultStatusRecord> internalPreviousBuilds;

	protected EList<IBuildResultStatusRecord> internalNextBuilds;

	protected static final int TYPE_EDEFAULT = 0;

	protected int type = TYPE_EDEFAULT;

	private static final int TYPE_ESETFLAG = 1 << 1;


	protected BuildResultStatusTrendImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.BUILD_RESULT_STATUS_TREND;
	}

	public IBuildResultHandle getCurrentBuildResult() {
		return currentBuildResult;
	}

	public void setCurrentBuildResult(IBuildResultHandle newValue) {
		IBuildResultHandle old = currentBuildResult;
		currentBuildResult = newValue;
		boolean oldESet = (eSetFlags & CURRENT_BUILD_RESULT_ESETFLAG) != 0;
		eSetFlags |= CURRENT_BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_STATUS_TREND__CURRENT_BUILD_RESULT, old, currentBuildResult, !oldESet));
	}

	public void unsetCurrentBuildResult() {
		IBuildResultHandle old = currentBuildResult;
		boolean oldESet = (eSetFlags & CURRENT_BUILD_RESULT_ESETFLAG) != 0;
		currentBuildResult = CURRENT_BUILD_RESULT_EDEFAULT;
		eSetFlags &= ~CURRENT_BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_STATUS_TREND__CURRENT_BUILD_RESULT, old, CURRENT_BUILD_RESULT_EDEFAULT, oldESet));
	}

	public boolean isSetCurrentBuildResult() {
		return (eSetFlags & CURRENT_BUILD_RESULT_ESETFLAG) != 0;
	}

	public List<IBuildResultStatusRecord> getInternalPreviousBuilds() {
		if (internalPreviousBuilds == null)
			internalPreviousBuilds = new EObjectContainmentEList.Unsettable<IBuildResultStatusRecord>(IBuildResultStatusRecord.class, this, DtoPackage.BUILD_RESULT_STATUS_TREND__INTERNAL_PREVIOUS_BUILDS);
		return internalPreviousBuilds;
	}

	public void unsetInternalPreviousBuilds() {
		if (internalPreviousBuilds != null) ((EObjectContainmentEList.Unsettable<?>) internalPreviousBuilds).unset();
	}

	public boolean isSetInternalPreviousBuilds() {
		return internalPreviousBuilds != null && ((EObjectContainmentEList.Unsettable<?>) internalPreviousBuilds).isSet();
	}

	public List<IBuildResultStatusRecord> getInternalNextBuilds() {
		if (internalNextBuilds == null)
			internalNextBuilds = new EObjectContainmentEList.Unsettable<IBuildResultStatusRecord>(IBuildResultStatusRecord.class, this, DtoPackage.BUILD_RESULT_STATUS_TREND__INTERNAL_NEXT_BUILDS);
		return internalNextBuilds;
	}

	public void unsetInternalNextBuilds() {
		if (internalNextBuilds != null) ((EObjectContainmentEList.Unsettable<?>) internalNextBuilds).unset();
	}

	public boolean isSetInternalNextBuilds() {
		return internalNextBuilds != null && ((EObjectContainmentEList.Unsettable<?>) internalNextBuilds).isSet();
	}

	public int getType() {
		return type;
	}

	public void setType(int newValue) {
		int old = type;
		type = newValue;
		boolean oldESet = (eSetFlags & TYPE_ESETFLAG) != 0;
		eSetFlags |= TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_STATUS_TREND__TYPE, old, type, !oldESet));
	}

	public void unsetType() {
		int old = type;
		boolean oldESet = (eSetFlags & TYPE_ESETFLAG) != 0;
		type = TYPE_EDEFAULT;
		eSetFlags &= ~TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_STATUS_TREND__TYPE, old, TYPE_EDEFAULT, oldESet));
	}

	public boolean isSetType() {
		return (eSetFlags & TYPE_ESETFLAG) != 0;
	}

	public IBuildResultStatusRecord[] getPreviousBuilds() {
		return getInternalPreviousBuilds().toArray(new IBuildResultStatusRecord[getInternalPreviousBuilds().size()]);
	}

	public IBuildResultStatusRecord[] getNextBuilds() {
		return getInternalNextBuilds().toArray(new IBuildResultStatusRecord[getInternalNextBuilds().size()]);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_STATUS_TREND__INTERNAL_PREVIOUS_BUILDS:
			return ((InternalEList<?>) getInternalPreviousBuilds()).basicRemove(otherEnd, msgs);
		case DtoPackage.BUILD_RESULT_STATUS_TREND__INTERNAL_NEXT_BUILDS:
			return ((InternalEList<?>) getInternalNextBuilds()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_STATUS_TREND__CURRENT_BUILD_RESULT:
			return getCurrentBuildResult();
		case DtoPackage.BUILD_RESULT_STATUS_TREND__INTERNAL_PREVIOUS_BUILDS:
			return getInternalPreviousBuilds();
		case DtoPackage.BUILD_RESULT_STATUS_TREND__INTERNAL_NEXT_BUILDS:
			return getInternalNextBuilds();
		case DtoPackage.BUILD_RESULT_STATUS_TREND__TYPE:
			return getType();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_STATUS_TREND__CURRENT_BUILD_RESULT:
			setCurrentBuildResult((IBuildResultHandle) newValue);
			return;
		case DtoPackage.BUILD_RESULT_STATUS_TREND__INTERNAL_PREVIOUS_BUILDS:
			getInternalPreviousBuilds().clear();
			getInternalPreviousBuilds().addAll((Collection<? extends IBuildResultStatusRecord>) newValue);
			return;
		case DtoPackage.BUILD_RESULT_STATUS_TREND__INTERNAL_NEXT_BUILDS:
			getInternalNextBuilds().clear();
			getInternalNextBuilds().addAll((Collection<? extends IBuildResultStatusRecord>) newValue);
			return;
		case DtoPackage.BUILD_RESULT_STATUS_TREND__TYPE:
			setType(((Integer) newValue).intValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_STATUS_TREND__CURRENT_BUILD_RESULT:
			unsetCurrentBuildResult();
			return;
		case DtoPackage.BUILD_RESULT_STATUS_TREND__INTERNAL_PREVIOUS_BUILDS:
			unsetInternalPreviousBuilds();
			return;
		case DtoPackage.BUILD_RESULT_STATUS_TREND__INTERNAL_NEXT_BUILDS:
			unsetInternalNextBuilds();
			return;
		case DtoPackage.BUILD_RESULT_STATUS_TREND__TYPE:
			unsetType();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_STATUS_TREND__CURRENT_BUILD_RESULT:
			return isSetCurrentBuildResult();
		case DtoPackage.BUILD_RESULT_STATUS_TREND__INTERNAL_PREVIOUS_BUILDS:
			return isSetInternalPreviousBuilds();
		case DtoPackage.BUILD_RESULT_STATUS_TREND__INTERNAL_NEXT_BUILDS:
			return isSetInternalNextBuilds();
		case DtoPackage.BUILD_RESULT_STATUS_TREND__TYPE:
			return isSetType();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (type: "); //$NON-NLS-1$
		if ((eSetFlags & TYPE_ESETFLAG) != 0) result.append(type); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
