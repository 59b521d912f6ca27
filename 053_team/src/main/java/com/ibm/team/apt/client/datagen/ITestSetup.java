/*
 * Combines the work-item, process, store, planning and data-generation setup interfaces into one
 * type, from which the project-area strategy obtains its builders.
 */
package com.ibm.team.apt.client.datagen;

import com.ibm.team.apt.internal.common.setup.IPlanningSetup;
import com.ibm.team.process.common.internal.setup.IProcessSetup;
import com.ibm.team.rtc.common.internal.setup.ISetupStore;
import com.ibm.team.workitem.common.internal.setup.IWorkItemSetup;

public interface ITestSetup
extends IWorkItemSetup,
		IProcessSetup,
		ISetupStore,
		IPlanningSetup,
		IDataGenerationSetup
{

}
