/*
 * Supplies Eclipse team synchronization with base, remote and member data for resources involved
 * in SCM conflicts, by grouping conflict reports per component and handing each query to the
 * matching per-component context. initialize must run before any query: it builds the component
 * map, initializes each component context and collects their conflicting resource mappings, which
 * getProjects and getConflictingResources expose. Every fetch or query first resolves the resource
 * through its share to a component item ID. Resources without a share, or in a component with no
 * conflicts, yield null, false or only their local members. populateDiffTree walks the scope's
 * traversals recursively and adds each file's diff to the tree.
 */
package com.ibm.team.filesystem.ide.ui.internal.logical;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.mapping.RemoteResourceMappingContext;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.core.diff.IDiff;
import org.eclipse.team.core.mapping.IResourceDiffTree;
import org.eclipse.team.core.mapping.ISynchronizationScope;
import org.eclipse.team.core.mapping.provider.ResourceDiffTree;

public class SCMResourceMappingContext extends RemoteResourceMappingContext {

	/**
	 * One wrapper is passed to every component context created in initialize, so they share its
	 * cached conflict report.
	 */
	private final SCMWorkspaceConnectionState connection;

	/**
	 * Caller-supplied reports, read only by initialize to build the component map.
	 */
	private final Collection<IItemConflictReport> conflicts;
	/**
	 * Filled only by initialize, so getProjects and getConflictingResources return nothing before
	 * it runs.
	 */
	private final Collection<ResourceMapping> conflictingMappings;

	/**
	 * Keyed by component item ID, with one entry for each component named by at least one conflict
	 * report.
	 */
	private Map<UUID, ComponentResourceMappingContext> components;

	private final Collection<ICopyFileArea> copyFileAreasToUpdate;

	/**
	 * The conflicts collection must be non-null, since its size sets the initial capacity of the
	 * mapping list.
	 */
	public SCMResourceMappingContext(IWorkspaceConnection connection, Collection<IItemConflictReport> conflicts, Collection<ICopyFileArea> copyFileAreasToUpdate) {
		components = new HashMap<UUID, ComponentResourceMappingContext>();
		this.connection = new SCMWorkspaceConnectionState(connection);
		this.conflicts = conflicts;
		this.copyFileAreasToUpdate = copyFileAreasToUpdate;
		conflictingMappings = new ArrayList<ResourceMapping>(conflicts.size());
	}

	@Override
	public IStorage fetchBaseContents(IFile file, IProgressMonitor monitor) throws CoreException {
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 3);
			ComponentResourceMappingContext info = getComponentInfo(file, progress.newChild(1));
			if (info == null)
				return null;
			return info.fetchAncestorContents(file, progress.newChild(1));
		} catch (TeamRepositoryException e) {
			throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
		} finally {
			monitor.done();
		}
	}

	@Override
	public IResource[] fetchMembers(IContainer container, IProgressMonitor monitor) throws CoreException {
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 4);
			Set<IResource> members = new HashSet<IResource>();
			members.addAll(Arrays.asList(container.members()));
			ComponentResourceMappingContext info = getComponentInfo(container, progress.newChild(1));
			if (info != null)
				members.addAll(info.members(container, progress.newChild(3)));
			return members.toArray(new IResource[members.size()]);
		} catch (TeamRepositoryException e) {
			throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
		} finally {
			monitor.done();
		}
	}

	@Override
	public IStorage fetchRemoteContents(IFile file, IProgressMonitor monitor) throws CoreException {
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 2);
			ComponentResourceMappingContext info = getComponentInfo(file, progress.newChild(1));
			if (info == null)
				return null;
			return info.fetchRemoteContents(file, progress.newChild(1));
		} catch (TeamRepositoryException e) {
			throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
		} finally {
			monitor.done();
		}
	}

	@Override
	public IProject[] getProjects() {
		Set<IProject> projects = new HashSet<IProject>();
		// Projects are unioned across all conflicting mappings, so a project shared by several
		// mappings is listed once.
		for (ResourceMapping mapping : conflictingMappings) {
			projects.addAll(Arrays.asList(mapping.getProjects()));
		}
		return projects.toArray(new IProject[projects.size()]);
	}

	@Override
	public boolean hasLocalChange(IResource resource, IProgressMonitor monitor) throws CoreException {
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 4);
			ComponentResourceMappingContext info = getComponentInfo(resource, progress.newChild(1));
			if (info == null)
				return false;
			return info.hasLocalChange(resource, progress.newChild(3));
		} catch (TeamRepositoryException e) {
			throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
		} finally {
			monitor.done();
		}
	}

	@Override
	public boolean hasRemoteChange(IResource resource, IProgressMonitor monitor) throws CoreException {
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 4);
			ComponentResourceMappingContext info = getComponentInfo(resource, progress.newChild(1));
			if (info == null)
				return false;
			return info.hasRemoteChange(resource, progress.newChild(3));
		} catch (TeamRepositoryException e) {
			throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
		} finally {
			monitor.done();
		}
	}

	/**
	 * Returns null when the resource does not adapt to IShareable, has no share, or its component
	 * had no conflict reports in initialize.
	 */
	private ComponentResourceMappingContext getComponentInfo(IResource resource, IProgressMonitor monitor) throws FileSystemException {
		IShareable shareable = (IShareable)resource.getAdapter(IShareable.class);
		if (shareable == null)
			return null;
		IShare share = shareable.getShare(monitor);
		if (share == null)
			return null;
		IComponentHandle component = share.getSharingDescriptor().getComponent();
		return components.get(component.getItemId());
	}

	/**
	 * Two nulls count as the same state and one null as different; otherwise both item ID and
	 * state ID must match, so the same item at two states is not the same.
	 */
	static boolean sameState(IVersionableHandle ancestor, IVersionableHandle remote) {
		if (ancestor == null || remote == null) {
			if (ancestor == remote)
				return true;
			return false;
		}
		if (ancestor.sameItemId(remote) && ancestor.sameStateId(remote))
			return true;
		return false;
	}

	@Override
	public boolean isThreeWay() {
		// Always considered a three-way context
		return true;
	}

	@Override
	public void refresh(ResourceTraversal[] traversals, int flags, IProgressMonitor monitor) throws CoreException {
		// Nothing to do
	}
	
	public void initialize(IProgressMonitor monitor) throws TeamRepositoryException {
		// After grouping, the work is reset to ten units per component, nine for initialization
		// and one for mappings; three components give thirty units.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Separate the conflicts by component
		for (IItemConflictReport conflict : conflicts) {
			IComponentHandle component = conflict.getComponent();
			UUID itemId = component.getItemId();
			ComponentResourceMappingContext info = components.get(itemId);
			if (info == null) {
				info = new ComponentResourceMappingContext(connection, component, copyFileAreasToUpdate);
				components.put(itemId, info);
			}
			info.add(conflict);
		}
		progress.setWorkRemaining(components.size() * 10);
		for (ComponentResourceMappingContext info : components.values()) {
			// A failure in one component is logged and skipped, so the other components still
			// contribute their conflicting mappings.
			try {
				info.initialize(progress.newChild(9));
				conflictingMappings.addAll(info.getConflictingMappings(progress.newChild(1)));
			} catch (TeamRepositoryException e) {
				reportException(NLS.bind("An error occurred attempting to calculate base for component {0}", info.componentHandle.getItemId().getUuidValue()), e);
			}
		}
	}

	private void reportException(String message, Exception e) {
		// Simply log the exception
		StatusUtil.log(this, message, e);
	}

	public Collection<ResourceMapping> getConflictingResources() {
		return conflictingMappings;
	}

	private void populateTree(ResourceDiffTree tree, ResourceTraversal traversal, SubMonitor monitor) throws CoreException, TeamRepositoryException {
		IResource[] resources = traversal.getResources();
		// Each root resource of the traversal gets 100 units, passed on to the recursive overload.
		monitor.setWorkRemaining(resources.length * 100);
		for (IResource resource : resources) {
			populateTree(tree, resource, traversal.getDepth(), monitor.newChild(100));
		}
	}

	/**
	 * Only files produce diffs; containers only recurse, and a file never recurses. DEPTH_ONE
	 * becomes DEPTH_ZERO for children while DEPTH_INFINITE is kept, so a folder at depth one
	 * yields diffs for its direct file members only.
	 */
	private void populateTree(ResourceDiffTree tree, IResource resource, int depth, SubMonitor monitor) throws CoreException, TeamRepositoryException {
		monitor.setWorkRemaining(100);
		if (resource.getType() == IResource.FILE) {
			ComponentResourceMappingContext info = getComponentInfo(resource, monitor.newChild(20));
			if (info != null) {
				IDiff diff = info.getDiff(resource, monitor.newChild(20));
				if (diff != null)
					tree.add(diff);
			}
		}
	    if (depth != IResource.DEPTH_ZERO && resource.getType() != IResource.FILE) {
			IResource[] members = fetchMembers((IContainer)resource, monitor.newChild(20));
			// Remaining work is reset to 100 units per member after the member fetch, so each
			// child gets an equal share.
			monitor.setWorkRemaining(members.length * 100);
			for (IResource member : members) {
				populateTree(tree, member, depth == IResource.DEPTH_INFINITE ? IResource.DEPTH_INFINITE : IResource.DEPTH_ZERO, monitor.newChild(100));
	    	}
	    }
	}

	/**
	 * Returns a one-element array only when the updated item maps to a file inside the scope;
	 * folders, out-of-scope items, unknown components and lookup failures yield an empty array,
	 * and failures are logged.
	 */
	public IResource[] handleUpdate(FileAreaUpdate update, ISynchronizationScope scope, Collection<ICopyFileArea> copyFileAreasToUpdate, IProgressMonitor monitor) {
		try {
			ComponentResourceMappingContext info = components.get(update.getComponent().getItemId());
			if (info != null) {
				IResource resource = info.findResource(update.getItem(), monitor);
				if (resource != null && scope.contains(resource)) { 
					if (resource.getType() == IResource.FILE)
						return new IResource[] {resource};
				}
			}
        } catch (FileSystemException e) {
        	reportException(NLS.bind("An error occurred attempting to obtain a resource for item {0}", update.getItem().getItemId().getUuidValue()), e);
		} catch (TeamRepositoryException e) {
			reportException(NLS.bind("An error occurred attempting to obtain a resource for item {0}", update.getItem().getItemId().getUuidValue()), e);
		}
		return new IResource[0];
	}

	/**
	 * Releases every per-component context; the map itself is left in place.
	 */
	public void dispose() {
		for (ComponentResourceMappingContext info : components.values()) {
			info.dispose();
		}
	}

	/**
	 * The diff tree must be a ResourceDiffTree, since it is cast before use. Each traversal gets
	 * 100 units of progress.
	 */
	public void populateDiffTree(ISynchronizationScope scope, IResourceDiffTree diffTree, IProgressMonitor monitor) throws CoreException, TeamRepositoryException {
		ResourceTraversal[] traversals = scope.getTraversals();
		SubMonitor progress = SubMonitor.convert(monitor, traversals.length * 100);
		for (ResourceTraversal traversal : traversals) {
			populateTree((ResourceDiffTree)diffTree, traversal, progress.newChild(100));
		}
	}

	/**
	 * @return the workspace connection for this context
	 */
	public IWorkspaceConnection getConnection() {
		return connection.getConnection();
    }

}
