/*
 * Supplies the quick-diff reference document for a text editor: the repository content of the file
 * behind the editor input. setActiveEditor resolves either a shared local file (the shareable) or
 * a remote file item with its repository. The first getReference call builds the document through
 * readContent; later copy-file-area change events schedule updateJob, which refreshes that same
 * document in the background. The fields are shared between callers and the job under this
 * object's monitor. readContent copies them, loads without the lock, and keeps its result only if
 * none changed and its monitor was not cancelled meanwhile.
 */
package com.ibm.team.internal.filesystem.ui;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.copyfileareas.AbstractLock;
import com.ibm.team.filesystem.client.internal.copyfileareas.CFALockUtil;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.VersionedContentDeleted;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.IStorageDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.quickdiff.IQuickDiffReferenceProvider;

/**
 * Support class for revision content retrieval
 */
public class JazzRevisionQuickDiffProvider implements IQuickDiffReferenceProvider,
        ICopyFileAreaListener {

	/**
	 * Refreshes the reference after a change event. While initializing is set, the first load in
	 * getReference is still running, so the job waits for it; if there is still no document
	 * afterwards, there is nothing to update.
	 */
	private final Job updateJob = new Job(Messages.JazzRevisionQuickDiffProvider_0) {
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				synchronized (JazzRevisionQuickDiffProvider.this) {
					// If an update is scheduled before our initialization has finished, wait for initialization
					while (initializing) {
						try {
							// wait releases the lock so getReference's finally block can clear
							// initializing and call notifyAll; an interrupt just loops back to
							// re-check the flag.
							JazzRevisionQuickDiffProvider.this.wait();
						} catch (InterruptedException e) {}
					}
					if (document == null) {
						return Status.OK_STATUS;
					}
				}
				// Called outside the lock; readContent takes the lock itself to copy the fields
				// and to publish its result.
				readContent(monitor);
			} catch (CoreException e) {
				// The exception is wrapped into the job's result status instead of propagating.
				return StatusUtil.newStatus(this, e);
			}
			return Status.OK_STATUS;
		}
	};
    private IFileItemHandle remoteFile;
    private ITeamRepository repo;
    /**
     * True only while getReference is doing the first load; change() still schedules updateJob in
     * this window, and the job waits until it clears.
     */
    private boolean initializing;
    private IShareable shareable;
    private ITextEditor editor;
    private IDocument document;
    private String id;
    /**
     * Monitor of the readContent call in flight; a newer call or dispose cancels it so the older
     * call drops its result.
     */
    private IProgressMonitor monitor;

	@Override
	public synchronized void change(ICopyFileAreaEvent[] events) {
		// Only file-backed references (shareable set) follow local changes, and only once
		// getReference has started loading or finished.
		if (shareable != null && (document != null || initializing)) {
			updateJob.schedule();
		}
	}

	@Override
	public synchronized void dispose() {
		// The cancelled readContent drops its result; because every field is nulled below, its
		// field comparison fails as well.
		if (monitor != null) {
			monitor.setCanceled(true);
		}
		remoteFile = null;
		repo = null;
		shareable = null;
		initializing = false;
		editor = null;
		document = null;
		FileSystemCore.getSharingManager().removeListener(this);
	}

	@Override
    public String getId() {
    	return id;
    }

    @Override
	public IDocument getReference(IProgressMonitor monitor)
            throws CoreException {
        IDocument document;
        IShareable shareable;
    	// The fields are copied under the lock so the slow load runs without holding it; setting
    	// initializing here makes a concurrently scheduled updateJob wait for this load.
    	synchronized (this) {
            document = this.document;
            shareable = this.shareable;
            if (document == null)
            	initializing = true;
        }
        if (document == null) {
        	try {
				// The listener is registered before reading, so a change during the read still
				// schedules a refresh, which waits on initializing.
				if (shareable != null)
	        		FileSystemCore.getSharingManager().addListener(this);
            	document = readContent(monitor);
        	} finally {
        		// In finally so a failed read cannot leave updateJob waiting forever; notifyAll
        		// wakes it from its wait loop.
        		synchronized (this) {
        			initializing = false;
        			notifyAll();
        		}
        	}
        } else {
        	// The document already exists and is kept current by updateJob, so the monitor is only
        	// begun and finished.
        	monitor.beginTask("", 1); //$NON-NLS-1$
        	monitor.done();
        }
        return document;
    }

	/**
	 * Loads the repository content into the reference document, creating the document on first
	 * use. It returns null when the state changed or the call was cancelled during the load.
	 */
	private IDocument readContent(IProgressMonitor monitor)
                    throws CoreException {
        ITeamRepository repo;
        IShareable shareable;
        IFileItemHandle remoteFile;
        ITextEditor editor;
        IDocument document;
		synchronized (this) {
			// Cancelling the previous caller's monitor makes that call drop its result at its
			// publish check.
			if (this.monitor != null)
				this.monitor.setCanceled(true);
			this.monitor = monitor;
			repo = this.repo;
			shareable = this.shareable;
			remoteFile = this.remoteFile;
			editor = this.editor;
			document = this.document;
		}
        try {
        	// The lock, share and remote steps take one tick each; the remaining work is then
        	// reset to 100 and split 20 for fetching the full state and 80 for the content.
        	SubMonitor progress = SubMonitor.convert(monitor, 100);
        	IFileItemHandle remoteHandle = remoteFile;
			ITeamRepository repo2 = repo;
        	if (shareable != null) {
        		IVersionableHandle h = null;
				IShare share = null;
				// If no lock is obtained, share and h stay null, and the check below treats the
				// file as having no remote.
				AbstractLock l = CFALockUtil.lockExistingForUpdate(shareable
						.getSandbox().getRoot(), shareable.getLocalPath(),
						progress.newChild(1));
				if (l != null) {
					try {
						share = shareable.getShare(progress.newChild(1));
						h = shareable.getRemote(progress.newChild(1));
					} finally {
						// In finally so the lock is released even if getShare or getRemote throws.
						CFALockUtil.endBatching(l, progress.newChild(1));
					}
				}
				if (share != null)
					repo2 = RepositoryUtils.getTeamRepositoryById(share.getSharingDescriptor().getRepositoryId());
				progress.setWorkRemaining(100);
				// With no usable remote (repository missing or logged out, no handle, or not a
				// file item), the reference is made empty instead of failing.
				if (repo2 == null || !repo2.loggedIn() || h == null || !(h instanceof IFileItemHandle)) {
					synchronized (this) {
						// Same check as at the end: if dispose or another call replaced any copied
						// field, or this call was cancelled, the result is dropped.
						if (monitor.isCanceled()
								|| this.repo != repo2
								|| this.shareable != shareable
								|| this.remoteFile != remoteFile
								|| this.editor != editor
								|| this.document != document)
							return null;
						// A new empty document is created only when a share exists; with neither
						// share nor document, null is returned.
						if (document == null) {
							if (share != null) {
								document = new Document();
								this.document = document;
							}
						} else
							document.set(""); //$NON-NLS-1$
						this.remoteFile = null;
						return document;
					}
				}
        		if (remoteFile != null && remoteFile.sameStateId(h))
        			return document;
        		remoteHandle = (IFileItemHandle) h;
        	}
        	IFileItem file;
        	// A file item from a wrapper may already be a full IFileItem; otherwise its complete
        	// state is fetched from the repository.
        	if (remoteHandle instanceof IFileItem)
        		file = (IFileItem) remoteHandle;
        	else
				file = (IFileItem) SCMPlatform.getWorkspaceManager(repo2).versionableManager()
     				.fetchCompleteState(remoteHandle, progress.newChild(20));
        	progress.setWorkRemaining(80);
        	// The estimate only pre-sizes the buffer.
        	int len = (int)file.getContent().getEstimatedConvertedLength();
        	// Unknown length: let the buffer grow as needed
        	if (len < 0)
        		len = 0;
        	ByteArrayOutputStream out = new ByteArrayOutputStream(len);
        	try {
				FileSystemCore.getContentManager(repo2).retrieveContent(
						file, file.getContent(), out,
						progress.newChild(80));
        	} catch (VersionedContentDeleted d) {
        		out = null;
        	}
        	String content = null;
        	if (out != null) {
        		// Encodings are tried in order: the item's own encoding, the storage provider's
        		// encoding for the editor input, the provider's default, and finally the platform
        		// default through toString(); an unsupported name falls through to the next.
        		if (file.getContent().getCharacterEncoding() != null) {
        			try {
						content = out.toString(file.getContent()
								.getCharacterEncoding());
					} catch (UnsupportedEncodingException e) {
						//$FALL-THROUGH$
					}
        		}
        		if (content == null) {
        			IDocumentProvider provider = editor
							.getDocumentProvider();
    				if (provider instanceof IStorageDocumentProvider) {
    					String encoding = ((IStorageDocumentProvider) provider)
								.getEncoding(editor.getEditorInput());
    					if (encoding != null) {
    						try {
								content = out.toString(encoding);
							} catch (UnsupportedEncodingException e) {
								//continue
							}
    					}
    					if (content == null) {
	    					encoding = ((IStorageDocumentProvider) provider)
									.getDefaultEncoding();
	    					if (encoding != null) {
	    						try {
									content = out.toString(encoding);
								} catch (UnsupportedEncodingException e) {
									//continue
								}
	    					}
    					}
    				}
        			if (content == null)
    					content = out.toString();
        		}
        	}
        	if (content == null)
        		content = ""; //$NON-NLS-1$
        	// The result is published only when no field changed and this call was not cancelled;
        	// otherwise null is returned and the fields stay as they are.
        	synchronized (this) {
        		if (monitor.isCanceled()
						|| this.repo != repo || this.shareable != shareable
						|| this.remoteFile != remoteFile
						|| this.editor != editor || this.document != document)
        			document = null;
        		else {
        			if (shareable != null)
        				this.remoteFile = remoteFile;
					if (document == null) {
						// The first load creates the document; later loads change it in place, so
						// the editor keeps the same reference object.
						document = new Document(content);
						this.document = document;
					} else {
						document.set(content);
					}
        		}
			}
			monitor.done();
        } catch (TeamRepositoryException e) {
            // Repository failures reach getReference and updateJob as CoreException.
            throw new CoreException(StatusUtil.newStatus(this, e));
        } finally {
        	synchronized (this) {
        		// The field is cleared only if a newer call has not already replaced it with its
        		// own monitor.
        		if (this.monitor == monitor)
        			this.monitor = null;
        	}
        }
        return document;
    }

    @Override
    public boolean isEnabled() {
        // True only when setActiveEditor found a shared local file or a remote file item.
        return editor != null;
    }

    @Override
	public synchronized void setActiveEditor(ITextEditor editor) {
    	// dispose resets all state and cancels any load in flight before the new editor is
    	// examined.
    	dispose();
        IEditorInput input = editor.getEditorInput();
        // The file comes from an IFile adapter, or else from an IResource adapter whose type is
        // FILE.
        IFile localFile = (IFile) Adapters.getAdapter(input, IFile.class);
        if (localFile == null) {
        	IResource resource = (IResource) Adapters.getAdapter(input, IResource.class);
        	if (resource != null && resource.getType() == IResource.FILE) {
        		localFile = (IFile)resource;
        	}
        }
        if (localFile != null) {
        	IShareable shareable = (IShareable) localFile.getAdapter(IShareable.class);
        	if (shareable != null)
        		this.shareable = shareable;
        }
        // A FileItemWrapper is consulted only when no shareable was found; it supplies the remote
        // file and the repository directly.
        if (this.shareable == null) {
            FileItemWrapper file = (FileItemWrapper) Adapters.getAdapter(input, FileItemWrapper.class);
            if (file != null) {
                remoteFile = (IFileItemHandle) file.getFileItem().toHandle();
                repo = file.getRepository();
            }
        }
        // The editor is kept only if a source was found, so isEnabled reports false otherwise.
        if (remoteFile != null || this.shareable != null)
        	this.editor = editor;
    }

    @Override
	public void setId(String id) {
		this.id = id;
	}

}
