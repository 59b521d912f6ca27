package com.ibm.team.scm.common.internal;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.impl.ScmPackageImpl;

/**
 * The metamodel of scm: its items (workspaces, components, change sets, folders), its helper classes (flows, flow
 * entries, state selections, versioned content, changes) and the facades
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

	int WORKSPACE_HANDLE = 12;

	int WORKSPACE = 13;

	/** The features of a workspace follow the 20 of an auditable. */
	int WORKSPACE__NAME = 20;

	int WORKSPACE__DESCRIPTION = 21;

	int WORKSPACE__OWNER = 22;

	int WORKSPACE__STREAM = 23;

	int WORKSPACE__READ_SCOPE = 24;

	int WORKSPACE__PROPERTIES = 25;

	int WORKSPACE__LOCKED = 26;

	int WORKSPACE__LOCK_OWNER_ITEM_ID = 27;

	int WORKSPACE__LOCK_OWNER_NAME = 28;

	int WORKSPACE__CURRENT_FLOWS = 29;

	int COMPONENT_HANDLE = 14;

	int COMPONENT = 15;

	/** The features of a component follow the 20 of an auditable. */
	int COMPONENT__NAME = 20;

	int COMPONENT__ROOT_FOLDER = 21;

	int COMPONENT__INITIAL_BASELINE = 22;

	int CHANGE_SET_HANDLE = 16;

	int CHANGE_SET = 17;

	/** The features of a change set follow the 20 of an auditable. */
	int CHANGE_SET__COMMENT = 20;

	int CHANGE_SET__CHANGES = 21;

	int CHANGE_SET__LAST_CHANGE_DATE = 22;

	int CHANGE_SET__COMPONENT = 23;

	int CHANGE_SET__AUTHOR = 24;

	int CHANGE_SET__ACTIVE = 25;

	int CHANGE_SET__ORIGINAL_CHANGE_SET = 26;

	int CHANGE_SET__SOURCE_CHANGE_SET = 27;

	int CHANGE = 18;

	int CHANGE__KIND = RepositoryPackage.HELPER_FEATURE_COUNT + 0;

	int CHANGE__ITEM = RepositoryPackage.HELPER_FEATURE_COUNT + 1;

	int CHANGE__BEFORE_STATE = RepositoryPackage.HELPER_FEATURE_COUNT + 2;

	int CHANGE__AFTER_STATE = RepositoryPackage.HELPER_FEATURE_COUNT + 3;

	int CHANGE__MERGE_STATES = RepositoryPackage.HELPER_FEATURE_COUNT + 4;

	int VERSIONABLE_HANDLE = 19;

	int VERSIONABLE = 20;

	/** The features of a versionable (and of a folder) follow the 20 of an auditable. */
	int VERSIONABLE__NAME = 20;

	int VERSIONABLE__PARENT = 21;

	int VERSIONABLE__USER_PROPERTIES = 22;

	int FOLDER_HANDLE = 21;

	int FOLDER = 22;

	int CHANGE_HISTORY_ENTRY = 23;

	int CHANGE_HISTORY_ENTRY__CHANGE_SET = RepositoryPackage.HELPER_FEATURE_COUNT + 0;

	int CHANGE_HISTORY_ENTRY__CREATED_BY = RepositoryPackage.HELPER_FEATURE_COUNT + 1;

	int CHANGE_HISTORY_ENTRY__CREATION_DATE = RepositoryPackage.HELPER_FEATURE_COUNT + 2;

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

	EClass getWorkspaceHandle();

	EClass getWorkspace();

	EClass getComponentHandle();

	EClass getComponent();

	EClass getChangeSetHandle();

	EClass getChangeSet();

	EClass getChange();

	EClass getVersionableHandle();

	EClass getVersionable();

	EClass getFolderHandle();

	EClass getFolder();

	EClass getChangeHistoryEntry();

	/** The classes and features of the package, as constants. */
	interface Literals {

		EClass CURRENT_FLOWS = eINSTANCE.getCurrentFlows();

		EClass REMOTE_DESCRIPTOR = eINSTANCE.getRemoteDescriptor();

		EClass FLOW_ENTRY = eINSTANCE.getFlowEntry();

		EClass STATE_SELECTION = eINSTANCE.getStateSelection();

		EClass REPOSITORY_PROGRESS_MONITOR_HANDLE = eINSTANCE.getRepositoryProgressMonitorHandle();

		EClass REPOSITORY_PROGRESS_MONITOR = eINSTANCE.getRepositoryProgressMonitor();

		EClass VERSIONED_CONTENT = eINSTANCE.getVersionedContent();

		EClass WORKSPACE_HANDLE = eINSTANCE.getWorkspaceHandle();

		EClass WORKSPACE = eINSTANCE.getWorkspace();

		EClass COMPONENT_HANDLE = eINSTANCE.getComponentHandle();

		EClass COMPONENT = eINSTANCE.getComponent();

		EClass CHANGE_SET_HANDLE = eINSTANCE.getChangeSetHandle();

		EClass CHANGE_SET = eINSTANCE.getChangeSet();

		EClass CHANGE = eINSTANCE.getChange();

		EClass VERSIONABLE_HANDLE = eINSTANCE.getVersionableHandle();

		EClass VERSIONABLE = eINSTANCE.getVersionable();

		EClass FOLDER_HANDLE = eINSTANCE.getFolderHandle();

		EClass FOLDER = eINSTANCE.getFolder();

		EClass CHANGE_HISTORY_ENTRY = eINSTANCE.getChangeHistoryEntry();
	}
}
