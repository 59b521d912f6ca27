/*
 * Extends the Duration facade for PlanDuration, giving scripts each planning figure as a separate
 * Duration. Every getter wraps the subject's raw millisecond value in a fresh Duration, so scripts
 * can apply compareTo, getLabel or getMilliseconds to it.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.apt.internal.common.scripting.annotation.Function;
import com.ibm.team.apt.internal.common.scripting.annotation.ScriptType;
import com.ibm.team.apt.internal.common.scripting.annotation.WrapType;
import com.ibm.team.workitem.common.model.Duration;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@ScriptType("com.ibm.team.apt.client.PlanDuration") //$NON-NLS-1$
@WrapType(PlanDuration.class)
public class PlanDurationScriptType extends DurationScriptType<PlanDuration> {

	public PlanDurationScriptType(Context context, Scriptable scope,
			PlanDuration wrapped) {
		super(context, scope, wrapped);
	}

	@Function
	public Duration getOriginalEstimate() {
		return new Duration(getSubject().getOriginalEstimate());
	}

	@Function
	public Duration getCorrectedEstimate() {
		return new Duration(getSubject().getCorrectedEstimate());
	}
	
	@Function
	public Duration getTimeSpent() {
		 return new Duration(getSubject().getTimeSpent());
	}
	
	@Function
	public Duration getTimeRemaining() {
		return new Duration(getSubject().getTimeRemaining());
	}
	
	@Function
	public Duration getEstimate() {
		PlanDuration time = getSubject();
		long estimateMillis = time.isOriginalEstimateFixed() ? time.getCorrectedEstimate() : time.getOriginalEstimate();
		return new Duration(estimateMillis);
	}
	
	@Function
	public static boolean isEncodedInvalidTimeRemaining(Duration remaining) {
		return PlanDuration.isEncodedTimeRemaining(remaining.longValue());
	}
}
