/*
 * Deletes a module together with its contained bindings, links, bookmarks and optional change log,
 * and reports progress through a running status. validate runs the inherited checks and then
 * builds the binding deleter around a batch executor that reports status back to this request, so
 * validate must run before executeDelete. execute wraps the inherited execution and, in every
 * case, afterwards releases the module lock named by the supplied lock ETag. createDeleteRequest
 * builds a synchronous copy of this request bound to a new command context for the same module
 * URL.
 */
package com.ibm.rdm.fronting.server.rrs.modules.internal;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.history.ChangeEntry;
import com.ibm.rdm.fronting.server.common.jena.core.RRMHistory;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.nav.BookmarkParams;
import com.ibm.rdm.fronting.server.core.nav.IBookmarkService;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.PreconditionFailedException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.IBindingDeleter;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.impl.BindingDeleter;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.IStatusListener;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.ModuleResourceSummary;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.impl.BatchExecutor;
import com.ibm.rdm.fronting.server.rrs.modules.internal.history.ModuleChangeLogGenerator;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.history.ChangeLogParams;
import com.ibm.rdm.fronting.server.services.history.ChangeLogRequest;
import com.ibm.rdm.fronting.server.services.locks.ILockService;
import com.ibm.rdm.fronting.server.services.locks.LockParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class DeleteModuleRequest extends AbstractModuleDeleteRequest implements IStatusListener
{
	
	/**
	 * Built in validate and used by executeDelete to remove every binding under the module's root;
	 * it stays null until validate has run.
	 */
	protected IBindingDeleter bindingDeleter;
	/**
	 * ETag of a lock held on the module; when non-null, execute releases that lock after the
	 * delete, whether or not the delete succeeded.
	 */
	private String lockEtag;
	
	protected DeleteModuleRequest( InternalHttpExecutionContext context, IModuleStorage storage, ModuleResourceSummary summary, boolean executeAsync, boolean reportUnboundArtifacts, String lockEtag)
	{
		super( context, storage, summary , executeAsync);
		this.reportUnboundArtifacts = reportUnboundArtifacts;
		this.lockEtag = lockEtag;
	}
	
	public static IRRSServiceCommand create(InternalHttpExecutionContext context, IModuleStorage storage, ModuleResourceSummary summary, boolean executeAsync, boolean reportUnboundArtifacts, String lockEtag)
	{
		return new DeleteModuleRequest(context, storage, summary , executeAsync, reportUnboundArtifacts, lockEtag);
	}

	
	/**
	 * Tolerates a NullPointerException from the inherited validation only when it was raised
	 * inside ClientMessages.getLocales; any other NullPointerException is rethrown unchanged.
	 */
	public void validate() throws Exception 
	{
		
		try
		{
			super.validate();
		}
		catch( NullPointerException npe)
		{
			// see if this is being thrown from the incorrect location
			StackTraceElement trace[] = npe.getStackTrace();
			boolean shouldFail = true;
			// Any frame matching both the class name and the method name clears the failure flag,
			// so the throw site may be anywhere on the stack.
			for( StackTraceElement stackTraceElement : trace)
			{
				if( "com.ibm.team.repository.service.ClientMessages".equals(stackTraceElement.getClassName()) && "getLocales".equals(stackTraceElement.getMethodName()) )
				{
					shouldFail = false;
					break;				
				}	
			}
			if( shouldFail)
			{
				throw npe;
			}
		}
		
		
		
		// The executor reports status to this object as a listener, and the same executor is
		// handed to the binding deleter, so progress from batched binding deletes flows into this
		// request's running status.
		BatchExecutor batchExecutor = new BatchExecutor( getContext(),  summary.getResourceContext());
		batchExecutor.addStatusListener(this);
		
		this.bindingDeleter = new BindingDeleter(getContext(), batchExecutor, this.bindingChangeEventRaiser,  summary.getResourceContext(), storage );
		
		
		
	}
	
	public void execute() throws Exception 
	{
		try
		{
			super.execute();
		}
		finally
		{
			// Release runs in the finally block, so a lock is still freed when the delete throws;
			// a precondition failure or a missing lock is ignored so that it cannot hide the
			// delete's own exception or outcome.
			if( lockEtag != null)
			{
				try
				{
					String moduleUrl = RequestUtils.getBaseUri(getContext().getRequest().getRequestLine().getUri(), false);
					// The lock is released with If-Match set to the held ETag, so only the lock
					// this request was given is released.
					ILockService.RELEASE.create(
							((LockParams)getContext().getStorageParams().init(new LockParams()))
							.setResourceURI(moduleUrl)
							.setIfMatches(lockEtag)).execute();
				}
				catch (PreconditionFailedException e)
				{
				}
				catch (NotFoundException e)
				{
				}
			}
		}
	}
	
	/**
	 * Order matters: the module and its structure are loaded and the removed artifacts collected
	 * before anything is deleted, and the module is read before its delete so that the change log
	 * can still describe it afterwards.
	 */
	protected void executeDelete() throws Exception 
	{
		
		String moduleUrl = RequestUtils.getBaseUri(getContext().getRequest().getRequestLine().getUri(), false);
		
		// get the Module artifact so that we may delete it
		Module module = storage.getModule(moduleUrl, false, false, false);
		if( module == null)
		{
			throw new RuntimeException("Could not GET Module: " + moduleUrl);
		}
		// The structure holds the binding tree whose root drives the artifact collection, the work
		// count and the binding deleter.
		Module structure = storage.getModuleStructureStorage().getModuleStructure(module.getUrl(), false);
		if( structure == null )
		{
			throw new RuntimeException("Error getting bindings to delete: " + module.getUrl());
		}
		

		removedCoreArtifacts = new ArrayList<String>();
		removedBindings = new ArrayList<Binding>();
		Binding b = structure.getRoot();
		// Fills both lists by walking from the root binding; they are kept in fields for later
		// steps such as removing links.
		collectRemovedArtifacts(removedCoreArtifacts, removedBindings,b);
		
		// 2 == 1 first for beginning status, last for completion, remaining for individual delete requests for each contained binding
		int totalWorkRequired = 2 + structure.getRoot().countBindings();
		createRunningStatus( ((ServerMessages)RRSNLS.getNLS(ServerMessages.class)).DeleteModuleRetreivingContainedArtifacts, totalWorkRequired);
		
		ArtifactParams params = new ArtifactParams();
		params.setOauthToken(RequestUtils.getAccessTokenFromRequest(getContext().getRequest()));
		params.setURI(moduleUrl);
		params.setChangeSet( getContext().getActiveChangeSet());
		
		// The response is kept only for the change log; it must be read now because the artifact
		// is deleted on the next lines.
		IServiceResponse moduleRead = IArtifactService.READ.create(params).execute();
		
		
		ArtifactParams aparams = ((ArtifactParams)getContext().getStorageParams().as(ArtifactParams.class)).setURI(moduleUrl);
		// Marks the delete as a requirement delete through user data on the params.
		aparams.setUserData("requirement", true);
		IArtifactService.DELETE.create(aparams).execute();
		
		updateRunningStatus(  ((ServerMessages)RRSNLS.getNLS(ServerMessages.class)).DeleteModuleCompletedStatus );
		
		// remove any links in other artifacts that are created from the bindings we are about to delete
		deleteLinksFromBindings(removedBindings);
		
		bindingDeleter.delete(module, structure.getRoot());
		
		
		updateRunningStatus(  ((ServerMessages)RRSNLS.getNLS(ServerMessages.class)).DeleteModuleArtifactCompletedStatus );
		
		// also delete any bookmarks
		IBookmarkService bookmarkService = (IBookmarkService)Activator.getInstance().getService(IBookmarkService.class );
		BookmarkParams bookmarkParams = (BookmarkParams)getContext().getParams().as(BookmarkParams.class);
		bookmarkParams.setContentType( HttpContentTypes.RdfXml.getMimeType() );
		bookmarkParams.setResourceURL( moduleUrl);
		try 
		{
			// A module with no bookmark is not an error, so NotFoundException is ignored.
			bookmarkService.deleteBookmark( bookmarkParams);
		} catch (NotFoundException e) {}
		
		
		if(ModuleChangeLogGenerator.enableModuleLogs){
			writeChangeLog(moduleRead, module.getUrl());
		}
		
		// The event is raised last, after the artifact, links, bindings and bookmarks are gone;
		// with no raiser set, no event is sent.
		if( moduleChangeEventRaiser != null )
		{
			moduleChangeEventRaiser.raiseDeletedEvent(module, summary.getResourceContext());
		}
		
	}
	
	/**
	 * Records a REMOVED change of kind MODULE for the module URL, built from the module as it was
	 * read before deletion and written in the active change set under a preauthorized user.
	 */
	private void writeChangeLog(IServiceResponse readResponse,String moduleUrl) throws Exception{
		ModuleChangeLogGenerator moduleChangeLogGenerator = new ModuleChangeLogGenerator(readResponse, context.getProjectContext(), null, null, null, null, ChangeEntry.ChangeType.REMOVED, RRMHistory.CHANGE_EVENT.MODULE, moduleUrl, null );
		
		moduleChangeLogGenerator.setProjectContext(context.getProjectContext());
		ChangeLogParams changeLogParams = new ChangeLogParams().setPreauthorizedUser().setChangeSet(
				context.getActiveChangeSet()).setGenerator(moduleChangeLogGenerator);
		ChangeLogRequest.create(changeLogParams).execute();
		
	}
	
	/**
	 * Wraps any checked exception from context creation in a RuntimeException and rethrows runtime
	 * exceptions unchanged.
	 */
	protected IRRSServiceCommand createDeleteRequest(String lockEtag){
		IInternalExecutionService internalExecutionService = (IInternalExecutionService)Activator.getInstance().getService(IInternalExecutionService.class );
		Map<String, String> headers = new HashMap<String, String>();
		String projectUrl = null;
		Header projectHeader = getContext().getRequest().getFirstHeader("net.galbenia.jfs.owning-context");
		if (projectHeader != null){
			projectUrl = projectHeader.getValue();
		}
		// The owning-context header is copied from the incoming request; when it is missing, the
		// key is still put with a null value.
		headers.put("net.galbenia.jfs.owning-context", projectUrl);
		String resourceUrl = RequestUtils.getBaseUri(getContext().getRequest().getRequestLine().getUri(), false);


		InternalHttpExecutionContext commandContext = null;
		try {
			commandContext = internalExecutionService.createCommandContextForDelete(
					internalExecutionService.getAccessTokenFromRequest(getContext().getRequest()),
					null, resourceUrl, headers,
					internalExecutionService.getCorrelationIdFromRequest(getContext().getRequest()), getContext().getActiveChangeSet());
		} 
		catch (Exception e) {
			if( !(e instanceof RuntimeException))
				throw new RuntimeException(e);
			else
				throw (RuntimeException)e;
		}
		IModuleStorage moduleStorage = ModuleStorage.create(commandContext);
		// The copy always runs synchronously (executeAsync false) and keeps this request's
		// summary, reporting flag and the given lock ETag.
		return create(commandContext, moduleStorage, summary , false, reportUnboundArtifacts, lockEtag);
	}
	
	protected String getModuleUrl(){
		return RequestUtils.getBaseUri(getContext().getRequest().getRequestLine().getUri(), false);
	}

}
