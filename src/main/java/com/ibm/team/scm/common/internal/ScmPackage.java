package com.ibm.team.scm.common.internal;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.impl.ScmPackageImpl;

/**
 * The metamodel of scm's helper classes (flows, flow entries, state selections) and the facades
 * of its item handles that other packages refer to.
 */
public interface ScmPackage extends EPackage {
	String eNAME = "scm"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.scm"; //$NON-NLS-1$

	String eNS_PREFIX = "scm"; //$NON-NLS-1$

	ScmPackage eINSTANCE = ScmPackageImpl.init();

	int WORKSPACE_HANDLE_FACADE = 0;

	int WORKSPACE_HANDLE_FACADE_FEATURE_COUNT = 0;

	int COMPONENT_HANDLE_FACADE = 1;

	int COMPONENT_HANDLE_FACADE_FEATURE_COUNT = 0;

	int VERSIONABLE_HANDLE_FACADE = 2;

	int VERSIONABLE_HANDLE_FACADE_FEATURE_COUNT = 0;

	int CHANGE_SET_HANDLE_FACADE = 3;

	int CHANGE_SET_HANDLE_FACADE_FEATURE_COUNT = 0;

	int CURRENT_FLOWS = 4;

	int CURRENT_FLOWS__INTERNAL_ID = RepositoryPackage.HELPER__INTERNAL_ID;

	int CURRENT_FLOWS__CURRENT_ACCEPT_FLOW = RepositoryPackage.HELPER_FEATURE_COUNT + 0;

	int CURRENT_FLOWS__DEFAULT_ACCEPT_FLOW = RepositoryPackage.HELPER_FEATURE_COUNT + 1;

	int CURRENT_FLOWS__CURRENT_DELIVER_FLOW = RepositoryPackage.HELPER_FEATURE_COUNT + 2;

	int CURRENT_FLOWS__DEFAULT_DELIVER_FLOW = RepositoryPackage.HELPER_FEATURE_COUNT + 3;

	int CURRENT_FLOWS_FEATURE_COUNT = RepositoryPackage.HELPER_FEATURE_COUNT + 4;

	int REMOTE_DESCRIPTOR = 5;

	int REMOTE_DESCRIPTOR__INTERNAL_ID = RepositoryPackage.HELPER__INTERNAL_ID;

	int REMOTE_DESCRIPTOR__REPO_ROOT = RepositoryPackage.HELPER_FEATURE_COUNT + 0;

	int REMOTE_DESCRIPTOR__REPO_URI = RepositoryPackage.HELPER_FEATURE_COUNT + 1;

	int REMOTE_DESCRIPTOR_FEATURE_COUNT = RepositoryPackage.HELPER_FEATURE_COUNT + 2;

	int FLOW_ENTRY = 6;

	int FLOW_ENTRY__INTERNAL_ID = RepositoryPackage.HELPER__INTERNAL_ID;

	int FLOW_ENTRY__FLAGS = RepositoryPackage.HELPER_FEATURE_COUNT + 0;

	int FLOW_ENTRY__DESCRIPTION = RepositoryPackage.HELPER_FEATURE_COUNT + 1;

	int FLOW_ENTRY__TARGET_WORKSPACE = RepositoryPackage.HELPER_FEATURE_COUNT + 2;

	int FLOW_ENTRY__REMOTE_DESCRIPTOR = RepositoryPackage.HELPER_FEATURE_COUNT + 3;

	int FLOW_ENTRY__COMPONENT_SCOPES = RepositoryPackage.HELPER_FEATURE_COUNT + 4;

	int FLOW_ENTRY_FEATURE_COUNT = RepositoryPackage.HELPER_FEATURE_COUNT + 5;

	int STATE_SELECTION = 7;

	int STATE_SELECTION__INTERNAL_ID = RepositoryPackage.HELPER__INTERNAL_ID;

	int STATE_SELECTION__ITEM = RepositoryPackage.HELPER_FEATURE_COUNT + 0;

	int STATE_SELECTION__STATE = RepositoryPackage.HELPER_FEATURE_COUNT + 1;

	int STATE_SELECTION__PARENT = RepositoryPackage.HELPER_FEATURE_COUNT + 2;

	int STATE_SELECTION__NAME = RepositoryPackage.HELPER_FEATURE_COUNT + 3;

	int STATE_SELECTION_FEATURE_COUNT = RepositoryPackage.HELPER_FEATURE_COUNT + 4;

	int REPOSITORY_PROGRESS_MONITOR_HANDLE = 8;

	int REPOSITORY_PROGRESS_MONITOR_HANDLE_FEATURE_COUNT = RepositoryPackage.SIMPLE_ITEM_HANDLE_FEATURE_COUNT + 0;

	int REPOSITORY_PROGRESS_MONITOR = 9;

	int REPOSITORY_PROGRESS_MONITOR__MESSAGE = RepositoryPackage.SIMPLE_ITEM_FEATURE_COUNT + 0;

	int REPOSITORY_PROGRESS_MONITOR__CANCELLED = RepositoryPackage.SIMPLE_ITEM_FEATURE_COUNT + 1;

	int REPOSITORY_PROGRESS_MONITOR__CREATED = RepositoryPackage.SIMPLE_ITEM_FEATURE_COUNT + 2;

	int REPOSITORY_PROGRESS_MONITOR_FEATURE_COUNT = RepositoryPackage.SIMPLE_ITEM_FEATURE_COUNT + 3;

	EClass getWorkspaceHandleFacade();

	EClass getComponentHandleFacade();

	EClass getVersionableHandleFacade();

	EClass getChangeSetHandleFacade();

	EClass getCurrentFlows();

	EAttribute getCurrentFlows_CurrentAcceptFlow();

	EAttribute getCurrentFlows_DefaultAcceptFlow();

	EAttribute getCurrentFlows_CurrentDeliverFlow();

	EAttribute getCurrentFlows_DefaultDeliverFlow();

	EClass getRemoteDescriptor();

	EAttribute getRemoteDescriptor_RepoRoot();

	EAttribute getRemoteDescriptor_RepoURI();

	EClass getFlowEntry();

	EAttribute getFlowEntry_Flags();

	EAttribute getFlowEntry_Description();

	EReference getFlowEntry_TargetWorkspace();

	EReference getFlowEntry_RemoteDescriptor();

	EReference getFlowEntry_ComponentScopes();

	EClass getStateSelection();

	EReference getStateSelection_Item();

	EAttribute getStateSelection_State();

	EAttribute getStateSelection_Parent();

	EAttribute getStateSelection_Name();

	EClass getRepositoryProgressMonitorHandle();

	EClass getRepositoryProgressMonitor();

	EAttribute getRepositoryProgressMonitor_Message();

	EAttribute getRepositoryProgressMonitor_Cancelled();

	EAttribute getRepositoryProgressMonitor_Created();

	ScmFactory getScmFactory();

	/** The classes and features of the package, as constants. */
	interface Literals {

		EClass WORKSPACE_HANDLE_FACADE = eINSTANCE.getWorkspaceHandleFacade();

		EClass COMPONENT_HANDLE_FACADE = eINSTANCE.getComponentHandleFacade();

		EClass VERSIONABLE_HANDLE_FACADE = eINSTANCE.getVersionableHandleFacade();

		EClass CHANGE_SET_HANDLE_FACADE = eINSTANCE.getChangeSetHandleFacade();

		EClass CURRENT_FLOWS = eINSTANCE.getCurrentFlows();

		EAttribute CURRENT_FLOWS__CURRENT_ACCEPT_FLOW = eINSTANCE.getCurrentFlows_CurrentAcceptFlow();

		EAttribute CURRENT_FLOWS__DEFAULT_ACCEPT_FLOW = eINSTANCE.getCurrentFlows_DefaultAcceptFlow();

		EAttribute CURRENT_FLOWS__CURRENT_DELIVER_FLOW = eINSTANCE.getCurrentFlows_CurrentDeliverFlow();

		EAttribute CURRENT_FLOWS__DEFAULT_DELIVER_FLOW = eINSTANCE.getCurrentFlows_DefaultDeliverFlow();

		EClass REMOTE_DESCRIPTOR = eINSTANCE.getRemoteDescriptor();

		EAttribute REMOTE_DESCRIPTOR__REPO_ROOT = eINSTANCE.getRemoteDescriptor_RepoRoot();

		EAttribute REMOTE_DESCRIPTOR__REPO_URI = eINSTANCE.getRemoteDescriptor_RepoURI();

		EClass FLOW_ENTRY = eINSTANCE.getFlowEntry();

		EAttribute FLOW_ENTRY__FLAGS = eINSTANCE.getFlowEntry_Flags();

		EAttribute FLOW_ENTRY__DESCRIPTION = eINSTANCE.getFlowEntry_Description();

		EReference FLOW_ENTRY__TARGET_WORKSPACE = eINSTANCE.getFlowEntry_TargetWorkspace();

		EReference FLOW_ENTRY__REMOTE_DESCRIPTOR = eINSTANCE.getFlowEntry_RemoteDescriptor();

		EReference FLOW_ENTRY__COMPONENT_SCOPES = eINSTANCE.getFlowEntry_ComponentScopes();

		EClass STATE_SELECTION = eINSTANCE.getStateSelection();

		EReference STATE_SELECTION__ITEM = eINSTANCE.getStateSelection_Item();

		EAttribute STATE_SELECTION__STATE = eINSTANCE.getStateSelection_State();

		EAttribute STATE_SELECTION__PARENT = eINSTANCE.getStateSelection_Parent();

		EAttribute STATE_SELECTION__NAME = eINSTANCE.getStateSelection_Name();

		EClass REPOSITORY_PROGRESS_MONITOR_HANDLE = eINSTANCE.getRepositoryProgressMonitorHandle();

		EClass REPOSITORY_PROGRESS_MONITOR = eINSTANCE.getRepositoryProgressMonitor();

		EAttribute REPOSITORY_PROGRESS_MONITOR__MESSAGE = eINSTANCE.getRepositoryProgressMonitor_Message();

		EAttribute REPOSITORY_PROGRESS_MONITOR__CANCELLED = eINSTANCE.getRepositoryProgressMonitor_Cancelled();

		EAttribute REPOSITORY_PROGRESS_MONITOR__CREATED = eINSTANCE.getRepositoryProgressMonitor_Created();

	}
}
