package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Helper class to resolve remote paths in a workspace/component/versionable
 */
public class SimpleRemotePathResolver implements Iterable<SimpleRemotePathResolver.ComponentInfoPair>
{

	/**
	 * Pairs one component handle with the infos for its requested versionables. Being an inner
	 * class lets isPresentInConfiguration ask this resolver, so it throws IllegalStateException
	 * until resolve has run.
	 */
	public class ComponentInfoPair
	{
		public IComponentHandle comp;
		public Collection<VersionableInfo> infos;
		
		public boolean isPresentInConfiguration()
		{
			return SimpleRemotePathResolver.this.isPresentInConfiguration(comp);
		}
	}
	
	/**
	 * Result for one requested versionable. Only the resolver sets its fields. Items that are
	 * inaccessible or in a missing component keep isAccessible false.
	 */
	public static class VersionableInfo
	{
		private boolean isAccessible = false;
		private IAncestorReport ancestors;
		private IVersionable resolved;
		private IVersionableHandle handle;
		private boolean isResolved = false;

		/**
		 * Get whether or not this item was accessible by the user
		 */
		public boolean isAccessible()
		{
			return isAccessible;
		}
		
		/**
		 * Get the remote path of the parent of this versionable
		 * Only tells you if the parent folders are accessible!
		 */
		public String getParentPath()
		{
			if( !isAccessible ) throw new IllegalStateException();
			
			StringBuffer buf = new StringBuffer();
		
			List<INameItemPair> pairs = ancestors.getNameItemPairs();
			// Skips the first pair, the component root, and the last pair, the item itself. For
			// example, pairs [root, src, main, Foo.java] give "src/main". An item at the root
			// gives "".
			for( int i=1; i<ancestors.getNameItemPairs().size()-1; i++ )
			{
				if( buf.length() > 0 ) buf.append('/');
				buf.append(pairs.get(i).getName());
			}
			
			return buf.toString();
		}
		
		/**
		 * @return true if this item is at the root of the component
		 */
		public boolean isAtComponentRoot()
		{
			// Two pairs means only the component root and the item itself.
			if( ancestors.getNameItemPairs().size()==2) return true;
			else return false;
		}
		
		/**
		 * Get the name of this versionable. Only tells you if the item itself is
		 * accessible!
		 */
		public String getName() {
			if( !isAccessible )
				throw new IllegalStateException();
			
			List<INameItemPair> pairs = ancestors.getNameItemPairs();
			// The last pair is the item itself.
			return pairs.get(pairs.size()-1).getName();
		}

		/**
		 * Get the handle of the versionable
		 */
		public IVersionableHandle getHandle() {
			return handle;
		}
		
		public IVersionable getResolvedVersionable()
		{
			if( !isAccessible ) throw new IllegalStateException();
			return resolved;
		}

		/**
		 * @return true if {@link #setFetchFullVersionable(boolean)} was enabled
		 */
		public boolean isResolved()
		{
			return isResolved;
		}
	}
	
	// input info
	private final IWorkspaceConnection wsConn;
	private final List<IComponentHandle> compHandles;
	private final List<List<IVersionableHandle>> versionables;
	
	// resolve settings and state
	private final HashSet<UUID> missingComponentUuids = new HashSet<UUID>();
	private boolean fetchFullVersionable;
	private boolean fetchFullComponent;
	
	// cached info
	private Map<UUID,Map<UUID,VersionableInfo>> versionableInfos;
	private Map<UUID,IComponent> fullComponents;
	
	public SimpleRemotePathResolver(IWorkspaceConnection wsConn, List<IComponentHandle> comps, List<List<IVersionableHandle>> versionables)
	{
		this.wsConn = wsConn;
		this.compHandles = comps;
		this.versionables = versionables;
	}
	
	/**
	 * Check to see if the component was present in the workspace connection
	 */
	public boolean isPresentInConfiguration(IComponentHandle comp)
	{
		// Missing components are only known after resolve, so this throws before that.
		if( this.versionableInfos == null ) throw new IllegalStateException();
		return !missingComponentUuids.contains(comp.getItemId());
	}
	
	/**
	 * Specify whether or not to fetch full versionable objects (catch: slow)
	 */
	public void setFetchFullVersionable(boolean b)
	{
		fetchFullVersionable = b;
	}
	
	/**
	 * Specify whether or not to fetch the full component objects (catch: slow)
	 */
	public void setFetchFullComponent(boolean b)
	{
		fetchFullComponent = b;
	}
	
	/**
	 * Do the resolving. This must be called before any of the getXXX methods
	 * @param progress 
	 * @throws TeamRepositoryException perform the find
	 */
	public void resolve(IProgressMonitor progress) throws TeamRepositoryException
	{
		// Work is sized at two units per component plus one for the optional full-component fetch.
		SubMonitor mon = 
			SubMonitor.convert(progress, NLS.bind("Resolving remote paths in {0}", wsConn.getName()), compHandles.size()*2+1);

		// Built locally and published only at the end. If a call throws, versionableInfos is left
		// as it was, so the getters still throw IllegalStateException after a failed first
		// resolve.
		Map<UUID,Map<UUID,VersionableInfo>> infos = new HashMap<UUID,Map<UUID,VersionableInfo>>();
		
		// Any full components requested?
		if( fetchFullComponent )
		{
			List<IComponent> full = 
				wsConn.teamRepository().itemManager().fetchCompleteItems(compHandles, 0, mon.newChild(1));
			// Stays null unless fetchFullComponent was set, and then getComponentFor throws.
			fullComponents = new HashMap<UUID, IComponent>();
			for( IComponent c : full )
			{
				fullComponents.put(c.getItemId(), c);
			}
		}
		
		// The versionables list runs parallel to compHandles: entry i holds the handles for
		// component i.
		for( int compIndex=0; compIndex<compHandles.size(); compIndex++ )
		{
			IComponentHandle comp = compHandles.get(compIndex);
			List<? extends IVersionableHandle> vers =  versionables.get(compIndex);
			IConfiguration compConfig;
			try
			{
				compConfig = wsConn.configuration(comp);
			} catch ( ComponentNotInWorkspaceException e ){
				// A component absent from the workspace gets placeholder infos instead of failing
				// the whole resolve.
				missingComponentUuids.add(comp.getItemId());
				infos.put(comp.getItemId(), buildMissingCompInfo(comp, vers, mon.newChild(1)));
				continue;
			}
			
			infos.put(comp.getItemId(), buildCompInfo(compConfig, vers, mon.newChild(1)));
		}
		
		this.versionableInfos = infos;
	}

	/**
	 * Placeholders carry only the handle. They are not accessible, have no ancestors and are never
	 * resolved.
	 */
	private Map<UUID,VersionableInfo> buildMissingCompInfo( IComponentHandle comp, 
			                                                List<? extends IVersionableHandle> vers, 
			                                                SubMonitor newChild ) 
	{
		HashMap<UUID,VersionableInfo> compInfo = new HashMap<UUID,SimpleRemotePathResolver.VersionableInfo>();
		for( int verIndex=0; verIndex<vers.size(); verIndex++ )
		{
			VersionableInfo info = new SimpleRemotePathResolver.VersionableInfo();
			info.ancestors = null;
			info.handle = vers.get(verIndex);
			if( fetchFullVersionable )
			{
				info.resolved = null;
				info.isResolved = false;
			}
			compInfo.put(vers.get(verIndex).getItemId(), info);
		}
		
		return compInfo;
	}

	private Map<UUID,VersionableInfo> 
	buildCompInfo( IConfiguration compConfig, List<? extends IVersionableHandle> vers, SubMonitor mon ) 
		throws TeamRepositoryException
	{
		// One unit each for permissions, locateAncestors and the optional fetch.
		mon.setWorkRemaining(3 /* permissions, locateAncestors, and fetch */);
		
		HashMap<UUID,VersionableInfo> compInfo = new HashMap<UUID,VersionableInfo>(vers.size());
		HashMap<UUID,IVersionableHandle> toQueryMap = new HashMap<UUID,IVersionableHandle>(vers.size());
		
		for( IVersionableHandle ver : vers )
		{
			VersionableInfo info = new SimpleRemotePathResolver.VersionableInfo();
			info.handle = ver;
			compInfo.put(ver.getItemId(), info);
			toQueryMap.put(ver.getItemId(), ver);
		}
		
		// Get the invisible versionables, and remove them from the list
		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(compConfig.teamRepository());
		IVersionablePermissionsReport[] permReports =
			wm.getPermissions(vers.toArray(new IVersionableHandle[vers.size()]), compConfig.component(), mon.newChild(1));
		
		// Items reported inaccessible are dropped from the query and keep isAccessible false.
		for( IVersionablePermissionsReport rpt : permReports )
		{
			if( rpt.isReportOfInaccessible() )
			{
				for( UUID invis : rpt.getItemsIds() )
				{
					toQueryMap.remove(invis);
					compInfo.get(invis).isAccessible = false;
				}
			}
		}
		
		List<IVersionableHandle> toQueryList = new ArrayList<IVersionableHandle>( toQueryMap.values() );
		
		// The ancestor and fetch results are read by index against toQueryList, so the list must
		// not be reordered between these calls.
		List<IAncestorReport> ancestors = compConfig.locateAncestors(toQueryList, mon.newChild(1));
		final int inputSize = toQueryList.size();
		
		// If we wanted full versionable objects, go get em
		List<IVersionable> full = null;
		if( fetchFullVersionable )
		{
			full = compConfig.fetchCompleteItems(toQueryList, mon.newChild(1));
		}
		
		// Set the versionable info
		for( int verIndex=inputSize-1; verIndex>=0; verIndex-- )
		{
			VersionableInfo info = compInfo.get(toQueryList.get(verIndex).getItemId());
			info.isAccessible = true;
			info.ancestors = ancestors.get(verIndex);
			info.handle = toQueryList.get(verIndex);
			if( fetchFullVersionable )
			{
				info.resolved = full.get(verIndex);
				// A null fetch result leaves isResolved false.
				info.isResolved = info.resolved != null;
			}
			compInfo.put(toQueryList.get(verIndex).getItemId(), info);
		}
		
		return compInfo;
	}
	
	/**
	 * Get the versionable info for a versionable
	 * @param compId
	 * @param versionableId
	 */
	public VersionableInfo getVersionableInfoFor(UUID compId, UUID versionableId)
	{
		// Throws before resolve, and for any component or versionable that was not among the
		// inputs.
		if( versionableInfos == null ) throw new IllegalStateException();
		Map<UUID,VersionableInfo> compMap = versionableInfos.get(compId);
		if( compMap == null ) throw new IllegalStateException();
		VersionableInfo info = compMap.get(versionableId);
		if( info == null ) throw new IllegalStateException();
		return info;
	}
	
	/**
	 * Get the full version component 
	 */
	public IComponent getComponentFor( UUID compId ) {
		if( fullComponents == null )
			throw new IllegalStateException();
		// Returns null for a component the fetch did not return.
		return fullComponents.get(compId);
	}
	
	/**
	 * Get the full version component
	 */
	public IComponent getComponentFor( IComponentHandle h ) {
		return getComponentFor(h.getItemId());
	}
	
	public Collection<IComponentHandle> getComponents()
	{
		return compHandles;
	}
	
	/**
	 * Get all of the info
	 * @param comp
	 */
	public Collection<VersionableInfo> getInfoFor( IComponentHandle comp )
	{
		// Must be called after resolve. Gives an empty list for a component that was not
		// requested.
		for( Map.Entry<UUID,Map<UUID,VersionableInfo>> entry : versionableInfos.entrySet() )
		{
			if( entry.getKey().equals(comp.getItemId()) )
			{
				return entry.getValue().values();
			}
		}
		
		return Collections.emptyList();
	}

	@Override
	public Iterator<ComponentInfoPair> iterator()
	{
		ArrayList<ComponentInfoPair> toReturn = 
			new ArrayList<SimpleRemotePathResolver.ComponentInfoPair>(versionableInfos.size());
		
		for( Map.Entry<UUID,Map<UUID,VersionableInfo>> entry : versionableInfos.entrySet() )
		{
			ComponentInfoPair pair = new ComponentInfoPair();
			// The handle is rebuilt from the UUID with no state, so it is a new object, not the
			// caller's. Order follows the HashMap, not the input order.
			pair.comp = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(entry.getKey(), null);
			pair.infos = entry.getValue().values();
			toReturn.add(pair);
		}
		
		return toReturn.iterator();
	}
	
	
}
