package com.ibm.team.build.internal.common.rest.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Build Result Contribution Content data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildResultContributionContentDTOImpl extends VirtualImpl implements BuildResultContributionContentDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final BuildResultContributionDTO CONTRIBUTION_D_T_O_EDEFAULT = null;

	protected BuildResultContributionDTO contributionDTO = CONTRIBUTION_D_T_O_EDEFAULT;

	protected static final int CONTRIBUTION_D_T_O_ESETFLAG = 1 << 0;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_RESULT_CONTRIBUTION_CONTENT_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_RESULT_CONTRIBUTION_CONTENT_DTO__CONTRIBUTION_D_T_O);

	protected BuildResultContributionContentDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_RESULT_CONTRIBUTION_CONTENT_DTO;
	}

	@Override
	public BuildResultContributionDTO getContributionDTO() {
		if (contributionDTO != null && ((EObject) contributionDTO).eIsProxy()) {
			InternalEObject old = (InternalEObject) (Object) contributionDTO;
			contributionDTO = (BuildResultContributionDTO) eResolveProxy(old);
			if (contributionDTO != old) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0 + EOFFSET_CORRECTION, old, contributionDTO));
			}
		}
		return contributionDTO;
	}

	public BuildResultContributionDTO basicGetContributionDTO() {
		return contributionDTO;
	}

	@Override
	public void setContributionDTO(BuildResultContributionDTO newValue) {
		BuildResultContributionDTO old = contributionDTO;
		contributionDTO = newValue;
		boolean oldESet = (ALL_FLAGS & CONTRIBUTION_D_T_O_ESETFLAG) != 0;
		ALL_FLAGS |= CONTRIBUTION_D_T_O_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, contributionDTO, !oldESet));
	}

	@Override
	public void unsetContributionDTO() {
		BuildResultContributionDTO old = contributionDTO;
		boolean oldESet = (ALL_FLAGS & CONTRIBUTION_D_T_O_ESETFLAG) != 0;
		contributionDTO = CONTRIBUTION_D_T_O_EDEFAULT;
		ALL_FLAGS &= ~CONTRIBUTION_D_T_O_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, CONTRIBUTION_D_T_O_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetContributionDTO() {
		return (ALL_FLAGS & CONTRIBUTION_D_T_O_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				if (resolve) return getContributionDTO();
				return basicGetContributionDTO();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setContributionDTO((BuildResultContributionDTO) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetContributionDTO();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetContributionDTO();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildResultContributionContentDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
}
