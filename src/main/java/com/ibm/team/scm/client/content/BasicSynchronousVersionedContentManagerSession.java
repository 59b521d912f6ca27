/*
 * Runs each download or upload to completion in the calling thread. Each transfer fetches data
 * through the manager and calls its handler in a fixed order: start, then stream or store, then
 * completed. Cancellation is checked between those steps. A failure is never rethrown: it becomes
 * a status in the shared errorStatus, so later transfers still run and join only reports
 * cancellation.
 */
package com.ibm.team.scm.client.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.internal.Messages;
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
 * Synchronous implementation of a content manager session. Transfers are executed in the calling thread.
 * 
 * 
 * @param <StoreContext>
 *            Context for storing content
 * @param <RetrieveContext>
 *            Context for retrieving content
 */
public class BasicSynchronousVersionedContentManagerSession<StoreContext, RetrieveContext> extends ProgressHandlingVersionedContentManagerSession<StoreContext, RetrieveContext> {

	/**
	 * Does the actual store and retrieve work for both transfer kinds.
	 */
	protected final BasicVersionedContentManager<StoreContext, RetrieveContext, ?> manager;
	/**
	 * Collects one child status per failed transfer; getErrorStatus exposes these children.
	 */
	protected MultiStatus errorStatus = new MultiStatus("com.ibm.team.scm.client", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$ 
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 *            a name for the Session
	 * @param totalWork
	 *            the expected number of transfers. This value is used to signal the progress monitor about the expected work.
	 * @param cm
	 *            the manager to use
	 * @param mon
	 *            the progress monitor to track the work of this session
	 */
	public BasicSynchronousVersionedContentManagerSession(String name, long totalWork, BasicVersionedContentManager<StoreContext, RetrieveContext, ?> cm,
			IProgressMonitor mon) {
		super(name, totalWork, true, mon);		
		manager=cm;
		
	}
	
	/**
	 * Transfers have already finished by the time this runs, so the only thing left to signal is
	 * cancellation; handler failures are read from getErrorStatus instead.
	 */
	public void join() {
		if (isCanceled()){
			throw new OperationCanceledException() ;
		}	
		
	}
	
	
	/**
	 * Overridable hook for the download stream; by default it delegates to the manager with this
	 * transfer's progress child.
	 */
	protected InputStream getInputStream(final IVersionableHandle handle, final IVersionedContent content, final RetrieveContext context,
			IProgressMonitor mon) throws TeamRepositoryException {
		return manager.retrieveContentStream(handle, content, context, mon);
	}
	
	@Override
	protected void internalRetrieveContent(final IVersionableHandle handle, final IVersionedContent content, final AbstractDownloadHandler<RetrieveContext> handler,
			final RetrieveContext context)
			throws TeamRepositoryException {
		// Checking before downloadStart means a session canceled earlier never starts this
		// handler. The thrown OperationCanceledException is caught below, so the handler then also
		// gets downloadFailed.
		try {
			handleCancel(handle,content,context,handler);
			handler.downloadStart(handle, content, context);
			InputStream in;
			// inject Transfer progress reporting into the provided monitor: 
			
			int work=0; 
			// Gives this transfer its share of 1000 progress units. With 3 expected transfers and
			// 1 completed, old is 333 and expected is 666, so work is 333. The third transfer gets
			// 1000-666=334, so rounding never loses units.
			if (expectedTransfers>0){
				long completedTransfers=getCompletedTransfers();
				int oldProgress = (int)((completedTransfers * 1000)/expectedTransfers);
				int expectedProgress = (int)(((1+completedTransfers) * 1000)/expectedTransfers);
				work=expectedProgress-oldProgress;
			}
			in = getInputStream(handle, content, context, 
						monitor.newChild(work));
			
			// The finally closes the stream even when the handler throws. A close IOException is
			// swallowed so it cannot replace the handler's exception.
			try {
					handler.downloadStreamAcquired(handle, content, context, in);
				}
			finally {
					try {
						in.close();
					}
					catch (IOException e) {
					}
				}
			// Checks both before and after downloadCompleted, so a cancel seen right after
			// completion still records CANCEL_STATUS.
			handleCancel(handle, content, context, handler);
			handler.downloadCompleted(handle, content, context);
			handleCancel(handle, content, context, handler);
		} catch (Exception e){
			// TODO: To be even more precise it would be nice to check for Exceptions do handle situations like: if a coreexception comes from retrieveContentStream.
			
			IStatus statusToReturn=null;
			// A cancel maps to CANCEL_STATUS. A CoreException cause keeps its own status as a
			// child. Anything else becomes a single ERROR status.
			if (e instanceof OperationCanceledException){
				statusToReturn=Status.CANCEL_STATUS;
			}
			else if (e.getCause() instanceof CoreException){
				statusToReturn=new MultiStatus("com.ibm.team.scm.client", 0, Messages.AsyncVersionedContentManagerSession_0 , e ); //$NON-NLS-1$
				((MultiStatus) statusToReturn).add(((CoreException)e.getCause()).getStatus());
			}
			else {
				statusToReturn=new Status(Status.ERROR, "com.ibm.team.scm.client", 0, Messages.AsyncVersionedContentManagerSession_0 , e ); //$NON-NLS-1$
			}
			
			// A failure inside downloadFailed is merged into the same status rather than escaping,
			// so one broken handler cannot abort the session.
			try {
				handler.downloadFailed(handle, content, context, e);
			} catch (Exception unexpectedFailure) {
				IStatus anotherError;
				if (unexpectedFailure instanceof OperationCanceledException) {
					anotherError=Status.CANCEL_STATUS;
				}
				else {
					anotherError = new Status(Status.ERROR, statusToReturn.getPlugin(), 0, e.getMessage(), e);	
				}	
				if (statusToReturn instanceof MultiStatus){
					((MultiStatus) statusToReturn).add( anotherError);
				}
				else {
					// CANCEL_STATUS and plain statuses are not MultiStatus, so both are wrapped in
					// a new MultiStatus rather than mutated.
					statusToReturn=new MultiStatus(statusToReturn.getPlugin(), 0, new IStatus[]{statusToReturn, anotherError}, statusToReturn.getMessage(), null);
				}
			}
			errorStatus.add(statusToReturn);
		}
	}
	
	
	protected IVersionedContent internalDoStoreContent(final AbstractUploadHandler<StoreContext> handler,
			final AbstractVersionedContentManagerInputStreamProvider provider, final ContentHash predecessorHintHash, StoreContext ctx, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return manager.storeContent(provider, predecessorHintHash, ctx, monitor);
	}
	
	
	@Override
	protected void internalStoreContent(final AbstractUploadHandler<StoreContext> handler)
			throws TeamRepositoryException {
		
		// Same per-transfer share as in downloads; within it, 99 of 100 units go to the store
		// itself.
		int work=0; 
		if (expectedTransfers>0){
			long completedTransfers=getCompletedTransfers();
			int oldProgress = (int)((completedTransfers * 1000)/expectedTransfers);
			int expectedProgress = (int)(((1+completedTransfers) * 1000)/expectedTransfers);
			work=expectedProgress-oldProgress;
		}
		// this transfer's share of the session's main monitor
		SubMonitor progress = monitor.newChild(work).setWorkRemaining(100);
		
		try {
			handleCancel(handler);
			
			// The predecessor hint and context are fetched before uploadStart. The stream provider
			// is fetched only after it.
			final ContentHash predecessorHintHash = handler.getPredecessorHintHash();
			StoreContext ctx = handler.getContext();
			handler.uploadStart();
			
			final AbstractVersionedContentManagerInputStreamProvider wrappedStreamProvider = handler.getStreamProvider();
			IVersionedContent content = internalDoStoreContent(handler, wrappedStreamProvider, predecessorHintHash, ctx, progress.newChild(99));
			
			handleCancel(handler);
			handler.uploadCompleted(content);
			handleCancel(handler);
			
			
		} catch (Exception e){
			// TODO: To be even more precise it would be nice to check for Exceptions do handle situations like: if a coreexception comes from retrieveContentStream.
			
			IStatus statusToReturn=null;
			if (e instanceof OperationCanceledException){
				statusToReturn=Status.CANCEL_STATUS;
			}
			else if (e.getCause() instanceof CoreException){
				statusToReturn=new MultiStatus("com.ibm.team.scm.client", 0, Messages.AsyncVersionedContentManagerSession_1 , e ); //$NON-NLS-1$
				((MultiStatus) statusToReturn).add(((CoreException)e.getCause()).getStatus());
			}
			else {
				statusToReturn=new Status(Status.ERROR, "com.ibm.team.scm.client", 0, Messages.AsyncVersionedContentManagerSession_1 , e ); //$NON-NLS-1$
				
			}
			try {
				
				// Reserves one extra unit of the remaining share for the handler's failure
				// processing.
				progress.setWorkRemaining(101);
				AbstractUploadHandler.UploadFailureDirection direction = handler.uploadFailed(e, progress.newChild(1));
				// CONTINUE returns before errorStatus.add, so the failure leaves no entry; FAIL,
				// or any other value, falls through and is recorded.
				if (direction==AbstractUploadHandler.UploadFailureDirection.CONTINUE)
				{
					return;
				}
				
			} catch (Exception unexpectedFailure) {
				IStatus anotherError;
				if (unexpectedFailure instanceof OperationCanceledException) {
					anotherError=Status.CANCEL_STATUS;
				}
				else {
					anotherError = new Status(Status.ERROR, statusToReturn.getPlugin(), 0, e.getMessage(), e);	
				}	
				if (statusToReturn instanceof MultiStatus){
					((MultiStatus) statusToReturn).add( anotherError);
				}
				else {
					statusToReturn=new MultiStatus(statusToReturn.getPlugin(), 0, new IStatus[]{statusToReturn, anotherError}, statusToReturn.getMessage(), null);
				}
			}
			errorStatus.add(statusToReturn);
	
		}
	}
		

	/**
	 * Notifies the handler, then throws. The caller's catch turns this into CANCEL_STATUS and also
	 * invokes downloadFailed.
	 */
	protected void handleCancel(final IVersionableHandle handle, final IVersionedContent content, final RetrieveContext ctx, final AbstractDownloadHandler<RetrieveContext> handler) throws TeamRepositoryException {
		if (isCanceled()) {
			handler.downloadCanceled(handle, content, ctx);
			throw new OperationCanceledException();
		}
	}
	
	/**
	 * Same pattern for uploads: uploadCanceled, then uploadFailed through the caller's catch.
	 */
	protected void handleCancel(final AbstractUploadHandler<StoreContext> handler) throws TeamRepositoryException {
		if (isCanceled()) {
			handler.uploadCanceled();
			throw new OperationCanceledException();
		}
	}

	/**
	 * Empty when every transfer succeeded or its handler chose CONTINUE.
	 */
	protected IStatus[] getErrorStatus(){
		return this.errorStatus.getChildren();
	}
	
}
