/*
 * Drives one server split task through a fixed sequence of phases and records progress in the
 * repository after each step. The constructor picks an IPhaseOperator according to the task's
 * operation, and runNextPhases calls that operator once per phase. Each step re-fetches the task,
 * runs the phase, re-fetches again, and saves the next phase only if the step succeeded and the
 * stored state did not change meanwhile. The task handle is the only shared state, and the
 * repository copy is the source of truth between calls. correctStateForResuming maps a suspended
 * task's phase back to the state in which that phase runs.
 */
package com.ibm.team.serversplit.task.operations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.IServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.ServerSplitOperation;
import com.ibm.team.serversplit.common.model.ServerSplitPhase;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;
import com.ibm.team.serversplit.service.internal.ServerSplitTaskService;

/**
 * Holds no progress of its own; every call reads the current state and phase from the stored task,
 * so a fresh instance can resume a task part way through.
 */
public class PhaseProgressor {
      
   /**
    * Performs the work of each phase; chosen once in the constructor and null when the operation
    * is not copy, purge or analyze.
    */
   IPhaseOperator     operator;
   
   /**
    * Used only to fetch the latest stored version of the task; the task object passed to the
    * constructor is never read again after construction.
    */
   IServerSplitTaskHandle taskHandle;
   
   /**
    * Messages go to the log category of ServerSplitTaskService, not of this class, so debug output
    * must be enabled for that class.
    */
   JazzLog logger = JazzLog.getLog(ServerSplitTaskService.class);
   
   /**
    * Only the operation is read from the task here; state and phase are read again from the
    * repository on every run.
    */
   public PhaseProgressor(
         IServerSplitTask task
      ) {
      this.taskHandle = task;
      ServerSplitOperation oper = task.getOperation();
      // Operations are compared by identity against the enum literals, and the first match wins;
      // for any other operation the operator field keeps its default of null.
      if (oper == ServerSplitOperation.COPY_LITERAL) {
         this.operator = new CopyPhaseOperator(task);
      } else if (oper == ServerSplitOperation.PURGE_LITERAL) {
         this.operator = new PurgePhaseOperator(task);
      } else if (oper == ServerSplitOperation.ANALYZE_LITERAL) {
         this.operator = new AnalyzePhaseOperator(task);
      } // else the operator stays null
      if (logger.isDebugEnabled()) {
         logger.debug("created Phase Progressor for +" + oper + " for task:" + task);
      }
   }
   
   /**
    * Passes the request straight to the operator and returns its answer; no task state is read or
    * saved here.
    */
   public boolean interruptRunningTask() throws TeamRepositoryException 
   {
      if (logger.isDebugEnabled()) {
         logger.debug("interrupt Phase Progressor");
      }
      return operator.interruptRunningTask();
   }
   
   
   /**
    * Runs from the stored phase through every later phase until one fails, the stored state
    * changes, or validation on the target completes the task.
    */
   public boolean runNextPhases(IServerSplitHelperService helper)
         throws TeamRepositoryException 
      {
      return this.runNextPhases(false, helper);
   }
   
   /**
    * Runs at most one phase and then returns. Starting from NOT_STARTED, it moves the task to
    * INITIALIZING and runs only the prerequisite check.
    */
   public boolean runNextPhase(IServerSplitHelperService helper)
         throws TeamRepositoryException 
      {
      return this.runNextPhases(true, helper);
   }
   
   /**
    * Returns the result of the last operator call made, or false if no phase matched. Example: a
    * task stored as INITIALIZING with phase PROCESS_ACTIVITIES fails the INITIALIZING phase tests
    * and is not IN_PROGRESS either, so no operator runs and false is returned.
    */
   public boolean runNextPhases(boolean singleStepOnly, IServerSplitHelperService helper) 
         throws TeamRepositoryException {
      if (logger.isDebugEnabled()) {
         logger.debug("runNextPhases Phase Progressor");
      }
      try {
          // Stays false unless an operator call runs, so a task that is already COMPLETED,
          // SUSPENDED, CANCELLED or FAILED on entry returns false.
          boolean success = false;
          // Set after each step when the freshly fetched state differs from the state the step was
          // started under; it ends the run even when the step succeeded.
          boolean stateChange = false;
          IRepositoryItemService itemService = helper.getItemService();
      
          // The state and phase are taken from the repository rather than from the constructor's
          // task, so changes made by earlier runs are honoured.
          IServerSplitTask latestTask = getFullTask(this.taskHandle, itemService);
          
          ServerSplitPhase phase = latestTask.getPhase();
          
          ServerSplitState state = latestTask.getState();
          
          if (logger.isDebugEnabled()) {
             logger.debug("runNextPhases PhaseProgressor for phase:" + latestTask.getPhase() + " for task:" + latestTask);
          }
          // A new task is saved as INITIALIZING at the prerequisite check, and the local variables
          // are set to match, so the INITIALIZING block below runs in the same call.
          if (state == ServerSplitState.NOT_STARTED_LITERAL) {
             // state not begun yet
             // set to Initializing and fall through to phase init

             if (logger.isDebugEnabled()) {
                logger.debug("runNextPhases PhaseProgressor do state:0");
             }
             
             // set to beginning, first phase
            latestTask = updateTask((IServerSplitTask) latestTask.getWorkingCopy(), ServerSplitState.INITIALIZING_LITERAL, ServerSplitPhase.PREREQUISITE_CHECK_LITERAL, itemService);
            
            state = ServerSplitState.INITIALIZING_LITERAL;
            phase = ServerSplitPhase.PREREQUISITE_CHECK_LITERAL;

             if (logger.isDebugEnabled()) {
                logger.debug("runNextPhases PhaseProgressor done and fallthrough from state:0");
             }
          }
          
          // The phase blocks are sequential if statements rather than a loop; each successful
          // block sets phase to the next value, so control falls into the next block unless
          // singleStepOnly returns first.
          if (state == ServerSplitState.INITIALIZING_LITERAL) {
             if (phase == ServerSplitPhase.PREREQUISITE_CHECK_LITERAL) {
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor do phase:0");
                }

                // PREREQUISITE_CHECK_LITERAL
                success = operator.prerequisiteCheck(helper);
                
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor done phase:0");
                }

                // for next phase refresh again:
                latestTask = getFullTask(this.taskHandle, itemService);
                
                // The task is fetched again after the operator runs, so a state written during the
                // step, such as SUSPENDED or FAILED, is seen here and stops the progression.
                stateChange = (latestTask.getState() != ServerSplitState.INITIALIZING_LITERAL);
                // On failure or a state change the stored phase is left unchanged, so a later run
                // repeats this same phase.
                if (!success || stateChange) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor atypical exit from phase:0");
                   }
                   return success;
                } else {
                   // The phase is saved before any singleStepOnly exit, so the next call starts at
                   // the following phase even when this call stops now.
                   latestTask = updateTaskPhase(latestTask, ServerSplitPhase.INITIALIZE_ON_SOURCE_LITERAL, itemService);
                   phase = ServerSplitPhase.INITIALIZE_ON_SOURCE_LITERAL;
                }
                // Exit comes after the phase is saved; with singleStepOnly true, each call moves
                // the task forward by exactly one phase.
                if (singleStepOnly) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor singlestep exit from phase:0");
                   }
                   return success;
                }
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor fallthrough from phase:0");
                }

             } // else fallthrough 

             
             // Entered either by falling through from the prerequisite check or directly when the
             // stored phase already is INITIALIZE_ON_SOURCE.
             if (phase == ServerSplitPhase.INITIALIZE_ON_SOURCE_LITERAL) {
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor do phase:1");
                }
                
                // INITIALIZE_ON_SOURCE_LITERAL
               success = operator.initializeOnSource(helper);
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor done phase:1");
                }
                // for next phase refresh again:
                latestTask = getFullTask(this.taskHandle, itemService);
                
                // The same check as above: the task must still be INITIALIZING after the step
                // before the next phase is saved.
                stateChange = (latestTask.getState() != ServerSplitState.INITIALIZING_LITERAL);
                if (!success || stateChange) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor atypical exit from phase:1");
                   }
                   return success;
                } else {
                   latestTask = updateTaskPhase(latestTask, ServerSplitPhase.INITIALIZE_ON_TARGET_LITERAL, itemService);
                   phase = ServerSplitPhase.INITIALIZE_ON_TARGET_LITERAL;
                }
                if (singleStepOnly) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor singlestep exit from phase:1");
                   }
                   return success;
                }
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor fallthrough from phase:1");
                }

             } // else fallthrough
             
             // This is the last phase run under INITIALIZING; success here moves the task into
             // IN_PROGRESS.
             if (phase == ServerSplitPhase.INITIALIZE_ON_TARGET_LITERAL) {
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor do phase:2");
                }

                // INITIALIZE_ON_TARGET_LITERAL
               success = operator.initializeOnTarget(helper);
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor done phase:2");
                }
                // for next phase refresh again: 
                latestTask = getFullTask(this.taskHandle, itemService);
                
                stateChange = (latestTask.getState() != ServerSplitState.INITIALIZING_LITERAL);
                if (!success || stateChange) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor atypical exit from phase:2");
                   }
                   return success;
                } else {
                   // State and phase are saved together, moving the task to IN_PROGRESS at
                   // PROCESS_ACTIVITIES, and the local state is updated so the IN_PROGRESS block
                   // below runs in the same call.
                   latestTask = updateTask(latestTask, ServerSplitState.IN_PROGRESS_LITERAL, ServerSplitPhase.PROCESS_ACTIVITIES_LITERAL, itemService);

                   phase = ServerSplitPhase.PROCESS_ACTIVITIES_LITERAL;
                   state = ServerSplitState.IN_PROGRESS_LITERAL;
                }
                if (singleStepOnly) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor singlestep exit from phase:2");
                   }
                   return success;
                }                
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor fallthrough from phase:2");
                }

             } // else fallthrough

             
          } // else fallthrough

          
          // Reached either on a task already stored as IN_PROGRESS or by falling through from
          // INITIALIZE_ON_TARGET in the same call.
          if (state == ServerSplitState.IN_PROGRESS_LITERAL) {
             // if state initialize is now complete, fall through to real activities            
             if (phase == ServerSplitPhase.PROCESS_ACTIVITIES_LITERAL) {
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor do phase:3");
                }

                // PROCESS_ACTIVITIES_LITERAL
               success = operator.processActivities(helper);
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor done phase:3");
                }
                
                // for next phase refresh again:
                latestTask = getFullTask(this.taskHandle, itemService);
                
                // From here on each step must leave the stored state at IN_PROGRESS for
                // progression to continue.
                stateChange = (latestTask.getState() != ServerSplitState.IN_PROGRESS_LITERAL);
                if (!success || stateChange) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor atypical exit from phase:3");
                   }
                   return success;
                } else {
                   latestTask = updateTaskPhase(latestTask, ServerSplitPhase.FINALIZE_ON_SOURCE_LITERAL, itemService);
                   phase = ServerSplitPhase.FINALIZE_ON_SOURCE_LITERAL;
                }
                if (singleStepOnly) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor singlestep exit from phase:3");
                   }
                   return success;
                }
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor fallthrough from phase:3");
                }

             } // else fall through
             

             // The source is finalized before the target, then validation follows in the same
             // source-then-target order.
             if (phase == ServerSplitPhase.FINALIZE_ON_SOURCE_LITERAL) {
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor do phase:4");
                }

                // FINALIZE_ON_SOURCE_LITERAL
               success = operator.finalizeOnSource(helper);
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor done phase:4");
                }
                
                // for next phase refresh again:
                latestTask = getFullTask(this.taskHandle, itemService);
                
                stateChange = (latestTask.getState() != ServerSplitState.IN_PROGRESS_LITERAL);
                if (!success || stateChange) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor atypical exit from phase:4");
                   }
                   return success;
                } else {
                   latestTask = updateTaskPhase(latestTask, ServerSplitPhase.FINALIZE_ON_TARGET_LITERAL, itemService);
                   
                   phase = ServerSplitPhase.FINALIZE_ON_TARGET_LITERAL;
                }
                if (singleStepOnly) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor singlestep exit from phase:4");
                   }
                   return success;
                }                
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor fallthrough from phase:4");
                }

             } // else fall through              
             

             // Success saves VALIDATE_ON_SOURCE as the next phase.
             if (phase == ServerSplitPhase.FINALIZE_ON_TARGET_LITERAL) {
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor do phase:5");
                }
                // FINALIZE_ON_TARGET_LITERAL
               success = operator.finalizeOnTarget(helper);
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor done phase:5");
                }

                // for next phase refresh again: 
                latestTask = getFullTask(this.taskHandle, itemService);
                
                stateChange = (latestTask.getState() != ServerSplitState.IN_PROGRESS_LITERAL);
                if (!success || stateChange) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor atypical exit from phase:5");
                   }
                   return success;
                } else {
                   latestTask = updateTaskPhase(latestTask, ServerSplitPhase.VALIDATE_ON_SOURCE_LITERAL, itemService);
                   phase = ServerSplitPhase.VALIDATE_ON_SOURCE_LITERAL;
                }
                if (singleStepOnly) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor singlestep exit from phase:5");
                   }
                   return success;
                }                
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor fallthrough from phase:5");
                }

             } // else fall through
             
             
             // Phase values run in the order this method follows; correctStateForResuming relies
             // on the same grouping when a task is resumed.
             if (phase == ServerSplitPhase.VALIDATE_ON_SOURCE_LITERAL) {
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor do phase:6");
                }
                // VALIDATE_ON_SOURCE_LITERAL
               success = operator.validateOnSource(helper);
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor done phase:6");
                }
                
                // for next phase refresh again:
                latestTask = getFullTask(this.taskHandle, itemService);
                
                stateChange = (latestTask.getState() != ServerSplitState.IN_PROGRESS_LITERAL);
                if (!success || stateChange) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor atypical exit from phase:6");
                   }
                   return success;
                } else {
                   latestTask = updateTaskPhase(latestTask, ServerSplitPhase.VALIDATE_ON_TARGET_LITERAL, itemService);
                   phase = ServerSplitPhase.VALIDATE_ON_TARGET_LITERAL;
                }
                if (singleStepOnly) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor singlestep exit from phase:6");
                   }
                   return success;
                }                
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor fallthrough from phase:6");
                }

             } // else fall through              

             
             // Last phase: its success completes the task instead of saving a further phase.
             if (phase == ServerSplitPhase.VALIDATE_ON_TARGET_LITERAL) {
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor do phase:7");
                }

                // VALIDATE_ON_TARGET_LITERAL
               success = operator.validateOnTarget(helper);
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor done phase:7");
                }

                // for next phase refresh again:
                latestTask = getFullTask(this.taskHandle, itemService);
                
                // On this path the debug messages read singlestep for the atypical exit and
                // atypical for the single-step exit, the reverse of the earlier blocks.
                stateChange = (latestTask.getState() != ServerSplitState.IN_PROGRESS_LITERAL);
                if (!success || stateChange) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor singlestep exit from phase:7");
                   }
                   return success;
                } else {
                   // The completed task is saved with state COMPLETED and phase
                   // FINALIZE_ON_SOURCE; the local state becomes COMPLETED, so only the COMPLETED
                   // log below matches.
                   latestTask = updateTask(latestTask, ServerSplitState.COMPLETED_LITERAL, ServerSplitPhase.FINALIZE_ON_SOURCE_LITERAL, itemService);  

                   phase = ServerSplitPhase.FINALIZE_ON_SOURCE_LITERAL;
                   state = ServerSplitState.COMPLETED_LITERAL;
                }
                if (singleStepOnly) {
                   if (logger.isDebugEnabled()) {
                      logger.debug("runNextPhases PhaseProgressor atypical exit from phase:7");
                   }
                   return success;
                }                
                if (logger.isDebugEnabled()) {
                   logger.debug("runNextPhases PhaseProgressor fallthrough from phase:7");
                }

             }
          }
          
          
          // These checks only log. They use the local state, which after a successful run is
          // COMPLETED; SUSPENDED, CANCELLED or FAILED match only when that was the state read on
          // entry, because changes seen during a step return earlier.
          if (state == ServerSplitState.COMPLETED_LITERAL) {
             if (logger.isDebugEnabled()) {
                logger.debug("runNextPhases PhaseProgressor exit state:" + ServerSplitState.COMPLETED_LITERAL);
             }
          }
          if (state == ServerSplitState.SUSPENDED_LITERAL) {
             if (logger.isDebugEnabled()) {
                logger.debug("runNextPhases PhaseProgressor exit state:" + ServerSplitState.SUSPENDED_LITERAL);
             }
          }          
          if (state == ServerSplitState.CANCELLED_LITERAL) {
             if (logger.isDebugEnabled()) {
                logger.debug("runNextPhases PhaseProgressor exit state:" + ServerSplitState.CANCELLED_LITERAL);
             }
          }
          if (state == ServerSplitState.FAILED_LITERAL) {
             if (logger.isDebugEnabled()) {
                logger.debug("runNextPhases PhaseProgressor exit state:" + ServerSplitState.FAILED_LITERAL);
             }
          }
          if (logger.isDebugEnabled()) {
             logger.debug("runNextPhases PhaseProgressor exit end");
          }
          // Reached after a complete run, when singleStepOnly is false, or when no phase block
          // matched.
          return success;
      } catch (TeamRepositoryException tre) {
         // Repository errors are printed and rethrown unchanged, so callers see the original
         // exception type.
         tre.printStackTrace(); 
         throw tre;
      } catch (Throwable t) {
         t.printStackTrace();
         throw new TeamRepositoryException(t);
      }
    }
   
   /**
    * Computes but does not save a state. Example: a task SUSPENDED at a phase whose value is 4
    * maps to IN_PROGRESS, so runNextPhases, once that state is stored, resumes in the IN_PROGRESS
    * block at the stored phase.
    */
   public static ServerSplitState correctStateForResuming(IServerSplitTask task) {
      // A missing task is treated as not yet begun.
      if (task == null) {
         return ServerSplitState.NOT_STARTED_LITERAL;
      }
      // Only SUSPENDED tasks are remapped; every other state, including NOT_STARTED or COMPLETED,
      // is returned as it is.
      if (task.getState() != ServerSplitState.SUSPENDED_LITERAL) {
         return task.getState();
      }
      
      // Values 0 to 2 map to INITIALIZING and 3 to 7 to IN_PROGRESS, matching the grouping of the
      // phases logged as 0 to 7 in runNextPhases.
      int order = task.getPhase().getValue();
      switch (order) {
         case 0: {
            return ServerSplitState.INITIALIZING_LITERAL;
         }
         case 1: {
            return ServerSplitState.INITIALIZING_LITERAL; 
         }
         case 2: {
            return ServerSplitState.INITIALIZING_LITERAL;
         }
         case 3: {
            return ServerSplitState.IN_PROGRESS_LITERAL;
         }
         case 4: {
            return ServerSplitState.IN_PROGRESS_LITERAL; 
         }
         case 5: {
            return ServerSplitState.IN_PROGRESS_LITERAL; 
         }
         case 6: {
            return ServerSplitState.IN_PROGRESS_LITERAL; 
         }
         case 7: {
            return ServerSplitState.IN_PROGRESS_LITERAL; 
         }
         // Any phase value outside 0 to 7 restarts the task from NOT_STARTED.
         default: {
            return ServerSplitState.NOT_STARTED_LITERAL; 
         }
      }
   }
   
   // UTILITY METHODS:
   private static final IServerSplitTask updateTaskPhase(IServerSplitTaskHandle handleForTask, ServerSplitPhase phase, IRepositoryItemService itemService) throws TeamRepositoryException {
      // A null handle gives null, and a null phase only fetches. Otherwise the phase is set on a
      // working copy of the freshly fetched task, not on the caller's object, and the saved item
      // is returned; runNextPhases passes that result back in as the next handle.
      if (handleForTask == null) {
         return null;
      }
      IServerSplitTask latestTask = getFullTask(handleForTask, itemService);
      if (phase == null) {
         return latestTask;
      }
      IServerSplitTask workingCopy = (IServerSplitTask) latestTask.getWorkingCopy();
      workingCopy.setPhase(phase);
      workingCopy = itemService.saveItem(workingCopy);
      return workingCopy;
   }
   
   /**
    * Like updateTaskPhase, but sets state and phase in one save; either may be null to leave that
    * field as stored, and when both are null the task is only fetched.
    */
   private static final IServerSplitTask updateTask(IServerSplitTaskHandle handleForTask, ServerSplitState state, ServerSplitPhase phase, IRepositoryItemService itemService) throws TeamRepositoryException {
      if (handleForTask == null) {
         return null;
      }
      IServerSplitTask latestTask = getFullTask(handleForTask, itemService);
      if ((phase == null) && (state == null)) {
         return latestTask;
      }
      IServerSplitTask workingCopy = (IServerSplitTask) latestTask.getWorkingCopy();
      if (state != null) {
         workingCopy.setState(state);
      }
      if (phase != null) {
         workingCopy.setPhase(phase);
      }
      workingCopy = itemService.saveItem(workingCopy);
      return workingCopy;
   }

   /**
    * Each call is a repository read with the complete profile, so state and phase are loaded;
    * returns null when the handle or the item service is null.
    */
   private static final IServerSplitTask getFullTask(IServerSplitTaskHandle handleForTask, IRepositoryItemService itemService) throws TeamRepositoryException {
      if (handleForTask == null) {
         return null;
      }
      if (itemService == null) {
         return null;
      }
      IServerSplitTask fullTask = (IServerSplitTask) itemService.fetchItem(handleForTask, IRepositoryItemService.COMPLETE);
      return fullTask;
   }
}
