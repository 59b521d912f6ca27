package com.ibm.team.build.internal.common.rest.dto.impl;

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

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionsDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Build Result Contributions data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildResultContributionsDTOImpl extends VirtualImpl implements BuildResultContributionsDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final IBuildResult BUILD_RESULT_EDEFAULT = null;

	protected IBuildResult buildResult = BUILD_RESULT_EDEFAULT;

	protected static final int BUILD_RESULT_ESETFLAG = 1 << 0;

	protected EList<BuildResultContributionDTO> contributions;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_RESULT_CONTRIBUTIONS_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_RESULT_CONTRIBUTIONS_DTO__BUILD_RESULT);

	protected BuildResultContributionsDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_RESULT_CONTRIBUTIONS_DTO;
	}

	@Override
	public IBuildResult getBuildResult() {
		return buildResult;
	}

	public NotificationChain basicSetBuildResult(IBuildResult newValue, NotificationChain msgs) {
		IBuildResult old = buildResult;
		buildResult = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setBuildResult(IBuildResult newValue) {
		if (newValue != buildResult) {
			NotificationChain msgs = null;
			if (buildResult != null)
				msgs = ((InternalEObject) buildResult).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (0 + EOFFSET_CORRECTION), null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (0 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicSetBuildResult(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
			ALL_FLAGS |= BUILD_RESULT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetBuildResult(NotificationChain msgs) {
		IBuildResult old = buildResult;
		buildResult = null;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		ALL_FLAGS &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetBuildResult() {
		if (buildResult != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) buildResult).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (0 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetBuildResult(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
			ALL_FLAGS &= ~BUILD_RESULT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, null, null, oldESet));
		}
	}

	@Override
	public boolean isSetBuildResult() {
		return (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
	}

	@Override
	public List<BuildResultContributionDTO> getContributions() {
		if (contributions == null)
			contributions = new EObjectContainmentEList.Unsettable<BuildResultContributionDTO>(BuildResultContributionDTO.class, this, 1 + EOFFSET_CORRECTION);
		return contributions;
	}

	@Override
	public void unsetContributions() {
		if (contributions != null) ((EObjectContainmentEList.Unsettable<?>) contributions).unset();
	}

	@Override
	public boolean isSetContributions() {
		return contributions != null && ((EObjectContainmentEList.Unsettable<?>) contributions).isSet();
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return basicUnsetBuildResult(msgs);
			case 1:
				return ((InternalEList<?>) getContributions()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getBuildResult();
			case 1:
				return getContributions();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setBuildResult((IBuildResult) newValue);
				return;
			case 1:
				getContributions().clear();
				getContributions().addAll((Collection<? extends BuildResultContributionDTO>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetBuildResult();
				return;
			case 1:
				unsetContributions();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetBuildResult();
			case 1:
				return isSetContributions();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildResultContributionsDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
}
