package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.dto.DateRange;
import com.ibm.team.scm.common.internal.dto.FlowFilter;
import com.ibm.team.scm.common.internal.dto.WorkspaceEnum;
import com.ibm.team.scm.common.internal.dto.WorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.dto.BaselineSearchCriteria;
import com.ibm.team.scm.common.internal.dto.BaselineSetSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ChangeSetSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ComponentSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ContributorDeferringScope;
import com.ibm.team.scm.common.internal.dto.LockSearchCriteria;
import com.ibm.team.scm.common.internal.dto.PermissionContextProvider;
import com.ibm.team.scm.common.internal.dto.PrivateScope;
import com.ibm.team.scm.common.internal.dto.ProcessAreaScope;
import com.ibm.team.scm.common.internal.dto.PublicScope;
import com.ibm.team.scm.common.internal.dto.VersionablePermissionsReport;
import com.ibm.team.scm.common.internal.dto.FileSearchCriteria;
import com.ibm.team.scm.common.internal.dto.WorkspaceComponentPair;
import com.ibm.team.scm.common.internal.dto.HistoryProvider;
import com.ibm.team.scm.common.internal.dto.ConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.ComponentOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * Creates the objects of the scm data transfer metamodel by their class.
 */
public class ScmDtoFactoryImpl extends EFactoryImpl implements ScmDtoFactory {

	public static ScmDtoFactory init() {
		try {
			ScmDtoFactory theScmDtoFactory = (ScmDtoFactory) EPackage.Registry.INSTANCE.getEFactory(ScmDtoPackage.eNS_URI);
			if (theScmDtoFactory != null) return theScmDtoFactory;
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ScmDtoFactoryImpl();
	}

	public ScmDtoFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case ScmDtoPackage.NAME_FILTER:
			return createNameFilter();
		case ScmDtoPackage.DATE_RANGE:
			return createDateRange();
		case ScmDtoPackage.FLOW_FILTER:
			return createFlowFilter();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA:
			return createWorkspaceSearchCriteria();
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA:
			return createComponentSearchCriteria();
		case ScmDtoPackage.PRIVATE_SCOPE:
			return createPrivateScope();
		case ScmDtoPackage.PUBLIC_SCOPE:
			return createPublicScope();
		case ScmDtoPackage.CONTRIBUTOR_DEFERRING_SCOPE:
			return createContributorDeferringScope();
		case ScmDtoPackage.PROCESS_AREA_SCOPE:
			return createProcessAreaScope();
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA:
			return createLockSearchCriteria();
		case ScmDtoPackage.PERMISSION_CONTEXT_PROVIDER:
			return createPermissionContextProvider();
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA:
			return createChangeSetSearchCriteria();
		case ScmDtoPackage.BASELINE_SEARCH_CRITERIA:
			return createBaselineSearchCriteria();
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA:
			return createBaselineSetSearchCriteria();
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT:
			return createVersionablePermissionsReport();
		case ScmDtoPackage.FILE_SEARCH_CRITERIA:
			return createFileSearchCriteria();
		case ScmDtoPackage.WORKSPACE_COMPONENT_PAIR:
			return createWorkspaceComponentPair();
		case ScmDtoPackage.HISTORY_PROVIDER:
			return createHistoryProvider();
		case ScmDtoPackage.CONFIGURATION_PROVIDER:
			return createConfigurationProvider();
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR:
			return createComponentOperationDescriptor();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public NameFilter createNameFilter() {
		return new NameFilterImpl();
	}

	public DateRange createDateRange() {
		return new DateRangeImpl();
	}

	public FlowFilter createFlowFilter() {
		return new FlowFilterImpl();
	}

	public WorkspaceSearchCriteria createWorkspaceSearchCriteria() {
		return new WorkspaceSearchCriteriaImpl();
	}

	public ComponentSearchCriteria createComponentSearchCriteria() {
		return new ComponentSearchCriteriaImpl();
	}

	public PrivateScope createPrivateScope() {
		return new PrivateScopeImpl();
	}

	public PublicScope createPublicScope() {
		return new PublicScopeImpl();
	}

	public ContributorDeferringScope createContributorDeferringScope() {
		return new ContributorDeferringScopeImpl();
	}

	public ProcessAreaScope createProcessAreaScope() {
		return new ProcessAreaScopeImpl();
	}

	public LockSearchCriteria createLockSearchCriteria() {
		return new LockSearchCriteriaImpl();
	}

	public PermissionContextProvider createPermissionContextProvider() {
		return new PermissionContextProviderImpl();
	}

	public ChangeSetSearchCriteria createChangeSetSearchCriteria() {
		return new ChangeSetSearchCriteriaImpl();
	}

	public BaselineSetSearchCriteria createBaselineSetSearchCriteria() {
		return new BaselineSetSearchCriteriaImpl();
	}

	public VersionablePermissionsReport createVersionablePermissionsReport() {
		return new VersionablePermissionsReportImpl();
	}

	public FileSearchCriteria createFileSearchCriteria() {
		return new FileSearchCriteriaImpl();
	}

	public BaselineSearchCriteria createBaselineSearchCriteria() {
		return new BaselineSearchCriteriaImpl();
	}

	public WorkspaceComponentPair createWorkspaceComponentPair() {
		return new WorkspaceComponentPairImpl();
	}

	public HistoryProvider createHistoryProvider() {
		return new HistoryProviderImpl();
	}

	public ConfigurationProvider createConfigurationProvider() {
		return new ConfigurationProviderImpl();
	}

	public ComponentOperationDescriptor createComponentOperationDescriptor() {
		return new ComponentOperationDescriptorImpl();
	}

	public WorkspaceRefreshParameter createWorkspaceRefreshParameter() {
		return new WorkspaceRefreshParameterImpl();
	}

	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
		case ScmDtoPackage.WORKSPACE_ENUM: {
			WorkspaceEnum result = WorkspaceEnum.get(initialValue);
			if (result == null)
				throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return result;
		}
		default:
			return super.createFromString(eDataType, initialValue);
		}
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
		case ScmDtoPackage.WORKSPACE_ENUM:
			return instanceValue == null ? null : instanceValue.toString();
		default:
			return super.convertToString(eDataType, instanceValue);
		}
	}
}
