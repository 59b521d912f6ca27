package com.ibm.team.datawarehouse.common.internal.dto;

import com.ibm.team.datawarehouse.common.internal.dto.impl.DtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;

@SuppressWarnings("nls")
public interface DtoPackage extends EPackage {
    /**
     * The package name.
     * 

     */
	String eNAME = "dto";

    /**
     * The package namespace URI.
     * 

     */
	String eNS_URI = "com.ibm.team.datawarehouse.dto";

    /**
     * The package namespace name.
     * 

     */
	String eNS_PREFIX = "dto";

    /**
     * The singleton instance of the package.
     * 

     */
    DtoPackage eINSTANCE = DtoPackageImpl.init();

    /**
     * The meta object id for the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO <em>Snapshot Descriptor DTO</em>}' class.
     * 

     * @see com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO
     * @see com.ibm.team.datawarehouse.common.internal.dto.impl.DtoPackageImpl#getSnapshotDescriptorDTO()
     */
    int SNAPSHOT_DESCRIPTOR_DTO = 0;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * 

     */
	int SNAPSHOT_DESCRIPTOR_DTO__NAME = 0;

    /**
     * The feature id for the '<em><b>Enabled</b></em>' attribute.
     * 

     */
	int SNAPSHOT_DESCRIPTOR_DTO__ENABLED = 1;

    /**
     * The feature id for the '<em><b>User Id</b></em>' attribute.
     * 

     */
	int SNAPSHOT_DESCRIPTOR_DTO__USER_ID = 2;

    /**
     * The feature id for the '<em><b>Password</b></em>' attribute.
     * 

     */
	int SNAPSHOT_DESCRIPTOR_DTO__PASSWORD = 3;

    /**
     * The feature id for the '<em><b>Display Name</b></em>' attribute.
     * 

     */
	int SNAPSHOT_DESCRIPTOR_DTO__DISPLAY_NAME = 4;

    /**
     * The feature id for the '<em><b>Qualified Class Name</b></em>' attribute.
     * 

     */
	int SNAPSHOT_DESCRIPTOR_DTO__QUALIFIED_CLASS_NAME = 5;

    /**
     * The feature id for the '<em><b>Configurable</b></em>' attribute.
     * 

     */
	int SNAPSHOT_DESCRIPTOR_DTO__CONFIGURABLE = 6;

    /**
     * The number of structural features of the '<em>Snapshot Descriptor DTO</em>' class.
     * 

     */
	int SNAPSHOT_DESCRIPTOR_DTO__CURRENTLY_RUNNING = 7;

	int SNAPSHOT_DESCRIPTOR_DTO_FEATURE_COUNT = 8;

    /**
     * The meta object id for the '{@link com.ibm.team.datawarehouse.common.internal.dto.StatusDTO <em>Status DTO</em>}' class.
 
     * @see com.ibm.team.datawarehouse.common.internal.dto.StatusDTO
     * @see com.ibm.team.datawarehouse.common.internal.dto.impl.DtoPackageImpl#getStatusDTO()
     */
    int STATUS_DTO = 1;

    /**
     * The feature id for the '<em><b>Message</b></em>' attribute.
     * 

     */
	int STATUS_DTO__MESSAGE = 0;

    /**
     * The feature id for the '<em><b>Code</b></em>' attribute.
     * 

     */
	int STATUS_DTO__CODE = 1;

    /**
     * The feature id for the '<em><b>Interface Name</b></em>' attribute.
     * 

     */
	int STATUS_DTO__INTERFACE_NAME = 2;

    /**
     * The feature id for the '<em><b>Stacktrace</b></em>' attribute.
     * 

     */
	int STATUS_DTO__STACKTRACE = 3;

    /**
     * The feature id for the '<em><b>Id</b></em>' attribute.
     * 

     */
	int STATUS_DTO__ID = 4;

    /**
     * The number of structural features of the '<em>Status DTO</em>' class.
     * 

     */
	int STATUS_DTO_FEATURE_COUNT = 5;

	/**
     * The meta object id for the '{@link com.ibm.team.datawarehouse.common.internal.dto.StatusCode <em>Status Code</em>}' data type.
 
     * @see com.ibm.team.datawarehouse.common.internal.dto.StatusCode
     * @see com.ibm.team.datawarehouse.common.internal.dto.impl.DtoPackageImpl#getStatusCode()
     */
    int STATUS_CODE = 11;

    /**
     * The ids of the other classes, as the factory and the switch use them; 4 and 6 are the
     * facades of the ETL application data and job data.
     */
    int ETL_JOB_DTO = 2;

    int ETL_APPLICATION_DATA = 3;

    int ETL_JOB_DATA = 5;

    int STRING_TO_ETL_JOB_DATA_ENTRY = 7;

    int ETL_APPLICATIONS = 8;

    int DIAGNOSTICS_DTO = 9;

    int PRECEDENCE_DTO = 10;

	/**
     * Returns the meta object for class '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO <em>Snapshot Descriptor DTO</em>}'.
 
     * @return the meta object for class '<em>Snapshot Descriptor DTO</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO
     * @generated
     */
    EClass getSnapshotDescriptorDTO();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getName <em>Name</em>}'.
 
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getName()
     * @see #getSnapshotDescriptorDTO()
     */
    EAttribute getSnapshotDescriptorDTO_Name();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#isEnabled <em>Enabled</em>}'.
 
     * @return the meta object for the attribute '<em>Enabled</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#isEnabled()
     * @see #getSnapshotDescriptorDTO()
     */
	EAttribute getSnapshotDescriptorDTO_Enabled();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getUserId <em>User Id</em>}'.
 
     * @return the meta object for the attribute '<em>User Id</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getUserId()
     * @see #getSnapshotDescriptorDTO()
     */
	EAttribute getSnapshotDescriptorDTO_UserId();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getPassword <em>Password</em>}'.
 
     * @return the meta object for the attribute '<em>Password</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getPassword()
     * @see #getSnapshotDescriptorDTO()
     */
	EAttribute getSnapshotDescriptorDTO_Password();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getDisplayName <em>Display Name</em>}'.
 
     * @return the meta object for the attribute '<em>Display Name</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getDisplayName()
     * @see #getSnapshotDescriptorDTO()
     */
	EAttribute getSnapshotDescriptorDTO_DisplayName();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getQualifiedClassName <em>Qualified Class Name</em>}'.
 
     * @return the meta object for the attribute '<em>Qualified Class Name</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getQualifiedClassName()
     * @see #getSnapshotDescriptorDTO()
     */
	EAttribute getSnapshotDescriptorDTO_QualifiedClassName();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#isConfigurable <em>Configurable</em>}'.
 
     * @return the meta object for the attribute '<em>Configurable</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#isConfigurable()
     * @see #getSnapshotDescriptorDTO()
     */
	EAttribute getSnapshotDescriptorDTO_Configurable();

	/**
     * Returns the meta object for class '{@link com.ibm.team.datawarehouse.common.internal.dto.StatusDTO <em>Status DTO</em>}'.
 
     * @return the meta object for class '<em>Status DTO</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.StatusDTO
     * @generated
     */
    EClass getStatusDTO();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.common.internal.dto.StatusDTO#getMessage <em>Message</em>}'.
 
     * @return the meta object for the attribute '<em>Message</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.StatusDTO#getMessage()
     * @see #getStatusDTO()
     */
    EAttribute getStatusDTO_Message();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.common.internal.dto.StatusDTO#getCode <em>Code</em>}'.

     * @return the meta object for the attribute '<em>Code</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.StatusDTO#getCode()
     * @see #getStatusDTO()
     */
    EAttribute getStatusDTO_Code();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.common.internal.dto.StatusDTO#getInterfaceName <em>Interface Name</em>}'.
 
     * @return the meta object for the attribute '<em>Interface Name</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.StatusDTO#getInterfaceName()
     * @see #getStatusDTO()
     */
    EAttribute getStatusDTO_InterfaceName();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.common.internal.dto.StatusDTO#getStacktrace <em>Stacktrace</em>}'.
 
     * @return the meta object for the attribute '<em>Stacktrace</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.StatusDTO#getStacktrace()
     * @see #getStatusDTO()
     */
    EAttribute getStatusDTO_Stacktrace();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.common.internal.dto.StatusDTO#getId <em>Id</em>}'.
 
     * @return the meta object for the attribute '<em>Id</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.StatusDTO#getId()
     * @see #getStatusDTO()
     */
    EAttribute getStatusDTO_Id();

    /**
     * Returns the meta object for enum '{@link com.ibm.team.datawarehouse.common.internal.dto.StatusCode <em>Status Code</em>}'.
 
     * @return the meta object for enum '<em>Status Code</em>'.
     * @see com.ibm.team.datawarehouse.common.internal.dto.StatusCode
     * @generated
     */
    EEnum getStatusCode();

    EClass getEtlJobDTO();

    EClass getEtlApplicationData();

    EClass getEtlJobData();

    EClass getStringToEtlJobDataEntry();

    EClass getEtlApplications();

    EClass getDiagnosticsDTO();

    EClass getPrecedenceDTO();

	/**
     * Returns the factory that creates the instances of the model.
 

     * @return the factory that creates the instances of the model.
     */
	DtoFactory getDtoFactory();

    /**
     * <!-- begin-user-doc -->
     * Defines literals for the meta objects that represent
     * <ul>
     *   <li>each class,</li>
     *   <li>each feature of each class,</li>
     *   <li>each operation of each class,</li>
     *   <li>each enum,</li>
     *   <li>and each data type</li>
     * </ul>
     * 
     * <!-- end-user-doc -->
     */
	interface Literals {
        /**

         * The meta object literal for the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO <em>Snapshot Descriptor DTO</em>}' class.
 
         * @see com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO
         * @see com.ibm.team.datawarehouse.common.internal.dto.impl.DtoPackageImpl#getSnapshotDescriptorDTO()
         * @generated
         */
		EClass SNAPSHOT_DESCRIPTOR_DTO = eINSTANCE.getSnapshotDescriptorDTO();

		/**
         * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
 

         * @generated
         */
		EAttribute SNAPSHOT_DESCRIPTOR_DTO__NAME = eINSTANCE.getSnapshotDescriptorDTO_Name();

		/**
         * The meta object literal for the '<em><b>Enabled</b></em>' attribute feature.
 

         * @generated
         */
		EAttribute SNAPSHOT_DESCRIPTOR_DTO__ENABLED = eINSTANCE.getSnapshotDescriptorDTO_Enabled();

		/**
         * The meta object literal for the '<em><b>User Id</b></em>' attribute feature.
 

         * @generated
         */
		EAttribute SNAPSHOT_DESCRIPTOR_DTO__USER_ID = eINSTANCE.getSnapshotDescriptorDTO_UserId();

		/**
         * The meta object literal for the '<em><b>Password</b></em>' attribute feature.
 

         * @generated
         */
		EAttribute SNAPSHOT_DESCRIPTOR_DTO__PASSWORD = eINSTANCE.getSnapshotDescriptorDTO_Password();

		/**
         * The meta object literal for the '<em><b>Display Name</b></em>' attribute feature.
 

         * @generated
         */
		EAttribute SNAPSHOT_DESCRIPTOR_DTO__DISPLAY_NAME = eINSTANCE.getSnapshotDescriptorDTO_DisplayName();

		/**
         * The meta object literal for the '<em><b>Qualified Class Name</b></em>' attribute feature.
 

         * @generated
         */
		EAttribute SNAPSHOT_DESCRIPTOR_DTO__QUALIFIED_CLASS_NAME = eINSTANCE.getSnapshotDescriptorDTO_QualifiedClassName();

		/**
         * The meta object literal for the '<em><b>Configurable</b></em>' attribute feature.
 

         * @generated
         */
		EAttribute SNAPSHOT_DESCRIPTOR_DTO__CONFIGURABLE = eINSTANCE.getSnapshotDescriptorDTO_Configurable();

		/**
         * The meta object literal for the '{@link com.ibm.team.datawarehouse.common.internal.dto.StatusDTO <em>Status DTO</em>}' class.
 
         * @see com.ibm.team.datawarehouse.common.internal.dto.StatusDTO
         * @see com.ibm.team.datawarehouse.common.internal.dto.impl.DtoPackageImpl#getStatusDTO()
         * @generated
         */
		EClass STATUS_DTO = eINSTANCE.getStatusDTO();

		/**
         * The meta object literal for the '<em><b>Message</b></em>' attribute feature.
 

         * @generated
         */
		EAttribute STATUS_DTO__MESSAGE = eINSTANCE.getStatusDTO_Message();

		/**
         * The meta object literal for the '<em><b>Code</b></em>' attribute feature.
 

         * @generated
         */
		EAttribute STATUS_DTO__CODE = eINSTANCE.getStatusDTO_Code();

		/**
         * The meta object literal for the '<em><b>Interface Name</b></em>' attribute feature.
 

         * @generated
         */
		EAttribute STATUS_DTO__INTERFACE_NAME = eINSTANCE.getStatusDTO_InterfaceName();

		/**
         * The meta object literal for the '<em><b>Stacktrace</b></em>' attribute feature.
 

         * @generated
         */
		EAttribute STATUS_DTO__STACKTRACE = eINSTANCE.getStatusDTO_Stacktrace();

		/**
         * The meta object literal for the '<em><b>Id</b></em>' attribute feature.
 

         * @generated
         */
		EAttribute STATUS_DTO__ID = eINSTANCE.getStatusDTO_Id();

		/**
         * The meta object literal for the '{@link com.ibm.team.datawarehouse.common.internal.dto.StatusCode <em>Status Code</em>}' enum.
 
         * @see com.ibm.team.datawarehouse.common.internal.dto.StatusCode
         * @see com.ibm.team.datawarehouse.common.internal.dto.impl.DtoPackageImpl#getStatusCode()
         * @generated
         */
		EEnum STATUS_CODE = eINSTANCE.getStatusCode();

		EClass ETL_JOB_DTO = eINSTANCE.getEtlJobDTO();

		EClass ETL_APPLICATION_DATA = eINSTANCE.getEtlApplicationData();

		EClass ETL_JOB_DATA = eINSTANCE.getEtlJobData();

		EClass STRING_TO_ETL_JOB_DATA_ENTRY = eINSTANCE.getStringToEtlJobDataEntry();

		EClass ETL_APPLICATIONS = eINSTANCE.getEtlApplications();

		EClass DIAGNOSTICS_DTO = eINSTANCE.getDiagnosticsDTO();

		EClass PRECEDENCE_DTO = eINSTANCE.getPrecedenceDTO();

	}

} // DtoPackage
