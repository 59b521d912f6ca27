/*
 * Describes the deployment model's metadata for EMF: a namespace name, URI and prefix, integer IDs
 * for each class and each feature, and getters returning the EClass, EAttribute and EReference
 * objects for them. Feature IDs count from zero inside each class, and each FEATURE_COUNT is one
 * past that class's last ID. The nested Literals interface caches the metadata objects as
 * constants read from eINSTANCE, so the package instance is initialized before any literal is
 * read, which Java's interface initialization does on first access.
 */
package com.ibm.team.enterprise.deployment.common.internal.deploymentModel;

import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl.DeploymentModelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface DeploymentModelPackage extends EPackage {
    
    String eNAME = "deploymentModel";

    /**
     * The namespace URI by which EMF identifies this package; changing it changes that identity.
     */
    String eNS_URI = "com.ibm.team.enterprise.deployment";

    String eNS_PREFIX = "deploymentModel";

    /**
     * Created once, when this interface is first initialized; every constant in Literals is read
     * from this instance.
     */
    DeploymentModelPackage eINSTANCE = DeploymentModelPackageImpl.init();

    /**
     * Classifier IDs: LOAD_INFO 0 and its facade 1, DEPLOY_INFO 2 and its facade 3, then
     * DEPLOYMENT 4, DEPLOYMENT_HANDLE 5, and the handle and deployment facades at 6 and 7.
     */
    int LOAD_INFO = 0;

    /**
     * Feature IDs restart at zero for each class, so LOAD_INFO__INTERNAL_ID and
     * DEPLOY_INFO__INTERNAL_ID are both 0; an ID is only meaningful paired with its class.
     */
    int LOAD_INFO__INTERNAL_ID = 0;

    int LOAD_INFO__SUMMARY_WORK_ITEM = 1;

    int LOAD_INFO__PACKAGE_DEFINITION = 2;

    int LOAD_INFO__PACKAGE_LOCATION = 3;

    int LOAD_INFO__BUILD_RESULT = 4;

    int LOAD_INFO__PACKAGE_RESULT = 5;

    /**
     * Six LOAD_INFO features, IDs 0 through 5.
     */
    int LOAD_INFO_FEATURE_COUNT = 6;

    int LOAD_INFO_FACADE = 1;

    /**
     * A count of 0 means the facade class declares no features.
     */
    int LOAD_INFO_FACADE_FEATURE_COUNT = 0;

    int DEPLOY_INFO = 2;

    /**
     * DEPLOY_INFO IDs 0 to 5 match the LOAD_INFO IDs of the same-named features, and CONTAINERS
     * adds 6, giving a count of 7.
     */
    int DEPLOY_INFO__INTERNAL_ID = 0;

    int DEPLOY_INFO__SUMMARY_WORK_ITEM = 1;

    int DEPLOY_INFO__PACKAGE_DEFINITION = 2;

    int DEPLOY_INFO__PACKAGE_LOCATION = 3;

    int DEPLOY_INFO__BUILD_RESULT = 4;

    int DEPLOY_INFO__PACKAGE_RESULT = 5;

    int DEPLOY_INFO__CONTAINERS = 6;

    int DEPLOY_INFO_FEATURE_COUNT = 7;

    int DEPLOY_INFO_FACADE = 3;

    int DEPLOY_INFO_FACADE_FEATURE_COUNT = 0;

    int DEPLOYMENT = 4;

    /**
     * IDs 0 to 3 equal the DEPLOYMENT_HANDLE IDs for state, item, origin and immutable, so those
     * features keep the same number in both classes, for example DEPLOYMENT__STATE_ID and
     * DEPLOYMENT_HANDLE__STATE_ID are both 0.
     */
    int DEPLOYMENT__STATE_ID = 0;

    int DEPLOYMENT__ITEM_ID = 1;

    int DEPLOYMENT__ORIGIN = 2;

    int DEPLOYMENT__IMMUTABLE = 3;

    int DEPLOYMENT__CONTEXT_ID = 4;

    int DEPLOYMENT__MODIFIED = 5;

    int DEPLOYMENT__MODIFIED_BY = 6;

    int DEPLOYMENT__WORKING_COPY = 7;

    int DEPLOYMENT__STRING_EXTENSIONS = 8;

    int DEPLOYMENT__INT_EXTENSIONS = 9;

    int DEPLOYMENT__BOOLEAN_EXTENSIONS = 10;

    int DEPLOYMENT__TIMESTAMP_EXTENSIONS = 11;

    int DEPLOYMENT__LONG_EXTENSIONS = 12;

    int DEPLOYMENT__LARGE_STRING_EXTENSIONS = 13;

    int DEPLOYMENT__MEDIUM_STRING_EXTENSIONS = 14;

    int DEPLOYMENT__BIG_DECIMAL_EXTENSIONS = 15;

    int DEPLOYMENT__MERGE_PREDECESSOR = 17;

    int DEPLOYMENT__WORKING_COPY_PREDECESSOR = 18;

    int DEPLOYMENT__WORKING_COPY_MERGE_PREDECESSOR = 19;

    int DEPLOYMENT__PREDECESSOR = 20;

    /**
     * IDs 21 to 29 are the deployment's own features, in the same order as the accessors declared
     * in Deployment, from rollback location to package result.
     */
    int DEPLOYMENT__ROLLBACK_LOCATION = 21;

    int DEPLOYMENT__PACKAGE_DEFINITION = 22;

    int DEPLOYMENT__BUILD_AGENT = 23;

    int DEPLOYMENT__DEPLOYMENT_DEFINITION = 24;

    int DEPLOYMENT__ROLLBACK_DEPLOY_RESULT = 25;

    int DEPLOYMENT__DEPLOY_INFOS = 26;

    int DEPLOYMENT__LOAD_INFOS = 27;

    int DEPLOYMENT__ROLLBACK_DEPLOY_INFO = 28;

    int DEPLOYMENT__PACKAGE_RESULT = 29;

    /**
     * One past the highest ID, DEPLOYMENT__PACKAGE_RESULT at 29.
     */
    int DEPLOYMENT_FEATURE_COUNT = 30;

    int DEPLOYMENT_HANDLE = 5;

    int DEPLOYMENT_HANDLE__STATE_ID = 0;

    int DEPLOYMENT_HANDLE__ITEM_ID = 1;

    int DEPLOYMENT_HANDLE__ORIGIN = 2;

    int DEPLOYMENT_HANDLE__IMMUTABLE = 3;

    int DEPLOYMENT_HANDLE_FEATURE_COUNT = 4;

    int DEPLOYMENT_HANDLE_FACADE = 6;

    int DEPLOYMENT_HANDLE_FACADE_FEATURE_COUNT = 0;

    int DEPLOYMENT_FACADE = 7;

    int DEPLOYMENT_FACADE_FEATURE_COUNT = 0;
    
    /**
     * Package and rollback locations are returned as attributes because they hold strings; every
     * other feature, including the lists, is returned as a reference.
     */
    EClass getLoadInfo();

    EReference getLoadInfo_SummaryWorkItem();

    EReference getLoadInfo_PackageDefinition();

    EAttribute getLoadInfo_PackageLocation();

    EReference getLoadInfo_BuildResult();

    EReference getLoadInfo_PackageResult();

    EClass getLoadInfoFacade();

    EClass getDeployInfo();

    EReference getDeployInfo_SummaryWorkItem();

    EReference getDeployInfo_PackageDefinition();

    EAttribute getDeployInfo_PackageLocation();

    EReference getDeployInfo_BuildResult();

    EReference getDeployInfo_PackageResult();

    EReference getDeployInfo_Containers();

    EClass getDeployInfoFacade();

    EClass getDeployment();

    EAttribute getDeployment_RollbackLocation();

    EReference getDeployment_PackageDefinition();

    EReference getDeployment_BuildAgent();

    EReference getDeployment_DeploymentDefinition();

    EReference getDeployment_RollbackDeployResult();

    EReference getDeployment_DeployInfos();

    EReference getDeployment_LoadInfos();

    EReference getDeployment_RollbackDeployInfo();

    EReference getDeployment_PackageResult();

    EClass getDeploymentHandle();

    EClass getDeploymentHandleFacade();

    EClass getDeploymentFacade();

    DeploymentModelFactory getDeploymentModelFactory();
    
    /**
     * Each constant is computed once, when Literals is first accessed, by calling the matching
     * getter on eINSTANCE, so reading any literal first triggers initialization of the package
     * instance.
     */
    interface Literals {
        
        EClass LOAD_INFO = DeploymentModelPackage.eINSTANCE.getLoadInfo();
        
        EReference LOAD_INFO__SUMMARY_WORK_ITEM = DeploymentModelPackage.eINSTANCE.getLoadInfo_SummaryWorkItem();
        
        EReference LOAD_INFO__PACKAGE_DEFINITION = DeploymentModelPackage.eINSTANCE.getLoadInfo_PackageDefinition();
        
        EAttribute LOAD_INFO__PACKAGE_LOCATION = DeploymentModelPackage.eINSTANCE.getLoadInfo_PackageLocation();
        
        EReference LOAD_INFO__BUILD_RESULT = DeploymentModelPackage.eINSTANCE.getLoadInfo_BuildResult();
        
        EReference LOAD_INFO__PACKAGE_RESULT = DeploymentModelPackage.eINSTANCE.getLoadInfo_PackageResult();
        
        EClass LOAD_INFO_FACADE = DeploymentModelPackage.eINSTANCE.getLoadInfoFacade();
        
        EClass DEPLOY_INFO = DeploymentModelPackage.eINSTANCE.getDeployInfo();
        
        EReference DEPLOY_INFO__SUMMARY_WORK_ITEM = DeploymentModelPackage.eINSTANCE.getDeployInfo_SummaryWorkItem();
        
        EReference DEPLOY_INFO__PACKAGE_DEFINITION = DeploymentModelPackage.eINSTANCE.getDeployInfo_PackageDefinition();
        
        EAttribute DEPLOY_INFO__PACKAGE_LOCATION = DeploymentModelPackage.eINSTANCE.getDeployInfo_PackageLocation();
        
        EReference DEPLOY_INFO__BUILD_RESULT = DeploymentModelPackage.eINSTANCE.getDeployInfo_BuildResult();
        
        EReference DEPLOY_INFO__PACKAGE_RESULT = DeploymentModelPackage.eINSTANCE.getDeployInfo_PackageResult();
        
        EReference DEPLOY_INFO__CONTAINERS = DeploymentModelPackage.eINSTANCE.getDeployInfo_Containers();
        
        EClass DEPLOY_INFO_FACADE = DeploymentModelPackage.eINSTANCE.getDeployInfoFacade();
        
        EClass DEPLOYMENT = DeploymentModelPackage.eINSTANCE.getDeployment();
        
        EAttribute DEPLOYMENT__ROLLBACK_LOCATION = DeploymentModelPackage.eINSTANCE.getDeployment_RollbackLocation();
        
        EReference DEPLOYMENT__PACKAGE_DEFINITION = DeploymentModelPackage.eINSTANCE.getDeployment_PackageDefinition();
        
        EReference DEPLOYMENT__BUILD_AGENT = DeploymentModelPackage.eINSTANCE.getDeployment_BuildAgent();
        
        EReference DEPLOYMENT__DEPLOYMENT_DEFINITION = DeploymentModelPackage.eINSTANCE.getDeployment_DeploymentDefinition();
        
        EReference DEPLOYMENT__ROLLBACK_DEPLOY_RESULT = DeploymentModelPackage.eINSTANCE.getDeployment_RollbackDeployResult();
        
        EReference DEPLOYMENT__DEPLOY_INFOS = DeploymentModelPackage.eINSTANCE.getDeployment_DeployInfos();
        
        EReference DEPLOYMENT__LOAD_INFOS = DeploymentModelPackage.eINSTANCE.getDeployment_LoadInfos();
        
        EReference DEPLOYMENT__ROLLBACK_DEPLOY_INFO = DeploymentModelPackage.eINSTANCE.getDeployment_RollbackDeployInfo();
        
        EReference DEPLOYMENT__PACKAGE_RESULT = DeploymentModelPackage.eINSTANCE.getDeployment_PackageResult();
        
        EClass DEPLOYMENT_HANDLE = DeploymentModelPackage.eINSTANCE.getDeploymentHandle();
        
        EClass DEPLOYMENT_HANDLE_FACADE = DeploymentModelPackage.eINSTANCE.getDeploymentHandleFacade();
        
        EClass DEPLOYMENT_FACADE = DeploymentModelPackage.eINSTANCE.getDeploymentFacade();
    }
}
