package com.ibm.team.build.internal.common.rest.dto.util;

import com.ibm.team.build.internal.common.rest.dto.BuildActivityDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildDefinitionStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildNonAttachmentContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildPropertyDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestCheckingResultDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestParamsDTO;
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
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Virtual;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model.
 */
public class BuildRestDtoAdapterFactory extends AdapterFactoryImpl {
    /**
     * The cached model package.
     */
    protected static BuildRestDtoPackage modelPackage;

    /**
     * Creates an instance of the adapter factory.
     */
    public BuildRestDtoAdapterFactory() {
        // The package is cached in a static field shared by all instances of this factory and
        // filled by the first constructor call. Later constructor calls keep the cached value.
        if (modelPackage == null) {
            modelPackage = BuildRestDtoPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object.
     */
    @Override
    public boolean isFactoryForType(Object object) {
        // The factory claims the package object itself and every EObject whose EClass belongs to
        // that package. Anything else, including null, gives false.
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            return ((EObject) object).eClass().getEPackage() == modelPackage;
        }
        return false;
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods.
     */
    protected BuildRestDtoSwitch modelSwitch = new BuildRestDtoSwitch() {
        // Each case ignores its argument and returns the matching create method's result. In an
        // EMF generated switch, a null from a case lets the switch go on to the supertype cases
        // and finally defaultCase. Because every create method here returns null, no target gets
        // an adapter unless a subclass overrides one of them.
        @Override
		public Object caseBuildResultContributionDTO(BuildResultContributionDTO object) {
            return createBuildResultContributionDTOAdapter();
        }

        @Override
		public Object caseBuildStateDTO(BuildStateDTO object) {
            return createBuildStateDTOAdapter();
        }

        @Override
		public Object caseBuildResultContributionsDTO(BuildResultContributionsDTO object) {
            return createBuildResultContributionsDTOAdapter();
        }

        @Override
		public Object caseBuildResultContributionContentDTO(BuildResultContributionContentDTO object) {
            return createBuildResultContributionContentDTOAdapter();
        }

        @Override
		public Object caseFileContributionDTO(FileContributionDTO object) {
            return createFileContributionDTOAdapter();
        }

        @Override
		public Object caseLinkContributionDTO(LinkContributionDTO object) {
            return createLinkContributionDTOAdapter();
        }

        @Override
		public Object caseBuildActivityDTO(BuildActivityDTO object) {
            return createBuildActivityDTOAdapter();
        }

        @Override
		public Object caseBuildDefinitionStatusRecordDTO(BuildDefinitionStatusRecordDTO object) {
            return createBuildDefinitionStatusRecordDTOAdapter();
        }

        @Override
		public Object caseBuildResultRecordDTO(BuildResultRecordDTO object) {
            return createBuildResultRecordDTOAdapter();
        }

        @Override
		public Object caseBuildResultPresentationDTO(BuildResultPresentationDTO object) {
            return createBuildResultPresentationDTOAdapter();
        }

        @Override
		public Object caseBuildRequestParamsDTO(BuildRequestParamsDTO object) {
            return createBuildRequestParamsDTOAdapter();
        }

        @Override
		public Object caseBuildPropertyDTO(BuildPropertyDTO object) {
            return createBuildPropertyDTOAdapter();
        }

        @Override
		public Object caseBuildEngineStatusRecordDTO(BuildEngineStatusRecordDTO object) {
            return createBuildEngineStatusRecordDTOAdapter();
        }

        @Override
		public Object caseInProgressBuildDTO(InProgressBuildDTO object) {
            return createInProgressBuildDTOAdapter();
        }

        @Override
		public Object caseBuildEngineStatusRecordsDTO(BuildEngineStatusRecordsDTO object) {
            return createBuildEngineStatusRecordsDTOAdapter();
        }

        @Override
		public Object caseCompileSummaryDTO(CompileSummaryDTO object) {
            return createCompileSummaryDTOAdapter();
        }

        @Override
		public Object caseCompileContributionDTO(CompileContributionDTO object) {
            return createCompileContributionDTOAdapter();
        }

        @Override
		public Object caseCompileComponentDTO(CompileComponentDTO object) {
            return createCompileComponentDTOAdapter();
        }

        @Override
		public Object caseCompilePackageChildrenDTO(CompilePackageChildrenDTO object) {
            return createCompilePackageChildrenDTOAdapter();
        }

        @Override
		public Object caseJUnitSummaryDTO(JUnitSummaryDTO object) {
            return createJUnitSummaryDTOAdapter();
        }

        @Override
		public Object caseJUnitComponentDTO(JUnitComponentDTO object) {
            return createJUnitComponentDTOAdapter();
        }

        @Override
		public Object caseBuildNonAttachmentContentDTO(BuildNonAttachmentContentDTO object) {
            return createBuildNonAttachmentContentDTOAdapter();
        }

        @Override
		public Object caseBuildRequestCheckingResultDTO(BuildRequestCheckingResultDTO object) {
            return createBuildRequestCheckingResultDTOAdapter();
        }

        @Override
		public Object caseBuildResultPruningPolicyDTO(BuildResultPruningPolicyDTO object) {
            return createBuildResultPruningPolicyDTOAdapter();
        }

        @Override
		public Object caseIncomingChangesResponseDTO(IncomingChangesResponseDTO object) {
            return createIncomingChangesResponseDTOAdapter();
        }

        // These cases cover supertypes from the repository model. They are reached only for DTOs
        // deriving from those types, after the DTO's own case returned null. Overriding one of
        // their create methods therefore gives an adapter to every such DTO that has no more
        // specific adapter.
        @Override
		public Object caseVirtualFacade(IVirtual object) {
            return createVirtualFacadeAdapter();
        }

        @Override
		public Object caseVirtual(Virtual object) {
            return createVirtualAdapter();
        }

        @Override
		public Object caseHelperFacade(IHelper object) {
            return createHelperFacadeAdapter();
        }

        @Override
		public Object caseHelper(Helper object) {
            return createHelperAdapter();
        }

        // This is the last resort after every more specific case returned null. Its result is what
        // the switch returns.
        @Override
		public Object defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
     * Creates an adapter for the <code>target</code>.
     */
    @Override
    public Adapter createAdapter(Notifier target) {
        // The target is cast without a check, so a Notifier that is not an EObject throws
        // ClassCastException. A null result means this factory creates no adapter for the target.
        return (Adapter) modelSwitch.doSwitch((EObject) target);
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildResultContributionDTO <em>Build Result Contribution DTO</em>}'.
     */
    public Adapter createBuildResultContributionDTOAdapter() {
        // Returns null, as do all create methods below, so the switch keeps looking at supertype
        // cases. A subclass overrides the method for each type it wants adapters for.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildStateDTO <em>Build State DTO</em>}'.
     */
    public Adapter createBuildStateDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildResultContributionsDTO <em>Build Result Contributions DTO</em>}'.
     */
    public Adapter createBuildResultContributionsDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildResultContributionContentDTO <em>Build Result Contribution Content DTO</em>}'.
     */
    public Adapter createBuildResultContributionContentDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.FileContributionDTO <em>File Contribution DTO</em>}'.
     */
    public Adapter createFileContributionDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.LinkContributionDTO <em>Link Contribution DTO</em>}'.
     */
    public Adapter createLinkContributionDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildActivityDTO <em>Build Activity DTO</em>}'.
     */
    public Adapter createBuildActivityDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildDefinitionStatusRecordDTO <em>Build Definition Status Record DTO</em>}'.
     */
    public Adapter createBuildDefinitionStatusRecordDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildResultRecordDTO <em>Build Result Record DTO</em>}'.
     */
    public Adapter createBuildResultRecordDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildResultPresentationDTO <em>Build Result Presentation DTO</em>}'.
     */
    public Adapter createBuildResultPresentationDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildRequestParamsDTO <em>Build Request Params DTO</em>}'.
     */
    public Adapter createBuildRequestParamsDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildPropertyDTO <em>Build Property DTO</em>}'.
     */
    public Adapter createBuildPropertyDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordDTO <em>Build Engine Status Record DTO</em>}'.
     */
    public Adapter createBuildEngineStatusRecordDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.InProgressBuildDTO <em>In Progress Build DTO</em>}'.
     */
    public Adapter createInProgressBuildDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordsDTO <em>Build Engine Status Records DTO</em>}'.
     */
    public Adapter createBuildEngineStatusRecordsDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.CompileSummaryDTO <em>Compile Summary DTO</em>}'.
     */
    public Adapter createCompileSummaryDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.CompileContributionDTO <em>Compile Contribution DTO</em>}'.
     */
    public Adapter createCompileContributionDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.CompileComponentDTO <em>Compile Component DTO</em>}'.
     */
    public Adapter createCompileComponentDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.CompilePackageChildrenDTO <em>Compile Package Children DTO</em>}'.
     */
    public Adapter createCompilePackageChildrenDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.JUnitSummaryDTO <em>JUnit Summary DTO</em>}'.
     */
    public Adapter createJUnitSummaryDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.JUnitComponentDTO <em>JUnit Component DTO</em>}'.
     */
    public Adapter createJUnitComponentDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildNonAttachmentContentDTO <em>Build Non Attachment Content DTO</em>}'.
     */
    public Adapter createBuildNonAttachmentContentDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildRequestCheckingResultDTO <em>Build Request Checking Result DTO</em>}'.
     */
    public Adapter createBuildRequestCheckingResultDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.BuildResultPruningPolicyDTO <em>Build Result Pruning Policy DTO</em>}'.
     */
    public Adapter createBuildResultPruningPolicyDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO <em>Incoming Changes Response DTO</em>}'.
     */
    public Adapter createIncomingChangesResponseDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IVirtual <em>Virtual Facade</em>}'.
     */
	public Adapter createVirtualFacadeAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Virtual <em>Virtual</em>}'.
     */
	public Adapter createVirtualAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IHelper <em>Helper Facade</em>}'.
     */
	public Adapter createHelperFacadeAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Helper <em>Helper</em>}'.
     */
	public Adapter createHelperAdapter() {
		return null;
	}

    /**
     * Creates a new adapter for the default case.
     */
	public Adapter createEObjectAdapter() {
		// Overriding this gives an adapter to every target that no more specific create method
		// handled.
		return null;
	}

}
