package com.ibm.team.build.internal.common.model.impl;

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

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.BuildResultContributions;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

/**
 * The contributions of a build result, with its features kept in fields; it contains the
 * contributions, so that a contribution's container leads back to its result.
 */
public class BuildResultContributionsImpl extends AuditableImpl implements BuildResultContributions {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final IBuildResultHandle BUILD_RESULT_EDEFAULT = null;

	protected IBuildResultHandle buildResult = BUILD_RESULT_EDEFAULT;

	private static final int BUILD_RESULT_ESETFLAG = 1 << 0;

	protected EList<IBuildResultContribution> contributions;

	protected static final boolean DELETED_EDEFAULT = false;

	protected boolean deleted = DELETED_EDEFAULT;

	private static final int DELETED_ESETFLAG = 1 << 1;

	protected BuildResultContributionsImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BUILD_RESULT_CONTRIBUTIONS;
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
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT_CONTRIBUTIONS__BUILD_RESULT, old, buildResult, !oldESet));
	}

	public void unsetBuildResult() {
		IBuildResultHandle old = buildResult;
		boolean oldESet = (eSetFlags & BUILD_RESULT_ESETFLAG) != 0;
		buildResult = BUILD_RESULT_EDEFAULT;
		eSetFlags &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT_CONTRIBUTIONS__BUILD_RESULT, old, BUILD_RESULT_EDEFAULT, oldESet));
	}

	public boolean isSetBuildResult() {
		return (eSetFlags & BUILD_RESULT_ESETFLAG) != 0;
	}

	public List<IBuildResultContribution> getContributions() {
		if (contributions == null)
			contributions = new EObjectContainmentEList.Unsettable<IBuildResultContribution>(IBuildResultContribution.class, this, BuildPackage.BUILD_RESULT_CONTRIBUTIONS__CONTRIBUTIONS);
		return contributions;
	}

	public void unsetContributions() {
		if (contributions != null) ((EObjectContainmentEList.Unsettable<?>) contributions).unset();
	}

	public boolean isSetContributions() {
		return contributions != null && ((EObjectContainmentEList.Unsettable<?>) contributions).isSet();
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean newValue) {
		boolean old = deleted;
		deleted = newValue;
		boolean oldESet = (eSetFlags & DELETED_ESETFLAG) != 0;
		eSetFlags |= DELETED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT_CONTRIBUTIONS__DELETED, old, deleted, !oldESet));
	}

	public void unsetDeleted() {
		boolean old = deleted;
		boolean oldESet = (eSetFlags & DELETED_ESETFLAG) != 0;
		deleted = DELETED_EDEFAULT;
		eSetFlags &= ~DELETED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT_CONTRIBUTIONS__DELETED, old, DELETED_EDEFAULT, oldESet));
	}

	public boolean isSetDeleted() {
		return (eSetFlags & DELETED_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS__CONTRIBUTIONS:
			return ((InternalEList<?>) getContributions()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS__BUILD_RESULT:
			return getBuildResult();
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS__CONTRIBUTIONS:
			return getContributions();
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS__DELETED:
			return isDeleted();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS__BUILD_RESULT:
			setBuildResult((IBuildResultHandle) newValue);
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS__CONTRIBUTIONS:
			getContributions().clear();
			getContributions().addAll((Collection<? extends IBuildResultContribution>) newValue);
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS__DELETED:
			setDeleted((Boolean) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS__BUILD_RESULT:
			unsetBuildResult();
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS__CONTRIBUTIONS:
			unsetContributions();
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS__DELETED:
			unsetDeleted();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS__BUILD_RESULT:
			return isSetBuildResult();
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS__CONTRIBUTIONS:
			return isSetContributions();
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS__DELETED:
			return isSetDeleted();
		}
		return super.eIsSet(featureID);
	}

}
