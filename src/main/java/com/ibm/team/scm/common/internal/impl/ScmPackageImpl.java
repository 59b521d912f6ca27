package com.ibm.team.scm.common.internal.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.RemoteDescriptor;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.RepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.internal.RepositoryProgressMonitor;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.VersionedContent;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.WorkspaceHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.Change;
import com.ibm.team.scm.common.internal.Versionable;
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.common.internal.Folder;
import com.ibm.team.scm.common.internal.FolderHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.ContentHash;

/**
 * Builds the scm metamodel: creates the classes and their features, then types them, and
 * registers the package under its namespace URI.
 */
public class ScmPackageImpl extends EPackageImpl implements ScmPackage {
	private EClass workspaceHandleFacadeEClass = null;
	private EClass componentHandleFacadeEClass = null;
	private EClass versionableHandleFacadeEClass = null;
	private EClass changeSetHandleFacadeEClass = null;
	private EClass currentFlowsEClass = null;
	private EClass remoteDescriptorEClass = null;
	private EClass flowEntryEClass = null;
	private EClass stateSelectionEClass = null;
	private EClass repositoryProgressMonitorHandleEClass = null;
	private EClass repositoryProgressMonitorEClass = null;
	private EClass versionedContentEClass = null;
	private EDataType contentHashEDataType = null;
	private EClass workspaceHandleEClass = null;
	private EClass workspaceEClass = null;
	private EClass componentHandleEClass = null;
	private EClass componentEClass = null;
	private EClass changeSetHandleEClass = null;
	private EClass changeSetEClass = null;
	private EClass changeEClass = null;
	private EClass versionableHandleEClass = null;
	private EClass versionableEClass = null;
	private EClass folderHandleEClass = null;
	private EClass folderEClass = null;
	private EClass changeHistoryEntryEClass = null;

	private ScmPackageImpl() {
		super(eNS_URI, ScmFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Creates, initialises and registers the package, once; later calls return the registered one.
	 */
	public static ScmPackage init() {
		if (isInited) return (ScmPackage) EPackage.Registry.INSTANCE.getEPackage(ScmPackage.eNS_URI);
		ScmPackageImpl thePackage = (ScmPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ScmPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new ScmPackageImpl());
		isInited = true;
		RepositoryPackage.eINSTANCE.eClass();
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		// Made while the factory interface is still being initialized (the factory looks the package
		// up first), the package has no factory yet: it gets the one the factory then takes from it.
		if (thePackage.getEFactoryInstance() == null)
			thePackage.setEFactoryInstance(new ScmFactoryImpl());
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(ScmPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getWorkspaceHandleFacade() {
		return workspaceHandleFacadeEClass;
	}

	public EClass getComponentHandleFacade() {
		return componentHandleFacadeEClass;
	}

	public EClass getVersionableHandleFacade() {
		return versionableHandleFacadeEClass;
	}

	public EClass getChangeSetHandleFacade() {
		return changeSetHandleFacadeEClass;
	}

	public EClass getCurrentFlows() {
		return currentFlowsEClass;
	}

	public EAttribute getCurrentFlows_CurrentAcceptFlow() {
		return (EAttribute) currentFlowsEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getCurrentFlows_DefaultAcceptFlow() {
		return (EAttribute) currentFlowsEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getCurrentFlows_CurrentDeliverFlow() {
		return (EAttribute) currentFlowsEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getCurrentFlows_DefaultDeliverFlow() {
		return (EAttribute) currentFlowsEClass.getEStructuralFeatures().get(3);
	}

	public EClass getRemoteDescriptor() {
		return remoteDescriptorEClass;
	}

	public EAttribute getRemoteDescriptor_RepoRoot() {
		return (EAttribute) remoteDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getRemoteDescriptor_RepoURI() {
		return (EAttribute) remoteDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EClass getFlowEntry() {
		return flowEntryEClass;
	}

	public EAttribute getFlowEntry_Flags() {
		return (EAttribute) flowEntryEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getFlowEntry_Description() {
		return (EAttribute) flowEntryEClass.getEStructuralFeatures().get(1);
	}

	public EReference getFlowEntry_TargetWorkspace() {
		return (EReference) flowEntryEClass.getEStructuralFeatures().get(2);
	}

	public EReference getFlowEntry_RemoteDescriptor() {
		return (EReference) flowEntryEClass.getEStructuralFeatures().get(3);
	}

	public EReference getFlowEntry_ComponentScopes() {
		return (EReference) flowEntryEClass.getEStructuralFeatures().get(4);
	}

	public EClass getStateSelection() {
		return stateSelectionEClass;
	}

	public EReference getStateSelection_Item() {
		return (EReference) stateSelectionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getStateSelection_State() {
		return (EAttribute) stateSelectionEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getStateSelection_Parent() {
		return (EAttribute) stateSelectionEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getStateSelection_Name() {
		return (EAttribute) stateSelectionEClass.getEStructuralFeatures().get(3);
	}

	public EClass getRepositoryProgressMonitorHandle() {
		return repositoryProgressMonitorHandleEClass;
	}

	public EClass getRepositoryProgressMonitor() {
		return repositoryProgressMonitorEClass;
	}

	public EAttribute getRepositoryProgressMonitor_Message() {
		return (EAttribute) repositoryProgressMonitorEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getRepositoryProgressMonitor_Cancelled() {
		return (EAttribute) repositoryProgressMonitorEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getRepositoryProgressMonitor_Created() {
		return (EAttribute) repositoryProgressMonitorEClass.getEStructuralFeatures().get(2);
	}

	public EClass getVersionedContent() {
		return versionedContentEClass;
	}

	public EAttribute getVersionedContent_Hash() {
		return (EAttribute) versionedContentEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getVersionedContent_PredecessorHint() {
		return (EAttribute) versionedContentEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getVersionedContent_Size() {
		return (EAttribute) versionedContentEClass.getEStructuralFeatures().get(2);
	}

	public EReference getVersionedContent_OriginalContainingState() {
		return (EReference) versionedContentEClass.getEStructuralFeatures().get(3);
	}

	public EDataType getContentHash() {
		return contentHashEDataType;
	}

	public EClass getWorkspaceHandle() {
		return workspaceHandleEClass;
	}

	public EClass getWorkspace() {
		return workspaceEClass;
	}

	public EClass getComponentHandle() {
		return componentHandleEClass;
	}

	public EClass getComponent() {
		return componentEClass;
	}

	public EClass getChangeSetHandle() {
		return changeSetHandleEClass;
	}

	public EClass getChangeSet() {
		return changeSetEClass;
	}

	public EClass getChange() {
		return changeEClass;
	}

	public EClass getVersionableHandle() {
		return versionableHandleEClass;
	}

	public EClass getVersionable() {
		return versionableEClass;
	}

	public EClass getFolderHandle() {
		return folderHandleEClass;
	}

	public EClass getFolder() {
		return folderEClass;
	}

	public EClass getChangeHistoryEntry() {
		return changeHistoryEntryEClass;
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		workspaceHandleFacadeEClass = createEClass(WORKSPACE_HANDLE_FACADE);
		componentHandleFacadeEClass = createEClass(COMPONENT_HANDLE_FACADE);
		versionableHandleFacadeEClass = createEClass(VERSIONABLE_HANDLE_FACADE);
		changeSetHandleFacadeEClass = createEClass(CHANGE_SET_HANDLE_FACADE);
		currentFlowsEClass = createEClass(CURRENT_FLOWS);
		createEAttribute(currentFlowsEClass, CURRENT_FLOWS__CURRENT_ACCEPT_FLOW);
		createEAttribute(currentFlowsEClass, CURRENT_FLOWS__DEFAULT_ACCEPT_FLOW);
		createEAttribute(currentFlowsEClass, CURRENT_FLOWS__CURRENT_DELIVER_FLOW);
		createEAttribute(currentFlowsEClass, CURRENT_FLOWS__DEFAULT_DELIVER_FLOW);
		remoteDescriptorEClass = createEClass(REMOTE_DESCRIPTOR);
		createEAttribute(remoteDescriptorEClass, REMOTE_DESCRIPTOR__REPO_ROOT);
		createEAttribute(remoteDescriptorEClass, REMOTE_DESCRIPTOR__REPO_URI);
		flowEntryEClass = createEClass(FLOW_ENTRY);
		createEAttribute(flowEntryEClass, FLOW_ENTRY__FLAGS);
		createEAttribute(flowEntryEClass, FLOW_ENTRY__DESCRIPTION);
		createEReference(flowEntryEClass, FLOW_ENTRY__TARGET_WORKSPACE);
		createEReference(flowEntryEClass, FLOW_ENTRY__REMOTE_DESCRIPTOR);
		createEReference(flowEntryEClass, FLOW_ENTRY__COMPONENT_SCOPES);
		stateSelectionEClass = createEClass(STATE_SELECTION);
		createEReference(stateSelectionEClass, STATE_SELECTION__ITEM);
		createEAttribute(stateSelectionEClass, STATE_SELECTION__STATE);
		createEAttribute(stateSelectionEClass, STATE_SELECTION__PARENT);
		createEAttribute(stateSelectionEClass, STATE_SELECTION__NAME);
		repositoryProgressMonitorHandleEClass = createEClass(REPOSITORY_PROGRESS_MONITOR_HANDLE);
		repositoryProgressMonitorEClass = createEClass(REPOSITORY_PROGRESS_MONITOR);
		createEAttribute(repositoryProgressMonitorEClass, REPOSITORY_PROGRESS_MONITOR__MESSAGE);
		createEAttribute(repositoryProgressMonitorEClass, REPOSITORY_PROGRESS_MONITOR__CANCELLED);
		createEAttribute(repositoryProgressMonitorEClass, REPOSITORY_PROGRESS_MONITOR__CREATED);
		versionedContentEClass = createEClass(VERSIONED_CONTENT);
		createEAttribute(versionedContentEClass, VERSIONED_CONTENT__HASH);
		createEAttribute(versionedContentEClass, VERSIONED_CONTENT__PREDECESSOR_HINT);
		createEAttribute(versionedContentEClass, VERSIONED_CONTENT__SIZE);
		createEReference(versionedContentEClass, VERSIONED_CONTENT__ORIGINAL_CONTAINING_STATE);
		contentHashEDataType = createEDataType(CONTENT_HASH);
		workspaceHandleEClass = createEClass(WORKSPACE_HANDLE);
		workspaceEClass = createEClass(WORKSPACE);
		for (int id = WORKSPACE__NAME; id <= WORKSPACE__CURRENT_FLOWS; id++) {
			if (id == WORKSPACE__OWNER || id == WORKSPACE__READ_SCOPE || id == WORKSPACE__PROPERTIES || id == WORKSPACE__CURRENT_FLOWS) createEReference(workspaceEClass, id); else createEAttribute(workspaceEClass, id);
		}
		componentHandleEClass = createEClass(COMPONENT_HANDLE);
		componentEClass = createEClass(COMPONENT);
		createEAttribute(componentEClass, COMPONENT__NAME);
		createEReference(componentEClass, COMPONENT__ROOT_FOLDER);
		createEReference(componentEClass, COMPONENT__INITIAL_BASELINE);
		changeSetHandleEClass = createEClass(CHANGE_SET_HANDLE);
		changeSetEClass = createEClass(CHANGE_SET);
		for (int id = CHANGE_SET__COMMENT; id <= CHANGE_SET__SOURCE_CHANGE_SET; id++) {
			if (id == CHANGE_SET__COMMENT || id == CHANGE_SET__LAST_CHANGE_DATE || id == CHANGE_SET__ACTIVE) createEAttribute(changeSetEClass, id); else createEReference(changeSetEClass, id);
		}
		changeEClass = createEClass(CHANGE);
		createEAttribute(changeEClass, CHANGE__KIND);
		for (int id = CHANGE__ITEM; id <= CHANGE__MERGE_STATES; id++) {
			createEReference(changeEClass, id);
		}
		versionableHandleEClass = createEClass(VERSIONABLE_HANDLE);
		versionableEClass = createEClass(VERSIONABLE);
		createEAttribute(versionableEClass, VERSIONABLE__NAME);
		createEReference(versionableEClass, VERSIONABLE__PARENT);
		createEReference(versionableEClass, VERSIONABLE__USER_PROPERTIES);
		folderHandleEClass = createEClass(FOLDER_HANDLE);
		folderEClass = createEClass(FOLDER);
		changeHistoryEntryEClass = createEClass(CHANGE_HISTORY_ENTRY);
		createEReference(changeHistoryEntryEClass, CHANGE_HISTORY_ENTRY__CHANGE_SET);
		createEReference(changeHistoryEntryEClass, CHANGE_HISTORY_ENTRY__CREATED_BY);
		createEAttribute(changeHistoryEntryEClass, CHANGE_HISTORY_ENTRY__CREATION_DATE);
	}

	/**
	 * @return the feature of the class at the given index among the features the class itself declares
	 */
	private static <T> T feature(EClass eClass, int index) {
		@SuppressWarnings("unchecked")
		T feature = (T) eClass.getEStructuralFeatures().get(index);
		return feature;
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);

		workspaceHandleFacadeEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandleFacade());
		componentHandleFacadeEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandleFacade());
		versionableHandleFacadeEClass.getESuperTypes().add(theRepositoryPackage.getItemHandleFacade());
		changeSetHandleFacadeEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandleFacade());
		currentFlowsEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		remoteDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		flowEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		stateSelectionEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		repositoryProgressMonitorHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		repositoryProgressMonitorEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		repositoryProgressMonitorEClass.getESuperTypes().add(this.getRepositoryProgressMonitorHandle());
		versionedContentEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		workspaceHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		workspaceHandleEClass.getESuperTypes().add(this.getWorkspaceHandleFacade());
		workspaceEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		workspaceEClass.getESuperTypes().add(this.getWorkspaceHandle());
		componentHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		componentHandleEClass.getESuperTypes().add(this.getComponentHandleFacade());
		componentEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		componentEClass.getESuperTypes().add(this.getComponentHandle());
		changeSetHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		changeSetHandleEClass.getESuperTypes().add(this.getChangeSetHandleFacade());
		changeSetEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		changeSetEClass.getESuperTypes().add(this.getChangeSetHandle());
		changeEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		versionableHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		versionableHandleEClass.getESuperTypes().add(this.getVersionableHandleFacade());
		versionableEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		versionableEClass.getESuperTypes().add(this.getVersionableHandle());
		folderHandleEClass.getESuperTypes().add(this.getVersionableHandle());
		folderEClass.getESuperTypes().add(this.getVersionable());
		folderEClass.getESuperTypes().add(this.getFolderHandle());
		changeHistoryEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

		initEClass(workspaceHandleFacadeEClass, null, "WorkspaceHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEClass(componentHandleFacadeEClass, null, "ComponentHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEClass(versionableHandleFacadeEClass, null, "VersionableHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEClass(changeSetHandleFacadeEClass, null, "ChangeSetHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEClass(currentFlowsEClass, CurrentFlows.class, "CurrentFlows", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getCurrentFlows_CurrentAcceptFlow(), theRepositoryPackage.getUUID(), "currentAcceptFlow", null, 0, 1, CurrentFlows.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCurrentFlows_DefaultAcceptFlow(), theRepositoryPackage.getUUID(), "defaultAcceptFlow", null, 0, 1, CurrentFlows.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCurrentFlows_CurrentDeliverFlow(), theRepositoryPackage.getUUID(), "currentDeliverFlow", null, 0, 1, CurrentFlows.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCurrentFlows_DefaultDeliverFlow(), theRepositoryPackage.getUUID(), "defaultDeliverFlow", null, 0, 1, CurrentFlows.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(remoteDescriptorEClass, RemoteDescriptor.class, "RemoteDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getRemoteDescriptor_RepoRoot(), theRepositoryPackage.getUUID(), "repoRoot", null, 0, 1, RemoteDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getRemoteDescriptor_RepoURI(), ecorePackage.getEString(), "repoURI", null, 0, 1, RemoteDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(flowEntryEClass, FlowEntry.class, "FlowEntry", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getFlowEntry_Flags(), ecorePackage.getEInt(), "flags", null, 0, 1, FlowEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFlowEntry_Description(), ecorePackage.getEString(), "description", null, 0, 1, FlowEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getFlowEntry_TargetWorkspace(), this.getWorkspaceHandleFacade(), null, "targetWorkspace", null, 0, 1, FlowEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getFlowEntry_RemoteDescriptor(), this.getRemoteDescriptor(), null, "remoteDescriptor", null, 0, 1, FlowEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getFlowEntry_ComponentScopes(), this.getComponentHandleFacade(), null, "componentScopes", null, 0, -1, FlowEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(stateSelectionEClass, StateSelection.class, "StateSelection", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getStateSelection_Item(), this.getVersionableHandleFacade(), null, "item", null, 0, 1, StateSelection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getStateSelection_State(), theRepositoryPackage.getUUID(), "state", null, 0, 1, StateSelection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getStateSelection_Parent(), theRepositoryPackage.getUUID(), "parent", null, 0, 1, StateSelection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getStateSelection_Name(), ecorePackage.getEString(), "name", null, 0, 1, StateSelection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(repositoryProgressMonitorHandleEClass, RepositoryProgressMonitorHandle.class, "RepositoryProgressMonitorHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(repositoryProgressMonitorEClass, RepositoryProgressMonitor.class, "RepositoryProgressMonitor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getRepositoryProgressMonitor_Message(), ecorePackage.getEString(), "message", null, 0, 1, RepositoryProgressMonitor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getRepositoryProgressMonitor_Cancelled(), ecorePackage.getEBoolean(), "cancelled", null, 0, 1, RepositoryProgressMonitor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getRepositoryProgressMonitor_Created(), theRepositoryPackage.getTimestamp(), "created", null, 0, 1, RepositoryProgressMonitor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(versionedContentEClass, VersionedContent.class, "VersionedContent", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getVersionedContent_Hash(), this.getContentHash(), "hash", null, 0, 1, VersionedContent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getVersionedContent_PredecessorHint(), this.getContentHash(), "predecessorHint", null, 0, 1, VersionedContent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getVersionedContent_Size(), ecorePackage.getELong(), "size", null, 0, 1, VersionedContent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getVersionedContent_OriginalContainingState(), this.getVersionableHandleFacade(), null, "originalContainingState", null, 0, 1, VersionedContent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEDataType(contentHashEDataType, ContentHash.class, "ContentHash", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEClass(workspaceHandleEClass, WorkspaceHandle.class, "WorkspaceHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(workspaceEClass, Workspace.class, "Workspace", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(feature(workspaceEClass, 0), ecorePackage.getEString(), "name", null, 0, 1, Workspace.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(feature(workspaceEClass, 1), ecorePackage.getEString(), "description", null, 0, 1, Workspace.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(workspaceEClass, 2), theRepositoryPackage.getAuditableHandleFacade(), null, "owner", null, 0, 1, Workspace.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(feature(workspaceEClass, 3), ecorePackage.getEBoolean(), "stream", null, 0, 1, Workspace.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(workspaceEClass, 4), theRepositoryPackage.getVirtual(), null, "readScope", null, 0, 1, Workspace.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(workspaceEClass, 5), theRepositoryPackage.getStringExtensionEntry(), null, "properties", null, 0, -1, Workspace.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(feature(workspaceEClass, 6), ecorePackage.getEBoolean(), "locked", null, 0, 1, Workspace.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(feature(workspaceEClass, 7), ecorePackage.getEString(), "lockOwnerItemID", null, 0, 1, Workspace.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(feature(workspaceEClass, 8), ecorePackage.getEString(), "lockOwnerName", null, 0, 1, Workspace.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(workspaceEClass, 9), this.getCurrentFlows(), null, "currentFlows", null, 0, 1, Workspace.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(componentHandleEClass, ComponentHandle.class, "ComponentHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(componentEClass, Component.class, "Component", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(feature(componentEClass, 0), ecorePackage.getEString(), "name", null, 0, 1, Component.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(componentEClass, 1), this.getVersionableHandleFacade(), null, "rootFolder", null, 0, 1, Component.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(componentEClass, 2), theRepositoryPackage.getAuditableHandleFacade(), null, "initialBaseline", null, 0, 1, Component.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(changeSetHandleEClass, ChangeSetHandle.class, "ChangeSetHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(changeSetEClass, ChangeSet.class, "ChangeSet", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(feature(changeSetEClass, 0), ecorePackage.getEString(), "comment", null, 0, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(changeSetEClass, 1), this.getChange(), null, "changes", null, 0, -1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(feature(changeSetEClass, 2), theRepositoryPackage.getTimestamp(), "lastChangeDate", null, 0, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(changeSetEClass, 3), this.getComponentHandleFacade(), null, "component", null, 0, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(changeSetEClass, 4), theRepositoryPackage.getContributorHandleFacade(), null, "author", null, 0, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(feature(changeSetEClass, 5), ecorePackage.getEBoolean(), "active", null, 0, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(changeSetEClass, 6), this.getChangeSetHandleFacade(), null, "originalChangeSet", null, 0, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(changeSetEClass, 7), this.getChangeSetHandleFacade(), null, "sourceChangeSet", null, 0, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(changeEClass, Change.class, "Change", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(feature(changeEClass, 0), ecorePackage.getEInt(), "kind", null, 0, 1, Change.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(changeEClass, 1), this.getVersionableHandleFacade(), null, "item", null, 0, 1, Change.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(changeEClass, 2), this.getVersionableHandleFacade(), null, "beforeState", null, 0, 1, Change.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(changeEClass, 3), this.getVersionableHandleFacade(), null, "afterState", null, 0, 1, Change.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(changeEClass, 4), this.getVersionableHandleFacade(), null, "mergeStates", null, 0, -1, Change.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(versionableHandleEClass, VersionableHandle.class, "VersionableHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(versionableEClass, Versionable.class, "Versionable", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(feature(versionableEClass, 0), ecorePackage.getEString(), "name", null, 0, 1, Versionable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(versionableEClass, 1), this.getVersionableHandleFacade(), null, "parent", null, 0, 1, Versionable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(versionableEClass, 2), theRepositoryPackage.getStringExtensionEntry(), null, "userProperties", null, 0, -1, Versionable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(folderHandleEClass, FolderHandle.class, "FolderHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(folderEClass, Folder.class, "Folder", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(changeHistoryEntryEClass, ChangeHistoryEntry.class, "ChangeHistoryEntry", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(feature(changeHistoryEntryEClass, 0), this.getChangeSetHandleFacade(), null, "changeSet", null, 0, 1, ChangeHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(feature(changeHistoryEntryEClass, 1), theRepositoryPackage.getContributorHandleFacade(), null, "createdBy", null, 0, 1, ChangeHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(feature(changeHistoryEntryEClass, 2), theRepositoryPackage.getTimestamp(), "creationDate", null, 0, 1, ChangeHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

	}
}
