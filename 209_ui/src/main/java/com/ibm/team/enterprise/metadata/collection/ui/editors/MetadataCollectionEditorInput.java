/*
 * Editor input for a workspace file that, while it is being constructed, checks that the file is
 * shared under source control with a logged-in repository whose workspace is, or flows into, a
 * stream, and then loads the file's metadata collection. Failures are not thrown; they are stored
 * as a message that callers read through getInputFailureMessage. When the file has no metadata, a
 * question dialog is queued on the UI thread and may create it, so the collection can still be
 * null after the constructor returns. Storing a collection also resolves the component name from
 * its componentId property.
 */
package com.ibm.team.enterprise.metadata.collection.ui.editors;

import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.ui.MetadataCollectionUIPlugin;
import com.ibm.team.enterprise.metadata.collection.ui.nls.Messages;
import com.ibm.team.enterprise.metadata.collection.ui.utils.MetadataCollectionUIUtils;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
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

public class MetadataCollectionEditorInput extends FileEditorInput {

	/**
	 * Becomes true only when the dialog path successfully creates new metadata for the file.
	 */
	boolean isNewMetadata = false;
	/**
	 * Holds the user's answer to the creation dialog; it is written from the UI-thread runnable,
	 * not during construction.
	 */
	boolean doCreateNewMetadata = false;
	private TransportFile metadataCollection = null;
	private IFile fFile = null;
	private IShareable shareableFile;
	private ITeamRepository repo;

	private String errorTitleMessage = Messages.MetadataCollectionEditor_ERROR_GENERAL_TITLE;
	/**
	 * Null means every check so far has passed; init loads metadata only while it stays null.
	 */
	private String inputFailureMessage = null;
	/**
	 * Stays empty unless a componentId property is found and its component can be fetched.
	 */
	private String componentName = "";
	
	/**
	 * The constructor for the editor input
	 * 
	 * @param ifs  IFile handle for the file opened in the editor
	 * 
	 */
	public MetadataCollectionEditorInput(IFile ifs, IProgressMonitor monitor) {
		super(ifs);
		fFile = ifs;
		// Runs after fFile is assigned because init reads it.
		init(monitor);
	}

	/**
	 * Returning null means the workbench does not save this input or restore it in a later
	 * session.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	/**
	 * Initialize the editor input. This method reads the metadata collection of the file. If the file passed in
	 * at constructor time contains no metadata, a dialog is presented to the user asking for confirmation to 
	 * create the metadata. If the answer is yes, a new metadata collection is created for the file.
	 * 
	 * @param monitor
	 */
	private void init(IProgressMonitor monitor) {
		IWorkbench wb = PlatformUI.getWorkbench();
		// The first workbench window's shell becomes the dialog parent, or null when no window is
		// open.
		final Shell parent = wb.getWorkbenchWindowCount() > 0 ? wb.getWorkbenchWindows()[0]
				.getShell() : null;

		final String noStreamMessage = Messages.MetadataCollectionEditor_ERROR_NOSTREAM;
		final String decisionMessage = Messages.MetadataCollectionEditor_ERROR_NODATA;
		final String noFileMessage = Messages.MetadataCollectionEditor_ERROR_NOFILE;
		final String unknownErrorMessage = Messages.MetadataCollectionEditor_ERROR_UNKNOWN;
		final String loggedOutMessage = Messages.MetadataCollectionEditor_ERROR_LOGGED_OUT;
		final String notSharedMessage = Messages.MetadataCollectionEditor_ERROR_NOT_SHARED;
		
		try {
			if(fFile != null && Utils.isShared(fFile)) {
				shareableFile =  Utils.getSharable(fFile);
				repo = Utils.getTeamRepository(shareableFile);
				// A missing or logged-out repository stops the checks before any item is fetched.
				if (repo == null || ! repo.loggedIn()) {
					inputFailureMessage = loggedOutMessage; 
				} else {
				
					IWorkspaceHandle wh = getWorkspaceHandle(shareableFile);
					IWorkspace ws = (IWorkspace) repo.itemManager().fetchCompleteItem(wh, 0, monitor);
					// A plain workspace is swapped for the target of its default accept flow; a
					// null result means no stream was reached.
					ws = getWorkspaceStream(ws, repo);
					
					if(ws == null) {
						inputFailureMessage = noStreamMessage;
					}
				}
			} else {
				inputFailureMessage = notSharedMessage;
			}
		} catch (Exception e) {
			inputFailureMessage = unknownErrorMessage;
			MetadataCollectionUIPlugin.log(e);
		}
	
	
		if (null == inputFailureMessage) {
		
			// if no metadata yet, ask whether to create it
			TransportFile tfile = null;
			try {
				tfile =	MetadataCollectionUIUtils.getSourceFileMetadata(fFile, monitor);
			}catch(TeamRepositoryException e) {
				setInputFailureMessage(unknownErrorMessage);
				MetadataCollectionUIPlugin.log(e);
			}
		
			if(tfile == null) {
				// asyncExec queues the dialog for later, so init and the constructor return
				// without waiting for the answer or for the new metadata.
				Display.getDefault( ).asyncExec( new Runnable()
				{
					public void run()
					{
					
						boolean doCreate = MessageDialog.openQuestion (
								parent,  
								errorTitleMessage,
								decisionMessage);
						setDoCreateNewMetadata(doCreate);
						// Reads the field set on the line above, so creation happens only on a yes
						// answer.
						if(MetadataCollectionEditorInput.this.doCreateNewMetadata) {
							if(fFile != null) {
								TransportFile file = null;
								try {
									file = MetadataCollectionUIUtils.createSourceFileMetadata(fFile, true);
									isNewMetadata = true;
								} catch (TeamRepositoryException e ) {
									setInputFailureMessage(unknownErrorMessage);
									MetadataCollectionUIPlugin.log(e);
								}
								if(file != null) {
									setMetadataCollection(file);	
								}					
							} else {
								setInputFailureMessage(noFileMessage);
							} 
						}
					}
				});
				
			} else {
				// Existing metadata is stored at once, before the constructor returns.
				setMetadataCollection(tfile);
			}
		}					
	}

	private void setDoCreateNewMetadata(boolean doCreateNewMetadata) {
		this.doCreateNewMetadata = doCreateNewMetadata;
	}

	/**
	 * @param iof
	 * @throws Exception
	 */
	private IWorkspaceHandle getWorkspaceHandle(IShareable iof) throws Exception {
		IWorkspaceHandle result;

		IShare s = iof.getShare(new NullProgressMonitor());

		ISharingDescriptor d = s.getSharingDescriptor();
		// The share's connection handle is cast to a workspace handle; a failed cast reaches the
		// catch in init.
		result = (IWorkspaceHandle) d.getConnectionHandle();
		return result;
	}

	/**
	 * Returns ws if it is already a stream; otherwise it follows exactly one default accept flow
	 * and returns the target only if that target is a stream. It returns null when there are no
	 * flows, no default flow, or the target is not a stream.
	 */
	private IWorkspace getWorkspaceStream(IWorkspace ws, ITeamRepository repo) throws TeamRepositoryException  {
		if(ws.isStream()) {
			return ws;
		} else {
			IWorkspace result = null;
			// The cast to the internal Workspace class is needed to read the current flows.
			Workspace wkspc = (Workspace) ws;
			CurrentFlows flows = wkspc.getCurrentFlows();
			if (null != flows) {
				UUID uuid = flows.getDefaultAcceptFlow();
				if (null != uuid) {
					IWorkspaceHandle targetHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(uuid, null);
					if (null != targetHandle) {
						IWorkspace target = (IWorkspace) repo.itemManager().fetchCompleteItem(targetHandle, 0,
								new NullProgressMonitor());
						if (target.isStream()) {
							result = target;
						} 
					}
				}
			}
			return result;
		}		
	}

	public TransportFile getMetadataCollection() {
		return metadataCollection;
	}
	
	public ITeamRepository getTeamRepository() {
		return repo;
	}

	
	public String getInputFailureMessage() {
		return inputFailureMessage;
	}
	
	public void setInputFailureMessage(String message) {
		this.inputFailureMessage = message;
	}
	
	/**
	 * Stores the collection, then scans its properties for the first componentId in the fixed
	 * namespace. It parses that value as a UUID and fetches the component's name through repo,
	 * which init set earlier. The loop stops at the first match even if the lookup fails; such
	 * failures are only logged and leave componentName unchanged.
	 */
	private void setMetadataCollection(TransportFile metadataCollection) {
		this.metadataCollection = metadataCollection;	
		String myProperty = "componentId";
		if(this.metadataCollection != null) {
			for(Object property : metadataCollection.getProperties()) {
				TransportProperty tProperty = (TransportProperty) property;
				String namespace = tProperty.getNamespace();
				String localName = tProperty.getLocalName();
				if("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/".equals(namespace) && myProperty.equals(localName)){
					try {
						String uuidAsString = (String) tProperty.getValue().getStringValue();
						IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(
								UUID.valueOf(uuidAsString), null);
						// A partial fetch that asks only for the name property is enough for
						// componentName.
						IComponent component = (IComponent)repo.itemManager().fetchPartialItem(componentHandle, 
								0, Arrays.asList(new String[]{IComponent.NAME_PROPERTY}), null);
						this.componentName = component.getName();
					} catch (Exception e) {
						MetadataCollectionUIPlugin.log(e);
					}
					break;
				}
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Inputs of any other type are never equal, even when they wrap the same file; matching
		// types fall back to the file comparison in FileEditorInput.
		if (!(obj instanceof MetadataCollectionEditorInput)) {
			return false;
		}
		return super.equals(obj);
	}

	public String getComponentName() {
		return this.componentName;
	}
	
}
