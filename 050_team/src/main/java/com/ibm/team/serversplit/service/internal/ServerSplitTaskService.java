/*
 * Manages server-split task items in the repository. It creates analyze, copy and purge tasks
 * together with their routed project area items, updates their state and phase, runs them through
 * a PhaseProgressor, and suspends, resumes, ends and deletes them. Creation saves a routed project
 * area first and then a task pointing at it, both inside one transaction. Running goes through
 * internalRun: it claims the static currentlyRunningTask flag, installs the task in the cached
 * currentActiveTask field and executes a RunTaskRunnable under a duplicated background context,
 * blocking the caller in both of its modes. The queued-task entry points pick work by querying
 * tasks on raw state values, and they return at once while any task has state value 5. The lock
 * created in activate guards the cached active task, so activate must run before the methods that
 * take that lock.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.vvc.IInternalConfigurationManagementService;
import com.ibm.team.repository.service.internal.vvc.PLEEnablementCache;
import com.ibm.team.repository.service.vvc.IPLEEnablementCacheProvider;
import com.ibm.team.serversplit.common.IRoutedItem;
import com.ibm.team.serversplit.common.IRoutedItemHandle;
import com.ibm.team.serversplit.common.IRoutedProjectArea;
import com.ibm.team.serversplit.common.IRoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.IServerSplitActivityHandle;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.IServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.ServerSplitOperation;
import com.ibm.team.serversplit.common.model.ServerSplitPhase;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.model.ServersplitFactory;
import com.ibm.team.serversplit.common.model.query.BaseServerSplitTaskQueryModel;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;
import com.ibm.team.serversplit.common.service.IServerSplitTaskService;
import com.ibm.team.serversplit.task.operations.PhaseProgressor;
import com.ibm.team.serversplit.util.ServerSplitUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@Service(
	      provides=@ProvidesService(
	        service=IServerSplitTaskService.class
	      ),
	      requiredServices={IRepositoryItemService.class, IQueryService.class, ITransactionService.class, IInternalPrimitiveTransactionService.class,IComponentService.class, IServerQueryService.class,IServerSplitHelperService.class, IInternalConfigurationManagementService.class}
	    )
	    @ServiceName("ServerSplitTaskService")
	    @ServiceDescription("ServerSplitTaskService is used to perform task level operations like Create, Update, Run, Cancel, End and Fetch. A task will be created for each selected project for server split operation. See <link>repository:com.ibm.team.repository.common.service.IServerSplitTaskService</link>.")
	    @ServiceMotivation("This service provides required APIs to perform task level operations.")
	    @Visibility("public")
	    @Comment("A service to Create, Update, Run, Cancel, End and Fetch task operations.")
/**
 * The ServerSplitTaskService arranges to create, update, and run server-split tasks.
 */
public class ServerSplitTaskService extends AbstractService
  implements IServerSplitTaskService
  {
	
			// Shared by the nested runnables, which log through taskService.logger rather than
			// keeping a logger of their own.
			JazzLog logger = JazzLog.getLog(ServerSplitTaskService.class);
			// Set by RunTaskRunnable for the length of a run and reset to null in its finally
			// block. endTask reads it to interrupt the running phases, so a null value means there
			// is nothing to interrupt.
			private PhaseProgressor currentStateMachine = null;
			// Cached copy of the task this service treats as active. It is replaced by refreshed
			// copies from getFullTask and cleared by removeCurrentActiveTask. RunTaskRunnable also
			// reads and writes it directly through its service reference.
			private IServerSplitTask currentActiveTask = null;
		    // Created only in activate. getCurrentActiveTask(String, String) and
		    // setCurrentActiveTask dereference it, so they throw NullPointerException if called
		    // before activation.
		    private ReadWriteLock lock;

		    @Override
		    public void activate() {
		        lock = new ReentrantReadWriteLock();
		    }

		    
		    // Returns the cached active task. On first use it loads the most recently modified
		    // task with the given source and target URLs in one of the four active states. Once a
		    // task is cached the URLs are ignored: the cached task is refreshed, and if it has
		    // left those states the cache is cleared and null is returned, because the final
		    // return reads the field after clearing it.
		    @Override
		    public IServerSplitTask getCurrentActiveTask(String sourceRepositoryURL, String targetRepositoryURL) throws TeamRepositoryException {
		        if (currentActiveTask == null) {
		            // The write lock covers the repository query that fills the cache. If no
		            // matching task exists the field stays null, and the next call queries again.
		            lock.writeLock().lock();
			        try {
						currentActiveTask = fetchCurrentActiveTask(sourceRepositoryURL, targetRepositoryURL);
		        	} finally {
			            lock.writeLock().unlock();
			        }
		        } else {
			            lock.readLock().lock();
			            try {
				        	// Refetches the cached task so that the state test below sees the
				        	// stored state, not the state of an older copy.
				        	currentActiveTask = getFullTask(currentActiveTask);
			                ServerSplitState currState = currentActiveTask.getState();
				            // Example: a cached task that has reached COMPLETED matches none of
				            // the four states, so the cache is dropped. A task still IN_PROGRESS
				            // skips this block and is returned refreshed.
				            if (currState != ServerSplitState.IN_PROGRESS_LITERAL && currState != ServerSplitState.INITIALIZING_LITERAL && currState != ServerSplitState.NOT_STARTED_LITERAL && currState != ServerSplitState.SUSPENDED_LITERAL) {
				            	// a read lock cannot be upgraded, so it is released while writing
				            	lock.readLock().unlock();
			    		        lock.writeLock().lock();
			        			try {
						            currentActiveTask = null;
								} finally {
							            lock.writeLock().unlock();
							            // Taking the read lock again after releasing the write
							            // lock keeps the outer finally's read unlock balanced.
							            // Without it, that unlock would throw
							            // IllegalMonitorStateException because this thread would
							            // hold no read lock.
							            lock.readLock().lock();
							    }
				        	}
			            } finally {
				            lock.readLock().unlock();
				        }
		        	}
			    return currentActiveTask;
		        }

		    // Returns the cached task without any query or lock. While a run is in progress
		    // (currentlyRunningTask true) the cached copy is returned as is. Otherwise a non-null
		    // cache is refreshed from the repository and stored back.
		    public IServerSplitTask getCurrentActiveTask() throws TeamRepositoryException {
		    	if (currentActiveTask != null && !currentlyRunningTask)
		    			currentActiveTask = getFullTask(currentActiveTask);
				return currentActiveTask;
			}
		    
		    // Clears the cache without taking the lock and hands back the previous value, which
		    // may be null. internalRun calls it when a run ends, and internalDelete calls it when
		    // the deleted task is the cached one.
		    public IServerSplitTask removeCurrentActiveTask() throws TeamRepositoryException {
		    	IServerSplitTask task = currentActiveTask;
		    	currentActiveTask = null;
		    	return task;
			}

		    /**
		     * Sets the guest task as the current active task if there is none, or if the current one is no longer
		     * in an active state and the guest task is not in an active state either.
		     * @param guestTask
		     * @return true if the guest task became the current active task
		     * @throws TeamRepositoryException
		     */
		    private boolean setCurrentActiveTask(IServerSplitTask guestTask) throws TeamRepositoryException {
		    	// With no cached task, the guest is installed whatever its state, and true is
		    	// returned.
		    	if (currentActiveTask == null) {
		            lock.writeLock().lock();
			        try {
						currentActiveTask = guestTask;
		        	} finally {
					    lock.writeLock().unlock();
						}
		        	return true;
		        }
		    	lock.readLock().lock();
		    	try {
		        	// The cached task is refetched before its state is judged, so a task finished
		        	// in another transaction is seen as finished.
		        	currentActiveTask = getFullTask(currentActiveTask);
		            ServerSplitState currState = currentActiveTask.getState();
		            // If the cached task is still in one of the four active states, this block is
		            // skipped and the method falls through to return false, keeping the cached
		            // task in place.
		            if (currState != ServerSplitState.IN_PROGRESS_LITERAL && currState != ServerSplitState.INITIALIZING_LITERAL && currState != ServerSplitState.NOT_STARTED_LITERAL && currState != ServerSplitState.SUSPENDED_LITERAL) {
		            	// a read lock cannot be upgraded, so it is released while writing
		            	lock.readLock().unlock();
			    		lock.writeLock().lock();
		        		try {
		        			// The cache is cleared before the guest is examined. So when the guest
		        			// is refused below, the cache is left null rather than holding the old
		        			// finished task.
		        			currentActiveTask = null;
			            	
			            	// Trace: cached task COMPLETED, guest NOT_STARTED: the cache is
			            	// nulled, the guest matches an active state, and false is returned.
			            	// With a guest in FAILED instead, the guest is installed and true is
			            	// returned.
			            	ServerSplitState guestState = guestTask.getState();
				            if (guestState == ServerSplitState.IN_PROGRESS_LITERAL || guestState == ServerSplitState.INITIALIZING_LITERAL || guestState == ServerSplitState.NOT_STARTED_LITERAL || guestState == ServerSplitState.SUSPENDED_LITERAL) {
				            	// someone else providing a task to become the current active task - refuse to establish this task
				        		return false;
				            }
		            
			    			currentActiveTask = guestTask;
		            	} finally {
			    			lock.writeLock().unlock();
			    			// Returning from inside the inner try still passes through here, so
			    			// the read lock is held again when the outer finally releases it.
			    			lock.readLock().lock();
			    		}
						return true;
			        }
			    } finally {
		    		lock.readLock().unlock();
		    	}			    
		    	return false;
		    }

			// Builds a task handle from the id alone and fetches the complete item through the
			// repository item service.
			@Override
			public IServerSplitTask getTaskById(UUID taskId) throws TeamRepositoryException {
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);		
				IItemHandle itemHandle= IServerSplitTask.ITEM_TYPE.createItemHandle(taskId, null);
				IServerSplitTask task = (IServerSplitTask) itemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
				return task;
			}
				
			// Runs inside one transaction that saves two items. The first is a routed project area
			// whose id is projectAreaId prefixed with the ANALYZE literal and whose target URL is
			// the ANALYZE name. The second is a NOT_STARTED task in PREREQUISITE_CHECK that
			// references it. Because the task's target URL is that name, fetchCurrentActiveTask
			// finds an analyze task only when asked with that name as the target URL.
			@Override
			public IServerSplitTask createAnalyzeProjectTask(final String sourceRepositoryURL, final String projectAreaId, final String projectAreaName) throws TeamRepositoryException {
				  ITransactionService txnService = getService(ITransactionService.class);
				  return txnService.runInTransaction(false, new ITransactionRunnable<IServerSplitTask>() {
						@Override
						public IServerSplitTask run() throws TeamRepositoryException {
					  IRepositoryItemService itemService = getService(IRepositoryItemService.class);
					  IRoutedProjectArea projectAreaWorkingCopy = (IRoutedProjectArea) ServersplitFactory.eINSTANCE.createRoutedProjectArea().getWorkingCopy();
					  projectAreaWorkingCopy.setProjectAreaId(ServerSplitUtils.addPrefixToUUIDString(ServerSplitOperation.ANALYZE_LITERAL.getLiteral(), projectAreaId));
					  projectAreaWorkingCopy.setProjectAreaName(projectAreaName);
					  projectAreaWorkingCopy.setTargetServerURL(ServerSplitOperation.ANALYZE_LITERAL.getName());
					  // The routed project area is saved before the task so that the task can
					  // point at the saved item's handle.
					  projectAreaWorkingCopy = (IRoutedProjectArea) itemService.saveItem(projectAreaWorkingCopy).getWorkingCopy();
		
					  IServerSplitTask task = ServersplitFactory.eINSTANCE.createServerSplitTask();
					  IServerSplitTask workingCopy = (IServerSplitTask) task.getWorkingCopy();
					  workingCopy.setSourceServerURL(sourceRepositoryURL); 
					  workingCopy.setTargetServerURL(ServerSplitOperation.ANALYZE_LITERAL.getName());
					  workingCopy.setOperation(ServerSplitOperation.ANALYZE_LITERAL);
					  workingCopy.setState(ServerSplitState.NOT_STARTED_LITERAL);
					  workingCopy.setPhase(ServerSplitPhase.PREREQUISITE_CHECK_LITERAL);
					  workingCopy.setProjectArea((IRoutedProjectAreaHandle) projectAreaWorkingCopy.getItemHandle());
					  // Creation time is taken from the server clock when the task is built. The
					  // queue queries in this class order by the modified attribute, not by this
					  // field.
					  workingCopy.setCreationTime(new Timestamp(System.currentTimeMillis()));
					  task = itemService.saveItem(workingCopy);
					  if (logger.isDebugEnabled()) 
						  logger.debug(new StringBuilder("createAnalyzeProjectTask() return ").append(task).toString());
					  // A working copy of the saved item is returned, so callers can change and
					  // save it again directly.
					  workingCopy = (IServerSplitTask) task.getWorkingCopy();
					return workingCopy;
					}
				});
		  }	

			
			
			// Builds a new analyze task for the same project as previousTask. It fetches the
			// previous routed project area, takes its id through removePrefixFromUUIDString and
			// adds the ANALYZE prefix. The stored id is therefore built as in
			// createAnalyzeProjectTask. The source URL is carried over from previousTask.
			private IServerSplitTask createAnalyzeProjectTaskFromOtherTask(final IServerSplitTask previousTask) throws TeamRepositoryException {
				  ITransactionService txnService = getService(ITransactionService.class);
				  return txnService.runInTransaction(false, new ITransactionRunnable<IServerSplitTask>() {
						@Override
						public IServerSplitTask run() throws TeamRepositoryException {
					  IRepositoryItemService itemService = getService(IRepositoryItemService.class);
					  IRoutedProjectAreaHandle previousProjectAreaHandle = previousTask.getProjectArea();
					  IRoutedProjectArea previousProjectArea = (IRoutedProjectArea) itemService.fetchItem(previousProjectAreaHandle, IRepositoryItemService.COMPLETE);
					  String projectAreaId = ServerSplitUtils.removePrefixFromUUIDString(previousProjectArea.getProjectAreaId());
					  String projectAreaName = previousProjectArea.getProjectAreaName();

					  IRoutedProjectArea projectAreaWorkingCopy = (IRoutedProjectArea) ServersplitFactory.eINSTANCE.createRoutedProjectArea().getWorkingCopy();
					  projectAreaWorkingCopy.setProjectAreaId(ServerSplitUtils.addPrefixToUUIDString(ServerSplitOperation.ANALYZE_LITERAL.getLiteral(), projectAreaId));
					  projectAreaWorkingCopy.setProjectAreaName(projectAreaName);
					  projectAreaWorkingCopy.setTargetServerURL(ServerSplitOperation.ANALYZE_LITERAL.getName());
					  projectAreaWorkingCopy = (IRoutedProjectArea) itemService.saveItem(projectAreaWorkingCopy).getWorkingCopy();
		
					  String sourceRepositoryURL = previousTask.getSourceServerURL(); 
					  String targetRepositoryURL = ServerSplitOperation.ANALYZE_LITERAL.getName(); 
					  IServerSplitTask task = ServersplitFactory.eINSTANCE.createServerSplitTask();
					  IServerSplitTask workingCopy = (IServerSplitTask) task.getWorkingCopy();
					  workingCopy.setSourceServerURL(sourceRepositoryURL); 
					  workingCopy.setTargetServerURL(targetRepositoryURL);
					  workingCopy.setOperation(ServerSplitOperation.ANALYZE_LITERAL);
					  workingCopy.setState(ServerSplitState.NOT_STARTED_LITERAL);
					  workingCopy.setPhase(ServerSplitPhase.PREREQUISITE_CHECK_LITERAL);
					  // Unlike createAnalyzeProjectTask, the routed area working copy itself is
					  // passed rather than its item handle. This compiles because the item is also
					  // an IRoutedProjectAreaHandle.
					  workingCopy.setProjectArea(projectAreaWorkingCopy);
					  workingCopy.setCreationTime(new Timestamp(System.currentTimeMillis()));
					  task = itemService.saveItem(workingCopy);
					  if (logger.isDebugEnabled())
						  logger.debug(new StringBuilder("createAnalyzeProjectTask() return ").append(task).toString());
					  workingCopy = (IServerSplitTask) task.getWorkingCopy();
					return workingCopy;
					}
				});
		  }	
			
			
			/**
			 * Creates a task that copies the project area from the source repository to the target repository.
			 */
			@Override
			@Deprecated
			  public IServerSplitTask createTask(final String sourceRepositoryURL, final String targetRepositoryURL, final String projectAreaId, final String projectAreaName)
			    throws TeamRepositoryException
			  {
				// Delegates unchanged to createCopyTask, so the two methods produce identical
				// tasks.
				return this.createCopyTask(sourceRepositoryURL, targetRepositoryURL, projectAreaId, projectAreaName);
			  }
			  
				/**
				 * Creates a task that copies the project area from the source repository to the target repository.
				 */
				  @Override
				  public IServerSplitTask createCopyTask(final String sourceRepositoryURL, final String targetRepositoryURL, final String projectAreaId, final String projectAreaName)
				    throws TeamRepositoryException
				  {
					  // Unlike analyze and purge creation, the project area id is stored without
					  // any prefix, and the routed area's target URL is the real target repository
					  // URL. fetchCurrentActiveTask called with these two URLs can therefore find
					  // the task.
					  ITransactionService txnService = getService(ITransactionService.class);
					  return txnService.runInTransaction(false, new ITransactionRunnable<IServerSplitTask>() {
							@Override
							public IServerSplitTask run() throws TeamRepositoryException {
						  IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		
						  IRoutedProjectArea projectAreaWorkingCopy = (IRoutedProjectArea) ServersplitFactory.eINSTANCE.createRoutedProjectArea().getWorkingCopy();
						  projectAreaWorkingCopy.setProjectAreaId(projectAreaId);
						  projectAreaWorkingCopy.setTargetServerURL(targetRepositoryURL);
						  ServerSplitUtils.getProjectAreaHandle(projectAreaId);
						  projectAreaWorkingCopy.setProjectAreaName(projectAreaName);
						  projectAreaWorkingCopy = (IRoutedProjectArea) itemService.saveItem(projectAreaWorkingCopy).getWorkingCopy();
		
						  IServerSplitTask task = ServersplitFactory.eINSTANCE.createServerSplitTask();
						  IServerSplitTask workingCopy = (IServerSplitTask) task.getWorkingCopy();
						  workingCopy.setSourceServerURL(sourceRepositoryURL); 
						  workingCopy.setTargetServerURL(targetRepositoryURL);
						  workingCopy.setState(ServerSplitState.NOT_STARTED_LITERAL);
						  workingCopy.setPhase(ServerSplitPhase.PREREQUISITE_CHECK_LITERAL);
						  workingCopy.setOperation(ServerSplitOperation.COPY_LITERAL);
						  workingCopy.setProjectArea((IRoutedProjectAreaHandle) projectAreaWorkingCopy.getItemHandle());
						  workingCopy.setCreationTime(new Timestamp(System.currentTimeMillis()));
						  task = itemService.saveItem(workingCopy);
						  if (logger.isDebugEnabled()) 
							  logger.debug(new StringBuilder("createCopyTask() return ").append(task).toString());
						  workingCopy = (IServerSplitTask) task.getWorkingCopy();
						return workingCopy;
						}
					});
				  }	

				  
					// Derives a copy task for the project of previousTask and sends it to the
					// given target URL, taking the source URL from previousTask. copyTask, its
					// only caller here, passes only completed analyze tasks.
					private IServerSplitTask createCopyProjectTaskFromOtherTask(final IServerSplitTask previousTask, final String targetRepositoryURL) throws TeamRepositoryException {
						  ITransactionService txnService = getService(ITransactionService.class);
						  return txnService.runInTransaction(false, new ITransactionRunnable<IServerSplitTask>() {
								@Override
								public IServerSplitTask run() throws TeamRepositoryException {
							  IRepositoryItemService itemService = getService(IRepositoryItemService.class);
							  String sourceRepositoryURL = previousTask.getSourceServerURL(); 
							  IRoutedProjectAreaHandle previousProjectAreaHandle = previousTask.getProjectArea();
							  IRoutedProjectArea previousProjectArea = (IRoutedProjectArea) itemService.fetchItem(previousProjectAreaHandle, IRepositoryItemService.COMPLETE);

							  
							  // The previous routed area's stored id goes through
							  // removePrefixFromUUIDString, and the result is stored with no new
							  // prefix, matching how createCopyTask stores ids.
							  String projectAreaId = ServerSplitUtils.removePrefixFromUUIDString(previousProjectArea.getProjectAreaId());
							  String projectAreaName = previousProjectArea.getProjectAreaName();

							  IRoutedProjectArea projectAreaWorkingCopy = (IRoutedProjectArea) ServersplitFactory.eINSTANCE.createRoutedProjectArea().getWorkingCopy();
							  projectAreaWorkingCopy.setProjectAreaId(projectAreaId);
							  projectAreaWorkingCopy.setTargetServerURL(targetRepositoryURL);
							  ServerSplitUtils.getProjectAreaHandle(projectAreaId);
							  projectAreaWorkingCopy.setProjectAreaName(projectAreaName);
							  projectAreaWorkingCopy = (IRoutedProjectArea) itemService.saveItem(projectAreaWorkingCopy).getWorkingCopy();
							
							  IServerSplitTask task = ServersplitFactory.eINSTANCE.createServerSplitTask();
							  IServerSplitTask workingCopy = (IServerSplitTask) task.getWorkingCopy();
							  workingCopy.setSourceServerURL(sourceRepositoryURL); 
							  workingCopy.setTargetServerURL(targetRepositoryURL);
							  workingCopy.setState(ServerSplitState.NOT_STARTED_LITERAL);
							  workingCopy.setPhase(ServerSplitPhase.PREREQUISITE_CHECK_LITERAL);
							  workingCopy.setOperation(ServerSplitOperation.COPY_LITERAL);
							  workingCopy.setProjectArea((IRoutedProjectAreaHandle) projectAreaWorkingCopy.getItemHandle());
							  workingCopy.setCreationTime(new Timestamp(System.currentTimeMillis()));
							  task = itemService.saveItem(workingCopy);
							  if (logger.isDebugEnabled()) 
								  logger.debug(new StringBuilder("createCopyTask() return ").append(task).toString());
							  workingCopy = (IServerSplitTask) task.getWorkingCopy();
							return workingCopy;
							}
						});
					  }	


			  // Mirrors createAnalyzeProjectTask, using the PURGE literal as the id prefix and the
			  // PURGE name as the target URL of both the routed area and the task.
			  @Override
			  public IServerSplitTask createPurgeProjectTask(final String sourceRepositoryURL, final String projectAreaId, final String projectAreaName) throws TeamRepositoryException {
				  ITransactionService txnService = getService(ITransactionService.class);
				  return txnService.runInTransaction(false, new ITransactionRunnable<IServerSplitTask>() {
						@Override
						public IServerSplitTask run() throws TeamRepositoryException {
					  IRepositoryItemService itemService = getService(IRepositoryItemService.class);
					  IRoutedProjectArea projectAreaWorkingCopy = (IRoutedProjectArea) ServersplitFactory.eINSTANCE.createRoutedProjectArea().getWorkingCopy();
					  projectAreaWorkingCopy.setProjectAreaId(ServerSplitUtils.addPrefixToUUIDString(ServerSplitOperation.PURGE_LITERAL.getLiteral(), projectAreaId));
					  projectAreaWorkingCopy.setProjectAreaName(projectAreaName);
					  projectAreaWorkingCopy.setTargetServerURL(ServerSplitOperation.PURGE_LITERAL.getName());
					  projectAreaWorkingCopy = (IRoutedProjectArea) itemService.saveItem(projectAreaWorkingCopy).getWorkingCopy();
		
					  IServerSplitTask task = ServersplitFactory.eINSTANCE.createServerSplitTask();
					  IServerSplitTask workingCopy = (IServerSplitTask) task.getWorkingCopy();
					  workingCopy.setSourceServerURL(sourceRepositoryURL); 
					  workingCopy.setTargetServerURL(ServerSplitOperation.PURGE_LITERAL.getName());
					  workingCopy.setOperation(ServerSplitOperation.PURGE_LITERAL);
					  workingCopy.setState(ServerSplitState.NOT_STARTED_LITERAL);
					  workingCopy.setPhase(ServerSplitPhase.PREREQUISITE_CHECK_LITERAL);
					  workingCopy.setProjectArea((IRoutedProjectAreaHandle) projectAreaWorkingCopy.getItemHandle());
					  workingCopy.setCreationTime(new Timestamp(System.currentTimeMillis()));
					  task = itemService.saveItem(workingCopy);
					  if (logger.isDebugEnabled())
						  logger.debug(new StringBuilder("createPurgeProjectTask() return ").append(task).toString());
					  workingCopy = (IServerSplitTask) task.getWorkingCopy();
					return workingCopy;
					}
				});
			  }	
				
				
				
				// Derives a purge task from previousTask's routed project area and source URL. The
				// id is rebuilt the same way as in createAnalyzeProjectTaskFromOtherTask, but with
				// the PURGE literal.
				private IServerSplitTask createPurgeProjectTaskFromOtherTask(final IServerSplitTask previousTask) throws TeamRepositoryException {
					  ITransactionService txnService = getService(ITransactionService.class);
					  return txnService.runInTransaction(false, new ITransactionRunnable<IServerSplitTask>() {
							@Override
							public IServerSplitTask run() throws TeamRepositoryException {
						  IRepositoryItemService itemService = getService(IRepositoryItemService.class);
						  IRoutedProjectAreaHandle previousProjectAreaHandle = previousTask.getProjectArea();
						  IRoutedProjectArea previousProjectArea = (IRoutedProjectArea) itemService.fetchItem(previousProjectAreaHandle, IRepositoryItemService.COMPLETE);
						  String projectAreaId = ServerSplitUtils.removePrefixFromUUIDString(previousProjectArea.getProjectAreaId());
						  String projectAreaName = previousProjectArea.getProjectAreaName();

						  IRoutedProjectArea projectAreaWorkingCopy = (IRoutedProjectArea) ServersplitFactory.eINSTANCE.createRoutedProjectArea().getWorkingCopy();
						  projectAreaWorkingCopy.setProjectAreaId(ServerSplitUtils.addPrefixToUUIDString(ServerSplitOperation.PURGE_LITERAL.getLiteral(), projectAreaId));
						  projectAreaWorkingCopy.setProjectAreaName(projectAreaName);
						  projectAreaWorkingCopy.setTargetServerURL(ServerSplitOperation.PURGE_LITERAL.getName());
						  projectAreaWorkingCopy = (IRoutedProjectArea) itemService.saveItem(projectAreaWorkingCopy).getWorkingCopy();
		
						  String sourceRepositoryURL = previousTask.getSourceServerURL(); 
						  String targetRepositoryURL = ServerSplitOperation.PURGE_LITERAL.getName(); 
						  IServerSplitTask task = ServersplitFactory.eINSTANCE.createServerSplitTask();
						  IServerSplitTask workingCopy = (IServerSplitTask) task.getWorkingCopy();
						  workingCopy.setSourceServerURL(sourceRepositoryURL); 
						  workingCopy.setTargetServerURL(targetRepositoryURL);
						  workingCopy.setOperation(ServerSplitOperation.PURGE_LITERAL);
						  workingCopy.setState(ServerSplitState.NOT_STARTED_LITERAL);
						  workingCopy.setPhase(ServerSplitPhase.PREREQUISITE_CHECK_LITERAL);
						  workingCopy.setProjectArea(projectAreaWorkingCopy);
						  workingCopy.setCreationTime(new Timestamp(System.currentTimeMillis()));
						  task = itemService.saveItem(workingCopy);
						  if (logger.isDebugEnabled())
							  logger.debug(new StringBuilder("createPurgeProjectTask() return ").append(task).toString());
						  workingCopy = (IServerSplitTask) task.getWorkingCopy();
						return workingCopy;
						}
					});
				  }	


			@Override
				public IServerSplitTask updateTaskState(IServerSplitTask task, ServerSplitState state) throws TeamRepositoryException {
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("request to updateTaskState(").append(task).append(",state=").append(state.getName()).append(")").toString());
				IServerSplitTask latestTask = getFullTask(task);
				IServerSplitTask workingCopy = (IServerSplitTask) latestTask.getWorkingCopy();
				workingCopy.setState(state);
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				IServerSplitTask savedTask = itemService.saveItem(workingCopy);
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("updateTaskState return ").append(savedTask).toString());
				return savedTask;
			}

			@Override
			public IServerSplitTask updateTaskPhase(IServerSplitTask task, ServerSplitPhase phase) throws TeamRepositoryException {
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("request to updateTaskPhase(").append(task).append(",phase=").append(phase).append(")").toString());
				// A null task yields null. A null phase returns the task unchanged without any
				// repository access.
				if (task == null) return null;
				if (phase == null) return task;
				IServerSplitTask latestTask = getFullTask(task);
				IServerSplitTask workingCopy = (IServerSplitTask) latestTask.getWorkingCopy();
				workingCopy.setPhase(phase);
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				workingCopy = itemService.saveItem(workingCopy);
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("updateTaskPhase return ").append(workingCopy).toString());
				return workingCopy;
			}

			@Override
			public IServerSplitTask updateTask(IServerSplitTask task, ServerSplitState state, ServerSplitPhase phase) throws TeamRepositoryException {
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("request to updateTask(").append(task).append(",state=").append(state == null ? null : state.getName()).append(",phase=").append(phase == null ? null : phase.getName()).append(")").toString());
				if (task == null) return null;
				// Example: updateTask(t, null, null) returns t as passed, without refreshing it.
				// updateTask(t, FAILED, null) refetches t and changes only its state.
				if (phase == null && state == null) return task;
				IServerSplitTask latestTask = getFullTask(task);
				IServerSplitTask workingCopy = (IServerSplitTask) latestTask.getWorkingCopy();
				if (state != null) workingCopy.setState(state);
				if (phase != null) workingCopy.setPhase(phase);
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				workingCopy = itemService.saveItem(workingCopy);
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("updateTask return ").append(workingCopy).toString());
				return workingCopy;
			}

			/**
			 * Runs the task in the calling thread and returns when it has finished.
			 */
			@Override
			public void runTask(IServerSplitTask task) throws TeamRepositoryException {
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runtask entry task=").append(task).toString());
				// These assertions run only when the JVM has assertions enabled. In that case a
				// null source URL raises NullPointerException rather than AssertionError.
				assert task.getProjectArea() != null;
				assert !task.getSourceServerURL().isEmpty();
				// internalRun may return without running anything, for example while another run
				// or delete holds currentlyRunningTask. Reaching the next lines does not mean this
				// task ran.
				internalRun(task, true);
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runtask exit task=").append(task).toString());
				// Logged at warn level, so it appears even when debug output is off.
				logger.warn("Server-Split Operation ended."
						+ " Please check the task/activity status for any errors."
						);
			}
			
			
			// Static, so the flag is shared by every instance of this class loaded by the same
			// class loader. internalRun and internalDelete return early while it is true and set
			// it for the length of their work. The no-arg getCurrentActiveTask and endTask read
			// it.
			private static boolean currentlyRunningTask = false;

			// Used by RunTaskRunnable to obtain the helper service that it passes to
			// PhaseProgressor.runNextPhases.
			public IServerSplitHelperService getHelperService() {
				return getService(IServerSplitHelperService.class);
			}


			/**
			 * Runs the task, either in the calling thread or on a single thread executor that is awaited.
			 *
			 * The task runs in a duplicated background TeamServiceContext.
			 *
			 * Tries to set the current active task token. If another task is already running, or the token
			 * cannot be taken, exits immediately.
			 *
			 * @param taskHandle
			 * @param waitForCompletion
			 */
			private void internalRun(IServerSplitTaskHandle taskHandle, boolean waitForCompletion) throws TeamRepositoryException {
				// The task is refetched from its handle, so the run starts from the stored state,
				// not from whatever copy the caller holds.
				IServerSplitTask task = getFullTask(taskHandle);
				IServerSplitTask workTask = (IServerSplitTask) task.getWorkingCopy();
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("internalrun entry task=").append(workTask).toString());
				// A call made while any run or delete is in progress returns silently. Callers
				// such as runTask and startTask cannot tell from the return that nothing ran.
				if (currentlyRunningTask) {
					if (logger.isDebugEnabled()) logger.debug("internal run exit, existing running task somewhere");
					return;
				}
				try {
					currentlyRunningTask = true;
					boolean setAsActiveTask = setCurrentActiveTask(workTask);
					// Refusal happens, for example, when the cached task is still IN_PROGRESS.
					// This early return still passes through the finally block below, which clears
					// the cached task and resets the flag.
					if (!setAsActiveTask) {
						if (logger.isDebugEnabled()) logger.debug(new StringBuilder("internal run exit, existing running task=").append(currentActiveTask).toString());
						return;
					}
					
					// The context is captured here, on the calling thread. RunTaskRunnable then
					// installs it on whichever thread runs it.
					TeamServiceContext bgContext = TeamServiceContext.duplicateContextForBackground();
					
					Runnable runningTask = new RunTaskRunnable(bgContext, this);
					// Both branches block this thread. With true the phases run inline; with false
					// they run on a fresh single-thread executor, and this thread waits for it.
					if (waitForCompletion) {
						runningTask.run();
					} else {
						ExecutorService runTaskWork = Executors.newSingleThreadExecutor();
						runTaskWork.submit(runningTask);
						runTaskWork.shutdown(); // to block new tasks starting.
						try {
							// Waits at most five days. The boolean result of awaitTermination is
							// ignored, so a timeout and a normal finish take the same path
							// afterwards.
							runTaskWork.awaitTermination(5, TimeUnit.DAYS);
						} catch (InterruptedException e1) {
							// An interrupt is logged and swallowed, and control continues to the
							// finally block as after a normal finish.
							logger.warn("ServerSplit task in progress interruption during process activities: ", e1);
							e1.printStackTrace();
						}
					}
					
				} catch (Exception e1) {
					// Any exception, including a TeamRepositoryException from
					// setCurrentActiveTask, is logged and rethrown wrapped in a new
					// TeamRepositoryException.
					logger.warn("ServerSplit task in progress exception during process activities: ", e1);
					e1.printStackTrace();
					throw new TeamRepositoryException(e1);
				} finally {
					try {
						// Every exit from the try passes here, so when internalRun leaves, the
						// cached active task has been cleared and the flag reset.
						IServerSplitTask lastTask = removeCurrentActiveTask();
						if (logger.isDebugEnabled()) logger.debug(new StringBuilder("internalrun run removed (as current) task=").append(lastTask).toString());
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
					currentlyRunningTask = false;
				}
				if (logger.isDebugEnabled()) logger.debug("internal run, exit");
			}


	// Carries the background context and the owning service to the thread that runs the phases. It
	// works on the service's currentActiveTask field rather than on a task of its own.
	private static class RunTaskRunnable implements Runnable {
		TeamServiceContext context;
		ServerSplitTaskService taskService;
		
		public RunTaskRunnable(TeamServiceContext context, ServerSplitTaskService taskService){
			this.context = context;
			this.taskService = taskService;
		}
		
		@Override
		public void run() {
			if (taskService.logger.isDebugEnabled()) taskService.logger.debug(new StringBuilder("internal runIn, entry start TaskRunnable.run thread:").append(Thread.currentThread()).toString());
			// The thread's current context is saved so the finally block can restore it. This
			// matters when the runnable runs inline on the caller's thread.
			TeamServiceContext current = TeamServiceContext.getCurrent();
			try {
				TeamServiceContext.setCurrent(context);
				if (taskService.logger.isDebugEnabled()) taskService.logger.debug("internal run, started running task somewhere");
				IServerSplitHelperService helperService = taskService.getHelperService();
				if (taskService.logger.isDebugEnabled()) taskService.logger.debug(new StringBuilder("internal run, current active task=").append(taskService.currentActiveTask).toString());

				// With no cached task there is nothing to run, and only the logging below happens.
				if (taskService.currentActiveTask != null) {
					// A new PhaseProgressor is built for every run and published in
					// currentStateMachine so that endTask can interrupt it.
					taskService.currentStateMachine = new PhaseProgressor(taskService.currentActiveTask);
					if (taskService.logger.isDebugEnabled()) taskService.logger.debug(new StringBuilder("internal run, phase state machine=").append(taskService.currentStateMachine).toString());
					boolean success = true;
					try {
						// The boolean from runNextPhases is only logged. The task's outcome is
						// read back from the repository on the next line.
						success = taskService.currentStateMachine.runNextPhases(helperService);
						if (taskService.logger.isDebugEnabled()) taskService.logger.debug(new StringBuilder("internal run, state machine phase success=").append(success).toString());
						// Refreshing the cached task picks up the state and phase changes saved
						// while the phases ran.
						taskService.currentActiveTask = taskService.getFullTask(taskService.currentActiveTask);
					} catch (Throwable t) {
						t.printStackTrace();
						success = false;
						if (taskService.logger.isDebugEnabled()) taskService.logger.debug(new StringBuilder("runningPhases returned a throwable, set to success=false and state=FAILED for task = ").append(taskService.currentActiveTask).toString(), t);
						// Any Throwable from the phases marks the stored task FAILED and caches
						// the saved copy. If that update itself throws, the outer catch only
						// prints the trace.
						taskService.currentActiveTask = taskService.updateTaskState(taskService.currentActiveTask , ServerSplitState.FAILED_LITERAL);
					}
					if (taskService.logger.isDebugEnabled()) taskService.logger.debug(new StringBuilder("internal run, latest task=").append(taskService.currentActiveTask).toString());
				}
				if (taskService.logger.isDebugEnabled()) taskService.logger.debug(new StringBuilder("internalrun run stopped task=").append(taskService.currentActiveTask).toString());
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				// The previous context is restored and currentStateMachine is cleared on every
				// path, so a later endTask finds nothing to interrupt.
				TeamServiceContext.setCurrent(current);
				taskService.currentStateMachine = null;
				if (taskService.logger.isDebugEnabled()) taskService.logger.debug("internal runIn, exit stopped running task somewhere");
			}		
			if (taskService.logger.isDebugEnabled()) taskService.logger.debug(new StringBuilder("internal runIn, exit stopped TaskRunnable.run thread:").append(Thread.currentThread()).toString());
		}
	}

			// Follows the same pattern as internalRun, but for deletion. It returns silently while
			// currentlyRunningTask is set, holds the flag during the delete, and runs
			// DeleteTaskRunnable inline or on a single-thread executor that it waits on. It
			// touches the cached task only when that task is the one being deleted.
			private void internalDelete(IServerSplitTaskHandle taskHandle, boolean waitForCompletion) throws TeamRepositoryException {
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("internal delete entry taskHandle=").append(taskHandle).toString());
				IServerSplitTask task = getFullTask(taskHandle);
				IServerSplitTask workTask = (IServerSplitTask) task.getWorkingCopy();
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("internal delete entry task=").append(workTask).toString());
				if (currentlyRunningTask) {
					if (logger.isDebugEnabled()) logger.debug("internal delete exit, existing running task somewhere");
					return;
				}
				try {
					currentlyRunningTask = true;
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("internal delete check existing current active task=").append(currentActiveTask).toString());
					// sameItemId compares item ids only, so a stale cached copy of the same task
					// still matches and is dropped before its items are deleted.
					if (currentActiveTask != null && currentActiveTask.sameItemId(taskHandle)) {
						if (logger.isDebugEnabled()) logger.debug("internal delete existing running task is same task");
						removeCurrentActiveTask();
					}
					
					TeamServiceContext bgContext = TeamServiceContext.duplicateContextForBackground();
					
					Runnable deleteTask = new DeleteTaskRunnable(bgContext, this, taskHandle);
					if (waitForCompletion) {
						deleteTask.run();
					} else {
						ExecutorService deleteTaskWork = Executors.newSingleThreadExecutor();
						deleteTaskWork.submit(deleteTask);
						deleteTaskWork.shutdown(); // to block new tasks starting.
						try {
							// As in internalRun, the wait is capped at five days and its result is
							// ignored.
							deleteTaskWork.awaitTermination(5, TimeUnit.DAYS);
						} catch (InterruptedException e1) {
							logger.warn("ServerSplit task delete interruption exception: ", e1);
							e1.printStackTrace();
						}
					}
					
				} catch (Exception e1) {
					logger.warn("ServerSplit task delete exception: ", e1);
					e1.printStackTrace();
					throw new TeamRepositoryException(e1);
				} finally {
					// Only the flag is reset here. The cached active task is left alone unless it
					// was removed above.
					currentlyRunningTask = false;
					if (logger.isDebugEnabled()) logger.debug("internal delete, exit");
				}
			}

	// Deletes a finished task and, depending on how it finished, the items it produced. Tasks in
	// any other state are left untouched.
	private static class DeleteTaskRunnable implements Runnable {
		TeamServiceContext context;
		ServerSplitTaskService taskService;
		IServerSplitTaskHandle taskHandle;
		
		public DeleteTaskRunnable(TeamServiceContext context, ServerSplitTaskService taskService, IServerSplitTaskHandle taskHandle){
			this.context = context;
			this.taskService = taskService;
			this.taskHandle = taskHandle;
		}
		
		@Override
		public void run() {
			if (taskService.logger.isDebugEnabled()) taskService.logger.debug(new StringBuilder("internal delete, entry start TaskRunnable.run thread:").append(Thread.currentThread()).toString());
			TeamServiceContext current = TeamServiceContext.getCurrent();
			try {
				TeamServiceContext.setCurrent(context);
				if (taskService.logger.isDebugEnabled()) taskService.logger.debug("internal delete, started running task somewhere");
				IRepositoryItemService itemService = taskService.getService(IRepositoryItemService.class);
				// The task is refetched so that the state check uses the stored state rather than
				// the caller's copy.
				IServerSplitTask lastTask = taskService.getFullTask(taskHandle);
				ServerSplitState state = lastTask.getState();
				// Example: a COMPLETED task loses its activities and itself but keeps its routed
				// items and routed project area. A FAILED or CANCELLED task also loses the routed
				// items tied to its routed project area, and that area itself. A NOT_STARTED task
				// is not deleted at all.
				boolean success = state == ServerSplitState.COMPLETED_LITERAL;
				boolean failure = state == ServerSplitState.FAILED_LITERAL
								|| state == ServerSplitState.CANCELLED_LITERAL;
				if (failure || success) {
					IRoutedProjectAreaHandle routedProjectHandle = lastTask.getProjectArea();
					List<IServerSplitActivityHandle> activitiesHandles = lastTask.getActivities();
					for (IServerSplitActivityHandle activityHandle : activitiesHandles) {
						if (failure) {
							IServerSplitActivity activity = (IServerSplitActivity) itemService.fetchItem(activityHandle, IRepositoryItemService.COMPLETE);
							List<IRoutedItemHandle> routedItemHandles = activity.getItems();
							for (IRoutedItemHandle routedItemHandle : routedItemHandles) {
								IRoutedItem routedItem = (IRoutedItem) itemService.fetchItem(routedItemHandle, IRepositoryItemService.COMPLETE);
								// if routed items are associated with the same target project area, remove it.
								if (routedItem.getProjectArea().equals(routedProjectHandle)) {
									// Routed items whose project area is a different handle are
									// kept, even though the activity they hang off is deleted.
									itemService.deleteItemInTxn(routedItemHandle);
								}
							}
						}
						// Each activity is deleted after its routed items, whether the task
						// succeeded or failed.
						itemService.deleteItemInTxn(activityHandle);
					}
					if (failure) {
						itemService.deleteItemInTxn(routedProjectHandle);
					}
					// The task itself is deleted last, after the items it refers to.
					itemService.deleteItemInTxn(taskHandle);
				}
			} catch (Throwable t) {
				// Errors are printed and not rethrown, so deleteTask returns normally even when
				// some of the deletes did not happen.
				t.printStackTrace();
			} finally {
				TeamServiceContext.setCurrent(current);
				if (taskService.logger.isDebugEnabled()) taskService.logger.debug("internal delete, exit stopped");
			}		
			if (taskService.logger.isDebugEnabled()) taskService.logger.debug(new StringBuilder("internal delete, exit stopped TaskRunnable.run thread:").append(Thread.currentThread()).toString());
		}
	}


			/**
			 * 
			 * Runs the task that is in a running state, if there is one and tasks are not suspended.
			 * @return the running|initializing task, or null if there isn't one
			 * @throws TeamRepositoryException 
			 */
			public IServerSplitTask kickStartRunningTasksIfAny() throws TeamRepositoryException {
				// Any task with state value 5 blocks every automatic start, here and in
				// runQueuedTasks and startQueuedTasks.
				if (this.areTasksSuspended()) {
					if (logger.isDebugEnabled()) logger.debug("kickStartTasksIfAny()- Tasks are suspended.");
					return null;
				}
				
			    // Only tasks already holding state value 1 or 2 are considered. Tasks with value
			    // 0, which getNextInQueueTask looks for, are never picked here.
			    IServerSplitTask supposedRunningTask = getSupposedRunningTask();
				if (supposedRunningTask != null) {
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("kickStartTasksIfAny()- supposedRunningTask=").append(supposedRunningTask).toString());
					// runTask blocks until the phases end. The task returned below is the copy
					// fetched before the run, so its state may be out of date.
					runTask(supposedRunningTask);
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("kickStartTasksIfAny() ran task exit- supposedRunningTask=").append(supposedRunningTask).toString());
					return supposedRunningTask;
				}
				if (logger.isDebugEnabled()) logger.debug("runQueuedTasksIfAny()- exiting with null");
				return null;
			}

			/**
			 * 
			 * Runs the task in a running state if there is one, otherwise the next not_started state task, if there is one
			 * @return the run task, or null if there wasn't one
			 * @throws TeamRepositoryException 
			 */
			@Override
			public IServerSplitTask runQueuedTasks() throws TeamRepositoryException {
				if (this.areTasksSuspended()) {
					if (logger.isDebugEnabled()) logger.debug("runQueuedTasksIfAny()- Tasks are suspended.");
					return null;
				}
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny()- currentActiveTask=").append(currentActiveTask).toString());
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny()- currentRunningTask?=").append(currentlyRunningTask).toString());
				// A task with state value 1 or 2 takes priority over a queued task with value 0.
				IServerSplitTask supposedRunningTask = getSupposedRunningTask();
				if (supposedRunningTask != null) {
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny()- supposedRunningTask=").append(supposedRunningTask).toString());
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny()- supposedRunningTask==currentActiveTask").append(supposedRunningTask.equals(currentActiveTask)).toString());
					runTask(supposedRunningTask);
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny() exit- supposedRunningTask=").append(supposedRunningTask).toString());
					return supposedRunningTask;
				}
				IServerSplitTask queuedNextTask = getNextInQueueTask();
				if (queuedNextTask != null) {
						if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny()- queuedNextTask=").append(queuedNextTask).toString());
						// runTask blocks, so the query that follows runs after this task's phases
						// have ended. It can find any task that now holds state value 1 or 2, this
						// one or another.
						runTask(queuedNextTask);
						if (logger.isDebugEnabled()) logger.debug("runQueuedTasksIfAny()- ran queuedNextTask");
						supposedRunningTask = getSupposedRunningTask();
						if (supposedRunningTask != null) {
							if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny() exit- now runningTask=").append(supposedRunningTask).toString());
							return supposedRunningTask;					
						}
						if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny() exit- now queuedNextTask=").append(queuedNextTask).toString());
						// If no task holds those values after the run, the queued task is returned
						// as it was fetched before it ran.
						return queuedNextTask;
					}
				if (logger.isDebugEnabled()) logger.debug("runQueuedTasksIfAny()- exiting with null");
				return null;
			}

			/**
			 * 
			 * Starts the task in a running state if there is one, otherwise the next not_started state task, if there is one
			 * @return the started task, or null if there wasn't one
			 * @throws TeamRepositoryException 
			 */
			@Override
			public IServerSplitTask startQueuedTasks() throws TeamRepositoryException {
				if (this.areTasksSuspended()) {
					if (logger.isDebugEnabled()) logger.debug("runQueuedTasksIfAny() exit- Tasks are suspended.");
					return null;
				}
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny()- currentActiveTask=").append(currentActiveTask).toString());
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny()- currentRunningTask?=").append(currentlyRunningTask).toString());
				IServerSplitTask supposedRunningTask = getSupposedRunningTask();
				if (supposedRunningTask != null) {
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny()- supposedRunningTask=").append(supposedRunningTask).toString());
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny()- supposedRunningTask==currentActiveTask").append(supposedRunningTask.equals(currentActiveTask)).toString());
					// startTask still waits for the phases to end, because internalRun waits on
					// its executor. This method therefore blocks as long as runQueuedTasks does.
					startTask(supposedRunningTask);
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny()- exit - supposedRunningTask=").append(supposedRunningTask).toString());
					return supposedRunningTask;
				}
				IServerSplitTask queuedNextTask = getNextInQueueTask();
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny()- queuedNextTask=").append(queuedNextTask).toString());
					if (queuedNextTask != null) {
						final IServerSplitTask fNextInQueueTask = queuedNextTask;
						startTask(fNextInQueueTask);
						if (logger.isDebugEnabled()) logger.debug("runQueuedTasksIfAny()- ran queuedNextTask");
						supposedRunningTask = getSupposedRunningTask();
						if (supposedRunningTask != null) {
							if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny() exit- now runningTask=").append(supposedRunningTask).toString());
							return supposedRunningTask;					
						}
						if (logger.isDebugEnabled()) logger.debug(new StringBuilder("runQueuedTasksIfAny() exit - now queuedNextTask=").append(queuedNextTask).toString());
						return queuedNextTask;
					}
				if (logger.isDebugEnabled()) logger.debug("runQueuedTasksIfAny()- exiting with null");
				return null;
			}

			
			// Finds the most recently modified task whose raw state value is 1 or 2 and fetches it
			// completely. The filter ignores source and target URLs, so a task for any repository
			// pair qualifies.
			private IServerSplitTask getSupposedRunningTask() throws TeamRepositoryException {
			    BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
				// These raw values are written as literal numbers, whereas tasksInState uses
				// ServerSplitState.getValue(). A change to the enum's values would leave these
				// queries unchanged.
				IPredicate statePredicate = queryModel.state()._eq(1);
				statePredicate = statePredicate._or(queryModel.state()._eq(2));
			
				IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
				query.filter(statePredicate);
				query.orderByDsc(queryModel.modified());
				query.setResultLimit(1); // only interested in one though...
				IQueryService queryService = getService(IQueryService.class);
				// Only result[0] is ever read from the returned handles.
				IItemHandle[] result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512).handlesAsArray();
				if (result != null && result.length > 0) {
					IRepositoryItemService itemService = getService(IRepositoryItemService.class);
					IItemHandle taskHandle = result[0];
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("getSupposedRunningTask()- taskId=").append(taskHandle.getItemId()).toString());
					IServerSplitTask task = (IServerSplitTask) itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);
					return task;
				}
				return null;
			}
			
			// Returns true when any task has raw state value 5, whatever its URLs. The fetched
			// handle is used only for the debug message.
			private boolean areTasksSuspended() throws TeamRepositoryException {
			    BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
				IPredicate statePredicate = queryModel.state()._eq(5);
			
				IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
				query.filter(statePredicate);
				query.orderByDsc(queryModel.modified());
				query.setResultLimit(1); // only interested in one though...
				IQueryService queryService = getService(IQueryService.class);
				IItemHandle[] result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512).handlesAsArray();
				if (result != null && result.length > 0) {
					IItemHandle taskHandle = result[0];
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("areTasksSuspended()- suspended taskId=").append(taskHandle.getItemId()).toString());
				}
				if (result != null && result.length > 0)
					return true;
				return false;
			}
			
			// Unlike the other queries, this one has no result limit and filters on
			// state.getValue(). Null handles and items that fetch as null are skipped, and an
			// empty list, never null, is returned when nothing matches.
			private List<IServerSplitTask> tasksInState(ServerSplitState state ) throws TeamRepositoryException {
			    BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
				IPredicate statePredicate = queryModel.state()._eq(state.getValue());
			
				IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
				query.filter(statePredicate);
				query.orderByDsc(queryModel.modified());
				IQueryService queryService = getService(IQueryService.class);
				IItemHandle[] result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512).handlesAsArray();
				if (result != null && result.length > 0) {
					List<IServerSplitTask> tasks = new ArrayList<IServerSplitTask>(result.length);
					IRepositoryItemService itemService = getService(IRepositoryItemService.class);
					for(IItemHandle taskHandle : result) {
						if (taskHandle != null) {
							IServerSplitTask task = (IServerSplitTask) itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);	
							if (task != null) {
								tasks.add(task);
							}
						}
					}			  
					return tasks;
				}
				return new ArrayList<IServerSplitTask>(0);
			}
			
			// Picks the most recently modified task with state value 0. Among several waiting
			// tasks, the one with the newest modification runs first, not the one created
			// earliest.
			private IServerSplitTask getNextInQueueTask() throws TeamRepositoryException {
			    BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
				IPredicate statePredicate = queryModel.state()._eq(0);
			
				IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
				query.filter(statePredicate);
				query.orderByDsc(queryModel.modified());
				query.setResultLimit(1); // only interested in one though...
				IQueryService queryService = getService(IQueryService.class);
				IItemHandle[] result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512).handlesAsArray();
				if (result != null && result.length > 0) {
					IRepositoryItemService itemService = getService(IRepositoryItemService.class);
					IItemHandle taskHandle = result[0];
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("getNextInQueueTask()- taskId=").append(taskHandle.getItemId()).toString());
					IServerSplitTask task = (IServerSplitTask) itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);
					return task;
				}
				return null;
			}

			/**
			 * Brings in a task from the repository
			 * @param taskHandle
			 * @throws TeamRepositoryException
			 */
			private IServerSplitTask getFullTask(IServerSplitTaskHandle taskHandle) throws TeamRepositoryException {
				// Every refresh in this class goes through here. A full task can be passed as
				// well, since a task is also its own handle.
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				IServerSplitTask task = (IServerSplitTask) itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);
				return task;
			}

			/**
			 * For a specified source and target repository, return the most recently modified active task.  If there are no tasks at all in the required
			 * active states, then return null
			 * @param sourceRepositoryURL 
			 * @param targetRepositoryURL 
			 * @throws TeamRepositoryException 
			 */
		    private IServerSplitTask fetchCurrentActiveTask(String sourceRepositoryURL, String targetRepositoryURL) throws TeamRepositoryException {
			    BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
				// Both URLs must match exactly, and the state must be one of the raw values 0, 1,
				// 2 or 5. The newest by modification wins.
				IPredicate predicate = queryModel.sourceServerURL()._eq(sourceRepositoryURL);
				predicate = predicate._and(queryModel.targetServerURL()._eq(targetRepositoryURL));
				IPredicate statePredicate = queryModel.state()._eq(0);
				statePredicate = statePredicate._or(queryModel.state()._eq(1));
				statePredicate = statePredicate._or(queryModel.state()._eq(2));
				statePredicate = statePredicate._or(queryModel.state()._eq(5));
				predicate=predicate._and(statePredicate);
				
				IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
				query.filter(predicate);
				query.orderByDsc(queryModel.modified());
				query.setResultLimit(1); // only interested in one though...
				IQueryService queryService = getService(IQueryService.class);
				IItemHandle[] result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512).handlesAsArray();
				if (result != null && result.length > 0) {
					IRepositoryItemService itemService = getService(IRepositoryItemService.class);
					IItemHandle taskHandle = result[0];
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("fetchCurrentActiveTask()- taskId=").append(taskHandle.getItemId()).toString());
					IServerSplitTask task = (IServerSplitTask) itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);
					return task;
				}
				return null;
			}


			/**
			 * Sets the task to the "Cancelled" state.
			 */
			@Override
			public void cancelTask(IServerSplitTask task) throws TeamRepositoryException {
				// A null task is ignored. Any other task is marked CANCELLED through
				// updateTaskState, which refetches it first, whatever its current state. Running
				// phases are not interrupted here; endTask does that.
				if (task != null) {
					updateTaskState(task, ServerSplitState.CANCELLED_LITERAL);
				}
			}


			/**
			 * Creates and runs a purge task for the project area of the given completed task.
			 */
			@Override
			public void purgeTask(IServerSplitTask task) throws TeamRepositoryException {
				if (task == null) return;
				if (task.getOperation() == ServerSplitOperation.COPY_LITERAL && task.getOperation() == ServerSplitOperation.ANALYZE_LITERAL) {
					if (task.getState() != ServerSplitState.COMPLETED_LITERAL) return; // nothing done!
	
					IServerSplitTask taskWorkingCopy = createPurgeProjectTaskFromOtherTask(task);
					internalRun(taskWorkingCopy, false);
				}
			}


			/**
			 * Creates and runs an analyze task for the project area of the given completed task.
			 */
			@Override
			public void analyzeTask(IServerSplitTask task) throws TeamRepositoryException {
				// Only a COMPLETED task, of any operation, is turned into a new analyze task. Any
				// other state returns without doing anything.
				if (task == null) return;
				if (task.getState() != ServerSplitState.COMPLETED_LITERAL) return; // nothing done!
				IServerSplitTask taskWorkingCopy = createAnalyzeProjectTaskFromOtherTask(task);
				// internalRun with false still blocks until the new task's phases end. If another
				// run holds the flag it runs nothing, and the new task stays stored as
				// NOT_STARTED.
				internalRun(taskWorkingCopy, false);
			}
			
			/**
			 * Creates and runs a copy task to the target repository for the project area of the given completed analyze task.
			 */
			@Override
			public void copyTask(IServerSplitTask task, String targetRepositoryURL) throws TeamRepositoryException {
				if (task == null) return;
				// Only a completed analyze task leads to a copy. The new copy task takes its
				// source URL from that task and its target URL from the argument.
				if (task.getOperation() != ServerSplitOperation.ANALYZE_LITERAL) return; // nothing done!
				if (task.getState() != ServerSplitState.COMPLETED_LITERAL) return; // nothing done!
				IServerSplitTask taskWorkingCopy = createCopyProjectTaskFromOtherTask(task, targetRepositoryURL);
				internalRun(taskWorkingCopy, false);
			}

			/**
			 * Starts the task on a separate executor thread and waits for it.
			 */
			@Override
			public void startTask(IServerSplitTask task) throws TeamRepositoryException {
				// Despite the executor, the caller waits: internalRun(task, false) awaits
				// termination for up to five days before the started message is logged.
				if (logger.isDebugEnabled()) logger.debug(new StringBuilder("startTask entry task=").append(task).toString());
				if (task != null) {
					assert task.getProjectArea() != null;
					assert !task.getSourceServerURL().isEmpty();
					
					internalRun(task, false);
					logger.warn("Server-Split Operation started."
							+ " Please check the task/activity status for activity and any errors."
							);
					if (logger.isDebugEnabled()) logger.debug(new StringBuilder("startTask exit task=").append(task).toString());
				} else {
					if (logger.isDebugEnabled()) logger.debug("startTask exit, null task, Server-Split Operation not started");
				}
			}


			/**
			 * End the task - cancels it if it has not finished, and interrupts it if it is the task currently running.
			 * @param task
			 * @throws TeamRepositoryException 
			 */
			@Override
			public void endTask(IServerSplitTask task) throws TeamRepositoryException {
				if (task != null) {
					// Uses the state of the copy passed in. Only FAILED, CANCELLED and COMPLETED
					// skip the cancel.
					ServerSplitState state = task.getState();
					if (state != ServerSplitState.FAILED_LITERAL && state != ServerSplitState.CANCELLED_LITERAL && state != ServerSplitState.COMPLETED_LITERAL) {
						cancelTask(task);
					}
					// Interruption needs three conditions at once: the passed task equals the
					// cached one, a run holds the flag, and RunTaskRunnable has published its
					// PhaseProgressor. Otherwise only the state change happens.
					if (task.equals(currentActiveTask)) {
						if (currentlyRunningTask) {
							if (currentStateMachine != null) {
								currentStateMachine.interruptRunningTask();
							}
						}
					}
				}
			}


			@Override
			public void deleteTask(IServerSplitTask task) throws TeamRepositoryException {
				if (task != null) {
					// internalDelete is asked not to run inline, but it waits on its executor, so
					// this call blocks until the delete ends. It does nothing while a run holds
					// the flag.
					internalDelete(task, false);
				}
			}


		    /**
		     * Suspend the task, or all not started, initializing and in progress tasks
		     */
			@Override
			public void suspendTask(IServerSplitTask task) throws TeamRepositoryException {
				// ALL_TASKS_FOR_SUSPENSION is compared by identity, so only that exact object
				// selects the bulk path.
				if (task != ALL_TASKS_FOR_SUSPENSION)
					updateTaskState(task, ServerSplitState.SUSPENDED_LITERAL);
				else {
					// The bulk path suspends every task with raw state 0, 1 or 2 one by one
					// through the single-task path. It only changes stored state and does not
					// interrupt a run in progress.
					List<IServerSplitTask> tasks = fetchTasksToSuspend();
					if (tasks != null) {
						for (IServerSplitTask suspendTask : tasks) {
							if (suspendTask != null)
								suspendTask(suspendTask);
						}
					}
				}
			}
			
			// Builds the same kind of query as tasksInState, but over three raw state values at
			// once and without a result limit. An empty list is returned when nothing matches.
			private List<IServerSplitTask> fetchTasksToSuspend() throws TeamRepositoryException {
			    BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
				IPredicate statePredicate = queryModel.state()._eq(0);
				statePredicate = statePredicate._or(queryModel.state()._eq(1));
				statePredicate = statePredicate._or(queryModel.state()._eq(2));
			
				IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
				query.filter(statePredicate);
				query.orderByDsc(queryModel.modified());
				IQueryService queryService = getService(IQueryService.class);
				IItemHandle[] result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512).handlesAsArray();
				if (result != null && result.length > 0) {
					List<IServerSplitTask> tasks = new ArrayList<IServerSplitTask>(result.length);
					IRepositoryItemService itemService = getService(IRepositoryItemService.class);
					for(IItemHandle taskHandle : result) {
						if (taskHandle != null) {
							IServerSplitTask task = (IServerSplitTask) itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);	
							if (task != null) {
								tasks.add(task);
							}
						}
					}			  
					return tasks;
				}
				return new ArrayList<IServerSplitTask>(0);
			}
			
			
			/**
			 * Resume the task, or all suspended tasks, by correcting their state for resuming,
			 * and then start any queued task.
			 */
			@Override
			public void resumeTask(IServerSplitTask task) throws TeamRepositoryException {
			    
			        // Each suspended task is resumed through the single-task path, which itself
			        // ends by calling startQueuedTasks. The bulk path therefore calls
			        // startQueuedTasks once per task, plus once more at the end.
			        if (task == ALL_TASKS_FOR_SUSPENSION) {
			        	List<IServerSplitTask> tasks = tasksInState(ServerSplitState.SUSPENDED_LITERAL);
	
						for (IServerSplitTask suspendedTask : tasks) {
							if (suspendedTask != null) {
								resumeTask(suspendedTask);
							}
						}
			        } else {
			        	// PhaseProgressor.correctStateForResuming decides the state to resume
			        	// into. The task is saved only when that state differs from the state of
			        	// the copy passed in.
			        	ServerSplitState resumedState = PhaseProgressor.correctStateForResuming(task);
			        	if (resumedState != task.getState()) {
			        		updateTaskState(task, resumedState);
			        	}
		        }
			        // to be sure, try starting any queued item... if any
		    		startQueuedTasks();

		        
		    }


			// Looks up the cache through the IPLEEnablementCacheProvider service on each call
			// instead of keeping a reference.
			private PLEEnablementCache getPLEEnablementCache() {
			    return getService(IPLEEnablementCacheProvider.class).getPLEEnablementCache();
			}


  }
