package com.ibm.team.enterprise.metadata.ui.collection.editors;

import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.metadata.client.collection.MetadataCollectionUtils;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.collection.nls.Messages;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Workspace;

import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Implements an editor input for metadata collection.  Appropriately translates a standard 
 * IEditorInput into a MetadataCollectionEditorInput for the purpose of handling the
 * metadata collection model instead of a source IFile.
 * 
 */
public class MetadataCollectionEditorInput extends FileEditorInput {
	// whether the metadata for this input was newly created
	boolean isNewMetadata = false;

	/**
	 * Set only by the UI-thread question in init, once the user answers.
	 */
	boolean doCreateNewMetadata = false;

	// the metadata file for the source file specified by the FileEditorInput or null if not created
	private TransportFile metadataCollection = null;

	// the file
	private IFile fFile = null;

	// the shareable file for the file
	private IShareable shareableFile;

	// the team repository handle for the file
	private ITeamRepository repo;

	// the title message for failures in initialization
	private final String errorTitleMessage = Messages.MetadataCollectionEditor_ERROR_GENERAL_TITLE;

	// the failure message that occurred during the initialization
	// of the editor
	private String inputFailureMessage = null;
	//the name of the owned component for the source file metadata
	private String componentName = ""; //$NON-NLS-1$

	/**
	 * Initializes this FileEditorInput for the given file resource.
	 * 
	 * @param file
	 *            the file resource
	 * @param monitor
	 *            the progress monitor
	 */
	public MetadataCollectionEditorInput(IFile file, IProgressMonitor monitor) {
		// fFile must be assigned before init, which reads it. Construction runs repository fetches
		// on the calling thread and can block.
		super(file);
		fFile = file;
		init(monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IPersistableElement getPersistable() {
		// Returning null keeps this input out of the workbench's saved editor state, so the editor
		// is not reopened on restart.
		return null;
	}

	private void init(IProgressMonitor monitor) {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		// The first workbench window's shell is used, or null when no window is open.
		final Shell parent = workbench.getWorkbenchWindowCount() > 0 ? workbench.getWorkbenchWindows()[0].getShell() : null;

		// the error message used if the supporting stream cannot be determined
		final String noStreamMessage = Messages.MetadataCollectionEditor_ERROR_NOSTREAM;

		// the string that informs the caller that the data about a match could not be retrieved
		final String decisionMessage = Messages.MetadataCollectionEditor_ERROR_NODATA;

		// the string indicating that a file for the input was not provided
		final String noFileMessage = Messages.MetadataCollectionEditor_ERROR_NOFILE;

		// the string indicating an unknown error
		final String unknownErrorMessage = Messages.MetadataCollectionEditor_ERROR_UNKNOWN;

		// the string indicating someone is not logged in
		final String loggedOutMessage = Messages.MetadataCollectionEditor_ERROR_LOGGED_OUT;

		// the message that indicates that a file is not shared in the workspace
		final String notSharedMessage = Messages.MetadataCollectionEditor_ERROR_NOT_SHARED;

		// Checks run in order: shared, then logged in, then stream found. Only the first failing
		// check sets the message; any exception instead sets the unknown-error message and logs
		// it.
		try {
			if (fFile == null || !Utils.isShared(fFile)) {
				inputFailureMessage = notSharedMessage;
			} else {
				shareableFile = Utils.getSharable(fFile);
				repo = Utils.getTeamRepository(shareableFile);
				if (repo == null || !repo.loggedIn()) {
					inputFailureMessage = loggedOutMessage;
				} else {
					IWorkspaceHandle workspaceHandle = getWorkspaceHandle(shareableFile);
					IWorkspace workspace = (IWorkspace)repo.itemManager().fetchCompleteItem(workspaceHandle, IItemManager.DEFAULT, monitor);
					IWorkspace stream = getWorkspaceStream(workspace, repo);
					if (stream == null) {
						inputFailureMessage = noStreamMessage;
					}
				}
			}

		} catch (Exception e) {
			inputFailureMessage = unknownErrorMessage;
			MetadataUIPlugin.log(e);

		}

		// Metadata is loaded only when every check passed. Otherwise metadataCollection stays
		// null, and getInputFailureMessage says why.
		if (inputFailureMessage == null) {
			TransportFile metadata = null;

			try {
				metadata = MetadataCollectionUtils.getSourceFileMetadata(fFile, monitor);
			} catch (TeamRepositoryException e) {
				setInputFailureMessage(unknownErrorMessage);
				MetadataUIPlugin.log(e);
			}

			// The question runs later on the UI thread, so the constructor returns first. Until
			// the user answers yes and creation succeeds, metadataCollection is null and
			// isNewMetadata is false.
			if (metadata == null) {
				// ask the user whether new metadata should be created
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						setDoCreateNewMetadata(MessageDialog.openQuestion(parent, errorTitleMessage, decisionMessage));
						if (doCreateNewMetadata) {
							if (fFile != null) {
								TransportFile metadata = null;
								try {
									metadata = MetadataCollectionUtils.createSourceFileMetadata(fFile, true);
									isNewMetadata = true;
								} catch (TeamRepositoryException e) {
									setInputFailureMessage(unknownErrorMessage);
									MetadataUIPlugin.log(e);
								}
								if (metadata != null) {
									setMetadataCollection(metadata);
								}

							} else {
								setInputFailureMessage(noFileMessage);
							}
						}
					}
				});
			} else {
				setMetadataCollection(metadata);
			}
		}
	}

	/**
	 * Sets whether new metadata should be created
	 * 
	 * @param shouldCreateMetadata whether to create new metadata
	 */
	private void setDoCreateNewMetadata(boolean shouldCreateMetadata) {
		doCreateNewMetadata = shouldCreateMetadata;
	}

	private IWorkspaceHandle getWorkspaceHandle(IShareable share) throws Exception {
		IShare s = share.getShare(new NullProgressMonitor());
		ISharingDescriptor desc = s.getSharingDescriptor();
		return (IWorkspaceHandle) desc.getConnectionHandle();
	}

	private IWorkspace getWorkspaceStream(IWorkspace workspace, ITeamRepository repo) throws TeamRepositoryException {
		IWorkspace stream = null;

		// A stream is used as is. Otherwise the target of the default accept flow is used if it is
		// a stream. The result is null when there are no flows, no default, or the target is not a
		// stream.
		if (workspace.isStream()) {
			return workspace;
		}

		// otherwise use the default accept flow target if it is a stream
		Workspace ws = (Workspace) workspace;
		CurrentFlows flows = ws.getCurrentFlows();
		if (flows != null) {
			UUID defaultFlow = flows.getDefaultAcceptFlow();
			if (defaultFlow != null) {
				IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(defaultFlow, null);
				if (flowTargetHandle != null) {
					IWorkspace flowTarget = (IWorkspace) repo.itemManager().fetchCompleteItem(flowTargetHandle, IItemManager.DEFAULT,
							new NullProgressMonitor());
					if (flowTarget.isStream()) {
						stream = flowTarget;
					}
				}
			}
		}
		return stream;
	}

	/**
	 * @return the metadata collection generated for the file input if one was
	 *         found or created
	 */
	public TransportFile getMetadataCollection() {
		return this.metadataCollection;
	}

	/**
	 * @return the team repository handle for this editor input
	 */
	public ITeamRepository getTeamRepository() {
		return this.repo;
	}

	/**
	 * Gets the message for the input match and stream failure provided
	 * 
	 * @return the message
	 */
	public String getInputFailureMessage() {
		return this.inputFailureMessage;
	}

	/**
	 * Sets the message for the input match and stream failure
	 * 
	 * @param newMessage
	 *            the new message
	 */
	public void setInputFailureMessage(String newMessage) {
		this.inputFailureMessage = newMessage;
	}

	/**
	 * Scans for the first componentId property in the scm namespace and resolves its UUID to a
	 * name, fetching only the name property. It relies on repo, which init sets before any
	 * metadata is loaded. On failure, the error is logged and componentName keeps its previous
	 * value.
	 */
	private void setMetadataCollection(TransportFile metadataCollection) {
		this.metadataCollection = metadataCollection;
		if (metadataCollection != null) {
			Iterator<TransportProperty> iterator = metadataCollection.getProperties().iterator();
			while(iterator.hasNext()) {
				TransportProperty tProperty = iterator.next();
				if ("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/".equals(tProperty.getNamespace()) && //$NON-NLS-1$
						"componentId".equals(tProperty.getLocalName())) { //$NON-NLS-1$
					try {
						String componentUuidValue = tProperty.getValue().getStringValue();
						IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentUuidValue), null);
						IComponent component = (IComponent) this.repo.itemManager().fetchPartialItem(componentHandle, IItemManager.DEFAULT, Arrays.asList(IComponent.NAME_PROPERTY), null);
						componentName = component.getName();
					} catch (Exception e) {
						MetadataUIPlugin.log(e);
					}
					break;
				}
			}	
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// A plain FileEditorInput for the same file is never equal to this input.
		if (!(obj instanceof MetadataCollectionEditorInput)) {
			return false;
		}
		return super.equals(obj);
	}
	
	/**
	 * @return the name of the component for the source file metadata
	 */
	public String getComponentName() {
		// Empty when no componentId property was found or its lookup failed.
		return componentName;
	}

}
