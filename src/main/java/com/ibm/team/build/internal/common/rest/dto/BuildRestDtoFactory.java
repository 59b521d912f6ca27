package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.build.internal.common.rest.dto.impl.BuildRestDtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage
 */
public interface BuildRestDtoFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	BuildRestDtoFactory eINSTANCE = BuildRestDtoFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Build Result Contribution DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Result Contribution DTO</em>'.
	 * @generated
	 */
	BuildResultContributionDTO createBuildResultContributionDTO();

	/**
	 * Returns a new object of class '<em>State DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>State DTO</em>'.
	 * @generated
	 */
	BuildStateDTO createBuildStateDTO();

	/**
	 * Returns a new object of class '<em>Build Result Contributions DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Result Contributions DTO</em>'.
	 * @generated
	 */
	BuildResultContributionsDTO createBuildResultContributionsDTO();

	/**
	 * Returns a new object of class '<em>Build Result Contribution Content DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Result Contribution Content DTO</em>'.
	 * @generated
	 */
	BuildResultContributionContentDTO createBuildResultContributionContentDTO();

	/**
	 * Returns a new object of class '<em>Build File Contribution DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build File Contribution DTO</em>'.
	 * @generated
	 */
	FileContributionDTO createFileContributionDTO();

	/**
	 * Returns a new object of class '<em>Build Link Contribution DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Link Contribution DTO</em>'.
	 * @generated
	 */
	LinkContributionDTO createLinkContributionDTO();

	/**
	 * Returns a new object of class '<em>Build Activity DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Activity DTO</em>'.
	 * @generated
	 */
	BuildActivityDTO createBuildActivityDTO();

	/**
	 * Returns a new object of class '<em>Build Definition Status Record DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Definition Status Record DTO</em>'.
	 * @generated
	 */
	BuildDefinitionStatusRecordDTO createBuildDefinitionStatusRecordDTO();

	/**
	 * Returns a new object of class '<em>Build Result Record DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Result Record DTO</em>'.
	 * @generated
	 */
	BuildResultRecordDTO createBuildResultRecordDTO();

	/**
	 * Returns a new object of class '<em>Build Result Presentation DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Result Presentation DTO</em>'.
	 * @generated
	 */
	BuildResultPresentationDTO createBuildResultPresentationDTO();

	/**
	 * Returns a new object of class '<em>Build Request Params DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Request Params DTO</em>'.
	 * @generated
	 */
	BuildRequestParamsDTO createBuildRequestParamsDTO();

	/**
	 * Returns a new object of class '<em>Build Property DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Property DTO</em>'.
	 * @generated
	 */
	BuildPropertyDTO createBuildPropertyDTO();

	/**
	 * Returns a new object of class '<em>Build Engine Status Record DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Engine Status Record DTO</em>'.
	 * @generated
	 */
	BuildEngineStatusRecordDTO createBuildEngineStatusRecordDTO();

	/**
	 * Returns a new object of class '<em>In Progress Build DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>In Progress Build DTO</em>'.
	 * @generated
	 */
	InProgressBuildDTO createInProgressBuildDTO();

	/**
	 * Returns a new object of class '<em>Build Engine Status Records DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Engine Status Records DTO</em>'.
	 * @generated
	 */
	BuildEngineStatusRecordsDTO createBuildEngineStatusRecordsDTO();

	/**
	 * Returns a new object of class '<em>Compile Summary DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Compile Summary DTO</em>'.
	 * @generated
	 */
	CompileSummaryDTO createCompileSummaryDTO();

	/**
	 * Returns a new object of class '<em>Compile Contribution DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Compile Contribution DTO</em>'.
	 * @generated
	 */
	CompileContributionDTO createCompileContributionDTO();

	/**
	 * Returns a new object of class '<em>Compile Component DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Compile Component DTO</em>'.
	 * @generated
	 */
	CompileComponentDTO createCompileComponentDTO();

	/**
	 * Returns a new object of class '<em>Compile Package Children DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Compile Package Children DTO</em>'.
	 * @generated
	 */
	CompilePackageChildrenDTO createCompilePackageChildrenDTO();

	/**
	 * Returns a new object of class '<em>JUnit Summary DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JUnit Summary DTO</em>'.
	 * @generated
	 */
	JUnitSummaryDTO createJUnitSummaryDTO();

	/**
	 * Returns a new object of class '<em>JUnit Component DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JUnit Component DTO</em>'.
	 * @generated
	 */
	JUnitComponentDTO createJUnitComponentDTO();

	/**
	 * Returns a new object of class '<em>Build Non Attachment Content DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Non Attachment Content DTO</em>'.
	 * @generated
	 */
	BuildNonAttachmentContentDTO createBuildNonAttachmentContentDTO();

	/**
	 * Returns a new object of class '<em>Build Request Checking Result DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Request Checking Result DTO</em>'.
	 * @generated
	 */
	BuildRequestCheckingResultDTO createBuildRequestCheckingResultDTO();

	/**
	 * Returns a new object of class '<em>Build Result Pruning Policy DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Build Result Pruning Policy DTO</em>'.
	 * @generated
	 */
	BuildResultPruningPolicyDTO createBuildResultPruningPolicyDTO();

	/**
	 * Returns a new object of class '<em>Incoming Changes Response DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Incoming Changes Response DTO</em>'.
	 * @generated
	 */
	IncomingChangesResponseDTO createIncomingChangesResponseDTO();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	BuildRestDtoPackage getBuildRestDtoPackage();

} //BuildRestDtoFactory
