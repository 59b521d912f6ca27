/*
 * Creates empty instances of the four deployment model classes and exposes the package that
 * describes them; eINSTANCE is built once, when this interface is first initialized.
 */
package com.ibm.team.enterprise.deployment.common.internal.deploymentModel;

import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeploymentModelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface DeploymentModelFactory extends EFactory {
    
    DeploymentModelFactory eINSTANCE = DeploymentModelFactoryImpl.init();
    
    LoadInfo createLoadInfo();

    DeployInfo createDeployInfo();

    Deployment createDeployment();

    DeploymentHandle createDeploymentHandle();
    
    DeploymentModelPackage getDeploymentModelPackage();

}
