package com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl;

import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeployInfo;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.Deployment;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentHandle;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentModelFactory;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentModelPackage;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.LoadInfo;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class DeploymentModelFactoryImpl extends EFactoryImpl implements DeploymentModelFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static DeploymentModelFactory init() {
		try {
			DeploymentModelFactory theDeploymentModelFactory = (DeploymentModelFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.enterprise.deployment"); 
			if (theDeploymentModelFactory != null) {
				return theDeploymentModelFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new DeploymentModelFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DeploymentModelFactoryImpl() {
		super();
	}

	public EObject create(EClass eClass) {
		// classifier IDs: 0 load info, 2 deploy info, 4 deployment, 5 deployment handle
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createLoadInfo();
			case 2: return (EObject)createDeployInfo();
			case 4: return (EObject)createDeployment();
			case 5: return (EObject)createDeploymentHandle();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public LoadInfo createLoadInfo() {
		LoadInfoImpl loadInfo = new LoadInfoImpl();
		return loadInfo;
	}

	public DeployInfo createDeployInfo() {
		DeployInfoImpl deployInfo = new DeployInfoImpl();
		return deployInfo;
	}

	public Deployment createDeployment() {
		DeploymentImpl deployment = new DeploymentImpl();
		return deployment;
	}

	public DeploymentHandle createDeploymentHandle() {
		DeploymentHandleImpl deploymentHandle = new DeploymentHandleImpl();
		return deploymentHandle;
	}

	public DeploymentModelPackage getDeploymentModelPackage() {
		return (DeploymentModelPackage)getEPackage();
	}

	public static DeploymentModelPackage getPackage() {
		return DeploymentModelPackage.eINSTANCE;
	}

} //DeploymentModelFactoryImpl
