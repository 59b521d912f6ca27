/*
 * Records advisor failures, caused either by preventing work items or by a blocking build
 * definition, and tells whether the run is preflight.
 */
package com.ibm.team.enterprise.common.common.process;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

public interface IPreconditionReport {

	void reportAdvisorFailed(String advisorId, List<IWorkItem> preventingWorkItems);

	void reportAdvisorFailed(String advisorId, IBuildDefinition blockingBuild);

	boolean isPreflight();
}
