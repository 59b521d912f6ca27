/*
 * Walks remote activities reachable from a sync model, one sync context or one activity source,
 * and passes each one to the subclass's visit method. iterate() runs every root that is set, in
 * the order source, context, model. A model descends into its contexts, a context picks activity
 * sources by the shared flow field, and a source yields its own activities and then its baseline
 * groups' activities. A null flow visits every activity source of a context.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import java.util.List;

public abstract class ActivityIterator {

	IComponentSyncModel model;
	IComponentSyncContext context;
	IActivitySource source;
	Flow flow;

	public static enum Flow {
		INCOMING, OUTGOING, OUTGOING_ACTIVE, SUSPENDED
	}

	public ActivityIterator() {
	}

	public ActivityIterator(IComponentSyncModel model, Flow flow) {
		this.model = model;
		this.flow = flow;
	}
	
	public ActivityIterator(IComponentSyncModel model) {
		this(model, null);
	}


	public ActivityIterator(IComponentSyncContext context) {
		this.context = context;
	}

	public ActivityIterator(IActivitySource source) {
		this.source = source;
	}

	public abstract void visit(IRemoteActivity activity);

	public void iterate() {

		if (source != null) {
			iterate(source);
		}

		if (context != null) {
			iterate(context);
		}

		if (model != null) {
			iterate(model);
		}
	}


	private void iterate(IComponentSyncModel model) {
		for (IComponentSyncContext context : model.getComponentSyncContexts()) {
			iterate(context);
		}
	}

	private void iterate(IComponentSyncContext context) {
		if (flow == Flow.INCOMING) {
			iterate(context.getIncomingActivitySource());
		} else if (flow == Flow.OUTGOING || flow == Flow.OUTGOING_ACTIVE) {
			iterate(context.getOutgoingActivitySource());
		} else if (flow == Flow.SUSPENDED) {
			iterate(context.getSuspendedActivitySource());
		} else {
			for (IActivitySource source : (List<IActivitySource>) context.getActivitySources()) {
				iterate(source);
			}
		}
	}

	private void iterate(IActivitySource source) {

		for (IRemoteActivity activity : (List<IRemoteActivity>) source.getActivities()) {
			// Under OUTGOING_ACTIVE, only activities that the source's model reports as active
			// reach visit.
			if (flow == Flow.OUTGOING_ACTIVE && !source.getModel().isActive(activity)) {
				continue;
			}
			visit(activity);
		}

		// OUTGOING_ACTIVE stops here, so baseline groups are never visited for that flow.
		if (flow == Flow.OUTGOING_ACTIVE) {
			return;
		}

		for (IBaselineGroup baseline : (List<IBaselineGroup>) source.getBaselines()) {
			for (IRemoteActivity activity : (List<IRemoteActivity>) baseline.getActivities()) {
				visit(activity);
			}
		}
	}

	/**
	 * Stores the flow on the instance, so any later call to iterate() also uses it.
	 */
	public void iterate(List<IComponentSyncContext> contexts, Flow flow) {
		this.flow = flow;
		for (IComponentSyncContext context : contexts) {
			iterate(context);
		}
	}
}
