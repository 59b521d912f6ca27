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
 *   <li>and each feature of each class</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.git.common.internal.model.dto.DtoFactory
 * @generated
 */
public interface DtoPackage extends EPackage {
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
	 * The meta object id for the '{@link com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl <em>Repository Descriptor DTO</em>}' class.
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
	 * The feature id for the '<em><b>Ref Descriptors</b></em>' reference list.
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
	 * The feature id for the '<em><b>Secret Key</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int GIT_REPOSITORY_DESCRIPTOR_DTO__SECRET_KEY = 8;

	/**
	 * The feature id for the '<em><b>Owner Present</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER_PRESENT = 9;

	/**
	 * The number of structural features of the '<em>Repository Descriptor DTO</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int GIT_REPOSITORY_DESCRIPTOR_DTO_FEATURE_COUNT = 10;

	/**
	 * The meta object id for the '{@link com.ibm.team.git.common.internal.model.dto.impl.GitRefDescriptorDTOImpl <em>Ref Descriptor DTO</em>}' class.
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
	 * The number of structural features of the '<em>Ref Descriptor DTO</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int GIT_REF_DESCRIPTOR_DTO_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.ibm.team.git.common.internal.model.dto.impl.WorkItemCommitLinksUpdateReportImpl <em>Work Item Commit Links Update Report</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.git.common.internal.model.dto.impl.WorkItemCommitLinksUpdateReportImpl
	 * @see com.ibm.team.git.common.internal.model.dto.impl.DtoPackageImpl#getWorkItemCommitLinksUpdateReport()
	 * @generated
	 */
	int WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT = 2;

	/**
	 * The feature id for the '<em><b>Link Failures</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__LINK_FAILURES = 0;

	/**
	 * The feature id for the '<em><b>Unlink Failures</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__UNLINK_FAILURES = 1;

	/**
	 * The number of structural features of the '<em>Work Item Commit Links Update Report</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.ibm.team.git.common.internal.model.dto.impl.WorkItemCommitMessageTupleImpl <em>Work Item Commit Message Tuple</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.git.common.internal.model.dto.impl.WorkItemCommitMessageTupleImpl
	 * @see com.ibm.team.git.common.internal.model.dto.impl.DtoPackageImpl#getWorkItemCommitMessageTuple()
	 * @generated
	 */
	int WORK_ITEM_COMMIT_MESSAGE_TUPLE = 3;

	/**
	 * The feature id for the '<em><b>Commit Sha1</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int WORK_ITEM_COMMIT_MESSAGE_TUPLE__COMMIT_SHA1 = 0;

	/**
	 * The feature id for the '<em><b>Wi Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int WORK_ITEM_COMMIT_MESSAGE_TUPLE__WI_ID = 1;

	/**
	 * The feature id for the '<em><b>Message</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int WORK_ITEM_COMMIT_MESSAGE_TUPLE__MESSAGE = 2;

	/**
	 * The number of structural features of the '<em>Work Item Commit Message Tuple</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int WORK_ITEM_COMMIT_MESSAGE_TUPLE_FEATURE_COUNT = 3;


	/**
	 * Returns the meta object for class '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO <em>Repository Descriptor DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Repository Descriptor DTO</em>'.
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
	 * Returns the meta object for the reference list '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getRefDescriptors <em>Ref Descriptors</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Ref Descriptors</em>'.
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
	 * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getSecretKey <em>Secret Key</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Secret Key</em>'.
	 * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getSecretKey()
	 * @see #getGitRepositoryDescriptorDTO()
	 * @generated
	 */
	EAttribute getGitRepositoryDescriptorDTO_SecretKey();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#isOwnerPresent <em>Owner Present</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Owner Present</em>'.
	 * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#isOwnerPresent()
	 * @see #getGitRepositoryDescriptorDTO()
	 * @generated
	 */
	EAttribute getGitRepositoryDescriptorDTO_OwnerPresent();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO <em>Ref Descriptor DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Ref Descriptor DTO</em>'.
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
	 * Returns the meta object for class '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport <em>Work Item Commit Links Update Report</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Work Item Commit Links Update Report</em>'.
	 * @see com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport
	 * @generated
	 */
	EClass getWorkItemCommitLinksUpdateReport();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport#getLinkFailures <em>Link Failures</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Link Failures</em>'.
	 * @see com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport#getLinkFailures()
	 * @see #getWorkItemCommitLinksUpdateReport()
	 * @generated
	 */
	EReference getWorkItemCommitLinksUpdateReport_LinkFailures();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport#getUnlinkFailures <em>Unlink Failures</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Unlink Failures</em>'.
	 * @see com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport#getUnlinkFailures()
	 * @see #getWorkItemCommitLinksUpdateReport()
	 * @generated
	 */
	EReference getWorkItemCommitLinksUpdateReport_UnlinkFailures();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple <em>Work Item Commit Message Tuple</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Work Item Commit Message Tuple</em>'.
	 * @see com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple
	 * @generated
	 */
	EClass getWorkItemCommitMessageTuple();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getCommitSha1 <em>Commit Sha1</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Commit Sha1</em>'.
	 * @see com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getCommitSha1()
	 * @see #getWorkItemCommitMessageTuple()
	 * @generated
	 */
	EAttribute getWorkItemCommitMessageTuple_CommitSha1();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getWiId <em>Wi Id</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Wi Id</em>'.
	 * @see com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getWiId()
	 * @see #getWorkItemCommitMessageTuple()
	 * @generated
	 */
	EAttribute getWorkItemCommitMessageTuple_WiId();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getMessage <em>Message</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Message</em>'.
	 * @see com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getMessage()
	 * @see #getWorkItemCommitMessageTuple()
	 * @generated
	 */
	EAttribute getWorkItemCommitMessageTuple_Message();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	DtoFactory getDtoFactory();

	/**
	 * Constants for the meta objects of each class and of each feature of each class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {
		EClass GIT_REPOSITORY_DESCRIPTOR_DTO = DtoPackage.eINSTANCE.getGitRepositoryDescriptorDTO();

		EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__NAME = DtoPackage.eINSTANCE.getGitRepositoryDescriptorDTO_Name();

		EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__DESCRIPTION = DtoPackage.eINSTANCE.getGitRepositoryDescriptorDTO_Description();

		EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__URL = DtoPackage.eINSTANCE.getGitRepositoryDescriptorDTO_Url();

		EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__KEY = DtoPackage.eINSTANCE.getGitRepositoryDescriptorDTO_Key();

		EReference GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER = DtoPackage.eINSTANCE.getGitRepositoryDescriptorDTO_Owner();

		EReference GIT_REPOSITORY_DESCRIPTOR_DTO__REF_DESCRIPTORS = DtoPackage.eINSTANCE.getGitRepositoryDescriptorDTO_RefDescriptors();

		EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__CONFIGURATION_DATA = DtoPackage.eINSTANCE.getGitRepositoryDescriptorDTO_ConfigurationData();

		EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__MESSAGE = DtoPackage.eINSTANCE.getGitRepositoryDescriptorDTO_Message();

		EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__SECRET_KEY = DtoPackage.eINSTANCE.getGitRepositoryDescriptorDTO_SecretKey();

		EAttribute GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER_PRESENT = DtoPackage.eINSTANCE.getGitRepositoryDescriptorDTO_OwnerPresent();

		EClass GIT_REF_DESCRIPTOR_DTO = DtoPackage.eINSTANCE.getGitRefDescriptorDTO();

		EAttribute GIT_REF_DESCRIPTOR_DTO__REF_NAME = DtoPackage.eINSTANCE.getGitRefDescriptorDTO_RefName();

		EAttribute GIT_REF_DESCRIPTOR_DTO__REF_ID = DtoPackage.eINSTANCE.getGitRefDescriptorDTO_RefId();

		EAttribute GIT_REF_DESCRIPTOR_DTO__DESCRIPTION = DtoPackage.eINSTANCE.getGitRefDescriptorDTO_Description();

		EReference GIT_REF_DESCRIPTOR_DTO__OWNER = DtoPackage.eINSTANCE.getGitRefDescriptorDTO_Owner();

		EClass WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT = DtoPackage.eINSTANCE.getWorkItemCommitLinksUpdateReport();

		EReference WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__LINK_FAILURES = DtoPackage.eINSTANCE.getWorkItemCommitLinksUpdateReport_LinkFailures();

		EReference WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__UNLINK_FAILURES = DtoPackage.eINSTANCE.getWorkItemCommitLinksUpdateReport_UnlinkFailures();

		EClass WORK_ITEM_COMMIT_MESSAGE_TUPLE = DtoPackage.eINSTANCE.getWorkItemCommitMessageTuple();

		EAttribute WORK_ITEM_COMMIT_MESSAGE_TUPLE__COMMIT_SHA1 = DtoPackage.eINSTANCE.getWorkItemCommitMessageTuple_CommitSha1();

		EAttribute WORK_ITEM_COMMIT_MESSAGE_TUPLE__WI_ID = DtoPackage.eINSTANCE.getWorkItemCommitMessageTuple_WiId();

		EAttribute WORK_ITEM_COMMIT_MESSAGE_TUPLE__MESSAGE = DtoPackage.eINSTANCE.getWorkItemCommitMessageTuple_Message();
	}

} //DtoPackage
