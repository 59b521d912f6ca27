/*
 * Wraps a baseline together with its component as a context and can open a baseline connection to
 * it lazily. Hierarchy data stays null until createHierarchyData is called. Once it is set, the
 * node's ancestor path also takes part in equals and hashCode. compareTo orders baselines newest
 * first, and the connection, component set and context handle methods all derive from the baseline
 * and component fields.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.ContextNameUtil;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.foundation.rcp.core.IDateProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineHierarchyNode;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.util.Util;

/**
 * 
 * A context wrapper for a baseline of a component, optionally holding its position
 * in a baseline hierarchy.
 */
public class BaselineWrapper extends ContextWrapper implements IHierarchicalBaselineWrapper, Comparable, IDateProvider
{
	private IBaseline baseline;

	/**
	 * Null until getBaselineConnection creates it, unless the connection-based constructor
	 * supplied one.
	 */
	private IBaselineConnection connection;

	private IComponent component;

	/**
	 * Null until createHierarchyData runs; equals and hashCode treat null as "not in a hierarchy".
	 */
	private BaselineHierarchyData hierarchyData;
	
	public BaselineWrapper(ITeamRepository repo, IBaseline baseline, IComponent component) {
		super( repo, baseline );
		this.baseline = baseline;
		this.component = component;
	}

	public BaselineWrapper( IBaselineConnection connection, IComponent component )
	{
		// The connection's resolved baseline becomes both the wrapped item and the baseline field,
		// and the connection itself is kept for reuse.
		super( connection.teamRepository(), connection.getResolvedBaseline() );
		this.baseline = connection.getResolvedBaseline();
		this.connection = connection;
		this.component = component;
	}

	public static BaselineWrapper constructFrom( BaselineNamespace namespace,
												 IProgressMonitor monitor )
		throws TeamRepositoryException
	{
		// Progress is split in halves: 50 units fetch the baseline, and 50 fetch the component
		// that ItemUtil reports for it.
		final SubMonitor progress = SubMonitor.convert( monitor, 100 );

		ITeamRepository repo = namespace.getRepository();
		final IBaseline baseline = (IBaseline)RepoFetcher.fetchCurrent( repo, namespace.getBaselineId(), progress.newChild( 50 ) );
		final IComponent component = (IComponent)RepoFetcher.fetchCurrent( repo, ItemUtil.getComponent( baseline ), progress.newChild( 50 ) );
		return new BaselineWrapper( repo, baseline, component );
	}
	/**
	 * Return an IBC connection, creating if necessary.
	 */
	public IBaselineConnection getBaselineConnection( IProgressMonitor onePtZeroSemantics )
		throws TeamRepositoryException
	{
		// The first call creates and caches the connection, and later calls return that same
		// connection and ignore their monitor.
		if( connection == null )
			connection = SCMPlatform.getWorkspaceManager( getRepository() ).getBaselineConnection( baseline, onePtZeroSemantics );
		return connection;
	}

	public IBaseline getBaseline()
	{
		return baseline;
	}

	public IComponent getComponent()
	{
		return component;
	}

	public boolean isInitialBaseline()
	{
		// True when this baseline has the same item id as the component's initial baseline.
		return baseline.sameItemId( component.getInitialBaseline() );
	}

	public String getName()
	{
		return baseline.getName();
	}

	public String getLabel()
	{
		return getLabel( baseline );
	}

	public static String getLabel( IBaseline baseline )
	{
		return ContextNameUtil.getContextName( baseline );
	}
	
	public BaselineNamespace getNamespace()
	{
		return BaselineNamespace.create( getRepository(), baseline );
	}

	public Set<ItemId<IComponent>> getComponents( IProgressMonitor monitor )
		throws TeamRepositoryException
	{
		// Only the wrapped component is reported, as a single-element set.
		return Collections.singleton( ItemId.forItem( component ) );
	}
	
	public IConnection getConnection( IProgressMonitor monitor )
		throws TeamRepositoryException
	{
		return getBaselineConnection( monitor );
	}

	public Date getDate()
	{
		return baseline.getCreationDate();
	}

	public IContextHandle getContextHandle()
	{
		return baseline;
	}
	
	public IBaselineHandle getWrappedItemHandle()
	{
		return baseline;
	}

	public BaselineHierarchyData getHierarchyData() 
	{
		return this.hierarchyData;
	}

	public void createHierarchyData( IBaselineHierarchyNode node, IHierarchicalBaselineWrapper parent )
	{
		// The node must refer to this baseline; otherwise the assertion fails and no hierarchy
		// data is set.
		Assert.isTrue( node.getBaselineHandle().sameItemId( baseline ) );
		this.hierarchyData = new BaselineHierarchyData( node, parent, this );
	}

	public String toString()
	{
		return baseline.getId() + ": " + baseline.getName() + " for Component " + component.getName();
	}

	/**
	 * Sort in reverse order by baseline date.
	 */
	public int compareTo( Object o )
	{
		if( o instanceof BaselineWrapper )
		{
			final BaselineWrapper other = (BaselineWrapper)o;
			final Date d1 = getDate();
			final Date d2 = other.getDate();
			if( d1 == null && d2 == null )
				// without dates, fall back to the names
				return getName().compareToIgnoreCase( other.getName() );
			if( d1 == null )
				return 1;
			if( d2 == null )
				return -1;
			return -d1.compareTo( d2 );
		}
		return 0;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// The ancestor path joins the hash only when hierarchy data exists, which matches equals
		// comparing paths only in that case.
		if( hierarchyData != null )
			result = 31 * result + Util.hashCode( hierarchyData.getHierarchyNode().getAncestorPath() );
		return result;
	}
	
	@Override
	public boolean equals( Object obj )
	{
		if( this == obj )
			return true;
		if( !super.equals( obj ) )
			return false;
		if( getClass() != obj.getClass() )
			return false;
		final BaselineWrapper other = (BaselineWrapper)obj;

		// Wrappers are equal only when both lack hierarchy data or both have equal ancestor paths,
		// so the same baseline at two places in a hierarchy gives two distinct wrappers.
		if( this.hierarchyData == null )
		{
			if( other.hierarchyData != null )
				return false;
		}
		else
		{
			if( other.hierarchyData == null )
				return false;
			else if( !this.hierarchyData.getHierarchyNode().getAncestorPath().equals( other.hierarchyData.getHierarchyNode().getAncestorPath() ) )
			   return false;
		}
		return true;
	}

	@Override
	public String getContextName()
	{
		return getLabel();
	}
}
