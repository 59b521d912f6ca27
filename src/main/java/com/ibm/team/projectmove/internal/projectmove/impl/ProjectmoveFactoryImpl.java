package com.ibm.team.projectmove.internal.projectmove.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

import com.ibm.team.projectmove.internal.projectmove.ComponentAnalysisReport;
import com.ibm.team.projectmove.internal.projectmove.ComponentAnalysisReportHandle;
import com.ibm.team.projectmove.internal.projectmove.ItemResolution;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesCopiedHandle;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCount;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCountHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectInfo;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveComponentDescriptor;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveComponentDescriptorHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveDataDescriptor;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveDataDescriptorHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveEndPoint;
import com.ibm.team.projectmove.internal.projectmove.ProjectMovePhase;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveState;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveStatus;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveStatusHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveType;
import com.ibm.team.projectmove.internal.projectmove.ProjectmoveFactory;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.projectmove.internal.projectmove.ReportItem;
import com.ibm.team.projectmove.internal.projectmove.ReportItemHandle;
import com.ibm.team.projectmove.internal.projectmove.ReportType;
import com.ibm.team.projectmove.internal.projectmove.StackTrace;
import com.ibm.team.projectmove.internal.projectmove.URLMapping;
import com.ibm.team.projectmove.internal.projectmove.URLMappingHandle;

/**
 * Creates the objects of the project-move metamodel, for each concrete class of the package, and
 * reads and writes its enumerations' values by their literals.
 */
public class ProjectmoveFactoryImpl extends EFactoryImpl implements ProjectmoveFactory {
	/**
	 * @return the factory registered for the package, or a new one
	 */
	public static ProjectmoveFactory init() {
		try {
			ProjectmoveFactory theProjectmoveFactory = (ProjectmoveFactory) EPackage.Registry.INSTANCE.getEFactory(ProjectmovePackage.eNS_URI);
			if (theProjectmoveFactory != null) {
				return theProjectmoveFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ProjectmoveFactoryImpl();
	}

	public ProjectmoveFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case ProjectmovePackage.URL_MAPPING:
			return createURLMapping();
		case ProjectmovePackage.URL_MAPPING_HANDLE:
			return createURLMappingHandle();
		case ProjectmovePackage.PROJECT_MOVE_STATUS:
			return createProjectMoveStatus();
		case ProjectmovePackage.PROJECT_MOVE_STATUS_HANDLE:
			return createProjectMoveStatusHandle();
		case ProjectmovePackage.PROJECT_INFO:
			return createProjectInfo();
		case ProjectmovePackage.PROJECT_MOVE_COMPONENT_DESCRIPTOR:
			return createProjectMoveComponentDescriptor();
		case ProjectmovePackage.PROJECT_MOVE_COMPONENT_DESCRIPTOR_HANDLE:
			return createProjectMoveComponentDescriptorHandle();
		case ProjectmovePackage.PROJECT_MOVE_DATA_DESCRIPTOR:
			return createProjectMoveDataDescriptor();
		case ProjectmovePackage.PROJECT_MOVE_DATA_DESCRIPTOR_HANDLE:
			return createProjectMoveDataDescriptorHandle();
		case ProjectmovePackage.ITEM_STATES_COPIED:
			return createItemStatesCopied();
		case ProjectmovePackage.ITEM_STATES_COPIED_HANDLE:
			return createItemStatesCopiedHandle();
		case ProjectmovePackage.ITEM_STATES_PROCESSED_COUNT:
			return createItemStatesProcessedCount();
		case ProjectmovePackage.ITEM_STATES_PROCESSED_COUNT_HANDLE:
			return createItemStatesProcessedCountHandle();
		case ProjectmovePackage.COMPONENT_ANALYSIS_REPORT:
			return createComponentAnalysisReport();
		case ProjectmovePackage.COMPONENT_ANALYSIS_REPORT_HANDLE:
			return createComponentAnalysisReportHandle();
		case ProjectmovePackage.REPORT_ITEM:
			return createReportItem();
		case ProjectmovePackage.REPORT_ITEM_HANDLE:
			return createReportItemHandle();
		case ProjectmovePackage.ITEM_RESOLUTION:
			return createItemResolution();
		case ProjectmovePackage.STACK_TRACE:
			return createStackTrace();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		Object result;
		switch (eDataType.getClassifierID()) {
		case ProjectmovePackage.PROJECT_MOVE_TYPE:
			result = ProjectMoveType.get(initialValue);
			break;
		case ProjectmovePackage.PROJECT_MOVE_PHASE:
			result = ProjectMovePhase.get(initialValue);
			break;
		case ProjectmovePackage.PROJECT_MOVE_STATE:
			result = ProjectMoveState.get(initialValue);
			break;
		case ProjectmovePackage.PROJECT_MOVE_END_POINT:
			result = ProjectMoveEndPoint.get(initialValue);
			break;
		case ProjectmovePackage.REPORT_TYPE:
			result = ReportType.get(initialValue);
			break;
		default:
			throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (result == null)
			throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return result;
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
		case ProjectmovePackage.PROJECT_MOVE_TYPE:
		case ProjectmovePackage.PROJECT_MOVE_PHASE:
		case ProjectmovePackage.PROJECT_MOVE_STATE:
		case ProjectmovePackage.PROJECT_MOVE_END_POINT:
		case ProjectmovePackage.REPORT_TYPE:
			return instanceValue == null ? null : instanceValue.toString();
		default:
			throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public URLMapping createURLMapping() {
		return new URLMappingImpl();
	}

	public URLMappingHandle createURLMappingHandle() {
		return new URLMappingHandleImpl();
	}

	public ProjectMoveStatus createProjectMoveStatus() {
		return new ProjectMoveStatusImpl();
	}

	public ProjectMoveStatusHandle createProjectMoveStatusHandle() {
		return new ProjectMoveStatusHandleImpl();
	}

	public ProjectInfo createProjectInfo() {
		return new ProjectInfoImpl();
	}

	public ProjectMoveComponentDescriptor createProjectMoveComponentDescriptor() {
		return new ProjectMoveComponentDescriptorImpl();
	}

	public ProjectMoveComponentDescriptorHandle createProjectMoveComponentDescriptorHandle() {
		return new ProjectMoveComponentDescriptorHandleImpl();
	}

	public ProjectMoveDataDescriptor createProjectMoveDataDescriptor() {
		return new ProjectMoveDataDescriptorImpl();
	}

	public ProjectMoveDataDescriptorHandle createProjectMoveDataDescriptorHandle() {
		return new ProjectMoveDataDescriptorHandleImpl();
	}

	public ItemStatesCopied createItemStatesCopied() {
		return new ItemStatesCopiedImpl();
	}

	public ItemStatesCopiedHandle createItemStatesCopiedHandle() {
		return new ItemStatesCopiedHandleImpl();
	}

	public ItemStatesProcessedCount createItemStatesProcessedCount() {
		return new ItemStatesProcessedCountImpl();
	}

	public ItemStatesProcessedCountHandle createItemStatesProcessedCountHandle() {
		return new ItemStatesProcessedCountHandleImpl();
	}

	public ComponentAnalysisReport createComponentAnalysisReport() {
		return new ComponentAnalysisReportImpl();
	}

	public ComponentAnalysisReportHandle createComponentAnalysisReportHandle() {
		return new ComponentAnalysisReportHandleImpl();
	}

	public ReportItem createReportItem() {
		return new ReportItemImpl();
	}

	public ReportItemHandle createReportItemHandle() {
		return new ReportItemHandleImpl();
	}

	public ItemResolution createItemResolution() {
		return new ItemResolutionImpl();
	}

	public StackTrace createStackTrace() {
		return new StackTraceImpl();
	}

	public ProjectmovePackage getProjectmovePackage() {
		return (ProjectmovePackage) getEPackage();
	}
}
