package com.ibm.team.qp.web.dtos;

import com.ibm.team.qp.web.dtos.impl.DtosPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.qp.web.dtos.DtosFactory
 * @model kind="package"
 * @generated
 */
public interface DtosPackage extends EPackage {
    /**
     * The package name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNAME = "dtos"; //$NON-NLS-1$

    /**
     * The package namespace URI.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_URI = "com.ibm.team.qp.cql.workitem.web.dtos"; //$NON-NLS-1$

    /**
     * The package namespace name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_PREFIX = "web.dtos"; //$NON-NLS-1$

    /**
     * The singleton instance of the package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    DtosPackage eINSTANCE = DtosPackageImpl.init();

    /**
     * The meta object id for the '{@link com.ibm.team.qp.web.dtos.impl.ProjectDtoImpl <em>Project Dto</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.qp.web.dtos.impl.ProjectDtoImpl
     * @see com.ibm.team.qp.web.dtos.impl.DtosPackageImpl#getProjectDto()
     * @generated
     */
    int PROJECT_DTO = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PROJECT_DTO__ITEM_ID = 0;

    /**
     * The feature id for the '<em><b>Label</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PROJECT_DTO__LABEL = 1;

    /**
     * The feature id for the '<em><b>Url</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PROJECT_DTO__URL = 2;

    /**
     * The feature id for the '<em><b>Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PROJECT_DTO__ID = 3;

    /**
     * The feature id for the '<em><b>My Project</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PROJECT_DTO__MY_PROJECT = 4;

    /**
     * The number of structural features of the '<em>Project Dto</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PROJECT_DTO_FEATURE_COUNT = 5;

    /**
     * The meta object id for the '{@link com.ibm.team.qp.web.dtos.impl.ProjectConfigurationDtoImpl <em>Project Configuration Dto</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.qp.web.dtos.impl.ProjectConfigurationDtoImpl
     * @see com.ibm.team.qp.web.dtos.impl.DtosPackageImpl#getProjectConfigurationDto()
     * @generated
     */
    int PROJECT_CONFIGURATION_DTO = 1;

    /**
     * The feature id for the '<em><b>Configuration</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PROJECT_CONFIGURATION_DTO__CONFIGURATION = 0;

    /**
     * The feature id for the '<em><b>Synchronize Time Tracking</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PROJECT_CONFIGURATION_DTO__SYNCHRONIZE_TIME_TRACKING = 1;

    /**
     * The number of structural features of the '<em>Project Configuration Dto</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PROJECT_CONFIGURATION_DTO_FEATURE_COUNT = 2;

    /**
     * Returns the meta object for class '{@link com.ibm.team.qp.web.dtos.ProjectDto <em>Project Dto</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Project Dto</em>'.
     * @see com.ibm.team.qp.web.dtos.ProjectDto
     * @generated
     */
    EClass getProjectDto();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.qp.web.dtos.ProjectDto#getItemId <em>Item Id</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Item Id</em>'.
     * @see com.ibm.team.qp.web.dtos.ProjectDto#getItemId()
     * @see #getProjectDto()
     * @generated
     */
    EAttribute getProjectDto_ItemId();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.qp.web.dtos.ProjectDto#getLabel <em>Label</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Label</em>'.
     * @see com.ibm.team.qp.web.dtos.ProjectDto#getLabel()
     * @see #getProjectDto()
     * @generated
     */
    EAttribute getProjectDto_Label();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.qp.web.dtos.ProjectDto#getUrl <em>Url</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Url</em>'.
     * @see com.ibm.team.qp.web.dtos.ProjectDto#getUrl()
     * @see #getProjectDto()
     * @generated
     */
    EAttribute getProjectDto_Url();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.qp.web.dtos.ProjectDto#getId <em>Id</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Id</em>'.
     * @see com.ibm.team.qp.web.dtos.ProjectDto#getId()
     * @see #getProjectDto()
     * @generated
     */
    EAttribute getProjectDto_Id();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.qp.web.dtos.ProjectDto#isMyProject <em>My Project</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>My Project</em>'.
     * @see com.ibm.team.qp.web.dtos.ProjectDto#isMyProject()
     * @see #getProjectDto()
     * @generated
     */
    EAttribute getProjectDto_MyProject();

    /**
     * Returns the meta object for class '{@link com.ibm.team.qp.web.dtos.ProjectConfigurationDto <em>Project Configuration Dto</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Project Configuration Dto</em>'.
     * @see com.ibm.team.qp.web.dtos.ProjectConfigurationDto
     * @generated
     */
    EClass getProjectConfigurationDto();

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.qp.web.dtos.ProjectConfigurationDto#getConfiguration <em>Configuration</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the reference '<em>Configuration</em>'.
     * @see com.ibm.team.qp.web.dtos.ProjectConfigurationDto#getConfiguration()
     * @see #getProjectConfigurationDto()
     * @generated
     */
    EReference getProjectConfigurationDto_Configuration();

    EAttribute getProjectConfigurationDto_SynchronizeTimeTracking();

    /**
     * Returns the factory that creates the instances of the model.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the factory that creates the instances of the model.
     * @generated
     */
    DtosFactory getDtosFactory();

    /**
     * <!-- begin-user-doc -->
     * Defines literals for the meta objects that represent
     * <ul>
     *   <li>each class,</li>
     *   <li>each feature of each class,</li>
     *   <li>each enum,</li>
     *   <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     * @generated
     */
    interface Literals {
        /**
         * The meta object literal for the '{@link com.ibm.team.qp.web.dtos.impl.ProjectDtoImpl <em>Project Dto</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.qp.web.dtos.impl.ProjectDtoImpl
         * @see com.ibm.team.qp.web.dtos.impl.DtosPackageImpl#getProjectDto()
         * @generated
         */
        EClass PROJECT_DTO = eINSTANCE.getProjectDto();

        /**
         * The meta object literal for the '<em><b>Item Id</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute PROJECT_DTO__ITEM_ID = eINSTANCE.getProjectDto_ItemId();

        /**
         * The meta object literal for the '<em><b>Label</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute PROJECT_DTO__LABEL = eINSTANCE.getProjectDto_Label();

        /**
         * The meta object literal for the '<em><b>Url</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute PROJECT_DTO__URL = eINSTANCE.getProjectDto_Url();

        /**
         * The meta object literal for the '<em><b>Id</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute PROJECT_DTO__ID = eINSTANCE.getProjectDto_Id();

        /**
         * The meta object literal for the '<em><b>My Project</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute PROJECT_DTO__MY_PROJECT = eINSTANCE.getProjectDto_MyProject();

        /**
         * The meta object literal for the '{@link com.ibm.team.qp.web.dtos.impl.ProjectConfigurationDtoImpl <em>Project Configuration Dto</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.qp.web.dtos.impl.ProjectConfigurationDtoImpl
         * @see com.ibm.team.qp.web.dtos.impl.DtosPackageImpl#getProjectConfigurationDto()
         * @generated
         */
        EClass PROJECT_CONFIGURATION_DTO = eINSTANCE.getProjectConfigurationDto();

        /**
         * The meta object literal for the '<em><b>Configuration</b></em>' reference feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EReference PROJECT_CONFIGURATION_DTO__CONFIGURATION = eINSTANCE.getProjectConfigurationDto_Configuration();

        EAttribute PROJECT_CONFIGURATION_DTO__SYNCHRONIZE_TIME_TRACKING = eINSTANCE
                .getProjectConfigurationDto_SynchronizeTimeTracking();

    }

} //DtosPackage
