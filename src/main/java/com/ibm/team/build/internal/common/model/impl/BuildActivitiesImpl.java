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

import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.BuildActivities;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

/**
 * The activities of a build result, with its features kept in fields; it contains the activities.
 */
public class BuildActivitiesImpl extends AuditableImpl implements BuildActivities {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final IBuildResultHandle BUILD_RESULT_EDEFAULT = null;

	protected IBuildResultHandle buildResult = BUILD_RESULT_EDEFAULT;

	private static final int BUILD_RESULT_ESETFLAG = 1 << 0;

	protected EList<IBuildActivity> activities;

	protected BuildActivitiesImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BUILD_ACTIVITIES;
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
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_ACTIVITIES__BUILD_RESULT, old, buildResult, !oldESet));
	}

	public void unsetBuildResult() {
		IBuildResultHandle old = buildResult;
		boolean oldESet = (eSetFlags & BUILD_RESULT_ESETFLAG) != 0;
		buildResult = BUILD_RESULT_EDEFAULT;
		eSetFlags &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_ACTIVITIES__BUILD_RESULT, old, BUILD_RESULT_EDEFAULT, oldESet));
	}

	public boolean isSetBuildResult() {
		return (eSetFlags & BUILD_RESULT_ESETFLAG) != 0;
	}

	public List<IBuildActivity> getActivities() {
		if (activities == null)
			activities = new EObjectContainmentEList.Unsettable<IBuildActivity>(IBuildActivity.class, this, BuildPackage.BUILD_ACTIVITIES__ACTIVITIES);
		return activities;
	}

	public void unsetActivities() {
		if (activities != null) ((EObjectContainmentEList.Unsettable<?>) activities).unset();
	}

	public boolean isSetActivities() {
		return activities != null && ((EObjectContainmentEList.Unsettable<?>) activities).isSet();
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case BuildPackage.BUILD_ACTIVITIES__ACTIVITIES:
			return ((InternalEList<?>) getActivities()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BuildPackage.BUILD_ACTIVITIES__BUILD_RESULT:
			return getBuildResult();
		case BuildPackage.BUILD_ACTIVITIES__ACTIVITIES:
			return getActivities();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BuildPackage.BUILD_ACTIVITIES__BUILD_RESULT:
			setBuildResult((IBuildResultHandle) newValue);
			return;
		case BuildPackage.BUILD_ACTIVITIES__ACTIVITIES:
			getActivities().clear();
			getActivities().addAll((Collection<? extends IBuildActivity>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case BuildPackage.BUILD_ACTIVITIES__BUILD_RESULT:
			unsetBuildResult();
			return;
		case BuildPackage.BUILD_ACTIVITIES__ACTIVITIES:
			unsetActivities();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case BuildPackage.BUILD_ACTIVITIES__BUILD_RESULT:
			return isSetBuildResult();
		case BuildPackage.BUILD_ACTIVITIES__ACTIVITIES:
			return isSetActivities();
		}
		return super.eIsSet(featureID);
	}

}
