/*
 * Gives tests access to the internals of a My Work view. It can wait for view states, force the
 * view into an error state, reach the timeline's canvas, viewer, model and grouping, and move the
 * plan's reference time. Each accessor returns null when the view has no timeline.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.common.util.IEventCondition;
import com.ibm.team.apt.internal.common.util.SimpleEventCondition;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.testing.IMyWorkViewTestAccess;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Status;

/**
 * see {@link IMyWorkViewTestAccess}
 *
 */
class MyWorkViewTestAccess implements IMyWorkViewTestAccess {

	final MyWorkView view;

	MyWorkViewTestAccess(MyWorkView view) {
		this.view = view;
	}

	/**
	 * Waitable condition that is set once the view reaches any of the given states.
	 */
	class StateCondition extends SimpleEventCondition implements MyWorkView.UIStateListener {
		List<MyWorkView.State> fStates;

		public StateCondition(MyWorkView.State... states) {
			fStates = Arrays.asList(states);
			// Registered before the current state is checked, so a state change that happens after
			// construction is still reported.
			view.addStateListener(this);
			// Already in a wanted state: the condition is set at once.
			if (fStates.contains(view.fCurrentState)) {
				setEventTriggered();
			}
		}

		public void notifyStateChange(MyWorkView.State newState) {
			if (fStates.contains(newState)) {
				// The listener removes itself on the first matching state.
				view.removeStateListener(StateCondition.this);
				setEventTriggered();
			}
		}

	}

	public IEventCondition getConnectedCondition() {
		return new StateCondition(MyWorkView.State.Connected);

	}

	public void discardInput() {
		// Clears the input, records a cancel status, then switches to Error, so the status is in
		// place when the state change is handled.
		view.setInput(null);
		view.fErrorStatus = Status.CANCEL_STATUS;
		view.doStateChange(MyWorkView.State.Error);
	}

	public MyWorkCanvas canvas() {
		SectionCurrentWork timeline = view.getTimeline();
		return timeline != null ? timeline.getCanvas() : null;
	}

	public MyWorkViewer viewer() {
		SectionCurrentWork timeline = view.getTimeline();
		return (MyWorkViewer) (timeline != null ? timeline.getViewModel().getViewer() : null);
	}

	public MyWorkViewModel viewModel() {
		SectionCurrentWork timeline = view.getTimeline();
		return timeline != null ? timeline.getViewModel() : null;
	}

	public GroupByDescription grouping() {
		SectionCurrentWork timeline = view.getTimeline();
		return timeline != null ? timeline.getGroupMode() : null;
	}

	public void setReferenceTime(final Date time) {
		if (view.fPlan != null) {
			// The change runs inside the delta builder, so the plan's change tracking records the
			// new reference time.
			view.fPlan.runWithDeltaBuilder(new Runnable() {
				public void run() {
					view.fPlan.setReferenceTime(time);
				}
			});

			SectionCurrentWork timeline = view.getTimeline();
			if (timeline != null) {
				// Refreshes and then expands all nodes, so every item is visible after the time
				// change; when no plan is loaded, nothing happens.
				timeline.getViewModel().refresh();
				timeline.getViewModel().getViewer().expandAll();
			}
		}
	}

}
