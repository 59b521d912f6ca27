package com.ibm.team.scm.oslc.common.internal.dto;

import com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The <b>Package</b> for the model. It contains accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * 
 * @see com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoFactory
 */
public interface ScmOslcDtoPackage extends EPackage {
	/**
	 * The package name.
	 */
	String eNAME = "internal";

	/**
	 * The package namespace URI.
	 */
	String eNS_URI = "com.ibm.team.scm.oslc.dto";

	/**
	 * The package namespace name.
	 */
	String eNS_PREFIX = "scm.OslcDTO";

	/**
	 * The singleton instance of the package.
	 */
	ScmOslcDtoPackage eINSTANCE = ScmOslcDtoPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcProcessAreaDTOImpl <em>Process Area DTO</em>}' class.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcProcessAreaDTOImpl
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl#getOslcProcessAreaDTO()
	 */
	int OSLC_PROCESS_AREA_DTO = 0;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int OSLC_PROCESS_AREA_DTO__NAME = 0;

	/**
	 * The feature id for the '<em><b>Item ID</b></em>' attribute.
	 */
	int OSLC_PROCESS_AREA_DTO__ITEM_ID = 1;

	/**
	 * The number of structural features of the '<em>Process Area DTO</em>' class.
	 */
	int OSLC_PROCESS_AREA_DTO_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmConfigurationDTOImpl <em>Scm Configuration DTO</em>}' class.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmConfigurationDTOImpl
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl#getOslcScmConfigurationDTO()
	 */
	int OSLC_SCM_CONFIGURATION_DTO = 1;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int OSLC_SCM_CONFIGURATION_DTO__NAME = 0;

	/**
	 * The feature id for the '<em><b>Uri</b></em>' attribute.
	 */
	int OSLC_SCM_CONFIGURATION_DTO__URI = 1;

	/**
	 * The feature id for the '<em><b>Item Kind</b></em>' attribute.
	 */
	int OSLC_SCM_CONFIGURATION_DTO__ITEM_KIND = 2;

	/**
	 * The number of structural features of the '<em>Scm Configuration DTO</em>' class.
	 */
	int OSLC_SCM_CONFIGURATION_DTO_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmComponentDTOImpl <em>Scm Component DTO</em>}' class.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmComponentDTOImpl
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl#getOslcScmComponentDTO()
	 */
	int OSLC_SCM_COMPONENT_DTO = 2;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int OSLC_SCM_COMPONENT_DTO__NAME = 0;

	/**
	 * The feature id for the '<em><b>Item ID</b></em>' attribute.
	 */
	int OSLC_SCM_COMPONENT_DTO__ITEM_ID = 1;

	/**
	 * The number of structural features of the '<em>Scm Component DTO</em>' class.
	 */
	int OSLC_SCM_COMPONENT_DTO_FEATURE_COUNT = 2;

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO <em>Process Area DTO</em>}'.
	 * @return the meta object for class '<em>Process Area DTO</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO
	 */
	EClass getOslcProcessAreaDTO();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO#getName <em>Name</em>}'.
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO#getName()
	 * @see #getOslcProcessAreaDTO()
	 */
	EAttribute getOslcProcessAreaDTO_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO#getItemID <em>Item ID</em>}'.
	 * @return the meta object for the attribute '<em>Item ID</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO#getItemID()
	 * @see #getOslcProcessAreaDTO()
	 */
	EAttribute getOslcProcessAreaDTO_ItemID();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO <em>Scm Configuration DTO</em>}'.
	 * @return the meta object for class '<em>Scm Configuration DTO</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO
	 */
	EClass getOslcScmConfigurationDTO();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO#getName <em>Name</em>}'.
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO#getName()
	 * @see #getOslcScmConfigurationDTO()
	 */
	EAttribute getOslcScmConfigurationDTO_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO#getUri <em>Uri</em>}'.
	 * @return the meta object for the attribute '<em>Uri</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO#getUri()
	 * @see #getOslcScmConfigurationDTO()
	 */
	EAttribute getOslcScmConfigurationDTO_Uri();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO#getItemKind <em>Item Kind</em>}'.
	 * @return the meta object for the attribute '<em>Item Kind</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO#getItemKind()
	 * @see #getOslcScmConfigurationDTO()
	 */
	EAttribute getOslcScmConfigurationDTO_ItemKind();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO <em>Scm Component DTO</em>}'.
	 * @return the meta object for class '<em>Scm Component DTO</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO
	 */
	EClass getOslcScmComponentDTO();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO#getName <em>Name</em>}'.
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO#getName()
	 * @see #getOslcScmComponentDTO()
	 */
	EAttribute getOslcScmComponentDTO_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO#getItemID <em>Item ID</em>}'.
	 * @return the meta object for the attribute '<em>Item ID</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO#getItemID()
	 * @see #getOslcScmComponentDTO()
	 */
	EAttribute getOslcScmComponentDTO_ItemID();

	/**
	 * Returns the factory that creates the instances of the model.
	 * @return the factory that creates the instances of the model.
	 */
	ScmOslcDtoFactory getScmOslcDtoFactory();

	/**
	 * Defines literals for the meta objects that represent
	 * <ul>
	 * <li>each class,</li>
	 * <li>each feature of each class,</li>
	 * <li>each operation of each class,</li>
	 * <li>each enum,</li>
	 * <li>and each data type</li>
	 * </ul>
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcProcessAreaDTOImpl <em>Process Area DTO</em>}' class.
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcProcessAreaDTOImpl
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl#getOslcProcessAreaDTO()
		 */
		EClass OSLC_PROCESS_AREA_DTO = eINSTANCE.getOslcProcessAreaDTO();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 */
		EAttribute OSLC_PROCESS_AREA_DTO__NAME = eINSTANCE.getOslcProcessAreaDTO_Name();

		/**
		 * The meta object literal for the '<em><b>Item ID</b></em>' attribute feature.
		 */
		EAttribute OSLC_PROCESS_AREA_DTO__ITEM_ID = eINSTANCE.getOslcProcessAreaDTO_ItemID();

		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmConfigurationDTOImpl <em>Scm Configuration DTO</em>}' class.
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmConfigurationDTOImpl
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl#getOslcScmConfigurationDTO()
		 */
		EClass OSLC_SCM_CONFIGURATION_DTO = eINSTANCE.getOslcScmConfigurationDTO();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 */
		EAttribute OSLC_SCM_CONFIGURATION_DTO__NAME = eINSTANCE.getOslcScmConfigurationDTO_Name();

		/**
		 * The meta object literal for the '<em><b>Uri</b></em>' attribute feature.
		 */
		EAttribute OSLC_SCM_CONFIGURATION_DTO__URI = eINSTANCE.getOslcScmConfigurationDTO_Uri();

		/**
		 * The meta object literal for the '<em><b>Item Kind</b></em>' attribute feature.
		 */
		EAttribute OSLC_SCM_CONFIGURATION_DTO__ITEM_KIND = eINSTANCE.getOslcScmConfigurationDTO_ItemKind();

		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmComponentDTOImpl <em>Scm Component DTO</em>}' class.
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmComponentDTOImpl
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl#getOslcScmComponentDTO()
		 */
		EClass OSLC_SCM_COMPONENT_DTO = eINSTANCE.getOslcScmComponentDTO();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 */
		EAttribute OSLC_SCM_COMPONENT_DTO__NAME = eINSTANCE.getOslcScmComponentDTO_Name();

		/**
		 * The meta object literal for the '<em><b>Item ID</b></em>' attribute feature.
		 */
		EAttribute OSLC_SCM_COMPONENT_DTO__ITEM_ID = eINSTANCE.getOslcScmComponentDTO_ItemID();

	}

} //ScmOslcDtoPackage
