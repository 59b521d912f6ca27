package com.ibm.team.workitem.web.internal.setup.workitem;

import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.workitem.web.internal.setup.ISetupStore;
import com.ibm.team.workitem.web.internal.setup.builders.AbstractSetup;
import com.ibm.team.workitem.web.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.workitem.web.internal.setup.workitem.builders.WorkItemBuilder;

/**
 * A class that extends the <code>AbstractSetup</code> and implements 
 * the interface <code>IWorkItemSetup</code> offering methods for constructing a 
 * work item.
 *
 */
public class WorkItemSetup extends AbstractSetup implements IWorkItemSetup
{
  /**
   * Constructor.
   * 
   * @param build A build context
   * @param store A store used for storing the created items 
   */
  public WorkItemSetup(IArtifactBuilderContext build, ISetupStore store)
  {
    super(build, store);
  }
  
  /**
   * @see IWorkItemSetup#workItem()  
   */
  @Overload
  public WorkItemBuilder workItem()
  {
    // Delegates with JSConstants.VOID as the id, so both overloads share one creation path.
    return workItem((String)JSConstants.VOID);
  }
  
  /**
   * @see IWorkItemSetup#workItem(String)
   */     
  public WorkItemBuilder workItem(String id)
  {
    // A fresh builder per call; builders are never reused between work items.
    WorkItemBuilder workItemBuilder = new WorkItemBuilder(_buildContext);
    // Only a non-null id registers the builder in the store; otherwise it is returned
    // unregistered.
    if (id != null)
      return register(id, workItemBuilder);   
    
    return workItemBuilder;
  }
  

}
