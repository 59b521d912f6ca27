/*
 * Represents one component in the structural changes tree, carrying the component, a snapshot sync
 * report, two repositories, a path resolver, a change kind and a snapshot context.
 * getReport(FlowType) narrows the shared report to this component's fragment for one flow
 * direction, and substitutes an empty fragment when the component has no entry. Equality and
 * hashing use only the component and the report plus the parent's state. The hash is computed once
 * and then reused.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes;

import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

public class StructuralChangesComponentNode extends StructuralChangesViewNode {

    /**
     * Kind of change the node stands for; it is stored and returned but takes no part in equality.
     */
    public enum ChangeType {
        Addition, Removal, Modify
    }

    private Object wrapper;

    private IComponent component;

    private SnapshotSyncReport report;

    /**
     * Zero means not yet computed, so a hash that happens to come out as zero is recomputed on
     * every call. The cached value stays correct only while the component, the report and the
     * parent's hashed state stay unchanged.
     */
    private int cachedHashCode = 0;

    private IPathResolver pathResolver;

    private ITeamRepository repository;

    private ITeamRepository remote;

    private ChangeType type;

    private SnapshotId context;

    public StructuralChangesComponentNode(Object wrapper, ITeamRepository repository, ITeamRepository remote,
            IComponent component, FlowType flowNode, SnapshotSyncReport syncReport, IPathResolver pathResolver,
            ChangeType type, SnapshotId context) {
        super(flowNode);
        this.component = component;
        this.report = syncReport;
        this.wrapper = wrapper;
        this.pathResolver = pathResolver;
        this.repository = repository;
        this.remote = remote;
        this.type = type;
        this.context = context;
    }

    public ChangeType getChangeType() {
        return type;
    }

    public IPathResolver getPathResolver() {
        return pathResolver;
    }

    public ComponentSyncReportFragment getReport(FlowType type) {
        // Requires a non-null report that holds an entry for the given flow type, since both are
        // dereferenced. The component's modifications are keyed by its ItemId.
        ComponentSyncReportFragment result = report.get(type).getComponentModifications().get(ItemId.forItem(component));
        if (result == null) {
            // A component absent from the map gets an empty fragment rather than null, so callers
            // need no null check.
            result = ComponentSyncReportFragment.emptyReport();
        }
        return result;
    }

    public SnapshotId getContext() {
        return context;
    }

    public IComponent getComponent() {
        return component;
    }

    public SnapshotSyncReport getReport() {
        return report;
    }

    @Override
    public int hashCode() {
        if (cachedHashCode == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((component == null) ? 0 : component.hashCode());
            result = prime * result + ((report == null) ? 0 : report.hashCode());
            result = prime * result + super.hashCode();
            cachedHashCode = result;
        }
        return cachedHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        StructuralChangesComponentNode other = (StructuralChangesComponentNode)obj;
        if (component == null) {
            if (other.component != null)
                return false;
        } else if (!component.equals(other.component))
            return false;
        if (report == null) {
            if (other.report != null)
                return false;
        } else if (!report.equals(other.report))
            return false;
        return super.equals(obj);
    }

    public Object getWrapper() {
        return wrapper;
    }

    public ITeamRepository getRepository() {
        return repository;
    }

    public ITeamRepository getRemote() {
        return remote;
    }

}
