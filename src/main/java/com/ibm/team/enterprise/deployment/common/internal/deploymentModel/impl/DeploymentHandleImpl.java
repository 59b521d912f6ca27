package com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl;

import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentHandle;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentModelPackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import org.eclipse.emf.ecore.EClass;

@SuppressWarnings("nls")
public class DeploymentHandleImpl extends AuditableHandleImpl implements
		DeploymentHandle {

	/**
	 * <!-- begin-user-doc -->
	 * ALL_FLAGS is a collection of bits that indicate the 
	 * current state of the model object.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	protected DeploymentHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DeploymentModelPackage.Literals.DEPLOYMENT_HANDLE;
	}

} //DeploymentHandleImpl
