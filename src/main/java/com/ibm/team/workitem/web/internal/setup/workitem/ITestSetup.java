package com.ibm.team.workitem.web.internal.setup.workitem;

import com.ibm.team.workitem.web.internal.setup.ISetupStore;
import com.ibm.team.workitem.web.internal.setup.process.IProcessSetup;

/**
 * The top level builder for setup up test data on the client editor.
 *
 */
public interface ITestSetup extends IWorkItemSetup, IProcessSetup, ISetupStore, IAsyncTestSetup
{       

}
