package com.ibm.team.scm.client.content;

import com.ibm.team.repository.client.util.ThreadPool;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContent;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * <p>
 * BasicAsyncVersionedContentManagerSession is a concrete extension of
 * ProgressHandlingVersionedContentManagerSession which implements asynchronous
 * content uploads and downloads.
 * </p>
 *
 * <p>
 * Upload and download activity is managed via the use of a ThreadPool whose
 * number of threads is given at construction.
 * </p>
 *
 * @param <StoreContext>
 *            The type of object that can be used by an upload handler on a
 *            store.
 * @param <RetrieveContext>
 *            The type of object that can be used by a download handler on a
 *            retrieve.
 * @see BasicVersionedContentManager
 */
public class BasicAsyncVersionedContentManagerSession<StoreContext, RetrieveContext> extends
		ProgressHandlingVersionedContentManagerSession<StoreContext, RetrieveContext> {

	/**
	 * Used to manage concurrency of uploads and downloads.
	 */
	protected final ThreadPool threadPool;
	/**
	 * The manager upon which this object's abstract methods will be
	 * implemented.
	 */
	protected final BasicVersionedContentManager<StoreContext, RetrieveContext, ?> manager;

	/**
	 * Constructor.
	 *
	 * @param maxThreads
	 *            The number of threads of the thread pool used for upload and
	 *            download operations.
	 * @param allowExecutingMoreTasksAfterFailure
	 *            Passed to the thread pool to control whether failures are
	 *            allowed.
	 * @param name
	 *            The name that will be used when tracking session progress.
	 * @param totalWorkUnits
	 *            The total number of progress units that will be consumed by
	 *            this session.
	 * @param manager
	 *            The manager upon which the async-specific implementations of
	 *            the abstract methods will be executed.
	 * @param monitor
	 *            A progress monitor that will be used as the basis for
	 *            reporting upload and download progress, as well as a method of
	 *            terminating the upload and download operations.
	 */
	public BasicAsyncVersionedContentManagerSession(int maxThreads, boolean allowExecutingMoreTasksAfterFailure, String name, long totalWorkUnits,
			BasicVersionedContentManager<StoreContext, RetrieveContext, ?> manager, final IProgressMonitor monitor) {
		super(name, totalWorkUnits, false, monitor);
		this.manager = manager;
		threadPool = new ThreadPool(maxThreads, allowExecutingMoreTasksAfterFailure);
	}

	/**
	 * Blocks until all queued upload and download tasks finish. Cancellation propagates unchanged,
	 * and interruption is wrapped.
	 */
	protected void join() throws TeamRepositoryException {
		try {
			threadPool.join();
		} catch (OperationCanceledException e) {
			throw e;
		} catch (InterruptedException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		}
	}

	protected InputStream getInputStream(IVersionableHandle versionableHandle, IVersionedContent versionedContent, RetrieveContext context, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return this.manager.retrieveContentStream(versionableHandle, versionedContent, context, monitor);
	}

	/**
	 * Method called on a separate thread to handle content download according
	 * to the provided arguments.
	 *
	 * @param versionableHandle
	 *            The versionable whose content should be downloaded.
	 * @param versionedContent
	 *            The version of the versionable's content that should be
	 *            downloaded.
	 * @param context
	 *            The download context object corresponding to the download
	 *            operation.
	 * @param handler
	 *            The handler upon which content download callbacks will be made.
	 * @param monitor
	 *            A progress monitor that will be used as the basis for
	 *            reporting download progress, as well as a method of
	 *            terminating the download operation.
	 * @return An IStatus instance providing summary information about the
	 *         result of the download operation.
	 */
	protected IStatus internalDoRetrieveContent(final IVersionableHandle versionableHandle, final IVersionedContent versionedContent, RetrieveContext context,
			AbstractDownloadHandler<RetrieveContext> handler, final IProgressMonitor monitor) {
		// This runs on a pool thread, so every failure is turned into a returned status rather
		// than thrown.
		try {
			// The cancel check runs before starting, after the stream is consumed, and after
			// completion. Each time, a cancel calls downloadCanceled and then throws
			// OperationCanceledException.
			handleCancel(versionableHandle, versionedContent, context, handler);
			handler.downloadStart(versionableHandle, versionedContent, context);
			// The retrieve monitor is cancelled by either the task monitor or the session. The
			// wrapper counts the bytes read as session progress.
			InputStream in = new ProgressTrackingInputStream(getInputStream(versionableHandle, versionedContent, context, new CombinedCancellationMonitor(monitor,
					BasicAsyncVersionedContentManagerSession.this)), BasicAsyncVersionedContentManagerSession.this);
			try {
				handler.downloadStreamAcquired(versionableHandle, versionedContent, context, in);
			} finally {
				try {
					// A close failure is ignored because the handler has already consumed the
					// stream.
					in.close();
				} catch (IOException e) {
				}
			}
			handleCancel(versionableHandle, versionedContent, context, handler);
			handler.downloadCompleted(versionableHandle, versionedContent, context);
			handleCancel(versionableHandle, versionedContent, context, handler);
			return Status.OK_STATUS;
		} catch (Exception e) {
			IStatus statusToReturn = null;
			// Cancellation maps to CANCEL_STATUS. A CoreException cause becomes a MultiStatus that
			// carries the cause's status as a child. Anything else becomes a single ERROR status.
			if (e instanceof OperationCanceledException) {
				statusToReturn = Status.CANCEL_STATUS;
			} else if (e.getCause() instanceof CoreException) {
				statusToReturn = new MultiStatus("com.ibm.team.scm.client", 0, //$NON-NLS-1$
						com.ibm.team.scm.client.internal.Messages.AsyncVersionedContentManagerSession_0, e);
				((MultiStatus) statusToReturn).add(((CoreException) e.getCause()).getStatus());
			} else {
				statusToReturn = new Status(IStatus.ERROR, "com.ibm.team.scm.client", 0, //$NON-NLS-1$
						com.ibm.team.scm.client.internal.Messages.AsyncVersionedContentManagerSession_0, e);
			}
			try {
				// downloadFailed is called for every failure, cancellation included. If it throws,
				// a status for that is merged into the result instead of escaping the task.
				handler.downloadFailed(versionableHandle, versionedContent, context, e);
			} catch (Exception unexpectedFailure) {
				IStatus statusToAdd;
				if (unexpectedFailure instanceof OperationCanceledException) {
					statusToAdd = Status.CANCEL_STATUS;
				} else {
					statusToAdd = new Status(IStatus.ERROR, statusToReturn.getPlugin(), 0, e.getMessage(), e);
				}
				if (statusToReturn instanceof MultiStatus) {
					((MultiStatus) statusToReturn).add(statusToAdd);
				} else {
					// A plain Status cannot take children, so it is replaced by a MultiStatus
					// holding both statuses.
					statusToReturn = new MultiStatus(statusToReturn.getPlugin(), 0, new IStatus[] { statusToReturn, statusToAdd }, statusToReturn.getMessage(), null);
				}
			}
			return statusToReturn;
		}
	}

	@Override
	protected void internalRetrieveContent(final IVersionableHandle versionableHandle, final IVersionedContent versionedContent, final AbstractDownloadHandler<RetrieveContext> handler,
			final RetrieveContext context) throws TeamRepositoryException {
		// This only queues the download. Its outcome appears later through join and
		// getErrorStatus.
		ThreadPool.Task task = new ThreadPool.Task() {
			public IStatus run(IProgressMonitor monitor) {
				return internalDoRetrieveContent(versionableHandle, versionedContent, context, handler, monitor);
			}
		};
		try {
			threadPool.addTask(task);
		} catch (CoreException e) {
			// addTask failures become OperationCanceledException or TeamRepositoryException.
			handleCoreException(e);
		}
	}

	/**
	 * Stores the content supplied by the given stream provider through the
	 * manager.
	 *
	 * @param handler
	 *            The upload handler used to provide callbacks during the status
	 *            of the upload operation
	 * @param streamProvider
	 *            A provider for input streams.
	 * @param predecessorHintHash
	 *            The hash of the predecessor content, used as a hint for the
	 *            upload.
	 * @param ctx
	 *            The upload context object corresponding to the upload
	 *            operation.
	 * @param monitor
	 *            A progress monitor that will be used as the basis for
	 *            reporting upload progress, as well as a method of terminating
	 *            the upload operation.
	 * @return The stored versioned content.
	 */
	protected IVersionedContent internalDoStoreContent(AbstractUploadHandler<StoreContext> handler, AbstractVersionedContentManagerInputStreamProvider streamProvider,
			ContentHash predecessorHintHash, StoreContext ctx, IProgressMonitor monitor) throws TeamRepositoryException {
		return manager.storeContent(streamProvider, predecessorHintHash, ctx, monitor);
	}

	/**
	 * Method called on a separate thread to handle content upload according to
	 * the provided arguments.
	 *
	 * @param handler
	 *            The upload handler used to provide callbacks during the status
	 *            of the upload operation
	 * @param monitor
	 *            A progress monitor that will be used as the basis for
	 *            reporting upload progress, as well as a method of terminating
	 *            the upload operation.
	 * @return An IStatus instance providing summary information about the
	 *         result of the upload operation.
	 */
	protected IStatus internalDoStoreContent(AbstractUploadHandler<StoreContext> handler, IProgressMonitor mon) {
		// Uses 100 units in total: 99 for the store itself and the rest left over.
		final SubMonitor progress = SubMonitor.convert(new CombinedCancellationMonitor(mon, this), 100);
		try {
			handleCancel(handler);
			IVersionedContent versionedContent;
			ContentHash predecessorHintHash = handler.getPredecessorHintHash();
			StoreContext ctx = handler.getContext();
			handler.uploadStart();
			final AbstractVersionedContentManagerInputStreamProvider wrappedStreamProvider = handler.getStreamProvider();
			// Wraps the handler's provider so that the read bytes are tracked as session progress
			AbstractVersionedContentManagerInputStreamProvider overridenProvider = new AbstractVersionedContentManagerInputStreamProvider() {
				@Override
				public InputStream getInputStream(int flags) throws IOException, TeamRepositoryException {
					return wrappedStreamProvider.getInputStream(flags);
				}

				@Override
				public InputStream wrapInputStream(InputStream inputStream) throws IOException, TeamRepositoryException {
					return new ProgressTrackingInputStream(wrappedStreamProvider.wrapInputStream(inputStream), BasicAsyncVersionedContentManagerSession.this);
				}

				@Override
				public void dispose() throws IOException, TeamRepositoryException {
					wrappedStreamProvider.dispose();
				}

			};
			versionedContent = internalDoStoreContent(handler, overridenProvider, predecessorHintHash, ctx,
					progress.newChild(99));
			handleCancel(handler);
			handler.uploadCompleted(versionedContent);
			handleCancel(handler);
			return Status.OK_STATUS;
		} catch (Exception e) {
			IStatus statusToReturn = null;
			if (e instanceof OperationCanceledException) {
				statusToReturn = Status.CANCEL_STATUS;
			} else if (e.getCause() instanceof CoreException) {
				statusToReturn = new MultiStatus("com.ibm.team.scm.client", 0, //$NON-NLS-1$
						com.ibm.team.scm.client.internal.Messages.AsyncVersionedContentManagerSession_1, e);
				((MultiStatus) statusToReturn).add(((CoreException) e.getCause()).getStatus());
			} else {
				statusToReturn = new Status(IStatus.ERROR, "com.ibm.team.scm.client", 0, //$NON-NLS-1$
						com.ibm.team.scm.client.internal.Messages.AsyncVersionedContentManagerSession_1, e);
			}
			try {
				// This resets the remaining work to 101 whatever the failed store consumed, so
				// uploadFailed always gets a 1/101 slice.
				progress.setWorkRemaining(101);
				AbstractUploadHandler.UploadFailureDirection direction = handler.uploadFailed(e, progress.newChild(1));
				// With CONTINUE the handler absorbs the failure and the task reports OK.
				if (direction == AbstractUploadHandler.UploadFailureDirection.CONTINUE) {
					statusToReturn = Status.OK_STATUS;
				}
			} catch (Exception unexpectedFailure) {
				IStatus statusToAdd;
				if (unexpectedFailure instanceof OperationCanceledException) {
					statusToAdd = Status.CANCEL_STATUS;
				} else {
					statusToAdd = new Status(IStatus.ERROR, statusToReturn.getPlugin(), 0, e.getMessage(), e);
				}
				if (statusToReturn instanceof MultiStatus) {
					((MultiStatus) statusToReturn).add(statusToAdd);
				} else {
					// A plain Status cannot take children, so it is replaced by a MultiStatus
					// holding both statuses.
					statusToReturn = new MultiStatus(statusToReturn.getPlugin(), 0, new IStatus[] { statusToReturn, statusToAdd }, statusToReturn.getMessage(), null);
				}
			}
			return statusToReturn;
		}
	}

	@Override
	protected void internalStoreContent(final AbstractUploadHandler<StoreContext> handler) throws TeamRepositoryException {
		// This only queues the upload. Its outcome appears later through join and getErrorStatus.
		ThreadPool.Task task = new ThreadPool.Task() {
			public IStatus run(IProgressMonitor mon) {
				return internalDoStoreContent(handler, mon);
			}
		};
		try {
			threadPool.addTask(task);
		} catch (CoreException e) {
			handleCoreException(e);
		}
	}

	/**
	 * Handles a CoreException thrown by the thread pool. This method throws
	 * either an OperationCanceledException or a complete
	 * TeamRepositoryException.
	 *
	 * @param e
	 *            The CoreException instance thrown by the thread pool
	 *            instance's addTask method.
	 * @throws TeamRepositoryException
	 *             A complete TeamRepositoryException.
	 */
	protected void handleCoreException(CoreException e) throws TeamRepositoryException {
		IStatus status = e.getStatus();
		// Checked only when assertions are enabled.
		assert (!status.isOK()) : "Unexpected status value. An OK status should not be thrown."; //$NON-NLS-1$
		// A cancelled pool surfaces as OperationCanceledException, not as a repository error.
		if (status.matches(IStatus.CANCEL)) {
			throw new OperationCanceledException();
		}
		try {
			// If the status carries no exception, the NullPointerException path falls back to the
			// CoreException's own message.
			throw new TeamRepositoryException(e.getStatus().getException().getMessage(), e);
		} catch (NullPointerException z) {
			// The status may carry no exception; fall back to the outer message.
			throw new TeamRepositoryException(e.getMessage(), e);
		}
	}

	/**
	 * Called internally to handle cancellation of download operations according
	 * to convention.
	 *
	 * @param versionableHandle
	 *            The handle of the versionable to download.
	 * @param versionedContent
	 *            The version of the versionable whose content will be
	 *            downloaded.
	 * @param ctx
	 *            The download context object corresponding to the download
	 *            operation.
	 * @param handler
	 *            The download handler to notify in case of cancellation.
	 * @throws  TeamRepositoryException
	 */
	protected void handleCancel(IVersionableHandle versionableHandle, IVersionedContent versionedContent, RetrieveContext ctx, AbstractDownloadHandler<RetrieveContext> handler)
			throws TeamRepositoryException {
		if (isCanceled()) {
			handler.downloadCanceled(versionableHandle, versionedContent, ctx);
			throw new OperationCanceledException();
		}
	}

	/**
	 * Called internally to handle cancellation of upload operations according
	 * to convention.
	 *
	 * @param handler
	 *            The upload handler to notify in case of cancellation.
	 * @throws TeamRepositoryException
	 */
	protected void handleCancel(AbstractUploadHandler<StoreContext> handler) throws TeamRepositoryException {
		if (isCanceled()) {
			handler.uploadCanceled();
			throw new OperationCanceledException();
		}
	}

	/**
	 * Returns true if the operation or any task in the thread pool have been
	 * canceled.
	 *
	 * @return true if the operation or any task in the thread pool have been
	 *         canceled.
	 */
	@Override
	protected boolean isCanceled() {
		// Once the session is cancelled, the pool is cancelled too, so other queued tasks also
		// stop. Cancellation from either source counts.
		boolean canceled = super.isCanceled();
		if (canceled) {
			// Propagate the session's cancellation to the thread pool.
			threadPool.setCancellation(Status.CANCEL_STATUS);
		}
		return (canceled || threadPool.isCanceled());
	}

	/**
	 * When invoked, this method returns the array of error statuses stored for
	 * the session. It's primary use is for reporting asynchronous errors.
	 *
	 * @return This method returns the array of error statuses stored for the
	 *         session.
	 */
	protected IStatus[] getErrorStatus() {
		// These are the non-OK statuses collected by the pool from finished tasks. Failures
		// absorbed by CONTINUE or turned into OK do not appear here.
		return threadPool.getErrorStatus();
	}
}
