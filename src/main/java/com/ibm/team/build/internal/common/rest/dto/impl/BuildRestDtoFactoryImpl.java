package com.ibm.team.build.internal.common.rest.dto.impl;

import com.ibm.team.build.internal.common.rest.dto.BuildActivityDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildDefinitionStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildNonAttachmentContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildPropertyDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestCheckingResultDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestParamsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultPresentationDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultPruningPolicyDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildStateDTO;
import com.ibm.team.build.internal.common.rest.dto.CompileComponentDTO;
import com.ibm.team.build.internal.common.rest.dto.CompileContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.CompilePackageChildrenDTO;
import com.ibm.team.build.internal.common.rest.dto.CompileSummaryDTO;
import com.ibm.team.build.internal.common.rest.dto.FileContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.InProgressBuildDTO;
import com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO;
import com.ibm.team.build.internal.common.rest.dto.JUnitComponentDTO;
import com.ibm.team.build.internal.common.rest.dto.JUnitSummaryDTO;
import com.ibm.team.build.internal.common.rest.dto.LinkContributionDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class BuildRestDtoFactoryImpl extends EFactoryImpl implements BuildRestDtoFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static BuildRestDtoFactory init() {
		try {
			BuildRestDtoFactory theBuildRestDtoFactory = (BuildRestDtoFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.build.rest"); //$NON-NLS-1$ 
			if (theBuildRestDtoFactory != null) {
				return theBuildRestDtoFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new BuildRestDtoFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public BuildRestDtoFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EObject create(EClass eClass) {
		// Case labels are the classifier IDs of the model's classes
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createBuildResultContributionDTO();
			case 1: return (EObject)createBuildStateDTO();
			case 2: return (EObject)createBuildResultContributionsDTO();
			case 3: return (EObject)createBuildResultContributionContentDTO();
			case 4: return (EObject)createFileContributionDTO();
			case 5: return (EObject)createLinkContributionDTO();
			case 6: return (EObject)createBuildActivityDTO();
			case 7: return (EObject)createBuildDefinitionStatusRecordDTO();
			case 8: return (EObject)createBuildResultRecordDTO();
			case 9: return (EObject)createBuildResultPresentationDTO();
			case 10: return (EObject)createBuildRequestParamsDTO();
			case 11: return (EObject)createBuildPropertyDTO();
			case 12: return (EObject)createBuildEngineStatusRecordDTO();
			case 13: return (EObject)createInProgressBuildDTO();
			case 14: return (EObject)createBuildEngineStatusRecordsDTO();
			case 15: return (EObject)createCompileSummaryDTO();
			case 16: return (EObject)createCompileContributionDTO();
			case 17: return (EObject)createCompileComponentDTO();
			case 18: return (EObject)createCompilePackageChildrenDTO();
			case 19: return (EObject)createJUnitSummaryDTO();
			case 20: return (EObject)createJUnitComponentDTO();
			case 21: return (EObject)createBuildNonAttachmentContentDTO();
			case 22: return (EObject)createBuildRequestCheckingResultDTO();
			case 23: return (EObject)createBuildResultPruningPolicyDTO();
			case 26: return (EObject)createIncomingChangesResponseDTO();
			default:
				throw new IllegalArgumentException(new StringBuilder("The class '").append(eClass.getName()).append("' is not a valid classifier").toString()); //$NON-NLS-2$
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildResultContributionDTO createBuildResultContributionDTO() {
		BuildResultContributionDTOImpl buildResultContributionDTO = new BuildResultContributionDTOImpl();
		return buildResultContributionDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildStateDTO createBuildStateDTO() {
		BuildStateDTOImpl buildStateDTO = new BuildStateDTOImpl();
		return buildStateDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildResultContributionsDTO createBuildResultContributionsDTO() {
		BuildResultContributionsDTOImpl buildResultContributionsDTO = new BuildResultContributionsDTOImpl();
		return buildResultContributionsDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildResultContributionContentDTO createBuildResultContributionContentDTO() {
		BuildResultContributionContentDTOImpl buildResultContributionContentDTO = new BuildResultContributionContentDTOImpl();
		return buildResultContributionContentDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public FileContributionDTO createFileContributionDTO() {
		FileContributionDTOImpl fileContributionDTO = new FileContributionDTOImpl();
		return fileContributionDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public LinkContributionDTO createLinkContributionDTO() {
		LinkContributionDTOImpl linkContributionDTO = new LinkContributionDTOImpl();
		return linkContributionDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildActivityDTO createBuildActivityDTO() {
		BuildActivityDTOImpl buildActivityDTO = new BuildActivityDTOImpl();
		return buildActivityDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildDefinitionStatusRecordDTO createBuildDefinitionStatusRecordDTO() {
		BuildDefinitionStatusRecordDTOImpl buildDefinitionStatusRecordDTO = new BuildDefinitionStatusRecordDTOImpl();
		return buildDefinitionStatusRecordDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildResultRecordDTO createBuildResultRecordDTO() {
		BuildResultRecordDTOImpl buildResultRecordDTO = new BuildResultRecordDTOImpl();
		return buildResultRecordDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildResultPresentationDTO createBuildResultPresentationDTO() {
		BuildResultPresentationDTOImpl buildResultPresentationDTO = new BuildResultPresentationDTOImpl();
		return buildResultPresentationDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildRequestParamsDTO createBuildRequestParamsDTO() {
		BuildRequestParamsDTOImpl buildRequestParamsDTO = new BuildRequestParamsDTOImpl();
		return buildRequestParamsDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildPropertyDTO createBuildPropertyDTO() {
		BuildPropertyDTOImpl buildPropertyDTO = new BuildPropertyDTOImpl();
		return buildPropertyDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildEngineStatusRecordDTO createBuildEngineStatusRecordDTO() {
		BuildEngineStatusRecordDTOImpl buildEngineStatusRecordDTO = new BuildEngineStatusRecordDTOImpl();
		return buildEngineStatusRecordDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public InProgressBuildDTO createInProgressBuildDTO() {
		InProgressBuildDTOImpl inProgressBuildDTO = new InProgressBuildDTOImpl();
		return inProgressBuildDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildEngineStatusRecordsDTO createBuildEngineStatusRecordsDTO() {
		BuildEngineStatusRecordsDTOImpl buildEngineStatusRecordsDTO = new BuildEngineStatusRecordsDTOImpl();
		return buildEngineStatusRecordsDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public CompileSummaryDTO createCompileSummaryDTO() {
		CompileSummaryDTOImpl compileSummaryDTO = new CompileSummaryDTOImpl();
		return compileSummaryDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public CompileContributionDTO createCompileContributionDTO() {
		CompileContributionDTOImpl compileContributionDTO = new CompileContributionDTOImpl();
		return compileContributionDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public CompileComponentDTO createCompileComponentDTO() {
		CompileComponentDTOImpl compileComponentDTO = new CompileComponentDTOImpl();
		return compileComponentDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public CompilePackageChildrenDTO createCompilePackageChildrenDTO() {
		CompilePackageChildrenDTOImpl compilePackageChildrenDTO = new CompilePackageChildrenDTOImpl();
		return compilePackageChildrenDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public JUnitSummaryDTO createJUnitSummaryDTO() {
		JUnitSummaryDTOImpl jUnitSummaryDTO = new JUnitSummaryDTOImpl();
		return jUnitSummaryDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public JUnitComponentDTO createJUnitComponentDTO() {
		JUnitComponentDTOImpl jUnitComponentDTO = new JUnitComponentDTOImpl();
		return jUnitComponentDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildNonAttachmentContentDTO createBuildNonAttachmentContentDTO() {
		BuildNonAttachmentContentDTOImpl buildNonAttachmentContentDTO = new BuildNonAttachmentContentDTOImpl();
		return buildNonAttachmentContentDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildRequestCheckingResultDTO createBuildRequestCheckingResultDTO() {
		BuildRequestCheckingResultDTOImpl buildRequestCheckingResultDTO = new BuildRequestCheckingResultDTOImpl();
		return buildRequestCheckingResultDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildResultPruningPolicyDTO createBuildResultPruningPolicyDTO() {
		BuildResultPruningPolicyDTOImpl buildResultPruningPolicyDTO = new BuildResultPruningPolicyDTOImpl();
		return buildResultPruningPolicyDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public IncomingChangesResponseDTO createIncomingChangesResponseDTO() {
		IncomingChangesResponseDTOImpl incomingChangesResponseDTO = new IncomingChangesResponseDTOImpl();
		return incomingChangesResponseDTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public BuildRestDtoPackage getBuildRestDtoPackage() {
		return (BuildRestDtoPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static BuildRestDtoPackage getPackage() {
		return BuildRestDtoPackage.eINSTANCE;
	}

} //BuildRestDtoFactoryImpl
