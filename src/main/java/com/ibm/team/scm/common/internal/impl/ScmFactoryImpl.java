package com.ibm.team.scm.common.internal.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.RemoteDescriptor;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.RepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.internal.RepositoryProgressMonitor;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.common.internal.VersionedContent;
import com.ibm.team.scm.common.ContentHash;

/**
 * Creates the objects of the scm metamodel by their class.
 */
public class ScmFactoryImpl extends EFactoryImpl implements ScmFactory {

	public static ScmFactory init() {
		try {
			ScmFactory theScmFactory = (ScmFactory) EPackage.Registry.INSTANCE.getEFactory(ScmPackage.eNS_URI);
			if (theScmFactory != null) return theScmFactory;
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ScmFactoryImpl();
	}

	public ScmFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case ScmPackage.CURRENT_FLOWS:
			return createCurrentFlows();
		case ScmPackage.REMOTE_DESCRIPTOR:
			return createRemoteDescriptor();
		case ScmPackage.FLOW_ENTRY:
			return createFlowEntry();
		case ScmPackage.STATE_SELECTION:
			return createStateSelection();
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR_HANDLE:
			return createRepositoryProgressMonitorHandle();
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR:
			return createRepositoryProgressMonitor();
		case ScmPackage.VERSIONED_CONTENT:
			return createVersionedContent();
		case ScmPackage.WORKSPACE_HANDLE:
			return new WorkspaceHandleImpl();
		case ScmPackage.WORKSPACE:
			return new WorkspaceImpl();
		case ScmPackage.COMPONENT_HANDLE:
			return new ComponentHandleImpl();
		case ScmPackage.COMPONENT:
			return new ComponentImpl();
		case ScmPackage.CHANGE_SET_HANDLE:
			return new ChangeSetHandleImpl();
		case ScmPackage.CHANGE_SET:
			return new ChangeSetImpl();
		case ScmPackage.CHANGE:
			return new ChangeImpl();
		case ScmPackage.VERSIONABLE_HANDLE:
			return new VersionableHandleImpl();
		case ScmPackage.FOLDER_HANDLE:
			return new FolderHandleImpl();
		case ScmPackage.FOLDER:
			return new FolderImpl();
		case ScmPackage.CHANGE_HISTORY_ENTRY:
			return new ChangeHistoryEntryImpl();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Content hashes are read from their text form, as {@link ContentHash#toString()} writes it.
	 */
	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
		case ScmPackage.CONTENT_HASH:
			return initialValue == null ? null : ContentHash.valueOf(initialValue);
		default:
			return super.createFromString(eDataType, initialValue);
		}
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
		case ScmPackage.CONTENT_HASH:
			return instanceValue == null ? null : instanceValue.toString();
		default:
			return super.convertToString(eDataType, instanceValue);
		}
	}

	public CurrentFlows createCurrentFlows() {
		return new CurrentFlowsImpl();
	}

	public ComponentHandle createComponentHandle() {
		return new ComponentHandleImpl();
	}

	public VersionableHandle createVersionableHandle() {
		return new VersionableHandleImpl();
	}

	public RemoteDescriptor createRemoteDescriptor() {
		return new RemoteDescriptorImpl();
	}

	public FlowEntry createFlowEntry() {
		return new FlowEntryImpl();
	}

	public StateSelection createStateSelection() {
		return new StateSelectionImpl();
	}

	public RepositoryProgressMonitorHandle createRepositoryProgressMonitorHandle() {
		return new RepositoryProgressMonitorHandleImpl();
	}

	public RepositoryProgressMonitor createRepositoryProgressMonitor() {
		return new RepositoryProgressMonitorImpl();
	}

	public VersionedContent createVersionedContent() {
		return new VersionedContentImpl();
	}
}
