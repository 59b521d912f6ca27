/*
 * Holds one component's entry in a structural-changes tree: the component, its repositories, the
 * snapshot sync report and the change kind, all set at construction with no setters. The
 * constructor uses the report's incoming and outgoing fragments to work out which context name has
 * the component and which lacks it. getReport(FlowType) pulls this component's slice out of that
 * report. Hashing and equality rest only on the component, the report and the superclass state.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes;

import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReportFragment;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

public class StructuralChangesComponentNode extends StructuralChangesViewNode {
    
    public enum ChangeType { Addition, Removal, Modify };

    /**
     * Zero means not yet computed, so a hash that truly computes to zero is worked out again on
     * every call.
     */
    private int cachedHashCode = 0;
    
    private Object wrapper;
    private IComponent component;
    private IPathResolver pathResolver;
    private ITeamRepository repository;
	private ITeamRepository remote;
	private ChangeType type;
	private SnapshotId context;
	private String contextWherePresent;
	private String contextWhereNotPresent;
	private SnapshotSyncReport report;

    /**
     * syncReport must be non-null, because both of its fragments are read before the switch. For
     * Addition the component is present in the incoming context and absent from the outgoing one.
     * Removal swaps the two. Modify leaves both context names null.
     */
    public StructuralChangesComponentNode(Object wrapper, ITeamRepository repository, 
            ITeamRepository remote, IComponent component, FlowType flowType, 
            SnapshotSyncReport syncReport, IPathResolver pathResolver, ChangeType type, SnapshotId context) {
        super(flowType);
        this.wrapper = wrapper;
        this.repository = repository;
		this.remote = remote;
        this.component = component;
        this.report = syncReport;
        this.pathResolver = pathResolver;
        this.type = type;
		this.context = context;
		
		SnapshotSyncReportFragment outgoingReport = syncReport.getOutgoing();
		SnapshotSyncReportFragment incomingReport = syncReport.getIncoming();
		switch(type) {
		case Addition:
			contextWherePresent = incomingReport.getContextName();
			contextWhereNotPresent = outgoingReport.getContextName();
			break;
		case Removal:
			contextWherePresent = outgoingReport.getContextName();
			contextWhereNotPresent = incomingReport.getContextName();
			break;
		case Modify:
			break;
		}
			
	}
    
    @Override
    public Object getWrapper() {
        return wrapper;
    }
    
    public ChangeType getChangeType() {
        return type;
    }
    
    public IPathResolver getPathResolver() {
        return pathResolver;
    }
    
    public ComponentSyncReportFragment getReport(FlowType type) {
    	// Looks up the chosen flow's component modifications by the component's ItemId and casts
    	// the value. A component with no entry gets ComponentSyncReportFragment.emptyReport()
    	// instead of null.
    	ComponentSyncReportFragment result = (ComponentSyncReportFragment) report.get(type).getComponentModifications().get(ItemId.forItem(component));
    	if(result == null) result = ComponentSyncReportFragment.emptyReport();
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
    
	public ITeamRepository getRepository() {
		return repository;
	}
	
	public ITeamRepository getRemote() {
		return remote;
	}
	
	public String getContextWherePresent() {
		return contextWherePresent;
	}
	
	public String getContextWhereNotPresent() {
		return contextWhereNotPresent;
	}
	
	public int hashCode() {
	    // Component and report are never reassigned in this class, so the cached value stays
	    // correct as long as super.hashCode() does not change.
	    if(cachedHashCode==0){
		final int prime = 31;
		int result = 1;
		result = prime * result + (component == null ? 0 : component.hashCode());
		result = prime * result + (report == null ? 0 : report.hashCode());
		result = prime * result + super.hashCode();
		cachedHashCode=result;
    	    }
    	    return cachedHashCode;
    	}

	
	/**
	 * Change type, context, repositories, wrapper and path resolver are not compared, so an
	 * Addition node and a Removal node with the same component and report are equal. The
	 * getClass() test means an instance of a subclass is never equal to an instance of this class.
	 */
	public boolean equals(Object obj) {
	    if (this == obj) return true;
	    if (obj == null) return false;
	    if (getClass() != obj.getClass()) return false;
	    StructuralChangesComponentNode other = (StructuralChangesComponentNode) obj;
	    if (component == null) {
	        if (other.component != null) return false;
	    } else if (!component.equals(other.component)) return false;
	    if (report == null) {
	        if (other.report != null) return false;
	    } else if (!report.equals(other.report)) return false;
	    return super.equals(obj);
	}
    
}
