package com.ibm.team.repository.service;

/**
 * A task that can be asked to stop. stopExecuting is the request to finish, and shouldKillAfter
 * gives the grace period, in seconds, before the runnable is killed. NEVER is -1, a value that no
 * real duration can take.
 */
public interface IInterruptibleAsynchronousTask {
	/**
	 * @see IAsynchronousTask
	 */
		public static final int NEVER = -1;
    
        /**
         * This method is invoked when a custom runnable task is forced to stop its execution.    
         * Code should finalize immediately any ongoing process in this callback since only 
         * {@link IInterruptibleAsynchronousTask#shouldKillAfter()} seconds will be given before the runnable 
         * will be killed.  A task using this callback should always check the shouldCancel variable at the start
         * of its execution loop.
         * If the shouldExecute method returns false at the start of a task scheduling, the scheduling 
         * won't happen
         */
        public void stopExecuting();

        /** 
         * This method returns a suggested duration in which the tasks uses this callback must stop their
         * execution of the required process. This duration is expressed in seconds.
         * There is no guarantee that the defined time will match always the real needed time for the 
         * interruption of the running process and constructors under this interface here can tune such 
         * time an unspecified by-system default one, made on some tests.
         */
        public int shouldKillAfter();
}
