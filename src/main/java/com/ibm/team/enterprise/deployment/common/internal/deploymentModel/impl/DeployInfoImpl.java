package com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.deployment.common.deploymentModel.IDeployInfo;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeployInfo;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentModelPackage;
import com.ibm.team.enterprise.packaging.common.model.IContainer;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * 
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Deploy Info</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeployInfoImpl#getSummaryWorkItem <em>Summary Work Item</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeployInfoImpl#getPackageDefinition <em>Package Definition</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeployInfoImpl#getPackageLocation <em>Package Location</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeployInfoImpl#getBuildResult <em>Build Result</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeployInfoImpl#getPackageResult <em>Package Result</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeployInfoImpl#getContainers <em>Containers</em>}</li>
 * </ul>
 *
 * @generated
 */
public class DeployInfoImpl extends HelperImpl implements DeployInfo {
	/**
	 * The cached value of the '{@link #getSummaryWorkItem() <em>Summary Work Item</em>}' reference.
	 * @see #getSummaryWorkItem()
	 * @generated
	 * @ordered
	 */
	protected IWorkItemHandle summaryWorkItem;

	/**
	 * <!-- begin-user-doc -->
	 * ALL_FLAGS is a collection of bits that indicate the 
	 * current state of the model object.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The flag representing whether the Summary Work Item reference has been set
	 * @see #getSummaryWorkItem
	 * @generated
	 * @ordered
	 */
	protected static final int SUMMARY_WORK_ITEM_ESETFLAG = 1<<1;

	/**
	 * The cached value of the '{@link #getPackageDefinition() <em>Package Definition</em>}' reference.
	 * @see #getPackageDefinition()
	 * @generated
	 * @ordered
	 */
	protected IBuildDefinitionHandle packageDefinition;

	/**
	 * The flag representing whether the Package Definition reference has been set
	 * @see #getPackageDefinition
	 * @generated
	 * @ordered
	 */
	protected static final int PACKAGE_DEFINITION_ESETFLAG = 1<<2;

	/**
	 * The default value of the '{@link #getPackageLocation() <em>Package Location</em>}' attribute.
	 * @see #getPackageLocation()
	 * @generated
	 * @ordered
	 */
	protected static final String PACKAGE_LOCATION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPackageLocation() <em>Package Location</em>}' attribute.
	 * @see #getPackageLocation()
	 * @generated
	 * @ordered
	 */
	protected String packageLocation = PACKAGE_LOCATION_EDEFAULT;

	/**
	 * The flag representing whether the Package Location attribute has been set
	 * @see #getPackageLocation
	 * @generated
	 * @ordered
	 */
	protected static final int PACKAGE_LOCATION_ESETFLAG = 1<<3;

	/**
	 * The cached value of the '{@link #getBuildResult() <em>Build Result</em>}' reference.
	 * @see #getBuildResult()
	 * @generated
	 * @ordered
	 */
	protected IBuildResultHandle buildResult;

	/**
	 * The flag representing whether the Build Result reference has been set
	 * @see #getBuildResult
	 * @generated
	 * @ordered
	 */
	protected static final int BUILD_RESULT_ESETFLAG = 1<<4;

	/**
	 * The cached value of the '{@link #getPackageResult() <em>Package Result</em>}' reference.
	 * @see #getPackageResult()
	 * @generated
	 * @ordered
	 */
	protected IBuildResultHandle packageResult;

	/**
	 * The flag representing whether the Package Result reference has been set
	 * @see #getPackageResult
	 * @generated
	 * @ordered
	 */
	protected static final int PACKAGE_RESULT_ESETFLAG = 1<<5;

	/**
	 * The cached value of the '{@link #getContainers() <em>Containers</em>}' containment reference list.
	 * @see #getContainers()
	 * @generated
	 * @ordered
	 */
	protected EList containers;

	/**
	 * Offset added to the local feature numbers (1 to 6) to get the actual feature IDs.
	 */
	private static final int EOFFSET_CORRECTION = DeploymentModelPackage.Literals.DEPLOY_INFO.getFeatureID(DeploymentModelPackage.Literals.DEPLOY_INFO__SUMMARY_WORK_ITEM) - 1;

	protected DeployInfoImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DeploymentModelPackage.Literals.DEPLOY_INFO;
	}

	public IWorkItemHandle getSummaryWorkItem() {
		if (summaryWorkItem != null && ((EObject)summaryWorkItem).eIsProxy()) {
			InternalEObject oldSummaryWorkItem = (InternalEObject)summaryWorkItem;
			summaryWorkItem = (IWorkItemHandle)eResolveProxy(oldSummaryWorkItem);
			if (summaryWorkItem != oldSummaryWorkItem) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, EOFFSET_CORRECTION + 1, oldSummaryWorkItem, summaryWorkItem));
			}
		}
		return summaryWorkItem;
	}

	public IWorkItemHandle basicGetSummaryWorkItem() {
		return summaryWorkItem;
	}

	public void setSummaryWorkItem(IWorkItemHandle newSummaryWorkItem) {
		IWorkItemHandle oldSummaryWorkItem = summaryWorkItem;
		summaryWorkItem = newSummaryWorkItem;
		boolean oldSummaryWorkItemESet = (ALL_FLAGS & SUMMARY_WORK_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= SUMMARY_WORK_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 1, oldSummaryWorkItem, summaryWorkItem, !oldSummaryWorkItemESet));
	}

	public void unsetSummaryWorkItem() {
		IWorkItemHandle oldSummaryWorkItem = summaryWorkItem;
		boolean oldSummaryWorkItemESet = (ALL_FLAGS & SUMMARY_WORK_ITEM_ESETFLAG) != 0;
		summaryWorkItem = null;
		ALL_FLAGS &= ~SUMMARY_WORK_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 1, oldSummaryWorkItem, null, oldSummaryWorkItemESet));
	}

	public boolean isSetSummaryWorkItem() {
		return (ALL_FLAGS & SUMMARY_WORK_ITEM_ESETFLAG) != 0;
	}

	public IBuildDefinitionHandle getPackageDefinition() {
		if (packageDefinition != null && ((EObject)packageDefinition).eIsProxy()) {
			InternalEObject oldPackageDefinition = (InternalEObject)packageDefinition;
			packageDefinition = (IBuildDefinitionHandle)eResolveProxy(oldPackageDefinition);
			if (packageDefinition != oldPackageDefinition) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, EOFFSET_CORRECTION + 2, oldPackageDefinition, packageDefinition));
			}
		}
		return packageDefinition;
	}

	public IBuildDefinitionHandle basicGetPackageDefinition() {
		return packageDefinition;
	}

	public void setPackageDefinition(IBuildDefinitionHandle newPackageDefinition) {
		IBuildDefinitionHandle oldPackageDefinition = packageDefinition;
		packageDefinition = newPackageDefinition;
		boolean oldPackageDefinitionESet = (ALL_FLAGS & PACKAGE_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS |= PACKAGE_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 2, oldPackageDefinition, packageDefinition, !oldPackageDefinitionESet));
	}

	public void unsetPackageDefinition() {
		IBuildDefinitionHandle oldPackageDefinition = packageDefinition;
		boolean oldPackageDefinitionESet = (ALL_FLAGS & PACKAGE_DEFINITION_ESETFLAG) != 0;
		packageDefinition = null;
		ALL_FLAGS &= ~PACKAGE_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 2, oldPackageDefinition, null, oldPackageDefinitionESet));
	}

	public boolean isSetPackageDefinition() {
		return (ALL_FLAGS & PACKAGE_DEFINITION_ESETFLAG) != 0;
	}

	public String getPackageLocation() {
		return packageLocation;
	}

	public void setPackageLocation(String newPackageLocation) {
		String oldPackageLocation = packageLocation;
		packageLocation = newPackageLocation;
		boolean oldPackageLocationESet = (ALL_FLAGS & PACKAGE_LOCATION_ESETFLAG) != 0;
		ALL_FLAGS |= PACKAGE_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 3, oldPackageLocation, packageLocation, !oldPackageLocationESet));
	}

	public void unsetPackageLocation() {
		String oldPackageLocation = packageLocation;
		boolean oldPackageLocationESet = (ALL_FLAGS & PACKAGE_LOCATION_ESETFLAG) != 0;
		packageLocation = PACKAGE_LOCATION_EDEFAULT;
		ALL_FLAGS &= ~PACKAGE_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 3, oldPackageLocation, PACKAGE_LOCATION_EDEFAULT, oldPackageLocationESet));
	}

	public boolean isSetPackageLocation() {
		return (ALL_FLAGS & PACKAGE_LOCATION_ESETFLAG) != 0;
	}

	public IBuildResultHandle getBuildResult() {
		if (buildResult != null && ((EObject)buildResult).eIsProxy()) {
			InternalEObject oldBuildResult = (InternalEObject)buildResult;
			buildResult = (IBuildResultHandle)eResolveProxy(oldBuildResult);
			if (buildResult != oldBuildResult) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, EOFFSET_CORRECTION + 4, oldBuildResult, buildResult));
			}
		}
		return buildResult;
	}

	public IBuildResultHandle basicGetBuildResult() {
		return buildResult;
	}

	public void setBuildResult(IBuildResultHandle newBuildResult) {
		IBuildResultHandle oldBuildResult = buildResult;
		buildResult = newBuildResult;
		boolean oldBuildResultESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 4, oldBuildResult, buildResult, !oldBuildResultESet));
	}

	public void unsetBuildResult() {
		IBuildResultHandle oldBuildResult = buildResult;
		boolean oldBuildResultESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		buildResult = null;
		ALL_FLAGS &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 4, oldBuildResult, null, oldBuildResultESet));
	}

	public boolean isSetBuildResult() {
		return (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
	}

	public IBuildResultHandle getPackageResult() {
		if (packageResult != null && ((EObject)packageResult).eIsProxy()) {
			InternalEObject oldPackageResult = (InternalEObject)packageResult;
			packageResult = (IBuildResultHandle)eResolveProxy(oldPackageResult);
			if (packageResult != oldPackageResult) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, EOFFSET_CORRECTION + 5, oldPackageResult, packageResult));
			}
		}
		return packageResult;
	}

	public IBuildResultHandle basicGetPackageResult() {
		return packageResult;
	}

	public void setPackageResult(IBuildResultHandle newPackageResult) {
		IBuildResultHandle oldPackageResult = packageResult;
		packageResult = newPackageResult;
		boolean oldPackageResultESet = (ALL_FLAGS & PACKAGE_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= PACKAGE_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 5, oldPackageResult, packageResult, !oldPackageResultESet));
	}

	public void unsetPackageResult() {
		IBuildResultHandle oldPackageResult = packageResult;
		boolean oldPackageResultESet = (ALL_FLAGS & PACKAGE_RESULT_ESETFLAG) != 0;
		packageResult = null;
		ALL_FLAGS &= ~PACKAGE_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 5, oldPackageResult, null, oldPackageResultESet));
	}

	public boolean isSetPackageResult() {
		return (ALL_FLAGS & PACKAGE_RESULT_ESETFLAG) != 0;
	}

	public List getContainers() {
		if (containers == null) {
			containers = new EObjectContainmentEList.Unsettable(IContainer.class, this, EOFFSET_CORRECTION + 6);
		}
		return containers;
	}

	public void unsetContainers() {
		if (containers != null) ((InternalEList.Unsettable)containers).unset();
	}

	public boolean isSetContainers() {
		return containers != null && ((InternalEList.Unsettable)containers).isSet();
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 6:
				return ((InternalEList)getContainers()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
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
			case 6:
				return getContainers();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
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
			case 6:
				getContainers().clear();
				getContainers().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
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
			case 6:
				unsetContainers();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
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
			case 6:
				return isSetContainers();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IDeployInfo.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == DeployInfo.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return EOFFSET_CORRECTION + 1;
				case 2: return EOFFSET_CORRECTION + 2;
				case 3: return EOFFSET_CORRECTION + 3;
				case 4: return EOFFSET_CORRECTION + 4;
				case 5: return EOFFSET_CORRECTION + 5;
				case 6: return EOFFSET_CORRECTION + 6;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (packageLocation: ");
		if ((ALL_FLAGS & PACKAGE_LOCATION_ESETFLAG) != 0) result.append(packageLocation); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * Gets the container joined IContainer object by its container name. 
	 * @param containerName name of a container to find and return.
	 * @return a IContainer object whose name matches containerName,
	 * or null if no such object is found.
	 */
	public IContainer getContainer(String containerName) {
		List<IContainer> containers = getContainers();
		for (IContainer container : containers) {
			if (container.getName().equals(containerName))
				return container;
		}
		
		return null;
	}

} //DeployInfoImpl
