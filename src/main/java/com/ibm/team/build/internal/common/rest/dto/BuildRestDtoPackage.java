package com.ibm.team.build.internal.common.rest.dto;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.ibm.team.build.internal.common.rest.dto.impl.BuildRestDtoPackageImpl;

/**
 * The metamodel of the data transfer objects of the build's REST service, registered under the namespace URI
 * com.ibm.team.build.rest.
 */
public interface BuildRestDtoPackage extends EPackage {
	BuildRestDtoPackage eINSTANCE = BuildRestDtoPackageImpl.init();

	EClass getBuildResultContributionDTO();

	EReference getBuildResultContributionDTO_Contribution();

	EAttribute getBuildResultContributionDTO_ContentUri();

	EAttribute getBuildResultContributionDTO_BuildResultItemId();

	EClass getBuildStateDTO();

	EReference getBuildStateDTO_BuildResult();

	EAttribute getBuildStateDTO_BuildState();

	EClass getBuildResultContributionsDTO();

	EReference getBuildResultContributionsDTO_BuildResult();

	EReference getBuildResultContributionsDTO_Contributions();

	EClass getBuildResultContributionContentDTO();

	EReference getBuildResultContributionContentDTO_ContributionDTO();

	EClass getFileContributionDTO();

	EAttribute getFileContributionDTO_Label();

	EAttribute getFileContributionDTO_Status();

	EAttribute getFileContributionDTO_ContentUri();

	EAttribute getFileContributionDTO_ContentId();

	EAttribute getFileContributionDTO_ComponentName();

	EAttribute getFileContributionDTO_Filename();

	EAttribute getFileContributionDTO_LinkUri();

	EAttribute getFileContributionDTO_ContributionType();

	EAttribute getFileContributionDTO_BuildResultItemId();

	EAttribute getFileContributionDTO_InternalId();

	EClass getLinkContributionDTO();

	EAttribute getLinkContributionDTO_Label();

	EAttribute getLinkContributionDTO_LinkUri();

	EAttribute getLinkContributionDTO_ComponentName();

	EAttribute getLinkContributionDTO_BuildResultItemId();

	EAttribute getLinkContributionDTO_InternalId();

	EClass getBuildActivityDTO();

	EAttribute getBuildActivityDTO_ParentId();

	EAttribute getBuildActivityDTO_Label();

	EAttribute getBuildActivityDTO_AutoComplete();

	EAttribute getBuildActivityDTO_Id();

	EAttribute getBuildActivityDTO_BuildResultItemId();

	EAttribute getBuildActivityDTO_Complete();

	EAttribute getBuildActivityDTO_StartTime();

	EAttribute getBuildActivityDTO_TimeTaken();

	EClass getBuildDefinitionStatusRecordDTO();

	EReference getBuildDefinitionStatusRecordDTO_BuildDefinition();

	EAttribute getBuildDefinitionStatusRecordDTO_LastCompletedBuildStatus();

	EClass getBuildResultRecordDTO();

	EReference getBuildResultRecordDTO_BuildDefinition();

	EReference getBuildResultRecordDTO_BuildEngine();

	EReference getBuildResultRecordDTO_Requestor();

	EReference getBuildResultRecordDTO_BuildRequests();

	EReference getBuildResultRecordDTO_BuildResult();

	EReference getBuildResultRecordDTO_BuildAverageData();

	EAttribute getBuildResultRecordDTO_BuildCount();

	EReference getBuildResultRecordDTO_Abandoner();

	EAttribute getBuildResultRecordDTO_PercentComplete();

	EReference getBuildResultRecordDTO_CurrentBuildActivities();

	EReference getBuildResultRecordDTO_ProjectArea();

	EAttribute getBuildResultRecordDTO_LastModified();

	EAttribute getBuildResultRecordDTO_ScheduledBuild();

	EClass getBuildResultPresentationDTO();

	EReference getBuildResultPresentationDTO_Contributions();

	EClass getBuildRequestParamsDTO();

	EAttribute getBuildRequestParamsDTO_Definition();

	EAttribute getBuildRequestParamsDTO_DefinitionUUID();

	EReference getBuildRequestParamsDTO_NewOrModifiedProperties();

	EReference getBuildRequestParamsDTO_DeletedProperties();

	EAttribute getBuildRequestParamsDTO_AllowDuplicateRequests();

	EAttribute getBuildRequestParamsDTO_PersonalBuild();

	EAttribute getBuildRequestParamsDTO_RequestItemId();

	EClass getBuildPropertyDTO();

	EAttribute getBuildPropertyDTO_Name();

	EAttribute getBuildPropertyDTO_Value();

	EAttribute getBuildPropertyDTO_Description();

	EAttribute getBuildPropertyDTO_Kind();

	EAttribute getBuildPropertyDTO_Required();

	EAttribute getBuildPropertyDTO_GenericEditAllowed();

	EClass getBuildEngineStatusRecordDTO();

	EReference getBuildEngineStatusRecordDTO_InProgressBuilds();

	EReference getBuildEngineStatusRecordDTO_BuildEngine();

	EAttribute getBuildEngineStatusRecordDTO_MonitoringThresholdExceeded();

	EAttribute getBuildEngineStatusRecordDTO_LastContactTime();

	EClass getInProgressBuildDTO();

	EReference getInProgressBuildDTO_BuildDefinition();

	EReference getInProgressBuildDTO_BuildResult();

	EAttribute getInProgressBuildDTO_Label();

	EAttribute getInProgressBuildDTO_CurrentBuildActivityLabel();

	EAttribute getInProgressBuildDTO_BuildStatus();

	EClass getBuildEngineStatusRecordsDTO();

	EReference getBuildEngineStatusRecordsDTO_EngineStatusRecords();

	EClass getCompileSummaryDTO();

	EAttribute getCompileSummaryDTO_ComponentCount();

	EAttribute getCompileSummaryDTO_ErrorCount();

	EAttribute getCompileSummaryDTO_WarningCount();

	EAttribute getCompileSummaryDTO_ClassCount();

	EReference getCompileSummaryDTO_BuildResult();

	EClass getCompileContributionDTO();

	EReference getCompileContributionDTO_CompileContribution();

	EAttribute getCompileContributionDTO_ComponentName();

	EAttribute getCompileContributionDTO_Label();

	EAttribute getCompileContributionDTO_ErrorCount();

	EAttribute getCompileContributionDTO_WarningCount();

	EAttribute getCompileContributionDTO_PackageCount();

	EAttribute getCompileContributionDTO_HasErrorData();

	EAttribute getCompileContributionDTO_HasWarningData();

	EClass getCompileComponentDTO();

	EAttribute getCompileComponentDTO_Name();

	EAttribute getCompileComponentDTO_ErrorCount();

	EAttribute getCompileComponentDTO_WarningCount();

	EAttribute getCompileComponentDTO_ClassCount();

	EReference getCompileComponentDTO_BuildResult();

	EClass getCompilePackageChildrenDTO();

	EReference getCompilePackageChildrenDTO_BuildResult();

	EReference getCompilePackageChildrenDTO_Package();

	EReference getCompilePackageChildrenDTO_SubPackages();

	EReference getCompilePackageChildrenDTO_Sources();

	EClass getJUnitSummaryDTO();

	EAttribute getJUnitSummaryDTO_ComponentCount();

	EAttribute getJUnitSummaryDTO_ErrorCount();

	EAttribute getJUnitSummaryDTO_FailureCount();

	EAttribute getJUnitSummaryDTO_TestCount();

	EReference getJUnitSummaryDTO_BuildResult();

	EClass getJUnitComponentDTO();

	EAttribute getJUnitComponentDTO_Name();

	EAttribute getJUnitComponentDTO_ErrorCount();

	EAttribute getJUnitComponentDTO_FailureCount();

	EAttribute getJUnitComponentDTO_TestCount();

	EReference getJUnitComponentDTO_BuildResult();

	EClass getBuildNonAttachmentContentDTO();

	EReference getBuildNonAttachmentContentDTO_Content();

	EClass getBuildRequestCheckingResultDTO();

	EAttribute getBuildRequestCheckingResultDTO_CheckingResult();

	EAttribute getBuildRequestCheckingResultDTO_ErrorCodes();

	EAttribute getBuildRequestCheckingResultDTO_BuildDefinitionItemId();

	EClass getBuildResultPruningPolicyDTO();

	EAttribute getBuildResultPruningPolicyDTO_SuccessfulResultsToKeep();

	EAttribute getBuildResultPruningPolicyDTO_FailedResultsToKeep();

	EAttribute getBuildResultPruningPolicyDTO_Enabled();

	EClass getIncomingChangesResponseDTO();

	EAttribute getIncomingChangesResponseDTO_Changes();

	EAttribute getIncomingChangesResponseDTO_RemoteFlowTargetSkipped();

	EReference getIncomingChangesResponseDTO_Item();

	BuildRestDtoFactory getBuildRestDtoFactory();

	/**
	 * The classes of the package, and the first feature of each, as constants.
	 */
	interface Literals {
		EClass BUILD_RESULT_CONTRIBUTION_DTO = eINSTANCE.getBuildResultContributionDTO();

		EReference BUILD_RESULT_CONTRIBUTION_DTO__CONTRIBUTION = eINSTANCE.getBuildResultContributionDTO_Contribution();

		EClass BUILD_STATE_DTO = eINSTANCE.getBuildStateDTO();

		EReference BUILD_STATE_DTO__BUILD_RESULT = eINSTANCE.getBuildStateDTO_BuildResult();

		EClass BUILD_RESULT_CONTRIBUTIONS_DTO = eINSTANCE.getBuildResultContributionsDTO();

		EReference BUILD_RESULT_CONTRIBUTIONS_DTO__BUILD_RESULT = eINSTANCE.getBuildResultContributionsDTO_BuildResult();

		EClass BUILD_RESULT_CONTRIBUTION_CONTENT_DTO = eINSTANCE.getBuildResultContributionContentDTO();

		EReference BUILD_RESULT_CONTRIBUTION_CONTENT_DTO__CONTRIBUTION_D_T_O = eINSTANCE.getBuildResultContributionContentDTO_ContributionDTO();

		EClass FILE_CONTRIBUTION_DTO = eINSTANCE.getFileContributionDTO();

		EAttribute FILE_CONTRIBUTION_DTO__LABEL = eINSTANCE.getFileContributionDTO_Label();

		EClass LINK_CONTRIBUTION_DTO = eINSTANCE.getLinkContributionDTO();

		EAttribute LINK_CONTRIBUTION_DTO__LABEL = eINSTANCE.getLinkContributionDTO_Label();

		EClass BUILD_ACTIVITY_DTO = eINSTANCE.getBuildActivityDTO();

		EAttribute BUILD_ACTIVITY_DTO__PARENT_ID = eINSTANCE.getBuildActivityDTO_ParentId();

		EClass BUILD_DEFINITION_STATUS_RECORD_DTO = eINSTANCE.getBuildDefinitionStatusRecordDTO();

		EReference BUILD_DEFINITION_STATUS_RECORD_DTO__BUILD_DEFINITION = eINSTANCE.getBuildDefinitionStatusRecordDTO_BuildDefinition();

		EClass BUILD_RESULT_RECORD_DTO = eINSTANCE.getBuildResultRecordDTO();

		EReference BUILD_RESULT_RECORD_DTO__BUILD_DEFINITION = eINSTANCE.getBuildResultRecordDTO_BuildDefinition();

		EClass BUILD_RESULT_PRESENTATION_DTO = eINSTANCE.getBuildResultPresentationDTO();

		EReference BUILD_RESULT_PRESENTATION_DTO__CONTRIBUTIONS = eINSTANCE.getBuildResultPresentationDTO_Contributions();

		EClass BUILD_REQUEST_PARAMS_DTO = eINSTANCE.getBuildRequestParamsDTO();

		EAttribute BUILD_REQUEST_PARAMS_DTO__DEFINITION = eINSTANCE.getBuildRequestParamsDTO_Definition();

		EClass BUILD_PROPERTY_DTO = eINSTANCE.getBuildPropertyDTO();

		EAttribute BUILD_PROPERTY_DTO__NAME = eINSTANCE.getBuildPropertyDTO_Name();

		EClass BUILD_ENGINE_STATUS_RECORD_DTO = eINSTANCE.getBuildEngineStatusRecordDTO();

		EReference BUILD_ENGINE_STATUS_RECORD_DTO__IN_PROGRESS_BUILDS = eINSTANCE.getBuildEngineStatusRecordDTO_InProgressBuilds();

		EClass IN_PROGRESS_BUILD_DTO = eINSTANCE.getInProgressBuildDTO();

		EReference IN_PROGRESS_BUILD_DTO__BUILD_DEFINITION = eINSTANCE.getInProgressBuildDTO_BuildDefinition();

		EClass BUILD_ENGINE_STATUS_RECORDS_DTO = eINSTANCE.getBuildEngineStatusRecordsDTO();

		EReference BUILD_ENGINE_STATUS_RECORDS_DTO__ENGINE_STATUS_RECORDS = eINSTANCE.getBuildEngineStatusRecordsDTO_EngineStatusRecords();

		EClass COMPILE_SUMMARY_DTO = eINSTANCE.getCompileSummaryDTO();

		EAttribute COMPILE_SUMMARY_DTO__COMPONENT_COUNT = eINSTANCE.getCompileSummaryDTO_ComponentCount();

		EClass COMPILE_CONTRIBUTION_DTO = eINSTANCE.getCompileContributionDTO();

		EReference COMPILE_CONTRIBUTION_DTO__COMPILE_CONTRIBUTION = eINSTANCE.getCompileContributionDTO_CompileContribution();

		EClass COMPILE_COMPONENT_DTO = eINSTANCE.getCompileComponentDTO();

		EAttribute COMPILE_COMPONENT_DTO__NAME = eINSTANCE.getCompileComponentDTO_Name();

		EClass COMPILE_PACKAGE_CHILDREN_DTO = eINSTANCE.getCompilePackageChildrenDTO();

		EReference COMPILE_PACKAGE_CHILDREN_DTO__BUILD_RESULT = eINSTANCE.getCompilePackageChildrenDTO_BuildResult();

		EClass J_UNIT_SUMMARY_DTO = eINSTANCE.getJUnitSummaryDTO();

		EAttribute J_UNIT_SUMMARY_DTO__COMPONENT_COUNT = eINSTANCE.getJUnitSummaryDTO_ComponentCount();

		EClass J_UNIT_COMPONENT_DTO = eINSTANCE.getJUnitComponentDTO();

		EAttribute J_UNIT_COMPONENT_DTO__NAME = eINSTANCE.getJUnitComponentDTO_Name();

		EClass BUILD_NON_ATTACHMENT_CONTENT_DTO = eINSTANCE.getBuildNonAttachmentContentDTO();

		EReference BUILD_NON_ATTACHMENT_CONTENT_DTO__CONTENT = eINSTANCE.getBuildNonAttachmentContentDTO_Content();

		EClass BUILD_REQUEST_CHECKING_RESULT_DTO = eINSTANCE.getBuildRequestCheckingResultDTO();

		EAttribute BUILD_REQUEST_CHECKING_RESULT_DTO__CHECKING_RESULT = eINSTANCE.getBuildRequestCheckingResultDTO_CheckingResult();

		EClass BUILD_RESULT_PRUNING_POLICY_DTO = eINSTANCE.getBuildResultPruningPolicyDTO();

		EAttribute BUILD_RESULT_PRUNING_POLICY_DTO__SUCCESSFUL_RESULTS_TO_KEEP = eINSTANCE.getBuildResultPruningPolicyDTO_SuccessfulResultsToKeep();

		EClass INCOMING_CHANGES_RESPONSE_DTO = eINSTANCE.getIncomingChangesResponseDTO();

		EAttribute INCOMING_CHANGES_RESPONSE_DTO__CHANGES = eINSTANCE.getIncomingChangesResponseDTO_Changes();
	}
}
