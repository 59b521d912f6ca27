/*
 * Provides the planning part of a test setup on top of AbstractSetup. Each plan call builds a new
 * PlanBuilder over the shared build context. When an id is given, the builder is handed to
 * register under that id, and whatever register returns is cast back to PlanBuilder.
 */
package com.ibm.team.apt.web.client.internal.setup;

import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.apt.web.client.internal.setup.builders.PlanBuilder;
import com.ibm.team.workitem.web.internal.setup.ISetupStore;
import com.ibm.team.workitem.web.internal.setup.builders.AbstractSetup;
import com.ibm.team.workitem.web.internal.setup.builders.IArtifactBuilderContext;

public class PlanningSetUp extends AbstractSetup implements IPlanningSetup {

	public PlanningSetUp(IArtifactBuilderContext buildContext, ISetupStore store) {
		super(buildContext, store);
	}

	@Override
	@Overload
	public PlanBuilder plan() {
		return plan((String) JSConstants.VOID);
	}

	@Override
	public PlanBuilder plan(String id) {
    	PlanBuilder planBuilder = new PlanBuilder(_buildContext);
    	// Without an id the new builder is returned without being registered.
    	if (id == null) {
    		return planBuilder;
    	}
    	return (PlanBuilder) register(id, planBuilder);
	}
}
