package com.ibm.team.build.internal.common.rest.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Build Result Contribution data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildResultContributionDTOImpl extends VirtualImpl implements BuildResultContributionDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final IBuildResultContribution CONTRIBUTION_EDEFAULT = null;

	protected IBuildResultContribution contribution = CONTRIBUTION_EDEFAULT;

	protected static final int CONTRIBUTION_ESETFLAG = 1 << 0;

	protected static final String CONTENT_URI_EDEFAULT = null;

	protected String contentUri = CONTENT_URI_EDEFAULT;

	protected static final int CONTENT_URI_ESETFLAG = 1 << 1;

	protected static final String BUILD_RESULT_ITEM_ID_EDEFAULT = null;

	protected String buildResultItemId = BUILD_RESULT_ITEM_ID_EDEFAULT;

	protected static final int BUILD_RESULT_ITEM_ID_ESETFLAG = 1 << 2;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_RESULT_CONTRIBUTION_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_RESULT_CONTRIBUTION_DTO__CONTRIBUTION);

	protected BuildResultContributionDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_RESULT_CONTRIBUTION_DTO;
	}

	@Override
	public IBuildResultContribution getContribution() {
		return contribution;
	}

	public NotificationChain basicSetContribution(IBuildResultContribution newValue, NotificationChain msgs) {
		IBuildResultContribution old = contribution;
		contribution = newValue;
		boolean oldESet = (ALL_FLAGS & CONTRIBUTION_ESETFLAG) != 0;
		ALL_FLAGS |= CONTRIBUTION_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setContribution(IBuildResultContribution newValue) {
		if (newValue != contribution) {
			NotificationChain msgs = null;
			if (contribution != null)
				msgs = ((InternalEObject) contribution).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (0 + EOFFSET_CORRECTION), null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (0 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicSetContribution(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & CONTRIBUTION_ESETFLAG) != 0;
			ALL_FLAGS |= CONTRIBUTION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetContribution(NotificationChain msgs) {
		IBuildResultContribution old = contribution;
		contribution = null;
		boolean oldESet = (ALL_FLAGS & CONTRIBUTION_ESETFLAG) != 0;
		ALL_FLAGS &= ~CONTRIBUTION_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetContribution() {
		if (contribution != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) contribution).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (0 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetContribution(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & CONTRIBUTION_ESETFLAG) != 0;
			ALL_FLAGS &= ~CONTRIBUTION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, null, null, oldESet));
		}
	}

	@Override
	public boolean isSetContribution() {
		return (ALL_FLAGS & CONTRIBUTION_ESETFLAG) != 0;
	}

	@Override
	public String getContentUri() {
		return contentUri;
	}

	@Override
	public void setContentUri(String newValue) {
		String old = contentUri;
		contentUri = newValue;
		boolean oldESet = (ALL_FLAGS & CONTENT_URI_ESETFLAG) != 0;
		ALL_FLAGS |= CONTENT_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, contentUri, !oldESet));
	}

	@Override
	public void unsetContentUri() {
		String old = contentUri;
		boolean oldESet = (ALL_FLAGS & CONTENT_URI_ESETFLAG) != 0;
		contentUri = CONTENT_URI_EDEFAULT;
		ALL_FLAGS &= ~CONTENT_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, CONTENT_URI_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetContentUri() {
		return (ALL_FLAGS & CONTENT_URI_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, old, buildResultItemId, !oldESet));
	}

	@Override
	public void unsetBuildResultItemId() {
		String old = buildResultItemId;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ITEM_ID_ESETFLAG) != 0;
		buildResultItemId = BUILD_RESULT_ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~BUILD_RESULT_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, old, BUILD_RESULT_ITEM_ID_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetBuildResultItemId() {
		return (ALL_FLAGS & BUILD_RESULT_ITEM_ID_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return basicUnsetContribution(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getContribution();
			case 1:
				return getContentUri();
			case 2:
				return getBuildResultItemId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setContribution((IBuildResultContribution) newValue);
				return;
			case 1:
				setContentUri((String) newValue);
				return;
			case 2:
				setBuildResultItemId((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetContribution();
				return;
			case 1:
				unsetContentUri();
				return;
			case 2:
				unsetBuildResultItemId();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetContribution();
			case 1:
				return isSetContentUri();
			case 2:
				return isSetBuildResultItemId();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildResultContributionDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (contentUri: "); //$NON-NLS-1$
		if ((ALL_FLAGS & CONTENT_URI_ESETFLAG) != 0) result.append(contentUri); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", buildResultItemId: "); //$NON-NLS-1$
		if ((ALL_FLAGS & BUILD_RESULT_ITEM_ID_ESETFLAG) != 0) result.append(buildResultItemId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
