package com.ibm.team.integration.lqe.lib.utils.task;

/**
 * Pause, resume and abort state that a running task polls through checkpoint. Its checkpoint
 * throws a {@link TaskAbortedException} once the task is aborted.
 */
public interface ITaskController extends com.ibm.team.jis.lqe.util.ITaskController {
}
