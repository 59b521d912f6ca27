/*
 * Runs as an auto-scheduled background job that first reads the product registry to find the
 * application product. If one is found and its name does not contain "Quality", the job
 * unschedules and cancels itself. Otherwise it queries server split task items by state. It calls
 * the task service's runQueuedTasks only when some item has state 0, 1 or 2 and no item has state
 * 5. Each query asks for at most one handle, newest modified first, because only existence or the
 * top item matters. An IOException, thrown directly or as the direct cause of a
 * TeamRepositoryException, keeps the job scheduled.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor;
import com.ibm.team.repository.service.productregistry.ProductRegistry;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.model.query.BaseServerSplitTaskQueryModel;
import com.ibm.team.serversplit.common.service.IServerSplitTaskService;

import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@AwareOfApplicationMigrationMode
public class AsynchronousServerSplitTask extends AbstractAutoScheduledTask {

    private static final Log LOG= LogFactory.getLog(AsynchronousServerSplitTask.class);
    /**
     * Returned by getTaskId and passed to unschedule together with getComponentId when the job
     * removes itself.
     */
    public static final String TASK_ID = "AsynchronousServerSplitTask";
    /**
     * Returned unchanged by getFixedDelay on every call; no other code here reads it.
     */
    public static final long FIXED_DELAYSERVERSPLITDEFAULT = 300L;

    public AsynchronousServerSplitTask(){
        outToWorld(AsynchronousServerSplitTask.class + " constructor called, created " );
    }
   
    @Override
    public String getTaskId()
    {
        outToWorld(" getTaskId called, returned:" + TASK_ID);
        return TASK_ID;
    }

    /**
     * Only widens the base class decision and never narrows it. For example, a
     * TeamRepositoryException whose cause is an IOException returns true. A
     * TeamRepositoryException wrapping a RuntimeException that wraps an IOException returns true
     * only if the base class already said so, since just the direct cause is checked.
     */
    @Override
    protected boolean shouldRescheduleOnThrowable(Throwable t)
    {
        boolean shouldReschedule = super.shouldRescheduleOnThrowable(t);
        if (!shouldReschedule) {
            if ((t instanceof IOException))
            {
                shouldReschedule = true;
            }
            else if (((t instanceof TeamRepositoryException)) && ((((TeamRepositoryException)t).getCause() instanceof IOException))) {
               shouldReschedule = true;
            }
        }
        return shouldReschedule;
    }

    @Override
    public long getFixedDelay(){
        outToWorld(" getFixedDelay called");
        return FIXED_DELAYSERVERSPLITDEFAULT;
    }
    
    /**
     * The debug check guards only the LOG.debug call; callers still build their concatenated
     * strings, including toString(), even when debug is off.
     */
    public void outToWorld(String value){
        if (LOG.isDebugEnabled())
        {
            LOG.debug(value);
        }
    }

    @Override
    protected void runTask() throws TeamRepositoryException
    {
    	outToWorld(toString() + "entry - run task called");
    	String appType = null;	
		// A fresh registry is started and stopped within each run. Only the first descriptor of
		// type APPLICATION is used, so the loop breaks on the first match.
		final ProductRegistry registry = new ProductRegistry();
		registry.start();
		final List<IProductElementDescriptor> descriptors = registry
				.getDescriptors();

		for (final IProductElementDescriptor descriptor : descriptors) {
			if (descriptor.getProductTypeAttribute() == IProductElementDescriptor.ProductType.APPLICATION) {
				appType = descriptor.getNameAttribute();
				break;
			}
		}
		registry.stop();
		
		// A null appType means no application descriptor was found, and it is treated the same as
		// a name containing "Quality", so task processing goes ahead.
		if (appType == null || appType.contains("Quality")) {
			
			
			// The order of checks matters: with no task in state 0, 1 or 2 nothing runs; after
			// that, a single task in state 5 blocks all processing even when other tasks are
			// waiting.
			if (!hasServerSplitTasksThatCanBeProcessed()) {
		        outToWorld(toString() + " found no incomplete tasks so do nothing ...");
		    }
			else if (haveSuspendedServerSplitTasks()) {
		        outToWorld(toString() + " found suspended tasks so do nothing...");
		    } else {
		    	outToWorld(toString() + " starting - do work here to check and run Server Split Tasks");	            		      
		        final IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
		        outToWorld(toString() + " start runQueuedTasksIfAny on taskService: " + taskService.toString());
		        // The real processing is delegated to the task service; this job only decides
		        // whether the call happens.
		        taskService.runQueuedTasks();
		        outToWorld(toString() + " completed -end work here to check and run Server Split Tasks");
		        outToWorld(toString() + "exit - run task");
		    }
		}
		else
		{
			
	        outToWorld(toString() + " found that this isn't the right type for Server split task support so exiting ...");
	        // Any other application type removes this job from the scheduler by component id and
	        // TASK_ID, then marks it cancelled.
	        IAsynchronousTaskSchedulerService taskScheduler =  getScheduler();
    		taskScheduler.unschedule(getComponentId(), getTaskId());
    		setCancelled(true);
		}
        
    }
    
    /**
     * Returns whether or not there are any server split tasks that can be processed.
     */
    private boolean hasServerSplitTasksThatCanBeProcessed() throws TeamRepositoryException {
        BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
 
        // States 0, 1 and 2 are joined with OR, so a task in any one of them makes the method
        // return true.
        IPredicate predicate = queryModel.state()._eq(0);
        predicate=predicate._or( queryModel.state()._eq(1));
        predicate=predicate._or( queryModel.state()._eq(2));
 
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        query.filter(predicate);
        query.orderByDsc(queryModel.modified());
        // A limit of one is enough because only the presence of a match is used. The single handle
        // is fetched only for the debug message.
        query.setResultLimit(1);
 
        IQueryService queryService = getService(IQueryService.class);
        IItemHandle[] result =
                queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS,
                        512).handlesAsArray();
        // A null array and an empty array both count as no match.
        if (result!=null && result.length>0) {
            IItemHandle taskHandle = result[0];
            outToWorld(toString() + " haveIncompleteServerSplitTasks()- incomplete task=" +  taskHandle.getItemId());
        }
        return (result!=null && result.length > 0);
    }

/**
 * Returns whether or not there are any suspended server split tasks
 */
private boolean haveSuspendedServerSplitTasks() throws TeamRepositoryException {
    BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;

    // Only state 5 is matched; a true result stops runTask from calling runQueuedTasks.
    IPredicate predicate = queryModel.state()._eq(5);

    IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
    query.filter(predicate);
    query.orderByDsc(queryModel.modified());
    query.setResultLimit(1);

    IQueryService queryService = getService(IQueryService.class);
    IItemHandle[] result =
            queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS,
                    512).handlesAsArray();
    if (result!=null && result.length > 0) {
    	IItemHandle taskHandle = result[0];
        outToWorld(toString() + " haveSuspendedServerSplitTasks()- suspended task=" +  taskHandle.getItemId());
    }
    return (result!= null && result.length > 0);
}

	/** returns the first active ServerSplitTask. Return null if none found
	 */
	IServerSplitTask getActiveServerSplitTask(
	) throws TeamRepositoryException {
	    BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
	    IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
	    query.orderByDsc(queryModel.modified());
	
	    // Matches tasks whose state is 1 or 2 AND whose operation is 0 or 1. The newest modified
	    // match is fetched in full, and null is returned when nothing matches.
	    IPredicate statePredicate = queryModel.state()._eq(1);
	    statePredicate = statePredicate._or( queryModel.state()._eq(2));
	        
	    IPredicate operationPredicate = queryModel.operation()._eq(0);
	    operationPredicate = operationPredicate._or(queryModel.operation()._eq(1));
	    IPredicate predicate = operationPredicate._and(statePredicate);
	    query.filter(predicate);
	
	    query.orderByDsc(queryModel.modified());
	    query.setResultLimit(1);
	
	    // fire the query
	    IQueryService queryService = getService(IQueryService.class);
	    IItemHandle[] result =  queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512).handlesAsArray();
	    if (result!=null && result.length>0) {
	        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
	        IItemHandle taskHandle = result[0];
	        IServerSplitTask  task = (IServerSplitTask)itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);
	        outToWorld(toString() + " getActiveServerSplitTask() - task=" + task);
	        return task;
	    }
	    return null;
	}
	
	/** returns the next queued server split task
	 */
	IServerSplitTask getNextInServerSplitTaskQueue(
	) throws TeamRepositoryException {
	    BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
	    IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
	    query.orderByDsc(queryModel.modified());
	
	    // Same shape as getActiveServerSplitTask but only state 0 qualifies. For example, a task
	    // with operation 1 and state 0 is returned, while one with state 1 is not.
	    IPredicate statePredicate = queryModel.state()._eq(0);
	    IPredicate operationPredicate = queryModel.operation()._eq(0);
	    operationPredicate = operationPredicate._or(queryModel.operation()._eq(1));
	    IPredicate predicate = operationPredicate._and(statePredicate);
	    query.filter(predicate);
	    query.orderByDsc(queryModel.modified());
	    query.setResultLimit(1);
	
	    // fire the query
	    IQueryService queryService = getService(IQueryService.class);
	    IItemHandle[] result = 
	            queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512).handlesAsArray();
	    if (result!=null && result.length>0) {
	        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
	        IItemHandle taskHandle = result[0];
	        IServerSplitTask task = (IServerSplitTask)itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);
	        outToWorld(toString() + " getNextInServerSplitTaskQueue() - task=" + task);
	        return task;
	    }
	    return null;
	}
	
    @Override
    protected void activate() {
       outToWorld("activate called");
       // Logs the call and then leaves all activation work to the base class.
       super.activate();
    }

    @Override
    public String toString() {
       // Adds the current service context's repository URL and the calling thread to the base
       // string, so every log line from this job shows which repository and thread produced it.
       StringBuffer sb = new StringBuffer();
       sb.append(super.toString());
       sb.append(" repo:");
       sb.append(TeamServiceContext.getCurrent().getRepositoryURL());
       sb.append(" thread:");
       sb.append(Thread.currentThread());
       return sb.toString();
    }
   /**
    * Returns the asynchronous task scheduler service.
    */
   private final IAsynchronousTaskSchedulerService getScheduler()
   {
       // Looked up on each call rather than cached; used only when the job unschedules itself.
       return getService(IAsynchronousTaskSchedulerService.class);
   }

}
