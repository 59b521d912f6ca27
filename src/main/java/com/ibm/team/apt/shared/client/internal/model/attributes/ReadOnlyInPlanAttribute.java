/*
 * Holds a read-only-in-plan marker for each plan element. initialize resets every element to "not
 * read-only", and records deltas for that only when the Refresh flag is passed. setValue always
 * records a delta inside a compound change on the element's plan model.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.IReadOnlyInPlan;

public class ReadOnlyInPlanAttribute extends SharedPlanningAttribute<IReadOnlyInPlan> {

	public static class ReadOnlyInPlan extends DojoObject implements IReadOnlyInPlan {

		private final String[] fReasons;

		public ReadOnlyInPlan(String[] reasons) {
			fReasons= reasons;
		}

		public String[] getReasons() {
			return fReasons;
		}

		/**
		 * The value counts as read-only exactly when there is at least one reason; null and empty
		 * reason arrays both mean editable.
		 */
		public boolean isReadOnly() {
			if (fReasons==null || fReasons.length==0)
				return false;
			else
				return true;
		}

	}
	
	public ReadOnlyInPlanAttribute(IPlanningAttributeDescription delegate, IPlanningClient planningClient, IPlanContext context) {
		super(delegate, planningClient, context);
	}
	
	public void initialize(IPlanModel planModel, final IPlanElement[] planElements, IFuture<Void,Object> future, Flag... flags) {
		// Captured here because inside the anonymous runnable, this would refer to the runnable
		// and not the attribute.
		final IPlanningAttributeIdentifier identifier= this;
		IPlanModificationRunnable<Void, RuntimeException> runnable = new IPlanModificationRunnable<Void,RuntimeException>() {
			public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
				for(IPlanElement planElement:planElements) {
					// Each element gets its own instance with null reasons, meaning not read-only.
					ReadOnlyInPlan value= new ReadOnlyInPlan(null);
					Object oldValue= planElement.define(identifier, value);
					// The builder is null on the non-refresh path, so no change is recorded there.
					if (deltaBuilder!=null) {
						deltaBuilder.changed(planElement, identifier, oldValue, value);
					}
				}
				return null;
			}
		};
		// On refresh the values already exist, so the reset runs as one compound change that can
		// report the old and new values.
		if (Flag.contains(flags, Flag.Refresh)) {
			planModel.compoundChange(runnable);
		} else {
			runnable.run(null); // values are defined without recording deltas
		}
		// The future is completed after the reset on either path.
		future.callback(null);
	}
		
	public void setValue(final IPlanElement receiver, final IReadOnlyInPlan value) {
		final IPlanningAttributeIdentifier identifier= this; 
		receiver.getPlanModel().compoundChange(new IPlanModificationRunnable<Void, RuntimeException>(){
			public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
				// The old value returned by define feeds the recorded change.
				Object oldValue= receiver.define(identifier, value);
				deltaBuilder.changed(receiver, identifier, oldValue, value);
				return null;
			}});
	}

}
