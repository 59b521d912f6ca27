/*
 * Collects per-file requests to change a file's line delimiter and/or content type, keyed by the
 * file's local full path so that repeated calls for one file merge into one request. execute
 * checks that the shares are in sync, unless that check is disabled or the dilemma handler ignores
 * out-of-sync shares. It then runs inside a workspace runnable under a combined modify rule for
 * all requested files, taking the copy file area lock around updateProperties. updateProperties
 * rewrites file content where a delimiter change is asked and stores the updated item info in the
 * copy file area. Files with inconsistent delimiters are handed to the dilemma handler, which
 * picks forced conversion, cancellation or a warning. Requests must be added before execute runs.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.ConnectionDescriptor;
import com.ibm.team.filesystem.client.internal.utils.CopyFileAreaLockUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.ShareableResource;
import com.ibm.team.filesystem.rcp.core.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IChangeFilePropertiesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IChangePropertiesRequest;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ContentLineDelimiterError;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.LineDelimiterUtil;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.common.utils.VerifyConvertToCRInputStream;
import com.ibm.team.repository.common.utils.VerifyConvertToCRLFInputStream;
import com.ibm.team.repository.common.utils.VerifyConvertToLFInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.UnmappableCharacterException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;

/**
 * This operation is for changing the properties (including the content) of files
 * in the workspace along with the shadow maintained by the copy file area.
 * @see IChangeFilePropertiesOperation
 *
 */
public class EclipseWorkspaceChangeFilePropertiesOperation extends FileSystemOperation implements IChangeFilePropertiesOperation {

    /**
     * The dilemma handler used when an operation needs to ask a question to ambiguous data
     */
	private ChangePropertiesDilemmaHandler dilemmaHandler;

    /**
     * The collection of resources to process
     */
	private HashMap<IPath, ChangePropertiesRequest> changeProperties;

    /**
     * The reference to the copy file area store
     */
    private CopyFileAreaStore copyFileArea;

    /**
     * Construct the operation with the dilemma handler to use.
     * @param dilemmaHandler the dilemma handler used when an operation asks a question to ambiguous data
     */
	public EclipseWorkspaceChangeFilePropertiesOperation(ChangePropertiesDilemmaHandler dilemmaHandler) {
		// When null is passed, the superclass and the field both get a handler from getDefault_2,
		// so dilemmaHandler is never null after construction.
		super(dilemmaHandler == null ? ChangePropertiesDilemmaHandler.getDefault_2() : dilemmaHandler);
		this.dilemmaHandler = dilemmaHandler == null ? ChangePropertiesDilemmaHandler.getDefault_2() : dilemmaHandler;
		this.changeProperties = new HashMap<IPath, ChangePropertiesRequest>();
	}

    /**
     * @see com.ibm.team.filesystem.rcp.core.operations.IChangeFilePropertiesOperation#setLineDelimiter(
     * com.ibm.team.filesystem.client.IShareable, com.ibm.team.repository.common.LineDelimiter)
     */
	public void setLineDelimiter(IShareable shareableFile, LineDelimiter toDelimiter) {
        // Each failed precondition throws IllegalArgumentException with no message: the argument
        // must be a ShareableResource for an existing file (not a folder) that belongs to a share.
        if (shareableFile == null) {
            throw new IllegalArgumentException();
        }
        if (toDelimiter == null) {
            throw new IllegalArgumentException();
        }
        if (!(shareableFile instanceof ShareableResource)) {
            throw new IllegalArgumentException();
        }
        ShareableResource shareable = (ShareableResource)shareableFile;
        if (shareable.getFileStorage().isFolder()) {
            throw new IllegalArgumentException();
        }
        if (shareable.getShare() == null) {
            throw new IllegalArgumentException();
        }
        if (!(shareable.getFileStorage().exists())) {
            throw new IllegalArgumentException();
        }
        // Requests are keyed by local full path. A second call for the same file updates the
        // existing request, so one request can carry both a delimiter and a content type change,
        // and a later delimiter overwrites an earlier one.
        IPath key = shareable.getLocalFullPath();
        ChangePropertiesRequest request = changeProperties.get(key);
        if (request == null) {
            changeProperties.put(key, new ChangePropertiesRequest(shareable, toDelimiter));
        } else {
        	request.lineDelimiter = toDelimiter;
        }
	}

	/**
	 * Applies the same checks as setLineDelimiter but records a content type; a request created
	 * here has a null delimiter, so it is not a delimiter change unless setLineDelimiter is later
	 * called for the same path.
	 */
	public void setContentType(IShareable shareableFile, String contentType) {
        if (shareableFile == null) {
            throw new IllegalArgumentException();
        }
        if (contentType == null) {
            throw new IllegalArgumentException();
        }
        if (!(shareableFile instanceof ShareableResource)) {
            throw new IllegalArgumentException();
        }
        ShareableResource shareable = (ShareableResource)shareableFile;
        if (shareable.getFileStorage().isFolder()) {
            throw new IllegalArgumentException();
        }
        if (shareable.getShare() == null) {
            throw new IllegalArgumentException();
        }
        if (!(shareable.getFileStorage().exists())) {
            throw new IllegalArgumentException();
        }
        IPath key = shareable.getLocalFullPath();
        ChangePropertiesRequest request = changeProperties.get(key);
        if (request == null) {
            changeProperties.put(key, new ChangePropertiesRequest(shareable, contentType));
        } else {
        	request.contentType = contentType;
        }
	}

	protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// Ten of the hundred units are given to share verification.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// This local is captured by the runnable to take and release the lock; updateProperties
		// fetches the default store again into the field that convert reads.
		final CopyFileAreaStore copyFileArea = CopyFileAreaStore.getDefaultCopyFileArea();
		// With no requests, nothing is verified, locked or written.
		if (changeProperties.isEmpty()) {
			return;
		}
		verifyShares(progress.newChild(10));
		final List<IShareable> shareables = new ArrayList<IShareable>();
		// Besides returning the combined rule, this fills shareables, which the runnable needs to
		// compute the copy file area lock.
		ISchedulingRule eclipseSchedulingRule = getAffectedElements(shareables);

        IWorkspaceRunnable operation = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                // Work is 2 + 8n for n requests: one unit to acquire the lock, one to release it
                // and 8n for the updates; for 3 files that is 26 units.
                SubMonitor progress = SubMonitor.convert(monitor,
                		2 + 8 * changeProperties.size());
                // The lock is taken before the try, so the finally only releases a lock that was
                // actually obtained, even when updateProperties throws.
                ISchedulingRule copyFileAreaRule =
                	CopyFileAreaLockUtil.getCopyFileAreaLockForShareables(copyFileArea, shareables, progress.newChild(1));
		        try {
		            updateProperties(progress.newChild(8 * changeProperties.size()));
		        } finally {
		        	copyFileArea.release(copyFileAreaRule, progress.newChild(1));
		        }
            }
        };

        try {
            // AVOID_UPDATE asks the workspace to defer resource change notifications while the
            // runnable runs. A FileSystemClientException raised inside is passed through
            // unchanged; any other CoreException is wrapped with an equivalent status.
            ResourcesPlugin.getWorkspace().run(operation, eclipseSchedulingRule, IWorkspace.AVOID_UPDATE, monitor);
        } catch (FileSystemClientException e) {
            throw e;
        } catch (CoreException e) {
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
        }
	}

	/**
	 * Adds one modify rule per requested resource and merges them with MultiRule.combine, so two
	 * files give a single rule covering both; the shareables list is filled in the same order as a
	 * side effect.
	 */
	private ISchedulingRule getAffectedElements(List<IShareable> shareables) {
		ArrayList<ISchedulingRule> list = new ArrayList<ISchedulingRule>();
		IResourceRuleFactory ruleFactory = ResourcesPlugin.getWorkspace().getRuleFactory();
		for (ChangePropertiesRequest request : changeProperties.values()) {
			IResource resource = request.shareableFile.getResource();
			list.add(ruleFactory.modifyRule(resource));
			shareables.add(request.shareableFile);
		}
		return MultiRule.combine(list.toArray(new ISchedulingRule[list.size()]));
	}

	/**
	 * When verification is skipped, the monitor is marked done so the parent's ten units are still
	 * consumed.
	 */
	private void verifyShares(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		if (!verifyInSyncEnabled() || dilemmaHandler.willIgnoreAllSharesOutOfSync()) {
			monitor.done();
			return;
		}
		// Two units per request: one for each connection lookup and the rest for running the
		// verify operation.
		SubMonitor progress = SubMonitor.convert(monitor, changeProperties.size() * 2);
		HashMap<ConnectionDescriptor, ConnectionDescriptor> connections = new HashMap<ConnectionDescriptor, ConnectionDescriptor>();
        VerifySharesOperation verifyOp = new EclipseWorkspaceVerifySharesOperation(dilemmaHandler);
        for (ChangePropertiesRequest request : changeProperties.values()) {
        	IShare share = request.shareableFile.getShare();
        	// Requests whose share is now null are left out of verification.
        	if (share != null) {
                ISharingDescriptor descriptor = share.getSharingDescriptor();
                // The connection descriptor is built from the repository id, URI and connection
                // handle of the share's sharing descriptor, and a connection from it is registered
                // together with the share.
                ConnectionDescriptor key = new ConnectionDescriptor(descriptor.getRepositoryId(), descriptor.getRepositoryUri(), descriptor.getConnectionHandle());
        		ConnectionDescriptor desc = connections.get(key);
        		if (desc == null) {
        			desc = key;
        			connections.put(desc, desc);
        		}
                verifyOp.addToVerify(key.getConnection(progress.newChild(1)), request.shareableFile.getShare());
        	}
        }
        verifyOp.run(progress.newChild(changeProperties.size()));
    }

    protected void updateProperties(IProgressMonitor monitor) throws FileSystemClientException {
        // Each request gets one unit; the extra ten cover the later handling of inconsistent
        // files.
        SubMonitor progress = SubMonitor.convert(monitor, changeProperties.size() + 10);
        ArrayList<IChangePropertiesRequest> inconsistentDelimiters = new ArrayList<IChangePropertiesRequest>();
        // convert reads this field, so it must be set before the loop below.
        this.copyFileArea = CopyFileAreaStore.getDefaultCopyFileArea();
        for (ChangePropertiesRequest request : changeProperties.values()) {
            // Cancellation is checked between files, so files already converted stay converted.
            checkCancelled(progress);
            convert(request, inconsistentDelimiters, progress.newChild(1));
        }
        // The handler's result chooses the outcome: 0 converts again with forcing, 1 cancels, and
        // any other value reports a warning. The list is unmodifiable, but the requests in it are
        // not, so the handler can set their force flag.
        if (!inconsistentDelimiters.isEmpty()) {
        	int result = dilemmaHandler.inconsistentLineDelimiters(Collections.unmodifiableList(inconsistentDelimiters));
        	if (result == 0) {
        		progress.setWorkRemaining(inconsistentDelimiters.size());
        		for (IChangePropertiesRequest req : inconsistentDelimiters) {
        			// Only requests whose force flag is set are converted again; the rest are left
        			// as they were, and the method returns without reporting them.
        			if (req.isChangeLineDelimiterRequest() && req.isForceLineDelimiterChange()) {
        				// The list argument is null here; convert only uses it when a
        				// ContentLineDelimiterError is caught.
        				convert((ChangePropertiesRequest)req, null, progress.newChild(1));
        			}
        		}
				return;
        	}
        	if (result == 1) {
        		throw new OperationCanceledException();
        	}
        	// Builds one error status per inconsistent file and wraps them in a warning
        	// MultiStatus that goes to handleErrors.
        	IStatus[] list = new IStatus[inconsistentDelimiters.size()];
        	int i = 0;
        	for (IChangePropertiesRequest request : inconsistentDelimiters) {
        		list[i] = new FileSystemStatus(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceChangeFilePropertiesOperation_2, new Object[] {request.getShareableToChange().getLocalFullPath()}));
        		i++;
        	}
        	IStatus status = new MultiStatus("com.ibm.team.filesystem.client", IStatus.WARNING, list, Messages.EclipseWorkspaceChangeFilePropertiesOperation_3, null);
        	handleErrors(new IStatus[] {status});
        }
    }

	private void convert(ChangePropertiesRequest request, ArrayList<IChangePropertiesRequest> inconsistentDelimiters, SubMonitor progress) {
		try {
			// A null item info means the copy file area has no record for this path; that is
			// reported as an error and the file is skipped.
			FileItemInfo oldInfo = copyFileArea.getItemInfo(request.shareableFile.getLocalFullPath());
			progress.setTaskName(NLS.bind(Messages.EclipseWorkspaceChangeFilePropertiesOperation_0, new Object[] {request.shareableFile.getLocalFullPath().toPortableString()}));
			if (oldInfo == null) {
				collectStatus(new FileSystemStatus(IStatus.ERROR,
						NLS.bind(Messages.EclipseWorkspaceChangeFilePropertiesOperation_1,
						new Object[] {request.shareableFile.getLocalFullPath().toString()})));
			} else {
				// Properties that are not part of the request keep their current values from the
				// stored item info.
				LineDelimiter newDelimiter;
				if (request.isChangeLineDelimiterRequest()) {
					newDelimiter = request.lineDelimiter;
				} else {
					newDelimiter = oldInfo.getLineDelimiter();
				}
				String newContentType;
				if (request.isChangeContentTypeRequest()) {
					newContentType = request.contentType;
				} else {
					newContentType = oldInfo.getContentType();
				}
				// The new info copies every field of the old one except the current line delimiter
				// and content type; the original delimiter and content type are kept as they were.
				FileItemInfo newInfo = new FileItemInfo(
						oldInfo.getVersionableHandle(),
						oldInfo.getLastModification(),
						oldInfo.getParent(),
						oldInfo.getName(),
						oldInfo.getHash(),
						oldInfo.getContentLength(),
						oldInfo.getOriginalLineDelimiter(),
						newDelimiter,
						oldInfo.getOriginalContentType(),
						newContentType, 
						oldInfo.getStoredContentId(),
						oldInfo.getStoredDeltaPredecessor(),
						oldInfo.getStoredSize(),
						oldInfo.getStoredEncoding(),
						oldInfo.getStoredChecksum(),
						oldInfo.getStoredNumLineDelimiters(),
						oldInfo.isExecutable(),
						oldInfo.isOriginalExecutable()); 
				// File content is only rewritten for a delimiter change to something other than
				// NONE; content-type-only changes and changes to NONE update just the stored item
				// info.
				if (request.isChangeLineDelimiterRequest() && newDelimiter != LineDelimiter.LINE_DELIMITER_NONE) {
					InputStream stream = null;
					InputStream dStream = null;
					IFile resource = (IFile)request.shareableFile.getResource();
					try {
						// Forced conversion uses the non-verifying converter. Unforced conversion
						// picks a verifying stream by target delimiter; a
						// ContentLineDelimiterError from this path puts the request on the
						// inconsistent list instead of writing anything.
						if (request.isForceLineDelimiterChange()) {
							stream = new ReaderToInputStream(
								LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(
									resource.getContents(), resource.getCharset(true), newDelimiter));
						} else {
							switch (newDelimiter) {
								case LINE_DELIMITER_LF:
									stream = new ReaderToInputStream(new VerifyConvertToLFInputStream(resource.getContents(), resource.getCharset(true)));
									break;
								case LINE_DELIMITER_CR:
									stream = new ReaderToInputStream(new VerifyConvertToCRInputStream(resource.getContents(), resource.getCharset(true)));
									break;
								case LINE_DELIMITER_CRLF:
									stream = new ReaderToInputStream(new VerifyConvertToCRLFInputStream(resource.getContents(), resource.getCharset(true)));
									break;
								// PLATFORM resolves to the concrete delimiter of the running
								// platform; an unexpected value at either level throws
								// IllegalStateException.
								case LINE_DELIMITER_PLATFORM:
									switch (LineDelimiter.getPlatformDelimiter()) {
										case LINE_DELIMITER_LF:
											stream = new ReaderToInputStream(new VerifyConvertToLFInputStream(resource.getContents(), resource.getCharset(true)));
											break;
										case LINE_DELIMITER_CR:
											stream = new ReaderToInputStream(new VerifyConvertToCRInputStream(resource.getContents(), resource.getCharset(true)));
											break;
										case LINE_DELIMITER_CRLF:
											stream = new ReaderToInputStream(new VerifyConvertToCRLFInputStream(resource.getContents(), resource.getCharset(true)));
											break;
										default: throw new IllegalStateException();
									}
									break;
								default: throw new IllegalStateException();
							}
						}
						// The converted stream is drained into a local buffer first, so the whole
						// file is read from the resource before setContents overwrites that same
						// resource.
						DisposableInputStreamProvider provider = TemporaryOutputStream.createLocalBuffer(stream, progress.newChild(1));
						try {
							dStream = provider.getInputStream(progress.newChild(1));
							try {
								// Passing true, true forces the write and keeps local history of
								// the old content.
								resource.setContents(dStream, true, true, progress.newChild(1));
							} finally {
								dStream.close();
							}
						} finally {
							provider.dispose();
						}
					} finally {
						// These closes cover exceptions thrown before the inner close; dStream may
						// be closed twice, and errors from closing are ignored.
						try { if (stream != null) stream.close(); } catch (IOException e) {}
						try { if (dStream != null) dStream.close(); } catch (IOException e) {}
					}
				}
				// Item info is written only after any content rewrite succeeded; each caught
				// exception skips this line, so the stored info keeps the old values for that
				// file.
				copyFileArea.setItemInfo(request.shareableFile, newInfo, progress.newChild(1));
			}
		} catch (ContentLineDelimiterError e) {
			// For an inconsistent file, neither the content nor the item info has been changed at
			// this point.
			inconsistentDelimiters.add(request);
		} catch (CoreException e) {
			IStatus status = FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceChangeFilePropertiesOperation_8, new Object[] {request.shareableFile.getLocalFullPath().toString()}), e);
			collectStatus(status);
		} catch (UnsupportedCharsetException e) {
			IStatus status = FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceChangeFilePropertiesOperation_4, new Object[] {request.shareableFile.getLocalFullPath().toString()}), e);
			collectStatus(status);
		} catch (IOException e) {
			IStatus status;
			// IOExceptions are mapped by subtype to distinct messages: unsupported encoding,
			// character coding problems, and everything else.
			if (e instanceof UnsupportedEncodingException) {
				status = FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceChangeFilePropertiesOperation_5, new Object[] {request.shareableFile.getLocalFullPath().toString()}), e);
			} else if (e instanceof CharacterCodingException || e instanceof UnmappableCharacterException) {
				status = FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceChangeFilePropertiesOperation_6, new Object[] {request.shareableFile.getLocalFullPath().toString()}), e);
			} else {
				status = FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceChangeFilePropertiesOperation_7, new Object[] {request.shareableFile.getLocalFullPath().toString()}), e);
			}
			collectStatus(status);
		}
	}

	/**
	 * Holds one file's pending changes; a null lineDelimiter or contentType means that property is
	 * not being changed.
	 */
	private class ChangePropertiesRequest implements IChangePropertiesRequest {

        private final ShareableResource shareableFile;
        private LineDelimiter lineDelimiter;
        private String contentType;
        private boolean forceLineDelimiterConversion;

        public ChangePropertiesRequest(ShareableResource shareableFile, LineDelimiter toDelimiter) {
            this.shareableFile = shareableFile;
            this.lineDelimiter = toDelimiter;
            this.forceLineDelimiterConversion = false;
        }

        public ChangePropertiesRequest(ShareableResource shareableFile, String contentType) {
            this.shareableFile = shareableFile;
            this.contentType = contentType;
            this.forceLineDelimiterConversion = false;
        }

		public IShareable getShareableToChange() {
			return shareableFile;
		}

		/**
		 * Without a delimiter change, reports the shareable's current delimiter, so the dilemma
		 * handler always sees the effective value.
		 */
		public LineDelimiter getLineDelimiter() {
			if (isChangeLineDelimiterRequest()) {
				return lineDelimiter;
			}
			return shareableFile.getLineDelimiter();
		}

		/**
		 * Without a content type change, reports the shareable's current content type.
		 */
		public String getContentType() {
			if (isChangeContentTypeRequest()) {
				return contentType;
			}
			return shareableFile.getContentType();
		}

		public boolean isChangeLineDelimiterRequest() {
			if (lineDelimiter != null) {
				return true;
			}
			return false;
		}

		public boolean isChangeContentTypeRequest() {
			if (contentType != null) {
				return true;
			}
			return false;
		}

		/**
		 * Forcing is only meaningful for delimiter changes, so setting it on a content-type-only
		 * request throws IllegalStateException; both constructors start with forcing off.
		 */
		public void setForceLineDelimiterConversion(boolean isForce) {
			if (!isChangeLineDelimiterRequest()) {
				throw new IllegalStateException();
			}
			forceLineDelimiterConversion = isForce;
		}

		public boolean isForceLineDelimiterChange() {
			return forceLineDelimiterConversion;
		}
    }
}
