/*
 * Walks every activity reachable from a sync context and hands each to the subclass's visit. For
 * each activity source, its direct activities come first, then those of each of its baseline
 * groups, all in list order.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import java.util.List;

public abstract class ActivityIterator {
	
	IComponentSyncContext context;

	public ActivityIterator(IComponentSyncContext context) {
		this.context = context;
	}
	
	abstract public void visit(IRemoteActivity activity);
	
	public void iterate() {
		for(IActivitySource source : (List<IActivitySource>) context.getActivitySources()) {
			for(IRemoteActivity activity : (List<IRemoteActivity>) source.getActivities()) {
				visit(activity);
			}
			for(IBaselineGroup baseline : (List<IBaselineGroup>) source.getBaselines())
				for(IRemoteActivity activity : (List<IRemoteActivity>) baseline.getActivities()) {
					visit(activity);
				}
		}
	}
}
