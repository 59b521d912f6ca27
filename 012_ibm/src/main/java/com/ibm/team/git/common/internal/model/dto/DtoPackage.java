package com.ibm.team.git.common.internal.model.dto;

import com.ibm.team.git.common.internal.model.dto.impl.DtoPackageImpl;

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
 * @see com.ibm.team.git.common.internal.model.dto.DtoFactory
 * @model kind="package"
 *        annotation="teamCsdl.git.dto csdl.naming='git_dto'"
 * @generated
 */
public interface DtoPackage extends EPackage
{
   /**
    * The package name.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    */
   String eNAME = "dto";

   /**
    * The package namespace URI.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    */
   String eNS_URI = "com.ibm.team.git.model.dto";

   /**
    * The package namespace name.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    */
   String eNS_PREFIX = "git_dto";

   /**
    * The singleton instance of the package.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    */
   DtoPackage eINSTANCE = DtoPackageImpl.init();

   /**
    * The meta object id for the '{@link com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl <em>Git Repository Descriptor DTO</em>}' class.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @see com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl
    * @see com.ibm.team.git.common.internal.model.dto.impl.DtoPackageImpl#getGitRepositoryDescriptorDTO()
    * @generated
    */
   int GIT_REPOSITORY_DESCRIPTOR_DTO = 0;

   /**
    * The feature id for the '<em><b>Name</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REPOSITORY_DESCRIPTOR_DTO__NAME = 0;

   /**
    * The feature id for the '<em><b>Description</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REPOSITORY_DESCRIPTOR_DTO__DESCRIPTION = 1;

   /**
    * The feature id for the '<em><b>Url</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REPOSITORY_DESCRIPTOR_DTO__URL = 2;

   /**
    * The feature id for the '<em><b>Key</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REPOSITORY_DESCRIPTOR_DTO__KEY = 3;

   /**
    * The feature id for the '<em><b>Owner</b></em>' reference.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER = 4;

   /**
    * The feature id for the '<em><b>Ref Descriptors</b></em>' containment reference list.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REPOSITORY_DESCRIPTOR_DTO__REF_DESCRIPTORS = 5;

   /**
    * The feature id for the '<em><b>Configuration Data</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REPOSITORY_DESCRIPTOR_DTO__CONFIGURATION_DATA = 6;

   /**
    * The feature id for the '<em><b>Message</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REPOSITORY_DESCRIPTOR_DTO__MESSAGE = 7;

   /**
    * The feature id for the '<em><b>Owner Name</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER_NAME = 8;

   /**
    * The feature id for the '<em><b>Owner Item Id</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER_ITEM_ID = 9;

   /**
    * The feature id for the '<em><b>Is Owner Pa</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REPOSITORY_DESCRIPTOR_DTO__IS_OWNER_PA = 10;

   /**
    * The number of structural features of the '<em>Git Repository Descriptor DTO</em>' class.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REPOSITORY_DESCRIPTOR_DTO_FEATURE_COUNT = 11;

   /**
    * The meta object id for the '{@link com.ibm.team.git.common.internal.model.dto.impl.GitRefDescriptorDTOImpl <em>Git Ref Descriptor DTO</em>}' class.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @see com.ibm.team.git.common.internal.model.dto.impl.GitRefDescriptorDTOImpl
    * @see com.ibm.team.git.common.internal.model.dto.impl.DtoPackageImpl#getGitRefDescriptorDTO()
    * @generated
    */
   int GIT_REF_DESCRIPTOR_DTO = 1;

   /**
    * The feature id for the '<em><b>Ref Name</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REF_DESCRIPTOR_DTO__REF_NAME = 0;

   /**
    * The feature id for the '<em><b>Ref Id</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REF_DESCRIPTOR_DTO__REF_ID = 1;

   /**
    * The feature id for the '<em><b>Description</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REF_DESCRIPTOR_DTO__DESCRIPTION = 2;

   /**
    * The feature id for the '<em><b>Owner</b></em>' reference.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REF_DESCRIPTOR_DTO__OWNER = 3;

   /**
    * The number of structural features of the '<em>Git Ref Descriptor DTO</em>' class.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    * @ordered
    */
   int GIT_REF_DESCRIPTOR_DTO_FEATURE_COUNT = 4;


   /**
    * Returns the meta object for class '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO <em>Git Repository Descriptor DTO</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for class '<em>Git Repository Descriptor DTO</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO
    * @generated
    */
   EClass getGitRepositoryDescriptorDTO();

   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getName <em>Name</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Name</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getName()
    * @see #getGitRepositoryDescriptorDTO()
    * @generated
    */
   EAttribute getGitRepositoryDescriptorDTO_Name();

   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getDescription <em>Description</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Description</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getDescription()
    * @see #getGitRepositoryDescriptorDTO()
    * @generated
    */
   EAttribute getGitRepositoryDescriptorDTO_Description();

   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getUrl <em>Url</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Url</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getUrl()
    * @see #getGitRepositoryDescriptorDTO()
    * @generated
    */
   EAttribute getGitRepositoryDescriptorDTO_Url();

   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getKey <em>Key</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Key</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getKey()
    * @see #getGitRepositoryDescriptorDTO()
    * @generated
    */
   EAttribute getGitRepositoryDescriptorDTO_Key();

   /**
    * Returns the meta object for the reference '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwner <em>Owner</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the reference '<em>Owner</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwner()
    * @see #getGitRepositoryDescriptorDTO()
    * @generated
    */
   EReference getGitRepositoryDescriptorDTO_Owner();

   /**
    * Returns the meta object for the containment reference list '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getRefDescriptors <em>Ref Descriptors</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the containment reference list '<em>Ref Descriptors</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getRefDescriptors()
    * @see #getGitRepositoryDescriptorDTO()
    * @generated
    */
   EReference getGitRepositoryDescriptorDTO_RefDescriptors();

   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getConfigurationData <em>Configuration Data</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Configuration Data</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getConfigurationData()
    * @see #getGitRepositoryDescriptorDTO()
    * @generated
    */
   EAttribute getGitRepositoryDescriptorDTO_ConfigurationData();

   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getMessage <em>Message</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Message</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getMessage()
    * @see #getGitRepositoryDescriptorDTO()
    * @generated
    */
   EAttribute getGitRepositoryDescriptorDTO_Message();

   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwnerName <em>Owner Name</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Owner Name</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwnerName()
    * @see #getGitRepositoryDescriptorDTO()
    * @generated
    */
   EAttribute getGitRepositoryDescriptorDTO_OwnerName();

   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwnerItemId <em>Owner Item Id</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Owner Item Id</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwnerItemId()
    * @see #getGitRepositoryDescriptorDTO()
    * @generated
    */
   EAttribute getGitRepositoryDescriptorDTO_OwnerItemId();

   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#isIsOwnerPa <em>Is Owner Pa</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Is Owner Pa</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#isIsOwnerPa()
    * @see #getGitRepositoryDescriptorDTO()
    * @generated
    */
   EAttribute getGitRepositoryDescriptorDTO_IsOwnerPa();

   /**
    * Returns the meta object for class '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO <em>Git Ref Descriptor DTO</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for class '<em>Git Ref Descriptor DTO</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO
    * @generated
    */
   EClass getGitRefDescriptorDTO();

   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getRefName <em>Ref Name</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Ref Name</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getRefName()
    * @see #getGitRefDescriptorDTO()
    * @generated
    */
   EAttribute getGitRefDescriptorDTO_RefName();

   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getRefId <em>Ref Id</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Ref Id</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getRefId()
    * @see #getGitRefDescriptorDTO()
    * @generated
    */
   EAttribute getGitRefDescriptorDTO_RefId();

   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getDescription <em>Description</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Description</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getDescription()
    * @see #getGitRefDescriptorDTO()
    * @generated
    */
   EAttribute getGitRefDescriptorDTO_Description();

   /**
    * Returns the meta object for the reference '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getOwner <em>Owner</em>}'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the meta object for the reference '<em>Owner</em>'.
    * @see com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getOwner()
    * @see #getGitRefDescriptorDTO()
    * @generated
    */
   EReference getGitRefDescriptorDTO_Owner();

   /**
    * Returns the factory that creates the instances of the model.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the factory that creates the instances of the model.
    * @generated
    */
   DtoFactory getDtoFactory();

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
   interface Literals
   {
      /**
       * The meta object literal for the '{@link com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl <em>Git Repository Descriptor DTO</em>}' class.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @see com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl
       * @see com.ibm.team.git.common.internal.model.dto.impl.DtoPackageImpl#getGitRepositoryDescriptorDTO()
       * @generated
       */
      EClass GIT_REPOSITORY_DESCRIPTOR_DTO = eINSTANCE.getGitRepositoryDescriptorDTO();

      /**
       * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__NAME = eINSTANCE.getGitRepositoryDescriptorDTO_Name();

      /**
       * The meta object literal for the '<em><b>Description</b></em>' attribute feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__DESCRIPTION = eINSTANCE.getGitRepositoryDescriptorDTO_Description();

      /**
       * The meta object literal for the '<em><b>Url</b></em>' attribute feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__URL = eINSTANCE.getGitRepositoryDescriptorDTO_Url();

      /**
       * The meta object literal for the '<em><b>Key</b></em>' attribute feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__KEY = eINSTANCE.getGitRepositoryDescriptorDTO_Key();

      /**
       * The meta object literal for the '<em><b>Owner</b></em>' reference feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EReference GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER = eINSTANCE.getGitRepositoryDescriptorDTO_Owner();

      /**
       * The meta object literal for the '<em><b>Ref Descriptors</b></em>' containment reference list feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EReference GIT_REPOSITORY_DESCRIPTOR_DTO__REF_DESCRIPTORS = eINSTANCE.getGitRepositoryDescriptorDTO_RefDescriptors();

      /**
       * The meta object literal for the '<em><b>Configuration Data</b></em>' attribute feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__CONFIGURATION_DATA = eINSTANCE.getGitRepositoryDescriptorDTO_ConfigurationData();

      /**
       * The meta object literal for the '<em><b>Message</b></em>' attribute feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__MESSAGE = eINSTANCE.getGitRepositoryDescriptorDTO_Message();

      /**
       * The meta object literal for the '<em><b>Owner Name</b></em>' attribute feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER_NAME = eINSTANCE.getGitRepositoryDescriptorDTO_OwnerName();

      /**
       * The meta object literal for the '<em><b>Owner Item Id</b></em>' attribute feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER_ITEM_ID = eINSTANCE.getGitRepositoryDescriptorDTO_OwnerItemId();

      /**
       * The meta object literal for the '<em><b>Is Owner Pa</b></em>' attribute feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__IS_OWNER_PA = eINSTANCE.getGitRepositoryDescriptorDTO_IsOwnerPa();

      /**
       * The meta object literal for the '{@link com.ibm.team.git.common.internal.model.dto.impl.GitRefDescriptorDTOImpl <em>Git Ref Descriptor DTO</em>}' class.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @see com.ibm.team.git.common.internal.model.dto.impl.GitRefDescriptorDTOImpl
       * @see com.ibm.team.git.common.internal.model.dto.impl.DtoPackageImpl#getGitRefDescriptorDTO()
       * @generated
       */
      EClass GIT_REF_DESCRIPTOR_DTO = eINSTANCE.getGitRefDescriptorDTO();

      /**
       * The meta object literal for the '<em><b>Ref Name</b></em>' attribute feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EAttribute GIT_REF_DESCRIPTOR_DTO__REF_NAME = eINSTANCE.getGitRefDescriptorDTO_RefName();

      /**
       * The meta object literal for the '<em><b>Ref Id</b></em>' attribute feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EAttribute GIT_REF_DESCRIPTOR_DTO__REF_ID = eINSTANCE.getGitRefDescriptorDTO_RefId();

      /**
       * The meta object literal for the '<em><b>Description</b></em>' attribute feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EAttribute GIT_REF_DESCRIPTOR_DTO__DESCRIPTION = eINSTANCE.getGitRefDescriptorDTO_Description();

      /**
       * The meta object literal for the '<em><b>Owner</b></em>' reference feature.
       * <!-- begin-user-doc -->
       * <!-- end-user-doc -->
       * @generated
       */
      EReference GIT_REF_DESCRIPTOR_DTO__OWNER = eINSTANCE.getGitRefDescriptorDTO_Owner();

   }

} //DtoPackage
