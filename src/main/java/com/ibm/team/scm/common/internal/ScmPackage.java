package com.ibm.team.scm.common.internal;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.impl.ScmPackageImpl;

/**
 * The metamodel of scm's helper classes (flows, flow entries, state selections, versioned content) and the facades
 * of its item handles that other packages refer to.
 */
public interface ScmPackage extends EPackage {
	String eNAME = "scm"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.scm"; //$NON-NLS-1$

	String eNS_PREFIX = "scm"; //$NON-NLS-1$

	ScmPackage eINSTANCE = ScmPackageImpl.init();

	int WORKSPACE_HANDLE_FACADE = 0;

	int COMPONENT_HANDLE_FACADE = 1;

	int VERSIONABLE_HANDLE_FACADE = 2;

	int CHANGE_SET_HANDLE_FACADE = 3;

	int CURRENT_FLOWS = 4;

	int CURRENT_FLOWS__CURRENT_ACCEPT_FLOW = RepositoryPackage.HELPER_FEATURE_COUNT + 0;

	int CURRENT_FLOWS__DEFAULT_ACCEPT_FLOW = RepositoryPackage.HELPER_FEATURE_COUNT + 1;

	int CURRENT_FLOWS__CURRENT_DELIVER_FLOW = RepositoryPackage.HELPER_FEATURE_COUNT + 2;

	int CURRENT_FLOWS__DEFAULT_DELIVER_FLOW = RepositoryPackage.HELPER_FEATURE_COUNT + 3;

	int REMOTE_DESCRIPTOR = 5;

	int REMOTE_DESCRIPTOR__REPO_ROOT = RepositoryPackage.HELPER_FEATURE_COUNT + 0;

	int REMOTE_DESCRIPTOR__REPO_URI = RepositoryPackage.HELPER_FEATURE_COUNT + 1;

	int FLOW_ENTRY = 6;

	int FLOW_ENTRY__FLAGS = RepositoryPackage.HELPER_FEATURE_COUNT + 0;

	int FLOW_ENTRY__DESCRIPTION = RepositoryPackage.HELPER_FEATURE_COUNT + 1;

	int FLOW_ENTRY__TARGET_WORKSPACE = RepositoryPackage.HELPER_FEATURE_COUNT + 2;

	int FLOW_ENTRY__REMOTE_DESCRIPTOR = RepositoryPackage.HELPER_FEATURE_COUNT + 3;

	int FLOW_ENTRY__COMPONENT_SCOPES = RepositoryPackage.HELPER_FEATURE_COUNT + 4;

	int STATE_SELECTION = 7;

	int STATE_SELECTION__ITEM = RepositoryPackage.HELPER_FEATURE_COUNT + 0;

	int STATE_SELECTION__STATE = RepositoryPackage.HELPER_FEATURE_COUNT + 1;

	int STATE_SELECTION__PARENT = RepositoryPackage.HELPER_FEATURE_COUNT + 2;

	int STATE_SELECTION__NAME = RepositoryPackage.HELPER_FEATURE_COUNT + 3;

	int REPOSITORY_PROGRESS_MONITOR_HANDLE = 8;

	int REPOSITORY_PROGRESS_MONITOR = 9;

	int REPOSITORY_PROGRESS_MONITOR__MESSAGE = RepositoryPackage.SIMPLE_ITEM_FEATURE_COUNT + 0;

	int REPOSITORY_PROGRESS_MONITOR__CANCELLED = RepositoryPackage.SIMPLE_ITEM_FEATURE_COUNT + 1;

	int REPOSITORY_PROGRESS_MONITOR__CREATED = RepositoryPackage.SIMPLE_ITEM_FEATURE_COUNT + 2;

	int VERSIONED_CONTENT = 10;

	int VERSIONED_CONTENT__HASH = RepositoryPackage.HELPER_FEATURE_COUNT + 0;

	int VERSIONED_CONTENT__PREDECESSOR_HINT = RepositoryPackage.HELPER_FEATURE_COUNT + 1;

	int VERSIONED_CONTENT__SIZE = RepositoryPackage.HELPER_FEATURE_COUNT + 2;

	int VERSIONED_CONTENT__ORIGINAL_CONTAINING_STATE = RepositoryPackage.HELPER_FEATURE_COUNT + 3;

	/** The data type of content hashes, written as their text form ({@link com.ibm.team.scm.common.ContentHash#toString()}). */
	int CONTENT_HASH = 11;

	EClass getWorkspaceHandleFacade();

	EClass getComponentHandleFacade();

	EClass getVersionableHandleFacade();

	EClass getChangeSetHandleFacade();

	EClass getCurrentFlows();

	EClass getRemoteDescriptor();

	EClass getFlowEntry();

	EClass getStateSelection();

	EClass getRepositoryProgressMonitorHandle();

	EClass getRepositoryProgressMonitor();

	EClass getVersionedContent();

	EDataType getContentHash();

	/** The classes and features of the package, as constants. */
	interface Literals {

		EClass CURRENT_FLOWS = eINSTANCE.getCurrentFlows();

		EClass REMOTE_DESCRIPTOR = eINSTANCE.getRemoteDescriptor();

		EClass FLOW_ENTRY = eINSTANCE.getFlowEntry();

		EClass STATE_SELECTION = eINSTANCE.getStateSelection();

		EClass REPOSITORY_PROGRESS_MONITOR_HANDLE = eINSTANCE.getRepositoryProgressMonitorHandle();

		EClass REPOSITORY_PROGRESS_MONITOR = eINSTANCE.getRepositoryProgressMonitor();

		EClass VERSIONED_CONTENT = eINSTANCE.getVersionedContent();
	}
}
