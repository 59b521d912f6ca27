package com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.deployment.common.deploymentModel.IDeployInfo;
import com.ibm.team.enterprise.deployment.common.deploymentModel.IDeployment;
import com.ibm.team.enterprise.deployment.common.deploymentModel.IDeploymentHandle;
import com.ibm.team.enterprise.deployment.common.deploymentModel.ILoadInfo;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.Deployment;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentHandle;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentModelPackage;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

import java.util.Collection;
import java.util.Iterator;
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
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Deployment</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeploymentImpl#getRollbackLocation <em>Rollback Location</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeploymentImpl#getPackageDefinition <em>Package Definition</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeploymentImpl#getBuildAgent <em>Build Agent</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeploymentImpl#getDeploymentDefinition <em>Deployment Definition</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeploymentImpl#getRollbackDeployResult <em>Rollback Deploy Result</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeploymentImpl#getDeployInfos <em>Deploy Infos</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeploymentImpl#getLoadInfos <em>Load Infos</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeploymentImpl#getRollbackDeployInfo <em>Rollback Deploy Info</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeploymentImpl#getPackageResult <em>Package Result</em>}</li>
 * </ul>
 *
 * @generated
 */
public class DeploymentImpl extends AuditableImpl implements Deployment {
	/**
	 * The flags representing which features are set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getRollbackLocation() <em>Rollback Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRollbackLocation()
	 * @generated
	 * @ordered
	 */
	protected static final String ROLLBACK_LOCATION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRollbackLocation() <em>Rollback Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRollbackLocation()
	 * @generated
	 * @ordered
	 */
	protected String rollbackLocation = ROLLBACK_LOCATION_EDEFAULT;

	/**
	 * This is true if the Rollback Location attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ROLLBACK_LOCATION_ESETFLAG = 1 << 14;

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
	protected static final int PACKAGE_DEFINITION_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getBuildAgent() <em>Build Agent</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBuildAgent()
	 * @generated
	 * @ordered
	 */
	protected IBuildEngineHandle buildAgent;

	/**
	 * This is true if the Build Agent reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int BUILD_AGENT_ESETFLAG = 1 << 16;

	/**
	 * The cached value of the '{@link #getDeploymentDefinition() <em>Deployment Definition</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDeploymentDefinition()
	 * @generated
	 * @ordered
	 */
	protected IBuildDefinitionHandle deploymentDefinition;

	/**
	 * This is true if the Deployment Definition reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DEPLOYMENT_DEFINITION_ESETFLAG = 1 << 17;

	/**
	 * The cached value of the '{@link #getRollbackDeployResult() <em>Rollback Deploy Result</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRollbackDeployResult()
	 * @generated
	 * @ordered
	 */
	protected IBuildResultHandle rollbackDeployResult;

	/**
	 * This is true if the Rollback Deploy Result reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ROLLBACK_DEPLOY_RESULT_ESETFLAG = 1 << 18;

	/**
	 * The cached value of the '{@link #getDeployInfos() <em>Deploy Infos</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDeployInfos()
	 * @generated
	 * @ordered
	 */
	protected EList deployInfos;

	/**
	 * The cached value of the '{@link #getLoadInfos() <em>Load Infos</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLoadInfos()
	 * @generated
	 * @ordered
	 */
	protected EList loadInfos;

	/**
	 * The cached value of the '{@link #getRollbackDeployInfo() <em>Rollback Deploy Info</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRollbackDeployInfo()
	 * @generated
	 * @ordered
	 */
	protected IBuildResultHandle rollbackDeployInfo;

	/**
	 * This is true if the Rollback Deploy Info reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ROLLBACK_DEPLOY_INFO_ESETFLAG = 1 << 19;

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
	protected static final int PACKAGE_RESULT_ESETFLAG = 1 << 20;

	// Local feature ids 21..29 are shifted by this amount to get the runtime feature ids
	private static final int EOFFSET_CORRECTION = DeploymentModelPackage.Literals.DEPLOYMENT.getFeatureID(DeploymentModelPackage.Literals.DEPLOYMENT__ROLLBACK_LOCATION) - 21;

	protected DeploymentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentModelPackage.Literals.DEPLOYMENT;
	}

	public String getRollbackLocation() {
		return rollbackLocation;
	}

	public void setRollbackLocation(String newRollbackLocation) {
		String oldRollbackLocation = rollbackLocation;
		rollbackLocation = newRollbackLocation;
		boolean oldRollbackLocationESet = (ALL_FLAGS & ROLLBACK_LOCATION_ESETFLAG) != 0;
		ALL_FLAGS |= ROLLBACK_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldRollbackLocation, rollbackLocation, !oldRollbackLocationESet));
	}

	public void unsetRollbackLocation() {
		String oldRollbackLocation = rollbackLocation;
		boolean oldRollbackLocationESet = (ALL_FLAGS & ROLLBACK_LOCATION_ESETFLAG) != 0;
		rollbackLocation = ROLLBACK_LOCATION_EDEFAULT;
		ALL_FLAGS &= ~ROLLBACK_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldRollbackLocation, ROLLBACK_LOCATION_EDEFAULT, oldRollbackLocationESet));
	}

	public boolean isSetRollbackLocation() {
		if ((ALL_FLAGS & ROLLBACK_LOCATION_ESETFLAG) != 0)
			return true;
		return false;
	}

	public IBuildDefinitionHandle getPackageDefinition() {
		if (packageDefinition != null && ((EObject)packageDefinition).eIsProxy()) {
			InternalEObject oldPackageDefinition = (InternalEObject)packageDefinition;
			packageDefinition = (IBuildDefinitionHandle)eResolveProxy(oldPackageDefinition);
			if (packageDefinition != oldPackageDefinition) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 22 + EOFFSET_CORRECTION, oldPackageDefinition, packageDefinition));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldPackageDefinition, packageDefinition, !oldPackageDefinitionESet));
	}

	public void unsetPackageDefinition() {
		IBuildDefinitionHandle oldPackageDefinition = packageDefinition;
		boolean oldPackageDefinitionESet = (ALL_FLAGS & PACKAGE_DEFINITION_ESETFLAG) != 0;
		packageDefinition = null;
		ALL_FLAGS &= ~PACKAGE_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldPackageDefinition, null, oldPackageDefinitionESet));
	}

	public boolean isSetPackageDefinition() {
		if ((ALL_FLAGS & PACKAGE_DEFINITION_ESETFLAG) != 0)
			return true;
		return false;
	}

	public IBuildEngineHandle getBuildAgent() {
		if (buildAgent != null && ((EObject)buildAgent).eIsProxy()) {
			InternalEObject oldBuildAgent = (InternalEObject)buildAgent;
			buildAgent = (IBuildEngineHandle)eResolveProxy(oldBuildAgent);
			if (buildAgent != oldBuildAgent) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 23 + EOFFSET_CORRECTION, oldBuildAgent, buildAgent));
			}
		}
		return buildAgent;
	}

	public IBuildEngineHandle basicGetBuildAgent() {
		return buildAgent;
	}

	public void setBuildAgent(IBuildEngineHandle newBuildAgent) {
		IBuildEngineHandle oldBuildAgent = buildAgent;
		buildAgent = newBuildAgent;
		boolean oldBuildAgentESet = (ALL_FLAGS & BUILD_AGENT_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_AGENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldBuildAgent, buildAgent, !oldBuildAgentESet));
	}

	public void unsetBuildAgent() {
		IBuildEngineHandle oldBuildAgent = buildAgent;
		boolean oldBuildAgentESet = (ALL_FLAGS & BUILD_AGENT_ESETFLAG) != 0;
		buildAgent = null;
		ALL_FLAGS &= ~BUILD_AGENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldBuildAgent, null, oldBuildAgentESet));
	}

	public boolean isSetBuildAgent() {
		if ((ALL_FLAGS & BUILD_AGENT_ESETFLAG) != 0)
			return true;
		return false;
	}

	public IBuildDefinitionHandle getDeploymentDefinition() {
		if (deploymentDefinition != null && ((EObject)deploymentDefinition).eIsProxy()) {
			InternalEObject oldDeploymentDefinition = (InternalEObject)deploymentDefinition;
			deploymentDefinition = (IBuildDefinitionHandle)eResolveProxy(oldDeploymentDefinition);
			if (deploymentDefinition != oldDeploymentDefinition) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 24 + EOFFSET_CORRECTION, oldDeploymentDefinition, deploymentDefinition));
			}
		}
		return deploymentDefinition;
	}

	public IBuildDefinitionHandle basicGetDeploymentDefinition() {
		return deploymentDefinition;
	}

	public void setDeploymentDefinition(IBuildDefinitionHandle newDeploymentDefinition) {
		IBuildDefinitionHandle oldDeploymentDefinition = deploymentDefinition;
		deploymentDefinition = newDeploymentDefinition;
		boolean oldDeploymentDefinitionESet = (ALL_FLAGS & DEPLOYMENT_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS |= DEPLOYMENT_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldDeploymentDefinition, deploymentDefinition, !oldDeploymentDefinitionESet));
	}

	public void unsetDeploymentDefinition() {
		IBuildDefinitionHandle oldDeploymentDefinition = deploymentDefinition;
		boolean oldDeploymentDefinitionESet = (ALL_FLAGS & DEPLOYMENT_DEFINITION_ESETFLAG) != 0;
		deploymentDefinition = null;
		ALL_FLAGS &= ~DEPLOYMENT_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldDeploymentDefinition, null, oldDeploymentDefinitionESet));
	}

	public boolean isSetDeploymentDefinition() {
		if ((ALL_FLAGS & DEPLOYMENT_DEFINITION_ESETFLAG) != 0)
			return true;
		return false;
	}

	public IBuildResultHandle getRollbackDeployResult() {
		if (rollbackDeployResult != null && ((EObject)rollbackDeployResult).eIsProxy()) {
			InternalEObject oldRollbackDeployResult = (InternalEObject)rollbackDeployResult;
			rollbackDeployResult = (IBuildResultHandle)eResolveProxy(oldRollbackDeployResult);
			if (rollbackDeployResult != oldRollbackDeployResult) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 25 + EOFFSET_CORRECTION, oldRollbackDeployResult, rollbackDeployResult));
			}
		}
		return rollbackDeployResult;
	}

	public IBuildResultHandle basicGetRollbackDeployResult() {
		return rollbackDeployResult;
	}

	public void setRollbackDeployResult(IBuildResultHandle newRollbackDeployResult) {
		IBuildResultHandle oldRollbackDeployResult = rollbackDeployResult;
		rollbackDeployResult = newRollbackDeployResult;
		boolean oldRollbackDeployResultESet = (ALL_FLAGS & ROLLBACK_DEPLOY_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= ROLLBACK_DEPLOY_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldRollbackDeployResult, rollbackDeployResult, !oldRollbackDeployResultESet));
	}

	public void unsetRollbackDeployResult() {
		IBuildResultHandle oldRollbackDeployResult = rollbackDeployResult;
		boolean oldRollbackDeployResultESet = (ALL_FLAGS & ROLLBACK_DEPLOY_RESULT_ESETFLAG) != 0;
		rollbackDeployResult = null;
		ALL_FLAGS &= ~ROLLBACK_DEPLOY_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldRollbackDeployResult, null, oldRollbackDeployResultESet));
	}

	public boolean isSetRollbackDeployResult() {
		if ((ALL_FLAGS & ROLLBACK_DEPLOY_RESULT_ESETFLAG) != 0)
			return true;
		return false;
	}

	public List getDeployInfos() {
		if (deployInfos == null) {
			deployInfos = new EObjectContainmentEList.Unsettable(IDeployInfo.class, this, 26 + EOFFSET_CORRECTION);
		}
		return deployInfos;
	}

	public void unsetDeployInfos() {
		if (deployInfos != null) ((InternalEList.Unsettable)deployInfos).unset();
	}

	public boolean isSetDeployInfos() {
		if (deployInfos != null) return ((InternalEList.Unsettable)deployInfos).isSet();
		return false;
	}

	public List getLoadInfos() {
		if (loadInfos == null) {
			loadInfos = new EObjectContainmentEList.Unsettable(ILoadInfo.class, this, 27 + EOFFSET_CORRECTION);
		}
		return loadInfos;
	}

	public void unsetLoadInfos() {
		if (loadInfos != null) ((InternalEList.Unsettable)loadInfos).unset();
	}

	public boolean isSetLoadInfos() {
		if (loadInfos != null) return ((InternalEList.Unsettable)loadInfos).isSet();
		return false;
	}

	public IBuildResultHandle getRollbackDeployInfo() {
		if (rollbackDeployInfo != null && ((EObject)rollbackDeployInfo).eIsProxy()) {
			InternalEObject oldRollbackDeployInfo = (InternalEObject)rollbackDeployInfo;
			rollbackDeployInfo = (IBuildResultHandle)eResolveProxy(oldRollbackDeployInfo);
			if (rollbackDeployInfo != oldRollbackDeployInfo) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 28 + EOFFSET_CORRECTION, oldRollbackDeployInfo, rollbackDeployInfo));
			}
		}
		return rollbackDeployInfo;
	}

	public IBuildResultHandle basicGetRollbackDeployInfo() {
		return rollbackDeployInfo;
	}

	public void setRollbackDeployInfo(IBuildResultHandle newRollbackDeployInfo) {
		IBuildResultHandle oldRollbackDeployInfo = rollbackDeployInfo;
		rollbackDeployInfo = newRollbackDeployInfo;
		boolean oldRollbackDeployInfoESet = (ALL_FLAGS & ROLLBACK_DEPLOY_INFO_ESETFLAG) != 0;
		ALL_FLAGS |= ROLLBACK_DEPLOY_INFO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 28 + EOFFSET_CORRECTION, oldRollbackDeployInfo, rollbackDeployInfo, !oldRollbackDeployInfoESet));
	}

	public void unsetRollbackDeployInfo() {
		IBuildResultHandle oldRollbackDeployInfo = rollbackDeployInfo;
		boolean oldRollbackDeployInfoESet = (ALL_FLAGS & ROLLBACK_DEPLOY_INFO_ESETFLAG) != 0;
		rollbackDeployInfo = null;
		ALL_FLAGS &= ~ROLLBACK_DEPLOY_INFO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + EOFFSET_CORRECTION, oldRollbackDeployInfo, null, oldRollbackDeployInfoESet));
	}

	public boolean isSetRollbackDeployInfo() {
		if ((ALL_FLAGS & ROLLBACK_DEPLOY_INFO_ESETFLAG) != 0)
			return true;
		return false;
	}

	public IBuildResultHandle getPackageResult() {
		if (packageResult != null && ((EObject)packageResult).eIsProxy()) {
			InternalEObject oldPackageResult = (InternalEObject)packageResult;
			packageResult = (IBuildResultHandle)eResolveProxy(oldPackageResult);
			if (packageResult != oldPackageResult) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 29 + EOFFSET_CORRECTION, oldPackageResult, packageResult));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 29 + EOFFSET_CORRECTION, oldPackageResult, packageResult, !oldPackageResultESet));
	}

	public void unsetPackageResult() {
		IBuildResultHandle oldPackageResult = packageResult;
		boolean oldPackageResultESet = (ALL_FLAGS & PACKAGE_RESULT_ESETFLAG) != 0;
		packageResult = null;
		ALL_FLAGS &= ~PACKAGE_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 29 + EOFFSET_CORRECTION, oldPackageResult, null, oldPackageResultESet));
	}

	public boolean isSetPackageResult() {
		if ((ALL_FLAGS & PACKAGE_RESULT_ESETFLAG) != 0)
			return true;
		return false;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 26:
				return ((InternalEList)getDeployInfos()).basicRemove(otherEnd, msgs);
			case 27:
				return ((InternalEList)getLoadInfos()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return getRollbackLocation();
			case 22:
				if (resolve) return getPackageDefinition();
				return basicGetPackageDefinition();
			case 23:
				if (resolve) return getBuildAgent();
				return basicGetBuildAgent();
			case 24:
				if (resolve) return getDeploymentDefinition();
				return basicGetDeploymentDefinition();
			case 25:
				if (resolve) return getRollbackDeployResult();
				return basicGetRollbackDeployResult();
			case 26:
				return getDeployInfos();
			case 27:
				return getLoadInfos();
			case 28:
				if (resolve) return getRollbackDeployInfo();
				return basicGetRollbackDeployInfo();
			case 29:
				if (resolve) return getPackageResult();
				return basicGetPackageResult();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				setRollbackLocation((String)newValue);
				return;
			case 22:
				setPackageDefinition((IBuildDefinitionHandle)newValue);
				return;
			case 23:
				setBuildAgent((IBuildEngineHandle)newValue);
				return;
			case 24:
				setDeploymentDefinition((IBuildDefinitionHandle)newValue);
				return;
			case 25:
				setRollbackDeployResult((IBuildResultHandle)newValue);
				return;
			case 26:
				getDeployInfos().clear();
				getDeployInfos().addAll((Collection)newValue);
				return;
			case 27:
				getLoadInfos().clear();
				getLoadInfos().addAll((Collection)newValue);
				return;
			case 28:
				setRollbackDeployInfo((IBuildResultHandle)newValue);
				return;
			case 29:
				setPackageResult((IBuildResultHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				unsetRollbackLocation();
				return;
			case 22:
				unsetPackageDefinition();
				return;
			case 23:
				unsetBuildAgent();
				return;
			case 24:
				unsetDeploymentDefinition();
				return;
			case 25:
				unsetRollbackDeployResult();
				return;
			case 26:
				unsetDeployInfos();
				return;
			case 27:
				unsetLoadInfos();
				return;
			case 28:
				unsetRollbackDeployInfo();
				return;
			case 29:
				unsetPackageResult();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return isSetRollbackLocation();
			case 22:
				return isSetPackageDefinition();
			case 23:
				return isSetBuildAgent();
			case 24:
				return isSetDeploymentDefinition();
			case 25:
				return isSetRollbackDeployResult();
			case 26:
				return isSetDeployInfos();
			case 27:
				return isSetLoadInfos();
			case 28:
				return isSetRollbackDeployInfo();
			case 29:
				return isSetPackageResult();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IDeploymentHandle.class) {
			return -1;
		}
		if (baseClass == DeploymentHandle.class) {
			return -1;
		}
		if (baseClass == IDeployment.class) {
			return -1;
		}
		if (baseClass == Deployment.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				case 25: return 25 + EOFFSET_CORRECTION;
				case 26: return 26 + EOFFSET_CORRECTION;
				case 27: return 27 + EOFFSET_CORRECTION;
				case 28: return 28 + EOFFSET_CORRECTION;
				case 29: return 29 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (rollbackLocation: ");
		if ((ALL_FLAGS & ROLLBACK_LOCATION_ESETFLAG) != 0) result.append(rollbackLocation); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * Remove the load information for a package location
	 * @generated not
	 */
	public void deleteLoadInfo (String loadDirectory) {
		Iterator<ILoadInfo> loadInfoIter = getLoadInfos().iterator();
		while (loadInfoIter.hasNext()) {
			ILoadInfo loadInfo = loadInfoIter.next();
			if (loadInfo.getPackageLocation().equals(loadDirectory)) {
				loadInfoIter.remove();
				break;
			}
		}
	}

	public ILoadInfo getLoadInfoByPackageResult(UUID uuidValue) {
		List<ILoadInfo> loadInfos = getLoadInfos();
		for (ILoadInfo loadInfo : loadInfos) {
			if (loadInfo.getPackageResult().getItemId().equals(uuidValue)) {
				return loadInfo;
			}
		}
		return null;
	}

	public void deleteDeployInfoWithPackageResult(
			IBuildResultHandle packageResult) {
		Iterator<IDeployInfo> deployInfoIter = getDeployInfos().iterator();
		while (deployInfoIter.hasNext()) {
			IDeployInfo deployInfo = deployInfoIter.next();
			if (deployInfo.getPackageResult().getItemId().equals(packageResult.getItemId())) {
				deployInfoIter.remove();
				break;
			}
		}

	}

} //DeploymentImpl
