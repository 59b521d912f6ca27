package com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.deployment.common.deploymentModel.ILoadInfo;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentModelPackage;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.LoadInfo;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Load Info</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.LoadInfoImpl#getSummaryWorkItem <em>Summary Work Item</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.LoadInfoImpl#getPackageDefinition <em>Package Definition</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.LoadInfoImpl#getPackageLocation <em>Package Location</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.LoadInfoImpl#getBuildResult <em>Build Result</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.LoadInfoImpl#getPackageResult <em>Package Result</em>}</li>
 * </ul>
 *
 * @generated
 */
public class LoadInfoImpl extends HelperImpl implements LoadInfo {
    /**
     * The default value of the '{@link #getPackageLocation() <em>Package Location</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPackageLocation()
     * @generated
     * @ordered
     */
	protected static final String PACKAGE_LOCATION_EDEFAULT = null;

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected int ALL_FLAGS = 0;

	/**
     * The cached value of the '{@link #getSummaryWorkItem() <em>Summary Work Item</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSummaryWorkItem()
     * @generated
     * @ordered
     */
	protected IWorkItemHandle summaryWorkItem;

	/**
     * This is true if the Summary Work Item reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected static final int SUMMARY_WORK_ITEM_ESETFLAG = 1 << 1;

	/**
     * The cached value of the '{@link #getPackageDefinition() <em>Package Definition</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPackageDefinition()
     * @generated
     * @ordered
     */
	protected IBuildDefinitionHandle packageDefinition;

	/**
     * This is true if the Package Definition reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected static final int PACKAGE_DEFINITION_ESETFLAG = 1 << 2;

	/**
     * The cached value of the '{@link #getPackageLocation() <em>Package Location</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPackageLocation()
     * @generated
     * @ordered
     */
	protected String packageLocation = PACKAGE_LOCATION_EDEFAULT;

	/**
     * This is true if the Package Location attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected static final int PACKAGE_LOCATION_ESETFLAG = 1 << 3;

	/**
     * The cached value of the '{@link #getBuildResult() <em>Build Result</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getBuildResult()
     * @generated
     * @ordered
     */
	protected IBuildResultHandle buildResult;

	/**
     * This is true if the Build Result reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected static final int BUILD_RESULT_ESETFLAG = 1 << 4;

	/**
     * The cached value of the '{@link #getPackageResult() <em>Package Result</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPackageResult()
     * @generated
     * @ordered
     */
	protected IBuildResultHandle packageResult;

	/**
     * This is true if the Package Result reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected static final int PACKAGE_RESULT_ESETFLAG = 1 << 5;

	/**
	 * Offset between the feature IDs of this class and the local feature numbers 1 to 5,
	 * derived from the feature ID of the Summary Work Item reference.
	 */
	private static final int EOFFSET_CORRECTION = DeploymentModelPackage.Literals.LOAD_INFO.getFeatureID(DeploymentModelPackage.Literals.LOAD_INFO__SUMMARY_WORK_ITEM)-1;
	
	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	protected LoadInfoImpl() {
		super();
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	protected EClass eStaticClass() {
		return DeploymentModelPackage.Literals.LOAD_INFO;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public IWorkItemHandle getSummaryWorkItem() {
		if (summaryWorkItem != null && ((EObject)summaryWorkItem).eIsProxy()) {
			InternalEObject oldSummaryWorkItem = (InternalEObject)summaryWorkItem;
			summaryWorkItem = (IWorkItemHandle)eResolveProxy(oldSummaryWorkItem);
			if (summaryWorkItem != oldSummaryWorkItem) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1+EOFFSET_CORRECTION, oldSummaryWorkItem, summaryWorkItem));
			}
		}
		return summaryWorkItem;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public IWorkItemHandle basicGetSummaryWorkItem() {
		return summaryWorkItem;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void setSummaryWorkItem(IWorkItemHandle newSummaryWorkItem) {
		IWorkItemHandle oldSummaryWorkItem = summaryWorkItem;
		summaryWorkItem = newSummaryWorkItem;
		boolean oldSummaryWorkItemESet = (ALL_FLAGS & SUMMARY_WORK_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= SUMMARY_WORK_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1+EOFFSET_CORRECTION, oldSummaryWorkItem, summaryWorkItem, !oldSummaryWorkItemESet));
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void unsetSummaryWorkItem() {
		IWorkItemHandle oldSummaryWorkItem = summaryWorkItem;
		boolean oldSummaryWorkItemESet = (ALL_FLAGS & SUMMARY_WORK_ITEM_ESETFLAG) != 0;
		summaryWorkItem = null;
		ALL_FLAGS &= ~SUMMARY_WORK_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1+EOFFSET_CORRECTION, oldSummaryWorkItem, null, oldSummaryWorkItemESet));
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public boolean isSetSummaryWorkItem() {
		if ((ALL_FLAGS & SUMMARY_WORK_ITEM_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public IBuildDefinitionHandle getPackageDefinition() {
		if (packageDefinition != null && ((EObject)packageDefinition).eIsProxy()) {
			InternalEObject oldPackageDefinition = (InternalEObject)packageDefinition;
			packageDefinition = (IBuildDefinitionHandle)eResolveProxy(oldPackageDefinition);
			if (packageDefinition != oldPackageDefinition) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2+EOFFSET_CORRECTION, oldPackageDefinition, packageDefinition));
			}
		}
		return packageDefinition;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public IBuildDefinitionHandle basicGetPackageDefinition() {
		return packageDefinition;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void setPackageDefinition(IBuildDefinitionHandle newPackageDefinition) {
		IBuildDefinitionHandle oldPackageDefinition = packageDefinition;
		packageDefinition = newPackageDefinition;
		boolean oldPackageDefinitionESet = (ALL_FLAGS & PACKAGE_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS |= PACKAGE_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2+EOFFSET_CORRECTION, oldPackageDefinition, packageDefinition, !oldPackageDefinitionESet));
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void unsetPackageDefinition() {
		IBuildDefinitionHandle oldPackageDefinition = packageDefinition;
		boolean oldPackageDefinitionESet = (ALL_FLAGS & PACKAGE_DEFINITION_ESETFLAG) != 0;
		packageDefinition = null;
		ALL_FLAGS &= ~PACKAGE_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2+EOFFSET_CORRECTION, oldPackageDefinition, null, oldPackageDefinitionESet));
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public boolean isSetPackageDefinition() {
		if ((ALL_FLAGS & PACKAGE_DEFINITION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public String getPackageLocation() {
		return packageLocation;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void setPackageLocation(String newPackageLocation) {
		String oldPackageLocation = packageLocation;
		packageLocation = newPackageLocation;
		boolean oldPackageLocationESet = (ALL_FLAGS & PACKAGE_LOCATION_ESETFLAG) != 0;
		ALL_FLAGS |= PACKAGE_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3+EOFFSET_CORRECTION, oldPackageLocation, packageLocation, !oldPackageLocationESet));
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void unsetPackageLocation() {
		String oldPackageLocation = packageLocation;
		boolean oldPackageLocationESet = (ALL_FLAGS & PACKAGE_LOCATION_ESETFLAG) != 0;
		packageLocation = PACKAGE_LOCATION_EDEFAULT;
		ALL_FLAGS &= ~PACKAGE_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3+EOFFSET_CORRECTION, oldPackageLocation, PACKAGE_LOCATION_EDEFAULT, oldPackageLocationESet));
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public boolean isSetPackageLocation() {
		if ((ALL_FLAGS & PACKAGE_LOCATION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public IBuildResultHandle getBuildResult() {
		if (buildResult != null && ((EObject)buildResult).eIsProxy()) {
			InternalEObject oldBuildResult = (InternalEObject)buildResult;
			buildResult = (IBuildResultHandle)eResolveProxy(oldBuildResult);
			if (buildResult != oldBuildResult) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 4+EOFFSET_CORRECTION, oldBuildResult, buildResult));
			}
		}
		return buildResult;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public IBuildResultHandle basicGetBuildResult() {
		return buildResult;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void setBuildResult(IBuildResultHandle newBuildResult) {
		IBuildResultHandle oldBuildResult = buildResult;
		buildResult = newBuildResult;
		boolean oldBuildResultESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4+EOFFSET_CORRECTION, oldBuildResult, buildResult, !oldBuildResultESet));
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void unsetBuildResult() {
		IBuildResultHandle oldBuildResult = buildResult;
		boolean oldBuildResultESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		buildResult = null;
		ALL_FLAGS &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4+EOFFSET_CORRECTION, oldBuildResult, null, oldBuildResultESet));
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public boolean isSetBuildResult() {
		if ((ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public IBuildResultHandle getPackageResult() {
		if (packageResult != null && ((EObject)packageResult).eIsProxy()) {
			InternalEObject oldPackageResult = (InternalEObject)packageResult;
			packageResult = (IBuildResultHandle)eResolveProxy(oldPackageResult);
			if (packageResult != oldPackageResult) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 5+EOFFSET_CORRECTION, oldPackageResult, packageResult));
			}
		}
		return packageResult;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public IBuildResultHandle basicGetPackageResult() {
		return packageResult;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void setPackageResult(IBuildResultHandle newPackageResult) {
		IBuildResultHandle oldPackageResult = packageResult;
		packageResult = newPackageResult;
		boolean oldPackageResultESet = (ALL_FLAGS & PACKAGE_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= PACKAGE_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5+EOFFSET_CORRECTION, oldPackageResult, packageResult, !oldPackageResultESet));
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void unsetPackageResult() {
		IBuildResultHandle oldPackageResult = packageResult;
		boolean oldPackageResultESet = (ALL_FLAGS & PACKAGE_RESULT_ESETFLAG) != 0;
		packageResult = null;
		ALL_FLAGS &= ~PACKAGE_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5+EOFFSET_CORRECTION, oldPackageResult, null, oldPackageResultESet));
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public boolean isSetPackageResult() {
		if ((ALL_FLAGS & PACKAGE_RESULT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID-EOFFSET_CORRECTION) {
			case 1:
				if (resolve) return getSummaryWorkItem();
				return basicGetSummaryWorkItem();
			case 2:
				if (resolve) return getPackageDefinition();
				return basicGetPackageDefinition();
			case 3:
				return getPackageLocation();
			case 4:
				if (resolve) return getBuildResult();
				return basicGetBuildResult();
			case 5:
				if (resolve) return getPackageResult();
				return basicGetPackageResult();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void eSet(int featureID, Object newValue) {
		switch (featureID-EOFFSET_CORRECTION) {
			case 1:
				setSummaryWorkItem((IWorkItemHandle)newValue);
				return;
			case 2:
				setPackageDefinition((IBuildDefinitionHandle)newValue);
				return;
			case 3:
				setPackageLocation((String)newValue);
				return;
			case 4:
				setBuildResult((IBuildResultHandle)newValue);
				return;
			case 5:
				setPackageResult((IBuildResultHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void eUnset(int featureID) {
		switch (featureID-EOFFSET_CORRECTION) {
			case 1:
				unsetSummaryWorkItem();
				return;
			case 2:
				unsetPackageDefinition();
				return;
			case 3:
				unsetPackageLocation();
				return;
			case 4:
				unsetBuildResult();
				return;
			case 5:
				unsetPackageResult();
				return;
		}
		super.eUnset(featureID);
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public boolean eIsSet(int featureID) {
		switch (featureID-EOFFSET_CORRECTION) {
			case 1:
				return isSetSummaryWorkItem();
			case 2:
				return isSetPackageDefinition();
			case 3:
				return isSetPackageLocation();
			case 4:
				return isSetBuildResult();
			case 5:
				return isSetPackageResult();
		}
		return super.eIsSet(featureID);
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ILoadInfo.class) {
			return -1;
		}
		if (baseClass == LoadInfo.class) {
			switch (baseFeatureID-EOFFSET_CORRECTION) {
				case 1: return 1+EOFFSET_CORRECTION;
				case 2: return 2+EOFFSET_CORRECTION;
				case 3: return 3+EOFFSET_CORRECTION;
				case 4: return 4+EOFFSET_CORRECTION;
				case 5: return 5+EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (packageLocation: ");
		if ((ALL_FLAGS & PACKAGE_LOCATION_ESETFLAG) != 0) result.append(packageLocation); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //LoadInfoImpl
