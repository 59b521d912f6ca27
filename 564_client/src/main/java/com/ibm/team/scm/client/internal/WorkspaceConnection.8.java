package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.client.interop.IImportChangeSetResult;
import com.ibm.team.scm.client.interop.IWorkspaceConnectionInteropAdapter;
import com.ibm.team.scm.common.CompletedChangeSetException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidStreamOperationException;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.IScmImportService;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Client connection to one workspace. Mutating operations follow one pattern: build a ContextLock
 * over the affected change sets or components, acquire it, call the server with a delta parameter,
 * then refresh local state and queue events between acquire() and release(). The ContextLock is
 * released in finally on every path.
 */
public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection , IWorkspaceOperationRunner{

	/**
	 * Per-connection cache of active and current change sets; it is read only inside
	 * synchronized(lock).
	 */
	private final ChangeSetClientCache changeSetCache = new ChangeSetClientCache();

	IUpdateReport suspend(Collection changeSets, ISynchronizationInfo synchInfo, IProgressMonitor monitor) throws TeamRepositoryException {

		if (changeSets==null)
			throw new IllegalArgumentException();

		// Duplicates are rejected before any lock is built or progress is spent.
		checkForDuplicates(changeSets);

		SubMonitor progress = SubMonitor.convert(monitor,100);

		ContextLock lock = new ContextLock();
		addToLock(lock, changeSets, teamRepository(), progress.newChild(5));
		lock.acquire(progress.newChild(1));

		log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" suspend() begins");

		try {
			validate();
			IScmService service = getScmServiceForUpdate();
			// The array is sized to the collection so toArray fills it in place. Every element
			// must be a ChangeSetHandle, or toArray throws ArrayStoreException.
			ChangeSetHandle[] array = new  ChangeSetHandle[changeSets.size()];
			array = (ChangeSetHandle[]) changeSets.toArray(array);
			// The same delta parameter goes to the server and to refresh(), so the returned delta
			// is read against what was requested.
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceUpdateReportResult result = service.suspend(getWorkspaceHandle(), array, deltaParameter,
					getSyncTimes(synchInfo), monitorFor(progress));
			IUpdateReport report = result.getReport();
			
			// The server call reports through the parent monitor, so its 85 ticks are credited
			// only once it returns.
			progress.worked(85);

			acquire();
			try
			{
				refresh( result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
				sendEvent(report, progress.newChild(5));
				// The event gets its own copy of the list, so later changes to the caller's
				// collection do not reach listeners.
				sendEvent("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", new ArrayList( changeSets ));
			}
			finally
			{
				release();
			}

			log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" suspend() ends");

			return report;
		} catch (ItemNotFoundException e) {
			// Only ItemNotFoundException is rewritten with expanded details; other exceptions
			// propagate as thrown.
			throw expandItemNotFoundDetails(e);
		} finally {
			// The ContextLock is acquired before the try, so a failed acquire has nothing to
			// release here.
			lock.release();
			progress.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeSuspended(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// Public overloads pass null sync info to the package-level variant.
		removeSuspended(changeSets, null, monitor);
	}

	void removeSuspended(Collection changeSets, ISynchronizationInfo synchInfo, IProgressMonitor monitor) throws TeamRepositoryException
	{
		workspaceManager.removeSuspended( changeSets, monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setCurrentChangeSet(IChangeSetHandle current,
			IProgressMonitor monitor) throws TeamRepositoryException
	{
		setCurrentChangeSet(current, null, monitor);
	}

	void setCurrentChangeSet(IChangeSetHandle current, ISynchronizationInfo synchInfo, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (current==null)
			throw new IllegalArgumentException();

		// Streams are rejected before any lock or progress is used.
		if( getResolvedWorkspace().isStream() )
		{
			throw new InvalidStreamOperationException( Messages.WorkspaceConnection_12 );
		}

		SubMonitor progress = SubMonitor.convert(monitor,100);

	    ContextLock lock = new ContextLock();
	    addToLock( lock, Collections.singleton( current ), teamRepository(), progress.newChild( 5 ) );
	    lock.acquire(progress.newChild(1));

		log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" setCurrentChangeSet() begins");

		try {
			validate();

			// Ensure that current is still active.
			if( isActive( current ) == false ) {
				throw new CompletedChangeSetException( Messages.WorkspaceConnection_13 );
			}

			WorkspaceRefreshParameter parm;

			IScmService service = workspaceManager.getServerConfigurationService();
			parm = getDeltaParameter();
			WorkspaceRefreshResult result = service.setCurrentChangeSet(getWorkspaceHandle(), current, parm, getSyncTimes( synchInfo ), monitorFor(progress));

			progress.worked(85);

			log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" setCurrentChangeSet() beforeRefresh");

			refresh(result, parm, false, progress.newChild(5));

			log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" setCurrentChangeSet() ends");
		}
		catch(ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		}
		finally {
			lock.release();
			progress.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void unsetCurrentChangeSet(IComponentHandle component,
			IProgressMonitor monitor) throws TeamRepositoryException {
		unsetCurrentChangeSet(component, null, monitor);
	}

	void unsetCurrentChangeSet(IComponentHandle component, ISynchronizationInfo synchInfo, IProgressMonitor monitor) throws TeamRepositoryException {
		if( component == null )
		{
			throw new IllegalArgumentException();
		}

		if( getResolvedWorkspace().isStream() )
		{
			throw new InvalidStreamOperationException( Messages.WorkspaceConnection_14 );
		}

		SubMonitor progress = SubMonitor.convert( monitor, 100 );

		// Only the component within this workspace is locked exclusively; no change sets are
		// added.
		ContextLock lock = new ContextLock();
		lock.addExclusive( getWorkspaceHandle(), component );
		lock.acquire( progress.newChild( 1 ) );

		log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" unsetCurrentChangeSet() begins");

		try
		{
			validate();

			IScmService service = workspaceManager.getServerConfigurationService();

			WorkspaceRefreshParameter parm = getDeltaParameter();
			WorkspaceRefreshResult result = service.unsetCurrentChangeSet( getWorkspaceHandle(), component, parm, getSyncTimes( synchInfo ), monitorFor( progress ) );

			// 1 tick for the lock, 90 for the server call and 5 for refresh.
			progress.worked( 90 );

			refresh( result, parm, false, progress.newChild(5) );

			log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" unsetCurrentChangeSet() ends");
		}
		catch(ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		}
		finally {
			lock.release();
			progress.done();
		}
	}

	/**
	 * The ids are copied under the cache lock and tested outside it. changeSet must be non-null.
	 */
	protected boolean isActive( IChangeSetHandle changeSet ) {
		Set ids = null;
		synchronized( lock )
	    {
			ids = ConfigUtil.getItemIds( changeSetCache.getActiveChangeSets() );
	    }
	    
		// Membership is by item id, so any handle with the same id as an active change set
		// matches.
		return ids.contains( changeSet.getItemId() );
	}

	private void sendCurrentChangeSetEvent(IChangeSetHandle current, IChangeSetHandle oldCurrent, IComponentHandle component)
	{
		queue(new CurrentChangeSetEvent(this, current, oldCurrent, component));
	}

	private void sendCommitEvent( IChangeSetHandle changeSet )
	{
		queue(new CommitEvent(this, "com.ibm.team.scm.Commit", changeSet));
	}

	private void sendDeliverEvent( String type, List baselineHandles, List changeSetHandles, IFlowNodeHandle deliverTarget  )
	{
		queue(new ChangeHistoryEvent(this, type, baselineHandles, changeSetHandles, null, deliverTarget ));
	}

	/**
	 * {@inheritDoc}
	 */
	public void committedWork(IChangeSetHandle changeSet, IUpdateReport updateReport, IProgressMonitor monitor) throws TeamRepositoryException {
		log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" committedWork(cset,ur,monitor) begins");
		SubMonitor progress = SubMonitor.convert(monitor,100);

		try {

			// Let the workspace know that something has changed
			//
			acquire();
			// Events are queued before the ContextLock is taken, so listeners hear of the commit
			// before the refresh runs.
			try {
				sendCommitEvent( changeSet );
				sendEvent(updateReport, progress.newChild(4));
			} finally {
				release();
			}

			// Lock only the components touched by the update; if the set of
			// components changed, lock the whole workspace instead.
			ContextLock lock = new ContextLock();
			Set<UUID> before = new HashSet<UUID>();
			{
				IWorkspaceHandle ws = getWorkspaceHandle();
				// Lock only the components the commit touched, unless the component set changed.
				// With before {A,B} and after {A,B}, only A and B are locked. With after {A,C}, C
				// is missing from before, so the whole workspace is locked. With after {A}, B is
				// left over, so the whole workspace is locked too.
				for( IComponentStateSummary s : updateReport.getComponentStatesBefore() ) {
					before.add( s.getComponent().getItemId() );
					lock.addExclusive( ws, s.getComponent() );
				}
				for( IComponentStateSummary s : updateReport.getComponentStatesAfter() ) {
					if( before.remove( s.getComponent().getItemId() ) == false ) {
						lock.clear();				// Lock the whole workspace.
						lock.addExclusive( ws );
						break;
					}
				}
				// A component present before but gone after also changes the component set, so the
				// whole workspace is locked.
				if( before.isEmpty() == false ) {
					lock.clear();
					lock.addExclusive( ws );		// Lock the whole workspace.
				}
				before = null;
			}

			lock.acquire( progress.newChild(1) );
			try {
				// Refresh the whole workspace, not only the locked components.
				WorkspaceRefreshParameter parm = createRefreshParameter();
				WorkspaceRefreshResult r = refreshInternal( progress.newChild(90), parm );
				refresh( r, parm, progress.newChild(5) );
			} finally {
				lock.release();
			}

			log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" committedWork(cset,ur,monitor) ends");

		} finally {
			progress.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void committedWork(List changeSets, IUpdateReport[] reports, IProgressMonitor monitor) throws TeamRepositoryException
	{
		log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" committedWork(cset[],ur[],monitor) begins");
		// One tick per report for its event, plus 100 for the rest: 2 to acquire the lock, 90 to
		// refresh, 8 to apply the refresh. With 3 reports the total is 103.
		SubMonitor progress = SubMonitor.convert(monitor,100 + reports.length);

		try {
			// Let the workspace know that something has changed
			//
			ContextLock lock = new ContextLock();
			// A single lock accumulates components from every report. If any one report changes
			// its component set, the entries gathered so far are cleared and replaced by the whole
			// workspace.
			acquire();
			try {
				for( int i = 0; i < reports.length; i++ ) {
					Set<UUID> before = new HashSet<UUID>();
					{
					IWorkspaceHandle ws = getWorkspaceHandle();
					for( IComponentStateSummary s : reports[i].getComponentStatesBefore() ) {
						before.add( s.getComponent().getItemId() );
						lock.addExclusive( ws, s.getComponent() );
					}
					for( IComponentStateSummary s : reports[i].getComponentStatesAfter() ) {
						if( before.remove( s.getComponent().getItemId() ) == false ) {
							lock.clear();				// Lock the whole workspace.
							lock.addExclusive( ws );
							break;
						}
					}
					if( before.isEmpty() == false ) {
						lock.clear();
						lock.addExclusive( ws );		// Lock the whole workspace.
					}
					}
					sendEvent(reports[i], progress.newChild(1));
				}
				// changeSets and reports are walked independently, so their lengths need not
				// match. A null reports array fails at reports.length.
				for( int i = 0; i < changeSets.size(); i++ ) {
					sendCommitEvent( (IChangeSetHandle)changeSets.get( i ) );
				}
			} finally {
				release();
			}

			// Refresh the whole workspace, not only the locked components.
			lock.acquire(progress.newChild(2));
			try {
				WorkspaceRefreshParameter parm = createRefreshParameter();
				WorkspaceRefreshResult r = refreshInternal(progress.newChild(90), parm);
				refresh( r, parm, progress.newChild(8));
			} finally {
				lock.release();
			}

			log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" committedWork(cset[],ur[],monitor) ends");

		} finally {
			progress.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public IChangeSetHandle getCurrentChangeSet( IComponentHandle componentHandle ) {
		// The null check comes before logging, which dereferences componentHandle.
		if( componentHandle == null )
		    throw new IllegalArgumentException("component cannot be null"); //$NON-NLS-1$

		log(String.format("Workspace %s getCurrentChangeSet(%s) begins", workspaceHandle.getItemId().getUuidValue(),componentHandle.getItemId().getUuidValue()));

		IChangeSetHandle changeSet = null;
	    synchronized( lock )
	    {
	        changeSet = changeSetCache.getCurrentChangeSet( componentHandle );
	    }

		log(String.format("Workspace %s getCurrentChangeSet(%s) ends", workspaceHandle.getItemId().getUuidValue(),componentHandle.getItemId().getUuidValue()));

	    return changeSet;
	}

	/**
	 * {@inheritDoc}
	 */
	public List retrieveComponentStateSummaries(IProgressMonitor monitor) throws TeamRepositoryException {

		monitor = SCMClientUtil.getMonitor(monitor, 100);

		try {
			validate();
			IScmService service = workspaceManager.getServerConfigurationService();
			monitor.worked(10);
			IComponentStateSummary[] summaries = service.getWorkspaceComponentStateSummaries(getWorkspaceHandle(), monitorFor(monitor));
			monitor.worked(80);
			// The server array is copied into a new list the caller may modify.
			List result = new ArrayList(summaries.length);
			for (int i = 0; i < summaries.length; i++) {
				IComponentStateSummary summary = summaries[i];
				result.add(summary);
			}
			SCMClientUtil.checkMonitor(monitor);
			return result;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void relocateChanges( List<? extends IChangeSetHandle> targetChangeSets, List<? extends IVersionableHandle> itemsToMove, List<? extends IChangeSetHandle> sourceChangeSets, IProgressMonitor monitor) throws TeamRepositoryException
	{
		relocateChanges( targetChangeSets, itemsToMove, sourceChangeSets, null, monitor );
	}

	/**
	 * The three lists are parallel and must have equal length. Entry i moves itemsToMove[i] from
	 * sourceChangeSets[i] to targetChangeSets[i]. Empty lists pass every check.
	 */
	void relocateChanges( List<? extends IChangeSetHandle> targetChangeSets, List<? extends IVersionableHandle> itemsToMove, List<? extends IChangeSetHandle> sourceChangeSets, ISynchronizationInfo synchInfo, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if( targetChangeSets == null )
			throw new IllegalArgumentException();

		if( itemsToMove == null )
			throw new IllegalArgumentException();

		if( sourceChangeSets == null )
			throw new IllegalArgumentException();

		if( targetChangeSets.size() != sourceChangeSets.size() )
			throw new IllegalArgumentException();

		int size = itemsToMove.size();
		if( size != sourceChangeSets.size() )
			throw new IllegalArgumentException();

		// Each item may be moved only once.
		Set<UUID> itemIds = new HashSet<UUID>();
		for( int i = 0; i < size; i++ )
		{
			IChangeSetHandle sourceChangeSet = sourceChangeSets.get( i );
			IChangeSetHandle targetChangeSet = targetChangeSets.get( i );
			IVersionableHandle item = itemsToMove.get( i );

			if( item == null )
				throw new IllegalArgumentException();

			// An item id may appear only once; a second occurrence throws before anything is
			// locked.
			if( itemIds.add( item.getItemId() ) == false )
				throw new IllegalArgumentException();

			if( sourceChangeSet == null )
				throw new IllegalArgumentException();

			if( targetChangeSet == null )
				throw new IllegalArgumentException();
		}

		SubMonitor progress = SubMonitor.convert( monitor, 100 );

		ContextLock lock = new ContextLock();
		addToLock(lock, sourceChangeSets, targetChangeSets, progress.newChild(5));
		lock.acquire(progress.newChild(1));

		log( "Workspace "+workspaceHandle.getItemId().getUuidValue()+" relocateChanges begins" );

		try
		{

			validate();

			IScmService service = workspaceManager.getServerConfigurationService();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			// Arrays are sized to the common list length, which the checks above guarantee.
			WorkspaceItemListResult result = service.relocateChanges(getWorkspaceHandle(), targetChangeSets.toArray( new IChangeSetHandle[ size ] ), itemsToMove.toArray( new IVersionableHandle[ size ] ), sourceChangeSets.toArray( new IChangeSetHandle[ size ] ), deltaParameter, getSyncTimes( synchInfo ), monitorFor(progress));

			progress.worked( 85 );


			acquire();
			try
			{
				Set<UUID> sendAlready = new HashSet<UUID>();
				// One commit event per distinct target id. For targets [T1, T1, T2], two events
				// are queued.
				for( IChangeSetHandle ch : targetChangeSets )
				{
				    if( sendAlready.contains( ch.getItemId() ) == false )
				    {
				        sendCommitEvent( ch );
				        sendAlready.add( ch.getItemId() );
				    }
				}

				WorkspaceRefreshResult refreshResult = result.getRefreshResult();

				refresh( refreshResult, deltaParameter, false, progress.newChild( 5 ) );

				// Item updates are applied after refresh. The items are then unset on the result,
				// which the method no longer uses.
				teamRepository().itemManager().applyItemUpdates( result.getItems() );
				result.unsetItems();

				log( "Workspace "+workspaceHandle.getItemId().getUuidValue()+" relocateChanges ends" );
			}
			finally
			{
				release();
			}
		}
		catch( ItemNotFoundException e )
		{
			throw expandItemNotFoundDetails( e );
		}
		finally
		{
			lock.release();
		}

		progress.done();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IContextHandle getContextHandle()
	{
		return getWorkspaceHandle();
	}

	/**
	 * Wraps the Eclipse monitor as a repository monitor item so server calls can report progress.
	 */
	private IRepositoryProgressMonitor monitorFor(IProgressMonitor monitor) {
		return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class clazz) {
		// The check is by class identity. Each call returns a new adapter, and any other class
		// yields null.
		if (clazz == IWorkspaceConnectionInteropAdapter.class) {
			return new IWorkspaceConnectionInteropAdapter() {

				public IImportChangeSetResult importChangeSet(IComponentHandle componentHandle, String comment, Collection configOps, long creationDate, IContributorHandle author, IProgressMonitor monitor) throws TeamRepositoryException {
					return WorkspaceConnection.this.importChangeSet(componentHandle, comment, configOps, creationDate, author, monitor);
				}

				public IBaseline createPostImportBaseline(IComponentHandle componentHandle, String name, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
					// Adapter calls pass null sync info, the same as the public overloads.
					return WorkspaceConnection.this.createPostImportBaseline(componentHandle, name, comment, null, monitor);
				}

				public IChangeSet closeChangeSet(IChangeSetHandle changeSetHandle, long checkinTime,
						IContributorHandle author, IProgressMonitor monitor)
						throws TeamRepositoryException {
					return WorkspaceConnection.this.closeChangeSet(changeSetHandle, checkinTime, author, null, monitor);
				}
			};
		}
		return null;
	}

	
	IChangeSet closeChangeSet( IChangeSetHandle handle, long checkinTime, IContributorHandle checkinAuthor, ISynchronizationInfo synchInfo, IProgressMonitor monitor ) throws TeamRepositoryException
	{
		SubMonitor progress = SubMonitor.convert( monitor, 100 );

		ContextLock lock = new ContextLock();
		addToLock(lock, Collections.singletonList( handle ), teamRepository(), progress.newChild(5));
		lock.acquire(progress.newChild(1));

		log( "Workspace "+workspaceHandle.getItemId().getUuidValue()+" closeChangeSet begins" );

		try
		{
			validate();

			IScmImportService importClient = workspaceManager.getScmImportService();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceItemListResult serviceResult = importClient.closeChangeSet( getWorkspaceHandle(), handle, checkinTime, checkinAuthor, deltaParameter, getSyncTimes( synchInfo ), monitorFor( progress ) );

			progress.worked( 90 );

			acquire();
			try
			{
				refresh( serviceResult.getRefreshResult(), deltaParameter, false, progress.newChild( 5 ) );

				// The closed change set is taken from the first item before the result's items are
				// applied and unset.
				IChangeSet cs = (IChangeSet)serviceResult.getItems().get( 0 );
				teamRepository().itemManager().applyItemUpdates( serviceResult.getItems() );
				serviceResult.unsetItems();

				log( "Workspace "+workspaceHandle.getItemId().getUuidValue()+" closeChangeSet ends" );

				return cs;
			}
			finally
			{
				release();
			}
		}
		finally
		{
			// ItemNotFoundException is not expanded here, unlike the other operations; only the
			// lock and the monitor are cleaned up.
			lock.release();
			progress.done();
		}
	}
}
