/*
 * Declares how a test setup creates plan builders, with or without an id.
 */
package com.ibm.team.apt.web.client.internal.setup;

import com.ibm.team.apt.web.client.internal.setup.builders.PlanBuilder;

public interface IPlanningSetup {
	
	public PlanBuilder plan();
	
	public PlanBuilder plan(String id);
	
	
    
}
