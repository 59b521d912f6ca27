/*
 * Supplies the repository version of an editor's file as the quick-diff reference document.
 * setActiveEditor picks the source: a shareable for a locally shared file, or else a fixed file
 * item and repository taken from the editor input. getReference builds the document on first use
 * through readContent and, for shared files, registers for copy-file-area events. change then
 * schedules updateJob, which waits until the first read is finished and refills the same document.
 * All fields are guarded by this object's monitor; readContent copies them under the lock, fetches
 * with the lock released, and keeps its result only if no field changed and its monitor was not
 * canceled meanwhile.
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
 * A quick diff reference provider that gets its contents from the repository.
 */
public class JazzRevisionQuickDiffProvider implements IQuickDiffReferenceProvider, ICopyFileAreaListener {

	/**
	 * Background refresh run by change(); it waits on this object's monitor until getReference has
	 * finished its first read, then rereads into the existing document.
	 */
	private final Job updateJob= new Job(Messages.JazzRevisionQuickDiffProvider_0) {
		protected org.eclipse.core.runtime.IStatus run(IProgressMonitor monitor) {
			try {
				synchronized (JazzRevisionQuickDiffProvider.this) {
					// wait for getReference to finish
					while (initializing) {
						try {
							// wait releases the lock so getReference can finish; its finally block
							// calls notifyAll once initializing is false.
							JazzRevisionQuickDiffProvider.this.wait();
						} catch (InterruptedException e) {
							// ignore
						}
					}
					
					// No document means nothing is shown yet (disposed, or the first read returned
					// null), so there is nothing to refresh.
					if (document == null) {
						return Status.OK_STATUS;
					}
				}
				// Called with the lock released because it does repository and network work;
				// readContent takes the lock itself only around its field snapshot and its commit.
				readContent(monitor);
			} catch (CoreException e) {
				return StatusUtil.newStatus(this, e);
			}
			return Status.OK_STATUS;
		};
	};

	/**
	 * Remote item whose content is shown; set from a FileItemWrapper when the file is not shared,
	 * compared with the current remote state at the up-to-date check, and cleared when no usable
	 * remote exists.
	 */
	private IFileItemHandle remoteFile;
	private ITeamRepository repo;
	/**
	 * True while getReference is producing the first document; updateJob waits on it, and change()
	 * still schedules a refresh during it.
	 */
	private boolean initializing;
	private IShareable shareable;
	private ITextEditor activeEditor;
	private IDocument document;
	private String id;
	/**
	 * Monitor of the readContent call now running; a newer call or dispose cancels it, which makes
	 * that call discard its result.
	 */
	private IProgressMonitor monitor;

	/**
	 * Called when the contents of a copy-file-area change. 
	 */
	public synchronized void change(ICopyFileAreaEvent[] events) {
		// Refresh only for shared files that are shown or being loaded, so a change during the
		// first read is followed by another read.
		if (shareable != null && (document != null || initializing)) {
			updateJob.schedule();
		}
	}

	/**
	 * Stops listening to changes.
	 */
	public synchronized void dispose() {
		if (monitor != null) {
			// Cancelling the in-flight read makes its commit check fail, so a late result is not
			// stored after disposal.
			monitor.setCanceled(true);
		}
		remoteFile = null;
		repo = null;
		shareable = null;
		initializing = false;
		activeEditor = null;
		document = null;
		FileSystemCore.getSharingManager().removeListener(this);
	}

	public String getId() {
		return id;
	}

	/**
	 * Gets the reference document.
	 * 
	 * @param monitor the progress monitor
	 * @return the reference document for quick diff
	 */
	public IDocument getReference(IProgressMonitor monitor) throws CoreException {
		final IDocument document;
		final IShareable shareable; 
		// Fields are copied under the lock and then used unlocked; initializing is set in the same
		// block so updateJob cannot slip in before the first read starts.
		synchronized (this) {
			document= this.document;
			shareable= this.shareable;
			if (document == null) {
				initializing= true;
			}
		}

		if (document == null) {
			try {
				if (shareable != null) {
					// Only shared files produce copy-file-area events; a wrapper-based reference
					// is read once and never refreshed.
					FileSystemCore.getSharingManager().addListener(this);
				}
				return readContent(monitor);
			} finally {
				// Runs even when readContent throws, so a waiting updateJob is always released.
				synchronized (this) {
					initializing= false;
					notifyAll();
				}
			}
		}
		// The document already exists, so the monitor is only started and ended.
		monitor.beginTask("", 1); //$NON-NLS-1$
		monitor.done(); //always completes immediately
		return document;
	}

	private IDocument readContent(IProgressMonitor monitor) throws CoreException {
		String content= null;
		final ITeamRepository origRepo;
		final IShareable shareable;
		final IFileItemHandle remoteFile;
		final ITextEditor activeEditor;
		IDocument document;
		synchronized (this) {
			// A newer read supersedes an older one: cancelling the old monitor makes the old call
			// return null instead of overwriting this one's result.
			if (this.monitor != null) {
				this.monitor.setCanceled(true);
			}
			this.monitor= monitor;
			origRepo= repo;
			shareable= this.shareable;
			remoteFile= this.remoteFile;
			activeEditor= this.activeEditor;
			document= this.document;
		}
		
		try {
			// 100 units: 4 for the lock and share lookups, 20 for fetching the item state, 80 for
			// the content.
			SubMonitor progress= SubMonitor.convert(monitor, 100);

			IFileItemHandle remoteHandle= remoteFile;
			ITeamRepository repo= origRepo;
			if (shareable != null) {
				IVersionableHandle h= null;
				IShare share= null;	
				// The copy-file-area lock makes the share and its remote handle be read together;
				// if no lock is returned, share and h stay null and the empty-reference branch
				// below is taken.
				AbstractLock lock= 
					CFALockUtil.lockExistingForUpdate(shareable.getSandbox().getRoot(), shareable.getLocalPath(), progress.newChild(1));
				if(lock != null) {
					try {
						share=shareable.getShare(progress.newChild(1));
						h= shareable.getRemote(progress.newChild(1));
					} finally {
						CFALockUtil.endBatching(lock, progress.newChild(1));
					}
				}
				if (share != null) {
					// The share's own repository replaces the repo field for shared files.
					repo= RepositoryUtils.getTeamRepositoryById(share.getSharingDescriptor().getRepositoryId());
				}
				
				progress.setWorkRemaining(100);
				// No usable repository or no remote file item: show an empty reference
				if (repo == null || !repo.loggedIn() || h == null || !(h instanceof IFileItemHandle)) {
					synchronized (this) {
						// Any field changed since the snapshot (for example setActiveEditor or
						// dispose ran) or a newer read cancelled this one, so the result is
						// dropped.
						if (monitor.isCanceled() || 
							this.repo != repo || this.shareable != shareable || this.remoteFile != remoteFile || 
							this.activeEditor != activeEditor || this.document != document) {
						
							return null;
						}
						
						// With no document and no share, null is returned and no reference is
						// shown.
						if (document == null) {
							if (share != null) {
								// return an empty document so that deleted shared files show up as deleted
								document= new Document();
								this.document= document;
							}
						} else {
							// An existing document is emptied rather than replaced so the editor
							// keeps the same reference object.
							document.set(""); //$NON-NLS-1$
						}							
						this.remoteFile= null;
						return document;
					}
				}
				if (remoteFile != null && remoteFile.sameStateId(h)) {
					// up to date
					return document;
				}
				remoteHandle= (IFileItemHandle) h;
			}

			IFileItem file;
			// The handle may already hold the full item state; otherwise its complete state is
			// fetched from the repository.
			if (remoteHandle instanceof IFileItem) {
				file= (IFileItem) remoteHandle;
			} else {
				file= (IFileItem)SCMPlatform.getWorkspaceManager(repo).
					versionableManager().fetchCompleteState(remoteHandle, progress.newChild(20));
			}
				
			progress.setWorkRemaining(80);
			// The estimated length only sizes the buffer's first allocation; the stream grows past
			// it if needed.
			int len= (int)file.getContent().getEstimatedConvertedLength();
			if (len < 0) {
				len= 0; // unknown size, let the stream grow
			}
			ByteArrayOutputStream out= new ByteArrayOutputStream(len);
			try {
				FileSystemCore.getContentManager(repo).retrieveContent(file, file.getContent(), out, progress.newChild(80));
			}
			catch (VersionedContentDeleted e) {
				out= null;
			}
			if (out != null) {
				
				// Encoding fallback order: the item's stored encoding, then the editor input's
				// encoding, then the provider's default, then the platform default. An unsupported
				// name just moves to the next choice.
				if (file.getContent().getCharacterEncoding() != null) {
					try {
						content= out.toString(file.getContent().getCharacterEncoding());
					} catch (UnsupportedEncodingException e) {
						//ignore
					}
				}
				if (content == null) {
					final IDocumentProvider provider= activeEditor.getDocumentProvider();
					if (provider instanceof IStorageDocumentProvider) {
						String encoding= ((IStorageDocumentProvider)provider).getEncoding(activeEditor.getEditorInput());
						if (encoding != null) {
							try {
								content= out.toString(encoding);
							} catch (UnsupportedEncodingException e) {
								//ignore
							}
						}
						if (content == null) {
							encoding= ((IStorageDocumentProvider)provider).getDefaultEncoding();
							if (encoding != null) {
								try {
									content= out.toString(encoding);
								} catch (UnsupportedEncodingException e) {
									//ignore
								}
							}
						}
					}
					if (content == null) {
						content= out.toString();
					}
				}
			}
			if (content == null) {
				content= ""; //$NON-NLS-1$
			}

			synchronized (this) {
				// Same staleness test as above; if it fails, null is returned and this object's
				// fields are left as they are.
				if (monitor.isCanceled() || 
					this.repo != origRepo || this.shareable != shareable || this.remoteFile != remoteFile || 
					this.activeEditor != activeEditor || this.document != document) {
				
					document= null;
				} else {
					if (shareable != null) {
						this.remoteFile= remoteFile;
					}
				
					// An existing document is refilled in place so the quick-diff consumer sees
					// the update without asking for a new reference.
					if (document == null) {
						document= new Document(content);
						this.document= document;
					} else {
						document.set(content);								
					}
				}
			}
			monitor.done();
			return document;
		} catch (TeamRepositoryException e) {
			// Repository failures reach the quick-diff framework as a CoreException carrying the
			// original status.
			throw new CoreException(StatusUtil.newStatus(this, e));
		} finally {
			synchronized (this) {
				// Clear only if no newer read has already installed its own monitor.
				if (this.monitor == monitor) {
					this.monitor= null;
				}
			}
		}
	}
		
	public boolean isEnabled() {
		// True only when setActiveEditor found either a shared file or a repository file item for
		// the editor input.
		if(activeEditor != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public synchronized void setActiveEditor(ITextEditor editor) {
		// dispose clears all fields and the listener first, so a previous editor's state never
		// carries over.
		dispose(); // remove any previous listeners etc
		
		IEditorInput input= editor.getEditorInput();
		// The input is asked for an IFile first, then for any IResource whose type is FILE.
		IFile localFile = (IFile) Adapters.getAdapter(input, IFile.class);
		if (localFile == null) {
			IResource resource= (IResource) Adapters.getAdapter(input, IResource.class);
			if (resource != null && resource.getType() == IResource.FILE) {
				localFile= (IFile)resource;
			}
		}
		if (localFile != null) {		
			IShareable shareable= (IShareable) localFile.getAdapter(IShareable.class);
			// only interested in files shared with a repository
			if(shareable != null) {
				this.shareable = shareable;
			}
		}
		// Inputs opened straight from the repository have no shareable; their file item and
		// repository are used as a fixed reference instead.
		if (this.shareable == null) {
			FileItemWrapper file= (FileItemWrapper)Adapters.getAdapter(input, FileItemWrapper.class);
			if (file != null) {
				remoteFile= (IFileItemHandle) file.getFileItem().toHandle();
				repo= file.getRepositoryHandle();
			}
		}
		// activeEditor stays null when neither source was found, which disables this provider
		// through isEnabled.
		if (remoteFile != null || this.shareable != null) {
			this.activeEditor= editor;
		}		
	}
	
	public void setId(String id) {
		this.id= id;
		
	}
}
