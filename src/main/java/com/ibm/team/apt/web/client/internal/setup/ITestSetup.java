/*
 * Joins the work item, process, store, planning and asynchronous setup interfaces into one type,
 * so a single setup object offers all of them.
 */
package com.ibm.team.apt.web.client.internal.setup;

import com.ibm.team.workitem.web.internal.setup.ISetupStore;
import com.ibm.team.workitem.web.internal.setup.process.IProcessSetup;
import com.ibm.team.workitem.web.internal.setup.workitem.IAsyncTestSetup;
import com.ibm.team.workitem.web.internal.setup.workitem.IWorkItemSetup;

public interface ITestSetup extends IWorkItemSetup, IProcessSetup, ISetupStore, IPlanningSetup, IAsyncTestSetup {
	
}
