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
import com.ibm.team.scm.common.IBaselineSet;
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
 * Wraps a baseline together with its already-resolved component. Equality adds the hierarchy
 * position and the parent snapshot to the inherited check, so one baseline shown in two places
 * gives two unequal wrappers.
 */
public class BaselineWrapper extends ContextWrapper implements IHierarchicalBaselineWrapper, Comparable, IDateProvider
{
	private IBaseline baseline;
	private IComponent component;
	private IBaselineConnection connection; // Eagerly assigned when the wrapper is constructed from a baseline connection				
	private BaselineHierarchyData hierarchyData;				// Set by createHierarchyData
	/**
	 * Non-null when the baseline is shown under a snapshot. It hides the properties action and
	 * takes part in equals and hashCode.
	 */
	private IBaselineSet parentSnapshot;
	/**
	 * 
	 * @param repo
	 * @param baseline - A baseline for which all values can be retrieved online
	 * @param component - Same as what is found in baseline.getComponent()  (but already resolved to a value object)
	 */
	public BaselineWrapper(ITeamRepository repo, IBaseline baseline, IComponent component)
	{
		super(repo, baseline);
		this.baseline = baseline;
		this.component = component;
	}
	
	/**
	 * Constructs a new BaselineWrapper from a baseline connection <br>
	 * Cached property values are assigned eagerly, based on the state of the connection at
	 * the time the wrapper was created.
	 * 
	 * @param connection - A connection with a resolved baseline which whose initial state can be inspected online and cached on the wrapper
	 * @param component - Same as what is found in connection.getBaseline().getComponent() (but already resolved to a value object) 
	 */
	public BaselineWrapper(IBaselineConnection connection, IComponent component)
	{
		// The resolved baseline is read once here. Later changes to the connection's baseline are
		// not reflected in the baseline field.
		super(connection.teamRepository(), connection.getResolvedBaseline()); 
		this.baseline = connection.getResolvedBaseline();
		this.connection = connection;
		this.component = component;
	}
	
	/**
	 * Fetches all the information for this wrapper object
	 * @param namespace
	 * @throws TeamRepositoryException 
	 */
	static public BaselineWrapper constructFrom(BaselineNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// The 100 ticks are split evenly between the two fetches.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		ITeamRepository repo = namespace.getRepository();
		
		IBaseline baseline = (IBaseline) RepoFetcher.fetchCurrent(repo, namespace.getBaselineId(), progress.newChild(50));    
		// The component handle comes from the fetched baseline, so this fetch must run after the
		// baseline fetch.
		IComponent component = (IComponent) RepoFetcher.fetchCurrent(repo, ItemUtil.getComponent(baseline), progress.newChild(50));
		
		return new BaselineWrapper(repo, baseline, component);
	}

	/**
	 * Fetches the baseline connection for this wrapper object
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IBaselineConnection getBaselineConnection(IProgressMonitor monitor) throws TeamRepositoryException {
		// Wrappers built from a connection return it at once. Otherwise it is fetched on the first
		// call and cached.
		if (connection == null) {
			connection = SCMPlatform.getWorkspaceManager(getRepository())
				.getBaselineConnection(baseline, monitor);
		}
		return connection;
	}
	
	public IBaseline getBaseline() {
		return baseline;
	}

	@Override
	public IComponent getComponent() {
		return component;
	}
	
	public boolean isInitialBaseline() {
		// Compared by item id, so any state of the initial baseline matches.
		return baseline.sameItemId(component.getInitialBaseline());
	}
	
	public String getName() {
		return baseline.getName();
	}

	public IBaselineSet getParentSnapshot() {
		return parentSnapshot;
	}
	
	/**
	 * Determine if the properties action should be enabled
	 * 
	 * @return true if the properties action should be shown when this wrapper is selected, false otherwise
	 */
	public boolean shouldShowPropertiesAction() {
		if (getParentSnapshot() == null) {
			return true;
		}
		return false;
	}

	public void setParentSnapshot(IBaselineSet parentSnapshot) {
		this.parentSnapshot = parentSnapshot;
	}
	
	public String getLabel() {
		return getLabel(getBaseline());
	}	

	public static String getLabel(IBaseline baseline) {
		return ContextNameUtil.getContextName(baseline);
	}

	public BaselineNamespace getNamespace() {
		return BaselineNamespace.create(getRepository(), baseline);
	}

	@Override
	public Set<ItemId<IComponent>> getComponents(IProgressMonitor monitor) throws TeamRepositoryException {
		// A baseline belongs to exactly one component, so this set always holds one element.
		return Collections.singleton(ItemId.forItem(component));
	}

	@Override
	public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
		return getBaselineConnection(monitor);
	}

	public Date getDate() {
		return baseline.getCreationDate();
	}

	@Override
	public IContextHandle getContextHandle() {
		return baseline;
	}

	@Override
	public IBaselineHandle getWrappedItemHandle() {
		return baseline;
	}

	@Override
	public BaselineHierarchyData getHierarchyData() {
		return hierarchyData;
	}

	@Override
	public void createHierarchyData(IBaselineHierarchyNode node, IHierarchicalBaselineWrapper parent) {
		// The node must describe this same baseline; otherwise the assertion fails and no
		// hierarchy data is attached.
		Assert.isTrue(node.getBaselineHandle().sameItemId(baseline));
		hierarchyData = new BaselineHierarchyData(node, parent, this);
	}

	@Override
	public String toString()
	{
		return new StringBuilder(String.valueOf(baseline.getId())).append(": ").append(baseline.getName()).append(" for Component ").append(component.getName()).toString();
	}

	// Sort by creation date, newest first; wrappers without a date go last.
	@Override
	public int compareTo(Object o) {
		// Anything that is not a BaselineWrapper compares as equal (0). When both dates are
		// missing, names decide, ignoring case.
		if (o instanceof BaselineWrapper) {
			BaselineWrapper other = (BaselineWrapper) o;
			Date d1 = getDate();
			Date d2 = other.getDate();
			
			if (d1 == null && d2 == null) {
				return getName().compareToIgnoreCase(other.getName());
			}

			if (d1 == null) {
				return 1;
			}
			
			if (d2 == null) {
				return -1;
			}
			
			// Negated for newest first: if d1 is later than d2, compareTo is positive, the result
			// is negative, and this wrapper sorts ahead.
			return -d1.compareTo(d2);
		}

		return 0;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Hashes the same fields that equals compares. Setting hierarchy data or a parent snapshot
		// after the wrapper is in a hashed collection changes its hash.
		int result = super.hashCode();
		if (hierarchyData != null) {
			result = prime * result + Util.hashCode(hierarchyData.getHierarchyNode().getAncestorPath());
		}		
		if (parentSnapshot != null) {
			result = prime * result + Util.hashCode(parentSnapshot.getItemId());
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		BaselineWrapper other = (BaselineWrapper) obj;
		if (hierarchyData == null) {
			if (other.hierarchyData != null)
				return false;
		} else if (other.hierarchyData == null) {
			return false;			
		} else if (!hierarchyData.getHierarchyNode().getAncestorPath().equals(other.hierarchyData.getHierarchyNode().getAncestorPath())) {
			return false;
		}
		if (parentSnapshot == null) {
			if (other.parentSnapshot != null)
				return false;
		} else if (other.parentSnapshot == null) {
			return false;
		} else if (!parentSnapshot.sameItemId(other.parentSnapshot)) {
			return false;
		}
		return true;
	}

	@Override
	public String getContextName() {
		return getLabel();
	}
	
}
