/*
 * Keeps a Gantt column's visible range wide enough to cover every plan element's timespan, padded
 * on both sides. The roll-up state registers a listener on the plan model when it is built.
 * Whenever a batch of changes adds or removes an element, the listener calls setDefault, which
 * recomputes the range from all elements. If no element has a timespan, the range falls back to
 * three days either side of the plan time.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.ui.internal.gantt.GanttState;

public class RollUpGanttColumnPropertyDescriptor extends GanttColumnPropertyDescriptor {

	private static class Listener extends DojoObject implements IPlanModelListener {
		private final RollUpGanttState fState;
		Listener(RollUpGanttState delegate) {
			fState= delegate;
		}
		public void onChanges(IPlanElementDelta[] changes) {
			boolean somethingAdded= false;
			int n=0;
			// The scan stops at the first Added or Removed delta, because one is enough to
			// recompute. Changes that only modify elements never reset the range.
			while (!somethingAdded && n < changes.length) {
				somethingAdded= changes[n].isType(IPlanElementDelta.Type.Added);
				somethingAdded|= changes[n].isType(IPlanElementDelta.Type.Removed);
				
				n++;
			}
			if (somethingAdded) {
				fState.setDefault();
			}
		}
	}
	
	private static class RollUpGanttState extends GanttState {
		
		private final IPlanModelListener fListener;
		
		/**
		 * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000.
		 */
		private static final int DAY= 24 * 60 * 60 * 1000;
		
		public RollUpGanttState(IColumnDescription column, IPlanModelContext context) {
			super(column, context);
			
			fListener= new Listener(this);
			// Registering here ties the range to the model for the life of this state, so added or
			// removed elements widen or shrink it.
			context.getPlanModel().addListener(fListener);
		}
		
		@Override
		public void setDefault() {
			ITimespan value= getOverallTimespan();
			
			setRange(value);
		}
		protected ITimespan getOverallTimespan() {
			ITimespan value= null;
			
			IPlanElement[] planElements= fContext.getPlanModel().getAllPlanElements();
			for (int n=0; n<planElements.length; n++) {
				// Elements whose time attribute is null leave the running union unchanged, because
				// union returns the other argument.
				value= union(value, planElements[n].<ITimespan>getAttributeValue(this.getCurrentTimeAttribute()));
			}
			if (value != null) {
				// Padding is 2.5% of the span, but never less than one day. A 100-day span gets
				// 0.025 * 8,640,000,000 = 216,000,000 ms (2.5 days) on each side, while a 10-day
				// span gets 0.25 day, so DAY is used.
				int padding= JSMath.max(DAY, JSMath.round(value.getDuration().getMilliseconds() * 0.025f));
				IInstant paddedStart= value.getStart().minus(new Duration(padding));
				IInstant paddedEnd= value.getEnd().plus(new Duration(padding));
				
				return new Timespan(paddedStart, paddedEnd);
			}
			else {
				IInstant start= this.getPlanTime().minus(new Duration(3 * DAY));
				IInstant end= this.getPlanTime().plus(new Duration(3 * DAY));
				
				return new Timespan(start, end);
			}
		}
		protected ITimespan union(ITimespan value1, ITimespan value2) {
			// A null argument counts as empty, so the first non-null timespan seeds the union.
			if (value1 == null) {
				return value2;
			}
			else if (value2 == null) {
				return value1;
			}
			else {
				// The result runs from the earliest start to the latest end, so any gap between
				// two disjoint spans is included.
				IInstant start= value1.getStart().before(value2.getStart()) ? value1.getStart() : value2.getStart();
				IInstant end= value1.getEnd().after(value2.getEnd()) ? value1.getEnd() : value2.getEnd();
				
				return new Timespan(start, end);
			}
		}
	}

	public RollUpGanttColumnPropertyDescriptor(IColumnDescription columnDesc, IPlanModelContext context) {
		super(columnDesc, context);

		// Assigns the roll-up state to fGanttState after the superclass constructor, so the column
		// uses the element-driven default range.
		fGanttState= new RollUpGanttState(columnDesc, context);
	}
}
