/*
 * Wraps a repository versionable (a file, a folder or another item) as a buffered element for an
 * Eclipse compare editor, supplying its name, type, image, charset and bytes from a disposable
 * stream provider. When the editor saves edited bytes, commit uploads them as new file content and
 * saves the versionable into a change set, either the one given at construction or one the chooser
 * picks. It then commits that change set and runs an update on the workspace with the resulting
 * report. The properties state made here writes property edits onto the same versionable and
 * stores a line delimiter on this element, so property edits must come before the commit that
 * should use that delimiter.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IFileContentManager;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.checkin.ChangeSetChooser;
import com.ibm.team.filesystem.client.internal.operations.UpdateOperation;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.compare.ComparePropertiesState;
import com.ibm.team.filesystem.rcp.core.internal.compare.VersionableComparePropertiesState;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.content.AbstractVersionedContentManagerInputStreamProvider;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.eclipse.compare.BufferedContent;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.IEditableContent;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class VersionableTypedElement extends BufferedContent implements IEncodedStreamContentAccessor, ITypedElement, IEditableContent {
	
	
	private final IWorkspaceConnection workspace;
	private IComponentHandle component;
	private final IVersionable versionable;
	/**
	 * Source of the bytes shown in compare; it is read again each time createStream runs.
	 */
	private final DisposableInputStreamProvider buffer;
	/**
	 * Null until the properties state sets it; null means an upload keeps the delimiter of the
	 * file's current content.
	 */
	private FileLineDelimiter lineDelimiter;
	/**
	 * Null means the change set chooser decides where the save goes.
	 */
	private IChangeSetHandle targetChangeSet;
	
	/**
	 * Uses no target change set, so commits let the chooser pick one.
	 */
	public VersionableTypedElement(IWorkspaceConnection workspace, IComponentHandle component, IVersionable versionable, DisposableInputStreamProvider buffer) {
		this(workspace, component, versionable, buffer, null);
	}
	
	public VersionableTypedElement(IWorkspaceConnection workspace, IComponentHandle component, IVersionable versionable, DisposableInputStreamProvider buffer, IChangeSetHandle targetChangeSet) {
		this.targetChangeSet = targetChangeSet;
	    this.workspace = workspace;
		this.component = component;
		this.versionable = versionable;
		this.buffer = buffer;
	}
	
	@Override
	public boolean isEditable() {
		// Only file items can be edited in compare; folders and other items are read-only.
		return versionable instanceof IFileItem;
	}
	
	public ITypedElement replace(ITypedElement dest, ITypedElement src) {
		// Copying one element over another is not supported here; any call fails.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getName() {
		return versionable.getName();
	}

	public Image getImage() {
		// The image follows the name's extension even for items whose type is "???", and a name
		// without an extension gets no image.
		if(getType().equals("FOLDER")) { //$NON-NLS-1$
			return CompareUI.getImage("FOLDER"); //$NON-NLS-1$
		}
		if (getFileExtension() == null) {
			return null;
		}
		return CompareUI.getImage(getFileExtension());
	}

	private String getFileExtension() {
		// Gives the part after the last dot, for example "txt" for "notes.txt", and null when the
		// name has no dot.
		return new Path(getName()).getFileExtension();
	}

	/**
	 * Folders give "FOLDER", files with an extension give that extension, and everything else,
	 * including files without an extension, gives "???".
	 */
	public String getType() {
		if (versionable instanceof IFolder) {
			return "FOLDER"; //$NON-NLS-1$
		}
		if (versionable instanceof IFileItem) {
			String fileExtension = getFileExtension();
			if (fileExtension != null) {
				return fileExtension;
			}
		}
		return "???"; //$NON-NLS-1$
	}

	public String getCharset() throws CoreException {
		// Non-file items return null, so compare falls back to its own default encoding.
		if (versionable instanceof IFileItem) {
			IFileItem fileItem = (IFileItem) versionable;
			return fileItem.getContent().getCharacterEncoding();
		}
		return null;
	}

	protected InputStream createStream() throws CoreException {
		try {
			// Asks the provider for a fresh stream on each call and wraps an IOException so
			// BufferedContent callers see a CoreException.
			return buffer.getInputStream(TempHelper.MONITOR);
		} catch (IOException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
	}
	
	public void commit(IProgressMonitor monitor) throws FileSystemException {
		// With no current Display the caller is not the UI thread, so the commit runs directly on
		// it.
		if (Display.getCurrent() == null) {
			internalCommit(monitor);
			return;
		}
		// A one-element array lets the job's anonymous class hand its exception back to this
		// thread.
		final FileSystemException[] exception = new FileSystemException[1];
		Job job = new Job(Messages.VersionableTypedElement_1) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					internalCommit(monitor);
				} catch (FileSystemException e) {
					exception[0] = e;
				}
				// Returns OK even on failure; the waiting loop rethrows the stored exception
				// instead.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		// Polls every 500 ms; count reaches 61 before the loop ends, so the wait is about 61 × 500
		// ms = 30.5 s, and an interrupted sleep does not count toward that limit.
		int count = 0; 
		do {
			// Once the scheduled job has finished its state goes back to NONE.
			if (job.getState() == Job.NONE) {
				if (exception[0] != null) {
					throw exception[0];
				}
				return;
			}
			try {
				Thread.sleep(500);
				count++;
			} catch (InterruptedException e) {
				//ignore
			}
		} while (count <= 60);
		// On timeout the job is asked to cancel and the caller gets a failure.
		job.cancel();
		throw new FileSystemException(Messages.VersionableTypedElement_2);
	}

	private void internalCommit(IProgressMonitor monitor) throws FileSystemException {
		// Returns the edited bytes if the editor changed them, otherwise the bytes read through
		// createStream.
		byte[] content = getContent();
		try {
			commit(content, monitor);
		} catch (TeamRepositoryException e) {
			throw new FileSystemException(e);
		}
		
	}
	
	private void commit(byte[] content, IProgressMonitor monitor) throws TeamRepositoryException {
		// Two equal units: one for the upload, one for saving and committing.
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		IFileContent fileContent = uploadFileContent(content, progress.newChild(1));
		commitWithContent(fileContent, progress.newChild(1));
	}

	private void commitWithContent(IFileContent fileContent, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		
		// Upload gives null for non-file items, which are then saved with only their property
		// changes.
		if (fileContent != null) {
			((IFileItem)versionable).setContent(fileContent);
	    }
		
		ChangeSetChooser chooser = new ChangeSetChooser(workspace, null, Messages.VersionableTypedElement_0);
		// The save operation records the versionable's current state, including content set just
		// above.
		IWorkspaceConnection.IConfigurationOp op = workspace.configurationOpFactory().save(versionable);
		if (targetChangeSet == null) {
			chooser.toCommit(component, versionable, op, progress.newChild(1));
		} else {
			chooser.toCommit(component, versionable, op, targetChangeSet, null, progress.newChild(1));
		}
		// The report from committing the change set drives the update that follows.
		IUpdateReport report = chooser.commit(progress.newChild(1));
		
		UpdateOperation updateOperation = new UpdateOperation(workspace, Collections.singletonList(report), 3, UpdateDilemmaHandler.getDefault(), null);//TODO progress monitor?
		updateOperation.run(progress.newChild(1));
	}
	
	private IFileContent uploadFileContent(final byte[] content, IProgressMonitor monitor) throws TeamRepositoryException {
		if (versionable instanceof IFileItem) {
			IFileItem file = (IFileItem)versionable;
			IFileContentManager contentManager = FileSystemCore.getContentManager(getTeamRepository());
			// Keeps the file's encoding and, unless the properties state set one, its current line
			// delimiter, and passes the hash of the content being replaced.
			IFileContent fileContent = contentManager.storeContent(
					file.getContent().getCharacterEncoding(), lineDelimiter == null ? file.getContent().getLineDelimiter() : lineDelimiter, 
					getStreamProvider(content), 
					file.getContent().getHash(), monitor);
			return fileContent;
		}
		return null;
	}

	private AbstractVersionedContentManagerInputStreamProvider getStreamProvider(final byte[] content) {
		return new AbstractVersionedContentManagerInputStreamProvider() {
			// Each request gets a new stream over the same byte array; dispose does nothing
			// because no resource is held.
			public InputStream wrapInputStream(InputStream in) throws IOException, TeamRepositoryException { return in; }
			public InputStream getInputStream(int flags) throws IOException, TeamRepositoryException {
				return new ByteArrayInputStream(content);
			}
			public void dispose() throws IOException, TeamRepositoryException {}
		};
	}
	
	/**
	 * The returned state applies property edits directly to this element's versionable, not to a
	 * copy.
	 */
	public ComparePropertiesState createComparePropertiesState(FileState left, FileState right, FileState ancestor) {
		return new VersionableComparePropertiesState(left, left, right, ancestor) {
			@Override
			public void updateState(Boolean executable, String contentType, FileLineDelimiter lineDelimiter, String target, boolean directoryTarget, Map<String, String> userProps, ChangePropertiesDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
				//Remove old properties
				for (Map.Entry<String, String> entry : versionable.getUserProperties().entrySet()) {
					// Keys missing from the new map are removed first, then every new entry is
					// set, so the versionable ends with exactly the properties in userProps.
					if (!userProps.containsKey(entry.getKey())) {
						versionable.removeUserProperty(entry.getKey());
					}
				}

				//Add or change existing properties
				for (Map.Entry<String, String> entry : userProps.entrySet()) {
					versionable.setUserProperty(entry.getKey(), entry.getValue());
				}
				
				//Change content specific properties
				String characterEncoding = null;
				// For files a null argument leaves that property unchanged; the line delimiter
				// goes onto this element and only takes effect at the next commit's upload.
				if (isFile()) {
					if (contentType != null) {
						((IFileItem)versionable).setContentType(contentType);
					}
					if (lineDelimiter != null) {
						VersionableTypedElement.this.setLineDelimiter(lineDelimiter);
					}
					if (executable != null) {
						((IFileItem)versionable).setExecutable(executable.booleanValue());
					}
					// The encoding is read from the current content so the new state reports it
					// unchanged.
					characterEncoding = ((IFileItem)versionable).getContent().getCharacterEncoding();
				}
				// A link's target and directory flag change only when a target is given.
				if (isSymbolicLink() && target != null) {
					((ISymbolicLink)versionable).setTarget(target);
					((ISymbolicLink)versionable).setIsDirectoryLink(directoryTarget);
				}
				
				//Update the State
				FileState left = FileState.create(getLeft().getPath(), getLeft().getTimestamp(), getLeft().getContents(), executable, contentType,
						lineDelimiter, getLeft().isTextType(), characterEncoding, false, userProps, getLeft().getStateId(), getLeft().getExternalLinks(), getLeft().getVersionIds());
				// The new left state keeps the old path, timestamp, contents and ids but takes
				// executable, content type and delimiter from the arguments, null ones included.
				setLeft(left);
			}
			
			public IVersionable getVersionable() {
				return versionable;
			}
		
		};
	}

	/**
	 * Called by the properties state; it is read only when content is next uploaded.
	 */
	protected void setLineDelimiter(FileLineDelimiter lineDelimiter) {
		this.lineDelimiter = lineDelimiter;	
	}
	
	protected ITeamRepository getTeamRepository() {
		// The upload finds its content manager through this repository.
		return workspace.teamRepository();
	}
	
}
