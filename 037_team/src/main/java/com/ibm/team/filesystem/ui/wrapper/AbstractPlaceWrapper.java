/*
 * Wraps a repository workspace or stream as a context, adapts it to the workspace, item handle and
 * history-view types, and opens connections to it. newWrapper chooses the concrete subclass from
 * whether the workspace is a stream. getWorkspaceConnection either reuses a known connection after
 * refreshing it or asks the repository's workspace manager for one. The item held by the
 * superclass is read back as the workspace, so every workspace-based method depends on the
 * constructor having passed the workspace to super.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.history.WorkspaceHistoryPageSource;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.WorkspaceHistoryViewInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.ui.history.IHistoryPageSource;

/**
 * A place is either a ContributorPlaceWrapper or a TeamPlaceWrapper.
 * 
 * This is the superclass of those.
 * 
 */
abstract public class AbstractPlaceWrapper extends ContextWrapper
{
	protected AbstractPlaceWrapper( ITeamRepository repoHandle, IWorkspace workspace )
	{
		super( repoHandle, workspace );
	}

	/**
	 * IWorkspace and IItemHandle both resolve to the wrapped workspace, the history page source is
	 * one shared instance, a new history view input is built on each call, and any other type goes
	 * to the superclass.
	 */
	public Object getAdapter( Class adapter )
	{
		if( adapter == IWorkspace.class )
			return getWorkspace();
		if( adapter == IItemHandle.class )
			return getWorkspace();
		if( adapter == IHistoryPageSource.class )
			return WorkspaceHistoryPageSource.getInstance_2();
		if( adapter == WorkspaceHistoryViewInput.class )
			return new WorkspaceHistoryViewInput( getRepository(), getWorkspace() );
		return super.getAdapter( adapter );
	}

	/**
	 * Return an IWS connection, creating if necessary.
	 * 
	 * @throws TeamRepositoryException
	 */
	public IWorkspaceConnection getWorkspaceConnection( IProgressMonitor monitor )
		throws TeamRepositoryException
	{
		// Passes false, so this never checks for a known connection and always goes through the
		// workspace manager.
		return getWorkspaceConnection( monitor, false );
	}

	public IConnection getConnection( IProgressMonitor monitor )
		throws TeamRepositoryException
	{
		// Uses the same uncached path, so a generic connection request also goes through the
		// workspace manager.
		return getWorkspaceConnection( monitor, false );
	}

	public Set<ItemId<IComponent>> getComponents( IProgressMonitor monitor )
		throws TeamRepositoryException
	{
		// Asks for a connection first, so this call may reach the repository and can throw
		// TeamRepositoryException.
		final IWorkspaceConnection connection = getWorkspaceConnection( monitor );
		// The ids are copied into a new set built here, so callers may change the result freely.
		final HashSet<ItemId<IComponent>> result = NewCollection.hashSet();
		result.addAll( ItemLists.handlesToIds( connection.getComponents() ) );
		return result;
	}

	/**
	 * Return an IWS connection, creating if necessary. When mightCache is set, an already
	 * known connection is refreshed and reused.
	 */
	public IWorkspaceConnection getWorkspaceConnection( IProgressMonitor monitor, boolean mightCache )
		throws TeamRepositoryException
	{
		// A known connection is refreshed with the caller's monitor before it is reused, so its
		// state is current; if none is known, the code falls through to the workspace manager.
		if( mightCache )
		{
			final IWorkspaceConnection connection = WorkspaceUtil.getKnownConnection( getRepository(), getWorkspace() );
			if( connection != null )
			{
				connection.refresh( monitor );
				return connection;
			}
		}
		return SCMPlatform.getWorkspaceManager( getRepository() ).getWorkspaceConnection( getWorkspace(), monitor );
	}

	public final IWorkspace getWorkspace()
	{
		return (IWorkspace)getItem();
	}

	/**
	 * Returns a TeamPlaceWrapper for a stream, otherwise a ContributorPlaceWrapper.
	 * 
	 * @param workspace
	 * @return a place wrapper
	 */
	public static AbstractPlaceWrapper newWrapper( IWorkspace workspace )
	{
		// A null workspace fails here before any repository lookup.
		Assert.isLegal( workspace != null );
		ITeamRepository repo = ClientRepositoryUtil.getRepository( workspace );
		// Streams become TeamPlaceWrapper and all other workspaces become ContributorPlaceWrapper.
		if( workspace.isStream() )
			return new TeamPlaceWrapper( repo, workspace );
		else
			return new ContributorPlaceWrapper( repo, workspace );
	}

	public IContextHandle getContextHandle()
	{
		return getWorkspace();
	}

	public String getContextName()
	{
		return getWorkspace().getName();
	}
}
