/*
 * Base class for the phase operators of a server-split task, and a factory that finds the concrete
 * operator for an operation by class name through reflection. Each phase hook (prerequisite check,
 * initialize, process, finalize, validate on source or target) returns true and logs a skip unless
 * a subclass overrides it. Subclasses are expected to fill the executor and futures fields.
 * interruptRunningTask uses them to cancel running work and shut the pool down. Static helpers
 * fetch and save the task item and return null instead of calling the item service when given null
 * arguments.
 */
package com.ibm.team.serversplit.task.operations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.IServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.ServerSplitOperation;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;
import com.ibm.team.serversplit.handler.internal.ServerSplitHandlerDispatcher;
import com.ibm.team.serversplit.service.internal.ServerSplitTaskService;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class AbstractPhaseOperator  implements IPhaseOperator {
    
    public static final String HASHTAG = "#";
    
    JazzLog logger = JazzLog.getLog(ServerSplitTaskService.class);
    /**
     * Left null here; interruptRunningTask skips the shutdown step while it stays null.
     */
    ThreadPoolExecutor executor;
    /**
     * Taken from the dispatcher singleton when the operator is built, so every operator shares one
     * dispatcher.
     */
    ServerSplitHandlerDispatcher dispatcher= ServerSplitHandlerDispatcher.getInstance();
    final static int THREAD_POOL_SIZE=1;
    IServerSplitTaskHandle taskHandle;
    final static int BATCH_ITEM_SIZE = 1000;
    
    /**
     * Starts empty; cancelAllRunningActivities goes through whatever futures a subclass has added.
     */
    List<Future> futures = new ArrayList<Future>(0);
    
    
    public AbstractPhaseOperator(IServerSplitTaskHandle taskHandle) {
        super();
        this.taskHandle = taskHandle;
    }

    /**
     * Builds the class name from this package, the operation's name and the suffix
     * "PhaseOperator", so an operation named X resolves to
     * com.ibm.team.serversplit.task.operations.XPhaseOperator. The class must extend
     * AbstractPhaseOperator and have a public constructor taking IServerSplitTaskHandle. A missing
     * class, wrong supertype, missing constructor or a constructor that throws all lead to null.
     */
    public static final IPhaseOperator getImplementedPhaseOperator(ServerSplitOperation operation, IServerSplitTaskHandle taskHandle){
        try {
            @SuppressWarnings("unchecked")
            Class  clazz = Class.forName(new StringBuilder(AbstractPhaseOperator.class.getPackage().getName()).append(".").append(operation.getName()).append("PhaseOperator").toString());
            if (clazz == null  || (!AbstractPhaseOperator.class.isAssignableFrom(clazz))){
                return null;
            }
            Constructor construct =   clazz.getConstructor(IServerSplitTaskHandle.class);
            return (IPhaseOperator) construct.newInstance(taskHandle);
        } catch (Throwable e){
            return null;
        }
        
    }
    
    /**
     * Each subclass names its operation here; the default phase methods use it as the prefix of
     * their skip messages.
     */
    public abstract ServerSplitOperation getOperatorOperation();
    
    @Override
    public boolean prerequisiteCheck(IServerSplitHelperService helper) throws TeamRepositoryException {
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuilder().append(getOperatorOperation()).append(" PhaseOperator prerequisiteCheck not implemented. skipping.").toString());
        }
        return true;
    }

    @Override
    public boolean initializeOnSource(IServerSplitHelperService helper) throws TeamRepositoryException {
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuilder().append(getOperatorOperation()).append(" PhaseOperator initializeOnSource not implemented. skipping.").toString());
        }

        return true;
    }


    @Override
    public boolean initializeOnTarget(IServerSplitHelperService helper) throws TeamRepositoryException {
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuilder().append(getOperatorOperation()).append(" PhaseOperator initializeOnTarget not implemented. skipping.").toString());
        }
        return true;
    }

    @Override
    public boolean processActivities(IServerSplitHelperService helper)  throws TeamRepositoryException {
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuilder().append(getOperatorOperation()).append(" PhaseOperator processActivities not implemented. skipping.").toString());
        }
        return true;
    }

    @Override
    public boolean finalizeOnSource(IServerSplitHelperService helper) throws TeamRepositoryException {
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuilder().append(getOperatorOperation()).append(" PhaseOperator finalizeOnSource not implemented. skipping.").toString());
        }
        return true;
    }

    @Override
    public boolean finalizeOnTarget(IServerSplitHelperService helper) throws TeamRepositoryException {
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuilder().append(getOperatorOperation()).append(" PhaseOperator finalizeOnTarget not implemented. skipping.").toString());
        }
        return true;
    }
    
    @Override
    public boolean validateOnSource(IServerSplitHelperService helper) throws TeamRepositoryException {
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuilder().append(getOperatorOperation()).append(" PhaseOperator validateOnSource not implemented. skipping.").toString());
        }
        return true;
    }
    
    @Override
    public boolean validateOnTarget(IServerSplitHelperService helper) throws TeamRepositoryException {
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuilder().append(getOperatorOperation()).append(" PhaseOperator validateOnTarget not implemented. skipping.").toString());
        }
        return true;
    }

    
    /**
     * Loads every property of the task; null for either argument gives null without a fetch.
     */
    static final IServerSplitTask getFullTask(IServerSplitTaskHandle handleForTask, IRepositoryItemService itemService) throws TeamRepositoryException {
        if (handleForTask == null) return null;
        if (itemService == null) return null;
        IServerSplitTask fullTask = (IServerSplitTask) itemService.fetchItem(handleForTask, IRepositoryItemService.COMPLETE);
        return fullTask;
    }
    
    public static final String[] TASK_OPSPROPS = new String[]{};
    /**
     * Fetches only the properties listed in TASK_OPSPROPS rather than the complete item, with the
     * same null rule as getFullTask.
     */
    static final IServerSplitTask getOpsOnlyTask(IServerSplitTaskHandle handleForTask, IRepositoryItemService itemService) throws TeamRepositoryException {
        if (handleForTask == null) return null;
        if (itemService == null) return null;
        IServerSplitTask opsTask = (IServerSplitTask) itemService.fetchItem(handleForTask, TASK_OPSPROPS);
        return opsTask;
    }
    /**
     * Returns the saved copy, which callers should use from then on in place of the working copy.
     */
    static final IServerSplitTask updateTask(IServerSplitTask workingCopy, IRepositoryItemService itemService) throws TeamRepositoryException {
        if (workingCopy == null) return null;
        if (itemService == null) return null;
        IServerSplitTask savedTask = (IServerSplitTask) itemService.saveItem(workingCopy);
        return savedTask;
    }

    
    /**
     * Calls cancel(true) on each future, which interrupts a running one. The result is true
     * whenever the list has at least one entry, whatever each cancel call returned; an empty or
     * null list gives false.
     */
    public boolean cancelAllRunningActivities() {
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuilder("PhaseOperator cancelAllRunningActivities for task:").append(taskHandle).toString());
        }

        if (futures == null ) {
            if (logger.isDebugEnabled()){
                logger.debug(new StringBuilder("PhaseOperator cancelAllRunningActivities nothing to do for task:").append(taskHandle).toString());
            }
            return false;
        }
        boolean retValue = false;
        for (Future future:futures){
            future.cancel(true);
            if (logger.isDebugEnabled()){
                logger.debug(new StringBuilder("PhaseOperator interruptRunningTask()- task:").append(taskHandle).append(" canceled future =").append(future).toString());
            }
            retValue=true;
        }
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuilder("PhaseOperator cancelAllRunningActivities did cancel something?=").append(retValue).append(" for task:").append(taskHandle).toString());
        }
        return retValue;

        
    }
    
    /**
     * Ordering is delegated to the ItemTypeOrganizer for the given operation, and its returned
     * list is what callers get back, which need not be the list passed in.
     */
    public List<IServerSplitActivity> sortActivities(List<IServerSplitActivity> activities, ServerSplitOperation operation){
        
        ItemTypeOrganizer organizer = ItemTypeOrganizer.getInstance(operation) ;
        activities = organizer.activitiesSort(activities);
        return activities;

        
    }
    
    @Override
    public boolean interruptRunningTask()  throws TeamRepositoryException {
        //interrupt still-running activities
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuilder("PhaseOperator interruptRunningTask() interupting- task:").append(taskHandle).toString());
        }

        // Futures are cancelled before the pool shuts down, so activities already running get the
        // interrupt first.
        boolean canceledActivities = cancelAllRunningActivities();
        
        //shut down the executor pool
        boolean execShutoff = false;
        if (executor != null){
            // shutdownNow interrupts workers and hands back the queued tasks that never started;
            // execShutoff becomes true only if that list is not empty.
            List<Runnable> neverRan = executor.shutdownNow();
            if (neverRan != null && (!neverRan.isEmpty())){
                for (Runnable didntRun: neverRan){
                    if (logger.isDebugEnabled()){
                        logger.debug(new StringBuilder("PhaseOperator interruptRunningTask()- task:").append(taskHandle).append(" did not run =").append(didntRun).toString());
                    }
                }
                execShutoff =true;
            }
            // Removes cancelled tasks from the executor's queue after the shutdown.
            executor.purge();
        }
        // True when either step stopped something. With no futures and an empty queue this is
        // false, even though the executor was shut down.
        boolean interrupted = execShutoff || canceledActivities;
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuilder("PhaseOperator interruptRunningTask()- task:").append(taskHandle).append(" interrupted?:").append(interrupted).toString());
        }

        return interrupted;
        
    }

}
