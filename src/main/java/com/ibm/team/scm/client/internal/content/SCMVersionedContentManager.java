package com.ibm.team.scm.client.internal.content;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.content.AbstractVersionedContentManagerInputStreamProvider;
import com.ibm.team.scm.client.content.BasicVersionedContentManager;
import com.ibm.team.scm.client.content.IVersionedContentManager;
import com.ibm.team.scm.client.content.IVersionedContentManagerSession;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.ContentStatusResponse;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContent;

import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Content manager to retrieve and store binary content.  Content will be transferred based on the configuration (synchronous
 * or asynchronous and number of threads.)
 */
public class SCMVersionedContentManager
	extends BasicVersionedContentManager<Object, Object, IVersionedContentManagerSession>
	implements IVersionedContentManager {

	/**
	 * The context is handed to the base manager; this class keeps no fields of its own.
	 */
	public SCMVersionedContentManager(IClientLibraryContext ctx) {
		super(ctx);
	}

	/**
	 * Streams the requested content data to the provided output stream.
	 * 
	 * @param lineItem A handle to the versionable which owns this content
	 * @param contentdto An item that represents the content to retrieve
	 * @param outputStream The output stream to stream the data into
	 * @param progressMonitor A standard progress monitor.  This progress will be used to report progress on the operation and obtain cancellation events
	 * 
	 * @throws TeamRepositoryException if an error occurs
	 */
	public void retrieveContent(IVersionableHandle lineItem, IVersionedContent contentdto, OutputStream outputStream, IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// The base method takes an extra argument that this API does not expose; here, in
		// retrieveContentStream and in storeContent it is passed as null.
		super.retrieveContent(lineItem, contentdto, outputStream, null, progressMonitor);
	}

	/**
	 * Retrieves an input stream where the content can be read from.  This method should
	 * only be used if retrieveContent cannot be used, for example where it is more practical
	 * to use the input stream pipeline model.
	 * 
	 * If using this method, ensure that the returned input stream is closed to free up any
	 * resources that may be associated with it.
	 */
	public InputStream retrieveContentStream(IVersionableHandle lineItem, IVersionedContent contentdto, IProgressMonitor progressMonitor) throws TeamRepositoryException {
		return super.retrieveContentStream(lineItem, contentdto, null, progressMonitor);
	}
	
	/**
	 * Stores the content provided by the given stream provider.
	 * 
	 * @param streamProvider A provider of the stream with the content to store.
	 * @param predecessorHintHash Optionally set if there is a precomputed hash of a predecessor item, used as a hint
	 * @param progressMonitor A standard progress monitor.  This progress will be used to report progress on the operation and obtain cancellation events
	 * 
	 * @return the stored content
	 * @throws TeamRepositoryException if an error occurs
	 */
	public IVersionedContent storeContent(AbstractVersionedContentManagerInputStreamProvider streamProvider, ContentHash predecessorHintHash, IProgressMonitor progressMonitor)
		throws TeamRepositoryException {
		return super.storeContent(streamProvider, predecessorHintHash, null, progressMonitor);
	}

	/**
	 * Create a synchronization session for doing bulk content transfer according to the specified parameters.
	 * 
	 * @param numRequestHandlerThreads the number of request handler threads to create
	 * @param sessionName the name of the session
	 * @param expectedTransferSize an estimate of how much data is expected to be transferred
	 * @param monitor a standard progress monitor
	 * @return a IVersionedContentManagerSession
	 */
	@Override
	public IVersionedContentManagerSession createSession(int numRequestHandlerThreads, boolean terminateUponAnyFailure,
			String sessionName, long expectedTransferSize, IProgressMonitor monitor) {
		return super.createSession(numRequestHandlerThreads, terminateUponAnyFailure, sessionName, expectedTransferSize, monitor);
	}	

	/**
	 * Create a synchronization session for doing bulk content transfer according to the default configuration.
	 * 
	 * @param sessionName the name of the session
	 * @param expectedTransferSize an estimate of how much data is expected to be transferred
	 * @param monitor a standard progress monitor
	 * @return a IVersionedContentManagerSession
	 */
	@Override
	public IVersionedContentManagerSession createSession(String sessionName, boolean fastFailOnError, long expectedTransferSize, IProgressMonitor monitor) {
		return super.createSession(sessionName, fastFailOnError, expectedTransferSize, monitor);
	}

	@Override
	protected IVersionedContentManagerSession createAsyncSession(int numHandlerThreads, boolean terminateUponAnyFailure, String sessionName, long expectedTransferSize,	IProgressMonitor monitor) {
		// Every async session is bound to this manager instance and receives the thread count and
		// failure flag unchanged.
		return new SCMAsyncVersionedContentManagerSession(
				numHandlerThreads, terminateUponAnyFailure, sessionName, expectedTransferSize, this, monitor);
	}

	@Override
	protected IVersionedContentManagerSession createSyncSession(boolean terminateUponAnyFailure, String sessionName, long expectedTransferSize, IProgressMonitor monitor) {
		// terminateUponAnyFailure is not forwarded: the synchronous session constructor has no
		// parameter for it.
		return new SCMSyncVersionedContentManagerSession(
				sessionName, expectedTransferSize, this, monitor);
	}
	
	@Override
	public ITeamRepository teamRepository() {
		// deleteContent casts this result to TeamRepository, so an override must keep returning
		// that implementation.
		return super.teamRepository();
	}

	/**
	 * Indicates the period of time that unclaimed content is kept on the server before
	 * it is cleaned up.
	 * 
	 * @return the cleanup period
	 */
	public long getUnclaimedContentCleanupPeriod(IProgressMonitor progress) throws TeamRepositoryException {
		// The public name differs from the base method it forwards to; the value is returned
		// unchanged.
		return super.getCleanupPeriod(progress);
	}

	/**
	 * Performs clean up of server storage by removing data from the server.  If this is done, 
	 * and a client later tries to access the missing content, that attempt will fail.
	 */
	public void deleteContent(ContentHash contentHash, boolean hardDeleteIfUnreferenced, IProgressMonitor monitor) throws TeamRepositoryException {
		// The delete runs first, so a failed delete queues no event; afterwards teamRepository()
		// must be a TeamRepository or the cast throws ClassCastException.
		super.deleteContent(contentHash, hardDeleteIfUnreferenced, monitor);
		
		// notify interested listeners that some data has been deleted from the server
		final TeamRepository repo = (TeamRepository)this.teamRepository();
		repo.queueEvent(new ContentDeletedEvent(repo, "content_deleted")); //$NON-NLS-1$
	}

	@Override
	public ContentStatusResponse[] getContentStatus(IVersionableHandle[] items, ContentHash[] hashes, IProgressMonitor monitor)
			throws TeamRepositoryException {		
		// Both arrays are forwarded unchanged to the base manager.
		return super.getContentStatus(items, hashes, monitor);
	}

}
