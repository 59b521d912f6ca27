package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.ContextNameUtil;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.foundation.rcp.core.IDateProvider;
import com.ibm.team.process.internal.rcp.ui.DelegatingTreePathContentProvider;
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
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.dto.QueryOperations;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.util.Util;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Wraps a baseline with its component, and optionally the snapshot, query or hierarchy position it
 * is shown under. Those display parents take part in equality, so the same baseline under two
 * parents gives two distinct wrappers.
 */
public class BaselineWrapper extends ContextWrapper implements IHierarchicalBaselineWrapper, Comparable, IDateProvider {

    private IBaseline baseline;
    private IBaselineConnection connection;
    private IComponent component;
    private BaselineHierarchyData hierarchyData;
    private IBaselineSet parentSnapshot;
    private IQueryItem parentQuery;

    public BaselineWrapper(ITeamRepository repo, IBaseline baseline, IComponent component) {
        super(repo, baseline);
        this.baseline = baseline;
        this.component = component;
    }

    /**
     * The given connection is kept, so getBaselineConnection returns it without a repository call.
     */
    public BaselineWrapper(IBaselineConnection connection, IComponent component) {
        super(connection.teamRepository(), connection.getResolvedBaseline());
        this.baseline = connection.getResolvedBaseline();
        this.connection = connection;
        this.component = component;
    }

    /**
     * Constructs a BaselineWrapper from a BaselineNamespace.
     *
     * This method may create blocking calls to the repository.
     *
     * @param namespace a non-null BaselineNamespace
     * @param monitor a progress monitor to track the retrieval of the baseline and component.
     * @return a non-null baseline wrapper.
     * @throws TeamRepositoryException
     */
    public static BaselineWrapper constructFrom(BaselineNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException {
        // Progress is split evenly: 50 of 100 ticks fetch the baseline and 50 fetch its component.
        // The component fetch needs the fetched baseline, so the order is fixed.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repo = namespace.getRepository();
        IBaseline baseline = (IBaseline) RepoFetcher.fetchCurrent(repo, namespace.getBaselineId(), progress.newChild(50));
        IComponent component = (IComponent) RepoFetcher.fetchCurrent(repo, ItemUtil.getComponent(baseline), progress.newChild(50));
        return new BaselineWrapper(repo, baseline, component);
    }

    /**
     * Returns a non-null baseline connection for this BaselineWrapper.
     *
     * If a baseline connection has been acquired previously, this connection is
     * cached and returned without making a blocking repository call.
     *
     * @param monitor a progress monitor in case a baseline connection needs to be acquired from the repo.
     * @return non-null baseline connection
     * @throws TeamRepositoryException
     */
    public IBaselineConnection getBaselineConnection(IProgressMonitor monitor) throws TeamRepositoryException {
        // The connection is acquired lazily on first use and cached for later calls.
        if (connection == null)
            connection = SCMPlatform.getWorkspaceManager(getRepository()).getBaselineConnection(baseline, monitor);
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
        // Compared by item id, so any fetched state of the initial baseline still counts.
        return baseline.sameItemId(component.getInitialBaseline());
    }

    /**
     * Gets the name of the baseline this object is wrapping.
     *
     * @return
     */
    public String getName() {
        return baseline.getName();
    }

    /**
     * Returns the snapshot that this baseline is to be displayed in.
     *
     * @return snapshot
     */
    public IBaselineSet getParentSnapshot() {
        return parentSnapshot;
    }

    /**
     * Sets the snapshot this object is going to be displayed in.
     *
     * @param snapshot
     */
    public void setParentSnapshot(IBaselineSet snapshot) {
        this.parentSnapshot = snapshot;
    }

    /**
     * Returns the query that this baseline is to be displayed in.
     *
     * @return query
     */
    public IQueryItem getParentQuery() {
        return parentQuery;
    }

    /**
     * Sets the query this object is going to be displayed in.
     *
     * @param query
     */
    public void setParentQuery(IQueryItem query) {
        this.parentQuery = query;
    }

    /**
     * Returns a human readable representation of this context.
     *
     * @return the user readable name of this context.
     */
    public String getLabel() {
        return getLabel(getBaseline());
    }

    /**
     * Returns a label that has a human readable representation of a baseline.
     * @param baseline
     * @return
     */
    public static String getLabel(IBaseline baseline) {
        return ContextNameUtil.getContextName(baseline);
    }


    @Override
    public String getContextName() {
        return getLabel();
    }

    /**
     * @return a namespace specifier for this baseline.
     */
    public BaselineNamespace getNamespace() {
        return BaselineNamespace.create(getRepository(), baseline);
    }

    // -------------------------------------------------------------------------------------------
    // IContextWrapper interface
    // -------------------------------------------------------------------------------------------

    @Override
    public Set<ItemId<IComponent>> getComponents(IProgressMonitor monitor) throws TeamRepositoryException {
        // The set always holds exactly this wrapper's one component.
        return Collections.singleton(ItemId.forItem(component));
    }

    @Override
    public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
        return getBaselineConnection(monitor);
    }

    @Override
    public Date getDate() {
        return getBaseline().getCreationDate();
    }

    @Override
    public IContextHandle getContextHandle() {
        return getBaseline();
    }

    @Override
    public IBaselineHandle getWrappedItemHandle() {
        return (IBaselineHandle) getBaseline();
    }

    // -------------------------------------------------------------------------------------------
    // IHierarchicalBaselineWrapper interface
    // -------------------------------------------------------------------------------------------

    @Override
    public BaselineHierarchyData getHierarchyData() {
        return hierarchyData;
    }

    @Override
    public void createHierarchyData(IBaselineHierarchyNode node, IHierarchicalBaselineWrapper parent) {
        // The node must describe this baseline. A node for another baseline fails the assertion.
        Assert.isTrue(node.getBaselineHandle().sameItemId(baseline));
        hierarchyData = new BaselineHierarchyData(node, parent, this);
    }

    public String getTags() {
        Map<String, Object> allCustomAttrs = baseline.getCustomAttributes();
        // Returns an empty string, never null, when no tags attribute is set.
        if (allCustomAttrs.containsKey(QueryOperations.TAGS_NAME)) {
            return (String) allCustomAttrs.get(QueryOperations.TAGS_NAME);
        }
        return "";
    }

    // -------------------------------------------------------------------------------------------
    // misc
    // -------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(baseline.getId());
        builder.append(": ");
        builder.append(baseline.getName());
        builder.append(" for Component ");
        builder.append(component.getName());
        return builder.toString();
    }

    @Override
    public int compareTo(Object object) {
        // order by date, descending (ie newer dates first)
        if (object instanceof BaselineWrapper) {
            BaselineWrapper other = (BaselineWrapper) object;
            Date d1 = getDate();
            Date d2 = other.getDate();
            // Wrappers without a creation date sort after dated ones. Two undated wrappers fall
            // back to a case-insensitive name order.
            if (d1 == null && d2 == null)
                return getName().compareToIgnoreCase(other.getName());
            if (d1 == null)
                return 1;
            if (d2 == null)
                return -1;
            // Negation reverses Date order. An older d1 gives d1.compareTo(d2) = -1, which is
            // negated to 1, so d1 sorts after the newer one.
            return -d1.compareTo(d2);
        } else {
            // Anything that is not a BaselineWrapper compares as equal.
            return 0;
        }
    }

    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
        // No IWorkbenchAdapter when asked for by DelegatingTreePathContentProvider.
        try {
            // Frame 2 is taken as the direct caller of getAdapter, with frame 0 being
            // getStackTrace and frame 1 this method. Only the IWorkbenchAdapter request from that
            // content provider gets null; all other callers and adapters go to super.
            if (IWorkbenchAdapter.class == adapter
            		&& DelegatingTreePathContentProvider.class.getName().equals(Thread.currentThread().getStackTrace()[2].getClassName())
            		) {
                return null;
            }
        } catch (Exception e) {
            // If the caller can't be determined, fall back on super to do the job.
        }
        return super.getAdapter(adapter);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Adds the hierarchy ancestor path and the parent snapshot and query ids, each only when
        // set, matching the fields equals checks. Changing any of them while the wrapper is in a
        // hash-based collection changes its hash.
        int result = super.hashCode();
        if (hierarchyData != null) {
            result = prime * result + Util.hashCode(hierarchyData.getHierarchyNode().getAncestorPath());
        }
        if (parentSnapshot != null) {
            result = prime * result + Util.hashCode(parentSnapshot.getItemId());
        }
        if (parentQuery != null) {
            result = prime * result + Util.hashCode(parentQuery.getItemId());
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
        // A null display parent matches only null. A parent that is set must match by ancestor
        // path or by item id.
        if (hierarchyData == null) {
            if (other.hierarchyData != null)
                return false;
        } else if (other.hierarchyData == null)
            return false;
        else if (!hierarchyData.getHierarchyNode().getAncestorPath().equals(other.hierarchyData.getHierarchyNode().getAncestorPath()))
            return false;
        if (parentSnapshot == null) {
            if (other.parentSnapshot != null)
                return false;
        } else if (other.parentSnapshot == null) {
            return false;
        } else if (!parentSnapshot.sameItemId(other.parentSnapshot)) {
            return false;
        }
        if (parentQuery == null) {
            if (other.parentQuery != null) {
                return false;
            }
        } else if (other.parentQuery == null) {
            return false;
        } else if (!parentQuery.sameItemId(other.parentQuery)) {
            return false;
        }

        return true;
    }
}
